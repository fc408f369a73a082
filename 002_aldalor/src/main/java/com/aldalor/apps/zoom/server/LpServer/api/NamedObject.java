package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.exceptions.InvalidMaskException;

/**
 * Object with a one-digit hex mask and an index.
 */
public interface NamedObject extends ObjectBase {

   int getMask();

   int getIndex();

   String getMaskHex();

   void setIndex(int index);

   /**
    * setMask may be refused with InvalidMaskException.
    */
   void setMask(String mask) throws InvalidMaskException;
}
