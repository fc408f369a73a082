/*
 * Represents a float rectangle by its corners (x1, y1) and (x2, y2); width and height are derived
 * from them. The setters keep x1 < x2 and y1 < y2, but the constructors and same-package field
 * writes do no checking. toString gives the four corners, toCoordString gives origin plus size,
 * and UvRenderRequest uses toString for its cache key.
 */
package com.aldalor.apps.zoom.server.LpServer.uv;

import com.aldalor.apps.zoom.server.LpServer.StringUtil;
import com.aldalor.apps.zoom.server.LpServer.api.FloatBounds;
import com.aldalor.apps.zoom.server.LpServer.exceptions.BoundsException;

public class ViewRect implements Cloneable, FloatBounds {

    /**
     * Package-private, so code in this package can write the corners without the setters' checks.
     */
    float x1;
    float y1;
    float x2;
    float y2;
    private static final char SEPARATOR = ',';
    private static final String X1_ERROR_MESSAGE = "X1 should be smaller than X2";
    private static final String Y1_ERROR_MESSAGE = "Y1 should be smaller than Y2";

    public ViewRect() {
    }

    public ViewRect(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public float getHeight() {
        return this.y2 - this.y1;
    }

    public float getWidth() {
        return this.x2 - this.x1;
    }

    /**
     * Gives x1 and y1 as written, then width and height through formatFixed with 8 as its second
     * argument.
     */
    public String toCoordString() {
        StringBuffer buffer = new StringBuffer(64).append(this.x1).append(SEPARATOR);
        buffer.append(this.y1).append(SEPARATOR);
        buffer.append(StringUtil.formatFixed(getWidth(), 8));
        buffer.append(SEPARATOR).append(StringUtil.formatFixed(getHeight(), 8));
        return buffer.toString();
    }

    @Override
    public Object clone() {
        // A field copy of the four floats; the catch builds an equal copy by hand.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return new ViewRect(this.x1, this.y1, this.x2, this.y2);
        }
    }

    @Override
    public float getX1() {
        return this.x1;
    }

    @Override
    public float getX2() {
        return this.x2;
    }

    @Override
    public float getY1() {
        return this.y1;
    }

    @Override
    public float getY2() {
        return this.y2;
    }

    /**
     * Both checks run before any field is assigned, so a rejected call leaves the rectangle
     * unchanged.
     */
    public synchronized void setBounds(float x1, float y1, float x2, float y2) throws BoundsException {
        if (x1 >= x2) {
            throw new BoundsException(X1_ERROR_MESSAGE);
        }
        if (y1 >= y2) {
            throw new BoundsException(Y1_ERROR_MESSAGE);
        }
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public synchronized void setX1(float x1) throws BoundsException {
        // Each single setter compares against the current opposite corner, so moving (0,0,1,1) to
        // x range 2 to 3 needs setX2(3) before setX1(2), because setX1(2) first fails on 2 >= 1.
        if (x1 >= this.x2) {
            throw new BoundsException(X1_ERROR_MESSAGE);
        }
        this.x1 = x1;
    }

    public synchronized void setX2(float x2) throws BoundsException {
        if (x2 <= this.x1) {
            throw new BoundsException(X1_ERROR_MESSAGE);
        }
        this.x2 = x2;
    }

    public synchronized void setY1(float y1) throws BoundsException {
        if (y1 >= this.y2) {
            throw new BoundsException(Y1_ERROR_MESSAGE);
        }
        this.y1 = y1;
    }

    public synchronized void setY2(float y2) throws BoundsException {
        if (y2 <= this.y1) {
            throw new BoundsException(Y1_ERROR_MESSAGE);
        }
        this.y2 = y2;
    }

    public String toString() {
        // The corners (0,0,1,1) give "0.0,0.0,1.0,1.0".
        StringBuffer buffer = new StringBuffer(64).append(this.x1).append(SEPARATOR);
        buffer.append(this.y1).append(SEPARATOR).append(this.x2).append(SEPARATOR).append(this.y2);
        return buffer.toString();
    }
}
