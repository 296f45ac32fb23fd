/*
 * Plain holder for a titled item with a selection flag and a vid, toggled through setSelected.
 */
package com.km.video.entity;

public class DeleteEntity {

    private String title;
    /**
     * Starts false and changes only through setSelected.
     */
    private boolean is_selected;
    private String vid;

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return is_selected;
    }

    public String getVid() {
        return vid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelected(boolean selected) {
        is_selected = selected;
    }
}
