package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.exceptions.InvalidRangeException;

/**
 * A record that is also a command request through ObjectBase, covering an offset and length range.
 */
public interface ObjectRecord extends ObjectBase {
   void clearState();

   int getLength();

   int getOffset();

   int getRecordId();

   void setRecordId(int recordId);

   /**
    * Offset and length are set together and may be refused with InvalidRangeException, so the pair
    * is checked as one unit.
    */
   void setRange(int offset, int length) throws InvalidRangeException;

   int getState();

   void setState(int state);

   short getFlags();
}
