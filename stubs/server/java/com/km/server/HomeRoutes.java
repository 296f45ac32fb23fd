// Part of the backend stand-in: home tabs: feeds, channels, worth lists, follows, the Me tab's user.
// The feeds list the videos of the one catalogue (Catalog) that have a channel (cate); creators are the catalogue's,
// follows the Me area's one store (me_follows, by Users.owner).
package com.km.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


import static com.km.server.KmServer.*;

public class HomeRoutes {
    static final int FEED_PAGE = 10;

    static void register() {
        registerWorth();
        registerFollow();
        // 频道列表: the same tabs the app ships in main_rec_tab.json, from the state
        route("index/getCategory", req -> {
            JsonObject info = new JsonObject();
            info.add("category", table("home_categories"));
            return ok(info);
        });
        // 频道信息流: the channel's videos ("tj" = every channel), newest first, less those marked not interesting
        route("index/", req -> {
            String cate = req.param("cate");
            if (Json.find(table("home_categories"), "cate", cate) == null) {
                return fail("404", "频道不存在");
            }
            JsonArray all = new JsonArray();
            for (JsonObject v : Catalog.videos(v -> v.has("cate"))) {
                if (("tj".equals(cate) || cate.equals(Json.str(v, "cate"))) && !notInterested(req, Json.str(v, "vid"))) {
                    all.add(feedItem(v));
                }
            }
            JsonObject info = new JsonObject();
            JsonArray list = Json.page(all, req.intParam("page", 1), FEED_PAGE);
            info.add("list", list);
            info.addProperty("total_num", all.size());
            info.addProperty("total_page", (all.size() + FEED_PAGE - 1) / FEED_PAGE);
            StringBuilder ids = new StringBuilder();
            for (JsonElement e : list) {
                ids.append(ids.length() == 0 ? "" : ",").append(Json.str(e.getAsJsonObject(), "vid"));
            }
            info.addProperty("ids", ids.toString());
            return ok(info);
        });
        // 再推荐一条: the next video of the clicked one's channel, tagged with the clicked vid as oldId
        route("index/addRecOne", req -> {
            JsonArray videos = table("videos");
            JsonObject clicked = Json.find(videos, "vid", req.param("vid"));
            JsonArray list = new JsonArray();
            if (clicked != null) {
                for (int i = indexOf(videos, clicked) + 1; i < videos.size(); i++) {
                    JsonObject v = videos.get(i).getAsJsonObject();
                    if (Json.str(v, "cate").equals(Json.str(clicked, "cate"))) {
                        JsonObject item = feedItem(v);
                        item.addProperty("oldId", req.param("vid"));
                        list.add(item);
                        break;
                    }
                }
            }
            JsonObject info = new JsonObject();
            info.add("list", list);
            return ok(info);
        });
    }

    static final int FOLLOW_PAGE = 10;

    static JsonArray follows(String owner) {
        return list("me_follows", owner);
    }

    /** The videos of a creator in the feeds' form. */
    static JsonArray videosOf(String creatorId) {
        JsonArray out = new JsonArray();
        for (JsonObject v : Catalog.videosOf(creatorId)) {
            out.add(feedItem(v));
        }
        return out;
    }

    static void registerFollow() {
        // 关注页打开哪个标签: the followed feed (0) once the requester follows someone, else the recommendations (1)
        route("toutiao/getFollowInfo", req -> {
            JsonObject info = new JsonObject();
            info.addProperty("channel", follows(Users.owner(req)).size() > 0 ? "0" : "1");
            return ok(info);
        });
        // 推荐关注: the creators with their follow state, fans and newest videos
        route("toutiao/getRecommend", req -> {
            String owner = Users.owner(req);
            JsonArray list = new JsonArray();
            for (JsonObject a : MeRoutes.categorized()) {
                if (!"pub_account".equals(Json.str(a, "type"))) {
                    continue;
                }
                JsonArray videos = videosOf(Json.str(a, "id"));
                JsonObject item = new JsonObject();
                for (String k : new String[]{"id", "name", "image", "type"}) {
                    item.add(k, a.get(k));
                }
                item.addProperty("fans", MeRoutes.fans(a, "pub_account"));
                item.addProperty("rec_from", Json.str(a, "cate"));
                item.addProperty("is_follow", MeRoutes.followed(owner, Json.str(a, "id"), "pub_account") ? "1" : "0");
                item.addProperty("videos", videos.size());
                JsonArray shown = new JsonArray();
                for (JsonElement v : Json.page(videos, 1, 3)) {
                    JsonObject video = new JsonObject();
                    video.add("id", v.getAsJsonObject().get("vid"));
                    video.add("name", v.getAsJsonObject().get("title"));
                    video.add("image", v.getAsJsonObject().get("pic"));
                    video.add("duration", v.getAsJsonObject().get("duration"));
                    video.add("playlink", v.getAsJsonObject().get("playlink"));
                    shown.add(video);
                }
                item.add("list", shown);
                list.add(item);
            }
            JsonObject info = new JsonObject();
            info.add("list", list);
            info.addProperty("notice", "为你推荐" + list.size() + "位优质作者");
            return ok(info);
        });
        // 一键关注
        route("toutiao/sendAttentionMore", req -> {
            for (String id : req.param("pubAccounts").split(",")) {
                if (MeRoutes.account(id.trim(), "pub_account") != null) {
                    MeRoutes.setFollow(Users.owner(req), id.trim(), "pub_account", true);
                }
            }
            return ok(new JsonObject());
        });
        // 关注的作者的视频, with the followed creators as the header strip; 404 while nothing is followed
        route("toutiao/getAttention", req -> {
            String owner = Users.owner(req);
            JsonArray videos = new JsonArray();
            JsonArray headers = new JsonArray();
            for (JsonElement e : follows(owner)) {
                JsonObject a = MeRoutes.account(Json.str(e.getAsJsonObject(), "id"), Json.str(e.getAsJsonObject(), "type"));
                if (a == null) {
                    continue;
                }
                JsonObject h = new JsonObject();
                h.add("id", a.get("id"));
                h.add("name", a.get("name"));
                h.add("icon", a.get("image"));
                h.add("type", a.get("type"));
                h.addProperty("is_red", obj("home_watched").has(owner + "|" + Json.str(a, "id")) ? "0" : "1");
                headers.add(h);
                videosOf(Json.str(a, "id")).forEach(videos::add);
            }
            if (headers.size() == 0) {
                return fail("404", "还没有关注");
            }
            JsonObject info = new JsonObject();
            info.add("headerInfos", headers);
            info.add("followInfos", Json.page(videos, req.intParam("page", 1), FOLLOW_PAGE));
            info.addProperty("page", (videos.size() + FOLLOW_PAGE - 1) / FOLLOW_PAGE);
            info.addProperty("count", String.valueOf(videos.size()));
            return ok(info);
        });
        // 看过某个关注的作者: his red dot in the header strip goes
        route("toutiao/watch", req -> {
            obj("home_watched").addProperty(Users.owner(req) + "|" + req.param("id"), 1);
            return ok(new JsonObject());
        });
    }

    static final int WORTH_PAGE = 10;
    static final int WORTH_SECTION_SHOWN = 3;

    static void registerWorth() {
        // 值得看标签
        route("worth/getTab", req -> {
            JsonObject info = new JsonObject();
            info.add("worth_tab", table("worth_tabs"));
            return ok(info);
        });
        // 值得看标签页: focus banner, newest block and, per section, its title row and first items
        route("worth/getMain", req -> {
            JsonObject page = obj("worth_pages").getAsJsonObject(req.param("tab_id"));
            JsonObject tab = Json.find(table("worth_tabs"), "id", req.param("tab_id"));
            if (page == null || tab == null) {
                return fail("404", "标签不存在");
            }
            JsonObject info = new JsonObject();
            info.add("focus", page.get("focus"));
            info.add("newest", page.get("newest"));
            info.add("show_tab", page.get("show_tab"));
            JsonArray tabList = new JsonArray();
            for (JsonElement e : page.getAsJsonArray("sections")) {
                JsonObject section = e.getAsJsonObject();
                JsonObject title = new JsonObject();
                title.addProperty("style", "worth_title");
                title.add("title", section.get("title"));
                title.add("type", tab.get("type"));
                title.add("tid", tab.get("id"));
                title.add("more_type", section.get("more_type"));
                tabList.add(title);
                Json.page(worthItems(req.param("tab_id"), Json.str(section, "more_type")), 1, WORTH_SECTION_SHOWN).forEach(tabList::add);
            }
            info.add("tab_list", tabList);
            return ok(info);
        });
        // 查看更多: one section's items page by page
        route("worth/getMore", req -> {
            JsonArray items = worthItems(req.param("tid"), req.param("more_type"));
            JsonObject info = new JsonObject();
            info.add("list", Json.page(items, req.intParam("page", 1), WORTH_PAGE));
            info.addProperty("page_total", String.valueOf((items.size() + WORTH_PAGE - 1) / WORTH_PAGE));
            return ok(info);
        });
    }

    /** The items of a worth section: the rows of home_worth and of the browse area's browse_worth with its tid and more_type. */
    static JsonArray worthItems(String tid, String moreType) {
        JsonArray items = new JsonArray();
        for (String name : new String[]{"home_worth", "browse_worth"}) {
            for (JsonElement e : table(name)) {
                JsonObject w = e.getAsJsonObject();
                if (tid.equals(Json.str(w, "tid")) && moreType.equals(Json.str(w, "more_type"))) {
                    items.add(w);
                }
            }
        }
        return items;
    }

    /**
     * Whether the requester marked the video "not interested" (feedback/index type nofav, kept by the detail area
     * in detail_feedback under the owner) and did not take it back since (type cancel).
     */
    static boolean notInterested(Request req, String vid) {
        boolean marked = false;
        for (JsonElement e : table("detail_feedback")) {
            JsonObject f = e.getAsJsonObject();
            if (vid.equals(Json.str(f, "vid")) && Users.owner(req).equals(Json.str(f, "owner"))) {
                marked = "nofav".equals(Json.str(f, "type")) || (marked && !"cancel".equals(Json.str(f, "type")));
            }
        }
        return marked;
    }

    /** A video as the feeds send it (MainEntity): its creator's name under name. */
    static JsonObject feedItem(JsonObject v) {
        return Catalog.listItem(v, "name");
    }

    static int indexOf(JsonArray array, JsonElement e) {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i).equals(e)) {
                return i;
            }
        }
        return -1;
    }
}
