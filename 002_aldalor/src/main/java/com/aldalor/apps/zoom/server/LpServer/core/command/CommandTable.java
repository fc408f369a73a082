/*
 * Registry of command parsers and short modifier values stored under upper-cased names, plus a
 * name, a description, a LocalizedResource handler and the event listeners inherited from
 * EventSupport. Adding a name that already exists throws rather than replacing the earlier entry.
 */
package com.aldalor.apps.zoom.server.LpServer.core.command;

import com.aldalor.apps.zoom.server.LpServer.api.CommandParser;
import com.aldalor.apps.zoom.server.LpServer.api.LocalizedResource;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ProtocolParameterException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ProtocolSendException;
import com.aldalor.apps.zoom.server.LpServer.events.EventSupport;

import java.util.Enumeration;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Vector;

public class CommandTable extends EventSupport
{
	private String name;
	private String description;
	private LocalizedResource handler;

	private Hashtable commands;
	private Hashtable modifiers;

	public CommandTable(String name, String description, LocalizedResource handler)
	{
		this.name = name;
		this.description = description;
		this.handler = handler;
		 commands = new Hashtable();
		 modifiers = new Hashtable();
	}

	public void addCommand(String name, CommandParser cmd)
		throws ProtocolSendException
	{
		// Both the check and the insert use the upper-cased name, so adding "jtl" after "JTL"
		// throws, and a null name throws NullPointerException from toUpperCase.
		if(commands.containsKey(name.toUpperCase()))
			throw new ProtocolSendException("Command exsits - "+name);
		commands.put(name.toUpperCase(),cmd);
	}

	public void addListener(EventListener l)
	{ super.addListener(l); }

	public void addModifier(String name, short value)
		throws ProtocolParameterException
	{
		if(modifiers.containsKey(name.toUpperCase()))
			throw new ProtocolParameterException("Modifier exsits - "+name);
		modifiers.put(name.toUpperCase(),new Short(value));
	}

	/**
	 * Looks up the key exactly as given, so it must already be upper case: getCommand("jtl")
	 * returns null even after addCommand("jtl", p).
	 */
	public CommandParser getCommand(String key)
	{ return (CommandParser)commands.get(key);}

	public String[] getCommandNames()
	{
		int idx = 0;
		// The array is sized from the table and filled in Hashtable enumeration order, which does
		// not follow insertion order.
		String [] strs = new String[commands.size()];
		Enumeration e = commands.keys();
		 while(e.hasMoreElements())
			strs[idx++] = (String) e.nextElement();
		return strs;
	}

	public Vector getEntries()
	{
		// Copies the current listeners into a new Vector, so adding or removing listeners later
		// does not change the returned one.
		Vector v = new Vector();
		Enumeration e = super.getListeners();
		while(e.hasMoreElements())
			v.addElement(e.nextElement());
		return v;
	}


	/**
	 * Same exact-key rule as getCommand, returning null for unknown or lower-case names.
	 */
	public Short getModifier(String key)
	{ return (Short)modifiers.get(key);}

	public String[] getModifierNames()
	{
		int idx = 0;
		String [] strs = new String[modifiers.size()];
		Enumeration e = modifiers.keys();
		 while(e.hasMoreElements())
			strs[idx++] = (String) e.nextElement();
		return strs;
	}

	public String getDescription()					{ return description; }
	public LocalizedResource getHandler()						{ return handler; }
	public String getName()							{ return name; }

	public boolean removeListener(EventListener l)
	{ return super.removeListener(l); }
}
