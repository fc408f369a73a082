/*
 * Runs a daemon thread that wakes shortly after each minute boundary and calls onTimerTick on
 * every registered ServerEventListener. It also calls onTimer when an hour boundary was crossed
 * since the previous tick. start records the current time and computes the first sleep; stop
 * clears running, interrupts the thread and joins it. Notification runs under the object lock,
 * which start and stop also take.
 */
package com.aldalor.apps.zoom.server.LpServer.timer;

import com.aldalor.apps.zoom.server.LpServer.Module.Environment;
import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.apps.zoom.server.LpServer.api.EventListener2;
import com.aldalor.apps.zoom.server.LpServer.listener.ServerEventListener;
import com.aldalor.apps.zoom.server.LpServer.events.EventSupport;

import java.util.Enumeration;

public class TimerController extends EventSupport implements EventListener2, Runnable {

/**
 * Time of the previous tick; each new time is compared with it to detect an hour change.
 */
private long lastTime;
private long sleepMillis;
private Thread thread;
private boolean running;

public TimerController() {
    super();
}

public synchronized void start() {
    final int intervalMillisSecs = 1000 * 60;

    // Example: a time 45,000 ms into its minute gives 60,000 - 45,000 + 1,000 = 16,000 ms, which
    // Environment converts to its own time scale.
    lastTime = Environment.GetTime();
    // first tick one second after the next full minute
    sleepMillis = Environment.RealMillisSecsToEnvironmentTime(
		    intervalMillisSecs - lastTime % intervalMillisSecs + 1000);

    running = true;

    thread = new Thread(this, "server timer");

    // As a daemon, the thread does not keep the JVM alive if stop is never called.
    thread.setDaemon(true);
    thread.setPriority(Thread.MAX_PRIORITY);
    thread.start();
    }

/**
 * Interrupts the sleep so the thread sees running false and exits; join waits for that outside the
 * lock.
 */
public void stop() {
    Thread timerThread;
    synchronized (this) {
    // run checks this flag after each sleep and leaves the loop once it is false.
    running = false;
        timerThread = thread;
        timerThread.interrupt();
    }

        try {
            // Joining outside the lock lets a tick that is running inside synchronized(this)
            // finish; holding the lock while waiting here would block that tick.
            timerThread.join();
        } catch (InterruptedException err1) {
            SysLog.WriteDebugLog("Waiting for TimerController Tread to terminate - "
                + err1.getMessage());
        }
    synchronized (this) {
    // The timing fields are reset only after the thread has ended.
    lastTime = 0L;
    sleepMillis = 0L;
    }
    }
public void fireHour(TimeEvent anEvent) {
	Enumeration enumeration = getListeners();

	while (enumeration.hasMoreElements())
	    ((ServerEventListener) enumeration.nextElement()).onTimer(anEvent);
}
public void fireMinute(TimeEvent anEvent) {
	Enumeration enumeration = getListeners();

	while (enumeration.hasMoreElements())
	    ((ServerEventListener) enumeration.nextElement()).onTimerTick(anEvent);
}
public void addTimerListener(ServerEventListener aListener) {
	addListener(aListener);
    }
public boolean removeTimerListener(ServerEventListener aListener) {
	return removeListener(aListener);
    }
public void run() {
    SysLog.WriteDebugLog("Timer started", 0);

    while (running) {
	// An interrupt from stop ends the sleep early; the exception is ignored and the running check
	// below decides whether to exit.
	try { Thread.sleep(sleepMillis); } catch (InterruptedException err2) {}

	if (!running)
	    break;

	long newTime = Environment.GetTime();

	synchronized (this) {
	    fireMinute(new TimeEvent(this, newTime));

	    // an hour boundary was crossed since the last tick
	    if (lastTime / (3600 * 1000) < newTime / (3600 * 1000))
		fireHour(new TimeEvent(this, newTime));

	    lastTime = newTime;
	    // Example: newTime 30,500 ms into its minute gives 60,000 - 30,500 + 1,000 = 30,500 ms, so
	    // the next wake falls one second after the minute boundary rather than before it.
	    sleepMillis = Environment.RealMillisSecsToEnvironmentTime(
		60 * 1000 - lastTime % (60 * 1000) + 1000);
	}
    }
}
}
