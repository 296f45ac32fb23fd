/*
 * Plain serializable data holders for a tab: a title, an is_extra flag string, one action, and a
 * list of tags that each carry their own title and action.
 */
package com.km.video.entity.special;

import java.io.Serializable;
import java.util.ArrayList;

public class TabEntity implements Serializable {
    public String            title;
    public String            is_extra;
    public ActEntity         act;
    public ArrayList<TagEntity> list;

    public static class TagEntity implements Serializable {
        public String title;
        public ActEntity act;
    }

    public static class ActEntity implements Serializable {
        /**
         * Every action field starts as an empty string, so it is null only if something assigns
         * null.
         */
        public String id     = "";
        public String page   = "";
        public String rank   = "";
        public String type   = "";
        public String author = "";
        public String limitjy = "";
    }
}
