package com.aldalor.apps.zoom.server.LpServer.core;

import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;

/** Local version of a thread used by the thread pool. */
abstract class WorkerThread extends Thread
{
    /** the thread pool this thread is part of. */
    protected AbstractSocketThreadPool owner;
    /** the task to assign this thread to. */
    protected SocketElement task;
    /** the index in the master task list. */
    private int index;

    /** Constructs the work and task threads used by the thread pool.
        
        @param owner
        the communications thread pool that presides over and maintains
        the thread instance of this constructor.
        @param name
        the name of this thread.
        @param index
        the index of this thread.
    */
    protected WorkerThread(AbstractSocketThreadPool owner, String name,
        int index)
    {
        // The thread joins the pool's thread group and is named with the pool name followed by the
        // given name.
        super(owner.getThreadGroup(),
            new StringBuffer(String.valueOf(
                owner.getName())).append(name).toString());
        this.index = index;
        this.owner = owner;
        SysLog.WriteDebugLog(new StringBuffer(
            String.valueOf(this.owner.getName())).append(
            ": Creating New Thread").toString());
        setPriority(this.owner.getThreadPriority());
        // start() runs inside the constructor, so run() may begin before a subclass constructor
        // has set its own fields.
        start();
    }

    /**
     * Aborts the this worker or task thread.
     * @see Thread#stop()
     */
    public void abort()
    {
        if (!isAlive()) return;
        SysLog.WriteDebugLog(new StringBuffer(
            String.valueOf(getName())).append(
            ": Aborting").toString());
        // if there's a task on this thread, also abort it
        if (task != null) task.abort();
        this.stop();
    }

    /**
     * Clear the task from the queue. This is used to clear it AFTER
     * it has been processed.
     */
    public void clearTask()
    {
        // After this, hasTask() returns false until setTask assigns another task.
        this.task = null;
    }

    /**
     * This method fetches the Worker Thread Index.
     *
     * @return
     *         the index given when this thread was constructed.
     */
    public int getIndex()
    {
        return index;
    }

    /** This operation fetches the Proxy Socket Element at the head of the
     * task queue of this Worker Thread.
     * @return a Proxy Socket Element at the head of the
     * task queue of this Work Thread.
     */
    public SocketElement getTask()
    {
        return task;
    }

    /**
     * Performs the work of this thread; implemented by subclasses.
     */
    public abstract void execute();

    /** Answers whether or not this thread has a task queued up for execution. */
    public boolean hasTask()
    {
        return this.task != null;
    }

    /** This method allows you to install a queue task that is to be executed
     * on this thread.
     * @param task the task to install. </b>DO NOT PASS NULL</b>.  Use
     * <code>clearTask()</code> to reset this value to null.
     */
    public void setTask(SocketElement task)
    {
        // Replaces any current task without aborting it.
        this.task = task;
    }

    /**
     * Runs only if and when the garbage collector finalizes this thread, which is not guaranteed.
     */
    protected void finalize() throws Throwable
    {
        SysLog.WriteDebugLog(new StringBuffer(
            String.valueOf(getName())).append(
            ": finalize").toString());
        task.abort();
        task = null;
    }
}
