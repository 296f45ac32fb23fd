// Part of the backend stand-in: video detail: play info, related, comments, likes, favourites.
// Videos and their authors are the one catalogue's (Catalog); a key a video of another list lacks reads as empty.
// Users are the account area's (Users); favourites and play records are the lists the Me area shows (me_favs,
// me_plays), the watch-time coin report is the Me area's award/timeReceive.
package com.km.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import static com.km.server.KmServer.*;

public class DetailRoutes {
    static void register() {
        // 视频详情 (detail/index): the video, its author, tags, related videos and the caller's favourite state
        route("detail/index", req -> {
            JsonObject v = video(req.param("vid"));
            if (v == null) {
                return fail("404", "视频不存在或已下线");
            }
            JsonObject info = new JsonObject();
            for (String key : new String[]{"vid", "title", "pic", "pv", "intro", "showTime", "webUrl", "forwardNum", "is_share"}) {
                info.addProperty(key, Json.str(v, key));
            }
            info.addProperty("favNum", Catalog.num(v, "favNum"));
            info.addProperty("upNum", Catalog.num(v, "upNum"));
            info.addProperty("commentTotal", topComments(req.param("vid")).size());
            info.addProperty("is_fav", list("me_favs", Users.owner(req)).contains(new JsonPrimitive(req.param("vid"))) ? "1" : "0");
            JsonObject author = Catalog.creatorOf(v);
            if (author != null) {
                JsonObject head = new JsonObject();
                head.add("id", author.get("id"));
                head.add("type", author.get("type"));
                head.add("title", author.get("name"));
                head.add("pic", author.get("image"));
                head.addProperty("follow_count", String.valueOf(MeRoutes.fans(author, "pub_account")));
                head.addProperty("work_count", String.valueOf(Catalog.videosOf(Json.str(author, "id")).size()));
                JsonArray list = new JsonArray();
                for (JsonObject other : Catalog.videosOf(Json.str(author, "id"))) {
                    if (!Json.str(other, "vid").equals(req.param("vid"))) {
                        JsonObject item = new JsonObject();
                        item.add("id", other.get("vid"));
                        item.addProperty("type", "video");
                        item.add("title", other.get("title"));
                        item.add("pic", other.get("pic"));
                        item.addProperty("desc", Json.str(other, "intro"));
                        list.add(item);
                    }
                }
                head.add("relate_list", list);
                info.add("relate_head", head);
            }
            info.add("relate_tags", v.has("tags") ? v.get("tags") : new JsonArray());
            JsonArray related = new JsonArray();
            for (JsonElement id : v.has("relate") ? v.getAsJsonArray("relate") : new JsonArray()) {
                JsonObject r = video(id.getAsString());
                if (r != null) {
                    JsonObject item = new JsonObject();
                    for (String key : new String[]{"vid", "title", "pic", "duration", "pv", "source", "time"}) {
                        item.addProperty(key, Json.str(r, key));
                    }
                    item.addProperty("playlink", Base64.getEncoder().encodeToString(link(r, "normal").getBytes(StandardCharsets.UTF_8)));
                    item.addProperty("preload", "0");
                    related.add(item);
                }
            }
            info.add("relate_video", related);
            ShareAdRoutes.detailAds(info);
            return ok(info);
        });
        // 播放信息 (detail/playInfo): play links of every definition, the author and the event name
        route("detail/playInfo", req -> {
            JsonObject v = video(req.param("vid"));
            if (v == null) {
                return fail("404", "视频不存在或已下线");
            }
            JsonObject info = new JsonObject();
            for (String key : new String[]{"vid", "title", "pic", "filesize", "source", "event"}) {
                info.addProperty(key, Json.str(v, key));
            }
            JsonObject playlink = new JsonObject();
            JsonArray definitions = new JsonArray();
            for (JsonElement e : table("detail_definitions")) {
                JsonObject d = e.getAsJsonObject();
                String url = link(v, d.get("key").getAsString());
                playlink.addProperty(d.get("key").getAsString(), url);
                JsonObject item = new JsonObject();
                item.add("type", d.get("type"));
                item.add("name", d.get("name"));
                item.addProperty("url", url);
                definitions.add(item);
            }
            info.add("playlink", playlink);
            info.add("definations", definitions);
            info.addProperty("weburl", Json.str(v, "webUrl"));
            info.addProperty("dnsparse", "0");
            info.addProperty("type_from", "");
            ShareAdRoutes.playerAds(info);
            JsonObject author = Catalog.creatorOf(v);
            if (author != null) {
                JsonObject pub = new JsonObject();
                pub.add("id", author.get("id"));
                pub.add("type", author.get("type"));
                pub.add("title", author.get("name"));
                pub.add("pic", author.get("image"));
                pub.addProperty("desc", Json.str(author, "intro"));
                info.add("pub_account", pub);
            }
            return ok(info);
        });
        // 评论列表 (comment/index): newest first, paged, with the ids of the comments the caller liked
        route("comment/index", req -> {
            List<JsonObject> top = topComments(req.param("vid"));
            int size = db.get("detail_page_size").getAsInt();
            int page = Math.max(1, req.intParam("page", 1));
            JsonArray data = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(top.size(), page * size); i++) {
                data.add(comment(top.get(i), true));
            }
            JsonObject info = new JsonObject();
            info.addProperty("total", String.valueOf(top.size()));
            info.addProperty("pagetotal", String.valueOf((top.size() + size - 1) / size));
            info.add("data", data);
            info.add("likes", list("detail_comment_likes", Users.owner(req)));
            return ok(info);
        });
        // 全部回复 (comment/commentReply): the comment, its replies newest first, paged, and its video
        route("comment/commentReply", req -> {
            JsonObject parent = Json.find(table("detail_comments"), "id", req.param("id"));
            if (parent == null) {
                return fail("404", "评论已删除");
            }
            List<JsonObject> replies = replies(parent.get("id").getAsString());
            int size = db.get("detail_page_size").getAsInt();
            int page = Math.max(1, req.intParam("page", 1));
            JsonArray data = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(replies.size(), page * size); i++) {
                data.add(comment(replies.get(i), false));
            }
            JsonObject info = new JsonObject();
            info.add("content", comment(parent, false));
            info.add("reply_datas", data);
            info.add("likes", list("detail_comment_likes", Users.owner(req)));
            info.addProperty("pagetotal", String.valueOf(Math.max(1, (replies.size() + size - 1) / size)));
            JsonObject v = video(Json.str(parent, "vid"));
            if (v != null) {
                JsonObject video = new JsonObject();
                video.add("vid", v.get("vid"));
                video.add("title", v.get("title"));
                video.add("pic", v.get("pic"));
                info.add("video_info", video);
            }
            return ok(info);
        });
        // 发表评论/回复 (commentSubmit, no act): pid = the comment replied to, toUid = the user replied to
        route("commentSubmit/", req -> {
            JsonObject user = Users.current(req);
            if (user == null) {
                return fail("205", "请先登录");
            }
            if (video(req.param("vid")) == null) {
                return fail("404", "视频不存在或已下线");
            }
            String content = req.param("content").trim();
            if (content.isEmpty()) {
                return fail("400", "内容不能为空!");
            }
            String pid = req.param("pid").isEmpty() ? "0" : req.param("pid");
            if (!"0".equals(pid) && Json.find(table("detail_comments"), "id", pid) == null) {
                return fail("404", "评论已删除");
            }
            int seq = db.get("detail_comment_seq").getAsInt() + 1;
            db.addProperty("detail_comment_seq", seq);
            JsonObject c = new JsonObject();
            c.addProperty("id", "c" + seq);
            c.addProperty("vid", req.param("vid"));
            c.addProperty("pid", pid);
            c.addProperty("tid", req.param("tid").isEmpty() ? "0" : req.param("tid"));
            c.add("uid", user.get("id"));
            c.addProperty("to_uid", req.param("toUid"));
            c.addProperty("content", content);
            c.addProperty("time", System.currentTimeMillis() / 1000);
            c.addProperty("likes", 0);
            table("detail_comments").add(c);
            JsonObject info = new JsonObject();
            info.add("id", c.get("id"));
            return ok(info);
        });
        // 评论点赞 (commentSubmit/like): type up or down, once per caller
        route("commentSubmit/like", req -> {
            JsonObject c = Json.find(table("detail_comments"), "id", req.param("id"));
            if (c == null) {
                return fail("404", "评论已删除");
            }
            JsonArray liked = list("detail_comment_likes", Users.owner(req));
            JsonPrimitive id = new JsonPrimitive(req.param("id"));
            boolean up = "up".equals(req.param("type"));
            if (up != liked.contains(id)) {
                if (up) {
                    liked.add(id);
                } else {
                    liked.remove(id);
                }
                c.addProperty("likes", Math.max(0, c.get("likes").getAsInt() + (up ? 1 : -1)));
            }
            JsonObject info = new JsonObject();
            info.addProperty("likes", c.get("likes").getAsString());
            return ok(info);
        });
        // 点赞 / 取消点赞 (thumbUp/thumbUp, thumbUp/thumbDown): once per caller
        route("thumbUp/thumbUp", req -> toggle(req, "detail_praises", "upNum", true));
        route("thumbUp/thumbDown", req -> toggle(req, "detail_praises", "upNum", false));
        // 收藏 / 取消收藏 (fav/addFav, fav/delFav; the favourites list deletes one by vid or all by type=all)
        route("fav/addFav", req -> toggle(req, "me_favs", "favNum", true));
        route("fav/delFav", req -> {
            if ("all".equals(req.param("type"))) {
                for (JsonElement vid : list("me_favs", Users.owner(req)).deepCopy()) {
                    JsonObject v = video(vid.getAsString());
                    if (v != null) {
                        v.addProperty("favNum", Math.max(0, Catalog.num(v, "favNum") - 1));
                    }
                }
                obj("me_favs").add(Users.owner(req), new JsonArray());
                return ok(new JsonObject());
            }
            return toggle(req, "me_favs", "favNum", false);
        });
        // 不感兴趣 / 举报 / 撤销不感兴趣 (feedback/index type nofav, error, cancel)
        route("feedback/index", req -> {
            String type = req.param("type");
            if (!type.equals("nofav") && !type.equals("error") && !type.equals("cancel")) {
                return fail("400", "unknown feedback type");
            }
            JsonObject f = new JsonObject();
            f.addProperty("owner", Users.owner(req));
            f.addProperty("type", type);
            f.addProperty("vid", req.param("vid"));
            f.addProperty("ids", req.param("ids"));
            f.addProperty("content", req.param("content"));
            table("detail_feedback").add(f);
            return ok(new JsonObject());
        });
        // 播放记录 (index/addWork): the caller's play records, newest first, one entry per video
        route("index/addWork", req -> {
            if (video(req.param("vid")) == null) {
                return fail("404", "视频不存在或已下线");
            }
            list("me_plays", Users.owner(req)).remove(new JsonPrimitive(req.param("vid")));
            newestFirst("me_plays", Users.owner(req), new JsonPrimitive(req.param("vid")));
            return ok(new JsonObject());
        });
        // 打开耗时上报 (speed/index)
        route("speed/index", req -> {
            JsonObject s = new JsonObject();
            s.addProperty("owner", Users.owner(req));
            s.addProperty("event", req.param("event"));
            table("detail_speed").add(s);
            return ok(new JsonObject());
        });
    }

    static JsonObject video(String vid) {
        return Catalog.video(vid);
    }

    /** The play address of a definition; the stand-in player reads its length (ms) from duration. */
    static String link(JsonObject v, String key) {
        return "http://media.video.example/v/" + Json.str(v, "vid") + "/" + key + ".mp4?duration=" + Catalog.seconds(v) * 1000;
    }

    /** Puts the item at the head of the owner's list (the lists the Me area shows are newest first). */
    static void newestFirst(String name, String owner, JsonElement item) {
        JsonArray out = new JsonArray();
        out.add(item);
        out.addAll(list(name, owner));
        obj(name).add(owner, out);
    }

    /** Adds or removes the video in the caller's list; the video's count follows. A video gone can only be removed. */
    static JsonObject toggle(Request req, String name, String countKey, boolean on) {
        JsonObject v = video(req.param("vid"));
        JsonArray mine = list(name, Users.owner(req));
        JsonPrimitive vid = new JsonPrimitive(req.param("vid"));
        if (v == null && (on || !mine.contains(vid))) {
            return fail("404", "视频不存在或已下线");
        }
        if (on != mine.contains(vid)) {
            if (on) {
                newestFirst(name, Users.owner(req), vid);
            } else {
                mine.remove(vid);
            }
            if (v != null) {
                v.addProperty(countKey, Math.max(0, Catalog.num(v, countKey) + (on ? 1 : -1)));
            }
        }
        JsonObject info = new JsonObject();
        if (v != null) {
            info.addProperty(countKey, Catalog.num(v, countKey));
        }
        return ok(info);
    }

    /** The video's comments (not replies), newest first. */
    static List<JsonObject> topComments(String vid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table("detail_comments")) {
            JsonObject c = e.getAsJsonObject();
            if (Json.str(c, "vid").equals(vid) && "0".equals(Json.str(c, "pid"))) {
                out.add(0, c);
            }
        }
        return out;
    }

    /** The replies to a comment, newest first. */
    static List<JsonObject> replies(String id) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table("detail_comments")) {
            if (Json.str(e.getAsJsonObject(), "pid").equals(id)) {
                out.add(0, e.getAsJsonObject());
            }
        }
        return out;
    }

    static JsonObject userBean(String uid) {
        JsonObject u = Users.byId(uid);
        if (u == null) {
            return null;
        }
        JsonObject bean = new JsonObject();
        bean.add("id", u.get("id"));
        bean.add("name", u.get("nickname"));
        bean.add("pic", u.get("avatar"));
        return bean;
    }

    static String showTime(JsonObject c) {
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(c.get("time").getAsLong() * 1000));
    }

    /** A comment as the app's CommentBean; a top-level one carries its three newest replies. */
    static JsonObject comment(JsonObject c, boolean withReplies) {
        JsonObject bean = new JsonObject();
        bean.add("id", c.get("id"));
        bean.add("vid", c.get("vid"));
        bean.add("content", c.get("content"));
        bean.addProperty("showTime", showTime(c));
        bean.addProperty("likes", c.get("likes").getAsString());
        List<JsonObject> replies = replies(c.get("id").getAsString());
        bean.addProperty("reply_count", String.valueOf(replies.size()));
        bean.addProperty("is_author", "0");
        bean.add("user", userBean(Json.str(c, "uid")));
        JsonObject to = userBean(Json.str(c, "to_uid"));
        if (to != null) {
            bean.add("to_user", to);
        }
        if (withReplies) {
            JsonArray latest = new JsonArray();
            for (JsonObject r : replies.subList(0, Math.min(3, replies.size()))) {
                JsonObject entry = new JsonObject();
                entry.add("id", r.get("id"));
                JsonObject u = userBean(Json.str(r, "uid"));
                entry.addProperty("username", u == null ? "" : Json.str(u, "name"));
                entry.add("content", r.get("content"));
                entry.addProperty("showTime", showTime(r));
                entry.addProperty("is_author", "0");
                latest.add(entry);
            }
            bean.add("userReplies", latest);
        }
        return bean;
    }
}
