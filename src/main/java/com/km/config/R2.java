/*
 * Holds integer identifiers for two string resources in a nested class.
 */
package com.km.config;

public final class R2 {
    public static final class StringResources {
        public static final int app_name = 2131230802;
        public static final int ijkplayer_dummy = 2131230922;
    }
}
