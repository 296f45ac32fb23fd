/*
 * Maps the three quality levels 1, 2 and 3 to display labels in a static table that is filled once
 * when the class loads.
 */
package com.km.video.entity.player;

import java.util.HashMap;

public class Defination {

    public static final int NORMAL = 1;
    public static final int HEIGH = 2;
    public static final int HD = 3;
    public static HashMap<Integer, String> definations = new HashMap<Integer, String>();

    static {
        definations.put(NORMAL, "标清");
        definations.put(HEIGH, "高清");
        definations.put(HD, "超清");
    }

    /**
     * Returns null for a level with no entry in the table, for example 0 or 4.
     */
    public static String getDefination(int def) {
        return definations.get(def);
    }
}
