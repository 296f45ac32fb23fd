/*
 * Praise event with an id and a flag; only the three-argument constructor sets hashCode, which
 * otherwise stays 0.
 */
package com.km.video.eventbus;

public class PraiseEvent {
    public int flag;
    public int hashCode;
    public String id;

    public PraiseEvent(String id, int flag) {
        this.id = id;
        this.flag = flag;
    }

    public PraiseEvent(String id, int hashCode, int flag) {
        this.id = id;
        this.hashCode = hashCode;
        this.flag = flag;
    }
}
