// Part of the backend stand-in: login, sms codes, passwords, phones, profile, bindings, sessions.
// The RSA private key is rsa_private.pem beside this server; /app/html/certs/ serves its public half. Accounts keep
// the md5 of their password; sent SMS codes are kept per purpose and phone and printed to the server log.
package com.km.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;

import static com.km.server.KmServer.*;
import static com.km.server.Users.*;

public class AccountRoutes {
    static RSAPrivateCrtKey privateKey;
    static String publicKey;
    static final Random RANDOM = new Random();

    static void register() {
        loadKeys();
        // RSA public key the app encrypts its login requests with
        path("/app/html/certs/", req -> {
            JsonObject answer = ok("");
            JsonObject keys = new JsonObject();
            keys.addProperty("key", publicKey);
            answer.add("keys", keys);
            return answer;
        });

        // ---- login ----
        route("doLogin/", req -> {
            JsonObject body = decrypt(req);
            JsonObject user = Json.find(table("acct_users"), "phone", Json.str(body, "phone"));
            if (user == null) {
                return fail("404", "该手机号未注册");
            }
            if (Json.str(user, "password").isEmpty() || !Json.str(user, "password").equalsIgnoreCase(Json.str(body, "password"))) {
                return fail("401", "密码错误");
            }
            return login(user, "phone", 0);
        });
        route("doPhone/sendLoginCode", req -> sendCode("login", Json.str(decrypt(req), "phone")));
        route("doPhone/login", req -> {
            JsonObject body = decrypt(req);
            String phone = Json.str(body, "phone");
            if (!useCode("login", phone, Json.str(body, "verify_code"))) {
                return fail("403", "验证码错误");
            }
            JsonObject user = Json.find(table("acct_users"), "phone", phone);
            int isnew = user == null ? 1 : 0;
            if (user == null) {
                user = newUser("phone", phone);
            }
            return login(user, "phone", isnew);
        });
        route("doQQ/remote", req -> remoteLogin(req, "qq"));
        route("doWechat/remote", req -> remoteLogin(req, "wechat"));
        // the last login type of this device, for the login screen's mode
        route("doLogin/lasetLogin", req -> {
            JsonObject device = Json.find(table("acct_devices"), "deviceno", req.param("deviceno"));
            JsonObject info = new JsonObject();
            info.addProperty("type", device == null ? "" : Json.str(device, "type"));
            return ok(info);
        });

        // ---- session ----
        route("doUser/info", req -> {
            JsonObject session = session(req);
            if (session == null) {
                return fail("205", "登录已失效，请重新登录");
            }
            JsonObject info = new JsonObject();
            info.add("user", publicUser(user(session), Json.str(session, "type")));
            return ok(info);
        });
        route("doUser/recordDevice", req -> {
            JsonObject session = session(req);
            if (session == null) {
                return fail("205", "登录已失效，请重新登录");
            }
            JsonObject device = Json.find(table("acct_devices"), "deviceno", req.param("deviceno"));
            if (device == null) {
                device = new JsonObject();
                device.addProperty("deviceno", req.param("deviceno"));
                table("acct_devices").add(device);
            }
            device.addProperty("uid", Json.str(session, "uid"));
            device.addProperty("type", req.param("type"));
            return ok("");
        });
        // red dots of the Me tab: unread messages, feedback replies, coin tasks of the user
        route("getRed/index", req -> {
            JsonObject session = session(req);
            JsonObject red = session == null ? null : obj("acct_red").getAsJsonObject(Json.str(session, "uid"));
            JsonObject info = new JsonObject();
            for (String key : new String[]{"message", "feedback"}) {
                info.addProperty(key, red == null ? "0" : Json.str(red, key));
            }
            // the coin red dot: an award of the user's coin state to receive
            info.addProperty("coinRed", session != null && MeRoutes.hasAward(user(session)) ? "1" : "0");
            return ok(info);
        });
        route("uploadImgShow/", req -> ok(obj("acct_upload_img")));

        // ---- passwords ----
        userRoute("doPassword/setPassword", (req, user) -> {
            return setPassword(user, req.param("password"), "密码设置成功");
        });
        userRoute("doPhone/sendEPVerifyCode", (req, user) -> {
            if (!req.param("phone").equals(Json.str(user, "phone"))) {
                return fail("400", "手机号与绑定手机号不一致");
            }
            return sendCode("ep", req.param("phone"));
        });
        userRoute("doPassword/", (req, user) -> {
            if (!useCode("ep", Json.str(user, "phone"), req.param("verify_code"))) {
                return fail("403", "验证码错误");
            }
            return setPassword(user, req.param("password"), "密码修改成功");
        });
        route("doFind/sendcode", req -> {
            String phone = Json.str(decrypt(req), "phone");
            if (Json.find(table("acct_users"), "phone", phone) == null) {
                return fail("404", "该手机号未注册");
            }
            return sendCode("find", phone);
        });
        route("doFind/find", req -> {
            JsonObject body = decrypt(req);
            String phone = Json.str(body, "phone");
            JsonObject user = Json.find(table("acct_users"), "phone", phone);
            if (user == null) {
                return fail("404", "该手机号未注册");
            }
            if (!useCode("find", phone, Json.str(body, "verify_code"))) {
                return fail("403", "验证码错误");
            }
            return setPassword(user, Json.str(body, "password"), "密码找回成功");
        });

        // ---- profile ----
        userRoute("doUser/saveNickname", (req, user) -> {
            String nickname = req.param("nickname").trim();
            if (nickname.isEmpty()) {
                return fail("400", "昵称不能为空");
            }
            JsonObject other = Json.find(table("acct_users"), "nickname", nickname);
            if (other != null && other != user) {
                return fail("403", "昵称已存在");
            }
            user.addProperty("nickname", nickname);
            return envelope("200", "保存成功", "");
        });
        userRoute("doUser/saveGender", (req, user) -> {
            int gender = req.intParam("gender", -1);
            if (gender < 0 || gender > 2) {
                return fail("400", "性别不正确");
            }
            user.addProperty("gender", gender);
            return envelope("200", "保存成功", "");
        });
        userRoute("doUser/saveBirthday", (req, user) -> {
            if (!req.param("bday").matches("\\d{4}-\\d{2}-\\d{2}")) {
                return fail("400", "生日格式不正确");
            }
            user.addProperty("bday", req.param("bday"));
            return envelope("200", "保存成功", "");
        });
        userRoute("doUser/saveBrief", (req, user) -> {
            user.addProperty("brief", req.param("brief").trim());
            return envelope("200", "保存成功", "");
        });
        // the avatar comes as the raw request body; it is kept and served under /avatar/
        userRoute("doAvatar/upload", (req, user) -> {
            if (req.body.length == 0) {
                return fail("400", "图片为空");
            }
            JsonObject avatars = obj("acct_avatars");
            String name = Json.str(user, "id") + "_" + (avatars.size() + 1) + ".png";
            avatars.addProperty(name, Base64.getEncoder().encodeToString(req.body));
            String url = "http://img1.video.example/avatar/" + name;
            user.addProperty("avatar", url);
            JsonObject info = new JsonObject();
            info.addProperty("url", url);
            return ok(info);
        });
        storedImages("/avatar/", "acct_avatars");

        // ---- phone ----
        userRoute("doPhone/isbind", (req, user) -> {
            return bindState(user, "phone", req.param("phone"));
        });
        route("doPhone/sendBindCode", req -> {
            if (session(req) == null) {
                return fail("205", "登录已失效，请重新登录");
            }
            return sendCode("bind", req.param("phone"));
        });
        userRoute("doPhone/bind", (req, user) -> {
            if (!useCode("bind", req.param("phone"), req.param("verify_code"))) {
                return fail("403", "验证码错误");
            }
            return bind(user, "phone", req.param("phone"));
        });

        // ---- QQ / WeChat binding ----
        for (String[] p : new String[][]{{"doQQ", "qq", "QQ"}, {"doWechat", "wechat", "微信"}}) {
            final String field = p[1], other = "qq".equals(field) ? "wechat" : "qq", name = p[2];
            userRoute(p[0] + "/isbind", (req, user) -> {
                return bindState(user, field, req.param("openid"));
            });
            userRoute(p[0] + "/bind", (req, user) -> {
                if (req.param("openid").isEmpty() || req.param("access_token").isEmpty()) {
                    return fail("400", name + "授权失败");
                }
                return bind(user, field, req.param("openid"));
            });
            userRoute(p[0] + "/unbind", (req, user) -> {
                // the last way to log in is not given up
                if (Json.str(user, "phone").isEmpty() && Json.str(user, other).isEmpty()) {
                    return fail("400", "请先绑定手机号");
                }
                user.addProperty(field, "");
                return envelope("200", "解绑成功", "");
            });
        }
    }

    /** A route of a logged-in user: the user of the request's token, or 205 when the token is unknown. */
    static void userRoute(String ctlAct, UserRoute r) {
        route(ctlAct, loggedIn("登录已失效，请重新登录", r));
    }

    static void loadKeys() {
        try {
            String pem = new String(Files.readAllBytes(new File(HOME, "rsa_private.pem").toPath()), StandardCharsets.US_ASCII);
            byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----(BEGIN|END)[A-Z ]*-----", ""));
            KeyFactory kf = KeyFactory.getInstance("RSA");
            privateKey = (RSAPrivateCrtKey) kf.generatePrivate(new PKCS8EncodedKeySpec(der));
            byte[] pub = kf.generatePublic(new RSAPublicKeySpec(privateKey.getModulus(), privateKey.getPublicExponent())).getEncoded();
            publicKey = Base64.getEncoder().encodeToString(pub);
        } catch (Exception e) {
            throw new IllegalStateException("rsa key", e);
        }
    }

    /** The JSON the app put RSA-encrypted (in blocks, Base64) into the Authorization header. */
    static JsonObject decrypt(Request req) throws Exception {
        byte[] data = Base64.getDecoder().decode(req.token());
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        int block = (privateKey.getModulus().bitLength() + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return new JsonParser().parse(out.toString("UTF-8")).getAsJsonObject();
    }

    static JsonObject sendCode(String purpose, String phone) {
        if (!phone.matches("1\\d{10}")) {
            return fail("400", "手机号格式不正确");
        }
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        obj("acct_codes").addProperty(purpose + ":" + phone, code);
        log("sms " + purpose + " code for " + phone + ": " + code);
        return envelope("200", "验证码已发送", "");
    }

    /** A sent code is good once. */
    static boolean useCode(String purpose, String phone, String code) {
        JsonObject codes = obj("acct_codes");
        String key = purpose + ":" + phone;
        if (code.isEmpty() || !code.equals(Json.str(codes, key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    static JsonObject remoteLogin(Request req, String field) throws Exception {
        String openid = Json.str(decrypt(req), "openid");
        if (openid.isEmpty() || req.param("access_token").isEmpty()) {
            return fail("400", "授权失败");
        }
        JsonObject user = Json.find(table("acct_users"), field, openid);
        int isnew = user == null ? 1 : 0;
        if (user == null) {
            user = newUser(field, openid);
        }
        return login(user, field, isnew);
    }

    static JsonObject newUser(String field, String value) {
        int id = 1000;
        for (JsonElement e : table("acct_users")) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", id + 1);
        // a new account is named after its id until the user picks a nickname
        user.addProperty("nickname", "用户" + (id + 1));
        for (String key : new String[]{"avatar", "bday", "phone", "qq", "wechat", "brief", "password", "level_icon"}) {
            user.addProperty(key, "");
        }
        user.addProperty(field, value);
        user.addProperty("gender", 0);
        user.addProperty("reg_type", "0");
        user.addProperty("pro_num", 0);
        user.addProperty("fans", 0);
        user.addProperty("pgname_id", String.valueOf(id + 1));
        user.addProperty("level", "1");
        // coins, money, coin tree, tasks, works of a new account
        obj("acct_new_user").entrySet().forEach(e -> user.add(e.getKey(), e.getValue().deepCopy()));
        table("acct_users").add(user);
        return user;
    }

    static JsonObject login(JsonObject user, String type, int isnew) {
        String token = UUID.randomUUID().toString().replace("-", "");
        JsonObject session = new JsonObject();
        session.addProperty("uid", Json.str(user, "id"));
        session.addProperty("type", type);
        obj("acct_tokens").add(token, session);
        JsonObject info = new JsonObject();
        info.addProperty("token", token);
        info.addProperty("isnew", isnew);
        info.addProperty("type", type);
        return envelope("200", "登录成功", info);
    }

    /** The user as UserInfoEntity: coins, money and follows from the one state, without the server's own keys. */
    static JsonObject publicUser(JsonObject user, String type) {
        JsonObject out = user.deepCopy();
        for (String key : new String[]{"password", "coins", "money_cents", "tree", "tasks", "grade", "card", "realname", "account_type"}) {
            out.remove(key);
        }
        out.addProperty("kds_coin", String.valueOf(user.get("coins").getAsInt()));
        out.addProperty("money", MeRoutes.money(user));
        out.addProperty("follows", list("me_follows", Json.str(user, "id")).size());
        out.addProperty("type", type);
        return out;
    }

    static JsonObject setPassword(JsonObject user, String password, String notice) throws Exception {
        if (password.length() < 6 || password.length() > 16) {
            return fail("400", "密码长度为6-16位");
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
        user.addProperty("password", String.format("%032x", new BigInteger(1, md5)));
        return envelope("200", notice, "");
    }

    /** isbind 1: another account already holds the phone / openid. */
    static JsonObject bindState(JsonObject user, String field, String value) {
        JsonObject holder = value.isEmpty() ? null : Json.find(table("acct_users"), field, value);
        JsonObject info = new JsonObject();
        info.addProperty("isbind", holder != null && holder != user ? 1 : 0);
        return ok(info);
    }

    /** Binds the value to the user; another account holding it gives it up. */
    static JsonObject bind(JsonObject user, String field, String value) {
        JsonObject holder = Json.find(table("acct_users"), field, value);
        if (holder != null && holder != user) {
            holder.addProperty(field, "");
        }
        user.addProperty(field, value);
        return envelope("200", "绑定成功", "");
    }
}
