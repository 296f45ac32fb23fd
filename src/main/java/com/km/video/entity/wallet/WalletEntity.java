/*
 * Wallet response with a "200" status check and an info block carrying the coin amount and the
 * question-mark popup text.
 */
package com.km.video.entity.wallet;

import java.io.Serializable;

/**
 * 钱包
 */
public class WalletEntity implements Serializable {
    public String status;
    public String notice;
    public InfoEntity info;

    public boolean isSuccess() {
        return "200".equals(status);
    }

    public static class InfoEntity {
        public String kdsCoin;//可兑换钱币
        public String question;//问号弹框
    }
}
