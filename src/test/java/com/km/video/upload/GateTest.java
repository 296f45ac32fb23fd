package com.km.video.upload;

import android.app.Activity;
import android.content.Intent;

import com.km.video.AppRunner;
import com.km.video.activity.LocalVideosActivity;
import com.km.video.activity.LoginActivity;
import com.km.video.activity.MainActivity;
import com.km.video.activity.UpdatePhoneActivity;
import com.km.video.helper.Navigator;
import com.km.video.activity.KmWebShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.km.video.upload.UploadRunner.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GateTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule app = app();

    static final String CERTIFICATION = "http://video.example/html/ugc/approve/certificationInstructions.html";

    /** The home screen, whose Own tab holds the upload button, once what it opens by itself has opened. */
    private Activity home() throws Exception {
        Activity home = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppRunner.idleUntil(() -> false, 1500);
        while (AppRunner.nextStarted() != null) {
        }
        return home;
    }

    /** The upload button leads a new user through login, phone binding and, uncertified, the certification page. */
    @Test
    public void uploadGateStepsInOrder() throws Exception {
        Activity home = home();
        Navigator.openUploadVideo(home);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());

        login("", "0");
        answer(home, 1, null);
        assertEquals(UpdatePhoneActivity.class.getName(), started().getComponent().getClassName());

        login("13800000002", "0");
        answer(home, 1, null);
        Intent page = started();
        assertEquals(KmWebShowActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(CERTIFICATION, page.getStringExtra("web_url"));

        login("13800000002", "1");
        Navigator.openUploadVideo(home);
        assertEquals(LocalVideosActivity.class.getName(), started().getComponent().getClassName());
    }

    /** A login that comes back cancelled stops the chain; the album list needs no certification. */
    @Test
    public void cancelledLoginStopsAndAlbumsNeedNoCertification() throws Exception {
        Activity home = home();
        Navigator.openUploadVideo(home);
        started();
        answer(home, Activity.RESULT_CANCELED, null);
        assertEquals(null, AppRunner.nextStarted());

        login("13800000002", "0");
        Navigator.openAlbumOwnListGate(home);
        assertEquals(com.km.video.activity.upload.AlbumOwnListActivity.class.getName(), started().getComponent().getClassName());
        Navigator.openCreateAlbum(home);
        assertEquals(CERTIFICATION, started().getStringExtra("web_url"));
    }

    /** A certified user without a phone binds one at the certification gate and is sent nowhere. */
    @Test
    public void certifiedUserBindingAPhoneAtTheGateGetsNoCertificationPage() throws Exception {
        Activity home = home();
        login("", "1");
        Navigator.openAuthInstructionGate(home);
        assertEquals(UpdatePhoneActivity.class.getName(), started().getComponent().getClassName());
        login("13800000002", "1");
        answer(home, 1, null);
        assertEquals(null, AppRunner.nextStarted());
    }
    /** The edit page, opened with no one logged in, sends the user to the login page and closes. */
    @Test
    public void editPageWithoutALoginOpensTheLoginAndCloses() throws Exception {
        AppRunner.loggedOut();
        Navigator.openModifyVideo(caller(), "", "");
        Activity edit = AppRunner.launch(started());
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        org.junit.Assert.assertTrue(edit.isFinishing());
    }
}
