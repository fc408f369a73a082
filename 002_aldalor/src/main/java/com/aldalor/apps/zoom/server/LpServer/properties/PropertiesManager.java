package com.aldalor.apps.zoom.server.LpServer.properties;

import com.aldalor.apps.zoom.server.LpServer.api.NamedValue;
import com.aldalor.apps.zoom.server.LpServer.core.Assert;
import com.aldalor.apps.zoom.server.LpServer.exceptions.PropertyException;
import com.aldalor.apps.zoom.server.LpServer.listener.PropertyListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class PropertiesManager extends
		com.aldalor.apps.zoom.server.LpServer.events.EventSupport implements
		com.aldalor.apps.zoom.server.LpServer.api.PropertyController,
		com.aldalor.apps.zoom.server.LpServer.listener.PropertyListener {

	/**
	 * One shared formatter; SimpleDateFormat is not thread-safe and updateTimestamp resets its
	 * time zone on every call.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private static final String keySeparators = "=: \t\r\n\f";
	private static final String whitespace = " \t\r\n\f";
	/**
	 * Static, so defaults, loaded properties and the file name are shared by every instance; a
	 * second constructor call replaces the file name for all.
	 */
	private static Hashtable defaults = new Hashtable();
	private static Hashtable properties;
	private static String fileName;
	private java.util.Hashtable listeners2 = new java.util.Hashtable();

	/*
	 * Constructor for the Properties Manager
	 * 
	 *            String - name of the properties file
	 */
	public PropertiesManager(String _fileName) {
		fileName = _fileName;
	}

	/*
	 * Private message formatters
	 * 
	 */
	private String missingPropertyMessage(String key) {
		Object[] arguments = { key };
		return MessageFormat.format("Missing property {0}.", arguments);
	}

	private String typeMismatchMessage(String key, String type) {
		Object[] arguments = { type, key };
		return MessageFormat.format("This property - {1} is not of type {0}.", arguments);
	}

	/*
	 * Property retrieval methods
	 * 
	 */
	public boolean getBoolean(String key) throws PropertyException {
		String value = getStringProperty(key);

		// Unreachable as written, since getStringProperty throws on a missing key instead of
		// returning null.
		if (value == null)
			return false;
		else
			// The following words (ignore case) are also valid booleans
			return (value.equalsIgnoreCase("ON")
					|| value.equalsIgnoreCase("YES") || value
					.equalsIgnoreCase("TRUE"));
	}

	/*
	 * Method returns default properties value
	 * 
	 */
	public String getDefault(String key) {
		return (String) defaults.get(key);
	}

	/*
	 * Base property retrieval method
	 * 
	 */
	private String lookup(String key) {
		// File values win over defaults; a default is only consulted when the key is absent from
		// the loaded table.
		String s = (String) properties.get(key);
		if (s == null) {
			s = (String) defaults.get(key);
		}
		return s;
	}

	private Enumeration keysWithDefaults() {
		Assert.assertTrue(properties != null);
		Assert.assertTrue(defaults != null);
		// Defaults are cloned so the file keys can be merged in without altering them; the
		// placeholder value is never read, only the key set is returned.
		Hashtable temp = (Hashtable) defaults.clone();
		Enumeration pe = properties.keys();
		while (pe.hasMoreElements()) {
			temp.put(pe.nextElement(), " ");
		}
		return temp.keys();
	}

	/*
	 * Read the properties file
	 * 
	 */
	private void load(Hashtable dst, BufferedReader in) throws IOException {
		for (;;) {
			String line = in.readLine();
			if (line == null)
				break;
			if (line.length() > 0) {
				// A trailing backslash joins the next line after stripping its leading whitespace;
				// at end of file an empty continuation is used, so "a=b\" loads as "a=b".
				while (line.endsWith("\\")) {
					String nextLine = in.readLine();
					if (nextLine == null)
						nextLine = new String("");
					// skip leading whitespace of the continuation line
					int start;
					for (start = 0; start < nextLine.length(); start++) {
						if (whitespace.indexOf(nextLine.charAt(start)) == -1)
							break;
					}
					line = new String(new StringBuffer(line.substring(0, line
							.length() - 1)).append(nextLine.substring(start,
							nextLine.length())));
				}
				// Lines are only trimmed of continuations, not leading whitespace, so an indented
				// "#" is not treated as a comment.
				char firstChar = line.charAt(0);
				if (firstChar != '#' && firstChar != '!') {
					int len = line.length();
					int keyLen = 0;
					for (keyLen = 0; keyLen < len; keyLen++) {
						char c = line.charAt(keyLen);
						// A backslash skips the following character, so an escaped separator stays
						// inside the key; the escape itself is kept, as unescape is never applied
						// here.
						if (c == '\\') {
							keyLen++;
						} else if (keySeparators.indexOf(c) != -1) {
							break;
						}
					}
					int valueStart;
					// Every run of separators is skipped, so "a = b", "a:b" and "a  b" all give
					// key "a" and value "b"; "a==b" gives value "b", not "=b".
					for (valueStart = keyLen + 1; valueStart < len; valueStart++) {
						if (keySeparators.indexOf(line.charAt(valueStart)) == -1)
							break;
					}
					String key = line.substring(0, keyLen);
					// A line holding only a key stores an empty string value.
					String value = keyLen < len ? line.substring(valueStart,
							len) : "";
					// Later duplicates overwrite earlier ones.
					dst.put(key, value);
				}
			}
		}
	}

	/*
	 * Read lines from file into lines
	 * 
	 *            filename - String name of the file to read
	 * @exception IOException
	 */
	private Vector readLines(String filename) throws IOException {
		Vector lines = new Vector();
		// open the file
		FileInputStream f = new FileInputStream(filename);
		InputStreamReader fr = new InputStreamReader(f);
		BufferedReader br = new BufferedReader(fr);
		// reads lines one by one
		String line;
		while ((line = br.readLine()) != null) {
			lines.addElement(line);
		}
		br.close();
		return lines;
	}

	/*
	 * Set mechanism
	 * 
	 */
	public static void setDefault(String key, Object value) {
		Assert.assertTrue(defaults != null);
		defaults.put(key, value);
	}

	/*
	 * Update timestamp
	 * 
	 */
	private void updateTimestamp() {
		Date date = com.aldalor.apps.zoom.server.LpServer.Module.Environment
				.GetDate();
		TimeZone tz = TimeZone.getDefault();
		dateFormat.setTimeZone(tz);
		properties.put("MGIServer.Properties.LastModified", dateFormat
				.format(date));
	}

	/*
	 * Load data from Properties file
	 * 
	 */
	public void loadFile() {
		// The table is replaced before the file check, so a missing or unreadable file leaves only
		// the defaults visible and started listeners are still notified.
		properties = new Hashtable();

		File file = new File(fileName);
		if (file == null || !file.exists() || !file.canRead()) {
			com.aldalor.apps.zoom.server.LpServer.Module.SysLog
					.WriteCriticalErrorLog(
							"Error opening and reading Properties file. Server will use default values.",
							2017);
		} else {
			try {
				FileInputStream fi = new FileInputStream(file);
				InputStreamReader fr = new InputStreamReader(fi);
				BufferedReader br = new BufferedReader(fr);
				if (br == null) {
					com.aldalor.apps.zoom.server.LpServer.Module.SysLog
							.WriteCriticalErrorLog(
									"Error opening and reading Properties file. Server will use default values.",
									2017);
					return;
				}
				PropertiesManager.this.load(properties, br);
				br.close();
			} catch (IOException ee) {
				com.aldalor.apps.zoom.server.LpServer.Module.SysLog
						.WriteCriticalErrorLog(
								String
										.valueOf(new StringBuffer(
												"Error opening and reading Properties file. Server will use default values.")
												.append(ee)),
								2017);
			}
		}

		// fireStarted the PropertyEvent
		fireStarted(new PropertiesEvent(this));
	}

	public void initialize() {
	}

	// PropertyListener methods
	/*
	 * Register a listener for all property changes
	 * 
	 */
	public void addListener(com.aldalor.apps.zoom.server.LpServer.listener.PropertyListener propertyListener) {
		addListener((EventListener) propertyListener);
	}
	
	/*
	 * Register a listener for changes to a single property
	 * 
	 */
	public void addListener(String propertykey,com.aldalor.apps.zoom.server.LpServer.listener.PropertyListener propertyListener) {
		// Per-key listeners live in a separate table from the general listeners and are notified
		// only through firePropertyChanged.
		Vector listenerlist = (Vector) listeners2.get(propertykey);
		if (listenerlist == null) {
			listenerlist = new Vector();
			listeners2.put(propertykey, listenerlist);
		}
		listenerlist.addElement(propertyListener);
	}


	// Object Methods
	/*
	 * Object destruction
	 */
	protected void finalize() {
		// fireEnded the PropertyEvent
		fireEnded(new PropertiesEvent(this));
	}

	public void shutdown() {
		fireEnded(new PropertiesEvent(this));
	}

	/*
	 * Property retrieval methods
	 * 
	 */
	/*
	 * Return the Property as a boolean value
	 * 
	 *            String
	 * @return boolean
	 * @exception PropertyException
	 */
	public boolean getBooleanProperty(String key) throws PropertyException {
		return getBoolean(key);
	}

	/*
	 * Return the Property as a float value
	 * 
	 *            String
	 * @return float
	 * @exception PropertyException
	 */
	public float getFloatProperty(String key) throws PropertyException {
		// Values are trimmed before parsing, so " 42 " reads as 42; a missing key and a bad number
		// raise different messages.
		String value = getProperty(key);
		if (value == null)
			throw new PropertyException(missingPropertyMessage(key));
		try {
			return Float.valueOf(value).floatValue();
		} catch (NumberFormatException nfe) {
			throw new PropertyException(typeMismatchMessage(key, "float"));
		}
	}

	/*
	 * Return the Property as an integer value
	 * 
	 *            String
	 * @return integer
	 * @exception PropertyException
	 */
	public int getIntProperty(String key) throws PropertyException {
		String value = getProperty(key);
		if (value == null)
			throw new PropertyException(missingPropertyMessage(key));
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException nfe) {
			throw new PropertyException(typeMismatchMessage(key, "integer"));
		}
	}

	/*
	 * Return the Property as an long value
	 * 
	 *            String
	 * @return long
	 * @exception PropertyException
	 */
	public long getLongProperty(String key) throws PropertyException {
		String value = getProperty(key);
		if (value == null)
			throw new PropertyException(missingPropertyMessage(key));
		try {
			return (long) Long.valueOf(value).longValue();
		} catch (NumberFormatException nfe) {
			throw new PropertyException(typeMismatchMessage(key, "long"));
		}
	}

	/*
	 * Return the Property as a string value, post-processed by StringUtil
	 * 
	 *            String
	 *            boolean - flag passed on to StringUtil
	 * @return String
	 * @exception PropertyException
	 */
	public String getStringProperty(String key, boolean nullifyIfEmpty)
			throws PropertyException {
		return com.aldalor.apps.zoom.server.LpServer.StringUtil.normalize(
				getStringProperty(key), nullifyIfEmpty);
	}

	/*
	 * Return the Property string
	 * 
	 *            String
	 * @return String
	 */
	public String getProperty(String aName) {
		// Returns null rather than throwing when the key is in neither table.
		String value = lookup(aName);
		String mt = "";
		if (value != null)
			// trim any leading or trailing whitespace
			value = value.trim();
		return value;
	}

	/*
	 * Return an enumeration of all the properties
	 * 
	 *            String
	 * @return Properties enumeration
	 */
	public Enumeration getPropertyNames(String prefix) {
		/* This implements a limited Prefix matching/Wildcard mechanism, so we can
		 * get back a proper subset of the properties
		 */
		// Setup a new Vector for the elements
		Vector list = new java.util.Vector();

		// Get the Enumeration of the whole property set
		Enumeration e = keysWithDefaults();

		// "*" and "*.*" return every key; other patterns must start or end with "*", otherwise
		// nothing matches and null is returned. Callers must check for null, not an empty
		// enumeration.
		if (!(prefix.equals("*") || prefix.equals("*.*"))) {
			// If the prefix starts with a "*", then match the suffix
			if (prefix.startsWith("*")) {
				// Prefix is *foobar
				String prefixString = prefix.substring(1);

				while (e.hasMoreElements()) {
					String temp = (String) e.nextElement();
					if (temp.endsWith(prefixString)) {
						// Scope the property down to the subset;
						list.addElement(temp);
					}
				}
			} else if (prefix.endsWith("*")) {
				// Prefix is foobar*
				String prefixString = prefix.substring(0, prefix.length() - 1);
				while (e.hasMoreElements()) {
					String temp = (String) e.nextElement();
					if (temp.startsWith(prefixString)) {
						// Scope the property down to the subset;
						list.addElement(temp);
					}
				}
			}
			// no matches yields null
			if (!list.isEmpty())
				e = list.elements();
			else
				e = null;
		}
		return e;
	}

	/*
	 * Return the Property as a string value
	 * 
	 *            String
	 * @return String
	 * @exception PropertyException
	 */
	public String getStringProperty(String key) throws PropertyException {
		String value = getProperty(key);
		if (value == null)
			throw new PropertyException(missingPropertyMessage(key));
		return value;
	}

	/*
	 * Decode backslash escape sequences, including four-digit unicode escapes
	 * 
	 */
	private String unescape(String theString) {
		int len = theString.length();
		StringBuffer outBuffer = new StringBuffer(len);

		for (int x = 0; x < len;) {
			char aChar = theString.charAt(x++);
			if (aChar == '\\') {
				aChar = theString.charAt(x++);
				if (aChar == 'u') {
					// Read the xxxx
					int value = 0;
					for (int i = 0; i < 4; i++) {
						aChar = theString.charAt(x++);
						switch (aChar) {
						case '0':
						case '1':
						case '2':
						case '3':
						case '4':
						case '5':
						case '6':
						case '7':
						case '8':
						case '9':
							value = (value << 4) + aChar - '0';
							break;
						case 'a':
						case 'b':
						case 'c':
						case 'd':
						case 'e':
						case 'f':
							value = (value << 4) + 10 + aChar - 'a';
							break;
						case 'A':
						case 'B':
						case 'C':
						case 'D':
						case 'E':
						case 'F':
							value = (value << 4) + 10 + aChar - 'A';
							break;
						default:
							throw new IllegalArgumentException(
									"Malformed \\uxxxx encoding.");
						}
					}
					outBuffer.append((char) value);
				} else {
					// Unknown escapes drop the backslash and keep the character, so "\=" becomes
					// "=".
					if (aChar == 't')
						aChar = '\t';
					else if (aChar == 'r')
						aChar = '\r';
					else if (aChar == 'n')
						aChar = '\n';
					else if (aChar == 'f')
						aChar = '\f';
					outBuffer.append(aChar);
				}
			} else
				outBuffer.append(aChar);
		}
		return outBuffer.toString();
	}

	// PropertiesEvent Nofication Methods

	public void fireEnded(com.aldalor.apps.zoom.server.LpServer.api.Marker serverPropertyEvent)
	{
		com.aldalor.apps.zoom.server.LpServer.Module.SysLog.WriteDebugLog("ServerPropertyEvent.serverPropertiesEnded");
		Enumeration listeners = getListeners();
		while (listeners.hasMoreElements()) {
			PropertyListener propertyListener = (PropertyListener) listeners.nextElement();
			propertyListener.fireEnded(serverPropertyEvent);
		}
	}

	/*
	 * Fire the PropertiesEvent to notify all listeners that the instance has Started
	 * 
	 *            the PropertyEvent
	 */
	public void fireStarted(com.aldalor.apps.zoom.server.LpServer.api.Marker propertyControllerEvent) {
		com.aldalor.apps.zoom.server.LpServer.Module.SysLog.WriteDebugLog("PropertyControllerEvent.serverPropertiesStarted");
		Enumeration listeners = getListeners();
		while (listeners.hasMoreElements()) {
			PropertyListener propertyListener = (PropertyListener) listeners.nextElement();
			propertyListener.fireStarted(propertyControllerEvent);
		}
	}

	/*
	 * Remove Property set method
	 * 
	 *            String - key id
	 */
	public void removeProperty(String key) {
		if (key != null)
			properties.remove(key);
	}

	/*
	 * Remove the specified listener
	 * 
	 *            PropertyListener the listener to be removed
	 */
	public boolean removeListener(PropertyListener propertyListener) {
		return removeListener((EventListener) propertyListener);
	}
	
	/*
	 * Remove the specified listener
	 * 
	 *            PropertyListener the listener to be removed
	 */
	public boolean removeListener(String key,PropertyListener propertyListener) {
		boolean removed = false;
		Vector listenerlist = (Vector) listeners2.get(key);
		if (listenerlist != null)
			removed = listenerlist.removeElement(propertyListener);
		return removed;
	}


	/*
	 * Notify the general and the per-key listeners of a property change
	 * 
	 */
	public void firePropertyChanged(NamedValue namedValue) {
		
		// General listeners are notified first, then those registered for the changed key; a
		// listener on both is called twice.
		if (getListenerCount() > 0) 
		{
			Enumeration listeners = getListeners();
			while (listeners.hasMoreElements()) {
				PropertyListener propertyListener = (PropertyListener) listeners.nextElement();
				propertyListener.firePropertyChanged(namedValue);
			}
		}
		
		if (listeners2.size()>0) 
		{
			String key = namedValue.getName();
			Vector listenerlist = (Vector) listeners2.get(key);
			if (listenerlist != null) {
				Enumeration listeners = listenerlist.elements();
				while (listeners.hasMoreElements()) {
					PropertyListener propertyListener = (PropertyListener) listeners.nextElement();
					propertyListener.firePropertyChanged(namedValue);
				}
			}

		}
	}

	public void setProperty(String key, Object pObj) {
		Assert.assertTrue(properties != null);
		if (key == null || pObj == null) {
			// Null keys and values are ignored
		} else {

			String msg;
			Object oldValue;
			// The event carries the old value, or null when the key is new, not the value just
			// set.
			oldValue = properties.put(key, pObj);

			if (getListenerCount() > 0 ||  listeners2.size()>0) 
			{
				// Listeners run before the change is logged, so an exception from a listener skips
				// the log entry although the table is already updated.
				firePropertyChanged(new PropertyChange(key, oldValue));	
			}

			if (oldValue == null) {
				Object[] arguments = { key, pObj };
				msg = MessageFormat.format(
						"The property, {0} was added as {1}.", arguments);
			} else {
				Object[] arguments = { key, oldValue, pObj };
				msg = MessageFormat
						.format(
								"The property {0} changed from {1} to {2}. This change will take effect the next time the server is started.",
								arguments);
			}
			com.aldalor.apps.zoom.server.LpServer.Module.SysLog
					.WriteSystemLog(msg, 1013);
		}
	}

	/*
	 * Write Properties to a file
	 * 
	 */
	public void clearProperties() {
		// Rewrite the file based on the keys in properties
		try {
			// keep a copy of the original properties
			Hashtable props = (Hashtable) properties.clone();

			// read the original file
			Vector lines = readLines(fileName);

			// setup the output (current) PropertiesManager file
			FileOutputStream out = new FileOutputStream(fileName);
			OutputStreamWriter osw = new OutputStreamWriter(out);
			BufferedWriter bw = new BufferedWriter(osw);
			PrintWriter pw = new PrintWriter(bw);

			// set the timestamp
			updateTimestamp();

			// output the properties in the original order
			for (Enumeration closer = lines.elements(); closer
					.hasMoreElements();) {
				String line = (String) closer.nextElement();
				// Only "#" comments are kept; "!" comments, blank lines, and keys that now resolve
				// to null are dropped. Values come from getProperty, so defaults may be written
				// in, trimmed.
				if (line.startsWith("#"))
					pw.println(line);
				else {
					try {
						// The key is taken up to the first "=", unlike load, so a line split by
						// ":" or spaces is matched on its whole text.
						StringTokenizer strtok = new StringTokenizer(line, "=");
						String key = strtok.nextToken().trim();
						String value = getProperty(key);
						if (value != null) {
							pw.println(String.valueOf(new StringBuffer(key)
									.append(" = ").append(value)));
							props.remove(key);
						}
					} catch (java.lang.Exception e) {
					}
				}
			}

			// output the properties that have been added
			for (Enumeration closer = props.keys(); closer.hasMoreElements();) {
				String key = (String) closer.nextElement();
				// The cast assumes setProperty was only given Strings; any other value throws
				// ClassCastException here.
				String value = (String) props.get(key);
				pw.println(String.valueOf(new StringBuffer(key).append(" = ")
						.append(value)));
			}

			// finish the output
			pw.flush();
			pw.close();
		} // end try
		catch (java.io.IOException ioe) {
			com.aldalor.apps.zoom.server.LpServer.Module.SysLog
					.WriteCriticalErrorLog(
							String
									.valueOf(new StringBuffer(
											"Error writing Properties file : ")
											.append(ioe.getMessage())),
							2018);
		}
	}

}
