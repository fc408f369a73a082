/*
 * A session inside an application that holds its images as children. acquireImage finds an active
 * image with the same machine key and path, or creates and registers one, then counts a use on it.
 * setCompleted completes the children, counts on the parent and fires the session-ended event.
 */
package com.aldalor.apps.zoom.server.LpServer.session;

import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.api.SessionInfoEx;
import com.aldalor.apps.zoom.server.LpServer.api.Statistics;
import com.aldalor.apps.zoom.server.LpServer.core.Assert;
import com.aldalor.apps.zoom.server.LpServer.core.RequestState;

import java.util.Enumeration;

public class Session  extends TransactionLayer implements SessionInfoEx
{
	private NameKey key;
	private Application parent2;
	private boolean open = true;



protected Session(Application sobj, NameKey sess_key, long created)
{
	super(sobj, created);
	parent2 = sobj;
	key = sess_key;
}
public Application getParent2()
{
	return parent2;
}
public NameKey getKey()
{
	return key;
}


public SessionImage acquireImage(String machine_key, String path, long now, RequestState stateSlot)
{
	SessionImage iobj = null;
	
	Assert.assertTrue(path!=null);
	
	// try to find image
	stateSlot.setState(0);
	
	// Locks the application, the same object SessionImage.createCommand locks, so lookups, image
	// creation and command creation do not interleave.
	synchronized(parent2)
	{
		if(hasChildren())
		{
			Enumeration enum2 = getChildren();
			
			while (enum2.hasMoreElements())
			{
				SessionImage obj = (SessionImage) enum2.nextElement();
				
				// Inactive images are skipped, so a matching but deactivated image leads to a new
				// one.
				if (obj.isActive() && obj.matches(machine_key, path))
				{
					iobj = obj;
					break;
				}
			}
		}
		
		if (iobj==null)
		{
			// image doesn't exist, create it
			iobj = new SessionImage(this, machine_key, path, now);
			addChild(iobj);
			
			this.recordResult(1);
			
			stateSlot.setState(6);
		}
		// Counted for both found and new images.
		iobj.addUse(1);
	}
	
	return iobj;
}


protected void setCompleted()
{
	super.completeChildren();
	
	parent2.countCommand(1);
	
	ServerGateway.getSessionController().fireSessionEnded(this);
}		

public void setKey(NameKey new_key)
{
	key = new_key;
}
public com.aldalor.apps.zoom.server.LpServer.api.SessionStatus getContainer()
{
	return parent2;
}
public String getFirstPart()
{
	return key.getFirstPart();
}
public String getLastPart()
{
	return key.getLastPart();
}
public Enumeration getImages()
{
	return getChildren();
}
public Statistics getStatistics()
{
	return getCommandCounters();
}
public String getMiddlePart()
{
	return key.getMiddlePart();
}
}
