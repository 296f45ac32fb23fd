/*
 * Takes all its WeChat callback handling unchanged from Umeng's WXCallbackActivity.
 */
package com.km.video.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
