/*
 * Declares one static native method, excute, which takes a command string array and returns an int
 * from native code.
 */
package com.km.video.jni;

public class KmFFmpegJni {

    public static native int excute(String[] cmds);
}
