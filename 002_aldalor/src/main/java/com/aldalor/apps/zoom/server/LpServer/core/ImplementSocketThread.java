/*
 * Pool worker that loops: it waits in assignRequest for a SocketElement, runs the element's
 * requests with its handler, buffers and name, then releases the element as successful and passes
 * it to the pool's enqueueRequest. execute resets the counter behind nextIndex and the slow flag,
 * and markSlow sets priority one below the pool's. Any failure releases the element as
 * unsuccessful and ends the loop.
 */
package com.aldalor.apps.zoom.server.LpServer.core;

import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;

/** Represent worker thread for handling commados. */
public class ImplementSocketThread extends WorkerThread {
	private int counter;
	private boolean slow;

	public ImplementSocketThread(SocketThreadPool owner, int index) {
		super(owner, "Implement SocketThread " + String.valueOf(index),index);
	}

	public int nextIndex() {
		return ++counter;
	}

	public void execute() {
		setPriority(Thread.NORM_PRIORITY);
		counter = 0;
		slow = false;
	}

	public boolean isSlow() {
		return slow;
	}

	public void markSlow() {
		int priority = this.owner.getThreadPriority();
		setPriority(priority - 1);
		SysLog.WriteDebugLog(getName(),": Set to slow.");
		slow = true;
	}

	public void run() {

		try {
			while (true) {
				SysLog.WriteDebugLog(getName(),": Ready for new SocketElement");
				owner.assignRequest(this);
				SysLog.WriteDebugLog(getName(),": Implementing SocketElement",task);

				task.getRequests().Request(task.getHandler(),task.getBuffers(),task.getName());

				if (!isAlive()) throw new ThreadDeath();
				// Kept in a local so the same element is enqueued whatever releaseRequest does to
				// task.
				SocketElement element = task;
				owner.releaseRequest(this, true);
				owner.enqueueRequest(element);
			}
		} catch (RuntimeException e1) {
			owner.releaseRequest(this, false);
			SysLog.WriteDebugLog(getName()," ImplementSocketThread: run: ",e1.getMessage());
			owner.replaceWorker(this);
		} catch (Error e) {
			owner.releaseRequest(this, false);
			if (!(e instanceof ThreadDeath)) {
				SysLog.WriteDebugLog(getName()," ImplementSocketThread: run: ",e.getMessage());
				owner.replaceWorker(this);
			}
			throw e;
		}
	}
}
