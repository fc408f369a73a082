/*
 * One image within a session, keyed by a machine key and an identity. It tracks current and total
 * uses under a shared lock, lazily loads document data from its path, and creates commands as
 * children. Its path comes from the image controller's resolveKey for the identity, while setTitle
 * and setAuthor can later replace the display name and path, dropping cached data.
 */
package com.aldalor.apps.zoom.server.LpServer.session;

import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.api.ServerProperties;
import com.aldalor.apps.zoom.server.LpServer.api.SessionInfoEx;
import com.aldalor.apps.zoom.server.LpServer.api.SessionState;
import com.aldalor.apps.zoom.server.LpServer.api.SessionStatus;
import com.aldalor.apps.zoom.server.LpServer.api.Statistics;
import com.aldalor.apps.zoom.server.LpServer.core.DocumentProperties;
import com.aldalor.apps.zoom.server.LpServer.core.RequestState;
import com.aldalor.apps.zoom.server.LpServer.context.PageContext;

import java.util.Enumeration;

public class SessionImage extends TransactionLayer implements SessionState
{
   private DocumentProperties data;
   private Application owner;
   private Session session;
   private String firstKey;
   private String imageName;
   private int currentUses = 0;
   private int totalUses = 0;
   private String displayName;
   private String imagePath; 
   
   
   protected SessionImage(Session session, String firstKey, String identity, long created)
   {
      super(session,created);
      this.session = session;
      this.owner = session.getParent2();      
      this.firstKey = firstKey; 
      this.imageName = identity;
      displayName = this.imageName;
      // displayName starts equal to the identity; only imagePath goes through resolveKey.
      imagePath = ServerGateway.getSessionImageController().resolveKey(this.imageName);
   }
   
   public void releaseUse(int directCount, long when)
   {
      // Zero or negative counts are ignored, and the last time is not updated for them.
      if (directCount > 0)
      {
         synchronized (LOCK)
         {
            currentUses -= directCount;
         }
         setLastTime(when);
      }
   }
   
   public boolean matches(String firstKey, String identity)
   {
      // Both keys must match; a null argument throws NullPointerException.
      if (firstKey.equals(this.firstKey) && identity.equals(this.imageName))
         return true;
      else
         return false;
   }
   
   public Application getOwner()
   {
      return owner;
   }
   
   public Session getSession()
   {
      return session;
   }
   
   
   public DocumentProperties getData()
   {
      // Loaded once from the current path and cached until setTitle or setAuthor clears it.
      if (data == null)
      {
         String path = getTitle();
         data = DocumentProperties.forPath(path);
      }
      return data;
   }
   
   
   public void addUse(int directCount)
   {
      if (directCount > 0)
      {
         // The lock keeps current and total uses consistent, e.g. adding 2 to 1 current and 5
         // total gives 3 and 7.
         synchronized (LOCK)
         {
            currentUses += directCount;
            totalUses += directCount;
         }
      }
   }

   public SessionCommand createCommand(PageContext page, long now, RequestState stateSlot) 
	{
      SessionCommand command = null;
      
      // Locks the application, as Session.acquireImage does, so command creation waits for any
      // image lookup under way.
      synchronized (owner)
		{
         command = new SessionCommand(this, page, now);
			addChild(command);
			
			recordAccepted(1);
			
			stateSlot.setState(8);
		}
      return command;
	}


   protected void setCompleted()
   {
      super.completeChildren();
      
      // Counts this image on its session before firing the ended event.
      session.countImage(1);
      ServerGateway.getSessionImageController().fireSessionEnded(this);
   }

   public SessionStatus getAuthor()
   {
      return owner;
   }
   
   public String getTitle()
   {
		return imagePath;
   }

   /**
    * The session keeps an active image for its later requests (Session.acquireImage reuses only
    * active images); an image deactivated when its session was renamed is no longer retained.
    */
   public boolean isRetained()
   {
      return isActive();
   }

   public Statistics getStatistics()
   {
      return getCommandCounters();
   }
   
   public String getHostName()
   {
      return displayName;
   }
   
   public ServerProperties getServerInfo()
   {
      return getData();
   }
   
   public long getCurrentUses()
   {
      return currentUses;
   }
      
   public long getTotalUses()
   {
      return totalUses;
   }
   
   public String getSessionId()
   {
      return imageName;
   }
   
   public SessionInfoEx getConfiguration()
   {
      return session;
   }
   
   public Enumeration getAttributeNames()
   {
      return getChildren();
   }

	public void setTitle(String machine_name)
	{
		displayName = machine_name;
    // Here the name becomes the path directly, whereas setAuthor resolves it through the image
    // controller.
    imagePath = machine_name;
		data = null;
	}
	public void setAuthor(String author_name)
	{
		displayName = author_name;
    imagePath = ServerGateway.getSessionImageController().resolveKey(author_name);
		data = null;
	}
}
