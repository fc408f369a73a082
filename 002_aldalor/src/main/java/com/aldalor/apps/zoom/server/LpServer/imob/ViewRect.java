package com.aldalor.apps.zoom.server.LpServer.imob;

import com.aldalor.apps.zoom.server.LpServer.StringUtil;

/**
 * View region given by two corner points (x1,y1) and (x2,y2).
 * 
 */
class ViewRect {

    public float y1;
    public float y2;
    /**
     * Left side offset from 0.
     */
    public float x1;
    public float x2;

    private static final char SEPARATOR = ',';

    public ViewRect() {
        x1 = 0.0f;
        y1 = 0.0f;
        x2 = 0.0f;
        y2 = 0.0f;
    }

    public ViewRect( float left, float up, float right, float down ) {
        x1 = left;
        y1 = up;
        x2 = right;
        y2 = down;
    }



    /**
     * Returns height of the view rect.
     * @return absolute value of (y1 - y2).
     */
    public float getHeight() {
        // Corner order does not matter; the height is never negative.
        return Math.abs( y2 - y1 );
    }

    
    public String toParamString(){
        // Param form is x1,y1,width,height, unlike toString which gives both corners.
        StringBuffer rect = new StringBuffer(64).append(x1).append(SEPARATOR);
        rect.append(y1).append(SEPARATOR);
        // Width and height go through formatFixed with 8 as its argument, while x1 and y1 use
        // default float formatting.
        rect.append( StringUtil.formatFixed( getWidth(), 8 ) );
        rect.append(SEPARATOR).append( StringUtil.formatFixed( getHeight(), 8 ));
        
        
        
        return rect.toString();
    }
    
    /**
     * Returns width of view rect. Width is set as the absolute value of (x2 - x1).
     * 
     * @return Absolute value of (x2-x1).
     */
    public float getWidth() {
        return Math.abs( x2 - x1 );
    }

    /**
     * Returns a string representing the ViewRect. Format is: x1,y1,x2,y2
     * 
     * @return A string representation of the ViewRect.
     */
    public String toString() {
        // Uses a comma separator, so the text differs from UvImobParams output, which uses ';'.
        StringBuffer rect = new StringBuffer(64).append(x1).append(SEPARATOR);
        rect.append(y1).append(SEPARATOR).append(x2).append(SEPARATOR).append(y2);

        return rect.toString();
    }

}
