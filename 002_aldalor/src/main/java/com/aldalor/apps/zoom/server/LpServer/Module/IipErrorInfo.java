package com.aldalor.apps.zoom.server.LpServer.Module;

import com.aldalor.apps.zoom.server.LpServer.StringUtil;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Holds an IIP error class and number, plus either a literal message or a code resolved from the
 * locale resource bundle.
 */
public class IipErrorInfo {

	private static final String RESOURCE_BUNDLE = "com.aldalor.apps.zoom.server.LpServer.Locale.Resource.IipErrorResource";
	public static final String ERROR_PREFIX = "Error/";
	public static final String RESOURCE_ERROR_PREFIX = "Error.";
	public static final String EMPTY_STRING = "";

	private static final char SPACE = ' ';
	private static final char COLON = ':';
	private static final byte CR = 0x0d;
	private static final byte LF = 0x0a;
	
	private int errorClass;
	private int errorNumber;
	// Default errorCode value.
	private int errorCode = -1;
	// Default message is an empty message.
	private String message = EMPTY_STRING;

	/**
	 * Constructor. 
	 * @param errorClass
	 * @param errorNumber
	 * @param errorCode
	 */
	public IipErrorInfo(int errorClass, int errorNumber, int errorCode) {
		super();

		this.errorClass = errorClass;
		this.errorNumber = errorNumber;
		this.errorCode = errorCode;
	}
	
	/**
	 * @param errorClass
	 * @param errorNumber
	 * @param message
	 */
	public IipErrorInfo(int errorClass, int errorNumber, String message) {
		super();

		this.errorClass = errorClass;
		this.errorNumber = errorNumber;
		this.message = message;
	}

	/**
	 * Get error class.
	 * @return int
	 */
	public int GetErrorClass() {
		return errorClass;
	}

	/**
	 * Get error code.
	 * @return int
	 */
	public int GetErrorCode() {
		return errorCode;
	}

	/**
	 * Get error number.
	 * @return int
	 */
	public int GetErrorNumber() {
		return errorNumber;
	}

	/**
	 * Get formatted error message.
	 * @param locale
	 * @return java.lang.String
	 */
	public String GetMessage(Locale locale) {
		// Message text only, without the length header and CRLF used by GetMessageBytes.
		String message = resolveMessage(locale, null);
	
		StringBuffer sb = new StringBuffer(256);
		sb.append(StringUtil.intToString(errorClass))
		  .append(SPACE)
		  .append(StringUtil.intToString(errorNumber))
		  .append(SPACE)
		  .append(message);				
		
		return sb.toString();
	}

	/**
	 * Get error message in byte array format.
	 * @param query_string
	 * @param params
	 * @param locale
	 * @return byte[]
	 */
	public byte[] GetMessageBytes(String query_string, Object[] params, Locale locale) {
		
		if (query_string == null) query_string = EMPTY_STRING;
		
		String message = resolveMessage(locale, params);
		
		//Calculate the total size of an error message.
		int length = message.length() * 2;
		// Four bytes cover the class, number and two spaces assuming single-digit numbers; one
		// more counts the space before the message.
		int total = 4 + query_string.length() + 1 + length;
		//If there is no message we must not add a space in the end.
		if (length == 0) total--;

		// Header layout is "Error/" total ":" class " " number " " query, then the encoded message
		// and CRLF.
		StringBuffer sb = new StringBuffer(ERROR_PREFIX.length() + total);
		sb.append(ERROR_PREFIX)
		  .append(StringUtil.intToString(total))
		  .append(COLON)
		  .append(StringUtil.intToString(errorClass))
		  .append(SPACE)
		  .append(StringUtil.intToString(errorNumber))
		  .append(SPACE)
		  .append(query_string);
		if (length > 0) sb.append(SPACE);
		
		// Header bytes use the platform default charset while the message is written two bytes per
		// char.
		byte[] params_arr = sb.toString().getBytes();

		// Two extra bytes hold the trailing CR and LF.
		byte[] message_arr = new byte[params_arr.length + length + 2];

		System.arraycopy(params_arr, 0, message_arr, 0, params_arr.length);

		char c;
		for (int i=0; i<message.length(); i++) {
			c = message.charAt(i);
			int j = i * 2 + params_arr.length;
			message_arr[j] = (byte)((c & 0xff00) >> 8);
			message_arr[j+1] = (byte)(c & 0x00ff);
		}

		message_arr[message_arr.length - 2] = CR;
		message_arr[message_arr.length - 1] = LF;

		return message_arr;
	}

	/**
	 * Resolves the message. First message is checked and only if it is empty the
	 * message corresponding to the error code is resolved and formatted with the
	 * given objects.
	 * @param locale
	 * @param objects
	 * @return java.lang.String
	 */
	private String resolveMessage(Locale locale, Object[] objects) {
		String localMessage = message;
		
		// The resource bundle is used only when a code was given and no literal message was set.
		if (errorCode >= 0 && EMPTY_STRING.equals(localMessage)) {
			ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE, locale);
			localMessage = bundle.getString(RESOURCE_ERROR_PREFIX + StringUtil.intToString(errorCode));

			// getString throws for a missing key rather than returning null, so this branch does
			// not catch missing keys.
			if (localMessage == null) return EMPTY_STRING;

			// Parameters are formatted only into bundle messages, never into a literal message.
			if (objects != null) localMessage = MessageFormat.format(localMessage, objects);
		}
		
		return localMessage;
	}
}
