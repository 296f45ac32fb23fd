// Stand-in for Umeng's WeChat callback activity (share/sign-in service): takes the callback and closes.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 没有界面，收到回调即关闭
        finish();
    }
}
