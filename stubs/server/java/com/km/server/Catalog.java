// Part of the backend stand-in: the one video catalogue and the one creator store every area lists from
// (seed/catalog.json). A video: vid, title, pic, duration ("mm:ss"), hl_id (its creator), url (its play address
// when not the default one), and the keys of the lists it is in (home: cate; browse: "_in"...; detail: intro,
// tags, relate...; upload: owner, pid, ablumId...). A creator: id, type, name, image, fans (the seed's, before
// follows), update_time (of its newest work), cate (where the Follow tab recommends it) and what its pages show
// (intro, levelIcon...). Follows are the Me area's (me_follows).
package com.km.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Predicate;

import static com.km.server.KmServer.*;

public class Catalog {

    public static JsonObject video(String vid) {
        return Json.find(table("videos"), "vid", vid);
    }

    static List<JsonObject> videos(Predicate<JsonObject> which) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table("videos")) {
            if (which.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** A creator's videos, in the catalogue's order. */
    static List<JsonObject> videosOf(String creatorId) {
        return videos(v -> creatorId.equals(Json.str(v, "hl_id")));
    }

    public static JsonObject creator(String id) {
        return Json.find(table("creators"), "id", id);
    }

    static JsonObject creatorOf(JsonObject video) {
        return creator(Json.str(video, "hl_id"));
    }

    /** A number of the row, 0 when it has none. */
    static int num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    static int seconds(JsonObject video) {
        String[] parts = Json.str(video, "duration").split(":");
        return parts.length == 2 ? Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]) : 0;
    }

    static String duration(long seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /** The play address; the stand-in player reads its length from duration (ms). */
    static String url(JsonObject video) {
        return video.has("url") ? Json.str(video, "url")
                : "http://media.video.example/v/" + Json.str(video, "vid") + ".mp4?duration=" + seconds(video) * 1000;
    }

    /**
     * A video as the lists send it (MainEntity and its kin): the play address Base64-encoded as playlink, its
     * creator's type and icon, the creator's name under nameKey, the catalogue's own keys dropped.
     */
    static JsonObject listItem(JsonObject video, String nameKey) {
        JsonObject item = video.deepCopy();
        item.keySet().removeIf(k -> k.startsWith("_"));
        item.remove("url");
        item.remove("cate");
        item.addProperty("playlink", Base64.getEncoder().encodeToString(url(video).getBytes(StandardCharsets.UTF_8)));
        JsonObject creator = creatorOf(video);
        if (creator != null) {
            item.add("hl_type", creator.get("type"));
            item.add("hl_icon", creator.get("image"));
            item.add(nameKey, creator.get("name"));
        }
        return item;
    }

    /** A video as the play-record and favourite lists show it (PlayRecordCollectEntity), or null. */
    static JsonObject recordItem(String vid) {
        JsonObject v = video(vid);
        if (v == null) {
            return null;
        }
        JsonObject item = new JsonObject();
        for (String key : new String[]{"vid", "title", "pic", "duration"}) {
            item.add(key, v.get(key));
        }
        item.addProperty("pv", v.has("pv") ? Json.str(v, "pv") + "次播放" : Json.str(v, "number"));
        JsonObject creator = creatorOf(v);
        item.addProperty("author", creator == null ? "" : Json.str(creator, "name"));
        return item;
    }

    /** A creator as the follow lists show a followed account (FollowEntity); fans are the seed's. */
    static JsonObject followItem(JsonObject creator) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"id", "type", "name", "image", "fans", "cate"}) {
            if (creator.has(key)) {
                item.add(key, creator.get(key));
            }
        }
        List<JsonObject> videos = videosOf(Json.str(creator, "id"));
        item.addProperty("videos", videos.size());
        item.addProperty("newwork", videos.isEmpty() ? "" : Json.str(videos.get(videos.size() - 1), "title"));
        item.addProperty("newwork_time", Json.str(creator, "update_time"));
        return item;
    }
}
