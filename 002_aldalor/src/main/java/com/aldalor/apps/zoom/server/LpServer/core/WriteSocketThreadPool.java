/*
 * Thread pool of WriteSocketThread workers that send responses. Each element is then routed back
 * to reading or closed. Worker priority is normal plus two. hasPendingWork and canAccept always
 * answer true.
 */
package com.aldalor.apps.zoom.server.LpServer.core;

import com.aldalor.apps.zoom.server.LpServer.Module.Communication;
import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.exceptions.PropertyException;
import com.aldalor.apps.zoom.server.LpServer.config.ThreadNames;

public class WriteSocketThreadPool extends AbstractSocketThreadPool {
	
	private static final int BUFFER_SIZE = 1024;

	public WriteSocketThreadPool(	
		String poolName,
    	String maxThreadsProperty,
    	String queueSizeProperty,
		
		Communication communication
    )
	throws PropertyException
	{
	   // Thread and queue limits are looked up by the passed property names, and a
	   // PropertyException from that lookup propagates out of the constructor.
	   super(
			new StringBuffer("WriteSocketThreadPool[").append(poolName).append("]").toString(),
			ServerGateway.getPropertyController().getIntProperty(maxThreadsProperty),
			ServerGateway.getPropertyController().getIntProperty(queueSizeProperty),
			false, communication);
	}

	protected WorkerThread createWorker(int index) {
		return new WriteSocketThread(this, index);
	}

	public ThreadGroup getThreadGroup() {
		return ThreadNames.writeThreadGroup;
	}

	public int getThreadPriority() {
		return Thread.NORM_PRIORITY +2;
	}

	protected boolean hasPendingWork() {
		return true;
	}

	protected boolean canAccept(SocketElement element) {
		return true;
	}

	protected void enqueueRequest(SocketElement element) {
		if (element.isActive()) {  //check if client is not disconnected
			// After a write, a still-connected element goes back to the read queue to carry its
			// next request; a failed push aborts it.
			if (!communication.ReadSocketQueuePush(element)){	//error in queue				
			   element.abort();
			}
		}
	   else {
			element.close();		//client already disconnected
		}
	}
}
