/*
 * A read pool that limits how many active elements it holds at once. Active elements count as
 * flagged from addRequest until a worker takes them, then as active until release, and the sum
 * must stay below the flagged limit. Refused inactive elements are sent back for writing.
 */
package com.aldalor.apps.zoom.server.LpServer.core;

import com.aldalor.apps.zoom.server.LpServer.Module.Communication;
import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.config.ThreadNames;
import com.aldalor.apps.zoom.server.LpServer.exceptions.PropertyException;

public class ReadSocketThreadPool extends AbstractSocketThreadPool {

public ReadSocketThreadPool(String name, String maxFlaggedBlocksProperty, String maxStatelessProperty, String queueSizeProperty, Communication communication)
  throws PropertyException{
  // The thread cap is the sum of both properties, e.g. 4 flagged plus 6 stateless gives 10
  // workers, started one at a time.
  super(
  "ReadSocketThreadPool[" + name + "]",
  ServerGateway.getPropertyController().getIntProperty(maxFlaggedBlocksProperty)+ 
  ServerGateway.getPropertyController().getIntProperty(maxStatelessProperty),
  ServerGateway.getPropertyController().getIntProperty(queueSizeProperty),
  false,
  communication);
  maxFlagged = ServerGateway.getPropertyController().getIntProperty(maxFlaggedBlocksProperty);
}

private int maxFlagged;
private int flaggedCount;
private int activeCount;

private boolean hasCapacity() {
  // With maxFlagged 4, two queued plus two in service already blocks a further active element.
  return flaggedCount + activeCount < maxFlagged;
}

protected WorkerThread createWorker(int index) {
  return new ReadSocketThread(this, index);
}

private void decrementFlagged() {flaggedCount--;}
private void decrementActive() {activeCount--;}

public ThreadGroup getThreadGroup() {
  return ThreadNames.readThreadGroup;
}

public int getThreadPriority() {
  return Thread.NORM_PRIORITY + 2;
}
  private void incrementFlagged() {flaggedCount++;}
  private void incrementActive() {activeCount++;}

protected boolean hasPendingWork() {
  return true;
}
  protected boolean canAccept(SocketElement element) {
    if (element.isActive() && !hasCapacity()) {
      return false;
    }
    // Runs before the suspended and queue checks in the base class, so buffers are set up even for
    // an element refused later.
    element.initBuffers();
      return true;
  }

  protected void enqueueRequest(SocketElement element) {
  communication.ImplementSocketQueuePush(element);
}

public synchronized void assignRequest(WorkerThread worker) {
  super.assignRequest(worker);

  if (worker.getTask().isActive()) {
    decrementFlagged();
    ((ReadSocketThread)worker).setReady();
    incrementActive();
  }
}

public synchronized boolean addRequest(SocketElement request) {
  boolean isActive = request.isActive();

  if (!super.addRequest(request)) {
    if (!isActive) {
      // Only inactive elements are handed to the write queue; a refused active one is just
      // rejected.
      writeRequest(request);
    }
    return false;
  }

  if (isActive) {
    incrementFlagged();
  }

  return true;
}

public synchronized void releaseRequest(WorkerThread virtualWorker, boolean wasServiced) {
  SocketElement element = virtualWorker.getTask();
  if (element == null) return;

  if (((ReadSocketThread)virtualWorker).isReady()) decrementActive();

  super.releaseRequest(virtualWorker, wasServiced);
}
}
