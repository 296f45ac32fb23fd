// Part of the backend stand-in: home tabs: feeds, channels, worth lists, follows, the Me tab's user (issue: home).
package com.km.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static com.km.server.KmServer.*;

public class HomeRoutes {
    static final int FEED_PAGE = 10;

    static void register() {
        registerWorth();
        registerUser();
        registerFollow();
        registerInterest();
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

    /** The follow state is the browse area's (one key per follower, type and id), so both areas see one state. */
    static final String FOLLOWS = "browse_follows";
    static final int FOLLOW_PAGE = 10;

    /** The follower: the logged-in user's token, else the device. */
    static String who(Request req) {
        return req.token().isEmpty() ? "device:" + req.param("deviceno") : "token:" + req.token();
    }

    static boolean followed(Request req, String type, String id) {
        return table(FOLLOWS).contains(new JsonPrimitive(who(req) + "|" + type + "|" + id));
    }

    static void setFollow(Request req, String type, String id, boolean on) {
        JsonPrimitive key = new JsonPrimitive(who(req) + "|" + type + "|" + id);
        table(FOLLOWS).remove(key);
        if (on) {
            table(FOLLOWS).add(key);
        }
    }

    /** The accounts the requester follows, in the order of the seed. */
    static JsonArray followedAccounts(Request req) {
        JsonArray out = new JsonArray();
        for (JsonElement e : table("home_accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (followed(req, Json.str(a, "type"), Json.str(a, "id"))) {
                out.add(a);
            }
        }
        return out;
    }

    static void registerFollow() {
        route("toutiao/follow", req -> follow(req, true));
        route("toutiao/unfollow", req -> follow(req, false));
        // 关注页打开哪个标签: the followed feed (0) once the requester follows someone, else the recommendations (1)
        route("toutiao/getFollowInfo", req -> {
            JsonObject info = new JsonObject();
            info.addProperty("channel", followedAccounts(req).size() > 0 ? "0" : "1");
            return ok(info);
        });
        // 推荐关注: the accounts with their follow state, fan counts and newest videos
        route("toutiao/getRecommend", req -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : table("home_accounts")) {
                JsonObject a = e.getAsJsonObject().deepCopy();
                String id = Json.str(a, "id");
                boolean on = followed(req, Json.str(a, "type"), id);
                a.addProperty("is_follow", on ? "1" : "0");
                a.addProperty("fans", a.get("fans").getAsInt() + (on ? 1 : 0));
                JsonArray videos = new JsonArray();
                for (JsonElement v : table("home_videos")) {
                    if (id.equals(Json.str(v.getAsJsonObject(), "hl_id"))) {
                        videos.add(v);
                    }
                }
                a.addProperty("videos", videos.size());
                JsonArray shown = new JsonArray();
                for (JsonElement v : Json.page(videos, 1, 3)) {
                    JsonObject item = new JsonObject();
                    item.add("id", v.getAsJsonObject().get("vid"));
                    item.add("name", v.getAsJsonObject().get("title"));
                    item.add("image", v.getAsJsonObject().get("pic"));
                    item.add("duration", v.getAsJsonObject().get("duration"));
                    item.add("playlink", feedItem(v.getAsJsonObject()).get("playlink"));
                    shown.add(item);
                }
                a.add("list", shown);
                list.add(a);
            }
            JsonObject info = new JsonObject();
            info.add("list", list);
            info.addProperty("notice", "为你推荐" + list.size() + "位优质作者");
            return ok(info);
        });
        // 一键关注
        route("toutiao/sendAttentionMore", req -> {
            for (String id : req.param("pubAccounts").split(",")) {
                JsonObject a = Json.find(table("home_accounts"), "id", id.trim());
                if (a != null) {
                    setFollow(req, Json.str(a, "type"), id.trim(), true);
                }
            }
            return ok(new JsonObject());
        });
        // 关注的作者的视频, newest first, with the followed accounts as the header strip; 404 when none is followed
        route("toutiao/getAttention", req -> {
            JsonArray accounts = followedAccounts(req);
            if (accounts.size() == 0) {
                return fail("404", "还没有关注");
            }
            JsonArray videos = new JsonArray();
            JsonArray headers = new JsonArray();
            for (JsonElement e : accounts) {
                JsonObject a = e.getAsJsonObject();
                JsonObject h = new JsonObject();
                h.add("id", a.get("id"));
                h.add("name", a.get("name"));
                h.add("icon", a.get("image"));
                h.add("type", a.get("type"));
                h.addProperty("is_red", obj("home_watched").has(who(req) + "|" + Json.str(a, "id")) ? "0" : "1");
                headers.add(h);
                for (JsonElement v : table("home_videos")) {
                    if (Json.str(a, "id").equals(Json.str(v.getAsJsonObject(), "hl_id"))) {
                        videos.add(feedItem(v.getAsJsonObject()));
                    }
                }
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
            obj("home_watched").addProperty(who(req) + "|" + req.param("id"), 1);
            return ok(new JsonObject());
        });
    }

    static Object follow(Request req, boolean on) {
        if (req.param("id").isEmpty()) {
            return fail("400", "id missing");
        }
        setFollow(req, req.param("type"), req.param("id"), on);
        return ok(new JsonObject());
    }

    static void registerInterest() {
        // 新用户兴趣: the chosen ids of the config's interest list, kept per user / device
        route("homepage/updateInterest", req -> {
            JsonArray chosen = new JsonArray();
            for (String id : req.param("tag").split(",")) {
                if (Json.find(table("interests"), "id", id.trim()) != null) {
                    chosen.add(id.trim());
                }
            }
            if (chosen.size() == 0) {
                return fail("201", "请至少选择一个兴趣");
            }
            obj("home_interests").add(who(req), chosen);
            return ok(new JsonObject());
        });
    }

    static void registerUser() {
        // 用户信息 (the Me tab's session refresh), on the account area's state: acct_tokens -> acct_users;
        // 205 when the token is unknown
        route("doUser/info", req -> {
            JsonObject tokens = obj("acct_tokens");
            JsonObject session = tokens.has(req.token()) ? tokens.getAsJsonObject(req.token()) : null;
            JsonObject user = session == null ? null : Json.find(table("acct_users"), "id", Json.str(session, "uid"));
            if (user == null) {
                return fail("205", "登录已失效，请重新登录");
            }
            JsonObject out = user.deepCopy();
            out.remove("password");
            out.add("type", session.get("type"));
            JsonObject info = new JsonObject();
            info.add("user", out);
            return ok(info);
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
                Json.page(section.getAsJsonArray("items"), 1, WORTH_SECTION_SHOWN).forEach(tabList::add);
            }
            info.add("tab_list", tabList);
            return ok(info);
        });
        // 查看更多: one section's items page by page
        route("worth/getMore", req -> {
            JsonObject page = obj("worth_pages").getAsJsonObject(req.param("tid"));
            JsonObject section = page == null ? null : Json.find(page.getAsJsonArray("sections"), "more_type", req.param("more_type"));
            if (section == null) {
                return fail("404", "栏目不存在");
            }
            JsonArray items = section.getAsJsonArray("items");
            JsonObject info = new JsonObject();
            info.add("list", Json.page(items, req.intParam("page", 1), WORTH_PAGE));
            info.addProperty("page_total", String.valueOf((items.size() + WORTH_PAGE - 1) / WORTH_PAGE));
            return ok(info);
        });
    }

    /**
     * Whether the requester marked the video "not interested" (feedback/index type nofav, kept by the detail area
     * in detail_feedback under "u" + user id or "d" + device).
     */
    static boolean notInterested(Request req, String vid) {
        JsonObject tokens = obj("acct_tokens");
        String user = tokens.has(req.token()) ? "u" + Json.str(tokens.getAsJsonObject(req.token()), "uid") : "";
        for (JsonElement e : table("detail_feedback")) {
            JsonObject f = e.getAsJsonObject();
            String owner = Json.str(f, "owner");
            if ("nofav".equals(Json.str(f, "type")) && vid.equals(Json.str(f, "vid"))
                    && (owner.equals("d" + req.param("deviceno")) || owner.equals(user))) {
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
