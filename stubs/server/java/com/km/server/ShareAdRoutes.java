// Part of the backend stand-in: share reports, ad downloads, statistics batches and push registration.
package com.km.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

import static com.km.server.KmServer.*;

public class ShareAdRoutes {
    static void register() {
        // 分享成功上报 (forward/receive): the event text is stored, shares are counted per video
        route("forward/receive", req -> {
            String event = req.param("event");
            if (event.isEmpty()) {
                return fail("400", "event is empty");
            }
            JsonObject row = new JsonObject();
            row.addProperty("event", event);
            row.addProperty("deviceno", req.param("deviceno"));
            table("sharead_forwards").add(row);
            JsonObject info = new JsonObject();
            info.addProperty("total", table("sharead_forwards").size());
            return ok(info);
        });
        // 推送注册 (push/receive): one reg id per device and push type, the latest wins
        route("push/receive", req -> {
            String regid = req.param("regid");
            if (regid.isEmpty()) {
                return fail("400", "regid is empty");
            }
            JsonArray regs = table("sharead_push_regs");
            for (int i = regs.size() - 1; i >= 0; i--) {
                JsonObject r = regs.get(i).getAsJsonObject();
                if (Json.str(r, "deviceno").equals(req.param("deviceno")) && Json.str(r, "account").equals(req.param("account"))) {
                    regs.remove(i);
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("regid", regid);
            row.addProperty("account", req.param("account"));
            row.addProperty("deviceno", req.param("deviceno"));
            regs.add(row);
            return ok("");
        });
        // KM 统计批量上传 (gzip JSON {"data":[...]}, already unzipped): every event is stored, batches are counted
        path("/data-collection/", req -> {
            JsonObject body = new JsonParser().parse(new String(req.body, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray data = body.getAsJsonArray("data");
            for (JsonElement e : data) {
                table("sharead_events").add(e);
            }
            JsonObject batch = new JsonObject();
            batch.addProperty("size", data.size());
            table("sharead_batches").add(batch);
            return new Raw("application/json", ok("").toString().getBytes(StandardCharsets.UTF_8));
        });
        // 广告 APK: the file of a download ad by name, its bytes from the seed's size; downloads are counted
        path("/apk/", req -> {
            String name = req.path.substring("/apk/".length());
            JsonObject apk = Json.find(table("sharead_apks"), "name", name);
            if (apk == null) {
                return new Raw("text/plain", new byte[0]);
            }
            byte[] bytes = new byte[apk.get("size").getAsInt()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) (name.hashCode() + i);
            }
            JsonObject counts = obj("sharead_apk_downloads");
            counts.addProperty(name, (counts.has(name) ? counts.get(name).getAsInt() : 0) + 1);
            return new Raw("application/vnd.android.package-archive", bytes);
        });
    }

    /** 播放页广告: the player's ad slots (spot_ad, behind_ad) the server currently configures, added to a play info */
    static void playerAds(JsonObject info) {
        for (java.util.Map.Entry<String, JsonElement> slot : obj("sharead_player_ads").entrySet()) {
            info.add(slot.getKey(), slot.getValue().deepCopy());
        }
    }

    /**
     * 详情页广告: the detail's ad slots the server currently configures, added to a detail: "ad" as the detail's own,
     * "relate_video" as the ad entry that leads the related videos
     */
    static void detailAds(JsonObject info) {
        JsonObject slots = obj("sharead_detail_ads");
        if (slots.has("ad")) {
            info.add("ad", slots.get("ad").deepCopy());
        }
        if (slots.has("relate_video")) {
            JsonObject entry = new JsonObject();
            entry.add("ad", slots.get("relate_video").deepCopy());
            JsonArray related = new JsonArray();
            related.add(entry);
            related.addAll(info.getAsJsonArray("relate_video"));
            info.add("relate_video", related);
        }
    }
}
