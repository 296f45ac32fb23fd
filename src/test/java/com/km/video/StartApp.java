package com.km.video;

import com.km.server.KmServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** The program's start: the server stand-in, then the app under Robolectric from its launcher screen. */
public class StartApp {
    public static void main(String[] args) throws Exception {
        KmServer.start();
        Result result = JUnitCore.runClasses(LaunchScreen.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // Robolectric leaves a non-daemon thread behind
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
