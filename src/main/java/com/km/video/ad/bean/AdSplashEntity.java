/*
 * Wraps the splash response: a status, an AdCfgEntity and a notice string. isSuccess is true only
 * for status "200", and null gives false.
 */
package com.km.video.ad.bean;

/**
 * ad配置信息
 */
public class AdSplashEntity {
    private String status;
    private AdCfgEntity info;
    private String notice;

    public String getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return "200".equals(status);
    }

    public AdCfgEntity getInfo() {
        return info;
    }

    public String getNotice() {
        return notice;
    }
}
