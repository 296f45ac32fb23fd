/*
 * Names the SQLite database file, its schema version, and the table and column names. DbHelper
 * uses them to build and migrate the schema, and the DAO classes use them to read and write rows.
 * The nested classes hold the column names of one table each. DbHelper creates the tables from its
 * own string literals, while the DAOs look columns up through these constants. A column renamed
 * here must therefore also be renamed in DbHelper's create statements, or the lookups stop
 * matching.
 */
package com.km.video.db;

public class DbConstants {

    public static final String DB_NAME = "KmVideo.db";
    /**
     * Passed to SQLiteOpenHelper as the schema version. Raising it makes DbHelper.onUpgrade run
     * the next time an existing database is opened, and that is where columns missing from older
     * tables are added.
     */
    public static final int DB_VERSION = 6;
    /**
     * Table names are joined straight into SQL strings by DbHelper and the DAOs, so each must stay
     * a valid SQL identifier.
     */
    public static final String SEARCH_RECORD_TABLE = "searchrecord";
    public static final String USER_INFO_TABLE = "userinfo";
    public static final String EMOTICON_TABLE = "emoticon";
    public static final String VIDEO_UPLOAD_TABLE = "VideoUploadInfo";

    /**
     * 上传表
     */
    public static class VideoUploadColumns {
        /**
         * Columns of VIDEO_UPLOAD_TABLE. VIDEO_ID is that table's primary key in DbHelper, so at
         * most one row exists per video id.
         */
        public static final String VIDEO_ID = "video_id";               //视频ID
        public static final String VIDEO_TITLE = "video_title";         //视频标题
        public static final String VIDEO_ABLUM = "video_ablum";         //专辑
        public static final String VIDEO_ABLUM_ID = "video_ablum_id";   //专辑id
        public static final String VIDEO_ABLUM_TYPE = "video_ablum_type";//专辑类型
        public static final String COVER_PATH = "cover_path";           //封面
        public static final String VIDEO_PATH = "video_path";           //视频路径
        public static final String VIDEO_CATGORY = "video_catgory";     //视频分类
        public static final String VIDEO_CATGORY_ID = "video_catgory_id";//视频分类id
        public static final String VIDEO_TAG = "video_tag";             //标签
        public static final String VIDEO_DURATION = "video_duration";   //视频时长
        public static final String VIDEO_ORIGINAL = "video_original";   //原创标识
        public static final String UPDATE_TIME = "update_time";         //更新时间
        public static final String ACTION_STATE = "action_state";       //状态
        public static final String VIDEO_SIZE = "video_size";           //视频大小
        public static final String VIDEO_UPLOAD_SIZE = "video_upload_size";//已上传大小
        public static final String USER_PASSID = "user_passid";         //用户id

        /**
         * CROP_STATE, EXACT_TAG_ID, EXACT_TAG and BRIEF are also added by onUpgrade through
         * addColumnIfMissing, so databases created by an earlier schema gain them. A new column
         * needs both a create-statement entry and an upgrade call.
         */
        public static final String CROP_STATE = "crop_state";   //裁剪状态
        public static final String EXACT_TAG_ID = "exact_tag_id";//属性标签id
        public static final String EXACT_TAG = "exact_tag";//属性标签名称

        public static final String BRIEF = "brief";           //描述
    }
    
    /**
     * 用户信息
     *
     */
    public static class UserInfoColumns {
        /**
         * UID is the primary key of the user table. UserInfoDao.getUserInfo returns the row whose
         * UCDATE sorts highest. REG_TYPE through KDS_COIN are also added on upgrade.
         */
        public static final String UID = "uid";
        public static final String USEX = "usex";
        public static final String UQQ = "uqq";
        public static final String UWECHAT = "uwechat";
        public static final String UTEL = "utel";
        public static final String UNIKE = "unike";
        public static final String UTYPE = "utype";
        public static final String UAVATAR = "uavatar";
        public static final String UCDATE = "ucdate";
        public static final String TOKEN = "token";
        public static final String BIRTHDAY = "birthday";
        public static final String BRIEF = "brief";
        public static final String REG_TYPE = "reg_type";
        public static final String PRO_NUM = "pro_num";
        public static final String FANS = "fans";
        public static final String FOLLOWS = "follows";
        public static final String PGNAME_ID = "pgname_id";
        public static final String LEVEL = "level";
        public static final String LEVEL_ICON = "level_icon";
        public static final String MONEY = "money";
        public static final String KDS_COIN = "kds_coin";
    }



    /**
     * 表情
     *
     */
    public static class EmoticonColumns {
        /**
         * TYPE is the primary key, so a replace with an existing TYPE overwrites that row.
         * EmoticonDao.getEmoticons returns FIRST to FIFTH in that order.
         */
        public static final String FIRST = "first";
        public static final String SECOND = "second";
        public static final String THIRD = "third";
        public static final String FOURTH = "fourth";
        public static final String FIFTH = "fifth";
        public static final String TYPE = "type";
    }
}
