// Stand-in for Xiaomi MiPush's ErrorCode (push service): result codes of MiPushCommandMessage.
package com.xiaomi.mipush.sdk;

public class ErrorCode {
    public static final long SUCCESS = 0L;
    /** registerPush without an app id or key */
    static final long ERROR_INVALID_APP = 1L;
}
