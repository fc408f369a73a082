package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.exceptions.InvalidRangeException;

/**
 * Attributes of an image object carried as a command request.
 */
public interface ImageObjectAttributes extends CommandRequest {
   int getColorDepth();

   int getPixelCount();

   int getDpi();

   short getFlags();

   short getKind();

   int getLeft();

   int getLength();

   int getOffset();

   int getBottom();

   int getRight();

   int getTop();

   short getStyle();

   void clear();

   void release();

   void reset();

   void setLeft(int left);

   /**
    * setPoint, setOffset and setSize can throw InvalidRangeException, while setLeft, setTop and
    * setRight declare no check.
    */
   void setPoint(int x, int y) throws InvalidRangeException;

   void setTop(int top);

   /**
    * Offset and length are set together so the range is checked as one unit.
    */
   void setOffset(int offset, int length) throws InvalidRangeException;

   void setRight(int right);

   void setSize(int width, int height) throws InvalidRangeException;
}
