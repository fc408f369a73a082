/*
 * Checks the Application's hourly and daily statistics and its reporting of totals to a local
 * ControlServer, under a clock sped up by TimeFactor 36000. Setup starts the ControlServer and the
 * application, with timeouts long enough that nothing expires, and records the key of the first
 * hourly bucket. nextHour waits for the simulated hour to change and then delivers the hourly tick
 * by calling onTimer directly. One test closes an hour after one request and checks the stored
 * counts and the report sent. The other closes 25 hours and finds only 24 kept.
 */
package com.aldalor.apps.zoom.server.LpServer.session;

import com.aldalor.apps.zoom.server.LpServer.Module.Environment;
import com.aldalor.stubs.controlserver.ControlServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Enumeration;

import static org.junit.Assert.*;

public class StatisticsTest {
    private ControlServer control;
    private Application app;
    /**
     * The key of the bucket open at start; nextHour shows the keys are hour numbers, simulated
     * time divided by 3600000.
     */
    private long firstHour;

    @Before
    public void start() throws Exception {
        // Port 0 lets the ControlServer bind a free port, which getPort then reports for the
        // address setting.
        control = new ControlServer(0, Files.createTempDirectory("control").toFile());
        // one simulated hour is 100 ms; nothing expires during the test
        app = SessionFixture.start("MGIServer.Environment.TimeFactor=36000",
                "MGIServer.Session.Timeout=100000", "MGIServer.SessionImage.Timeout=100000",
                "MGIServer.ControlServer.Address=http://127.0.0.1:" + control.getPort(),
                "MGIServer.ControlServer.UseProxyServer=OFF", "MGIServer.ControlServer.TransmitTotals=ON",
                "MGIServer.ControlServer.File=/totals");
        // The first bucket in the hourly enumeration is taken as the current hour, and its
        // getLastTime holds that hour's key, as the assert on the closed hour confirms.
        firstHour = ((com.aldalor.apps.zoom.server.LpServer.api.Statistics) app.getHourlyStatsEnumeration().nextElement()).getLastTime();
    }

    @After
    public void stop() {
        app.stop();
        control.stop();
    }

    /** Waits for the next simulated hour and gives the application the timer's hourly tick. */
    private void nextHour() throws InterruptedException {
        // At TimeFactor 36000 a simulated hour (3600000 ms) passes in about 100 real ms, so this
        // polling loop is short.
        long hour = Environment.GetTime() / 3600000L;
        while (Environment.GetTime() / 3600000L == hour)
            Thread.sleep(5);
        // The hourly tick is given directly with a null clock rather than through a
        // TimerController.
        app.onTimer(null);
    }

    private static Calendar at(long millis) {
        // The Calendar is built in the default time zone from an absolute instant.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    @Test
    public void aClosedHourKeepsItsKeyAndCountsAndItsTotalsAreSent() throws Exception {
        SessionFixture.request("10.0.0.1", null, null, "/a.fpx", 50).flush();
        nextHour();
        // Multiplying the hour key by 3600000 turns it back into the millisecond start of that
        // hour, which setTimeRange uses to find the bucket.
        com.aldalor.apps.zoom.server.LpServer.api.Statistics hour = app.setTimeRange(at(firstHour * 3600000L));
        assertEquals(firstHour, hour.getLastTime().longValue());
        assertEquals(1, hour.getAverageTime()); // requests
        assertEquals(1, hour.getMaxTime());     // commands
        assertEquals(50, hour.getCount());      // bytes
        assertEquals(1, hour.getSize());        // unique images
        com.aldalor.apps.zoom.server.LpServer.api.Statistics day = app.setStartTime(at(firstHour * 3600000L));
        // The day key is the hour key divided by 24 using integer division; for example hour
        // 480000 gives day 20000.
        assertEquals(firstHour / 24, day.getLastTime().longValue());
        assertEquals(1, day.getAverageTime());
        // Closing one hour with TransmitTotals ON sends exactly one report.
        assertEquals(1, control.getRequests().size());
        ControlServer.Received sent = control.getRequests().get(0);
        assertEquals("/totals", sent.path);
        // sessions and images still open are carried into the next hour's bucket
        assertTrue(sent.query, sent.query.startsWith("key=" + firstHour + "&sessions=0&sessionimages=0"
                + "&sessioncommands=1&requests=1&bytes=50&imagesviewed=1&uniqueimages=1&applicationid=" + app.getId()));
    }

    @Test
    public void only24HoursAreKept() throws Exception {
        // Twenty-five closed hours are one more than the number kept.
        for (int i = 0; i < 25; i++)
            nextHour();
        int kept = 0;
        for (Enumeration e = app.getHourlyStatsEnumeration(); e.hasMoreElements(); e.nextElement())
            kept++;
        assertEquals(24, kept);
        // The first hour has been dropped, so looking it up returns null.
        assertNull(app.setTimeRange(at(firstHour * 3600000L)));
    }
}
