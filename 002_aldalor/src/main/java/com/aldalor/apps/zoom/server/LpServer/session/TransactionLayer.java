/*
 * Forms a tree of session layers, each with an id, start and last-activity times, two Statistics
 * counters, user properties and an optional render policy. Most record and count methods update
 * this layer's counters and then call the same method on the parent, so each event rolls up to the
 * root; recordDataType and recordNamed touch only this layer. Render policy lookup walks up the
 * parent chain to the nearest layer that has one. Children sit in a table keyed by id and are
 * added only through addChild.
 */
package com.aldalor.apps.zoom.server.LpServer.session;

import com.aldalor.apps.zoom.server.LpServer.Module.Environment;
import com.aldalor.apps.zoom.server.LpServer.core.Assert;
import com.aldalor.apps.zoom.server.LpServer.core.RenderPolicy;
import com.aldalor.apps.zoom.server.LpServer.api.GraphicsState;
import com.aldalor.apps.zoom.server.LpServer.api.SessionInfo;

import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class TransactionLayer implements SessionInfo
{
	public static final int TYPE_REQUEST = 1;
	public static final int TYPE_SESSION = 2;
	public static final int TYPE_COMMAND = 3;
	public static final int TYPE_IMAGE = 4;
	public static final int TYPE_OTHER = 5;

	protected static final Object LOCK = new Object();

	protected Statistics requestCounters;
	protected Statistics commandCounters;

	/**
	 * Shared by all layers, and init pre-increments it, so the first layer created gets id 1.
	 */
	private static long idCounter = 0;
	private boolean active = true;
	private TransactionLayer parent = null;
	/**
	 * Created lazily by addChild; hasChildren treats null and empty the same.
	 */
	private Hashtable children = null;
	/**
	 * Created lazily by setUserProperty; until then the lookup and remove methods return null.
	 */
	private Hashtable properties = null;
	private RenderPolicy renderPolicy = null;
	private long startTime;
	private long lastTime;
	private Long id;

	public TransactionLayer()
	{
		startTime = Environment.GetTime();
		init();
	}

	/**
	 * Does not register itself with the parent, so the caller must also call addChild on the
	 * parent.
	 */
	public TransactionLayer(TransactionLayer parent, long startTime)
	{
        this.parent = parent;
		this.startTime = startTime;
		init();
	}

	protected void addChild(TransactionLayer child)
	{
		if(children == null)
			children = new Hashtable();
		// Keyed by the child's current id, so a second child with the same id replaces the first,
		// and calling setId on a child after adding it means removeChild no longer finds it.
		children.put(child.id,child);
	}

	public void recordEvent(int type, long sessionTime)
	{
		requestCounters.subtractRequests(type);
		if (hasParent())
			parent.recordEvent(type,sessionTime);
		// Runs after the counters at every level are updated, and itself walks up the chain again
		// to stamp the time on each ancestor.
		setLastTime(sessionTime);
	}

	protected void countSession(int type)
	{
		requestCounters.subtractSessionCommands(type);
		if (hasParent())
			parent.countSession(type);
	}
	protected void countImage(int type)
	{
		requestCounters.subtractSessionImages(type);
		if (hasParent())
			parent.countImage(type);
	}
	protected void countCommand(int type)
	{
		requestCounters.subtractSessions(type);
		if (hasParent())
			parent.countCommand(type);
	}

	protected void dump(PrintWriter pw,String tab)
	{
		// Prints this layer, then its properties and its children one tab deeper, so the whole
		// subtree is indented by depth; each property key is cast to String here.
		pw.println(tab+"TransactionLayer Id:"+": "+id);
		tab = tab + "\t";
		if(properties != null)
		{
			Enumeration keys = properties.keys();
			 while(keys.hasMoreElements())
			 {
			 	String key = (String) keys.nextElement();
			 	pw.println(tab+key+"="+getUserProperty(key));
			 }
		}
		if(!hasChildren()) return ;
		Enumeration ch = getChildren();
		while(ch.hasMoreElements())
		{
			TransactionLayer t = (TransactionLayer) ch.nextElement();
			t.dump(pw,tab);
		}
	}

	protected Enumeration getChildren()
	{
		// Returns null rather than an empty enumeration when there are no children, so callers
		// check hasChildren first, as dump and completeChildren do.
		Enumeration e = null;
		if(hasChildren())
			e = children.elements();
		return e;
	}

	protected int getChildCount()
	{
		int count = 0;
		if(hasChildren())
			count = children.size();
		return count;
	}

	protected Statistics getRequestCounters()				{return requestCounters;}
	protected long getLastTime()							{return lastTime;}
	protected TransactionLayer getParent()					{return parent;}
	public  RenderPolicy resolveRenderPolicy()
	{
		// A layer's own policy wins, otherwise the nearest ancestor's; a root without one returns
		// null. For example, a child with no policy under a parent holding P returns P.
		if(renderPolicy != null || parent == null)
			return renderPolicy;
		else
			return parent.resolveRenderPolicy();
	}
    protected Statistics getCommandCounters()				{return commandCounters;}
	protected long getStartTime()							{return startTime;}
	protected boolean hasChildren()							{return !(children == null || children.isEmpty());}

	protected void setLastTime(long sessionTime)
	{
	    lastTime = sessionTime;
	    if (hasParent())
		    parent.setLastTime(sessionTime);
	}

	protected void recordRejected(int type)
	{
		this.requestCounters.addRequests(type);
		this.commandCounters.addRequests(type);
		if(hasParent())
			parent.recordRejected(type);
	}
	protected void recordAccepted(int streamType)
	{
		requestCounters.addSessionCommands(streamType);
		commandCounters.addSessionCommands(streamType);
		if (hasParent())
			parent.recordAccepted(streamType);
	}
	protected void recordResult(int streamType)
	{
		requestCounters.addSessionImages(streamType);
		commandCounters.addSessionImages(streamType);
		if (hasParent())
			parent.recordResult(streamType);
	}
	protected void recordType(int count)
	{
		requestCounters.addSessions(count);
		commandCounters.addSessions(count);
		if (hasParent())
			parent.recordType(count);
	}
	protected void recordDataType(int type)
	{
		// Only this layer's commandCounters change here; nothing reaches the parent.
		commandCounters.addUniqueImages(type);
	}
	protected void recordNamed(String name, int count)
	{
	    commandCounters.addImageBytes(name,count);
	}

	private void init()
	{
	    // Both constructors run this, so lastTime starts equal to startTime and each layer gets
	    // fresh counters.
	    id = new Long(++idCounter);
		lastTime = startTime;
		this.requestCounters = new Statistics();
		this.commandCounters = new Statistics();
	}

	protected boolean hasParent()
	{ return parent != null; }

	protected boolean isActive()
	{ return active; }

	protected boolean removeChildById(long cid)
	{
		if(!hasChildren())
			return false;
		// A new Long matches the stored key because Long equality compares values.
		children.remove(new Long(cid));
		return true;
	}

	protected boolean removeChild(TransactionLayer child)
	{
		if(!hasChildren())
			return false;
		TransactionLayer _child = (TransactionLayer) children.remove(child.id);
		if(_child == null)
			return false;
		return true;
	}

	/**
	 * In this class it calls Assert.fail, and completeChildren calls it on every child.
	 */
	protected void setCompleted()
	{ Assert.fail("TransactionLayer: SetCompleted: Should never reach this method"); }

	protected void setId(long value)
	{ id = new Long(value); }

	protected void deactivate()
	{ active = false; }

	protected void completeChildren()
	{
		 if(hasChildren())
		 {
			Enumeration e = getChildren();
			while(e.hasMoreElements())
			{
				TransactionLayer t = (TransactionLayer) e.nextElement();
				// Each child is marked completed before it is taken out of this layer's table.
				t.setCompleted();
				removeChild(t);
			}
		 }
	}


	/**
	 * Each layer's lock is held while the parent's lock is taken in turn, climbing to the root.
	 */
	protected synchronized void recordCommand(int bodyLength)
	{
		commandCounters.addBytes(bodyLength);
		if (hasParent())
			parent.recordCommand(bodyLength);
	}

    public void clearRenderPolicy()
    { renderPolicy = null; }

    public long      		getId()                       {return id.longValue();}
    public Date      		getLastDate()                 {return new Date(lastTime);}
    /**
     * Clones the policy that resolveRenderPolicy finds, which may belong to an ancestor rather
     * than this layer.
     */
    public GraphicsState  	getRenderPolicy()             {return (RenderPolicy)(resolveRenderPolicy()).clone();}
    public long      		getRequestCount()             {return requestCounters.getAverageTime();}
    public long      		getSessionCommandCount()      {return requestCounters.getMaxTime();}
    public long      		getSessionCount()             {return requestCounters.getTotal();}
    public long      		getSessionImageCount()        {return requestCounters.getMinTime();}
    public Date      		getStartDate()                {return new Date(startTime);}

	public Object getUserProperty(Object key)
    {
        if(properties == null)
        	return null;
        return properties.get(key);
    }

    public Object removeUserProperty(Object key)
    {
        if(properties == null)
        	return null;
        return properties.remove(key);
    }

    /**
     * The cast means any GraphicsState that is not a RenderPolicy throws ClassCastException.
     */
    public void setRenderPolicy(GraphicsState renderPolicy)
    { this.renderPolicy = (RenderPolicy) renderPolicy; }

    public Object setUserProperty(Object key, Object value)
    {
        if(properties == null)
        	properties = new Hashtable();
       // Returns the value previously stored under the key, or null; as with any Hashtable, a null
       // key or value throws NullPointerException.
       return properties.put(key,value);
    }
}
