/*
 * Base for requests that fetch an object by type code: command type 0, MIME type
 * application/vnd.netfpx, and a query string from IipConstants.objTypeName. Its hash key is the
 * formatted 0 and type code followed by any SDS values.
 */
package com.aldalor.apps.zoom.server.LpServer.command.parser;

import com.aldalor.apps.zoom.server.LpServer.StringUtil;
import com.aldalor.apps.zoom.server.LpServer.api.ObjectBase;
import com.aldalor.apps.zoom.server.LpServer.config.IipConstants;

import java.util.Locale;

public class ObjectTypeRequest extends ImageRequest
	implements ObjectBase
{
	private int objType;

	protected ObjectTypeRequest(Locale locale, int objType)
	{
		super(0, locale);
		setMimeType("application/vnd.netfpx");

		setQueryString(IipConstants.objTypeName(objType));

		// objType (see "IipConstants")
		this.objType = objType;
	}

	/**
	 * Writes the same two-field prefix as hashKey, for subclasses such as MaskRequest that add
	 * their own fields after it.
	 */
	protected void appendObjType(StringBuffer sb)
	{
		sb.append(StringUtil.formatInt(0)).
			append(StringUtil.formatInt(objType));
	}

	public int getObjType()
	{return objType;}

	public String hashKey()
	{
		StringBuffer sb = new StringBuffer(BUFFER_SIZE);

		sb.append(StringUtil.formatInt(0)).
			append(StringUtil.formatInt(objType));

		appendSds(sb);

		return sb.toString();
	}
}
