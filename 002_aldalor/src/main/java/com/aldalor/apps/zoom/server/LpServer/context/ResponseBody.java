/*
 * Holds a response payload with a content type that defaults to text/plain and an optional file
 * name. getName returns the content type, getLabel the file name and getIndex the byte count.
 */
package com.aldalor.apps.zoom.server.LpServer.context;

import com.aldalor.apps.zoom.server.LpServer.api.Identified;
import com.aldalor.apps.zoom.server.LpServer.api.ResourceContent;

public class ResponseBody implements Identified, ResourceContent {
    private String contentType = "text/plain";
    private String fileName;
    private byte[] bytes = new byte[0];

    public ResponseBody() {
        fileName = null;
    }

    public String getLabel() {
        return fileName;
    }

    public int getIndex() {
        return bytes.length;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String getName() {
        return contentType;
    }

    public void setBytes(byte[] aBytes) {
        // A null array is replaced by an empty one so that getIndex and getBytes always have an
        // array; a non-null array is stored as given.
        if (aBytes == null)
            bytes = new byte[0];
        else
            bytes = aBytes;
    }

    public void setName(String aName) {
        // A null name leaves the current content type in place.
        if (aName != null)
            contentType = aName;
    }

    public void setType(String aFileName) {
        fileName = aFileName;
    }
}
