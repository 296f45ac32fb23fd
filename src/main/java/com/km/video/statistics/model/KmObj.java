/*
 * Holds one statistics event as string fields and hands itself to StatisticsSender for sending.
 * Each setter assigns one private field and returns the same instance, so calls can be chained
 * before send(). acttime is stamped with the time of day when the object is created, and value
 * starts as "1" unless overridden. The public device fields (channel, imei, terminal, os, ratio,
 * network, version) have no setters here and are assigned directly.
 */
package com.km.video.statistics.model;

import android.content.Context;

import com.km.video.statistics.StatisticsSender;

import java.text.SimpleDateFormat;
import java.util.Date;

public class KmObj {

    //操作类型
    private String acttype;

    //操作事件类型
    private String event;

    //操作来源（交互后，资源的打开点）
    private String page;

    //操作对象
    private String category;

    //操作值(默认为1)
    private String value = "1";

    //trace 跟踪id
    private String traceId;

    //操作时间 时分秒格式
    private String acttime = format(System.currentTimeMillis());

    //视频id
    private String vid;

    //推荐类型
    private String rectype;

    //用户模式
    private String user_mode;

    //用户id
    private String uid;

    //channel
    public String channel;

    //imei
    public String imei;

    //terminal
    public String terminal;

    //os
    public String os;

    //ratio
    public String ratio;

    //network
    public String network;

    //version
    public String version;


    //setter
    public KmObj setVid(String vid){
        this.vid = vid;
        return this;
    }


    public KmObj setAction(String ac){
        acttype = ac ;
        return this;
    }

    public KmObj setEvent(String ev){
        event = ev ;
        return this ;
    }

    public KmObj setRectype(String re){
        rectype = re ;
        return this ;
    }

    public KmObj setUid(String id){
        this.uid = id ;
        return this ;
    }


    public KmObj setPage(String pa){
        page = pa ;
        return this ;
    }

    public KmObj setCategory(String ca){
        category = ca ;
        return this ;
    }

    public KmObj setValue(String v){
        value = v ;
        return this ;
    }

    public KmObj setTraceId(String t){
        traceId = t ;
        return this ;
    }

    /**
     * Replaces the creation-time stamp; the string is stored as given, with no check that it
     * matches the HH:mm:ss form produced by format.
     */
    public KmObj setActTime(String a){
        acttime = a ;
        return this ;
    }

    public KmObj setUserMode(String userMode) {
        this.user_mode = userMode;
        return this;
    }

    /**
     * Keeps only the 24-hour time of day in the default time zone and drops the date, so a moment
     * at 3:05:09 PM gives "15:05:09"; a fresh SimpleDateFormat per call means no formatter
     * instance is shared between threads.
     */
    public static String format(long m) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        return format.format(new Date(m));
    }

    /**
     * 已废弃
     * @param context
     */
    @Deprecated
    public void send(Context context) {
        // The context argument is not read; this behaves exactly like send().
        StatisticsSender.send(this);
    }

    public void send() {
        StatisticsSender.send(this);
    }

}
