/*
 * Acts as the Tinker entry application and passes the delegate class KmApplicationLike and the
 * TinkerLoader class by name, so the app's startup logic runs in that delegate.
 */
package com.km.video.activity;

import com.tencent.tinker.loader.app.TinkerApplication;

public class KmApplication extends TinkerApplication {
    public KmApplication() {
        super(7, "com.km.video.activity.KmApplicationLike", "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
