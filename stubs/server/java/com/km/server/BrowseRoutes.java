// Part of the backend stand-in: topics, ranks, personal pages, albums, search, web pages.
// Seed: seed/browse.json; videos and creators are the one catalogue's (Catalog, seed/catalog.json). A video's
// "_in" lists the specials, tabs and topics it belongs to; "_cat", "_pv", "_time", "_coming" and "_album" are
// what filters and sorts use; keys starting with "_" never leave the server.
// Follows are the Me area's (toutiao/follow, me_follows), users the account area's (Users).
package com.km.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static com.km.server.KmServer.*;

/**
 * Registers handlers that answer the app's browse requests from the catalogue and the seed tables.
 * The list routes pick videos by membership, category, creator or album, and sort them by plays or
 * time. Some then group them under special-detail topics. They page the result ten to a page and
 * can add a header that carries the caller's follow state and fan count. The urge route stores one
 * key per caller, creator and day in a shared table, and the share route keeps a count per id. The
 * path handlers build small HTML pages in which shown text is HTML-escaped and strings inside
 * script calls are also escaped for single quotes.
 */
public class BrowseRoutes {
    static final int PAGE_SIZE = 10;

    static void register() {
        // 专题/话题列表 (getTopicList, getTopicPage, getTopicByLimit): videos of the special or tab `id`
        route("topic/", req -> {
            String id = req.param("id");
            List<JsonObject> list = videos(v -> in(v, id));
            JsonObject info = new JsonObject();
            if (!req.param("limitjy").isEmpty()) {
                // 0: now showing, by weekly plays; 1: coming soon (the app orders these by show_time)
                boolean coming = "1".equals(req.param("limitjy"));
                list.removeIf(v -> v.get("_coming").getAsBoolean() != coming);
                sort(list, "pv");
                list = grouped(id) ? groups(list) : list;
                info.add("list", out(list));
                info.addProperty("total_num", list.size());
                return ok(info);
            }
            list.removeIf(v -> !req.param("filter").isEmpty() && !req.param("filter").equals(Json.str(v, "_cat")));
            list.removeIf(v -> !req.param("author").isEmpty() && !req.param("author").equals(Json.str(v, "hl_id")));
            sort(list, req.param("sort").isEmpty() ? req.param("rank") : req.param("sort"));
            if (grouped(id)) {
                list = groups(list);
            }
            paged(info, list, req.intParam("page", 1));
            JsonObject special = Json.find(table("browse_specials"), "id", id);
            if (special != null) {
                info.add("nav", nav(special, req));
            }
            return ok(info);
        });
        // 导航 tabs of a special
        route("topic/getNavList", req -> {
            JsonObject special = Json.find(table("browse_specials"), "id", req.param("id"));
            if (special == null || !special.has("category")) {
                return fail("404", "no such special");
            }
            JsonObject info = new JsonObject();
            info.add("category", special.get("category"));
            return ok(info);
        });
        // 专题详情 with filter and sort
        route("topic/detail", req -> {
            JsonObject topic = Json.find(table("browse_topics"), "id", req.param("id"));
            if (topic == null) {
                return fail("404", "no such topic");
            }
            List<JsonObject> list = videos(v -> in(v, topic.get("id").getAsString()));
            list.removeIf(v -> !req.param("filter").isEmpty() && !req.param("filter").equals(Json.str(v, "_cat")));
            sort(list, req.param("sort"));
            JsonObject info = new JsonObject();
            paged(info, list, req.intParam("page", 1));
            info.add("nav", nav(topic, req));
            info.add("filter_tab", topic.get("filter_tab"));
            return ok(info);
        });
        // 话题 (type topic) and 个人 (category video / album) lists
        route("toutiao/", req -> {
            String id = req.param("id");
            JsonObject info = new JsonObject();
            int page = req.intParam("page", 1);
            if ("album".equals(req.param("category"))) {
                List<JsonObject> albums = new ArrayList<>();
                for (JsonElement a : table("browse_albums")) {
                    if (id.equals(Json.str(a.getAsJsonObject(), "author"))) {
                        albums.add(albumItem(a.getAsJsonObject(), req));
                    }
                }
                info.addProperty("total_num", albums.size());
                info.addProperty("total_page", pages(albums.size()));
                info.add("album_list", slice(albums, page));
                return ok(info);
            }
            boolean personal = "video".equals(req.param("category"));
            List<JsonObject> list = videos(v -> personal ? id.equals(Json.str(v, "hl_id")) : in(v, id));
            sort(list, req.param("sort"));
            paged(info, list, page);
            JsonObject owner = personal ? pub(id) : Json.find(table("browse_topics"), "id", id);
            if (owner != null) {
                JsonObject nav = nav(owner, req);
                nav.addProperty("videos", list.size());
                info.add("nav", nav);
            }
            return ok(info);
        });
        route("toutiao/getPersonalInfo", req -> {
            JsonObject pub = pub(req.param("id"));
            if (pub == null) {
                return fail("404", "no such account");
            }
            JsonObject info = new JsonObject();
            info.add("nav", nav(pub, req));
            info.addProperty("first_tab", Json.str(pub, "first_tab"));
            return ok(info);
        });
        // 催更: once a day per user and creator
        route("urge/index", req -> {
            String key = who(req) + "|" + req.param("id") + "|" + LocalDate.now();
            JsonArray urges = table("browse_urges");
            if (urges.contains(new JsonPrimitive(key))) {
                return fail("201", "今天已经催过了");
            }
            urges.add(key);
            JsonObject info = new JsonObject();
            info.addProperty("total_num", count(urges, "|" + req.param("id") + "|"));
            return envelope("200", "催更成功", info);
        });
        // 专辑
        route("special/getSpecialHead", req -> {
            JsonObject album = Json.find(table("browse_albums"), "id", req.param("id"));
            if (album == null) {
                return fail("404", "no such album");
            }
            JsonObject pub = pub(Json.str(album, "author"));
            JsonObject head = new JsonObject();
            for (String k : new String[]{"id", "title", "pic", "category", "update_time", "play_total", "share_url", "is_share"}) {
                head.add(k, album.get(k));
            }
            head.addProperty("headline_name", Json.str(pub, "title"));
            head.addProperty("headline_pic", Json.str(pub, "logo"));
            head.addProperty("levelIcon", Json.str(pub, "levelIcon"));
            head.addProperty("follow_total", fans(album, "album"));
            head.addProperty("is_follow", isFollowed(req, album.get("id").getAsString(), "album") ? "1" : "0");
            int total = videos(v -> album.get("id").getAsString().equals(Json.str(v, "_album"))).size();
            JsonArray tabs = new JsonArray();
            tabs.add(tab(album, "detail", "简介", null));
            JsonArray segments = new JsonArray();
            segments.add(segment("全部", ""));
            for (int p = 1; p <= pages(total) && total > PAGE_SIZE; p++) {
                segments.add(segment(((p - 1) * PAGE_SIZE + 1) + "-" + Math.min(total, p * PAGE_SIZE), "" + p));
            }
            tabs.add(tab(album, "video", "视频", segments));
            tabs.add(tab(album, "album", "相关", null));
            JsonObject info = new JsonObject();
            info.add("head", head);
            info.add("tab_list", tabs);
            return ok(info);
        });
        route("special/getSpecialIntro", req -> {
            JsonObject album = Json.find(table("browse_albums"), "id", req.param("id"));
            if (album == null) {
                return fail("404", "no such album");
            }
            JsonObject brief = albumItem(album, req);
            brief.addProperty("viewType", 7);
            JsonObject pub = pub(Json.str(album, "author"));
            JsonObject author = new JsonObject();
            author.addProperty("viewType", 2);
            author.add("id", pub.get("id"));
            author.add("name", pub.get("title"));
            author.add("pic", pub.get("logo"));
            author.add("levelIcon", pub.get("levelIcon"));
            author.addProperty("follow_total", fans(pub, "pub_account"));
            author.addProperty("video_total", "" + videos(v -> pub.get("id").getAsString().equals(Json.str(v, "hl_id"))).size());
            author.addProperty("is_follow", isFollowed(req, pub.get("id").getAsString(), "pub_account") ? "1" : "0");
            JsonArray detail = new JsonArray();
            detail.add(brief);
            detail.add(author);
            JsonObject info = new JsonObject();
            info.add("detail", detail);
            return ok(info);
        });
        route("special/getSpecialVideo", req -> {
            List<JsonObject> list = videos(v -> req.param("id").equals(Json.str(v, "_album")));
            sort(list, req.param("sort"));
            JsonObject info = new JsonObject();
            paged(info, list, req.intParam("page", 1));
            return ok(info);
        });
        route("special/getSpecialRelated", req -> {
            JsonObject album = Json.find(table("browse_albums"), "id", req.param("id"));
            if (album == null) {
                return fail("404", "no such album");
            }
            List<JsonObject> related = new ArrayList<>();
            for (JsonElement id : album.getAsJsonArray("related")) {
                related.add(albumItem(Json.find(table("browse_albums"), "id", id.getAsString()), req));
            }
            JsonObject info = new JsonObject();
            info.add("related", slice(related, req.intParam("page", 1)));
            info.addProperty("page_total", "" + pages(related.size()));
            return ok(info);
        });
        route("special/shareSpecial", req -> {
            JsonObject shares = obj("browse_shares");
            String id = req.param("id");
            shares.addProperty(id, (shares.has(id) ? shares.get(id).getAsInt() : 0) + 1);
            return ok(new JsonObject());
        });
        // 搜索: hot words and hot news; suggestions are the titles that hold the word
        route("search/hotword", req -> {
            JsonObject info = new JsonObject();
            info.add("updatetime", db.get("browse_hot_updated"));
            info.add("rankList", table("browse_hotwords"));
            info.add("hotList", table("browse_hotnews"));
            return ok(info);
        });
        route("search/think", req -> {
            String word = req.param("word").trim();
            JsonArray list = new JsonArray();
            for (JsonObject v : word.isEmpty() ? new ArrayList<JsonObject>() : videos(v -> Json.str(v, "title").contains(word))) {
                JsonObject item = new JsonObject();
                item.add("title", v.get("title"));
                list.add(item);
            }
            JsonObject info = new JsonObject();
            info.add("list", list);
            return ok(info);
        });
        // H5 search results and ranking pages: plain pages whose links call the app's openApp bridge
        path("/app/html/search/index.php", req -> {
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
            if ("rank".equals(req.param("act"))) {
                html.append("<h3>热搜榜</h3>");
                for (JsonElement e : table("browse_hotwords")) {
                    String t = Json.str(e.getAsJsonObject(), "title");
                    html.append(link("openApp.toSearch('" + js(t) + "')", t));
                }
            } else {
                String word = req.param("word").trim();
                List<JsonObject> found = videos(v -> !word.isEmpty() && (Json.str(v, "title").contains(word) || creatorName(v).contains(word)));
                html.append("<h3>").append(esc(word)).append("</h3>");
                if (found.isEmpty()) {
                    html.append("<p>没有找到相关视频</p>");
                }
                for (JsonObject v : found) {
                    html.append(link("openApp.toDetailsPlayerActivity('" + v.get("vid").getAsString() + "','" + js(word) + "')", Json.str(v, "title")));
                }
            }
            return new Raw("text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
        });
        // the app's static pages under /html/ of its hosts (help, agreement, privacy, rules, coins, ...): a plain page
        // with the page's title as heading
        path("/html/", req -> {
            JsonObject pages = obj("browse_pages");
            String name = req.path.substring("/html/".length());
            String body = pages.has(name) ? "<h3>" + esc(Json.str(pages, name)) + "</h3>" : "<p>页面不存在</p>";
            return new Raw("text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
        });
        // hot news pages
        path("/news/", req -> {
            String id = req.path.substring("/news/".length()).replace(".html", "");
            JsonObject news = Json.find(table("browse_hotnews"), "id", id);
            String body = news == null ? "<p>页面不存在</p>" : "<h3>" + esc(Json.str(news, "title")) + "</h3><p>" + esc(Json.str(news, "media")) + "</p>";
            return new Raw("text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
        });
    }

    /** The user a request stands for: the logged-in user, else the device. */
    static String who(Request req) {
        return Users.owner(req);
    }

    static boolean isFollowed(Request req, String id, String type) {
        return MeRoutes.followed(who(req), id, type);
    }

    /** The seed's fans plus the users who follow now. */
    static String fans(JsonObject owner, String type) {
        return "" + MeRoutes.fans(owner, type);
    }

    /** A creator of the catalogue as these pages show it (the personal page's header), or null. */
    static JsonObject pub(String id) {
        JsonObject c = Catalog.creator(id);
        if (c == null || !"pub_account".equals(Json.str(c, "type"))) {
            return null;
        }
        JsonObject pub = new JsonObject();
        pub.add("title", c.get("name"));
        pub.add("logo", c.get("image"));
        for (String k : new String[]{"intro", "fans", "update_time", "levelIcon", "is_original", "share_url", "first_tab", "id"}) {
            pub.addProperty(k, Json.str(c, k));
        }
        pub.addProperty("fans", Catalog.num(c, "fans"));
        return pub;
    }

    static String creatorName(JsonObject video) {
        JsonObject c = Catalog.creatorOf(video);
        return c == null ? "" : Json.str(c, "name");
    }

    /** A topic or album of these pages as the follow lists show a followed account (FollowEntity), or null. */
    static JsonObject followItem(String id, String type) {
        boolean album = "album".equals(type), pub = "pub_account".equals(type);
        JsonObject owner = album ? Json.find(table("browse_albums"), "id", id) : pub ? pub(id) : Json.find(table("browse_topics"), "id", id);
        if (owner == null || !(album || pub || type.equals(Json.str(owner, "_kind")))) {
            return null;
        }
        List<JsonObject> list = videos(v -> album ? id.equals(Json.str(v, "_album")) : pub ? id.equals(Json.str(v, "hl_id")) : in(v, id));
        sort(list, "time");
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("type", type);
        item.add("name", owner.get("title"));
        item.add("image", owner.get(album ? "pic" : "logo"));
        item.addProperty("videos", list.size());
        item.addProperty("fans", owner.has("fans") ? owner.get("fans").getAsInt() : 0);
        item.addProperty("newwork", list.isEmpty() ? "" : Json.str(list.get(0), "title"));
        item.addProperty("newwork_time", Json.str(owner, "update_time"));
        return item;
    }

    static int count(JsonArray keys, String part) {
        int n = 0;
        for (JsonElement k : keys) {
            if (k.getAsString().contains(part)) {
                n++;
            }
        }
        return n;
    }

    /** The header of a special, topic or creator, with this user's follow state. */
    static JsonObject nav(JsonObject owner, Request req) {
        JsonObject nav = new JsonObject();
        for (String k : owner.keySet()) {
            if (!k.startsWith("_") && !k.equals("category") && !k.equals("filter_tab") && !k.equals("first_tab")) {
                nav.add(k, owner.get(k));
            }
        }
        String type = owner.has("_kind") ? owner.get("_kind").getAsString() : owner.has("nav_list") || owner.has("category") ? "" : "pub_account";
        if (!type.isEmpty()) {
            nav.addProperty("is_follow", isFollowed(req, owner.get("id").getAsString(), type) ? 1 : 0);
            nav.addProperty("fans", Integer.parseInt(fans(owner, type)));
        }
        return nav;
    }

    static JsonObject albumItem(JsonObject album, Request req) {
        JsonObject item = new JsonObject();
        for (String k : new String[]{"id", "title", "desc", "pic", "play_total"}) {
            item.add(k, album.get(k));
        }
        item.addProperty("video_total", "" + videos(v -> album.get("id").getAsString().equals(Json.str(v, "_album"))).size());
        item.addProperty("follow_total", fans(album, "album"));
        item.addProperty("is_follow", isFollowed(req, album.get("id").getAsString(), "album") ? "1" : "0");
        return item;
    }

    static JsonObject tab(JsonObject album, String type, String title, JsonArray list) {
        JsonObject tab = new JsonObject();
        tab.add("id", album.get("id"));
        tab.addProperty("type", type);
        tab.addProperty("title", title);
        if (list != null) {
            tab.add("list", list);
        }
        return tab;
    }

    static JsonObject segment(String title, String page) {
        JsonObject s = new JsonObject();
        s.addProperty("title", title);
        s.addProperty("page", page);
        return s;
    }

    /** A special listed by 专题 groups (its own id or one of its tabs' ids). */
    static boolean grouped(String id) {
        for (JsonElement e : table("browse_specials")) {
            JsonObject s = e.getAsJsonObject();
            if (s.has("grouped") && (id.equals(Json.str(s, "id")) || String.valueOf(s.get("nav_list")).contains("\"id\":\"" + id + "\""))) {
                return true;
            }
        }
        return false;
    }

    /** The videos grouped by the special-detail topic they belong to; each child carries its group's header. */
    static List<JsonObject> groups(List<JsonObject> videos) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table("browse_topics")) {
            JsonObject topic = e.getAsJsonObject();
            if (!"special_detail".equals(Json.str(topic, "_kind"))) {
                continue;
            }
            JsonArray children = new JsonArray();
            for (JsonObject v : videos) {
                if (in(v, topic.get("id").getAsString())) {
                    JsonObject child = v.deepCopy();
                    child.add("media_id", topic.get("id"));
                    child.add("media_title", topic.get("title"));
                    child.addProperty("corner_mark", Json.str(topic, "corner_mark"));
                    children.add(child);
                }
            }
            for (JsonElement c : children) {
                c.getAsJsonObject().addProperty("total", children.size() + "个视频");
            }
            if (children.size() > 0) {
                JsonObject group = new JsonObject();
                group.add("title", topic.get("title"));
                group.add("show_time", children.get(0).getAsJsonObject().get("show_time"));
                group.add("pv7", children.get(0).getAsJsonObject().get("pv7"));
                group.add("list", out(children));
                out.add(group);
            }
        }
        return out;
    }

    static boolean in(JsonObject video, String id) {
        return video.has("_in") && video.getAsJsonArray("_in").contains(new JsonPrimitive(id));
    }

    static List<JsonObject> videos(Predicate<JsonObject> which) {
        return Catalog.videos(which);
    }

    /** "pv"/"hot": most played first; "time": newest first; anything else: the catalogue's order. */
    static void sort(List<JsonObject> list, String sort) {
        if ("pv".equals(sort) || "hot".equals(sort)) {
            list.sort(Comparator.comparingInt((JsonObject v) -> Catalog.num(v, "_pv")).reversed());
        } else if ("time".equals(sort)) {
            list.sort(Comparator.comparing((JsonObject v) -> Json.str(v, "_time")).reversed());
        }
    }

    static int pages(int size) {
        return (size + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    static JsonArray slice(List<JsonObject> list, int page) {
        JsonArray all = new JsonArray();
        list.forEach(all::add);
        return Json.page(all, page, PAGE_SIZE);
    }

    static void paged(JsonObject info, List<JsonObject> list, int page) {
        info.add("list", Json.page(out(list), page, PAGE_SIZE));
        info.addProperty("total_page", pages(list.size()));
        info.addProperty("total_num", list.size());
    }

    /** Videos as the app sees them (their creator's name under media), without the server's own keys; groups as they are. */
    static JsonArray out(Iterable<? extends JsonElement> videos) {
        JsonArray out = new JsonArray();
        for (JsonElement e : videos) {
            JsonObject v = e.getAsJsonObject();
            out.add(v.has("vid") ? Catalog.listItem(v, "media") : v);
        }
        return out;
    }

    static String link(String call, String text) {
        return "<p><a href=\"javascript:void(0)\" onclick=\"" + esc(call) + "\">" + esc(text) + "</a></p>";
    }

    static String js(String s) {
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
