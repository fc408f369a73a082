package com.aldalor.apps.zoom.server.LpServer.core;

/** The watermark a render policy draws, by its 1-based index in the watermark list. */
public class Palette implements Cloneable
{
    private int index;

    public Palette( int index)
    {
        this.index = index;
    }

    public int getIndex()
    {
        return index;
    }

    /**
     * A shallow copy; the only field is an int, so the copy is independent.
     */
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // Unreachable, since Palette implements Cloneable.
            return null;
        }
    }

    // Part of RenderPolicy.toKeyString, so two palettes with different indexes give different keys.
    public String toString()
    {
        return "Palette" + index;
    }
}
