package com.km.video.browse;

import android.app.Activity;
import android.widget.ListView;

/** Test helper of the browse lists: scrolls a list the way a user does and reads each row off the screen. */
class Rows {

    /** Brings row i of the list to the top of the screen and waits until the screen shows rowTexts[i], for each i. */
    static void show(Activity activity, ListView list, String... rowTexts) {
        for (int i = 0; i < rowTexts.length; i++) {
            list.setSelection(list.getHeaderViewsCount() + i);
            Pages.shows(activity, rowTexts[i]);
        }
    }
}
