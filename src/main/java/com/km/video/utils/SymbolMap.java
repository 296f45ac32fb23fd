/*
 * Provides one mutable static map from symbol strings to replacement strings, filled once when the
 * class loads.
 */
package com.km.video.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 文本中特殊符号的映射处理
 */
public class SymbolMap {
    public static Map<String, String> symbolMap = new HashMap<String, String>();

    static {
        symbolMap.put("", "");
        symbolMap.put("", "");
        symbolMap.put("", "");
        symbolMap.put("", "");
    }
}
