/*
 * Pool worker that takes a SocketElement, sends its HttpResponse to the element's output stream,
 * then releases it and hands it to the pool's enqueueRequest. An IOException or RuntimeException
 * releases the element as unsuccessful, and the outer loop keeps the thread serving. Errors other
 * than ThreadDeath ask the pool for a replacement, and every Error is rethrown.
 */
package com.aldalor.apps.zoom.server.LpServer.core;

import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;

import java.io.IOException;

/** Represent worker thread for writing of response to Client. */
public class WriteSocketThread extends WorkerThread {
	
	public WriteSocketThread(WriteSocketThreadPool owner, int index) {
		super(owner, "Write SocketThread " + String.valueOf(index), index);
	}

	public void execute() {
	}


private void writeResponse() throws IOException {

   HttpResponse response = task.getBuffers();
	int state = response.getConnectionMode();
	// -1 means the response has no own mode and takes the socket's state
	if(state == -1)   response.setConnectionMode(task.getState());
    else task.setState(state);
	// The mode is settled before sending because writeHeaders writes Connection: close for -1 or
	// 0, keep-alive for 1, and no Connection header for 2.
	response.send(task.getOutputStream());

}

	public void run() {

		for (;;) {

			try {

				while (true) {

					SysLog.WriteDebugLog(getName()," Ready for new SocketElement");
					owner.assignRequest(this);

					SysLog.WriteDebugLog(getName(),": Performing write",task);
					writeResponse();

					SocketElement element = task;
					owner.releaseRequest(this, true);
					owner.enqueueRequest(element);
				}
			} catch (IOException | RuntimeException e) {
				owner.releaseRequest(this, false);
				SysLog.WriteDebugLog(getName(),": WriteSocketThread.run: ",e.getMessage());

			} catch (Error e1) {
				owner.releaseRequest(this, false);
				if (!(e1 instanceof ThreadDeath)) {
					SysLog.WriteDebugLog(getName()," :WriteSocketThread: run: ",e1.getMessage());
					owner.replaceWorker(this);
				}
				throw e1;
			}
		}	
	}
}
