// Part of the backend stand-in: home tabs: feeds, channels, worth lists, follows, the Me tab's user (issue: home).
package com.km.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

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
            for (JsonElement e : table("home_videos")) {
                JsonObject v = e.getAsJsonObject();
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
            JsonArray videos = table("home_videos");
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

    /**
     * Follows as main's me area keeps them: me_follows per owner (the user's id, else "device:<deviceno>") of the
     * accounts in me_accounts; fans are the seed's plus every owner that follows now.
     */
    static final int FOLLOW_PAGE = 10;

    /** The logged-in user of the request (acct_tokens -> acct_users), or null. */
    static JsonObject user(Request req) {
        JsonObject tokens = obj("acct_tokens");
        JsonObject session = tokens.has(req.token()) ? tokens.getAsJsonObject(req.token()) : null;
        return session == null ? null : Json.find(table("acct_users"), "id", Json.str(session, "uid"));
    }

    static String owner(Request req) {
        JsonObject user = user(req);
        return user != null ? Json.str(user, "id") : "device:" + req.param("deviceno");
    }

    static JsonArray follows(String owner) {
        JsonObject all = obj("me_follows");
        if (!all.has(owner)) {
            all.add(owner, new JsonArray());
        }
        return all.getAsJsonArray(owner);
    }

    static JsonObject account(String id, String type) {
        for (JsonElement e : table("me_accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (id.equals(Json.str(a, "id")) && type.equals(Json.str(a, "type"))) {
                return a;
            }
        }
        return null;
    }

    static boolean followed(String owner, String id, String type) {
        for (JsonElement e : follows(owner)) {
            if (id.equals(Json.str(e.getAsJsonObject(), "id")) && type.equals(Json.str(e.getAsJsonObject(), "type"))) {
                return true;
            }
        }
        return false;
    }

    static int fans(JsonObject account) {
        int n = account.has("fans") ? account.get("fans").getAsInt() : 0;
        for (String owner : obj("me_follows").keySet()) {
            n += followed(owner, Json.str(account, "id"), Json.str(account, "type")) ? 1 : 0;
        }
        return n;
    }

    static void setFollow(String owner, String id, String type, boolean on) {
        JsonArray mine = follows(owner);
        for (int i = mine.size() - 1; i >= 0; i--) {
            JsonObject f = mine.get(i).getAsJsonObject();
            if (id.equals(Json.str(f, "id")) && type.equals(Json.str(f, "type"))) {
                mine.remove(i);
            }
        }
        if (on) {
            JsonObject f = new JsonObject();
            f.addProperty("id", id);
            f.addProperty("type", type);
            mine.add(f);
        }
    }

    /** The videos of an account in the feeds' form. */
    static JsonArray videosOf(String accountId) {
        JsonArray out = new JsonArray();
        for (JsonElement v : table("home_videos")) {
            if (accountId.equals(Json.str(v.getAsJsonObject(), "hl_id"))) {
                out.add(feedItem(v.getAsJsonObject()));
            }
        }
        return out;
    }

    static void registerFollow() {
        // 关注页打开哪个标签: the followed feed (0) once the requester follows someone, else the recommendations (1)
        route("toutiao/getFollowInfo", req -> {
            JsonObject info = new JsonObject();
            info.addProperty("channel", follows(owner(req)).size() > 0 ? "0" : "1");
            return ok(info);
        });
        // 推荐关注: the creators with their follow state, fans and newest videos
        route("toutiao/getRecommend", req -> {
            String owner = owner(req);
            JsonArray list = new JsonArray();
            for (JsonElement e : table("me_accounts")) {
                JsonObject a = e.getAsJsonObject();
                if (!"pub_account".equals(Json.str(a, "type"))) {
                    continue;
                }
                JsonArray videos = videosOf(Json.str(a, "id"));
                JsonObject item = new JsonObject();
                for (String k : new String[]{"id", "name", "image", "type"}) {
                    item.add(k, a.get(k));
                }
                item.addProperty("fans", fans(a));
                item.addProperty("rec_from", Json.str(a, "cate"));
                item.addProperty("is_follow", followed(owner, Json.str(a, "id"), "pub_account") ? "1" : "0");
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
                if (account(id.trim(), "pub_account") != null) {
                    setFollow(owner(req), id.trim(), "pub_account", true);
                }
            }
            return ok(new JsonObject());
        });
        // 关注的作者的视频, with the followed creators as the header strip; 404 while nothing is followed
        route("toutiao/getAttention", req -> {
            String owner = owner(req);
            JsonArray videos = new JsonArray();
            JsonArray headers = new JsonArray();
            for (JsonElement e : follows(owner)) {
                JsonObject a = account(Json.str(e.getAsJsonObject(), "id"), Json.str(e.getAsJsonObject(), "type"));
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
            obj("home_watched").addProperty(owner(req) + "|" + req.param("id"), 1);
            return ok(new JsonObject());
        });
    }

    static Object follow(Request req, boolean on) {
        if (account(req.param("id"), req.param("type")) == null) {
            return fail("201", "关注对象不存在");
        }
        setFollow(owner(req), req.param("id"), req.param("type"), on);
        return ok(new JsonObject());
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
     * in detail_feedback under the owner).
     */
    static boolean notInterested(Request req, String vid) {
        for (JsonElement e : table("detail_feedback")) {
            JsonObject f = e.getAsJsonObject();
            if ("nofav".equals(Json.str(f, "type")) && vid.equals(Json.str(f, "vid")) && owner(req).equals(Json.str(f, "owner"))) {
                return true;
            }
        }
        return false;
    }

    /** A video as the feeds send it: the play address Base64-encoded, the stand-in's own keys dropped. */
    static JsonObject feedItem(JsonObject v) {
        JsonObject item = v.deepCopy();
        item.addProperty("playlink", Base64.getEncoder().encodeToString(Json.str(v, "url").getBytes(StandardCharsets.UTF_8)));
        item.remove("url");
        item.remove("cate");
        return item;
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
