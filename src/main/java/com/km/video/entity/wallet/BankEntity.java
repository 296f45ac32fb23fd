/*
 * Response listing bank names, with status, notice and an info list; success means the status
 * string equals "200".
 */
package com.km.video.entity.wallet;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取支持绑定的银行
 */
public class BankEntity implements Serializable {
    public String status;
    public String notice;
    public BankEntity.InfoEntity info;

    public boolean isSuccess() {
        // A null status gives false, not an exception, because equals is called on the literal.
        return "200".equals(status);
    }

    public static class InfoEntity {
        public ArrayList<BankEntity.BankDetailEntity> list;
    }

    public static class BankDetailEntity {
        public String name;
    }
}
