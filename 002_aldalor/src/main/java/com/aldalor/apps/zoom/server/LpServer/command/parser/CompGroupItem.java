/*
 * Holds a compression-group request: one table type and a range of table numbers. It exposes them
 * through ObjectRecord getters and builds the cache key.
 */
package com.aldalor.apps.zoom.server.LpServer.command.parser;

import com.aldalor.apps.zoom.server.LpServer.StringUtil;
import com.aldalor.apps.zoom.server.LpServer.api.ObjectRecord;
import com.aldalor.apps.zoom.server.LpServer.core.command.IntRange;

import java.util.Locale;

/**
 * OBJ=Comp-group,type,index: the compression tables of one type over a range of table numbers.
 */
public class CompGroupItem extends ObjectTypeRequest
	implements ObjectRecord
{
	private int tableType;
	private IntRange index;

	protected CompGroupItem(Locale locale, int tableType, IntRange index)
	{
		super(locale, 106);

		this.tableType = tableType;
		this.index = index;
	}

	public int getTableType()
	{return tableType;}

	public int getRangeType()
	{return index.getMode();}

	public int getRangeStart()
	{return index.getLow();}

	public int getRangeEnd()
	{return index.getHigh();}

	public String hashKey()
	{
		StringBuffer sb = new StringBuffer(BUFFER_SIZE);

		appendObjType(sb);
		// The table type goes before the index range, so groups of different types over the same
		// indexes get different keys.
		sb.append(StringUtil.formatInt(tableType));
		TilRequest.appendRange(sb, index);

		appendSds(sb);

		return sb.toString();
	}
}
