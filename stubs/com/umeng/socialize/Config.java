// Stand-in for Umeng share SDK's Config (share/sign-in service).
package com.umeng.socialize;

public class Config {
    /** 调试日志开关 */
    public static boolean DEBUG = false;
}
