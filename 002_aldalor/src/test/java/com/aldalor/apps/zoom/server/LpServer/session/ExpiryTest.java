package com.aldalor.apps.zoom.server.LpServer.session;

import com.aldalor.apps.zoom.server.LpServer.context.RequestState;

import org.junit.Test;

import static org.junit.Assert.*;

public class ExpiryTest {

    /**
     * Polls every 10 ms for up to 500 rounds, about 5 s, until both counts match. It returns
     * quietly on timeout, so the assertion after each call is what fails.
     */
    private static void waitFor(Application app, long sessions, long images) throws InterruptedException {
        for (int i = 0; i < 500 && (app.getSessionCount() != sessions || app.getSessionImageCount() != images); i++)
            Thread.sleep(10);
    }

    @Test
    public void idleImagesThenIdleSessionsExpireButNotWhileARequestIsOpen() throws Exception {
        // one simulated minute is 10 ms: the cleanup runs every 10 ms, an image idles out after
        // about 10 ms, a session after its 5 minutes' grace and 100 minutes idle (about 1 s)
        Application app = SessionFixture.start("MGIServer.Environment.TimeFactor=6000",
                "MGIServer.Session.Timeout=100", "MGIServer.SessionImage.Timeout=1");
        try {
            // Flushed at once, so this image and then this session fall idle and may expire.
            SessionFixture.request("10.0.0.1", "ann:pw", null, "/a.fpx", 1).flush();
            RequestState open = SessionFixture.request("10.0.0.2", "bob:pw", null, "/b.fpx", 1);
            waitFor(app, 2, 1);
            assertEquals(2, app.getSessionCount());
            assertEquals(1, app.getSessionImageCount()); // bob's image is still in use
            // Nothing is flushed between these waits, so the open request alone keeps its session.
            waitFor(app, 1, 1);
            assertEquals(1, app.getSessionCount());      // bob's request is still open
            assertTrue(open.getStatsSink().hasChildren());
            open.flush();
            waitFor(app, 0, 0);
            assertEquals(0, app.getSessionCount());
            assertEquals(0, app.getSessionImageCount());
        } finally {
            app.stop();
        }
    }
}
