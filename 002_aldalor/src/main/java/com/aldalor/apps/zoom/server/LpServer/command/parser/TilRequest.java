/*
 * Holds a tile request: a resolution range, a tile range and an optional sub-image range. It is
 * served with the netfpx MIME type. appendRange is the shared key helper, also used by
 * ColorspaceItem and CompGroupItem.
 */
package com.aldalor.apps.zoom.server.LpServer.command.parser;

import com.aldalor.apps.zoom.server.LpServer.StringUtil;
import com.aldalor.apps.zoom.server.LpServer.api.ImageObjectAttributes;
import com.aldalor.apps.zoom.server.LpServer.core.command.IntRange;

import java.util.Locale;

/**
 * TIL=res,tile[,sub]: the tiles of a range of tiles over a range of resolution levels.
 */
public class TilRequest extends ImageRequest
	implements ImageObjectAttributes
{
	private IntRange resolution;
	private IntRange tile;
	// The optional sub-image range; null when not given.
	private IntRange sub;

	protected TilRequest(Locale locale, IntRange resolution, IntRange tile, IntRange sub)
	{
		super(1, locale);

		setMimeType("application/vnd.netfpx");
		this.resolution = resolution;
		this.tile = tile;
		this.sub = sub;
	}

	public int getResolutionRangeType()
	{return resolution.getMode();}

	public int getResolutionStart()
	{return resolution.getLow();}

	public int getResolutionEnd()
	{return resolution.getHigh();}

	public int getTileRangeType()
	{return tile.getMode();}

	public int getTileStart()
	{return tile.getLow();}

	public int getTileEnd()
	{return tile.getHigh();}

	public String hashKey()
	{
		StringBuffer sb = new StringBuffer(BUFFER_SIZE);

		// The key starts with the same 1 given to the super constructor, as JpegConverter does
		// with 3, so keys of different request kinds differ from the first field.
		sb.append(StringUtil.formatInt(1));
		appendRange(sb, resolution);
		appendRange(sb, tile);
		if(sub != null)
			appendRange(sb, sub);

		appendSds(sb);

		return sb.toString();
	}

	/**
	 * Appends a range's mode, low and high in that order. For example, mode m with low 2 and high
	 * 4 appends formatInt(m), formatInt(2), formatInt(4).
	 */
	static void appendRange(StringBuffer sb, IntRange range)
	{
		sb.append(StringUtil.formatInt(range.getMode())).
			append(StringUtil.formatInt(range.getLow())).
			append(StringUtil.formatInt(range.getHigh()));
	}
}
