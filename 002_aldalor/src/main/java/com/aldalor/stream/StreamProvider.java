/*
 * Opens input and output streams and reports sizes, each for an int argument.
 */
package com.aldalor.stream;

import java.io.InputStream;
import java.io.OutputStream;

public interface StreamProvider
{
    InputStream openInput(final int p0);
    
    OutputStream openOutput(final int p0);
    
    int getSize(final int p0);
}
