package com.km.video;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 新浪微博分享回调
 *
 */
public class WeiboShareCallbackActivity extends WBShareCallBackActivity {
}
