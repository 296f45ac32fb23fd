// Part of the backend stand-in: share reports, ads, statistics, push (issue: share and ads).
package com.km.server;

import static com.km.server.KmServer.*;

public class ShareAdRoutes {
    static void register() {
    }
}
