package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.exceptions.ConfigException;

import java.awt.Color;
import java.awt.Point;
import java.util.Locale;

/**
 * An interface for accessing extended graphics state.
 * 
 */
public interface GraphicsState {
    /**
     * Every drawing and state-changing method here can throw ConfigException, so callers must
     * handle failure on each step, not only at begin.
     */
    void begin() throws ConfigException;

    void clear();

    FloatRect clip(float x, float y, float width, float  height);

    /**
     * This overload places the given font rectangles at a position with a size and rotation; the
     * other overload instead takes a fill colour and mode.
     */
    void drawFonts(FloatRect[] strings, int x, int y, int size,
                          int rotation) throws ConfigException;

    void drawFonts(FloatRect[] strings, Color fillColor, int mode) throws ConfigException;

    void drawPoint(Color color, Point point) throws ConfigException;

    /**
     * Colour is passed here as a packed int, while drawPoint and setColor take a java.awt.Color.
     */
    void drawRect(int x, int y, int size, int spacing, int color)
        throws ConfigException;

    void fillRect(int x, int y, int size, int rotation, int color)
        throws ConfigException;

    /**
     * Declared to throw ConfigException like the drawing calls, so a failure to flush is reported
     * to the caller rather than skipped.
     */
    void flush() throws ConfigException;

    int getAlpha();

    Color getBackground();

    Locale getLocale();

    int getBlend();

    Point getClipBounds();

    int getCharSpacing();

    int getDepth();

    int getLeading();

    int getLength();

    int getFlags();

    FloatRect getFont();

    String getFontName();

    FloatRect getFontAt(int size);

    FloatRect[] getFonts();

    FloatRect[] getFontsAt(int size);

    int getPosition();

    Color getForeground();

    int getGap();

    int getStyle();

    int getMode();

    Point getOrigin();

    int getOffset();

    int getOpacity();

    int getSize();

    int getStroke();

    int getWeight();

    int getWidth();

    boolean isDirty();

    boolean isEnabled();

    boolean isVisible();

    /**
     * restore and save both throw ConfigException; callers that pair them should still attempt
     * restore when a step in between fails.
     */
    void restore() throws ConfigException;

    void save() throws ConfigException;

    void setColor(Color color) throws ConfigException;

    void setEnabled(boolean aFlag) throws ConfigException;

    void setFont(int style, int weight, String name) throws ConfigException;

    void setLocale(Locale locale) throws ConfigException;

    void setOpacity(int aValue) throws ConfigException;

    void setPixel(int x, int y, int mode) throws ConfigException;

    void setVisible(boolean aFlag) throws ConfigException;

    void setWidth(int width) throws ConfigException;
}
