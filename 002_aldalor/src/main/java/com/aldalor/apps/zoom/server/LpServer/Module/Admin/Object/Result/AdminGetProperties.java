/*
 * Builds a blank admin form as a Hashtable whose keys are field labels looked up in
 * AdminExtension.ms_internalResourceTable and whose values are all a single space. The form id
 * picks the label set: ids 30 to 32 get the twelve Property.FLD labels, 60 and 61 get the seven Uv
 * labels, 70 and 71 get the twelve Av labels, and any other id gets an empty table. A lookup that
 * ends in NullPointerException is logged and turned into AdminException.
 */
package com.aldalor.apps.zoom.server.LpServer.Module.Admin.Object.Result;

import com.aldalor.apps.zoom.server.LpServer.Module.Admin.AdminExtension;
import com.aldalor.apps.zoom.server.LpServer.Module.Admin.Object.Exception.AdminException;
import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.apps.zoom.server.LpServer.i18n.LocaleUtil;

import java.util.Hashtable;

public class AdminGetProperties {

	public AdminGetProperties() {
	}

	/**
	 * Each call returns a new table, so a caller may fill it without changing later forms.
	 * Hashtable keeps no insertion order, so the order in which a caller sees the fields is not
	 * the order of the put calls below.
	 */
	public Hashtable CreateEmptyForm(int iFormId)
			throws AdminException {
		SysLog
				.WriteDebugLog("AdminExtension.AdminGetProperties.CreateEmptyForm");
		Hashtable Parameters = new Hashtable();
		// The value is a single space rather than an empty string. The AdminSetProperties
		// constructor skips a single-space value when the stored property is missing or empty, so
		// a field left blank changes nothing.
		String strEmpty = " ";

		try {
			switch (iFormId) {

			// Grouped ids share one label set. If two bundle keys resolve to the same label, the
			// later put overwrites the earlier one, and the form has fewer entries, for example
			// eleven instead of twelve.
			case 30:
			case 31:
			case 32:
				Parameters.put(LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable,
						"Property.FLD1"), strEmpty);
				Parameters.put(LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable,
						"Property.FLD2"), strEmpty);
				Parameters.put(LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable,
						"Property.FLD12"), strEmpty);
				Parameters.put(LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable,
						"Property.FLD3"), strEmpty);
				Parameters.put(LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable,
						"Property.FLD4"), strEmpty);
				Parameters.put(LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable,
						"Property.FLD5"), strEmpty);
				Parameters.put(LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable,
						"Property.FLD6"), strEmpty);
				Parameters.put(LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable,
						"Property.FLD7"), strEmpty);
				Parameters.put(LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable,
						"Property.FLD8"), strEmpty);
				Parameters.put(LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable,
						"Property.FLD9"), strEmpty);
				Parameters.put(LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable,
						"Property.FLD10"), strEmpty);
				Parameters.put(LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable,
						"Property.FLD11"), strEmpty);
				break;

			case 60:
			case 61:
				Parameters.put(LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable, "Uv.Status"),
						strEmpty);
				Parameters.put(LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable,
						"Uv.ZoomFactor"), strEmpty);
				Parameters.put(LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable, "Uv.GridCount"),
						strEmpty);
				Parameters.put(LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable, "Uv.MaxZoom"),
						strEmpty);
				Parameters.put(LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable, "Uv.Dir"),
						strEmpty);
				Parameters.put(LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable, "Uv.ErrorPage"),
						strEmpty);
				Parameters.put(LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable, "Uv.UvPath"),
						strEmpty);
				break;

			case 70:
			case 71:
				Parameters.put(LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable,
						"Av.HttpRealm"), strEmpty);
				Parameters.put(LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable,
						"Av.IIPObjFile"), strEmpty);
				Parameters.put(LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable,
						"Av.RequestConcurrentThreads"), strEmpty);
				Parameters.put(LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable,
						"Av.RequestWatchdogTickDuration"), strEmpty);
				Parameters.put(LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable,
						"Av.RequestSpawnThreadAfterTicks"), strEmpty);
				Parameters.put(LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable,
						"Av.ImageQFactor"), strEmpty);
				Parameters.put(LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable,
						"Av.ImageBackground"), strEmpty);
				Parameters.put(LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable,
						"Av.ImageProgressive"), strEmpty);
				Parameters.put(LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable,
						"Av.SessionTimeout"), strEmpty);
				Parameters.put(LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable,
						"Av.SessionImageTimeout"), strEmpty);
				Parameters.put(LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable,
						"Av.SessionDropCookies"), strEmpty);
				Parameters.put(LocaleUtil.getBundleStringOrNull(
						AdminExtension.ms_internalResourceTable,
						"Av.AdminStopTimeout"), strEmpty);
				break;

			}
		} catch (java.lang.NullPointerException e) {
			// Hashtable rejects null keys, so a bundle lookup that yields null makes put throw
			// NullPointerException. The entries already put are discarded with the table, and the
			// caller gets only an AdminException.
			SysLog.WriteCriticalErrorLog(
					"Server Administration Tool Error: " + e.getMessage(),
					2010);
			throw new AdminException();
		}
		// The switch has no default, so an iFormId that matches no case, such as 40, reaches this
		// line with an empty table.
		return Parameters;
	}
}
