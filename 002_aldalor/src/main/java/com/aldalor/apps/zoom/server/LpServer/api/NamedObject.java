package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.exceptions.InvalidMaskException;

/**
 * Named object with an id and an index.
 */
public interface NamedObject extends ObjectBase {

   int getId();

   int getIndex();

   String getName();

   void setIndex(int index);

   /**
    * setName may be refused with InvalidMaskException.
    */
   void setName(String name) throws InvalidMaskException;
}
