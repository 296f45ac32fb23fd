// Part of the backend stand-in: start-up config, the start ad and the ad creatives (homepage/*).
package com.km.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.km.server.KmServer.*;

public class ConfigRoutes {
    static void register() {
        // 首页配置: isFirst is 1 for a device's first config request
        route("homepage/config", req -> {
            JsonObject info = obj("config").deepCopy();
            JsonArray seen = table("config_devices");
            String device = req.param("deviceno");
            boolean first = !seen.contains(new com.google.gson.JsonPrimitive(device));
            if (first) {
                seen.add(device);
            }
            info.addProperty("isFirst", first ? 1 : 0);
            // the interest catalogue is the one the Me area's interest screen edits
            info.add("interestList", table("me_interests"));
            return ok(info);
        });
        // 机型配置 (config/index): the settings seed (protocol, statistics batch size, display mode)
        route("config/index", req -> ok(obj("settings").deepCopy()));
        // 启动页广告: the configured splash slot, or none when the list is empty
        route("homepage/getStartAd", req -> {
            JsonObject cfg = obj("start_ad").deepCopy();
            if (!cfg.has("adList") || cfg.getAsJsonArray("adList").size() == 0) {
                return fail("404", "no start ad");
            }
            return ok(cfg);
        });
        // 单个广告: the creative for the slot's sort id (the splash's in "ads", the other pages' in "sharead_ads");
        // impressions and clicks are counted by /ad/track
        route("homepage/getSingleAd", req -> {
            JsonObject ad = Json.find(table("ads"), "sort", req.param("sort"));
            if (ad == null) {
                ad = Json.find(table("sharead_ads"), "sort", req.param("sort"));
            }
            if (ad == null) {
                return fail("404", "no ad");
            }
            JsonObject info = ad.deepCopy();
            info.remove("sort");
            return ok(info);
        });
        // tracking pixels of the creatives
        path("/ad/track/", req -> {
            JsonObject counts = obj("ad_tracking");
            String key = req.path.substring("/ad/track/".length());
            counts.addProperty(key, (counts.has(key) ? counts.get(key).getAsInt() : 0) + 1);
            return new Raw("text/plain", "ok".getBytes());
        });
    }
}
