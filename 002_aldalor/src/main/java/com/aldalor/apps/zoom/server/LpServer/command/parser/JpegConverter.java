package com.aldalor.apps.zoom.server.LpServer.command.parser;

import com.aldalor.apps.zoom.server.LpServer.StringUtil;
import com.aldalor.apps.zoom.server.LpServer.api.StyledElement;

import java.awt.Color;
import java.util.Locale;

/**
 * CVT=JPEG: the region RGN=x,y,w,h (fractions of the image) converted to a JPEG of WID by HEI
 * pixels at quality QLT on the background BGC. -1 marks WID, HEI and QLT as absent, null BGC.
 */
public class JpegConverter extends ImageRequest
	implements StyledElement
{
	private int cvt;
	private int width;
	private int height;
	private int quality;
	private float regionX;
	private float regionY;
	private float regionWidth;
	private float regionHeight;
	private Color background;

	protected JpegConverter(Locale locale, int cvt, int width, int height, int quality,
		float regionX, float regionY, float regionWidth, float regionHeight, Color background)
	{
		// Request type 3; hashKey writes the same 3 as its first field, so the two must agree.
		super(3, locale);

		setMimeType("image/jpeg");
		this.cvt = cvt;
		this.width = width;
		this.height = height;
		this.quality = quality;
		this.regionX = regionX;
		this.regionY = regionY;
		this.regionWidth = regionWidth;
		this.regionHeight = regionHeight;
		this.background = background;
	}

	/** Background colour (BGC), null when absent. */
	public Color getColor()
	{return background;}

	/** Output width (WID). */
	public int getPadding()
	{return width;}

	/** Output height (HEI). */
	public int getX()
	{return height;}

	/** JPEG quality (QLT). */
	public int getY()
	{return quality;}

	/** Region left edge. */
	public float getMarginLeft()
	{return regionX;}

	/** Region top edge. */
	public float getMarginBottom()
	{return regionY;}

	/** Region width. */
	public float getMarginRight()
	{return regionWidth;}

	/** Region height. */
	public float getMarginTop()
	{return regionHeight;}

	public String hashKey()
	{
		StringBuffer sb = new StringBuffer(BUFFER_SIZE);

		// Each region float ends with a comma so adjacent values cannot run together, e.g. 0.5 and
		// 0.25 give "0.5,0.25,".
		sb.append(StringUtil.formatInt(3)).
			append(StringUtil.formatInt(cvt)).
			append(StringUtil.formatInt(width)).
			append(StringUtil.formatInt(height)).
			append(StringUtil.formatInt(quality)).
			append(regionX).append(',').
			append(regionY).append(',').
			append(regionWidth).append(',').
			append(regionHeight).append(',');
		// An absent background adds nothing, so a key without BGC never ends with a colour value.
		if(background != null)
			sb.append(StringUtil.formatInt(background.getRGB()));

		appendSds(sb);

		return sb.toString();
	}
}
