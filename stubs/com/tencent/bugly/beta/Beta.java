// Stand-in for Tencent Bugly Beta (upgrade / hotfix service): there is no patch server, so no patch is ever received.
package com.tencent.bugly.beta;

import com.tencent.bugly.beta.interfaces.BetaPatchListener;

public class Beta {
    public static boolean enableHotfix;
    public static boolean canAutoDownloadPatch;
    public static boolean canAutoPatch;
    public static boolean canNotifyUserRestart;
    public static BetaPatchListener betaPatchListener;

    public static void installTinker(Object applicationLike) {
        // 没有补丁下发，无需安装 Tinker 补丁
    }
}
