// Part of the backend stand-in: login, sms codes, passwords, phones, profile, bindings, sessions (issue: account).
package com.km.server;

import static com.km.server.KmServer.*;

public class AccountRoutes {
    static void register() {
    }
}
