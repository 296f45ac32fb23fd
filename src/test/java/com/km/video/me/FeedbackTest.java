/*
 * Robolectric tests of the Me tab's messaging screens, each run with the server started and the
 * user logged in. One test goes from the feedback thread to the leave-message screen, fills an
 * image slot through a faked gallery pick, submits, and reopens the thread to find the text again.
 * Another sends the leave-message screen an empty permission result. A third sends a private
 * message to account "201" through Navigator.openPrivateMessage and reopens the chat to see it
 * listed.
 */
package com.km.video.me;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.helper.Navigator;
import com.km.server.KmServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @Before
    public void setUp() throws Exception {
        AppRunner.startServer();
        MeApp.login();
    }

    /** The feedback thread from the Me tab; a message with a picked image is stored and listed back. */
    @Test
    public void feedbackWithImageListedBack() throws Exception {
        Activity feedback = MeApp.open(MeApp.meTab(), R.id.own_feedback_rl);
        MeApp.shows(feedback, "您好，我们已优化了线路，请再试试");

        AppRunner.tap(feedback.findViewById(R.id.advice_tv));
        Intent leaveIntent = AppRunner.nextStarted();
        Activity leave = AppRunner.launch(leaveIntent);
        // The storage permission is granted before the picture slot is tapped, so the picker
        // dialog can open and no permission request gets in the way.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppRunner.tap(leave.findViewById(R.id.leave_message_picture_one_rl));
        MeApp.clickInDialog("从相册选择");
        // The ACTION_PICK intent is captured so a result can be delivered to it below.
        Intent pick = shadowOf(leave).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A few bytes are written to shot.png in the cache dir, and that file's Uri comes back as
        // the picked data.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        shadowOf(leave).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The finished-slot view turning visible shows the first image slot took the picked file.
        assertEquals(android.view.View.VISIBLE, leave.findViewById(R.id.leave_message_finish_one_rl).getVisibility());

        ((EditText) leave.findViewById(R.id.leave_message_et)).setText("首页刷新后闪退");
        AppRunner.tap(leave.findViewById(R.id.comm_title_finish));
        // Submitting finishes the screen once the server has accepted the message.
        assertTrue(AppRunner.idleUntil(leave::isFinishing, 5000));
        // The new entry sits at index 2 of "me_feedback" and carries exactly one image.
        assertEquals(1, KmServer.table("me_feedback").get(2).getAsJsonObject().getAsJsonArray("images").size());

        Activity again = MeApp.open(MeApp.meTab(), R.id.own_feedback_rl);
        MeApp.shows(again, "首页刷新后闪退");
    }

    /** A permission request that ends with no results (interrupted) asks to check the permission. */
    @Test
    public void leaveMessagePermissionWithoutResults() throws Exception {
        AppRunner.tap(MeApp.open(MeApp.meTab(), R.id.own_feedback_rl).findViewById(R.id.advice_tv));
        Activity leave = AppRunner.launch(AppRunner.nextStarted());
        // Request code 11 with empty permission and result arrays models an interrupted request,
        // and it should produce the check-the-permission toast.
        leave.onRequestPermissionsResult(11, new String[0], new int[0]);
        assertEquals("请确认相关权限是否开启", ShadowToast.getTextOfLatestToast());
    }

    /** A private message to a creator (as PersonalActivity opens it) is sent and listed back. */
    @Test
    public void privateMessageSentAndListedBack() throws Exception {
        Navigator.openPrivateMessage(MeApp.meTab(), "201", "光影记", "0");
        Activity chat = MeApp.next();
        MeApp.shows(chat, "感谢关注光影记");
        AppRunner.tap(MeApp.find(chat.getWindow().getDecorView(), chat.getString(R.string.me_write_message)));
        ((EditText) MeApp.findEdit(ShadowDialog.getLatestDialog().getWindow().getDecorView())).setText("什么时候更新下一集？");
        MeApp.clickInDialog("发送");
        MeApp.shows(chat, "什么时候更新下一集？");

        // Reopening the chat shows the sent message comes back from the server and not just from
        // the earlier screen.
        Navigator.openPrivateMessage(MeApp.meTab(), "201", "光影记", "0");
        MeApp.shows(MeApp.next(), "什么时候更新下一集？");
    }
}
