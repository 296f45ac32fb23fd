package com.km.video.statistics.model;

/**
 * 统计数据实体
 */
public class StatisticObj {

    public String user_id; //用户ID
    public EnvEntity env;//客户端设备信息
    public String server_info;//分发相关信息
    public String extra; //推荐扩展信息
    public String act_obj;//行为对象
    public String action; //行为
    public String bhv_type; //行为类型
    public String obj_type; //作用对象
    public String bhv_datetime;//首次发生时间
    public String update_datetime;//更新时间
    public String bhv_cnt;//重复的行为次数统计
    public String bhv_amt;//重复的行为累计金额统计
    public String content;//行为产生的内容
    public String pos_type;//按钮的位置类型
    public String position;//按钮的位置
    public TagsEntity tags;

    /**
     * Nested holders for the env and tags fields.
     */
    public static class EnvEntity {
        public String network;
        public String IP;
        public String device;
    }

    public static class TagsEntity {
        public String gender;
    }

}
