// Stand-in for Umeng share SDK's Weibo share callback activity (share service): takes the callback and closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 没有界面，收到回调即关闭
        finish();
    }
}
