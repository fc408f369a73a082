/*
 * Keeps each protocol's CommandTable in a table keyed by its upper-cased name, so every lookup
 * ignores case. registerProtocols enables the registry and then constructs the four built-in
 * modules, marking the work done only if none of them throws. addProtocol, addCommand and
 * setOption return without effect or error while the registry is disabled. Lookups, name lists and
 * listener changes work whether or not it is enabled.
 */
package com.aldalor.apps.zoom.server.LpServer.protocol;

import com.aldalor.apps.zoom.server.LpServer.Module.ModuleException;
import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.apps.zoom.server.LpServer.command.parser.IipModule;
import com.aldalor.apps.zoom.server.LpServer.core.protocols.delivery.FileDeliveryProtocol;
import com.aldalor.apps.zoom.server.LpServer.uv.UvModule;
import com.aldalor.apps.zoom.server.LpServer.imob.UvImobModule;
import com.aldalor.apps.zoom.server.LpServer.core.command.CommandTable;
import com.aldalor.apps.zoom.server.LpServer.events.EventSupport;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ProtocolParameterException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ProtocolSendException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ProtocolException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.CommandException;
import com.aldalor.apps.zoom.server.LpServer.listener.Request;
import com.aldalor.apps.zoom.server.LpServer.api.CommandParser;
import com.aldalor.apps.zoom.server.LpServer.api.LocalizedResource;
import com.aldalor.apps.zoom.server.LpServer.api.ProtocolController;

import java.util.Enumeration;
import java.util.Hashtable;

public class ProtocolRegistry
		extends EventSupport
		implements ProtocolController
{
  // true until the built-in protocol modules have been created
  private boolean initialized = true;
  /**
   * Starts false, so mutators do nothing until enable or registerProtocols runs.
   */
  private boolean enabled = false;
  private Hashtable protocolsByName;
  private Hashtable unusedProtocols;

  public ProtocolRegistry()
  {
    this.protocolsByName = new Hashtable();
  }

  public void disable() {
    this.enabled = false;
  }

  public void enable() {
    this.enabled = true;
  }

  public CommandTable getProtocol(String name) {
    // Returns null for an unknown name; a null name throws NullPointerException from toUpperCase.
    return (CommandTable)this.protocolsByName.get(name.toUpperCase());
  }

  public void registerProtocols()
  {
    // Enabling comes before module construction, so adds made during it are not dropped.
    enable();
    if (this.initialized) {
      try {
        new IipModule();

        new FileDeliveryProtocol();

        new UvModule();

        new UvImobModule();

        // If any constructor throws ModuleException, initialized stays true and the next call
        // constructs all four again, including those that already succeeded.
        this.initialized = false;
      } catch (ModuleException e) {
        SysLog.WriteCriticalErrorLog(new StringBuffer().append("Unable to register protocol - ").append(e.getMessage()).toString(), 2019);
      }
    }
  }

  public void stop()
  {
  }

  public void addListener(String pProtocol, Request pReq) {
    CommandTable protocol = getProtocol(pProtocol);
    // An unknown protocol is ignored here, whereas getCommandNames and getParameterNames throw for
    // it.
    if (protocol != null)
      protocol.addListener(pReq); 
  }

  public String[] getCommandNames(String name) throws ProtocolException {
    CommandTable ptc = (CommandTable)this.protocolsByName.get(name.toUpperCase());
    if (ptc == null) throw new ProtocolException(new StringBuffer().append("Unkown protocol incountered - ").append(name).toString());

    return ptc.getCommandNames();
  }

  public String[] getParameterNames(String name) throws ProtocolException {
    CommandTable ptc = (CommandTable)this.protocolsByName.get(name.toUpperCase());
    if (ptc == null) throw new ProtocolException(new StringBuffer().append("Unkown protocol incountered - ").append(name).toString());

    return ptc.getModifierNames();
  }

  public String[] getProtocolNames()
  {
    // The names are the upper-cased keys, in Hashtable enumeration order, which has no fixed
    // sequence.
    String[] names = new String[this.protocolsByName.size()];
    int i = 0;
    for (Enumeration enumeration = this.protocolsByName.keys(); enumeration.hasMoreElements(); ) 
      names[i++] = ((String)enumeration.nextElement());
    return names;
  }

  public void addCommand(String protocol, String command, CommandParser className)
    throws ProtocolException, ProtocolSendException
  {
    if (!this.enabled)
    {
      return;
    }

    CommandTable ptc = getProtocol(protocol);
    if (ptc == null) {
      throw new ProtocolException(new StringBuffer().append("Unkown protocol encountered - ").append(protocol).toString());
    }
    ptc.addCommand(command, className);
  }

  public void setOption(String protocol, String parm, short value)
    throws ProtocolException, ProtocolParameterException
  {
    if (!this.enabled)
    {
      return;
    }

    CommandTable ptc = getProtocol(protocol);
    if (ptc == null) {
      throw new ProtocolException(new StringBuffer().append("Unkown protocol incountered - ").append(protocol).toString());
    }
    // The short value is handed to the table as a modifier under the given parameter name.
    ptc.addModifier(parm, value);
  }

  public void addProtocol(String name, String className, LocalizedResource prLoader) throws CommandException
  {
    if (!this.enabled)
    {
      return;
    }

    String key = name.toUpperCase();
    // The check uses the upper-cased key, so "abc" after "ABC" is rejected as existing.
    if (this.protocolsByName.containsKey(key)) {
      throw new CommandException(new StringBuffer().append("Protocol Exists ").append(name).toString());
    }

    CommandTable protocol = new CommandTable(key, className.toUpperCase(), prLoader);

    // The resource loader becomes a listener on the table it was created with.
    protocol.addListener(prLoader);

    this.protocolsByName.put(key, protocol);
  }

  public boolean removeListener(String type, Request pLocator) {
    CommandTable protocol = getProtocol(type);
    if (protocol != null) {
      return protocol.removeListener(pLocator);
    }
    // False means either no such protocol or the table did not remove the listener.
    return false;
  }
}
