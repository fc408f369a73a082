/*
 * Runs a TimerController under TimeFactor 3600, so one real second is one simulated hour. The test
 * builds the gateway from the kit with that factor, loads the file and initialises Environment
 * before starting the timer. A listener counts minute ticks and hour ticks on latches, and the
 * test waits until three minute ticks and one hour tick have arrived, stopping the timer
 * afterwards.
 */
package com.aldalor.apps.zoom.server.LpServer.timer;

import static org.junit.Assert.*;

import com.aldalor.apps.zoom.server.LpServer.Module.Environment;
import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.StartTest;
import com.aldalor.apps.zoom.server.LpServer.api.Clock;
import com.aldalor.apps.zoom.server.LpServer.listener.ServerEventListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TimerControllerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void minuteAndHourTicksReachListenerUnderFastClock() throws Exception {
        // One real second is one simulated hour: a minute tick every ~17 ms, an hour tick about every second.
        new ServerGateway(StartTest.kit(tmp.getRoot(), "MGIServer.Environment.TimeFactor=3600"));
        ServerGateway.getPropertyController().loadFile();
        // The file is loaded and Environment initialised before the timer starts, so the fast
        // clock is already in effect.
        Environment.Init(null);
        final CountDownLatch minutes = new CountDownLatch(3), hours = new CountDownLatch(1);
        TimerController timer = new TimerController();
        timer.addTimerListener(new ServerEventListener() {
            // onTimer is counted as the hour tick and onTimerTick as the minute tick.
            public void onTimer(Clock clock) { hours.countDown(); }
            public void onTimerTick(Clock clock) { minutes.countDown(); }
        });
        timer.start();
        try {
            // Each wait is bounded at 5 s, several simulated hours, so a timer that never ticks
            // fails the test instead of hanging it.
            assertTrue(minutes.await(5, TimeUnit.SECONDS));
            assertTrue(hours.await(5, TimeUnit.SECONDS));
        } finally {
            // The timer is stopped in finally so its thread does not outlive the test.
            timer.stop();
        }
    }
}
