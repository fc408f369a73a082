/*
 * Reads element idx of a Vector as a String, returning null instead of failing.
 */
package com.aldalor.apps.zoom.server.LpServer.core.command;

import java.util.Vector;

public abstract class VectorUtils
{
    public static String getStringAt(final int idx, Vector v)
    {
        String result = null;
        // A null Vector, a too-short Vector or a negative index (whose exception is caught) all
        // give null.
        if(v != null && v.size() >= (idx + 1))
        {
            try
            {
                result = (String)v.elementAt(idx);
            }
            catch(ArrayIndexOutOfBoundsException ex) {}
         }
        return result;
    }
}
