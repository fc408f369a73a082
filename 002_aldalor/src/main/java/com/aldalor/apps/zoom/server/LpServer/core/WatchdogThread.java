package com.aldalor.apps.zoom.server.LpServer.core;

import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;

public class WatchdogThread extends Thread {
	private SocketThreadPool pool;
	private int sleepMillis;

	/**
	 * Starts the watchdog for the given pool.
	 */
	public WatchdogThread(SocketThreadPool pool, int sleepMillis) {
		super();
		this.pool = pool;
		this.sleepMillis = sleepMillis;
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
				sleep(sleepMillis);
				pool.checkThreads();
			} catch (InterruptedException e) {
				SysLog.WriteDebugLog("WatchdogThread: " + e.getMessage());
			}
		}
	}
}
