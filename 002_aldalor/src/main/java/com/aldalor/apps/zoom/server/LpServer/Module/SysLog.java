package com.aldalor.apps.zoom.server.LpServer.Module;

import com.aldalor.apps.zoom.server.LpServer.core.logging.LogFlags;
import com.aldalor.apps.zoom.server.LpServer.core.logging.LogLevelParser;
import com.aldalor.apps.zoom.server.LpServer.core.logging.LogFileFilter;
import com.aldalor.apps.zoom.server.LpServer.core.logging.LogRotationParser;
import com.aldalor.apps.zoom.server.LpServer.properties.PropertiesManager;
import com.aldalor.apps.zoom.server.LpServer.exceptions.PropertyException;
import com.aldalor.apps.zoom.server.LpServer.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Writes the server's system log. The log file is archived under a date-stamped name
 * when it grows too large or when the restart policy calls for a new file.
 */
public class SysLog {

	public static final String LOG_FILENAME = "MGISys.log";
	public static final String SERVER_START_LOG_HEADER_MSG   = " - initializing";
	private static final char FIELD_SEPARATOR = ',';
	private static final String LINE_SEPARATOR = "\r\n";
	/**
	 * The archive names use the first six characters of LOG_FILENAME, giving names like
	 * MGISys_20240101_120000.log. SimpleDateFormat is not thread-safe, so callers use it only
	 * under the log locks.
	 */
	private static final SimpleDateFormat archiveDateFormat = new SimpleDateFormat("'" + LOG_FILENAME.substring(0, 6) + "_'yyyyMMdd_HHmmss'.log'");
	private static final String EXECUTING_SUFFIX = " - executing";
	private static final String PREVIOUS_LOG_PREFIX = "Previous system log file: ";
    private static final String CLOSE_LOG_MESSAGE = " Closing Log Due To Admin Request" + LINE_SEPARATOR;
	private static final int BUFFER_SIZE = 1000;

	private static BufferedWriter logWriter;
	private static String logDirectory;
	private static String logFilePath;
	private static File logFile;

	private static int loggingLevel;
	private static int consoleLogLevel;
	private static int debugLevel;
	private static int restartPolicy;
	private static Calendar rollCalendar;
	private static int maxLogBytes;
	private static boolean logOpen;

	/**
	 * Lock used by WriteMessage; it is the same monitor as the static synchronized methods, so
	 * writes and new-file starts are serialized.
	 */
	private static Class logLock = SysLog.class;

	private static int criticalErrorCount = 0;


public static synchronized void CloseStream() throws IOException {
	logOpen = false;

	if (logWriter != null)
		logWriter.close();
}

	/**
	* Returns an array of the archived system log files.
	*
	* @return   an array of the archived system log files
	* @see #LOG_FILENAME
	*/
public static File[] GetArchivedFiles() {
	// list() returns null when the directory cannot be read, and files.length then throws. The
	// names are joined directly onto logDirectory, so it must end with a separator.
	String files[] = new File(logDirectory).list(new LogFileFilter());
	File logFiles[] = new File[files.length];

	for (int i = 0; i < files.length; ++ i)
		logFiles[i] = new File(logDirectory + files[i]);

	return logFiles;
}

private static String formatLogLine(
	int messageFlag,
	String logMessage,
	int messageCode,
	long logTime) {

	StringBuffer logStatement = new StringBuffer(StringUtil.formatTimestamp(logTime));
	logStatement.append(FIELD_SEPARATOR);
	logStatement.append(LogFlags.LABELS[messageFlag]);
	logStatement.append(FIELD_SEPARATOR);
	logStatement.append(StringUtil.intToString(messageCode));
	logStatement.append(FIELD_SEPARATOR);
	logStatement.append(logMessage);
	logStatement.append(LINE_SEPARATOR);

	return logStatement.toString();
}

private static String buildArchiveHeader(String archiveFileName) {
	StringBuffer header = new StringBuffer(128);

	header.append(GetLogTitle(EXECUTING_SUFFIX));
	header.append(PREVIOUS_LOG_PREFIX);
	header.append(archiveFileName);
	header.append(LINE_SEPARATOR);

	return header.toString();
}

	/**
	* Returns a log title made of the license's version and serial number followed by the
	* specified mode.
	*
	* @param    mode        initializing or executing
	* @return   the title of the logfile
	* @see #EXECUTING_SUFFIX
	* @see #SERVER_START_LOG_HEADER_MSG
	*/
public static String GetLogTitle(String mode) {
    StringBuffer title = new StringBuffer(128);
	title.append(ServerGateway.getLicenseController().getFullVersion());
	title.append(" serial# ");
	title.append(ServerGateway.getLicenseController().getVersion());
	title.append(mode);
    title.append(" ");

	return title.toString();
}

private static void loadSettings() {
	PropertiesManager propertiesManager =
			ServerGateway.getPropertyController();

	try {
		logDirectory = StringUtil.normalizeDirPath(propertiesManager.getStringProperty("MGIServer.SysLog.LogFileDirectory"));
		loggingLevel = LogLevelParser.parseLevel(propertiesManager.getProperty("MGIServer.SysLog.LoggingLevel"));
		consoleLogLevel = LogLevelParser.parseLevel(propertiesManager.getProperty("MGIServer.SysLog.LogToConsoleLevel"));
		restartPolicy = LogRotationParser.parseRotation(propertiesManager.getProperty("MGIServer.SysLog.RestartLogPolicy"));
		// If any property fails, the settings after it keep their previous values, or zero on
		// first load.
		maxLogBytes = propertiesManager.getIntProperty("MGIServer.SysLog.MaxLogSize");
	} catch (PropertyException pe) {
		System.err.println("Error reading from Properties file: " + pe);
	}
}

public static String GetSysLogFileName() {
	return logFilePath;
}

	/**
	* Loads the parameters affecting the system log file (directory, logging levels,
	* restart policy and maximum size), creates the log directory if needed and opens
	* the system log file for appending.
	*
	* @see #StartNewLogFile(String)
	* @see #GetSysLogFileName()
	*/
public static void Init() {
	// The shared formatter is reset on each Init, so archive names follow the current default time
	// zone.
	archiveDateFormat.setTimeZone(TimeZone.getDefault());

	criticalErrorCount = 0;	// reset critical error count
	loadSettings();
	// Debug messages use the level group of flag 7; WriteDebugLog compares this value against both
	// thresholds before it builds a hashcode message.
	debugLevel = LogFlags.LEVEL_GROUPS[LogFlags.DEBUG];
	logFilePath = logDirectory + LOG_FILENAME;
	logFile = new File(logFilePath);

	// A reinit keeps the earlier roll date, so the period-based rollover is not reset.
	if(rollCalendar == null)
		rollCalendar = Environment.GetCalendar();

	try {
		ensureLogDirectory();
		openLogWriter();
	} catch(IOException e){
		System.err.println("Error initalizing System Log file: " + e.getMessage());
		return;
	}

	WriteDebugLog("System Log file initialized", 0);
}

private static void ensureLogDirectory() throws IOException {
    File directory = new File(logDirectory);

	if (!directory.exists() && !directory.mkdirs())
		throw new IOException("Can not create Log File Directory");
}

private static String formatArchiveDate(Calendar day) {

    return archiveDateFormat.format(day.getTime());
}

private static boolean needsRollover(Calendar day) {

	// A size overflow forces a roll whatever the policy. With maxLogBytes still 0, any non-empty
	// file rolls on every write.
	if (logFile.length() > maxLogBytes)
		return true;
	else {
			boolean needLogRollover = false;

		// Policy 1 rolls on a day change, 2 on a week change and 3 on a month change; any other
		// value rolls on size only. Only the day-of-year, week or month field is compared, so the
		// same value in a different year does not roll.
		switch (restartPolicy) {
			case LogRotationParser.DAILY:
				if (rollCalendar != null
				&&  rollCalendar.get(Calendar.DAY_OF_YEAR)
				!= day.get(Calendar.DAY_OF_YEAR)) {
					needLogRollover = true;
				}
				break;

			case LogRotationParser.WEEKLY:
				if (rollCalendar != null
				&& rollCalendar.get(Calendar.WEEK_OF_YEAR)
				!= day.get(Calendar.WEEK_OF_YEAR)) {
					needLogRollover = true;
				}
				break;

			case LogRotationParser.MONTHLY:
				if (rollCalendar != null
				&&  rollCalendar.get(Calendar.MONTH)
				!= day.get(Calendar.MONTH)) {
					needLogRollover = true;
				}
				break;

			default:
					break;
		}
			return needLogRollover;
		}
	}

public static int NumberCriticalErrorsLogged() {
	return criticalErrorCount;
}

private static void openLogWriter() throws IOException {
	logWriter =
		new BufferedWriter(new FileWriter(logFilePath, true), BUFFER_SIZE);
	logOpen = true;
}

private static String rollLogFile(Calendar day) throws IOException {
	String archiveName = formatArchiveDate(day);
	File logArchive = new File(logDirectory + archiveName);

	// The writer must be closed before the rename, because an open file may refuse to rename on
	// some platforms.
	CloseStream();

	if (!logFile.renameTo(logArchive))
		throw new IOException("Error archiving System Log file");

	openLogWriter();
	// Written through WriteMessage, which re-enters the log lock; Java monitors allow this
	// reentry.
	rollCalendar = day;
	WriteSystemLog(buildArchiveHeader(archiveName), 0);

	return archiveName;
}

	/**
	* Writes a closing entry, renames the current system log to a date-stamped archive and
	* reopens the system log file with a new header. The log is reopened first if it was closed.
	*
	* @return   the archive filename, or null if the log is empty or could not be archived
	* @see #CloseStream()
	* @see #GetArchivedFiles()
	* @see #GetSysLogFileName()
	*/
public synchronized static String StartNewLogFile(String logEntityName) {
	String archiveName = null;

	if (!logOpen)
		try {
			ensureLogDirectory();
			openLogWriter();
		} catch (IOException e) {
			System.err.println("Error initalizing System Log file: " + e.getMessage());
		}

	// An empty log is never archived, so repeated requests do not produce empty archives.
	if (logOpen && logFile.length() != 0) {
			Calendar day = Environment.GetCalendar();

			try {
				logWriter.write(formatLogLine(LogFlags.SYSTEM, CLOSE_LOG_MESSAGE, 0, day.getTime().getTime()));
				archiveName = rollLogFile(day);
			} catch (IOException e) {
				System.err.println("Error creating new System Log file: " + e.getMessage());
			}
		}

		return archiveName;
	}

	/**
	* Logs, at the critical-error level, the specified message and error code, and counts
	* the critical error.
	*
	* @param    msg        the message to log
	* @param    errorCode  SysLog error code
	*/
public static void WriteCriticalErrorLog(String msg, int errorCode) {
		WriteMessage(LogFlags.CRITICAL, msg, null, null, errorCode);
		++criticalErrorCount;
	}

	/**
	* Logs, at the debug level, the specified message and its default error code.
	*
	* @param    msg        the message to log
	*/
	public static void WriteDebugLog(String msg) {
		WriteMessage(LogFlags.DEBUG, msg, null, null, 7000);
	}

/**
* Logs, at the debug level, the specified message and error code.
*
* @param    msg        the message to log
* @param    errorCode  SysLog error code
*/
	public static void WriteDebugLog(String msg, int errorCode) {
		WriteMessage(LogFlags.DEBUG, msg, null, null, errorCode);
	}

	/**
	* Logs, at the debug level, the specified message and object whose hashcode is appended.
	*
	* @param    msg        the message to log
	* @param object    An object whose hashcode is appended
	*/
public static void WriteDebugLog(String msg, Object object) {
		WriteDebugLog(msg, null, object);
	}

	/**
* Logs, at the debug level, the concatenation of two strings.
*
* @param    msg        the message to log
* @param    logEntityName  the second string
* @see #WriteDebugLog(String, int)
*/
public static void WriteDebugLog(String msg, String logEntityName) {
		WriteMessage(LogFlags.DEBUG, msg, logEntityName, null, 7000);
	}

	/**
	* Logs, at the debug level, the concatenation of two strings.
	*
	* @param    msg        the message to log
	* @param    logEntityName  the second string
	* @param    errorCode  SysLog error code
	* @see #WriteDebugLog(String, String, String)
	*/
public static void WriteDebugLog(String msg, String logEntityName, int errorCode) {
		WriteMessage(LogFlags.DEBUG, msg, logEntityName, null, errorCode);
	}

	/**
	* Logs, at the debug level, the specified message and object whose hashcode is
	* appended to the message.
	*
	* @param    msg        the message to log
	* @param    logEntityName  the text to insert
	* @param object	an object whose hashcode is appended
	* @see #WriteDebugLog(String, String, String)
	*/
public static void WriteDebugLog(String msg, String logEntityName, Object object) {
	if (debugLevel > loggingLevel && debugLevel > consoleLogLevel)
		return;

	StringBuffer buffer = new StringBuffer(": id = ");
	buffer.append(object.hashCode());
	WriteMessage(
		LogFlags.DEBUG,
		msg,
		logEntityName,
		buffer.toString(),
		7000);
}

	/**
	* Logs, at the debug level, the concatenation of three strings.
	*
	* @param    msg        the first string
	* @param    logEntityName  the second string
	* @param    third      the third string
	*/
public static void WriteDebugLog(
	String msg,
	String logEntityName,
	String third) {
		WriteMessage(LogFlags.DEBUG, msg, logEntityName, third, 7000);
	}

	/**
	* Logs, at the debug level, the concatenation of the strings with the specified error code.
	*
	* @param    msg        the first string
	* @param    logEntityName  the second string
	* @param    third      the third string
	* @param    errorCode  SysLog error code
	*/
public static void WriteDebugLog(
	String msg,
	String logEntityName,
	String third,
	int errorCode) {
		WriteMessage(LogFlags.DEBUG, msg, logEntityName, third, errorCode);
	}

	/**
	* Logs, at the error level, the specified message and error code.
	*
	* @param    msg        the message to log
	* @param    errorCode  SysLog error code
	*/
public static void WriteIIPErrorLog(String msg, int errorCode) {
		WriteMessage(LogFlags.IIP_ERROR, msg, null, null, errorCode);
	}

	/**
* Logs, at the informative level, the specified message and error code.
*
* @param msg
* 	the message to log
* @param errorCode
* 	{@link SysLog} error code
*/
public static void WriteInformativeLog (String msg, int errorCode) {
	WriteMessage(LogFlags.INFORMATIVE, msg, null, null, errorCode);
}

	/**
* Logs, at the level specified in the {@link LogFlags} code, the message built up from
* the three input strings.
*
* @param messageFlag
* 	the level to log
* @param string1
* 	a string
* @param string2
* 	a string
* @param string3
* 	a string
* @param errorCode
* 	{@link SysLog} error code
*/
public static void WriteMessage(
	int messageFlag,
	String string1,
	String string2,
	String string3,
	int errorCode) {
		int groupFlag = LogFlags.LEVEL_GROUPS[messageFlag];

		// Returns early when the message passes neither the file threshold nor the console
		// threshold. Lower group values are more important.
		if (groupFlag > loggingLevel && groupFlag > consoleLogLevel)
			return;

			if (string2 != null || string3 != null){
				StringBuffer logStatement = new StringBuffer(string1);
				if (string2 != null)
					logStatement.append(string2);
				if (string3 != null)
					logStatement.append(string3);

				string1 = logStatement.toString();
			}

		Calendar day = Environment.GetCalendar();
		String logLine = formatLogLine(messageFlag, string1, errorCode, day.getTime().getTime());

		synchronized (logLock) {
			// After a failed write closes the stream, every later line goes to stderr until the
			// log is reopened.
			if (!logOpen) {
				System.err.print(logLine);
				return;
			}

			if (groupFlag <= consoleLogLevel)
				System.out.print(logLine);

			if (groupFlag <= loggingLevel) {
				// The rollover check runs before writing, so the line that triggers it goes into
				// the new file.
				if (needsRollover(day))
					try {
						rollLogFile(day);
					} catch (IOException e) {
						System.err.println("Error creating new System Log file: " + e.getMessage());

						return;
					}

				try {
					logWriter.write(logLine);
					logWriter.flush();
				} catch (IOException e) {
					System.err.println("Error writing to System Log file: " + e.getMessage());
					try {
						CloseStream();
					} catch (IOException e1) {
					}
				}
			}
		}
	}

	/**
	* Logs, at the normal operation level, the specified message and error code.
	*
	* @param    msg        the message to log
	* @param    errorCode  SysLog error code
	*/
public static void WriteSystemLog(String msg, int errorCode) {
		WriteMessage(LogFlags.SYSTEM, msg, null, null, errorCode);
	}

	/**
	* Logs, at the tracking level, the specified message and error code.
	*
	* @param    msg        the message to log
	* @param    errorCode  SysLog error code
	*/
public static void WriteTrackingLog(String msg, int errorCode) {
		WriteMessage(LogFlags.TRACKING, msg, null, null, errorCode);
	}

	/**
	* Logs, at the warning level, the specified message and error code.
	*
	* @param    msg        the message to log
	* @param    errorCode  SysLog error code
	*/
public static void WriteWarningLog(String msg, int errorCode) {
		WriteMessage(LogFlags.WARNING, msg, null, null, errorCode);
	}
}
