package com.aldalor.apps.zoom.server.LpServer.Module.Admin.Object.Update;

import com.aldalor.apps.zoom.server.LpServer.Module.Admin.AdminExtension;
import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.apps.zoom.server.LpServer.StringUtil;
import com.aldalor.apps.zoom.server.LpServer.i18n.LocaleUtil;

import java.util.Enumeration;
import java.util.Hashtable;

public class AdminSetProperties {

	/* Saves the property values passed into it */

	public AdminSetProperties(Hashtable Parameters, int iFormId) {
		SysLog
				.WriteDebugLog("AdminExtension.AdminSetProperties");

		String key = null;
		Enumeration enum_ = Parameters.keys();
		while (enum_.hasMoreElements()) {
			key = (String) enum_.nextElement();
			String value = (String) Parameters.get(key);

			String tag = null;
			switch (iFormId) {
			case 30:
				/*
				 * convert the form field ID to its server property tag
				 */

				tag = LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable, "Property."
								+ key);
				// The result of this lookup is discarded.
				LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable, "Tag." + key);

				// Only form 30 values are converted.
				value = convertValue(key, value);
				break;

			case 61:
				tag = LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable, "HCProperty."
								+ key);
				LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable, "HCTag." + key);
				break;

			case 71:
				tag = LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable, "AvProperty."
								+ key);
				LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable, "AvTag." + key);
				break;

			}

			if (key != null && tag != null && value != null) {

				/*
				 * A blank form value (" ") leaves the property unchanged when
				 * the stored value is missing or empty; a value equal to the
				 * stored one is skipped as well.
				 */
				String existingVal = ServerGateway.getPropertyController().getProperty(
						tag);
				// When value is " ", a null stored value is caught by the first test before
				// existingVal.equals is reached.
				if ((value.equals(" ") && existingVal == null)
						|| (value.equals(" ") && existingVal.equals(""))
						|| value.equals(existingVal)) {
					continue;
				} else {
					ServerGateway.getPropertyController().setProperty(tag,
							value);

				} // end if
			} // end if
		} // end while
		// Runs once after all fields, even when nothing was changed.
		ServerGateway.getPropertyController().clearProperties();

	}

	private String convertValue(String key, String value) {
		// convert Log File Size values from kilobytes to bytes
		if (key.equals(LocaleUtil.getBundleStringOrNull(
				AdminExtension.ms_internalResourceTable, "Property.FLD9"))
				&& (value != null)) {
			try {
				// Kilobytes to bytes, for example 100 becomes 102400. Inputs above 2097151
				// overflow int. If the input is not numeric, the value is kept unchanged.
				value = StringUtil.intToString(Integer.parseInt(value) * 1024);
			} catch (NumberFormatException ignore) {
				SysLog
						.WriteDebugLog(
								"AdminExtension.AdminProcessStandard.ServerPropertiesPostForm: Log Size property is not an integer",
								0);
			}
		}

		if (key.equals(LocaleUtil.getBundleStringOrNull(
				AdminExtension.ms_internalResourceTable, "Property.FLD1"))) {
			// Only the FLD1 field is normalized.
			value = StringUtil.normalizeDirPath(value);
		}

		return value;
	}
}
