/*
 * Validates admin form input. It finds forbidden substrings in single strings and in whole tables,
 * builds the matching error text, tests strings as dotted addresses, and checks each property
 * against a numeric type stored under "Validation." plus its name in
 * AdminExtension.ms_internalResourceTable. The private number checks share the value field:
 * isPositiveInteger parses into it, and then isValidPort and isValidCount read it, so overlapping
 * calls on one instance would mix their results.
 */
package com.aldalor.apps.zoom.server.LpServer.Module.Admin.Object.Result;

import com.aldalor.apps.zoom.server.LpServer.Module.Admin.AdminExtension;
import com.aldalor.apps.zoom.server.LpServer.Module.Admin.Key.AdminKeys;
import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.apps.zoom.server.LpServer.StringUtil;
import com.aldalor.apps.zoom.server.LpServer.i18n.LocaleUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class AdminValidateInput {

	private Integer value;

	/**
	 * Returns true if given hashtable of Strings contains any illegal chars
	 */

	public boolean FormContainsIllegalChars(Hashtable hash,
			String[] sIllegalCharArray) {
		// Both the keys and the values are checked.
		Enumeration e = hash.keys();
		boolean badCharFound = false;

		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			// Keys and values must be Strings, or the casts throw ClassCastException. The scan
			// stops at the first entry whose key or value matches.
			if (StringContainsIllegalChars(key, sIllegalCharArray)
					|| StringContainsIllegalChars((String) hash.get(key),
							sIllegalCharArray)) {
				badCharFound = true;
				break;
			}
		}
		return badCharFound;
	}

	public String FormatIllegalCharErrorMessage(ResourceBundle rb,
			String[] sIllegalCharArray, String sErrString) {
		// A null array falls back to AdminKeys.ILLEGAL_CHARS, as StringContainsIllegalChars does.
		// Each character is appended after a space, so the prefix "Bad:" with {"=", "\""} gives
		// "Bad: = \" <BR>" followed by the press-back text.
		if (sIllegalCharArray == null) {
			for (int i = 0; i < AdminKeys.ILLEGAL_CHARS.length; i++) {
				sErrString += (" " + AdminKeys.ILLEGAL_CHARS[i]);
			}
			sErrString += " <BR> ";

			sErrString += LocaleUtil.getBundleString(rb,
					"InputError.PressBack.Message");

		} else {
			for (int i = 0; i < sIllegalCharArray.length; i++) {
				sErrString += (" " + sIllegalCharArray[i]);
			}

			sErrString += " <BR>";
			sErrString += LocaleUtil.getBundleString(rb,
					"InputError.PressBack.Message");
		}
		return sErrString;
	}

	/**
	 * Examines a string to determine if it representsa IP address.
	 * 
	 * @param s1
	 *            : The string containing the IP adddress.
	 * @return true if the string represents an IP address, false otherwise
	 */
	public boolean IsIPAddress(String s1) {
		StringTokenizer st = new StringTokenizer(s1, ".");
		String token;

		// StringTokenizer drops empty tokens, so "1..2.3" counts as three tokens. Any count of
		// three or more passes this test, and each token only has to parse as an int: "10.0.0"
		// returns true and "10.0.x" returns false.
		if (st.countTokens() < 3)
			return false; // invalid IP address
		while (st.hasMoreTokens()) {
			try {
				token = st.nextToken();
				Integer i = new Integer(token); // the string must contain an
												// integer value
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return true;
	}

	private boolean isValidCount(String s1) {
		// isPositiveInteger must run first, because it stores the parsed number in value, and the
		// range test below reads that field.
		if (!isPositiveInteger(s1))
			return false;

		if (value.intValue() >= 1 && value.intValue() <= 100)
			return true;
		return false;
	}

	private boolean isValidPort(String s1) {
		if (!isPositiveInteger(s1))
			return false;
		if (value.intValue() >= 1 && value.intValue() <= 65536)
			return true;
		return false;
	}

	private boolean isPositiveInteger(String s1) {

		boolean valid = false;
		try {
			// A null string also throws NumberFormatException here, so null, zero, negatives and
			// non-numbers all give false. The return in finally supplies the result on every path.
			value = new Integer(s1);
			if (value.intValue() > 0)
				valid = true;
			else
				valid = false;
		} catch (NumberFormatException e) {
			valid = false;
		} finally {
			return valid;
		}
	}

	/**
	 * Returns true if given String contains any illegal characters.
	 */
	public boolean StringContainsIllegalChars(String sVal,
			String[] sIllegalCharArray) {
		boolean badCharFound = false;

		// A null string counts as clean. Matching uses indexOf, so an entry may be a substring of
		// more than one character.
		if (sVal == null)
			return false;

		if (sIllegalCharArray == null) {
			for (int j = 0; j < AdminKeys.ILLEGAL_CHARS.length; j++) {
				if (sVal.indexOf(AdminKeys.ILLEGAL_CHARS[j]) > -1) {
					badCharFound = true;
					break;
				}
			}
		} else {
			for (int j = 0; j < sIllegalCharArray.length; j++) {
				if (sVal.indexOf(sIllegalCharArray[j]) > -1) {
					badCharFound = true;
					break;
				}
			}
		}

		return badCharFound;
	}

	/**
	 * Validates the data array and returns appropriate descriptive message from
	 * resource bundle
	 */
	public Hashtable ValidatePropertyValues(ResourceBundle rb, Hashtable data) {
		SysLog.WriteDebugLog("AdminExtension.AdminValidateInput");
		String name = null, value = null;
		String messageBase = "ValidationError.Message.";

		Hashtable modProperties = new Hashtable(); // hashtable to hold results,
													// if any
		Enumeration enumer = data.keys();

		while (enumer.hasMoreElements()) {
			name = (String) enumer.nextElement();
			value = (String) data.get(name);
			String[] illegalCharArray = { "=", "\"" };
			/*
			 * Validate strings for "=" and quote characters
			 */
			if (StringContainsIllegalChars(value, illegalCharArray)) {
				// This message is stored under key "1", the same key as the positive-integer
				// error, so it replaces any such message collected for earlier entries. The break
				// then stops validation of the remaining entries.
				modProperties
						.put("1",
								FormatIllegalCharErrorMessage(
										rb,
										illegalCharArray,
										LocaleUtil.getBundleString(rb,
												"IllegalCharcters.Message")));
				break;
			}
			Integer typeObj = null;
			String type = null;
			try {
				type = AdminExtension.ms_internalResourceTable
						.getString("Validation." + name);
			} catch (MissingResourceException e) {
				continue;
			}
			// A type string that is not a number throws NumberFormatException out of this method.
			// Types other than 1, 2, 3 and 5 pass with no check.
			typeObj = new Integer(type);
			if (value != null && typeObj != null) {
				switch (typeObj.intValue()) {
				// Results are keyed by error number, so several fields that fail the same test
				// yield one entry: two bad ports leave only key "2". Type 5 uses the same test and
				// message key as type 1.
				case 1:
					if (!isPositiveInteger(value))
						modProperties.put(StringUtil
								.intToString(1),
								(rb.getString(messageBase
										+ StringUtil
												.intToString(1))));
					break;
				case 2:
					if (!isValidPort(value))
						modProperties.put(StringUtil
								.intToString(2),
								(rb.getString(messageBase
										+ StringUtil
												.intToString(2))));
					break;
				case 3:
					if (!isValidCount(value))
						modProperties.put(StringUtil
								.intToString(3),
								(rb.getString(messageBase
										+ StringUtil
												.intToString(3))));
					break;
				case 5:
					if (!isPositiveInteger(value))
						modProperties.put(StringUtil
								.intToString(1),
								(rb.getString(messageBase
										+ StringUtil
												.intToString(1))));
					break;
				}
			}
		} // end while
		return modProperties;
	}

}
