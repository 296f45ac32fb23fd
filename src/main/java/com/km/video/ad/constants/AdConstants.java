/*
 * Groups the labels used to describe ad requests: a server address, source types, style codes, the
 * format names that AdBuilder.show() dispatches on, page, position and SDK names, and an APK
 * directory.
 */
package com.km.video.ad.constants;

import android.os.Environment;

/**
 * 广告常量管理
 *
 */
public class AdConstants {

    public static final String SERVER_URL = "http://api.videoapp.example/app/index.php";

    /**
     * 是否开启调试
     */
    public static boolean DEBUG_ENABLED = true;

    /**
     * 广告数据类型
     * api api广告
     * sdk sdk广告
     * custom 自定义广告
     */
    public static class AdSourceTypes {
        /**
         * The Javadoc above covers only api, sdk and custom; detail, tab, topic and pgc are
         * further source labels.
         */
        public static final String API = "api";
        public static final String SDK = "sdk";
        public static final String CUSTOM = "custom";
        public static final String DETAIL = "detail";
        public static final String TAB = "tab";
        public static final String TOPIC = "topic";
        public static final String PGC = "pgc";
    }

    /**
     * 广告风格类型
     */
    public static class AdStyleCodes {
        /**
         * Each constant's name repeats its own value; only 1 and 7 through 11 are defined.
         */
        public static final int TYPE_1 = 1;
        public static final int TYPE_7 = 7;
        public static final int TYPE_8 = 8;
        public static final int TYPE_9 = 9;
        public static final int TYPE_10 = 10;
        public static final int TYPE_11 = 11;
    }

    /**
     * 广告格式名称定义
     */
    public class AdFormatNames {
        /**
         * AdBuilder.show() has branches for splash, spot, video_behind, image_large, image_half,
         * image_small, image_detail_half and video_list. Banner, video_front, native and focus
         * match none, so show() builds no view for them.
         */
        public static final String BANNER = "banner";                   // 横幅广告
        public static final String SPLASH = "splash";                   // 开屏广告
        public static final String SPOT = "spot";                       // 暂停广告 /插屏广告
        public static final String VIDEO_FRONT = "video_front";         // 前贴片广告
        public static final String VIDEO_BEHIND = "video_behind";       // 后贴片广告
        public static final String NATIVE = "native";                   // 信息流广告
        public static final String FOCUS = "focus";                     // 焦点图广告栏
        public static final String IMAGE_LARGE = "image_large";         // 图文广告(通栏)
        public static final String IMAGE_HALF = "image_half";           // 半屏图文
        public static final String IMAGE_DETAIL_HALF = "image_detail_half";           // 详情页半屏图文
        public static final String IMAGE_SMALL = "image_small";         // 3张图片
        public static final String VIDEO_LIST = "video_list";           // 列表内视频广告
    }

    /**
     * 广告页面定义
     */
    public static class AdPageNames {
        public static final String SPLASH = "splash";
        public static final String PLAYER = "player";
        public static final String DETAIL = "detail";
        public static final String HEADLINE = "headline";
    }

    /**
     * 广告自定义广告位定义
     */
    public static class AdPositionNames {
        /**
         * Among AdBuilder's views, only the pause and video_behind ones receive a position name.
         */
        public static final String SPLASH = "splash";
        public static final String DETAIL = "detail";
        public static final String COMMENT_ABOVE = "comment_above";
        public static final String PLAY_LIST = "play_list";
        public static final String PAUSE = "pause";
        public static final String BEHIND = "behind";
    }

    /**
     * 广告SDK模块名称定义
     */
    public static class AdSdkNames {
        public static final String BAIDU = "baidu";
        public static final String BAIDU_NATIVE = "baidu_native";
        public static final String IFLY = "ifly";
        public static final String QH_NATIVE = "qh_native";
        public static final String QQ_GDT = "qq_gdt";
    }

    /**
     * apk下载路径
     */
    public static class ApkPaths {
        /**
         * Computed once when the class is first loaded and ends in a slash so file names can be
         * appended directly. For a storage root of /storage/emulated/0, it gives
         * /storage/emulated/0/km/apks/.
         */
        public static final String APK_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/km/apks/";
    }
}
