package com.aldalor.apps.zoom.server.LpServer.command.parser;

import com.aldalor.apps.zoom.server.LpServer.StringUtil;
import com.aldalor.apps.zoom.server.LpServer.Module.FileRetrieval;
import com.aldalor.apps.zoom.server.LpServer.core.command.VectorUtils;
import com.aldalor.apps.zoom.server.LpServer.api.CommandRequest;
import com.aldalor.apps.zoom.server.LpServer.api.Request;

import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Base for parsed image commands; hashKey builds a cache key from the command fields plus any SDS
 * values.
 */
public abstract class ImageRequest  implements CommandRequest
{
	// buffer size for hashKey()

	static final int BUFFER_SIZE = 96;

	private static final String SDS_PREFIX = "SDS";
	private static FileRetrieval retriever;

	// What type of request is this

	private int commandType;

	// MIME type used in response to this request

	private String mimeType;

	// This is the string of the parsed request

	private String queryString;

	// The locale associated with this request

	private Locale locale;

	// Array of parsed SDS data
	private int[] sds = new int[0];

	protected ImageRequest(int commandType, Locale locale)
	{
		this.commandType = commandType;
		this.locale = locale;
	}

    // This method appends "SDS" plus the formatted SDS values into the input
    // StringBuffer so that we can use it for the Hashkey method.
	protected synchronized void appendSds(StringBuffer sb)
	{
		if(sds.length == 0)
			return;
		sb.append(SDS_PREFIX);
		for(int i = 0; i < sds.length; i++)
		{
			sb.append(StringUtil.formatInt(sds[i]));
		}
	}


	// This class does not implement its own retrieval, rather it relies upon
	// the FileRetrieval set here

	public static void setRetriever(FileRetrieval f)
	{retriever = f;}

	public synchronized void setMimeType(String mimeType)
	{
		this.mimeType = mimeType;
	}

	protected synchronized void setQueryString(String s)
	{queryString = s;	}

	// Parses the comma separated SDS values from the third line
    protected synchronized void parseSds(Vector lines)
        throws NumberFormatException
    {
    	String sdsString = VectorUtils.getStringAt(2, lines);

        if(sdsString != null)
        {
    	    int idx = 0;
            StringTokenizer st = new StringTokenizer(sdsString, ",");
            int count = st.countTokens();

            if(count == 0)
            	return;

    	    sds = new int[count];
    	    while(idx< count)
    	    {
    	    	sds[idx] = Integer.parseInt(st.nextToken());
    	    	idx++;
    	    }

    	    return;
    	}
    }

    protected synchronized void setSDS(int[] i)
	{sds = i;}

	public int getCommandType()
	{
		return commandType;
	}

	public Locale getLocale()
	{
		return locale;
	}

	public String getMimeType()
	{
		return mimeType;
	}

	public String getProtocolName()
	{
		return "iip,1.0";
	}

	public String getQueryString()
	{
		return queryString;
	}

	public int[] getSDS()
	{
		return sds;
	}

	public abstract String hashKey();

	/**
	 * Returns null when no retriever has been set.
	 */
	public byte[] implement(Request r)
	{
		byte[] data = null;
		if(retriever != null)
			data = retriever.Retrieve(r, this);

		return data;
	}

}
