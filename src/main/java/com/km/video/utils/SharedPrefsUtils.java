/*
 * Static wrappers over the app's SharedPreferences file, which is named after the package, plus
 * two methods that work on a caller-named file. Every getter returns a default when context is
 * null, and every setter except putObject does nothing in that case. Most writes use commit, which
 * writes synchronously, while putObject uses apply. Objects are stored through Java serialization,
 * with the bytes turned into a string by Base64Codec, and getObject reverses those steps.
 */
package com.km.video.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * @description: SharedPreferences操作类
 */
public class SharedPrefsUtils {

    public static final String KEY_SERVER_VERSION = "key_server_version";
    public static final String KEY_HOTFIX_DEBUG = "key_hotfix_debug";

    private static SharedPreferences getPrefs(Context context) {
        // Mode 0 is MODE_PRIVATE. Because the name is the package name, every wrapper here except
        // the named-file pair shares one file.
        return context.getSharedPreferences(context.getPackageName(), 0);
    }

    private static SharedPreferences getPrefsByName(Context context, String prefsName) {
        // Same mode, but the caller chooses the file, so these values are kept apart from
        // getPrefs.
        return context.getSharedPreferences(prefsName, 0);
    }

    public static void putString2(Context context, String key,
                                  String value) {
        // commit blocks the calling thread until the write finishes; its boolean result is
        // dropped.
        if (context != null)
            getPrefs(context).edit()
                    .putString(key, value).commit();
    }

    public static String getString2(Context context, String key) {
        if (context == null)
            return "";
        // A missing key, a null context and a stored empty string all return an empty string.
        return getPrefs(context).getString(key, "");
    }

    public static void putInt2(Context context, String key, int value) {
        if (context != null)
            getPrefs(context).edit().putInt(key, value)
                    .commit();
    }

    /**
     * Boxed and never null: 0 for a missing key or a null context.
     */
    public static Integer getInteger(Context context, String key) {
        if (context == null)
            return Integer.valueOf(0);
        return Integer.valueOf(getPrefs(context).getInt(key, 0));
    }

    public static void putFloat2(Context context, String key, float value) {
        if (context != null)
            getPrefs(context).edit().putFloat(key, value)
                    .commit();
    }

    public static float getFloat2(Context context, String key,
                                  float defValue) {
        // A null context returns defValue, the same value used for a missing key.
        if (context == null)
            return defValue;
        return getPrefs(context).getFloat(key, defValue);
    }

    public static Integer getIntegerWithDefault(Context context,
                                                String key, int defaultValue) {
        if (context == null)
            return Integer.valueOf(defaultValue);
        // Same as getInteger, but the caller picks the fallback for both a missing key and a null
        // context.
        return Integer.valueOf(getPrefs(context).getInt(key,
                defaultValue));
    }

    public static void putLong2(Context context, String key, long value) {
        if (context != null)
            getPrefs(context).edit().putLong(key, value)
                    .commit();
    }

    public static long getLong2(Context context, String key) {
        // 0L for a missing key or a null context.
        if (context != null)
            return getPrefs(context).getLong(key, 0L);
        return 0L;
    }

    public static void putBoolean2(Context context, String key,
                                   boolean value) {
        if (context != null)
            getPrefs(context).edit()
                    .putBoolean(key, value).commit();
    }

    public static boolean getBoolean2(Context context, String key) {
        // false for a missing key or a null context; getBooleanWithDefault lets the caller choose
        // instead.
        if (context != null)
            return getPrefs(context).getBoolean(key, false);
        return false;
    }

    public static boolean getBooleanWithDefault(Context context, String key, boolean defaultValue) {
        if (context != null)
            return getPrefs(context).getBoolean(key, defaultValue);
        return defaultValue;
    }

    public static void putStringSet2(Context context, String key, Set<String> value) {
        if (context != null) {
            getPrefs(context).edit().putStringSet(key, value).commit();
        }
    }

    public static Set<String> getStringSet2(Context context, String key) {
        if (context == null) {
            return new HashSet<>();
        }
        // A missing key or a null context yields a new empty HashSet rather than null.
        return getPrefs(context).getStringSet(key, new HashSet<String>());
    }

    /**
     * Returns null for a null context, a missing or empty string, or any decode or deserialization
     * failure; failures are only logged.
     */
    public static Object getObject(Context context, String key) {
        Object object = null;
        if (context != null) {
            String result = getPrefs(context).getString(key, null);
            if (!TextUtils.isEmpty(result)) {
                ByteArrayInputStream bais = null;
                ObjectInputStream ois = null;
                try {
                    //将base64格式的字符串解码
                    byte[] base64 = Base64Codec.decode(result);
                    bais = new ByteArrayInputStream(base64);
                    ois = new ObjectInputStream(bais);
                    // Rebuilds whatever class was written, so the caller must cast. The class must
                    // be loadable with a compatible serial form, otherwise the exception is caught
                    // and null is returned.
                    object = ois.readObject();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Both streams are closed even after a failure. Closing the byte stream
                        // first has no effect on the object stream.
                        if (bais != null) {
                            bais.close();
                        }
                        if (ois != null) {
                            ois.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return object;
    }

    /**
     * object and every object it references must be Serializable, otherwise writeObject throws an
     * IOException that is logged and nothing is stored. A null object is written as a null
     * reference and reads back as null.
     */
    public static void putObject(Context context, String key, Object object) {
        //创建字节输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            //创建对象输出流，并封装字节流
            oos = new ObjectOutputStream(baos);
            //将对象写入字节流
            oos.writeObject(object);
            //将字节流编码成base64的字符窜
            String base64 = Base64Codec.encode(baos.toByteArray());
            // apply queues the write in the background, unlike the commit used by the other
            // setters.
            getPrefs(context).edit().putString(key, base64).apply();
        } catch (IOException e) {
            LogUtils.log("xyc", "error " + e.toString());
            e.printStackTrace();
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
                baos.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * @param prefsName    指定操作的SharedPreferences的名称.
     */
    public static void putLongInPrefs(Context context, String prefsName,
                                      String key, long value) {
        // Writes to the named file, not the package-named one, so read it back with
        // getLongFromPrefs and the same prefsName.
        if (context != null) {
            getPrefsByName(context, prefsName).edit()
                    .putLong(key, value).commit();
        }
    }

    /**
     * @param prefsName    指定操作的SharedPreferences的名称.
     */
    public static long getLongFromPrefs(Context context, String prefsName,
                                        String key, long defValue) {
        if (context != null) {
            return getPrefsByName(context, prefsName).getLong(key,
                    defValue);
        }
        // A null context returns defValue without opening the named file.
        return defValue;
    }
}
