package com.km.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.km.server.KmServer;
import com.km.video.db2.UserInfoDao;
import com.km.video.entity.user.UserInfoEntity;
import com.km.video.helper.UserSessionHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: runs the app's screens the way the app starts them, against the server stand-in. */
public class AppRunner {

    public static void startServer() throws Exception {
        KmServer.start();
        KmServer.reset();
    }

    /**
     * Runs the main looper, its clock moving on with the real one (timers fire, the network answers), until the
     * condition holds or the time is up.
     */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Starts the screen of the intent: created, started, resumed and visible. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    /**
     * Taps the view as a finger does: it must be shown and laid out with a size inside its window; a touch down and
     * up at the centre of its visible part go through the window (the activity's, a dialog's or a popup's).
     */
    public static void tap(View view) {
        touch(view, 0);
    }

    /** Long-presses the view as a finger does: as tap, held down past the long-press time before it lets go. */
    public static void longPress(View view) {
        touch(view, ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50);
    }

    private static void touch(View view, long holdMs) {
        View window = view.getRootView();
        // a control below the fold: the user scrolls to it first (where a parent scrolls)
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        frames(window, 600);
        String name = view.toString();
        if (!view.isShown()) {
            throw new AssertionError("not shown: " + name);
        }
        Rect visible = new Rect();
        if (view.getWidth() == 0 || view.getHeight() == 0 || !view.getGlobalVisibleRect(visible)
                || !visible.intersect(0, 0, window.getWidth(), window.getHeight())) {
            throw new AssertionError("no size in the window: " + name + " " + view.getWidth() + "x" + view.getHeight()
                    + " at " + visible);
        }
        long time = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            if (action == MotionEvent.ACTION_UP && holdMs > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
            }
            MotionEvent event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, visible.exactCenterX(),
                    visible.exactCenterY(), 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        // a list row's click waits for its pressed state to show
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Draws the window's frames for the given time, as the display does: scrolls that move on as frames are drawn
     * (a pager turning to the page of a tapped tab) come to rest.
     */
    public static void frames(View window, long ms) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 16) {
            window.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Nobody signed in on the device: the app's user table outlives a test (its database stays open), so an earlier test's user is dropped. */
    public static void loggedOut() {
        for (UserInfoEntity u; (u = UserSessionHelper.getUserInfo(RuntimeEnvironment.getApplication())) != null; ) {
            UserInfoDao.getInstance(RuntimeEnvironment.getApplication()).deleteUserInfo(u.id);
        }
    }

    /**
     * Drags a finger down from (x, y) of the window, 15 px a move each frame, then ends with lastAction; atFullPull
     * runs at the last move. Touch mode is entered first, as the system does for a real touch.
     */
    public static void pull(View window, float x, float y, int moves, int lastAction, Runnable atFullPull) {
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(org.robolectric.util.ReflectionHelpers.callInstanceMethod(window, "getViewRootImpl"),
                "ensureTouchMode", org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true));
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i <= moves + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == moves + 1 ? lastAction : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time + i * 16, action, x, y + Math.min(i, moves) * 15, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
            frames(window, 16);
            if (i == moves) {
                atFullPull.run();
            }
        }
    }

    /** The intent of the screen the app asked to start next, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The launcher screen of the manifest, as the system starts it. */
    public static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.km.video");
    }

    /** The texts a user sees on the screen, one per line. */
    public static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** The first visible view under root whose text is the given one, or null. */
    public static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.append(text.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
