/*
 * Checks session tracking in Application. Each test starts a fresh application through
 * SessionFixture with the properties it needs, then sends simulated requests for a client address,
 * user, cookie, path and byte count. After flushing a request, a test reads back either the
 * Set-Cookie header, the Session it was counted under, the application's counters and Statistics,
 * or the order in which listeners were called. The app field holds the started application so the
 * @After method can stop it, which ends the sessions and images a test leaves open.
 */
package com.aldalor.apps.zoom.server.LpServer.session;

import com.aldalor.apps.zoom.server.LpServer.Module.Environment;
import com.aldalor.apps.zoom.server.LpServer.Module.ImageLimiter;
import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.adapters.ImageAdapter;
import com.aldalor.apps.zoom.server.LpServer.adapters.RequestContextAdapter;
import com.aldalor.apps.zoom.server.LpServer.adapters.RequestPairAdapter;
import com.aldalor.apps.zoom.server.LpServer.api.ImageHolder;
import com.aldalor.apps.zoom.server.LpServer.api.ImageSessionHolder;
import com.aldalor.apps.zoom.server.LpServer.api.RequestInfo;
import com.aldalor.apps.zoom.server.LpServer.api.RequestPair;
import com.aldalor.apps.zoom.server.LpServer.api.SessionRequestContext;
import com.aldalor.apps.zoom.server.LpServer.api.Statistics;
import com.aldalor.apps.zoom.server.LpServer.context.RequestState;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;

public class SessionTrackingTest {
    /**
     * Set by each test when it starts its application; stop() relies on it being non-null.
     */
    private Application app;

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Writes the state's whole output into a byte buffer and returns the first
     * "LpSessionId=<digits>_<digits>" cookie it finds, or null when the reply set no such cookie.
     */
    private static String setCookie(RequestState state) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        state.getOutput().send(new DataOutputStream(out));
        Matcher m = Pattern.compile("Set-Cookie: (LpSessionId=\\d+_\\d+)").matcher(out.toString("ISO-8859-1"));
        return m.find() ? m.group(1) : null;
    }

    @Test
    public void cookieFindsTheSessionAgain() throws Exception {
        app = SessionFixture.start("MGIServer.Session.DropCookies=ON");
        RequestState first = SessionFixture.request("10.0.0.1", "ann:pw", null, "/a.fpx", 10);
        first.flush();
        String cookie = setCookie(first);
        assertNotNull(cookie);
        // another address with the cookie: the same session, and no new cookie
        RequestState second = SessionFixture.request("10.0.0.2", "ann:pw", cookie, "/a.fpx", 10);
        second.flush();
        // Being the same stats sink means the second request was counted under the first request's
        // Session, even though it came from a different address.
        assertSame(first.getStatsSink(), second.getStatsSink());
        assertNull(setCookie(second));
        // the same user from that address without the cookie gets a session of its own
        RequestState third = SessionFixture.request("10.0.0.2", "ann:pw", null, "/a.fpx", 10);
        third.flush();
        assertNotSame(first.getStatsSink(), third.getStatsSink());
        // There are two sessions: the first and second requests share one, and the third request
        // has its own.
        assertEquals(2, app.getSessionCount());
        // a cookie with no '=' and a session cookie that is not two numbers are ignored
        RequestState fourth = SessionFixture.request("10.0.0.3", "ann:pw", "theme; LpSessionId=abc", "/a.fpx", 10);
        fourth.flush();
        // Neither cookie part is usable, so the fourth request opens a third session.
        assertEquals(3, app.getSessionCount());
    }

    @Test
    public void uniqueLoginGivesASecondClientAnAnonymousBlockedSession() throws Exception {
        app = SessionFixture.start("MGIServer.Session.ForceUniqueLogin=ON");
        SessionFixture.request("10.0.0.1", "bob:pw", null, "/a.fpx", 10).flush();
        RequestState second = SessionFixture.request("10.0.0.2", "bob:pw", null, "/a.fpx", 10);
        second.flush();
        Session session = second.getStatsSink();
        // With ForceUniqueLogin ON, the second client logging in as bob is not joined to bob's
        // session. It gets an Anonymous session, its reply count reads 403, and no image is opened
        // under that session.
        assertEquals("Anonymous", session.getMiddlePart());
        assertEquals(403, second.getOutput().getCount());
        assertFalse(session.hasChildren());
    }

    @Test
    public void aRequestLeavesEveryGaugeAtZeroAndIsCounted() throws Exception {
        app = SessionFixture.start();
        SessionFixture.request("10.0.0.1", null, null, "/a.fpx", 123).flush();
        // Request and command counts drop back to 0 once the request is flushed. The session and
        // its image stay open until the application stops.
        assertEquals(0, app.getRequestCount());
        assertEquals(0, app.getSessionCommandCount());
        assertEquals(1, app.getSessionCount());
        assertEquals(1, app.getSessionImageCount());
        String key = ServerGateway.getSessionImageController().resolveKey("/a.fpx");
        // Both the current status and the figures for a time range ending now must show the same
        // single request.
        for (Statistics s : new Statistics[] {app.getStatus(), app.setTimeRange(Environment.GetCalendar())}) {
            assertEquals(1, s.getAverageTime()); // requests
            assertEquals(1, s.getTotal());       // sessions
            assertEquals(1, s.getMinTime());     // images
            assertEquals(1, s.getMaxTime());     // commands
            // The value 123 is the byte count passed to SessionFixture.request above.
            assertEquals(123, s.getCount());     // bytes
            assertEquals(1, s.getSize());        // unique images
            assertEquals(1, s.getCountFor(key));
        }
        // Stopping ends the open session and its image, so both live counts return to 0.
        app.stop();
        assertEquals(0, app.getSessionCount());
        assertEquals(0, app.getSessionImageCount());
    }

    @Test
    public void eventsReachTheirListeners() throws Exception {
        app = SessionFixture.start();
        final List<String> events = new ArrayList<String>();
        // All three listeners are registered before the request, so every start and end event is
        // recorded.
        ServerGateway.getSessionController().addSessionListener(new RequestContextAdapter() {
            public void sessionStarted(SessionRequestContext c) { events.add("session started"); }
            public void sessionUserSet(RequestInfo i) { events.add("session user set"); }
            public void sessionEnded(SessionRequestContext c) { events.add("session ended"); }
        });
        ServerGateway.getSessionImageController().addSessionListener(new ImageAdapter() {
            public void fireSessionImageStarted(ImageHolder h) { events.add("image started"); }
            public void fireSessionImageUserSet(ImageSessionHolder h) { events.add("image user set " + h.getUserName()); }
            public void fireSessionImageEnded(ImageHolder h) { events.add("image ended"); }
        });
        ServerGateway.getSessionCommandController().visit(new RequestPairAdapter() {
            public void sessionCommandStarted(RequestPair p) { events.add("command started"); }
            public void sessionCommandEnded(RequestPair p) { events.add("command ended"); }
        });
        SessionFixture.request("10.0.0.1", "ann:pw", null, "/a.fpx", 1).flush();
        app.stop();
        // The command opens and closes inside the request. The image-ended and session-ended
        // events come only when app.stop() runs.
        assertEquals("[session started, session user set, image started, image user set ann, command started, "
                + "command ended, image ended, session ended]", events.toString());
    }

    @Test
    public void imageCapRefusesNewImagesPastTheLicensedCount() throws Exception {
        app = SessionFixture.start();
        File dir = Files.createTempDirectory("images").toFile();
        for (int i = 0; i < 4; i++)
            new File(dir, i + ".fpx").createNewFile();
        // A limit of 1 lets 1 + 2 = 3 distinct existing files through. The test proves this by
        // accepting 0, 1 and 2 and refusing 3.
        ImageLimiter limiter = new ImageLimiter(1); // the licence's count; two more are let through
        // A file that does not exist is accepted but takes no place in the count.
        assertTrue(limiter.AddImage(new File(dir, "missing.fpx").getPath())); // not counted
        for (int i = 0; i < 3; i++)
            assertTrue(limiter.AddImage(new File(dir, i + ".fpx").getPath()));
        assertFalse(limiter.AddImage(new File(dir, "3.fpx").getPath()));
        // An image that was already counted is accepted again even though the cap has been
        // reached.
        assertTrue(limiter.AddImage(new File(dir, "0.fpx").getPath()));
    }
}
