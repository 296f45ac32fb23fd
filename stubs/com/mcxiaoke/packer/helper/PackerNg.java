// Stand-in for the packer-ng channel helper library (com.mcxiaoke.packer-ng:helper), which the Maven
// repositories here do not serve. Only the member the app calls: the channel written into the
// installed APK, read here from the APK's zip comment ("" when the APK has none or cannot be read).
package com.mcxiaoke.packer.helper;

import android.content.Context;

import java.util.zip.ZipFile;

public final class PackerNg {

    public static String getChannel(Context context) {
        String path = context.getApplicationInfo().sourceDir;
        if (path == null) return "";
        try (ZipFile apk = new ZipFile(path)) {
            String comment = apk.getComment();
            return comment == null ? "" : comment.trim();
        } catch (Exception e) {
            return "";
        }
    }
}
