// Part of the backend stand-in: video detail: play info, related, comments, likes, favourites (issue: detail).
package com.km.server;

import static com.km.server.KmServer.*;

public class DetailRoutes {
    static void register() {
    }
}
