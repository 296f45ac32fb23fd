package com.km.video.upload;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.km.video.AppRunner;
import com.km.video.entity.user.UserInfoEntity;
import com.km.video.helper.UserSessionHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper for the upload screens: the signed-in creator, the caller screen, popups, dialogs and clicks. */
class UploadRunner {
    /** The session the account seed (account.json, acct_tokens) knows for user 1002. */
    static final String TOKEN = "tok-1002";

    /**
     * Drops what the app keeps in static fields (open databases, the upload queue, the Qiniu uploader, the file
     * provider's roots), so a test starts from a fresh install and leaves nobody signed in for the next one.
     */
    static void fresh() throws Exception {
        String[][] statics = {{"com.km.video.db.DbHelper", "instance"}, {"com.km.video.db2.UserInfoDao", "instance"}, {"com.km.video.db2.VideoUploadDao", "instance"},
                {"com.km.video.upload.VideoUploadManager", "instance"}, {"com.km.video.upload.UploadHelper", "uploadManager"}};
        for (String[] s : statics) {
            java.lang.reflect.Field field = Class.forName(s[0]).getDeclaredField(s[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        java.lang.reflect.Field tasks = com.km.video.upload.UploadHelper.class.getDeclaredField("tasks");
        tasks.setAccessible(true);
        ((java.util.Map<?, ?>) tasks.get(null)).clear();
        // FileProvider keeps the roots it resolved first, i.e. an earlier test's (another install's) directories
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** Each test: the server anew from its seed and the app's statics fresh, before and after. */
    static org.junit.rules.TestRule app() {
        return new org.junit.rules.ExternalResource() {
            @Override
            protected void before() throws Throwable {
                AppRunner.startServer();
                fresh();
            }

            @Override
            protected void after() {
                try {
                    fresh();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    /** Signs user 1002 in as the login screen does, with the phone and certification given. */
    static void login(String phone, String regType) {
        UserInfoEntity user = new UserInfoEntity();
        user.id = 1002;
        user.nickname = "阿花";
        user.token = TOKEN;
        user.type = "phone";
        user.phone = phone;
        user.reg_type = regType;
        assertTrue(UserSessionHelper.saveUserInfo(user));
    }

    /** A screen of the app's own to start others from (the Own tab's activity in the app). */
    static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The intent of the screen started last by next() or started(). */
    static Intent started;

    /** The intent the app asked to start last (e.g. a system picker), or fails. */
    static Intent started() {
        started = null;
        for (Intent next; (next = AppRunner.nextStarted()) != null; ) {
            started = next;
        }
        assertNotNull("nothing started", started);
        return started;
    }

    /** Hands the caller what the screen it started returns, as the system does. */
    static void answer(Activity caller, int resultCode, Intent data) {
        shadowOf(caller).receiveResult(started, resultCode, data);
        AppRunner.idleUntil(() -> true, 100);
    }

    /** Hands the caller the result the finished screen set. */
    static void answer(Activity caller, Activity finished) {
        answer(caller, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Launches the screen the app asked to start next, checking its class. */
    static Activity next(Class<?> expected) throws Exception {
        Intent intent = started = AppRunner.nextStarted();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return AppRunner.launch(intent);
    }

    /** Waits until the screen shows the text; fails with what it shows. */
    static void shows(Activity activity, String text) {
        boolean shown = AppRunner.idleUntil(() -> AppRunner.screenText(activity).contains(text), 8000);
        assertTrue("'" + text + "' not on " + activity.getClass().getSimpleName() + ":\n" + AppRunner.screenText(activity), shown);
    }

    /** Reads the server's state under the lock its routes hold while they change it (the app's calls run meanwhile). */
    static <T> T server(java.util.function.Supplier<T> read) {
        synchronized (com.km.server.KmServer.class) {
            return read.get();
        }
    }

    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until a view under root shows the text, then clicks it as a user taps it. */
    static void click(View root, String text) {
        assertTrue("no '" + text + "' on screen", AppRunner.idleUntil(() -> AppRunner.findText(root, text) != null, 8000));
        View view = AppRunner.findText(root, text);
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
            assertTrue("nothing to click at '" + text + "'", view.getParent() instanceof View);
            view = (View) view.getParent();
        }
        AppRunner.tap(view);
    }

    /** Long-presses the list row that shows the text, as a finger does: held down on it through its window past the long-press time. */
    static void longPress(AbsListView list, String text) {
        assertTrue("no row '" + text + "'", AppRunner.idleUntil(() -> AppRunner.findText(list, text) != null, 8000));
        View view = AppRunner.findText(list, text);
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        AppRunner.longPress(view);
    }

    /** A picture file of the given size, as the gallery holds it. */
    static java.io.File picture(java.io.File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Puts the device on Wi-Fi (true) or on the mobile network (false). */
    static void network(boolean wifi) {
        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        int type = wifi ? android.net.ConnectivityManager.TYPE_WIFI : android.net.ConnectivityManager.TYPE_MOBILE;
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, type, 0, true, android.net.NetworkInfo.State.CONNECTED));
    }

    /** Storage granted and with room to spare (about 200 MB free), as on a user's phone. */
    static void grantStorage() {
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
    }
}
