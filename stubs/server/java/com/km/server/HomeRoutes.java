// Part of the backend stand-in: home tabs: feeds, channels, worth lists, follows (issue: home).
package com.km.server;

import static com.km.server.KmServer.*;

public class HomeRoutes {
    static void register() {
    }
}
