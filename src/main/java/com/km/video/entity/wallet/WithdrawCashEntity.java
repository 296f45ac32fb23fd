/*
 * Withdrawal popup response; success is a status of "200", and info carries type, name, cash,
 * question, bank card and bank strings.
 */
package com.km.video.entity.wallet;

import java.io.Serializable;

public class WithdrawCashEntity implements Serializable {
    public String status;
    public String notice;
    public InfoEntity info;

    public boolean isSuccess() {
        return "200".equals(status);
    }

    //弹框
    public static class InfoEntity {
        public String type;//0，空白提示
        public String name;
        public String cash;
        public String question;
        public String bankcard;
        public String bank;
    }
}
