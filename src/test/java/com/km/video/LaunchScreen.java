package com.km.video;

import android.app.Activity;
import android.content.Intent;

import com.km.video.helper.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (run by StartApp, not by surefire): boots the app, launches the manifest's launcher screen, follows
 * the screens it opens and prints what the last one shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchScreen {

    @Test
    public void start() throws Exception {
        if ("done".equals(System.getProperty("km.guide"))) {
            // a returning user: the guide and the new-user interest screen are behind him
            AppPrefs.setAlreadyToGuide(RuntimeEnvironment.getApplication(), true);
            AppPrefs.setAlreadyToInterest(RuntimeEnvironment.getApplication(), true);
        }
        Intent intent = AppRunner.launcherIntent();
        Activity screen = AppRunner.launch(intent);
        System.out.println("== started " + screen.getClass().getSimpleName());
        while (true) {
            final Activity current = screen;
            AppRunner.idleUntil(current::isFinishing, 8000);
            Intent next = AppRunner.nextStarted();
            if (next == null) {
                break;
            }
            screen = AppRunner.launch(next);
            System.out.println("== opened " + screen.getClass().getSimpleName());
        }
        AppRunner.idleUntil(() -> false, 3000);
        System.out.println("== screen " + screen.getClass().getSimpleName() + " shows:");
        System.out.println(AppRunner.screenText(screen));
    }
}
