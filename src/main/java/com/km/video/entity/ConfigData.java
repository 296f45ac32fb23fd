/*
 * Config response whose info groups icons, the texts of a reward dialog, an interest list and a
 * floating-ad entity. isSuccess checks only status "200", so info may still be null after it
 * passes.
 */
package com.km.video.entity;

import java.io.Serializable;
import java.util.List;

public class ConfigData {

    private String status;
    private InfoEntity info;

    public String getStatus() {
        return status;
    }

    public InfoEntity getInfo() {
        return info;
    }

    public boolean isSuccess() {
        return "200".equals(status);
    }

    public static class InfoEntity {

        public String channel_icon;  //频道标签图标
        public String logo_icon;

        /**
         * A float field, not a method, so it is read as info.getOneNote without parentheses.
         */
        public float getOneNote;

        public RewardEntity reward;

        public List<InterestEntity> interestList;

        /**
         * The value 1 means true here; any other value, including the default 0, makes isFirst()
         * false.
         */
        public int isFirst;

        public boolean isFirst() {
            return 1 == isFirst;
        }

        public FloatadEntity floatad;

        /**
         * The only nested type here that implements Serializable; width and height stay 0 when
         * unset.
         */
        public static class FloatadEntity implements Serializable {

            private String image;
            private String url;
            private String is_use;
            private String advertiser;
            private int width;
            private int height;

            public String getImage() {
                return image;
            }

            public String getUrl() {
                return url;
            }

            public String getIs_use() {
                return is_use;
            }

            public String getAdvertiser() {
                return advertiser;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }
        }

        public static class RewardEntity {
            public String msg;
            public String ok;
            public String cancel;
        }
    }
}
