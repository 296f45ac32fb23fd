/*
 * Describes one ad entry: name, type, sort order, ad id, pgc id, advertiser and style name, all
 * readable only through getters. It is the element type of the lists AdBuilder passes to ad views
 * and that AdCfgEntity parcels through serialization.
 */
package com.km.video.ad.bean;

import java.io.Serializable;

/**
 * 广告基本信息实体类
 *
 */
public class AdEntity implements Serializable {
    private String name;
    private String type;
    private String sort;
    private String ad_id;
    private String pgc_id;
    private String advertiser;
    private String style_name;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getSort() {
        return sort;
    }

    public String getAd_id() {
        return ad_id;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getStyle_name() {
        return style_name;
    }

    public String getPgc_id() {
        return pgc_id;
    }

    @Override
    public String toString() {
        // pgc_id is left out of this text.
        return "AdEntity{" +
                "name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", sort='" + sort + '\'' +
                ", ad_id='" + ad_id + '\'' +
                ", advertiser='" + advertiser + '\'' +
                ", style_name='" + style_name + '\'' +
                '}';
    }
}
