package com.km.video.entity;

import java.util.List;

/**
 * 分类目录数据
 */
public class CategoryData {

    private String status;
    private String notice;
    private InfoEntity info;

    public String getStatus() {
        return status;
    }

    public String getNotice() {
        return notice;
    }

    public InfoEntity getInfo() {
        return info;
    }

    public boolean isSuccess() {
        // The null check on info lets callers use getInfo once this passes. A 200 response with no
        // info still counts as failure.
        return "200".equals(status) && info != null;
    }

    public static class InfoEntity {
        private List<CategoryEntity> category;

        private QuitEntity quit;

        private String copyright;

        public QuitEntity getQuit() {
            return quit;
        }

        public String getCopyright() {
            return copyright;
        }

        public List<CategoryEntity> getCategory() {
            return category;
        }

        /**
         * Every quit-dialog field is a string, is_use included, so any flag test is a string
         * comparison left to the caller.
         */
        public static class QuitEntity {
            private String image;
            private String quit_button;
            private String goto_button;
            private String url;
            private String is_use;

            public String getImage() {
                return image;
            }

            public String getQuit_button() {
                return quit_button;
            }

            public String getGoto_button() {
                return goto_button;
            }

            public String getUrl() {
                return url;
            }

            public String getIs_use() {
                return is_use;
            }
        }
    }
}
