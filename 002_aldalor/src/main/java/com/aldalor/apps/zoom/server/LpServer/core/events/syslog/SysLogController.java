package com.aldalor.apps.zoom.server.LpServer.core.events.syslog;

import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;

import java.io.File;

/**
 * Facade that forwards every logging call to the static SysLog module, so this controller keeps no
 * state of its own and initialize and shutdown have nothing to do.
 */
public class SysLogController implements com.aldalor.apps.zoom.server.LpServer.api.SysLogController {
  public SysLogController() {
  }

  /**
   * Log information about thread group provided
   * @param prefix the nesting depth written before the group name
   * @param group the thread group to log
   */
  private void logThreadGroup(final int prefix, final ThreadGroup group) {
    // log the group name prefixed with its nesting depth
    StringBuffer stringbuffer = new StringBuffer(String.valueOf(prefix));
    stringbuffer.append(" >>> TheadGroup: ");
    stringbuffer.append(group.getName());
    // Every line of the thread dump is written as a system log entry with severity 1020.
    writeSystemLog(stringbuffer.toString(), 1020);

    // log information about all the threads associated with thread group provided
    logThreads(group);
    
    // log all sub-groups
    ThreadGroup[] groups = new ThreadGroup[group.activeGroupCount()];
    // The array is sized from an estimate taken just before, so groups created in between are
    // dropped; only the returned count of slots is valid, which is why the loop stops at amount
    // rather than the array length.
    int amount = group.enumerate(groups, false);
    for (int i = 0; i < amount; i++)
      logThreadGroup(prefix + 1, groups[i]);
  }

  public void initialize() {
  }

  public void shutdown() {
  }

  public File[] getArchivedFiles() {
    return SysLog.GetArchivedFiles();
  }

  public String getSysLogFileName() {
    return SysLog.GetSysLogFileName();
  }

  public int getCriticalErrorCount() {
    return SysLog.NumberCriticalErrorsLogged();
  }

  public String startNewLogFile() {
    // An empty name is passed through, and the name chosen for the new file is returned.
    return SysLog.StartNewLogFile("");
  }

  public void writeDebugLog(String s) {
    // Debug, informative and tracking messages written without a severity go out with severity 0.
    int severity = 0;
    SysLog.WriteDebugLog(s, severity);
  }

  public void writeCriticalErrorLog(String s, int severity) {
    SysLog.WriteCriticalErrorLog(s, severity);
  }

  public void writeMessage(int type, String s, int severity) {
    SysLog.WriteMessage(type, s, null, null, severity);
  }

  public void writeInformativeLog(String s) {
    int severity = 0;
    SysLog.WriteInformativeLog(s, severity);
  }

  public void writeInformativeLog(String s, int severity) {
    SysLog.WriteInformativeLog(s, severity);
  }

  public void writeSystemLog(String s, int severity) {
    SysLog.WriteSystemLog(s, severity);
  }
  
  /**
   * This private method outputs the threads information associated with particular thread group provided
   * @param group the thread group which describes threads associated to
   */
  private void logThreads(ThreadGroup group) {
    // map all the active threads associated with this group
    // into the array of Thread objects
    Thread[] threads = new Thread[group.activeCount()];
    // The active count is only an estimate; enumerate fills at most the array length and returns
    // how many slots hold threads, so the trailing slots may stay null.
    int amount = group.enumerate(threads, false);

    // log information about each thread
    for (int j = 0; j < amount; j++) {
      Thread thread = threads[j];
      StringBuffer buffer = new StringBuffer(thread.toString());
      buffer.append(", isAlive = ");
      buffer.append(thread.isAlive());
      buffer.append(" ,isInterrupted = ");
      buffer.append(thread.isInterrupted());
      buffer.append(" ,isDaemon = ");
      buffer.append(thread.isDaemon());
      // One system log line per thread directly in this group, with its alive, interrupted and
      // daemon flags.
      writeSystemLog(buffer.toString(), 1020);
    }
  }

  /**
   * Walks up from the calling thread's group to the root group, then logs the whole tree depth
   * first starting at depth 0, so every visible thread in the JVM is listed.
   */
  public void dumpThreadGroups() {
    // get the thread associated with current running process
    Thread thread = Thread.currentThread();
    // gets the thread's thread group
    ThreadGroup group = thread.getThreadGroup();
    // get the parent thread group
    ThreadGroup parent = group.getParent();
    // while the parent thread group is not null, move up to it
    // until the root thread group is reached
    while (parent != null) {
      group = parent;
      parent = group.getParent();
    }
    // Group here is the root, because the loop exits only once the parent is null.
    logThreadGroup(0, group);
  }

  public void writeTrackingLog(String s) {
    int severity = 0;
    SysLog.WriteTrackingLog(s, severity);
  }

  public void writeTrackingLog(String s, int severity) {
    SysLog.WriteTrackingLog(s, severity);
  }
}
