// Part of the backend stand-in: JSON helpers over Gson.
package com.km.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class Json {
    static final Gson GSON = new Gson();

    public static JsonElement tree(Object o) {
        if (o instanceof JsonElement) {
            return (JsonElement) o;
        }
        if (o instanceof String) {
            return new JsonPrimitive((String) o);
        }
        return GSON.toJsonTree(o);
    }

    public static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** The first object of the array whose key has the value, or null. */
    public static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** One page of the array: items (page-1)*size .. page*size-1. */
    public static JsonArray page(JsonArray array, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(array.size(), page * size); i++) {
            out.add(array.get(i));
        }
        return out;
    }

    public static JsonObject copy(JsonObject o) {
        return o.deepCopy();
    }
}
