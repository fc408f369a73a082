package com.aldalor.apps.zoom.server.LpServer.api;

/**
 * Resource instance defining resource name, byte array and type
 *
 */
public interface ResourceContent {

   /**
    * Retrieve resource contents as a byte buffer.
    *
    * @return an array of bytes with the contents of the requested resource.
    */
   byte[] getBytes();

   /**
    * Obtains the name associated with this resource.
    *
    * @return a string with the name of this resource.
    */
   String getName();

   /**
    * Set resource name
    *
    * @param name  resource name
    */
   void setName(String name);

   /**
    * Set resource contents buffer
    *
    * @param instance byte array with contents
    */
   void setBytes(byte[] instance);

   /**
    * Sets the MIME type associated with this resource
    * @param type MIME type
    */
   void setType(String type);

}
