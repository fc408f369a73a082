package com.aldalor.apps.zoom.server.LpServer.Module;

import com.aldalor.apps.zoom.server.LpServer.core.HttpResponse;
import com.aldalor.apps.zoom.server.LpServer.core.RenderPolicy;
import com.aldalor.apps.zoom.server.LpServer.session.TransactionLayer;
import com.aldalor.apps.zoom.server.LpServer.config.ErrorCodes;
import com.aldalor.apps.zoom.server.LpServer.i18n.LocaleUtil;

import java.util.Locale;

/**
 * Extends Throwable so it can be thrown, while carrying the IIP error class, number and message
 * data.
 */
public class IipError extends Throwable implements Cloneable {

	private IipErrorInfo errorInfo;
	private String queryString = null;
	private Object[] params = null;

	public IipError(int errorIndex) {
		// The index must be valid for the error table; otherwise construction throws.
		errorInfo = ErrorCodes.errorTable[errorIndex];
	}

	public IipError(int errorClass, int errorNum, String message) {
		super(message);
		errorInfo = new IipErrorInfo(errorClass, errorNum, message);
	}

	public IipError(int errorIndex, String qString) {
		errorInfo = ErrorCodes.errorTable[errorIndex];
		this.queryString = qString;
	}

	public IipError(int errorIndex, Object[] params) {
		errorInfo = ErrorCodes.errorTable[errorIndex];
		this.params = params;
	}

	public IipError(int errorIndex, Object[] params, String qString) {
		errorInfo = ErrorCodes.errorTable[errorIndex];
		this.params = params;
		this.queryString = qString;
	}

	/**
	 * Get error code.
	 * @return int
	 */
	public int GetCode() {
		return errorInfo.GetErrorCode();
	}

	/**
	 * Get error class.
	 * @return int
	 */
	public int GetErrorClass() {
		return errorInfo.GetErrorClass();
	}

	/**
	 * Get error message in byte array format.
	 * @return byte[]
	 */
	public byte[] GetMessageBytes(Locale locale) {
		return errorInfo.GetMessageBytes(GetQueryString(), params, locale);
	}

	/**
	 * Get mime type.
	 * @return int
	 */
	public static int GetMimeType() {
		return 5;
	}

	/**
	 * Get mime type in string format.
	 * @return String
	 */
	public static String GetMimeTypeString() {
		return "application/vnd.netfpx";
	}

	/**
	 * Get error number.
	 * @return int
	 */
	public int GetNumber() {
		return errorInfo.GetErrorNumber();
	}

	/**
	 * Get query string.
	 * @return String
	 */
	public String GetQueryString() {
		// Callers always get a non-null value, "none" when no query string was set.
		String qString = "none";

		if (queryString != null) qString = queryString;

		return qString;
	}

	/**
	 * Set all neccessary properties for an error.
	 * @param errorIndex
	 */
	public static void SetIipError(int errorIndex, HttpResponse response) {
		// This error object is unused; the response is built directly from the index through
		// LocaleUtil.
		IipError error = new IipError(errorIndex);

		response.write(LocaleUtil.getErrorMessageBytes(errorIndex, null, null, ServerGateway.getStateController().getApplication().getRenderPolicy().getLocale(), true));
		response.setMimeType(GetMimeType());
	}

	/**
	 * Set the error on the layer's render policy.
	 * @param errorIndex
	 */
	public static void SetIipError(int errorIndex, TransactionLayer layer) {
		// The policy is written back after setting the error so the layer holds the updated one.
		RenderPolicy rp = (RenderPolicy)layer.getRenderPolicy();
		rp.setError(new IipError(errorIndex));
		layer.setRenderPolicy(rp);
	}

	/**
	 * Set query string.
	 * @param qString
	 */
	public void SetQueryString(String qString) {
		// Only the first query string set is kept; later calls leave it unchanged.
		if (this.queryString == null) this.queryString = qString;
	}

	/**
	 * Shallow copy; returns null if cloning fails.
	 * @return Object
	 */
	public synchronized Object clone() {
		try {
			// Shallow copy: the clone shares errorInfo and the params array with the original.
			return super.clone();
		} catch(CloneNotSupportedException e) {
			return null;
		}
	}

	public String getMessage(Locale locale) {
		return errorInfo.GetMessage(locale);
	}
}
