// Part of the backend stand-in: records, interests, feedback, messages, settings, coins, level, wallet, follows.
// The user of a request is the one of the account area's store (Users); state per user is kept under the user's id,
// the user's coins, money, coin tree, tasks and works in the user's row. Wallet values travel Base64-encoded as the
// app's WithdrawCash/SelectBank code reads them.
package com.km.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import static com.km.server.KmServer.*;

public class MeRoutes {
    static final int PAGE_SIZE = 10;

    static void register() {
        // 播放记录 / 收藏: one page of the user's list (newest first); info.page is the page count
        route("fav/getPlay", me((req, user) -> records(req, user, "me_plays")));
        route("fav/getFav", me((req, user) -> records(req, user, "me_favs")));
        route("fav/delPlay", me((req, user) -> deleteRecords(req, user, "me_plays")));
        // (fav/addFav and fav/delFav, one of them or all, are the detail area's toggle on me_favs)

        // 兴趣: the catalogue with the user's (or, logged out, the device's) choice
        route("homepage/getInterest", req -> {
            JsonArray chosen = list("me_user_interests", Users.owner(req));
            JsonArray list = new JsonArray();
            for (JsonElement e : table("me_interests")) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                item.addProperty("is_selected", chosen.contains(item.get("id")) ? "1" : "0");
                list.add(item);
            }
            JsonObject info = new JsonObject();
            info.add("interestList", list);
            return ok(info);
        });
        route("homepage/updateInterest", req -> {
            JsonArray chosen = new JsonArray();
            for (String id : req.param("tag").split(",")) {
                if (Json.find(table("me_interests"), "id", id.trim()) != null) {
                    chosen.add(id.trim());
                }
            }
            if (chosen.size() == 0) {
                return fail("201", "请至少选择一个兴趣");
            }
            obj("me_user_interests").add(Users.owner(req), chosen);
            return ok("");
        });

        // 意见反馈: the thread of the device (and of the logged-in user); a new message keeps its uploaded images
        route("memFeedback/memFeedback", req -> {
            JsonObject user = Users.current(req);
            JsonArray list = new JsonArray();
            for (JsonElement e : table("me_feedback")) {
                JsonObject m = e.getAsJsonObject();
                if (req.param("mobileid").equals(Json.str(m, "mobileid")) || (user != null && Json.str(user, "id").equals(Json.str(m, "uid")))) {
                    list.add(m);
                }
            }
            JsonObject info = new JsonObject();
            info.add("list", list);
            return ok(info);
        });
        route("memFeedback/saveMemFeedback", req -> {
            if (req.param("content").trim().isEmpty()) {
                return fail("201", "请填写具体反馈");
            }
            JsonObject user = Users.current(req);
            JsonArray images = new JsonArray();
            JsonObject files = obj("me_feedback_files");
            for (String name : req.files.keySet()) {
                String key = "fb" + (files.size() + 1) + ".png";
                files.addProperty(key, Base64.getEncoder().encodeToString(req.files.get(name)));
                images.add("https://feedback.example/feedback/img/" + key);
            }
            JsonObject m = new JsonObject();
            m.addProperty("mobileid", req.param("mobileid"));
            m.addProperty("uid", user == null ? "" : Json.str(user, "id"));
            m.addProperty("content", req.param("content"));
            m.addProperty("contact", req.param("contact"));
            m.addProperty("time", req.param("time").isEmpty() ? now() : req.param("time"));
            m.addProperty("isUser", 1);
            m.addProperty("avatar", user == null ? "" : Json.str(user, "avatar"));
            m.add("images", images);
            table("me_feedback").add(m);
            JsonObject info = new JsonObject();
            info.add("images", images);
            return ok(info);
        });
        storedImages("/feedback/img/", "me_feedback_files");

        // 私信: the thread between the user and one creator; a sent message is stored and listed back
        route("privateMsg/getPrivateMsg", me((req, user) -> {
            JsonObject info = new JsonObject();
            info.add("list", thread(Json.str(user, "id"), req.param("id")));
            return ok(info);
        }));
        route("privateMsg/index", me((req, user) -> {
            if (req.param("content").trim().isEmpty()) {
                return fail("201", "请输入内容");
            }
            JsonObject m = new JsonObject();
            m.addProperty("uid", Json.str(user, "id"));
            m.addProperty("id", req.param("id"));
            m.addProperty("content", req.param("content"));
            m.addProperty("time", now());
            m.addProperty("isUser", 1);
            m.addProperty("avatar", Json.str(user, "avatar"));
            table("me_private_msgs").add(m);
            JsonObject info = new JsonObject();
            info.add("list", thread(Json.str(user, "id"), req.param("id")));
            return ok(info);
        }));

        // 版本检测 (service.UpdateChecker): the latest published version
        route("version/check", req -> ok(obj("me_version")));

        // 关注 (from every page that shows a follow button): the user's, or logged out the device's, follows
        route("toutiao/follow", req -> follow(req, true));
        route("toutiao/unfollow", req -> follow(req, false));
        // 是否已关注 (ApiRequests.checkFollowing: the detail screen's author, the player's creator card)
        route("toutiao/isfollow", req -> {
            if (account(req.param("id"), req.param("type")) == null) {
                return fail("201", "关注对象不存在");
            }
            JsonObject info = new JsonObject();
            info.addProperty("is_follow", followed(Users.owner(req), req.param("id"), req.param("type")) ? "1" : "0");
            return ok(info);
        });
        route("toutiao/getMyAttention", me((req, user) -> {
            JsonArray mine = new JsonArray();
            for (JsonElement e : list("me_follows", Json.str(user, "id"))) {
                JsonObject f = e.getAsJsonObject();
                JsonObject account = account(Json.str(f, "id"), Json.str(f, "type"));
                if (account != null) {
                    JsonObject item = account.deepCopy();
                    item.addProperty("is_follow", "1");
                    item.addProperty("fans", fans(account, Json.str(account, "type")));
                    mine.add(item);
                }
            }
            JsonObject info = new JsonObject();
            info.addProperty("total", String.valueOf(mine.size()));
            info.addProperty("amount", mine.size());
            info.addProperty("page", pages(mine.size()));
            info.add("list", Json.page(mine, Math.max(1, req.intParam("page", 1)), PAGE_SIZE));
            return ok(info);
        }));
        // 发现: the followable accounts of a category (creators and this area's albums and topics), grouped by it,
        // each with the user's follow state
        route("toutiao/getFind", req -> {
            JsonArray groups = new JsonArray();
            for (JsonObject account : categorized()) {
                String cate = Json.str(account, "cate");
                JsonObject group = Json.find(groups, "title", cate);
                if (group == null) {
                    group = new JsonObject();
                    group.addProperty("id", String.valueOf(groups.size() + 1));
                    group.addProperty("title", cate);
                    group.add("list", new JsonArray());
                    groups.add(group);
                }
                JsonObject item = account.deepCopy();
                item.addProperty("is_follow", followed(Users.owner(req), Json.str(account, "id"), Json.str(account, "type")) ? "1" : "2");
                item.addProperty("fans", fans(account, Json.str(account, "type")));
                group.getAsJsonArray("list").add(item);
            }
            JsonObject info = new JsonObject();
            info.add("list", groups);
            return ok(info);
        });

        // 赚KDS币: the coin tree and the task list of the user
        route("award/workindex", me((req, user) -> {
            JsonObject tree = user.getAsJsonObject("tree");
            int left = tree.get("limit").getAsInt() - tree.get("accepted").getAsInt();
            JsonObject u = new JsonObject();
            u.addProperty("vaild_money", money(user));
            u.addProperty("string_total", String.valueOf(user.get("coins").getAsInt()));
            u.addProperty("can_award", tree.get("ripe").getAsBoolean() && left > 0 ? "1" : "0");
            u.addProperty("can_accept_num", String.valueOf(left));
            u.addProperty("accept_limit", String.valueOf(tree.get("limit").getAsInt()));
            int need = Math.max(0, tree.get("need_seconds").getAsInt() - tree.get("watched").getAsInt());
            u.addProperty("need_time", (need / 60) + "分钟");
            u.addProperty("next_need_time", String.valueOf(need));
            u.addProperty("type", "tree");
            u.addProperty("is_award", hasAward(user) ? "1" : "0");
            JsonArray groups = new JsonArray();
            JsonObject states = user.getAsJsonObject("tasks");
            for (JsonElement g : table("me_tasks")) {
                JsonObject group = g.getAsJsonObject().deepCopy();
                int done = 0;
                for (JsonElement t : group.getAsJsonArray("list")) {
                    JsonObject task = t.getAsJsonObject();
                    String state = states.has(Json.str(task, "type")) ? states.get(Json.str(task, "type")).getAsString() : "1";
                    task.addProperty("status", state);
                    task.addProperty("button", "3".equals(state) ? "已完成" : "2".equals(state) ? "领取" : Json.str(task, "button"));
                    done += "3".equals(state) ? 1 : 0;
                }
                group.addProperty("finish_total", String.valueOf(done));
                group.addProperty("total", String.valueOf(group.getAsJsonArray("list").size()));
                groups.add(group);
            }
            JsonObject info = new JsonObject();
            info.add("user", u);
            info.add("list", groups);
            return ok(info);
        }));
        // 领取: the ripe tree or a finished task pays its coins once
        route("award/awardReceive", me((req, user) -> {
            String type = req.param("type");
            int num = 0;
            String message;
            if ("tree".equals(type)) {
                JsonObject tree = user.getAsJsonObject("tree");
                if (tree.get("ripe").getAsBoolean() && tree.get("accepted").getAsInt() < tree.get("limit").getAsInt()) {
                    num = tree.get("award").getAsInt();
                    tree.addProperty("ripe", false);
                    tree.addProperty("watched", 0);
                    tree.addProperty("accepted", tree.get("accepted").getAsInt() + 1);
                    message = "收获成功";
                } else {
                    message = "金币树还未成熟";
                }
            } else {
                JsonObject task = taskOf(type);
                JsonObject states = user.getAsJsonObject("tasks");
                if (task != null && states.has(type) && "2".equals(states.get(type).getAsString())) {
                    num = Integer.parseInt(Json.str(task, "coin"));
                    states.addProperty(type, "3");
                    message = "领取成功";
                } else {
                    message = task == null ? "没有该任务" : "任务未完成或已领取";
                }
            }
            if (num > 0) {
                user.addProperty("coins", user.get("coins").getAsInt() + num);
                log(user, "income", "tree".equals(type) ? "金币树收获" : "任务奖励：" + Json.str(taskOf(type), "title"), "+" + num + "KDS币");
            }
            JsonObject info = new JsonObject();
            info.addProperty("status", num > 0 ? "1" : "0");
            info.addProperty("message", message);
            info.addProperty("num", String.valueOf(num));
            info.addProperty("is_award", hasAward(user) ? "1" : "0");
            info.addProperty("task_finish", "0");
            return ok(info);
        }));
        // 观看时长: the day's watch time ripens the tree once it reaches the needed time
        route("award/timeReceive", me((req, user) -> {
            JsonObject tree = user.getAsJsonObject("tree");
            tree.addProperty("watched", Math.max(tree.get("watched").getAsInt(), req.intParam("watch_time", 0)));
            boolean left = tree.get("accepted").getAsInt() < tree.get("limit").getAsInt();
            if (left && tree.get("watched").getAsInt() >= tree.get("need_seconds").getAsInt()) {
                tree.addProperty("ripe", true);
            }
            JsonObject info = new JsonObject();
            info.addProperty("is_award", hasAward(user) ? "1" : "0");
            info.addProperty("task_finish", left ? "0" : "1");
            return ok(info);
        }));

        // 我的等级: the creator's level from the works they published
        route("pgcLevel/index", me((req, user) -> {
            JsonObject g = user.getAsJsonObject("grade").deepCopy();
            g.addProperty("id", Json.str(user, "id"));
            g.addProperty("level", Json.str(user, "level"));
            g.addProperty("headImage", Json.str(user, "avatar"));
            g.addProperty("levelIcon", Json.str(user, "level_icon"));
            int works = g.get("totalWorkCount").getAsInt(), ori = g.get("oriWorkCount").getAsInt();
            int needWorks = g.get("upWorkRequireTotal").getAsInt(), needOri = g.get("upOriWorkRequireTotal").getAsInt();
            int level = g.get("level").getAsInt();
            g.addProperty("nextLevel", String.valueOf(level + 1));
            g.addProperty("upWorkRequire", String.valueOf(Math.max(0, needWorks - works)));
            g.addProperty("upOriWorkRequire", String.valueOf(Math.max(0, needOri - ori)));
            g.addProperty("upWorkRatio", String.valueOf(Math.min(1.0, works / (double) needWorks)));
            g.addProperty("upOriWorkRatio", String.valueOf(Math.min(1.0, ori / (double) needOri)));
            g.addProperty("showExpRatio", String.valueOf(Math.min(1.0, works / (double) needWorks)));
            g.addProperty("showExp", works + "/" + needWorks);
            g.addProperty("showUpWorkRequire", "再发布 " + Math.max(0, needWorks - works) + " 个视频");
            g.addProperty("showUpOriWorkRequire", "再发布 " + Math.max(0, needOri - ori) + " 个原创视频");
            g.add("levelPrivilege", table("me_privileges"));
            return ok(g);
        }));

        // 钱包
        route("catcoin/index", me((req, user) -> {
            JsonObject info = new JsonObject();
            info.addProperty("kdsCoin", String.valueOf(user.get("coins").getAsInt()));
            info.addProperty("question", "KDS币可在赚KDS币页面领取");
            return ok(info);
        }));
        route("catcoin/detail", me((req, user) -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : list("me_money_log", Json.str(user, "id"))) {
                if (req.param("type").isEmpty() || req.param("type").equals(Json.str(e.getAsJsonObject(), "type"))) {
                    rows.add(e);
                }
            }
            JsonObject info = new JsonObject();
            info.add("types", table("me_money_types"));
            info.addProperty("page", pages(rows.size()));
            info.add("list", Json.page(rows, Math.max(1, req.intParam("page", 1)), PAGE_SIZE));
            return ok(info);
        }));
        route("withdraw/index", me((req, user) -> {
            JsonObject card = user.has("card") ? user.getAsJsonObject("card") : new JsonObject();
            JsonObject info = new JsonObject();
            info.addProperty("name", b64(card.has("name") ? Json.str(card, "name") : Json.str(user, "realname")));
            info.addProperty("bank", b64(Json.str(card, "bank")));
            info.addProperty("bankcard", b64(Json.str(card, "card")));
            info.addProperty("cash", b64(money(user)));
            info.addProperty("type", b64(Json.str(user, "account_type")));
            info.addProperty("question", "提现将在3个工作日内到账");
            return ok(info);
        }));
        route("safe/getBankList", req -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : table("me_banks")) {
                JsonObject bank = new JsonObject();
                bank.addProperty("name", b64(e.getAsString()));
                list.add(bank);
            }
            JsonObject info = new JsonObject();
            info.add("list", list);
            return ok(info);
        });
        // 绑定银行卡: bank, card and holder arrive Base64-encoded; the bank must be one of the list
        route("safe/bindBank", me((req, user) -> {
            String bank = unb64(req.param("bankInfo")), card = unb64(req.param("bankcard")), name = unb64(req.param("name"));
            if (!table("me_banks").contains(new JsonPrimitive(bank))) {
                return fail("201", "请选择银行");
            }
            if (!card.matches("\\d{12,19}")) {
                return fail("201", "银行卡号有误");
            }
            if (name.isEmpty() || req.param("token").isEmpty()) {
                return fail("201", "请填写持卡人姓名");
            }
            JsonObject bound = new JsonObject();
            bound.addProperty("bank", bank);
            bound.addProperty("card", card);
            bound.addProperty("name", name);
            bound.addProperty("sub_bank", unb64(req.param("subBankInfo")));
            bound.addProperty("tax_id", unb64(req.param("taxId")));
            user.add("card", bound);
            user.addProperty("account_type", req.param("userType"));
            return ok("");
        }));
        // 提现: to the bound card, token = md5(amount + card), at most the withdrawable money
        route("withdraw/withdraw", me((req, user) -> {
            String card = unb64(req.param("bankcard")), cash = unb64(req.param("cash"));
            JsonObject bound = user.has("card") ? user.getAsJsonObject("card") : null;
            if (bound == null || !card.equals(Json.str(bound, "card"))) {
                return fail("201", "请先绑定银行卡");
            }
            if (!md5(cash + card).equals(req.param("token"))) {
                return fail("201", "请求无效");
            }
            long cents;
            try {
                cents = Math.round(Double.parseDouble(cash) * 100);
            } catch (NumberFormatException e) {
                return fail("201", "请输入提现金额");
            }
            if (cents <= 0) {
                return fail("201", "请输入提现金额");
            }
            if (cents > user.get("money_cents").getAsLong()) {
                return fail("201", "提现金额超过可提现金额");
            }
            user.addProperty("money_cents", user.get("money_cents").getAsLong() - cents);
            String amount = String.format("%.2f", cents / 100.0);
            log(user, "withdraw", "提现到" + Json.str(bound, "bank") + "(尾号" + card.substring(card.length() - 4) + ")", "-" + amount + "元");
            return ok("");
        }));
    }

    /** A route for the logged-in user only: without a known token the app gets 205 (login needed). */
    static Route me(Users.UserRoute r) {
        return Users.loggedIn("请先登录", r);
    }

    static int pages(int count) {
        return (count + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    static Object records(Request req, JsonObject user, String table) {
        JsonArray list = new JsonArray();
        for (JsonElement vid : list(table, Json.str(user, "id"))) {
            JsonObject video = Catalog.recordItem(vid.getAsString());
            if (video != null) {
                list.add(video);
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("page", pages(list.size()));
        info.add("list", Json.page(list, Math.max(1, req.intParam("page", 1)), PAGE_SIZE));
        return ok(info);
    }

    static Object deleteRecords(Request req, JsonObject user, String table) {
        JsonArray list = list(table, Json.str(user, "id"));
        if ("all".equals(req.param("type"))) {
            while (list.size() > 0) {
                list.remove(0);
            }
        } else if (!list.remove(new JsonPrimitive(req.param("vid")))) {
            return fail("201", "删除失败");
        }
        return ok("");
    }

    static JsonArray thread(String uid, String id) {
        JsonArray list = new JsonArray();
        for (JsonElement e : table("me_private_msgs")) {
            JsonObject m = e.getAsJsonObject();
            if (id.equals(Json.str(m, "id")) && (uid.equals(Json.str(m, "uid")) || Json.str(m, "uid").isEmpty())) {
                list.add(m);
            }
        }
        return list;
    }

    /** A followable creator, album or topic as the follow lists show it: the one creator store's, this area's or a browse page's. */
    static JsonObject account(String id, String type) {
        JsonObject creator = Catalog.creator(id);
        if (creator != null && type.equals(Json.str(creator, "type"))) {
            return Catalog.followItem(creator);
        }
        for (JsonElement e : table("me_accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (id.equals(Json.str(a, "id")) && type.equals(Json.str(a, "type"))) {
                return a;
            }
        }
        return BrowseRoutes.followItem(id, type);
    }

    /** The followables with a category: the creators that have one, then this area's albums and topics. */
    static java.util.List<JsonObject> categorized() {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : table("creators")) {
            if (e.getAsJsonObject().has("cate")) {
                out.add(Catalog.followItem(e.getAsJsonObject()));
            }
        }
        table("me_accounts").forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    /** The seed's fans of what is followed plus every user and device that follows it now. */
    static int fans(JsonObject account, String type) {
        int n = account.has("fans") ? account.get("fans").getAsInt() : 0;
        for (String owner : obj("me_follows").keySet()) {
            n += followed(owner, Json.str(account, "id"), type) ? 1 : 0;
        }
        return n;
    }

    static boolean followed(String uid, String id, String type) {
        for (JsonElement e : list("me_follows", uid)) {
            JsonObject f = e.getAsJsonObject();
            if (id.equals(Json.str(f, "id")) && type.equals(Json.str(f, "type"))) {
                return true;
            }
        }
        return false;
    }

    static Object follow(Request req, boolean on) {
        String uid = Users.owner(req), id = req.param("id"), type = req.param("type");
        if (account(id, type) == null) {
            return fail("201", "关注对象不存在");
        }
        setFollow(uid, id, type, on);
        return ok("");
    }

    /** Adds or removes the follow in the owner's list of the one follow store (me_follows). */
    static void setFollow(String uid, String id, String type, boolean on) {
        JsonArray mine = list("me_follows", uid);
        if (on && !followed(uid, id, type)) {
            JsonObject f = new JsonObject();
            f.addProperty("id", id);
            f.addProperty("type", type);
            mine.add(f);
        } else if (!on && followed(uid, id, type)) {
            for (int i = 0; i < mine.size(); i++) {
                JsonObject f = mine.get(i).getAsJsonObject();
                if (id.equals(Json.str(f, "id")) && type.equals(Json.str(f, "type"))) {
                    mine.remove(i);
                    break;
                }
            }
        }
    }

    static JsonObject taskOf(String type) {
        for (JsonElement g : table("me_tasks")) {
            JsonObject task = Json.find(g.getAsJsonObject().getAsJsonArray("list"), "type", type);
            if (task != null) {
                return task;
            }
        }
        return null;
    }

    /** Something to receive: the ripe tree or a finished task. */
    static boolean hasAward(JsonObject user) {
        JsonObject tree = user.getAsJsonObject("tree");
        if (tree.get("ripe").getAsBoolean() && tree.get("accepted").getAsInt() < tree.get("limit").getAsInt()) {
            return true;
        }
        for (java.util.Map.Entry<String, JsonElement> e : user.getAsJsonObject("tasks").entrySet()) {
            if ("2".equals(e.getValue().getAsString())) {
                return true;
            }
        }
        return false;
    }

    static String money(JsonObject user) {
        return String.format("%.2f", user.get("money_cents").getAsLong() / 100.0);
    }

    static void log(JsonObject user, String type, String name, String status) {
        JsonObject row = new JsonObject();
        row.addProperty("type", type);
        row.addProperty("name", name);
        row.addProperty("status", status);
        row.addProperty("time", now());
        JsonArray rows = list("me_money_log", Json.str(user, "id"));
        JsonArray newest = new JsonArray();
        newest.add(row);
        newest.addAll(rows);
        obj("me_money_log").add(Json.str(user, "id"), newest);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    static String unb64(String s) {
        try {
            return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    static String md5(String s) throws Exception {
        StringBuilder out = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}
