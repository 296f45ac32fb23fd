/*
 * Serializable interest tag with a selection state and a priority. setSelected and isSelected map
 * between a boolean and the strings "1" and "0". The priority checks test how the priority string
 * ends against the three constants.
 */
package com.km.video.entity;

import java.io.Serializable;

public class InterestEntity implements Serializable {
    public static final String PRIORITY_LOW = "1";
    public static final String PRIORITY_MIDDLE = "2";
    public static final String PRIORITY_HIGH = "3";

    /**
     * type : 1——单选     2——多选
     * is_selected : 1——选中   0——未选中
     */

    public String id;
    public String title;
    public String type;
    public String is_selected;

    public String priority;

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return "1".equals(is_selected);
    }

    public String getIs_selected() {
        return is_selected;
    }

    /**
     * Writes "1" or "0", so getIs_selected returns one of those after this call.
     */
    public void setSelected(boolean selected) {
        if (selected) {
            is_selected = "1";
        } else {
            is_selected = "0";
        }
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public boolean isPriorityHigh() {
        // Uses endsWith, not equals, so a value like "13" counts as high; a null priority throws
        // NullPointerException.
        return priority.endsWith(PRIORITY_HIGH); // 过滤出高优先级的tag
    }

    public boolean isPriorityMiddle() {
        return priority.endsWith(PRIORITY_MIDDLE);
    }

    public boolean isPriorityLow() {
        return priority.endsWith(PRIORITY_LOW);
    }
}
