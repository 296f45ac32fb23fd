/*
 * Follow-state event carrying an id, an action code and a refresh flag; isFollow is true only when
 * the action is 1.
 */
package com.km.video.eventbus;

public class FollowEvent {
    private String id;
    private int action;
    /**
     * The constructor always overwrites this default with its update argument.
     */
    public boolean isNeedRefresh = true;

    public String getId() {
        return id;
    }

    public int getAction() {
        return action;
    }

    public FollowEvent(String id, int action, boolean update) {
        this.id = id;
        this.action = action;
        this.isNeedRefresh = update;
    }

    public boolean isFollow() {
        return action == 1;
    }


}
