// Part of the backend stand-in: uploads (Qiniu-style), own albums, tags (issue: upload).
package com.km.server;

import static com.km.server.KmServer.*;

public class UploadRoutes {
    static void register() {
    }
}
