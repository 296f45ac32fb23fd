/*
 * Response holder whose info carries an ad config and style; success means status equals the
 * string "200".
 */
package com.km.video.entity;

import com.km.video.ad.bean.AdCfgEntity;

public class AdVideoEntity {

    public InfoEntity info;
    public String notice;
    private String status;

    public boolean isSucess() {
        return "200".equals(status);
    }

    public static class InfoEntity {
        public AdCfgEntity ad;
        public String style;
    }

}
