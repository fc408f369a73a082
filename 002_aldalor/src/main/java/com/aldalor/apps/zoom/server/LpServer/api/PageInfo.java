/*
 * Declares a document object's page count, format, width, copies and title, with setters and a
 * clear operation.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.exceptions.InvalidRangeException;

public interface PageInfo extends ObjectBase{

    int getPages();

    short getFormat();

    int getWidth();

    int getCopies();

    /**
     * Get document title
     */
    String getTitle();

    void setCopies(int copies);

    void clear();

    /**
     * Implementations may reject a begin/end pair by throwing InvalidRangeException.
     */
    void setRange(int bpr, int epr) throws InvalidRangeException;

    void setTitle(String title);

}
