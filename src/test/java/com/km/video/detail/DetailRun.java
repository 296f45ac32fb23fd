package com.km.video.detail;

import android.app.Activity;
import android.content.Intent;

import com.km.video.AppRunner;
import com.km.video.helper.Navigator;

import org.robolectric.Robolectric;

/** Test helper: opens the detail screen the way the app's lists open it. */
class DetailRun {

    static Activity open(String vid) throws Exception {
        Navigator.openPlayerWithId(Robolectric.setupActivity(Activity.class), vid);
        Intent intent = AppRunner.nextStarted();
        return AppRunner.launch(intent);
    }
}
