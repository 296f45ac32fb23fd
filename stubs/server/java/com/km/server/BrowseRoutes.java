// Part of the backend stand-in: topics, ranks, personal pages, albums, search, web pages (issue: browse).
package com.km.server;

import static com.km.server.KmServer.*;

public class BrowseRoutes {
    static void register() {
    }
}
