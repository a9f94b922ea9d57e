/*
 * Drives DomainManager through its async callback against a local server. It checks which domain
 * is picked, that the domain is kept, and the error given when nothing is set.
 */
package com.tools;

import static org.junit.Assert.assertEquals;

import com.game.pawpaw_play.Launcher;
import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DomainManagerTest {

    private DomainManager manager;

    @Before
    public void setUp() {
        manager = DomainManager.getInstance(RuntimeEnvironment.getApplication());
        manager.clearCurrentDomain();
    }

    /**
     * Turns the callback into a blocking call. Errors get an "error: " prefix so one string
     * compares both cases, and poll gives null if neither callback fires within 10 s.
     */
    private String domain() throws InterruptedException {
        BlockingQueue<String> result = new ArrayBlockingQueue<>(1);
        manager.getDomain(new DomainManager.DomainCallback() {
            @Override
            public void onSuccess(String domain) {
                result.add(domain);
            }

            @Override
            public void onError(String error) {
                result.add("error: " + error);
            }
        });
        return result.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void takesFirstDynamicDomainKeepsItThenFallsBackToLocal() throws Exception {
        HttpServer server = Launcher.serve(0, "/", " https://a.example/ ,https://b.example/".getBytes());
        manager.setDynamicUrl("http://localhost:" + server.getAddress().getPort() + "/");
        manager.setLocalDomain("https://local.example/");
        assertEquals("https://a.example/", domain());

        server.stop(0);
        // With the server gone the kept domain is still returned; only after clearCurrentDomain
        // does the lookup fall back to the local domain.
        assertEquals("https://a.example/", domain());
        manager.clearCurrentDomain();
        assertEquals("https://local.example/", domain());
    }

    @Test
    public void reportsErrorWithNoDomain() throws Exception {
        manager.setDynamicUrl("");
        manager.setLocalDomain("");
        assertEquals("error: No valid domain available", domain());
    }
}
