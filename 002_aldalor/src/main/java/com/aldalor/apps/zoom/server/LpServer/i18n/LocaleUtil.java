package com.aldalor.apps.zoom.server.LpServer.i18n;

import com.aldalor.apps.zoom.server.LpServer.Module.Environment;
import com.aldalor.apps.zoom.server.LpServer.Module.IipErrorInfo;
import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.apps.zoom.server.LpServer.config.ErrorCodes;
import com.aldalor.apps.zoom.server.LpServer.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * <br>
 * 1. Creating Locales													<br>
 * 2. Localization string values										<br>
 * 3. Localization date and time strings								<br>
 * 4. Charset encoding													<br>
 *																		<br>
 * Locale-specific information <b>includes:</b>	localized names of		<br>
 * languages and countries, date and time formats, and currency			<br>
 * symbols. Locale objects are immutable.								<br>
 */
public class LocaleUtil{

	/**
	 * Separator of the locale string fields
	 */
	private static final String separator = "_";

	/**
	*  Path separator (used when creating path to the locale resources)
	*/
	private static final String pathSeparator = "/";

	/**
	 * Stands for "not found" in lookups and for "nothing left" when a locale name is stripped.
	 */
	private static final String empty = "";

	/**
	 * Language code of the fallback locale
	 */
	private static final String defaultLanguage = "en";

	private static final String baseDirErrorMessage = "Base directory can not be opened";
	private static final String baseFileErrorMessage = "Base file was not found or is not directory";
	private static final String localeDirErrorMessage = "Locale directory was not found";

	//-----------------------------------------------------------------------
	//				charsets and encoding-related information
	//
	//-----------------------------------------------------------------------

	/**
	 * Resource name for looking up localized encoding from locale string
	 */
	private static final String charsetResourceName = "com.aldalor.apps.zoom.server.LpServer.Locale.LocaleToCharEncoding";

	/**
	 * Default charset name for mapping
	 * urlEncoded bytes into a string
	 */
	private static String defaultCharset;

    /**
     * C_err indexes ErrorCodes.errorTable directly, so a code outside the table throws
     * ArrayIndexOutOfBoundsException.
     */
    public static byte[] getErrorMessageBytes(int C_err, String C_optMsg, Object[] v_token, Locale C_Locale, boolean logEnable) {

        IipErrorInfo info = ErrorCodes.errorTable[C_err];

        byte[] rez = info.GetMessageBytes(C_optMsg, v_token, C_Locale);

        // The log entry always uses the US-English message, whatever locale the returned bytes
        // use.
        if (logEnable) {
            SysLog.WriteIIPErrorLog(info.GetMessage(Locale.US), 3000);
        }

        return rez;

    }

	/**
	 * Splits on "_": "de_CH_x" gives language "de", country "CH", variant "x"; a missing field
	 * becomes empty.
	 */
	public static Locale parseLocale(String localeStr) {

		Locale resultLocale;

		// Resort to default locale in case of localeStr==null
		if (localeStr == null) return getDefaultLocale();

		String language = empty, country = empty, variant = empty;

		StringTokenizer st = new StringTokenizer(localeStr, separator);

		// This branch runs for an empty string or one made only of "_", and then gives an empty
		// language.
		if (st.hasMoreTokens()) language = st.nextToken().trim();
		else language = localeStr.trim();

		if (st.hasMoreTokens()) country = st.nextToken().trim();

		if (st.hasMoreTokens()) variant = st.nextToken().trim();

		resultLocale = new Locale(language, country, variant);

		return resultLocale;
	}

	/**
	 * Returns the charset name of the default locale
	 */
	public static String getDefaultCharset() {
		// Stays null until setDefaultLocale has been called.
		return defaultCharset;
	}

	/**
	 * The argument is ignored; this always returns the language of the JVM default locale.
	 */
	public static String getDefaultLanguageCode(Locale locale) {
		return getDefaultLocale().getLanguage();
	}

	public static Locale getDefaultLocale() {
		return Locale.getDefault();
	}

	public static String getCharsetName(Locale yourLocale) {
		String localeStr;
		String charset = "";
		ResourceBundle bundle;
		boolean useDefaultLocale = false;


		// A null locale throws NullPointerException here.
		localeStr = yourLocale.toString();
		bundle = ResourceBundle.getBundle(charsetResourceName, yourLocale);

		// 1. Look up with specific resource name
		// 2. If fails then strip last Locale field and look up again.
		// 3. If fails again then resort to default locale
		while (true) {
			// Starting from "de_CH_x", keys are tried as "de_CH_x", "de_CH", then "de", and after
			// that the same for the default locale; the result is empty if none match.
			try {
				charset = bundle.getString(localeStr);
			} catch (MissingResourceException mre) {
			}

			if (!empty.equals(charset)) break;

			localeStr = stripLocaleSuffix(localeStr);

			// The useDefaultLocale flag limits the fallback to one pass over the default locale,
			// so the loop always ends.
			if (empty.equals(localeStr)) {
				if (!useDefaultLocale) {
					localeStr = getDefaultLocale().toString();
					useDefaultLocale = true;
				} else break;
			}
		}

		return charset;
	}

	/***
	* Gets language info
	* @return language code of the locale
*/
	public static String getLanguageCode(Locale yourLocale) {
		String languageCode = yourLocale.getLanguage();
		return languageCode;
	}

	/**
	 * Read a CR/LF terminated record from the input stream
	 */
	public static byte[] readLineBytes(DataInputStream dis) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(128);

		boolean thatsAll = false;

		while (!thatsAll) {

			// readByte throws EOFException at end of stream, so a record with no CR is never
			// returned.
			byte read = dis.readByte();

			switch (read) {
				case '\r':
					// Reads and discards one more byte after CR, assumed to be LF; it is not
					// checked.
					dis.read();
					thatsAll = true;
					break;
				default:
					baos.write(read);
			}
		}

		return baos.toByteArray();
	}

	/**
	 * Builds a resource path for the default locale
	 *
	 * @return (i.e. <resourceType><language>/<resourceName>)
	 */
	public static String buildResourcePath(String resourceType, String resourceName) {
		return (buildResourcePath(resourceType, resourceName, getDefaultLocale()));
	}

	/**
	 * Builds a resource path for the given locale
	 *
	 * @return (i.e. <resourceType><language>/<resourceName>)
	 */
	public static String buildResourcePath(String resourceType, String resourceName, Locale myLocale) {

		// Returns null for a null resourceType; a null resourceName leaves the path ending in "/".
		if (resourceType == null) return null;

		StringBuffer buff = new StringBuffer(64).append(resourceType);

		// No separator is added before the language, so a "res/" type and English give
		// "res/en/name".
		buff.append(getLanguageCode(myLocale)).
				append(pathSeparator);

		if (resourceName != null) buff.append(resourceName);

		return (buff.toString());
	}


	/**
	 * Finds the shortest name of file directory
	 * for the custom locale.
	 * If the directory for this locale does not exist on the system,
	 * the default locale and then the English language are tried.
	 *
	 * @param yourLocale
	 * @param baseDirName Pathname of the directory
	 *                    which stores the files for all supported locales
	 * @return name of shortest found subdirectory representing a custom locale
	 * @throws FileNotFoundException
	 */
	public static String findLocaleDirectory(Locale yourLocale, String baseDirName) throws FileNotFoundException {
		File fl_baseDirectory;
		String localeDirectory;

		try {
			// A null baseDirName is reported as FileNotFoundException, not as
			// NullPointerException.
			fl_baseDirectory =
					new File(StringUtil.normalizePath(baseDirName, false));
		} catch (NullPointerException npe) {
			throw new FileNotFoundException(baseDirErrorMessage);
		}

		if (!fl_baseDirectory.exists() || !fl_baseDirectory.isDirectory())
			throw new FileNotFoundException(baseFileErrorMessage);


		// Search order is the given locale, then the JVM default locale, then "en"; each is tried
		// from its full name down to its shortest prefix.
		localeDirectory = findLocaleSuffix(fl_baseDirectory, yourLocale.toString());

		if (localeDirectory.equals(empty)) {
			localeDirectory = findLocaleSuffix(fl_baseDirectory, getDefaultLocale().toString());
			if (localeDirectory.equals(empty)) {
				localeDirectory = findLocaleSuffix(fl_baseDirectory, defaultLanguage);
				if (localeDirectory.equals(empty))
					throw new FileNotFoundException(localeDirErrorMessage);
			}
		}

		return localeDirectory;
	}

	/**
	 * Finds the file <dir>/<locale directory>/<name>, with the locale directory found as
	 * findLocaleDirectory finds it (the locale, then the default locale, then "en").
	 *
	 * @return the file's path, or null if dir or name is null or no such file exists
	 */
	public static String findLocalizedFile(String dir, String name, Locale locale) {
		if (dir == null || name == null) return null;
		String base = StringUtil.normalizeDirPath(dir);
		try {
			String path = base + findLocaleDirectory(locale, base) + pathSeparator + name;
			return new File(path).isFile() ? path : null;
		} catch (FileNotFoundException fnfe) {
			return null;
		}
	}

	/**
	 * Builds <base>/<locale directory>/<subDir> (or <base>/<locale directory> for a null subDir),
	 * with the locale directory found as findLocaleDirectory finds it, or "en" if none is found.
	 */
	public static String resolveLocalizedPath(String base, String subDir, Locale locale) {
		String dir = StringUtil.normalizeDirPath(base);
		String localeDirectory;
		try {
			localeDirectory = findLocaleDirectory(locale, dir);
		} catch (FileNotFoundException fnfe) {
			localeDirectory = defaultLanguage;
		}
		return subDir == null ? dir + localeDirectory : dir + localeDirectory + pathSeparator + subDir;
	}

	//------------------------------------------------------------------------------------

	/**
	 * Retrieves a string keys corresponding to the resource bundle
	 *
	 * @param rb  resource bundle
	 * @param key resource's key
	 * @return string value or empty string if resource not found
	 */
	public static String getBundleString(ResourceBundle rb, String key) {
		try {
			return rb.getString(key);
		} catch (MissingResourceException mre) {
			return empty;
		}
	}

	/**
	 * Retrieves a string keys corresponding to the resource bundle
	 *
	 * @param rb  resource bundle
	 * @param key resource's key
	 * @return string value or null if resource not found
	 */
	public static String getBundleStringOrNull(ResourceBundle rb, String key) {
		try {
			return rb.getString(key);
		} catch (MissingResourceException mre) {
			return null;
		}
	}


	/**
	 * Formats current datetime using
	 * the short DateTime format of the default locale
	 *
	 * @return formatted date and time
	 */
	public static String getCurrentDateTime() {
		return formatCurrentDateTime(getDefaultLocale());
	}

	/**
	 * Formats current datetime using
	 * the short DateTime format
	 * with customized locale formatting
	 *
	 * @return formatted date and time
	 */
	public static String formatCurrentDateTime(Locale locale) {
		return (formatDateTime(locale, Environment.GetTime()));
	}

	/**
	 * Formats specified dateTime parameter using
	 * the short DateTime format in the default time zone
	 * with customized locale formatting
	 *
	 * @return formatted date and time
	 */
	public static String formatDateTime(Locale locale, long dateTime) {
		// Both the date and the time use SHORT style; the time zone is the JVM default.
		DateFormat dateTimeFormatter = DateFormat.getDateTimeInstance(
				DateFormat.SHORT,
				DateFormat.SHORT,
				locale);
		dateTimeFormatter.setTimeZone(TimeZone.getDefault());

		return dateTimeFormatter.format(new Date(dateTime));
	}

	//------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------
	//
	//			PRIVATE METHODS
	//
	//------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------


	/**
	 * Looking for the first suffix of locale's name
	 * representing the file directory
	 */
	private static String findLocaleSuffix(File fl_baseDirectory, String localeStr) {

		String localeDirectory = empty;
		boolean thatsAll = false;

		// For "en_US" it checks the folders "en_US" and then "en", and returns the first that
		// exists as a directory.
		while (!thatsAll) {
			try {
				File fl_localeDirectory = new File(fl_baseDirectory, localeStr);
				if (fl_localeDirectory.exists() && fl_localeDirectory.isDirectory()) {
					thatsAll = true;
					localeDirectory = localeStr;
					break;
				}
			} catch (NullPointerException npe) {
			}

			localeStr = stripLocaleSuffix(localeStr);
			if (empty.equals(localeStr)) break;
		}

		return localeDirectory;
	}

	/**
	 * Removes the last suffix from custom locale's name,
	 * delimited from other words in name by _ symbol
	 *
	 * @param customLocName Locale name which should be stripped
	 * @return string with removed suffix;
	 *         returns empty String if
	 *         the input string has only 1 word
	 */
	private static String stripLocaleSuffix(String customLocName) {

		String stripped = empty;

		// Only an underscore after index 1 is cut, so "en_US" gives "en" and "en" gives empty, but
		// "a_b" also gives empty.
		int delimIdx = customLocName.lastIndexOf(separator);

		if (delimIdx > 1) stripped = customLocName.substring(0, delimIdx);

		return stripped;
	}


	//-----------------------------------------------------------------------
	//				charsets and encoding-related methods
	//
	//-----------------------------------------------------------------------

	public static void setDefaultLocale(Locale def) {
		// Changes the JVM-wide default locale and then caches its charset, which urlDecode uses.
		Locale.setDefault(def);
		defaultCharset = LocaleUtil.getCharsetName(def);
	}

	public static byte[] encodeString(String input, String targetCharset) {
		byte result[] = null;
		// A null input returns null; an unknown charset falls back to the platform default
		// encoding.
		if (input != null) try {
			result = input.getBytes(targetCharset);
		} catch (UnsupportedEncodingException uee) {
			result = input.getBytes();
		}
		return result;
	}

	public static byte[] encodeForLocale(String input, Locale locale) {
		if (locale == null) return null;
		return encodeString(input, getCharsetName(locale));
	}

	/**
	 * Maps urlEncoded bytes into string
	 * according to the default charset
	 * <p/>
	 * The following rules are applied:   <br>
	 * 1. Convert all '+' characters into spaces (32d)
	 * 2. Convert all "%XY" into character having ASCII value 0xXY.
	 */
	public static String urlDecode(byte[] source) {


		// A null source throws NullPointerException.
		int index = 0;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(source.length);
		String result = empty;


		while (index < source.length) {

			byte ib = source[index];

			switch (ib) {
				case '+': {
					ib = ' ';
				}
				break;
				case '%': {
					// A "%" within two bytes of the end is kept as it is; a non-hex digit yields
					// -1, so the decoded byte is wrong.
					if (index + 2 >= source.length)
						break;
					index++;
					byte ih = (byte) Character.digit((char) source[index], 16);
					// The byte arithmetic wraps: "%E9" gives 14*16 = 224, stored as -32, then plus
					// 9 makes -23, which is 0xE9.
					ih *= 16;
					index++;
					ih += (byte) Character.digit((char) source[index], 16);
					ib = (byte) ih;
				}
				break;
			}


			baos.write(ib);
			index++;
		}

		try {
			// If defaultCharset is null or unknown, this throws or logs, and the empty result is
			// returned.
			result = new String(baos.toByteArray(), defaultCharset);
		} catch (UnsupportedEncodingException uee) {
			SysLog.WriteWarningLog(uee.getMessage(), 4013);
		}

		return result;
	}


}
