/*
 * Wallet detail response with a status check, a page number for paging, a list of type/name pairs
 * and a list of time/status/name rows.
 */
package com.km.video.entity.wallet;

import java.io.Serializable;
import java.util.List;

/**
 * 钱包
 */
public class MoneyDetailEntity implements Serializable {
    public String status;
    public String notice;
    public InfoEntity info;

    public boolean isSuccess() {
        // Calling equals on the literal makes a null status return false.
        return "200".equals(status);
    }

    public static class InfoEntity {
        public int page;//翻页时使用
        public List<MoneyDetailEntity.TypeEntity> types;
        public List<MoneyDetailEntity.DetailEntity> list;
    }

    public static class TypeEntity {
        public String type;
        public String name;
    }

    public static class DetailEntity {
        public String time;
        /**
         * This is a per-row status, separate from the response status.
         */
        public String status;
        public String name;
    }

}
