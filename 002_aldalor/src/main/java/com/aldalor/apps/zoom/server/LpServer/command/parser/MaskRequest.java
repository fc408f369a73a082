/*
 * Object-type request naming an indexed object with a mask of one hex digit, which is checked and
 * converted whenever it is set. Its hash key is the object-type prefix, then the index, the mask
 * value and any SDS values.
 */
package com.aldalor.apps.zoom.server.LpServer.command.parser;

import com.aldalor.apps.zoom.server.LpServer.StringUtil;
import com.aldalor.apps.zoom.server.LpServer.exceptions.InvalidMaskException;

import java.util.Locale;

public class MaskRequest extends ObjectTypeRequest
	implements com.aldalor.apps.zoom.server.LpServer.api.NamedObject
{

	/**
	 * Always 0 to 15 once constructed, since setMask stores the digit value of a single hex
	 * character.
	 */
	private int mask;
	private int index;

	protected MaskRequest(Locale locale, int index, String mask)
		throws InvalidMaskException
	{
		super(locale, 130);

		this.index = index;

		setMask(mask);
	}

	private boolean isValidMask(String mask)
	{
		if(mask == null)
			return false;

		if(mask.length() != 1)
			return false;

		// 16 is radix
		if(Character.digit(mask.charAt(0), 16) < 0)
			return false;

		return true;
	}

	/**
	 * Gives lower-case hex of the stored value, so a mask set as "A" returns "a".
	 */
	public String getMaskHex()
	{return Integer.toHexString(mask);}

	public int getMask()
	{return mask;}

	public int getIndex()
	{return index;}

	public String hashKey()
	{
		StringBuffer sb = new StringBuffer(BUFFER_SIZE);

		appendObjType(sb);

		sb.append(StringUtil.formatInt(index)).
			append(StringUtil.formatInt(mask));

		appendSds(sb);

		return sb.toString();
	}

	public synchronized void setMask(String mask)
		throws InvalidMaskException
	{
		// Null, empty or longer strings and non-hex characters all throw, and the previous mask is
		// kept.
		if(!isValidMask(mask))
		{
			throw new InvalidMaskException("Mask must consist of one hex digit "+
				"\"0\"..\"9\" | \"A\"..\"F\" | \"a\"..\"f\"");
		}
		else
		{
			this.mask = Character.digit(mask.charAt(0), 16);
		}
	}

	public synchronized void setIndex(int i)
	{index = i;}
}
