/*
 * Runs a bounded set of worker threads that take socket elements from a shared queue. Producers
 * call addRequest, which queues an element, may add a worker and wakes one waiting worker. A
 * worker calls assignRequest to block until it pops an element and counts as busy, then
 * releaseRequest to drop that count. Queue and counter changes happen under the pool's monitor, so
 * the notify in addRequest pairs with the wait in assignRequest. Subclasses supply admission,
 * workers and popping through the abstract hooks.
 */
package com.aldalor.apps.zoom.server.LpServer.core;

import com.aldalor.apps.zoom.server.LpServer.Module.Communication;

import java.text.Format;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public abstract class AbstractSocketThreadPool {


  /**
   * Each constructed pool adds itself here.
   */
  public static ArrayList allPools = new ArrayList();

  private String name;
  private int maxThreads;
  private final static int MIN_THREADS = 1;
  /**
   * Workers holding an assigned element; raised in assignRequest and lowered in releaseRequest,
   * both under the monitor.
   */
  private int busyCount;
  protected Vector workers;
  private WorkerThread spareWorker;
  protected SocketElementQueue requestQueue;
  private Format logFormat =
      new MessageFormat("{0}:\tM={1}\tA={2}\tQ={3}");
  protected Communication communication;
  /** While set, the pool takes no new requests (see suspend). */
  protected boolean suspended;

protected AbstractSocketThreadPool(String name, int maxThreads, int size, boolean warm, Communication communication) {
  super();

  allPools.add(this);

  // Clamped so a pool has at least one worker slot, e.g. maxThreads 0 becomes 1.
  if (maxThreads < MIN_THREADS) maxThreads = MIN_THREADS;

  this.name = name;
  this.communication = communication;

  this.maxThreads = maxThreads;

  requestQueue = new SocketElementQueue(size);

  this.workers = new Vector(this.maxThreads);

  // A warm pool starts all workers now; otherwise one starts and addRequest adds more on demand.
  int startSize = warm ? this.maxThreads : 1;

  for (int i = 0; i < startSize; i++) {
    workers.addElement(createWorker(i));
  }
}

public void flushQueue() {
  requestQueue.closeAll();
}
    protected abstract WorkerThread createWorker(int index);

private void releaseThread() {
  busyCount--;
}

protected int getBusyCount() {
  return busyCount;
}
protected String getName() {
  return name;
}
  public abstract ThreadGroup getThreadGroup();
  public abstract int getThreadPriority();

public boolean isBusy() {
  return busyCount > 0;
}

private void acquireThread() {
  busyCount++;
}
  protected abstract boolean hasPendingWork();

protected abstract boolean canAccept(SocketElement element);

protected abstract void enqueueRequest(SocketElement element);

protected void writeRequest(SocketElement element) {
  element.getBuffers().setCount(503);
  communication.WriteSocketQueuePush(element);
}

protected boolean hasQueuedRequests() {
  return !requestQueue.isEmpty();
}

public synchronized void assignRequest(WorkerThread virtualWorker) {
	virtualWorker.execute();
	
  SocketElement socketElement = null;
  // An interrupt does not end the wait; the loop leaves only once an element has been popped.
  while (socketElement == null) {
    if (hasPendingWork()) {
      socketElement = requestQueue.pop();
    }
	if (socketElement == null)
		try {
			wait();
		} catch (InterruptedException ex) {
		}
	else {
		acquireThread();
		break;
	}
  }
  virtualWorker.setTask(socketElement);
}

public synchronized boolean addRequest(SocketElement socketElement) {
  if (canAccept(socketElement) && !suspended
      && requestQueue.push(socketElement)) {
	int currentSizePlusSpare = workers.size();
    // Grow by one only if every existing worker is busy and the cap is not reached, e.g. 3
    // workers, 3 busy and max 5 creates worker index 3.
    if (currentSizePlusSpare == busyCount && currentSizePlusSpare < maxThreads) {
      // Create another worker
      workers.addElement(createWorker(currentSizePlusSpare));
    }

    notify();
    return true;
  }
  return false;
}

public void replaceWorker(WorkerThread virtualWorker) {
  int workerIndex = virtualWorker.getIndex();
  // The new worker takes the old one's index, so slot positions keep matching worker indexes.
  workers.setElementAt(createWorker(workerIndex), workerIndex);
}
public synchronized void releaseRequest(WorkerThread virtualWorker, boolean wasServiced) {
  SocketElement element = virtualWorker.getTask();
  // No task means assignRequest never counted this worker, so busyCount is left alone.
  if (element == null) return;

  releaseThread();

  if (!wasServiced) {
    element.abort();
  }

  virtualWorker.clearTask();
}
/**
 * Refuses new requests until resume(); requests already queued or being served go on.
 */
public synchronized void suspend() {
  suspended = true;
}

public synchronized void resume() {
  suspended = false;
}

/**
 * True if a worker is serving a request or a request waits in the queue.
 */
public synchronized boolean hasPendingRequests() {
  return isBusy() || hasQueuedRequests();
}

public synchronized void shutdown() {
  flushQueue();

  Enumeration elements = workers.elements();
  while (elements.hasMoreElements()) {
    ((WorkerThread) elements.nextElement()).abort();
  }
}

public String describe() {
  return logFormat.format(new Object[] {
      (name + "                                   ").substring(0,35)
    , new Integer(maxThreads)
    , new Integer(busyCount)
    , new Integer(requestQueue.size())
  });
}
}
