package com.aldalor.apps.zoom.server.LpServer.core;

import com.aldalor.apps.zoom.server.LpServer.Module.Communication;
import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.apps.zoom.server.LpServer.exceptions.PropertyException;

public class SocketThreadPool extends AbstractSocketThreadPool {

	// number of fast workers that are not slow/free
	private int fastActiveThreads;

	// Max Threads to allow working simultaneously
	private int maxConcurrentThreads;

	// number of millieseconds interval between watchdog runs
	private int watchdogInterval;

	// value a worker must reach before it is considered slow
	private int slowThreshold;

	// background thread that checks for slow workers
	private WatchdogThread watchdog;

	/**
	 * Reads the maximum thread count, watchdog interval, slow threshold and queue size from
	 * properties; any missing one of these fails construction. The concurrent-thread limit is
	 * optional and defaults to 1.
	 */
	public SocketThreadPool(String poolName, String maxThreadsProperty, String watchdogIntervalProperty, String slowThresholdProperty, String queueSizeProperty, Communication communication) throws PropertyException {
		super("ImplementSocketThreadPool[" + poolName + "]", com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway.getPropertyController().getIntProperty(maxThreadsProperty),
				com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway.getPropertyController().getIntProperty(queueSizeProperty), true, communication);
		watchdogInterval = com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway.getPropertyController().getIntProperty(watchdogIntervalProperty);
		slowThreshold = com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway.getPropertyController().getIntProperty(slowThresholdProperty);
		maxConcurrentThreads = 1;
		try {
			maxConcurrentThreads = com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway.getPropertyController().getIntProperty("MGIServer.IIP.ConcurrentThreads");
		} catch (PropertyException e) {
			SysLog.WriteDebugLog("ImplementSocketThreadPool: GetProperty" + e.getMessage());
		}
		// The watchdog starts itself in its constructor, so it may call checkThreads() before the
		// subclass is fully in use.
		watchdog = new WatchdogThread(this, watchdogInterval);
	}

	/**
	 * Wakes one thread waiting on this pool's monitor; callers must already hold the lock, which
	 * every caller here does.
	 */
	private void notifyIfBelowMax() {
		if (fastActiveThreads < maxConcurrentThreads) {
			notify();
		}
	}

	/**
	 * Return a new Implemented SocketThread, used lazily by the base class.
	 */

	protected WorkerThread createWorker(int n) {
		return new ImplementSocketThread(this, n);
	}

	/**
	 * Decrement the number of fast threads that are working.
	 */

	private void decrementFastActiveThreadCount() {
		// Not synchronized itself; only called from synchronized methods, which keeps the count
		// consistent.
		fastActiveThreads--;

		SysLog.WriteDebugLog("ImplementSocketThreadPool.DecrementFastActiveThreadCount: fast active threads count " + fastActiveThreads);
	}

	public ThreadGroup getThreadGroup() {
	        return com.aldalor.apps.zoom.server.LpServer.config.ThreadNames.implementThreadGroup;
	}

	public int getThreadPriority() {
	        return  Thread.NORM_PRIORITY;
	}

	/**
	 * Increment the number of fast threads that are working.
	 */

	private void incrementFastActiveThreadCount() {
		fastActiveThreads++;

		SysLog.WriteDebugLog("ImplementSocketThreadPool.IncrementFastActiveThreadCount: fast active threads count " + fastActiveThreads);
	}

	/**
	 * Called regularly by the watchdog Check for slow threads that could mean we
	 * need to wake up a waiting worker.
	 */

	public synchronized void checkThreads() {
		ImplementSocketThread cst;
		for (int i = 0; i < workers.size(); i++) {
			cst = (ImplementSocketThread) workers.elementAt(i);
			// A worker is marked slow at most once, so the fast count drops only once per task and
			// is not decremented again on release.
			if (!cst.isSlow() && cst.hasTask() && cst.isAlive() && cst.nextIndex() >= slowThreshold) {
				cst.markSlow();
				decrementFastActiveThreadCount();
				// Check to see if the threads are blocking we can execute more
				notifyIfBelowMax();
			}
		}
		// wake up feeder if fewer than maxThreads fast threads are active
		notifyIfBelowMax();
	}

	// Work may proceed while fewer than the maximum fast threads are active.
	protected boolean hasPendingWork() {
		// For example, with the default limit of 1, new work proceeds only when no fast thread is
		// active.
		return fastActiveThreads < maxConcurrentThreads;
	}

    protected boolean canAccept(SocketElement se) {
        return true;
    }

    protected void enqueueRequest(SocketElement request) {
        // queue up the request, aborting it if the queue refuses it
        if (communication.WriteSocketQueuePush(request) == false) {
            request.abort();
        }
    }

    /**
     * Every assigned task counts as fast until the watchdog marks it slow or it is released.
     */
    public synchronized void assignRequest(WorkerThread w) {
        super.assignRequest(w);
        incrementFastActiveThreadCount();
    }

	public synchronized boolean addRequest(SocketElement se) {
		    // When the pool is suspended or the queue refuses the element it is handed to
		    // writeRequest and false is returned, and no waiter is woken.
		    if (suspended || requestQueue.push(se) == false) {
		        writeRequest(se);
		        return false;
		     }
		    // wake up feeder if fewer than maxThreads fast threads are active
		     notifyIfBelowMax();
		     return true;
		}

	public synchronized void releaseRequest(WorkerThread w, boolean hadSlowRequest) {
		// Only a fast worker with a task is uncounted here; slow workers were already uncounted in
		// checkThreads().
		if (w.hasTask()) {
			if ( !((ImplementSocketThread) w).isSlow()) {
				decrementFastActiveThreadCount();
			}
		}
		super.releaseRequest(w, hadSlowRequest);
	}


	/**
	 * Stop worker threads.
	 */
	public void shutdown() {
		// The watchdog is stopped first so it cannot call checkThreads() while workers are
		// shutting down.
		stopWatchdog();
		super.shutdown();
	}

        /**
	 * Stops the watchdog thread.
	 */
	private void stopWatchdog() {
		// Thread.stop() is deprecated and ends the thread abruptly; the watchdog field is cleared,
		// so calling this a second time throws NullPointerException.
		if (watchdog.isAlive()) {
			watchdog.stop();
		}

		watchdog = null;
	}
}
