// Part of the backend stand-in: every area registers its routes here.
package com.km.server;

public class Routes {
    static void registerAll() {
        ConfigRoutes.register();
        HomeRoutes.register();
        DetailRoutes.register();
        AccountRoutes.register();
        BrowseRoutes.register();
        MeRoutes.register();
        UploadRoutes.register();
        ShareAdRoutes.register();
    }
}
