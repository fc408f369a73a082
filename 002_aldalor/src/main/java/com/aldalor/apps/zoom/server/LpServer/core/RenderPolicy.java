/*
 * Holds a set of rendering attributes behind the GraphicsState interface, with a numeric key
 * chosen by whichever type setter ran last. Each type setter first clears the per-type fields
 * through reset2 and then fills its own, while background, locale, mode, flags, enabled and
 * initial survive type changes. A policy starts editable; reset() freezes it, after which every
 * lock-checked setter throws ConfigException. toKeyString builds a cached string of all
 * attributes, and each mutation clears that cache. initDefaults derives three frozen shared
 * policies from one template.
 */
package com.aldalor.apps.zoom.server.LpServer.core;

import com.aldalor.apps.zoom.server.LpServer.Module.IipError;
import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.apps.zoom.server.LpServer.StringUtil;
import com.aldalor.apps.zoom.server.LpServer.api.FloatRect;
import com.aldalor.apps.zoom.server.LpServer.api.GraphicsState;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ConfigException;

import java.awt.Color;
import java.awt.Point;
import java.util.Locale;

/** The render policy holds the rendering attributes. Once reset() has
    been called, every setter throws a ConfigException. */

public class RenderPolicy
    implements GraphicsState, Cloneable
{
    private Palette palette;
    private BoundingBox[] elements;
	/**
	 * Shared frozen policies built by initDefaults; they stay null until it has run, so the static
	 * getters return null before then.
	 */
	private static  RenderPolicy secondPolicy, defaultPolicy, thirdPolicy;

    /**
     * locked being true means the setters may still run; reset() sets it false, and isLocked()
     * reports the negation.
     */
    private boolean
        initial = true,
        locked = true,
        enabled;

    private Color background, color;
    private int key, flags, value, mode;
    private Locale locale;
    private Point point, position;
    private IipError error;

	/**
	 * Result of toKeyString, kept until clearCache runs; the setters and reset2 drop it so the
	 * next call rebuilds it.
	 */
	private String cachedString = null;

    /**
     * Starts as type C (key 4). The lock check in setTypeC cannot fail here because locked starts
     * true, so the empty catch never runs.
     */
    public RenderPolicy()
    {
        try
		{
            setTypeC();
		}
        catch (ConfigException ce) {}
    }


    /**
     * Accepts only 0x41, 0x42, 3, 4, 5 and 6; any other value is logged and key stays 0. No type
     * setter runs, and locked starts true, so the policy stays editable.
     */
    public RenderPolicy( int key)
    {
	    if ((key == 0x41) || (key == 0x42) || (key == 0x03) || (key == 0x05) || (key == 0x06) || (key == 0x04))
                this.key = key;
	    else
            	SysLog.WriteDebugLog("Render Policy: Invalid Key Value");
    }

    /**
     * Compares only the key, so two policies of the same type match even when their colors,
     * positions or elements differ.
     */
    public boolean hasSameKey(RenderPolicy renderpolicy)
    {
        return key == renderpolicy.getKey();
    }

    public IipError getError()
    {
        return error;
    }

    public BoundingBox getElement(int i)
    {
        return elements[i];
    }

    /**
     * Appends key, flags, mode, the enabled flag, each non-null object and value in a fixed order.
     * Null objects add nothing, so a missing background and a missing locale leave no marker. The
     * string is cached until a mutation clears it.
     */
    public String toKeyString()
    {
	if (cachedString != null)
		return(cachedString);

	StringBuffer sb = new StringBuffer(256);

	sb.append(StringUtil.formatInt(key));
	sb.append(StringUtil.formatInt(flags));
	sb.append(StringUtil.formatInt(mode));

	sb.append(enabled);

	if (background != null)
		sb.append(background.toString());

	if (locale != null)
		sb.append(locale.toString());

	if (point != null)
		sb.append(point.toString());

	if (position != null)
		sb.append(position.toString());

	if (color != null)
		sb.append(color.toString());

	sb.append(StringUtil.formatInt(value));

	if (palette != null)
		sb.append(palette.toString());

	// elements is an array, so Object.toString appends its type and identity hash, not the
	// contents of the boxes.
	if (elements != null)
		sb.append(elements.toString());

	cachedString = sb.toString();

	return(cachedString);
    }

    /**
     * Each default is cloned from the template before its type setter runs, so the template itself
     * is not changed. clone also sets locked back to true, so this works even when the template is
     * already frozen. reset() then freezes each copy before it is stored in the static field.
     */
    public static void initDefaults( RenderPolicy policy)
        throws ConfigException
    {
        RenderPolicy defaultCopy = (RenderPolicy)policy.clone();
        defaultCopy.setTypeC();
        defaultCopy.reset();
        defaultPolicy = defaultCopy;

        RenderPolicy secondCopy = (RenderPolicy)policy.clone();
        secondCopy.setTypeB();
        secondCopy.reset();
        secondPolicy = secondCopy;

	RenderPolicy thirdCopy = (RenderPolicy)policy.clone();
	thirdCopy.setTypeA();
	thirdCopy.reset();
	thirdPolicy = thirdCopy;
    }

    /**
     * Clears only the per-type fields; background, locale, mode, flags, enabled and initial are
     * kept.
     */
    private void reset2()
    {
        point = null;
        error = null;
        position = null;
        color = null;
        value = 0;
        palette = null;
        elements = null;
	clearCache();
    }

    private void clearCache()
    {
	cachedString = null;
    }

    /**
     * A null array yields an empty elements array and returns early, leaving color null, value 0
     * and the key unchanged. Otherwise each FloatRect is wrapped in a new BoundingBox and the key
     * becomes 8.
     */
    private void applyElements( FloatRect[] floatrects, Color color,
 				int i)
        throws ConfigException
    {
        if(!locked)
            throw new ConfigException();
        reset2();
        if(floatrects == null)
        {
            elements = new BoundingBox[0];
            return;
        }
        elements = new BoundingBox[floatrects.length];
        for(int i1 = 0; i1 < floatrects.length; i1++)
            elements[i1] = new BoundingBox(floatrects[i1]);

        this.color = color;
        this.value = i;
        key = 8;
    }

    private void applyColorPosition( Color color, Point point)
        throws ConfigException
    {
        if(!locked)
            throw new ConfigException();
        reset2();
        this.color = color;
        position = point;
        key = 7;
    }

    private void applyPalette( Palette palette, Point point, Point point1)
        throws ConfigException
    {
        if(!locked)
            throw new ConfigException();
        reset2();
        this.palette = palette;
        position = point;
        key = 5;
        this.point = point1;
    }

    /**
     * Has no lock check, so it also replaces the state of a frozen policy; key 6 marks the error
     * type.
     */
    public void setError( IipError error)
    {
        reset2();
        this.error = error;
        key = 6;
    }

    /**
     * super.clone copies fields shallowly, and the mutable objects are then copied one by one. The
     * elements array is not copied, so clone and original share it until one of them runs a type
     * setter. initial and locked are set to true, giving an editable copy even of a frozen policy.
     * The catch cannot run because the class implements Cloneable.
     */
    public synchronized Object clone()
    {
        try
        {
            RenderPolicy renderpolicy = (RenderPolicy)super.clone();
            renderpolicy.initial = true;
            renderpolicy.locked = true;
            if(background != null)
                renderpolicy.background = new Color( background.getRGB());
            if(locale != null)
                renderpolicy.locale = (Locale)locale.clone();
            if(point != null)
                renderpolicy.point = new Point(point);
            if(position != null)
                renderpolicy.position = new Point(position);
            if(error != null)
                renderpolicy.error = (IipError) error.clone();
            if(palette != null)
                renderpolicy.palette = (Palette)palette.clone();
            if(color != null)
                renderpolicy.color = new Color( color.getRGB());
            return renderpolicy;
        }
        catch (CloneNotSupportedException clonenotsupportedexception)
        {
            return null;
        }
    }

    public FloatRect getFont()
    {
        return new BoundingBox();
    }

    public FloatRect createElement( float f, float f1, float f2, float f3)
    {
        return new BoundingBox( f, f1, f2, f3);
    }

    public FloatRect[] createElements( int i)
    {
        BoundingBox aboundingbox[] = new BoundingBox[i];
        for(int j = 0; j < i; j++)
            aboundingbox[j] = new BoundingBox();

        return aboundingbox;
    }

    public static GraphicsState getSecondPolicy()
    {
        return secondPolicy;
    }

    public Color getBackground()
    {
        return background;
    }

    /**
     * Returns -1 for no background; opaque white also has getRGB() equal to -1, so the two give
     * the same result.
     */
    public int getBackgroundRgb()
    {
        if (background != null)
		return(background.getRGB());
	else
		return(-1);
    }

    /**
     * This and the other color getters throw NullPointerException unless an elements or
     * color-position setter stored a color since the last type change.
     */
    public int getColorBlue()
    {
        return color.getBlue();
    }

    public Color getForeground()
    {
        return color;
    }

    public int getErrorClass()
    {
        // The error getters need a prior setError or setErrorDetails; every other type setter
        // nulls error through reset2.
        return error.GetErrorClass();
    }

    public String getErrorMessage()
    {
        return error.getMessage();
    }

    public int getErrorNumber()
    {
        return error.GetNumber();
    }

    public static GraphicsState getThirdPolicy()
    {
        return thirdPolicy;
    }

    public int getColorGreen()
    {
        return color.getGreen();
    }

    /**
     * Returns the live array, not a copy; it is null unless an elements setter ran since the last
     * type change.
     */
    public FloatRect[] getFonts()
    {
	clearCache();
        return elements;
    }

    /**
     * Needs a position from a color-position or palette setter; otherwise it throws
     * NullPointerException.
     */
    public int getPositionX()
    {
        return position.x;
    }

    /**
     * Returns -1 when no palette is set, so callers need not check for null.
     */
    public int getPaletteIndex()
    {
	if(palette == null)
	{
		return -1;
	}

        return palette.getIndex();
    }

    public Locale getLocale()
    {
        return locale;
    }

    public int getMode()
    {
        return mode;
    }

    public Point getOrigin()
    {
        return point;
    }

    public int getKey()
    {
        return key;
    }

    public int getFlags()
    {
        return flags;
    }

    public int getColorRgb()
    {
        return color.getRGB();
    }

    public int getColorRed()
    {
        return color.getRed();
    }

    public FloatRect getElementAt( int i)
    {
	clearCache();
        return elements[i];
    }

    /**
     * Throws NullPointerException unless an elements setter ran since the last type change.
     */
    public int getElementCount()
    {
        return elements.length;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * Returns the position field, the same Point that getPositionX and getPositionY read.
     */
    public Point getClipBounds()
    {
        return position;
    }

    /**
     * point is set only by the palette setters; setPalette fixes it at (0, 0).
     */
    public int getPointX()
    {
        return point.x;
    }

    public int getPointY()
    {
        return point.y;
    }

    public int getPositionY()
    {
        return position.y;
    }

    public static GraphicsState getDefaultPolicy()
    {
        return defaultPolicy;
    }

    public boolean isInitial()
    {
        return initial;
    }

    /**
     * True once reset() has frozen the policy.
     */
    public boolean isLocked()
    {
        return !locked;
    }


    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Checks the lock here, unlike setError, to which it delegates.
     */
    public void setErrorDetails( int i, int j, String s)
        throws ConfigException
    {
        if(!locked)
            throw new ConfigException();

        IipError iiperror = new IipError( i, j, s);
        setError(iiperror);
    }

    public void setTypeA()
        throws ConfigException
    {
	if(!locked)
	{
		throw new ConfigException();
	}
        reset2();
        key = 0x41;
    }

    public void setTypeB()
        throws ConfigException
    {
        if(!locked)
            throw new ConfigException();
        reset2();
        key = 0x42;
    }


    /**
     * new Color throws IllegalArgumentException for components outside 0 to 255, before the lock
     * check in applyElements runs.
     */
    public void setElementsRgb( FloatRect[] floatrects, int i, int j, int k, int l)
        throws ConfigException
    {
        Color color = new Color( i, j, k);
        applyElements( floatrects, color, l);
    }

    public void setElements( FloatRect[] floatrects, Color color, int i)
        throws ConfigException
    {
        applyElements( floatrects, color, i);
    }

    public void setTypeD()
        throws ConfigException
    {
        if(!locked)
            throw new ConfigException();
        reset2();
        key = 3;
    }

    /**
     * The arguments are red, green and blue, then x and y of the position.
     */
    public void setColorPositionRgb( int i, int j, int k, int l, int i1)
        throws ConfigException
    {
        Color color = new Color( i, j, k);
        Point point = new Point( l, i1);
        applyColorPosition( color, point);
    }

    public void setColorPosition( Color color, Point point)
        throws ConfigException
    {
        applyColorPosition( color, point);
    }

    public void setTypeC()
        throws ConfigException
    {
        if(!locked)
            throw new ConfigException();
        reset2();
        key = 4;
    }

    /**
     * Palette index i, position (j, k) and an origin fixed at (0, 0); setPaletteOffset takes the
     * origin from its last two arguments.
     */
    public void setPalette( int i, int j, int k)
        throws ConfigException
    {
        Palette palette1 = new Palette( i);
        Point point = new Point( j, k);
        Point point1 = new Point( 0, 0);
        applyPalette( palette1, point, point1);
    }

    public void setPaletteOffset( int i, int j, int k, int l, int i1)
        throws ConfigException
    {
        Palette palette1 = new Palette( i);
        Point point = new Point( j, k);
        Point point1 = new Point( l, i1);
        applyPalette( palette1, point, point1);
    }

    /**
     * Does not call reset2, so the background survives later type changes.
     */
    public void setBackground( Color color)
        throws ConfigException
    {
        if(!locked)
            throw new ConfigException();
        clearCache();
        background = color;
    }

    public void setInitial( boolean flag)
        throws ConfigException
    {
        if(!locked)
            throw new ConfigException();
        clearCache();
        initial = flag;
    }

    /**
     * One-way: only clone yields an editable policy again, and it does so as a new copy.
     */
    public void reset()
    {
        locked = false;
    }

    public void setLocale( Locale locale)
        throws ConfigException
    {
        if(!locked)
            throw new ConfigException();
        clearCache();
        this.locale = locale;
    }

    public void setMode( int i)
        throws ConfigException
    {
        if(!locked)
            throw new ConfigException();
        clearCache();
        mode = i;
    }

    public void setEnabled( boolean flag)
        throws ConfigException
    {
        if(!locked)
            throw new ConfigException();
        clearCache();
        enabled = flag;
    }

    public void setFlags( int i)
        throws ConfigException
    {
        if(!locked)
            throw new ConfigException();
        clearCache();
        flags = i;
    }
}
