// Part of the backend stand-in: records, interests, feedback, messages, settings, coins, level, wallet, follows (issue: me).
package com.km.server;

import static com.km.server.KmServer.*;

public class MeRoutes {
    static void register() {
    }
}
