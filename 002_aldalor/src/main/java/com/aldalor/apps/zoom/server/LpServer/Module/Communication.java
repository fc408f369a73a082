package com.aldalor.apps.zoom.server.LpServer.Module;

import com.aldalor.apps.zoom.server.LpServer.core.PortException;
import com.aldalor.apps.zoom.server.LpServer.core.ReadSocketThreadPool;
import com.aldalor.apps.zoom.server.LpServer.core.ServerSocketThread;
import com.aldalor.apps.zoom.server.LpServer.core.SocketElement;
import com.aldalor.apps.zoom.server.LpServer.core.SocketThreadPool;
import com.aldalor.apps.zoom.server.LpServer.core.WriteSocketThreadPool;
import com.aldalor.apps.zoom.server.LpServer.properties.PropertiesManager;
import com.aldalor.apps.zoom.server.LpServer.exceptions.PropertyException;

import java.util.Enumeration;
import java.util.Vector;

/** class Communication
 * The Communication module is responsible for accepting connection requests at a 
 * specified socket address, and then queuing the requests into thread pools that 
 * read, process and write the IIP requests received at each socket.
 *
 * <P>Communication leads each connection through 3 stages:<UL>
 *    <LI>READ: read the client's request from the socket.
 *    <LI>IMPLEMENT: execute the operations requested to generate output data
 *    <LI>WRITE: write the resulting output data back to the remote user
 *    </UL>
 *
 *   Each stage is managed by a separate thread pool.
 */

public class Communication implements Runnable {
  /** The name of the property that supplies the server binding. */
  private static final String bindingPrefix = "ServerBinding";
  /** The character that terminates a binding id. */
  private static final char idTerminator = '.';

  /** The character that separates the hostname from the port. */
  private static final char hostPortSeparator = ':';


  /** Pool of threads for read operations. */
  private ReadSocketThreadPool readQueue; 
  /** Pool of threads for implementation operations. */
  private SocketThreadPool processQueue;
  /** Pool of threads for Write operations. */
  private WriteSocketThreadPool writeQueue;

  /** The ServerGateway's property manager. */
  private PropertiesManager propertyController = 
    ServerGateway.getPropertyController();

  /** List of ServerSocketThreads, one per open binding. */
  private Vector bindings;

  /** Define the hostname and port number of the default binding.
   */
  private int bindPort;
  private String bindAddress;

  /** A string name uniquely identifying this module. For example, this string might 
   *  be "IIP".
   */
  private String poolName;
  /** The object to hand each read connection to once read is complete. */
  private ReceiveRequests receiver;
  /** The read timeout handed to each binding. */
  private int readTimeout;

  /** If asked to shutdown, we wait at most shutdownWaitMillis for pending requests 
   *  before actually shutting down.
   */
  private int shutdownWaitMillis;

  /** Create a new object with queues for receiving client connections, reading requests
      and	writing responses that match the description supplied in the ServerGateway 
	property manager.
     @param receiver [I] the object which will consume an input stream.
     @param ipAddressProperty [I] the name of a property describing an ip address
	 @param portProperty [I] the name of a property describing a port number
     @param readMaxThreadsProperty [I] the name of a property, the value of which describes
     			the maximum number of threads to create for reading from the socket
     @param keepAliveMaxThreadsProperty [I] the name of a property, the value of which describes
     			the maximum number of threads to create for keeping connections alive
	 @param readTimeoutProperty [I] the name of a property, the value of which describes
	 		the amount of time to wait for IIP commands to arrive (such as "IIP.ReadTimeout")
     @param watchdogTickProperty [I] the name of a property, the value of which describes
     			the interval between watchdog ticks to be used by the
     			threads that will service the ImplementSocketQueue.
     @param spawnAfterTicksProperty [I] the name of a property, the value of which describes
     			the number of ticks to wait before spawning a new thread to service the
     			pending requests in the ImplementSocketQueue.
     @param implementMaxThreadsProperty [I] the name of a property, the value of which describes
     			the maximum number of threads to create for implementing socket objects
     @param writeMaxThreadsProperty [I] the name of a property, the value of which describes
     			the maximum number of threads to create for writing socket objects
	 @param poolName [I] a name describing the type of traffic
	 		to be handled by this request ready queue group.
	 @param requestIsIip [I] true to use the IIP queue size properties, false for the
	 		Admin ones.
	 @exception CommunicationException if no binding could be opened.
	 @exception PropertyException if there is a problem retrieving the system properties
	 			needed to create the socket queues.
   */ 
  public Communication (final ReceiveRequests receiver, 
                        final String ipAddressProperty,
                        final String portProperty, 
                        final String readMaxThreadsProperty, 
                        final String keepAliveMaxThreadsProperty, 
                        final String readTimeoutProperty, 
                        final String watchdogTickProperty, 
                        final String spawnAfterTicksProperty, 
                        final String implementMaxThreadsProperty, 
                        final String writeMaxThreadsProperty, 
                        final String poolName, 
                        final boolean requestIsIip)
  throws CommunicationException, PropertyException {

    // The pool name also selects which binding properties apply (keys ending in
    // "<poolName>.Address") and prefixes every log line from this module.
    this.poolName = poolName;
    this.receiver = receiver;
    // Read before the bindings are opened, because each ServerSocketThread receives this timeout
    // when it is created.
    this.readTimeout = propertyController.getIntProperty(readTimeoutProperty);

    // Iip requests and Admin requests each have their own set of queue size properties.
    if (requestIsIip) {
      // The pools are given this object so they can hand finished work on through the Push methods
      // below.
      readQueue=new ReadSocketThreadPool(this.poolName, 
                                         readMaxThreadsProperty, 
                                         keepAliveMaxThreadsProperty,
                                         "MGIServer.Iip.Queue.ReadSize", 
                                         this);
      processQueue = new SocketThreadPool(this.poolName, 
                                          implementMaxThreadsProperty,
                                          watchdogTickProperty,
                                          spawnAfterTicksProperty,
                                          "MGIServer.Iip.Queue.ProcessSize", 
                                          this);
      writeQueue = new WriteSocketThreadPool(this.poolName, 
                                             writeMaxThreadsProperty,
                                             "MGIServer.Iip.Queue.WriteSize", 
                                             this);
    }
    else {
      readQueue = new ReadSocketThreadPool(this.poolName, 
                                           readMaxThreadsProperty, 
                                           keepAliveMaxThreadsProperty,
                                           "MGIServer.Admin.Queue.ReadSize", 
                                           this);
      processQueue = new SocketThreadPool(this.poolName, 
                                          implementMaxThreadsProperty,
                                          watchdogTickProperty,
                                          spawnAfterTicksProperty,
                                          "MGIServer.Admin.Queue.ProcessSize", 
                                          this);
      writeQueue = new WriteSocketThreadPool(this.poolName, 
                                             writeMaxThreadsProperty,
                                             "MGIServer.Admin.Queue.WriteSize", 
                                             this);
    }

    // The default binding is the address and port the two properties name; no address listens on
    // every local interface.
    this.bindAddress = propertyController.getProperty(ipAddressProperty);
    this.bindPort = propertyController.getIntProperty(portProperty);

    bindings = new Vector();

    // This must come last: bindings start accepting connections at once, so the queues and the
    // receiver have to exist first.
    startBindings();
  }

  /** Terminate the ServerSocketThreads which receive connections and shutdown
      the pools which these connections will be queued into.
   */
  private synchronized void closeBindings() {
    // The read queue is not shut down here because StopAllCommunication has already shut it down
    // and set it to null before this runs.
    processQueue.shutdown();
    // Setting this to null makes ImplementSocketQueuePush return false instead of queueing onto a
    // stopped pool.
    processQueue = null;
    SysLog.WriteDebugLog("ImplementThreadPool stopped");

    writeQueue.shutdown();
    // Setting this to null makes WriteSocketQueuePush return false for responses finished after
    // shutdown.
    writeQueue = null;
    SysLog.WriteDebugLog("WriteThreadPool stopped");

    ServerSocketThread binding;
    Enumeration bindingEnumeration = bindings.elements();
    while ((bindingEnumeration != null) && (bindingEnumeration.hasMoreElements())) {
      try{
        // A PortException from one binding is only logged, so the remaining bindings are still
        // closed.
        binding = (ServerSocketThread) bindingEnumeration.nextElement();
        binding.close();
      }
      catch (PortException e){
        SysLog.WriteDebugLog(getPoolName() + ": CloseBindings: " + e.getMessage());
      }
    }
    // After this the binding list is empty, so NeedRestart returns true for any address and port.
    bindings.removeAllElements();
    SysLog.WriteDebugLog(getPoolName() + ": bindings closed");
  }

  /** Resume the processing of requests arriving at the bindings by releasing the 
   *   socket-listening threads and the read and implement queues that were suspended.
   * @exception CommunicationException if there is a problem "un-suspending" a binding.
   */
  public synchronized void ContinueCommunications()
  throws CommunicationException {
    ServerSocketThread binding;
    // The queues take requests again before the bindings accept new connections.
    readQueue.resume();
    processQueue.resume();
    Enumeration bindingEnumeration = bindings.elements();
    while ((bindingEnumeration != null) && (bindingEnumeration.hasMoreElements())){
      binding = (ServerSocketThread) bindingEnumeration.nextElement();
      binding.resumeAccepting();
    }
    SysLog.WriteDebugLog(getPoolName() + ": bindings resumed");
  }
  private String getPoolName() {
  	return poolName + " Pool";
  }

  /** Test whether the ImplementQueue has any threads currently processing any 
	 requests or whether there are any requests waiting to be assigned to a thread. 
	 @return true if there are pending requests in the process list. */
  private boolean hasPendingRequests() {
    // This throws if called after closeBindings, because processQueue is null by then; run() only
    // calls it before closing.
    return processQueue.hasPendingRequests();
  }

  /// <summary>
  /// Puts a connected socket on the implement queue for the next available thread.
  /// </summary>
  /// <param name="s">the <see cref="SocketElement"/> to place on the queue</param>
  /// <returns><c>true</c> if this socket was successfully queued.</returns>
  public boolean ImplementSocketQueuePush(SocketElement s){
    // The queue is null once shutdown has begun, so late callers get false.
    if (processQueue == null)
        return false;

    SysLog.WriteDebugLog("Pushing to implement queue", s);
    return processQueue.addRequest(s);
  }

  /// <summary>
  /// Verify if the binding of <paramref name="bindAddress"/> and <paramref name="port"/>
  /// differs from all current bindings.
  /// </summary>
  /// <param name="bindAddress">The address to bind to</param>
  /// <param name="port">The port to bind to</param>
  /// <returns>false if the bindAddress and port match one of the current bindings.</returns>
  public synchronized boolean NeedRestart(String bindAddress, int port){
    ServerSocketThread binding;
    Enumeration bindingEnumeration = bindings.elements();
    while ((bindingEnumeration != null) && (bindingEnumeration.hasMoreElements())) {
      binding = (ServerSocketThread) bindingEnumeration.nextElement();
      String address = binding.getBindAddress();
      // The port must match exactly, while the address is compared without regard to case. A null
      // bindAddress matches any binding on that port, but a binding whose own address is null
      // matches only a null bindAddress.
      if (port == binding.getPort())
      {
        if (bindAddress != null) {
          if (address != null && bindAddress.equalsIgnoreCase(address))
            return false;
        }
        else {
          return false;
        }
      }
    }
    return true;
  }

  /** Create and open a binding at the selected hostname and port.
     @param bindNumber id of the binding
     @param address hostname to bind at.
     @param portNumber integer port number to bind at
     @exception PortException if the binding can not be created.
  */
  private void addBinding(int bindNumber, String address, int portNumber)
    throws PortException {
    // The binding name is "ServerBinding" followed by the id, for example "ServerBinding3"; the
    // default binding is "ServerBinding0".
    ServerSocketThread socket = new ServerSocketThread(this.poolName,
                                 bindingPrefix+bindNumber, 
                                 address, 
                                 portNumber, 
                                 receiver, 
                                 this.readTimeout, 
                                 this);
    socket.open();
    // The binding is added to the list only after open() succeeds, so the list holds only opened
    // bindings.
    bindings.addElement(socket);
  }

  /** Put the system into the suspended state by prohibiting any new requests
   *	entering the system and suspending the read and implement queues.
   *    Call ContinueCommunications() to resume the bindings and the queues.
   */
  public synchronized void PauseAllCommunication() {
    // New connections are stopped first, so nothing new reaches the read and implement queues
    // while they are being suspended. The write queue keeps running.
    suspendBindings();
    readQueue.suspend();
    processQueue.suspend();
  }

  // push socket onto the queue for the proper sort of thread
  public boolean ReadSocketQueuePush(SocketElement s){
    // The queue is null once StopAllCommunication has run.
    if (readQueue == null)
        return false;
    SysLog.WriteDebugLog("Pushing to read queue", s);
    return readQueue.addRequest(s);
  }

  /**
   * Opens the default binding, then one binding for each
   * "MGIServer.ServerBinding<id>.<...><poolName>.Address" property. A binding that fails is only
   * logged; the method throws only if no binding at all could be opened.
   */
  private void startBindings() 
  throws CommunicationException{
    String address;
    int bindNumber, portNumber, bindingIdLength;
    String binding, bindingProperty, portString; 
    Enumeration propertyNames;
    int indexLocation;

    try{
      // If the default binding fails, the configured bindings are still tried.
      addBinding(0, this.bindAddress, this.bindPort); /* default binding */
    }
    catch (PortException e){
      SysLog.WriteCriticalErrorLog(getPoolName() + ": StartBindings: " + e.getMessage(), 2011);
    }

    // the binding id follows the full "MGIServer.ServerBinding" prefix
    bindingIdLength = ("MGIServer."+bindingPrefix).length();

    propertyNames = propertyController.getPropertyNames("MGIServer."+bindingPrefix+"*");
    while ((propertyNames != null) && (propertyNames.hasMoreElements())){
      binding = (String) propertyNames.nextElement();

      // This is -1 when there is no '.' after the id, so the substring call below would throw
      // StringIndexOutOfBoundsException, which is not caught here.
      indexLocation = binding.indexOf(idTerminator, bindingIdLength);
      if (binding.endsWith(this.poolName+".Address")){
        bindNumber = -1;
        try{
          // For example, "MGIServer.ServerBinding3.IIP.Address" gives the id 3.
          bindNumber = Integer.parseInt(binding.substring(bindingIdLength, indexLocation));
        }
        catch(NumberFormatException e){
          // illegal bindNumber -- this binding cannot be used.
          SysLog.WriteDebugLog(getPoolName() + ": StartBindings: Illegal binding id: " + 
          e.getMessage());
          // A non-numeric id skips this property only; the other bindings are still tried.
          continue;
        }
        
        address=null;
        // This is null if the property has no value, and indexOf would then throw.
        bindingProperty = propertyController.getProperty(binding);

        indexLocation = bindingProperty.indexOf(hostPortSeparator);
        // A value with no ':' at position 1 or later is read as a port only, and the address stays
        // null. For example, "host:8080" gives "host" and 8080, while "8080" gives a null address
        // and 8080.
        if (indexLocation > 0) {//there are at least 2 chars & a ":" so parsing can work.
          address = bindingProperty.substring(0,indexLocation).trim();
          portString =  bindingProperty.substring(indexLocation+1).trim();
        }
        else {
          portString = bindingProperty.trim();
        }
        try{
          portNumber = Integer.parseInt(portString);
          addBinding(bindNumber, address, portNumber);     
        }
        catch(NumberFormatException e) {
          SysLog.WriteDebugLog(getPoolName() + ": StartBindings: " + 
            bindingPrefix+bindNumber + e.getMessage());
          continue;
        }
        catch(PortException e) {
          SysLog.WriteCriticalErrorLog(getPoolName() + ": StartBindings: " 
                   + e.getMessage(), 2011);
        }
      } // endif bindingProperty.Address
    } // endwhile bindings properties
    // This throws only when even the default binding failed to open.
    if (bindings.size() == 0) {
      throw new CommunicationException(getPoolName() + ": Unable to open bindings on any defined binding property");
    }
    SysLog.WriteDebugLog(getPoolName() + ": bindings started");
  } // endmethod startBindings

  /** Put the system into a state that will allow requests to exist the system, but
	 will disallow any new requests entering the system. A separate thread then
	 waits for the pending requests and closes the bindings.
    @param waitMillis the number of milliseconds to wait at most for pending
	   requests before actually shutting down.
   */
  public synchronized void StopAllCommunication(int waitMillis){
    shutdownWaitMillis = waitMillis;
    suspendBindings();
    // The read pool is shut down at once, so no new reads start. The implement pool is only
    // suspended, so the requests already in it can drain in run().
    readQueue.shutdown();
    readQueue = null;
    SysLog.WriteDebugLog("ReadThreadPool stopped");

    processQueue.suspend();
    // Draining happens on a separate thread, so this synchronized method returns without waiting
    // for up to waitMillis.
    Thread requestFinishThread = 
      new Thread(this, "request finish " + poolName);
    requestFinishThread.setPriority(Thread.NORM_PRIORITY);
    requestFinishThread.start();
  }

  /** Prohibit new requests from entering the queue at the ServerSocketThreads.
   */
  private void suspendBindings() {
    ServerSocketThread binding;
    Enumeration bindingEnumeration = bindings.elements();
    while ((bindingEnumeration != null) && (bindingEnumeration.hasMoreElements())){
      binding = (ServerSocketThread) bindingEnumeration.nextElement();
      binding.pauseAccepting();
    }
    SysLog.WriteDebugLog(getPoolName() + ": bindings suspended");
  }

  /** push response onto the write queue so that its results can be written to the socket.
      @param s [I] the SocketElement which has a socket ready to write to, and
		    and output bytes.
      @returns true if the element was successfully added to the write queue.
   */
  public boolean WriteSocketQueuePush(SocketElement s){
    if (writeQueue == null)
        return false;

    SysLog.WriteDebugLog("Pushing to write queue", s);
    return writeQueue.addRequest(s);
  }

  /** Wait until all requests in the ImplementQueue are finished processing or the
	 shutdown wait has elapsed, and then close the ServerSocketThreads at each binding
	 associated with this module.
    */
  public void run(){
    // The loop polls every 100 ms while time remains. For example, 1000 ms allows about 10 polls.
    // It exits early when the queue is empty, when the time is used up, or when the thread is
    // interrupted.
    while (hasPendingRequests()){
      try{
        if (shutdownWaitMillis > 0) {
          Thread.sleep(100); /* wait 0.1 seconds for an Implement thread to finish */
          shutdownWaitMillis -= 100;
          continue;
        }
      }
      catch(InterruptedException e){
        SysLog.WriteDebugLog("RequestFinishThread: interrupted:" + e.getMessage());
      }
      break;
    }

    closeBindings();
    // This deregisters the pool only after its bindings and pools have been closed.
    ServerGateway.getStateController().onModuleStopped(poolName);
  }

  /** Replace the ReceiveRequests-derived object that this module will give input
      streams to.
   */
  public void setReceiveRequests(ReceiveRequests receiver) {
    // Bindings already open keep the receiver they were built with; only bindings created later
    // use this one.
    this.receiver = receiver;
  }

}
