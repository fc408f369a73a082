package com.aldalor.apps.zoom.server.LpServer.core;

import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;

public class WatchdogThread extends Thread {
	private SocketThreadPool pool;
	/**
	 * Passed straight to sleep(), so it is really milliseconds.
	 */
	private int sleepSeconds;

	/**
	 * Starts the watchdog for the given pool.
	 */
	public WatchdogThread(SocketThreadPool pool, int sleepSeconds) {
		super();
		this.pool = pool;
		this.sleepSeconds = sleepSeconds;
		this.setName("ImplementSocketThreadPool[" + pool.getName() + "] " + "watchdog");
		this.setPriority(Thread.NORM_PRIORITY + 2);
		this.start();
	}

	/**
	 * Periodically asks the pool to check for slow threads.
	 */
	public void run() {
		boolean alive = true;
		while (alive) {
			try {
				// The loop never exits on its own; an interrupt only logs and continues, so only
				// Thread.stop() ends it.
				sleep(sleepSeconds);
				pool.checkThreads();
			} catch (InterruptedException e) {
				SysLog.WriteDebugLog("WatchdogThread: " + e.getMessage());
			}
		}
	}
}
