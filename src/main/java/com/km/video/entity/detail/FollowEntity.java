/*
 * Follow-state holder whose isAttention flag arrives as a string.
 */
package com.km.video.entity.detail;

import android.text.TextUtils;

/**
 * Function:关注实体
 */
public class FollowEntity {

    private String id;
    private String isAttention;


    /**
     * True only for the exact string "1"; null, empty or any other value means not followed.
     */
    public boolean isAttention() {
        return !TextUtils.isEmpty(isAttention) && isAttention.equals("1");
    }

}
