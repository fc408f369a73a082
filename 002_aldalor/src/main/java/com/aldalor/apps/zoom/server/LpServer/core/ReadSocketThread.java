package com.aldalor.apps.zoom.server.LpServer.core;

import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;

import java.io.DataInputStream;
import java.io.IOException;

/** Represent worker thread for reading requests from Client. */
public class ReadSocketThread extends WorkerThread {
	private boolean ready;
	
	public ReadSocketThread(ReadSocketThreadPool owner, int index) {
		super(owner, "Read SocketThread " + String.valueOf(index), index);
	}

	public void execute() {
		// Each new task starts not ready until setReady is called.
		ready = false;
	}

	public boolean isReady() {
		return ready;
	}

	private boolean readRequest() throws IOException {

		DataInputStream inputStream = task.getInputStream();
		HttpRequest request = task.getHandler();
		/* read from socket and fill the request */

		if (!request.readRequest(inputStream))
			return false;
 
		// The client address is stored with the request so later handling can read it.
		request.put(
			"ip_address",
			task.getSocket().getInetAddress().getHostAddress()); 

	/* HTTP/1.1 keeps the connection unless it asks to close,
	 * other versions only on an explicit keep-alive */

		// reset the connection state for each request
		task.setState(0);

		String version = (String) request.get("version");
		String conType = (String) request.get("connection");

		// A request without a version entry throws NullPointerException here.
		if(version.equals("HTTP/1.1"))
		{
			// For HTTP/1.1 any Connection value except close, or no header at all, gives
			// persistent mode 2.
			if(((conType!=null) && (!conType.toLowerCase().equals("close")))
				|| (conType == null)) //support persistent connection
			{ task.setState(2); }
		}
		else  //other versions
		{
			// For other versions only an explicit keep-alive gives mode 1; otherwise the state
			// stays 0 and the connection closes.
			if((conType !=null)
			&&(conType.toLowerCase().equals("keep-alive")))
			{ task.setState(1); }
		}

		return true;

	}

	public void setReady() {
		ready = true;
	}

	public void run() {

		for (;;) {
			try {

				while (true) {
					SysLog.WriteDebugLog(getName(),": Ready for new SocketElement");
					owner.assignRequest(this);
					SysLog.WriteDebugLog(getName(),": Performing read",task);

					boolean success = readRequest();

					SocketElement element = task;
					owner.releaseRequest(this, success);
					if (success) {
						owner.enqueueRequest(element);
					}
				}

			} catch (IOException | RuntimeException e) {
				// A malformed request (e.g. a request line without a blank) closes its connection;
				// the worker goes on with the next one.
				owner.releaseRequest(this, false);
				SysLog.WriteDebugLog(getName(),": ReadSocketThread.run: ",e.getMessage());

			} catch (Error e1) {
				owner.releaseRequest(this, false);
				if (!(e1 instanceof ThreadDeath)) {
					SysLog.WriteDebugLog(getName(),": ReadSocketThread: run: ",e1.getMessage());
					owner.replaceWorker(this);
				}
				throw e1;
			}
		}
	}
	
}
