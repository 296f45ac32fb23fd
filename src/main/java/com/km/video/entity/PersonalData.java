/*
 * Serializable response wrapper holding a string status, a notice message and a PersonalEntity
 * payload.
 */
package com.km.video.entity;

import java.io.Serializable;

public class PersonalData implements Serializable {

    private String status;
    private String notice;
    private PersonalEntity info;

    public String getStatus() {
        return status;
    }

    public String getNotice() {
        return notice;
    }

    /**
     * Compares the status text rather than a number, so a null or "0200" status counts as failure.
     */
    public boolean isSuccess() {
        return "200".equals(status);
    }

    public PersonalEntity getInfo() {
        return info;
    }

}
