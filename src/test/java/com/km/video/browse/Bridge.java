package com.km.video.browse;

import android.webkit.WebView;

import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: calls the app's "openApp" JavaScript bridge of a WebView the way a page's script does. */
class Bridge {

    static void call(WebView web, String method, String... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("openApp");
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        m.invoke(bridge, (Object[]) args);
    }
}
