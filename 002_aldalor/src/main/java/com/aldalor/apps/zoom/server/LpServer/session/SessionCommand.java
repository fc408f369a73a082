/*
 * One request against a session image, exposing its page context, image, session and application
 * through the Request interface. start records the body length, removes the command from its
 * image, counts it on the image and fires the command-ended event.
 */
package com.aldalor.apps.zoom.server.LpServer.session;

import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.api.Request;
import com.aldalor.apps.zoom.server.LpServer.api.RequestContext;
import com.aldalor.apps.zoom.server.LpServer.api.SessionInfoEx;
import com.aldalor.apps.zoom.server.LpServer.api.SessionState;
import com.aldalor.apps.zoom.server.LpServer.api.SessionStatus;
import com.aldalor.apps.zoom.server.LpServer.api.Statistics;
import com.aldalor.apps.zoom.server.LpServer.api.TextStyle;
import com.aldalor.apps.zoom.server.LpServer.core.DocumentProperties;
import com.aldalor.apps.zoom.server.LpServer.core.ImageConversionRequest;
import com.aldalor.apps.zoom.server.LpServer.context.PageContext;

public class SessionCommand extends TransactionLayer  implements Request
{
   private Application owner;
   private Session session;
   private SessionImage image;
   private PageContext command;
   private String text;

   protected SessionCommand(SessionImage image, PageContext command, long created)
   {
      super(image,created);
      this.image = image;
      // Application and session are taken from the image once, at construction.
      this.owner = image.getOwner();
      this.session = image.getSession();
      this.command = command;
      this.text = null;
   }

   public PageContext getCommand()
   {
      return command;
   }

   public void start()
   {
      recordCommand(command.getBodyLength());
      
      // After this the image no longer lists the command among its children.
      image.removeChild(this);
      image.countSession(1);
      
      ServerGateway.getSessionCommandController().fireSessionCommandEnded(this);
   }
   
   protected void setCompleted()
   {
      // no completion work for commands
   }
      
   public SessionStatus getContext()
   {
      return owner;
   }
   
	public String getPath()
	{
		// Null until setPath is called.
		return text;
	}
			
   public TextStyle getParameters()
   {
      // Parameters exist only for one command type and only when the image has document data; each
      // call builds a new conversion request.
      if (command.getRequest().getCommandType() != 3)
         return null;
      
      DocumentProperties data = image.getData();
      if (data == null)
         return null;
      
      return new ImageConversionRequest(this, data);
   }
   
   public RequestContext getResponse()
   {
      return command;
   }
   
   public SessionInfoEx getSession()
   {
      return session;
   }
   
   public SessionState getAttributes()
   {
      return image;
   }
   
   public Statistics getStatus()
   {
      return getCommandCounters();
   }

	public void setPath(String dest_port)
	{
			text = dest_port;
	}
}
