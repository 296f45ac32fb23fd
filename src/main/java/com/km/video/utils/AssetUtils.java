package com.km.video.utils;

import android.content.Context;

import java.io.InputStream;

public class AssetUtils {

    /**
     * Returns null if the asset cannot be opened or read. Bytes are decoded with the platform
     * default charset.
     */
    public static String readAssetText(Context context, String fileName) {
        String text = null;
        try (InputStream is = context.getResources().getAssets().open(fileName)) {

            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);

            // Convert the buffer into a string.
            text = new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return text;
    }
}
