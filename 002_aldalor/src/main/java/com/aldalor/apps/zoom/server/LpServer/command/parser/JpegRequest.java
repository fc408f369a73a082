/*
 * Describes a JPEG request by resolution, tile and sub-tile, built by JtlRequestParser with
 * command type 4 and MIME type image/jpeg. Its hash key is the formatted command type, then the
 * three numbers in that order, then any SDS values.
 */
package com.aldalor.apps.zoom.server.LpServer.command.parser;

import com.aldalor.apps.zoom.server.LpServer.StringUtil;
import com.aldalor.apps.zoom.server.LpServer.api.SizeRequest;

import java.util.Locale;

public class JpegRequest extends ImageRequest
	implements SizeRequest
{
	private int resolution;
	private int tile;
	/**
	 * Holds -1 when the JTL options gave only resolution and tile.
	 */
	private int subTile;

	protected JpegRequest(Locale locale, int resolution, int tile, int subTile)
	{
		super(4, locale);

		setMimeType("image/jpeg");
		this.resolution = resolution;
		this.tile = tile;
		this.subTile = subTile;
	}

	public int getResolution()
	{return resolution;}

	public int getSubTile()
	{return subTile;}

	public int getTile()
	{return tile;}

	public String hashKey()
	{
		StringBuffer sb = new StringBuffer(BUFFER_SIZE);

		// The literal 4 matches the command type passed to the parent constructor.
		sb.append(StringUtil.formatInt(4)).
			append(StringUtil.formatInt(resolution)).
			append(StringUtil.formatInt(tile)).
			append(StringUtil.formatInt(subTile));

		appendSds(sb);

		return sb.toString();
	}

	public synchronized void setResolution(int res)
	{resolution = res;}

	public synchronized void setSubTile(int sub)
	{subTile = sub;}

	public synchronized void setTile(int tile)
	{this.tile = tile;}

}
