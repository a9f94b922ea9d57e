/*
 * Runs the whole startup against a local HTTP server. The port and path are taken from the
 * dynamic_url resource, and the server answers them with stubs/domains.txt. The activity is then
 * started, and its loaded URL, channel data and view visibility are printed. serve and start are
 * also used by MainActivityTest and DomainManagerTest.
 */
package com.game.pawpaw_play;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.tools.PromoteTools;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric in the host's place, with stubs/domains.txt served at dynamic_url.
 * Its name keeps it out of `mvn test`; run it with `mvn -B -q test -Dtest=Launcher`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        URL dynamicUrl = new URL(RuntimeEnvironment.getApplication().getString(R.string.dynamic_url));
        // dynamic_url needs an explicit port: without one getPort gives -1, which
        // InetSocketAddress rejects.
        HttpServer server = serve(dynamicUrl.getPort(), dynamicUrl.getPath(),
                Files.readAllBytes(Paths.get("stubs/domains.txt")));
        try {
            MainActivity activity = start();
            System.out.println("Loaded URL: " + shadowOf(activity.webView).getLastLoadedUrl());
            System.out.println("Channel: " + PromoteTools.getInstance().getPromoteId()
                    + " / " + PromoteTools.getInstance().getPromoteAccount());
            System.out.println("webView visible: " + (activity.webView.getVisibility() == View.VISIBLE)
                    + ", backgroundImage visible: " + (activity.backgroundImage.getVisibility() == View.VISIBLE)
                    + ", loadingIndicator visible: " + (activity.loadingIndicator.getVisibility() == View.VISIBLE));
        } finally {
            // Stopping in finally frees the port even when startup throws.
            server.stop(0);
        }
    }

    /** Serves body at path on localhost; port 0 takes a free port. */
    public static HttpServer serve(int port, String path, byte[] body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        // The context matches every request path that starts with path, and all of them get the
        // same body. A zero-length body is sent chunked, since sendResponseHeaders treats 0 as
        // unknown length.
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Starts MainActivity and runs the main looper until the WebView has loaded a URL (10 s at most). */
    static MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Up to 500 rounds of 20 ms gives the 10 s bound. Each round runs queued main-looper
        // tasks, such as the runOnUiThread that loads the domain. If no URL arrives the activity
        // is still returned, and callers see a null URL.
        for (int i = 0; i < 500 && shadowOf(activity.webView).getLastLoadedUrl() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }
}
