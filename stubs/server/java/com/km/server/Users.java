// Part of the backend stand-in: the one user store every area resolves a request against.
// Users are the rows of acct_users; a login puts its token into acct_tokens (token -> {uid, type}), and the
// "Authorization: Bearer <token>" header of a request names the session. The seed holds the test users' sessions.
package com.km.server;

import com.google.gson.JsonObject;

import static com.km.server.KmServer.*;

public class Users {

    /** A route of a logged-in user: the user's row in the one store. */
    public interface UserRoute {
        Object handle(Request req, JsonObject user) throws Exception;
    }

    /** A route for the logged-in user only: without a known token the app gets 205 with the notice. */
    public static Route loggedIn(String notice, UserRoute r) {
        return req -> {
            JsonObject user = current(req);
            return user == null ? fail("205", notice) : r.handle(req, user);
        };
    }

    /** The session {uid, type} of the request's token, or null. */
    public static JsonObject session(Request req) {
        JsonObject tokens = obj("acct_tokens");
        String token = req.token();
        return !token.isEmpty() && tokens.has(token) ? tokens.getAsJsonObject(token) : null;
    }

    static JsonObject user(JsonObject session) {
        return session == null ? null : byId(Json.str(session, "uid"));
    }

    /** The logged-in user of the request, or null. */
    public static JsonObject current(Request req) {
        return user(session(req));
    }

    public static JsonObject byId(String id) {
        return Json.find(table("acct_users"), "id", id);
    }

    /** Whose state a request changes (favourites, plays, follows...): the user's id, else "device:<deviceno>". */
    public static String owner(Request req) {
        JsonObject user = current(req);
        return user != null ? Json.str(user, "id") : "device:" + req.param("deviceno");
    }
}
