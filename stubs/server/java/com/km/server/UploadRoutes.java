// Part of the backend stand-in: uploads (Qiniu-style form and chunked upload on up.qiniu.com, upload tokens),
// the creator's own albums and their videos, video tags, and the download of the video-crop plug-in
// (libkm_ffmpeg.so, built from stubs/jni/km_ffmpeg.c with the machine's gcc the first time it is asked for).
// Users are the account area's (Users); a creator's uploaded videos are rows of the one catalogue (Catalog) with
// their owner, pid and album, and travel with their length in seconds (VideoUploadEntity.duration).
package com.km.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.km.server.KmServer.*;

public class UploadRoutes {
    static final int PAGE_SIZE = 10;
    static final int BLOCK = 4 * 1024 * 1024;
    /** Where the stored uploads are written (one file per key). */
    static final File STORE = new File("target/km-uploads");
    /** Blocks of chunked uploads in flight, by their last ctx. */
    static final Map<String, ByteArrayOutputStream> BLOCKS = new HashMap<>();

    static void register() {
        // 七牛上传凭证: ak:sign:base64url({"scope","deadline"}), as the Qiniu SDK parses it
        route("qiniuToken/get", req -> {
            JsonObject policy = new JsonObject();
            policy.addProperty("scope", "km-" + (req.param("type").equals("pic") ? "pic" : "video"));
            policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
            String encoded = b64(policy.toString().getBytes(StandardCharsets.UTF_8));
            // In this stub the middle part of the token is a plain SHA-1 of the encoded policy.
            // Qiniu's real upload tokens carry an HMAC-SHA1 of that policy, keyed by the account's
            // secret key.
            String token = "km-ak:" + b64(sha1(encoded.getBytes(StandardCharsets.UTF_8))) + ":" + encoded;
            table("upload_tokens").add(token);
            JsonObject out = new JsonObject();
            out.addProperty("uptoken", token);
            return out;
        });
        // Qiniu form upload: POST / multipart (token, key, file)
        route("/", req -> {
            if (!req.host.contains("qiniu")) {
                return fail("404", "no route");
            }
            if (!validToken(req.param("token"))) {
                return qiniuError(401, "bad token");
            }
            byte[] file = req.files.get("file");
            if (file == null) {
                return qiniuError(400, "file is empty");
            }
            return store(file, req.param("key"));
        });
        // Qiniu chunked upload: mkblk opens a block with its first chunk, bput adds chunks, mkfile joins the blocks
        path("/mkblk/", locked(req -> {
            if (!chunkToken(req)) {
                return qiniuError(401, "bad token");
            }
            // This route ignores the block size that Qiniu's mkblk takes in its path, so nothing
            // checks later chunks against it. The only limit is the 4 MiB cap applied in
            // chunkAnswer.
            ByteArrayOutputStream block = new ByteArrayOutputStream();
            block.write(req.body);
            return chunkAnswer(block, req.body);
        }));
        path("/bput/", locked(req -> {
            if (!chunkToken(req)) {
                return qiniuError(401, "bad token");
            }
            String[] parts = req.path.split("/");
            ByteArrayOutputStream block = BLOCKS.remove(parts[2]);
            if (block == null || block.size() != Long.parseLong(parts[3])) {
                return qiniuError(701, "block ctx or offset invalid");
            }
            block.write(req.body);
            return chunkAnswer(block, req.body);
        }));
        path("/mkfile/", locked(req -> {
            if (!chunkToken(req)) {
                return qiniuError(401, "bad token");
            }
            String[] parts = req.path.split("/");
            long size = Long.parseLong(parts[2]);
            String key = "";
            for (int i = 3; i + 1 < parts.length; i += 2) {
                if (parts[i].equals("key")) {
                    key = new String(Base64.getUrlDecoder().decode(parts[i + 1]), StandardCharsets.UTF_8);
                }
            }
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            for (String ctx : new String(req.body, StandardCharsets.UTF_8).split(",")) {
                ByteArrayOutputStream block = BLOCKS.remove(ctx);
                if (block == null) {
                    return qiniuError(701, "block ctx invalid");
                }
                block.writeTo(file);
            }
            if (file.size() != size) {
                return qiniuError(400, "file size mismatch");
            }
            return store(file.toByteArray(), key);
        }));

        // 用户专辑列表; every user has a default album, made on first use
        route("special/getSpecial", req -> {
            String owner = owner(req);
            if (owner == null) {
                return fail("205", "请先登录");
            }
            JsonArray list = new JsonArray();
            for (JsonObject album : albums(owner)) {
                JsonObject a = album.deepCopy();
                a.addProperty("count", String.valueOf(videosOf(owner, Json.str(album, "id")).size()));
                list.add(a);
            }
            JsonObject info = new JsonObject();
            info.add("ablums", list);
            return ok(info);
        });
        route("special/editSpecial", req -> {
            JsonObject album = ownAlbum(req, req.param("id"));
            if (album == null) {
                return fail("404", "专辑不存在");
            }
            JsonObject info = album.deepCopy();
            info.addProperty("showPic", picUrl(Json.str(album, "pic")));
            return ok(info);
        });
        // 新建 (empty id) or 修改专辑; rank 1 puts the album first after the default one, others last
        route("special/addSpecial", req -> {
            String owner = owner(req);
            if (owner == null) {
                return fail("205", "请先登录");
            }
            String title = req.param("title").trim();
            if (title.isEmpty() || req.param("pic").isEmpty()) {
                return fail("400", "专辑名称和封面不能为空");
            }
            JsonObject album = req.param("id").isEmpty() ? null : ownAlbum(req, req.param("id"));
            for (JsonObject other : albums(owner)) {
                if (other != album && Json.str(other, "title").equals(title)) {
                    return fail("400", "专辑名称已存在");
                }
            }
            JsonArray all = table("upload_albums");
            if (album == null) {
                album = new JsonObject();
                album.addProperty("id", String.valueOf(nextId("upload_album_seq")));
                album.addProperty("owner", owner);
                album.addProperty("is_def", "0");
                album.addProperty("is_rec", "0");
            } else {
                all.remove(album);
            }
            for (String k : new String[]{"pic", "title", "category_id", "category", "tag", "rank", "desc"}) {
                album.addProperty(k, req.param(k));
            }
            album.addProperty("title", title);
            if ("1".equals(req.param("rank"))) {
                int at = 0;
                while (at < all.size() && "1".equals(Json.str(all.get(at).getAsJsonObject(), "is_def"))) {
                    at++;
                }
                JsonArray reordered = new JsonArray();
                for (int i = 0; i < all.size(); i++) {
                    if (i == at) {
                        reordered.add(album);
                    }
                    reordered.add(all.get(i));
                }
                if (at == all.size()) {
                    reordered.add(album);
                }
                db.add("upload_albums", reordered);
            } else {
                all.add(album);
            }
            return ok(album);
        });
        // 删除专辑: its videos move into the default album, which itself cannot be deleted
        route("special/delSpecial", req -> {
            JsonObject album = ownAlbum(req, req.param("id"));
            if (album == null) {
                return fail("404", "专辑不存在");
            }
            if ("1".equals(Json.str(album, "is_def"))) {
                return fail("400", "默认专辑不能删除");
            }
            String owner = Json.str(album, "owner");
            String def = Json.str(albums(owner).get(0), "id");
            for (JsonObject v : videosOf(owner, Json.str(album, "id"))) {
                v.addProperty("ablumId", def);
                v.addProperty("ablum", Json.str(albums(owner).get(0), "title"));
            }
            table("upload_albums").remove(album);
            return ok("");
        });
        // 专辑视频, newest first, PAGE_SIZE a page
        route("special/getSpecialSv", req -> {
            JsonObject album = ownAlbum(req, req.param("album_id"));
            if (album == null) {
                return fail("404", "专辑不存在");
            }
            java.util.List<JsonObject> videos = videosOf(Json.str(album, "owner"), Json.str(album, "id"));
            java.util.Collections.reverse(videos);
            JsonArray all = new JsonArray();
            videos.forEach(v -> all.add(product(v)));
            int page = Math.max(1, req.intParam("page", 1));
            JsonObject info = new JsonObject();
            info.addProperty("page_total", String.valueOf(Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE)));
            info.add("products", Json.page(all, page, PAGE_SIZE));
            return ok(info);
        });
        route("special/moveSpecialSv", req -> {
            JsonObject video = ownVideo(req, req.param("id"));
            JsonObject target = ownAlbum(req, req.param("album_id"));
            if (video == null || target == null) {
                return fail("404", "视频或专辑不存在");
            }
            if (!"1".equals(Json.str(video, "isMove"))) {
                return fail("400", "该视频不能移动");
            }
            video.addProperty("ablumId", Json.str(target, "id"));
            video.addProperty("ablum", Json.str(target, "title"));
            return ok("");
        });
        // the app sends the video id as id and the product id as pid
        route("special/delSpecialSv", req -> {
            JsonObject video = ownVideo(req, req.param("pid"));
            if (video == null || !Json.str(video, "vid").equals(req.param("id"))) {
                return fail("404", "视频不存在");
            }
            if (!"1".equals(Json.str(video, "isDel"))) {
                return fail("400", "该视频不能删除");
            }
            table("videos").remove(video);
            return ok("");
        });
        // 提交上传: the uploaded video (v_key) and cover (p_key) must be stored; the video waits for review
        route("uploadVideo/upload", req -> {
            String owner = owner(req);
            if (owner == null) {
                return fail("205", "请先登录");
            }
            JsonObject file = Json.find(table("upload_files"), "key", req.param("v_key"));
            if (file == null || !Json.str(file, "hash").equals(req.param("v_hash"))) {
                return fail("400", "视频文件不存在");
            }
            JsonObject album = ownAlbum(req, req.param("album_id"));
            if (album == null) {
                album = albums(owner).get(0);
            }
            JsonObject video = new JsonObject();
            video.addProperty("pid", String.valueOf(nextId("upload_video_seq")));
            video.addProperty("vid", "u" + nextId("upload_vid_seq"));
            video.addProperty("owner", owner);
            video.addProperty("title", req.param("title"));
            video.addProperty("ablum", Json.str(album, "title"));
            video.addProperty("ablumId", Json.str(album, "id"));
            video.addProperty("category", req.param("category"));
            video.addProperty("category_id", req.param("category_id"));
            video.addProperty("video_tags", req.param("tag"));
            video.addProperty("video_original", req.param("original"));
            video.addProperty("duration", Catalog.duration(req.intParam("duration", 0)));
            video.addProperty("exact_tag", req.param("exact_tag"));
            video.addProperty("exact_tag_id", req.param("exact_tag_id"));
            video.addProperty("brief", req.param("brief"));
            video.addProperty("video_key", req.param("v_key"));
            video.addProperty("video_hash", req.param("v_hash"));
            video.addProperty("pic_key", req.param("p_key"));
            video.addProperty("pic", picUrl(req.param("p_key")));
            video.addProperty("video_size", file.get("size").getAsLong());
            video.addProperty("check_state", "1");
            video.addProperty("upload_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            video.addProperty("isMove", "1");
            video.addProperty("isDel", "1");
            table("videos").add(video);
            JsonObject info = new JsonObject();
            info.add("video", product(video));
            JsonObject update = new JsonObject();
            update.addProperty("pro_num", String.valueOf(count(owner)));
            info.add("user_update", update);
            return ok(info);
        });

        // 视频分类, 精准标签 and 标签 of a category
        route("tag/getCategory", req -> ok(list(table("upload_categories"))));
        route("tag/getExactTag", req -> ok(list(sub("upload_exact_tags", req.param("id")))));
        route("tag/getTag", req -> ok(list(sub("upload_tags", req.param("id")))));

        // the crop plug-in the app downloads (CropLibrary): a zip holding the JNI library its asset index names
        path("/tv/plugin/cutvideolibrary.zip", req -> new Raw("application/zip", plugin()));
    }

    // ---- Qiniu ----

    /** A path route that changes the state, run one at a time like the ctl/act routes. */
    static Route locked(Route r) {
        return req -> {
            synchronized (KmServer.class) {
                return r.handle(req);
            }
        };
    }

    /**
     * A token passes here if qiniuToken/get has ever issued it. The policy's deadline is never
     * read, whereas Qiniu rejects tokens whose deadline has passed.
     */
    static boolean validToken(String token) {
        return table("upload_tokens").contains(new com.google.gson.JsonPrimitive(token));
    }

    static boolean chunkToken(Request req) {
        String auth = req.headers.getOrDefault("authorization", "");
        return auth.startsWith("UpToken ") && validToken(auth.substring(8).trim());
    }

    static Object chunkAnswer(ByteArrayOutputStream block, byte[] chunk) {
        if (block.size() > BLOCK) {
            return qiniuError(400, "block too large");
        }
        String ctx = "ctx" + nextId("upload_ctx_seq");
        BLOCKS.put(ctx, block);
        CRC32 crc = new CRC32();
        crc.update(chunk);
        JsonObject out = new JsonObject();
        out.addProperty("ctx", ctx);
        out.addProperty("checksum", b64(sha1(chunk)));
        out.addProperty("crc32", crc.getValue());
        out.addProperty("offset", block.size());
        out.addProperty("host", "https://up.qiniu.com");
        out.addProperty("expired_at", System.currentTimeMillis() / 1000 + 3600);
        return out;
    }

    /** Stores the file under its key (its Qiniu etag when no key is given) and answers {key, hash}. */
    static Object store(byte[] data, String key) throws Exception {
        String hash = etag(data);
        if (key == null || key.isEmpty()) {
            key = hash;
        }
        STORE.mkdirs();
        Files.write(new File(STORE, key).toPath(), data);
        JsonArray files = table("upload_files");
        JsonObject old = Json.find(files, "key", key);
        if (old != null) {
            files.remove(old);
        }
        JsonObject file = new JsonObject();
        file.addProperty("key", key);
        file.addProperty("hash", hash);
        file.addProperty("size", data.length);
        files.add(file);
        JsonObject out = new JsonObject();
        out.addProperty("key", key);
        out.addProperty("hash", hash);
        return out;
    }

    /** The stored bytes of an uploaded key, or null. */
    public static byte[] stored(String key) throws Exception {
        File f = new File(STORE, key);
        return f.exists() ? Files.readAllBytes(f.toPath()) : null;
    }

    static Object qiniuError(int code, String error) {
        JsonObject out = new JsonObject();
        out.addProperty("error", error);
        out.addProperty("code", code);
        return out;
    }

    /** Qiniu's etag: 0x16 + sha1 of a file up to 4 MiB, else 0x96 + sha1 of its blocks' sha1s, url-safe Base64. */
    static String etag(byte[] data) throws Exception {
        byte[] out;
        if (data.length <= BLOCK) {
            out = concat(new byte[]{0x16}, sha1(data));
        } else {
            ByteArrayOutputStream sums = new ByteArrayOutputStream();
            for (int at = 0; at < data.length; at += BLOCK) {
                sums.write(sha1(java.util.Arrays.copyOfRange(data, at, Math.min(data.length, at + BLOCK))));
            }
            out = concat(new byte[]{(byte) 0x96}, sha1(sums.toByteArray()));
        }
        return b64(out);
    }

    static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] out = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    static String b64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    // ---- albums and videos ----

    /** The logged-in user's id, or null. */
    static String owner(Request req) {
        JsonObject user = Users.current(req);
        return user == null ? null : Json.str(user, "id");
    }

    /** An own video as the album lists send it (VideoUploadEntity): its length in seconds. */
    static JsonObject product(JsonObject video) {
        JsonObject out = video.deepCopy();
        out.addProperty("duration", Catalog.seconds(video));
        return out;
    }

    /** The owner's albums in list order, the default album first (made when missing). */
    static java.util.List<JsonObject> albums(String owner) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : table("upload_albums")) {
            if (Json.str(e.getAsJsonObject(), "owner").equals(owner)) {
                out.add(e.getAsJsonObject());
            }
        }
        if (out.stream().noneMatch(a -> "1".equals(Json.str(a, "is_def")))) {
            JsonObject def = new JsonObject();
            def.addProperty("id", String.valueOf(nextId("upload_album_seq")));
            def.addProperty("owner", owner);
            def.addProperty("title", "默认专辑");
            def.addProperty("pic", "");
            def.addProperty("is_def", "1");
            def.addProperty("is_rec", "0");
            def.addProperty("rank", "1");
            table("upload_albums").add(def);
            out.add(def);
        }
        out.sort((a, b) -> Json.str(b, "is_def").compareTo(Json.str(a, "is_def")));
        return out;
    }

    static JsonObject ownAlbum(Request req, String id) {
        String owner = owner(req);
        return owner == null ? null : albums(owner).stream().filter(a -> Json.str(a, "id").equals(id)).findFirst().orElse(null);
    }

    static JsonObject ownVideo(Request req, String pid) {
        String owner = owner(req);
        JsonObject v = Json.find(table("videos"), "pid", pid);
        return v != null && Json.str(v, "owner").equals(owner) ? v : null;
    }

    static java.util.List<JsonObject> videosOf(String owner, String albumId) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : table("videos")) {
            JsonObject v = e.getAsJsonObject();
            if (Json.str(v, "owner").equals(owner) && Json.str(v, "ablumId").equals(albumId)) {
                out.add(v);
            }
        }
        return out;
    }

    static int count(String owner) {
        int n = 0;
        for (JsonElement e : table("videos")) {
            n += Json.str(e.getAsJsonObject(), "owner").equals(owner) ? 1 : 0;
        }
        return n;
    }

    static String picUrl(String key) {
        return key.isEmpty() || key.startsWith("http") ? key : "http://img1.video.example/upload/" + key + ".png";
    }

    static int nextId(String seq) {
        JsonObject seqs = obj("upload_seqs");
        int next = (seqs.has(seq) ? seqs.get(seq).getAsInt() : 100) + 1;
        seqs.addProperty(seq, next);
        return next;
    }

    static JsonObject list(JsonArray items) {
        JsonObject info = new JsonObject();
        info.add("list", items);
        return info;
    }

    static JsonArray sub(String table, String id) {
        JsonObject all = obj(table);
        return all.has(id) ? all.getAsJsonArray(id) : new JsonArray();
    }

    // ---- the crop plug-in ----

    static byte[] plugin;

    static synchronized byte[] plugin() throws Exception {
        if (plugin == null) {
            File src = new File(HOME, "../jni/km_ffmpeg.c");
            File lib = new File("target/km-plugin/libkm_ffmpeg.so");
            lib.getParentFile().mkdirs();
            String javaHome = System.getProperty("java.home");
            Process gcc = new ProcessBuilder("gcc", "-shared", "-fPIC", "-O2", "-I" + javaHome + "/include",
                    "-I" + javaHome + "/include/linux", "-o", lib.getPath(), src.getPath()).inheritIO().start();
            if (gcc.waitFor() != 0) {
                throw new IllegalStateException("gcc failed on " + src);
            }
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry(lib.getName()));
                out.write(Files.readAllBytes(lib.toPath()));
                out.closeEntry();
            }
            plugin = zip.toByteArray();
        }
        return plugin;
    }
}
