/*
 * Reads a plain-text description file of key and value entries into fields that the getters
 * expose. loadFile records the file's byte length, then calls readToken in a loop until end of
 * file, with every call sharing one 256-byte scratch buffer. Keys are matched without regard to
 * case, and unknown keys and their values are read and dropped. Numeric entries fall back to
 * defaults when their values fail to parse. Once the whole file has been read, a padded
 * description gets its frame ratios computed.
 */
package com.aldalor.apps.zoom.server.LpServer.imob;

import com.aldalor.apps.zoom.server.LpServer.api.Identified;
import com.aldalor.apps.zoom.server.LpServer.api.NumericConfig;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

//
// Parses the description file that points at the source
// rendered by the UV server.
//

class ImageFileReader implements NumericConfig, Identified {

    private int length = 0;
    private String url = null;

    private int quantizationY = 1;
    private int quantizationX = 1;
    private float rangeMinY = 0;
    private float rangeMaxY = 0;
    private float rangeMinX = 0;
    private float rangeMaxX = 0;
    private int frameWidth = 0;
    private int frameHeight = 0;
    private boolean reverse = false;
    private boolean padded = false;
    private float ratioX = 1;
    private float ratioY = 1;

    /**
     * Scratch space for readToken. It is allocated by loadFile, so readToken can only run during a
     * load.
     */
    private byte[] buffer;

    public ImageFileReader() {
    };


    public String getLabel(){
        return url;
    }
    
    /**
     * Returns the next token, or null when the first byte after the skipped leading delimiters is
     * already a terminator. In file mode '=' and '[' are not skipped and spaces stay inside the
     * token, so names with blanks survive. An EOFException while skipping reaches the caller; one
     * after the token has started just ends the token.
     */
    private String readToken( DataInputStream stream, boolean isfile ) throws EOFException, IOException {
        int i = 0;

        do {

            buffer[ i ] = stream.readByte();
        } while ( ( isfile ) ? ( ( buffer[ i ] == '"' ) || ( buffer[ i ] == ' ' ) || ( buffer[ i ] == '\t' )
                || ( buffer[ i ] == '\n' ) || ( buffer[ i ] == '\r' ) ) : ( ( buffer[ i ] == '"' ) || ( buffer[ i ] == '=' )
                || ( buffer[ i ] == ' ' ) || ( buffer[ i ] == '[' ) || ( buffer[ i ] == '\t' ) || ( buffer[ i ] == '\n' )
                || ( buffer[ i ] == '\r' ) ) );

        // The terminator is consumed but not copied. For range = 0,1 the first call returns 0 and
        // eats the comma, so the next call starts at 1.
        while ( ( isfile ) ? ( ( buffer[ i ] != '"' ) && ( buffer[ i ] != ',' ) && ( buffer[ i ] != '[' )
                && ( buffer[ i ] != '\t' ) && ( buffer[ i ] != '\n' ) && ( buffer[ i ] != '\r' ) ) : ( ( buffer[ i ] != '"' )
                && ( buffer[ i ] != ',' ) && ( buffer[ i ] != ' ' ) && ( buffer[ i ] != '[' ) && ( buffer[ i ] != '\t' )
                && ( buffer[ i ] != '\n' ) && ( buffer[ i ] != '\r' ) ) ) {
            i++;
            try {
                buffer[ i ] = stream.readByte();
            } catch ( Exception e ) {
                break; // exit if failed
            }
        }

        if ( i == 0 )
            return null;

        byte[] result = new byte[ i ];
        for ( i--; i >= 0; i-- ) {
            result[ i ] = buffer[ i ];
        }
        // This String constructor turns each byte into one char with a zero high byte, so no
        // charset decoding takes place.
        return new String( result, 0 );
    }


    public int getFrameHeight() {
        return frameHeight;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public String getUrlString() {
        return url;
    }

    public boolean isPadded() {
        return padded;
    }

    public float getRatioY() {
        return ratioY;
    }

    public float getRatioX() {
        return ratioX;
    }

    public float getRangeMaxY() {
        return rangeMaxY;
    }

    public float getRangeMinY() {
        return rangeMinY;
    }

    public float getRangeMaxX() {
        return rangeMaxX;
    }

    public float getRangeMinX() {
        return rangeMinX;
    }

    public int getQuantizationY() {
        return quantizationY;
    }

    public int getQuantizationX() {
        return quantizationX;
    }

    public boolean isReversed() {
        return reverse;
    }

    public int getDefaultFrameCount() {
        return 0;
    }

    public void loadFile( String fileName ) throws IOException, FileNotFoundException {

        File file = new File( fileName );
        length = (int)file.length();
        FileInputStream fstream = new FileInputStream( file );
        DataInputStream stream = new DataInputStream( fstream );

        buffer = new byte[ 256 ];
        boolean bracketedUrlIndex = false;

        while ( true ) {
            try {
                // An EOFException thrown from here ends the loop, which is its only normal exit.
                String token = readToken( stream, false );

                if ( token.equalsIgnoreCase( "url" ) ) {
                    // Discards the spaces and '=' between key and value, stopping at the first
                    // quote or opening bracket.
                    while ( true ) {
                        buffer[ 0 ] = stream.readByte(); // read over (url =") or
                        // (url = ["), look for
                        // bracketed URL
                        if ( buffer[ 0 ] == '"' )
                            break; // exit on the opening quote (non index url)
                        if ( buffer[ 0 ] == '[' ) {
                            bracketedUrlIndex = true;
                            break; // exit if bracketed index url
                        }
                    }

                    url = readToken( stream, true );

                    if ( bracketedUrlIndex ) {
                        // For a bracketed value the first file-mode token is dropped and the
                        // second becomes the URL.
                        url = readToken( stream, true );
                    }

                    if ( url == null ) {
                        url = "";
                    } else {

                        trimUrlParameters();

                    }
                }

                else if ( token.equalsIgnoreCase( "quantization" ) ) {
                    // A null token or bad digits makes Integer.valueOf throw, and both axes go
                    // back to 1 even if X had already parsed. The catch also absorbs EOFException,
                    // so parsing then ends at the next readToken call in the outer loop.
                    try {

                        quantizationX = Integer.valueOf( readToken( stream, false ) );
                        quantizationY = Integer.valueOf( readToken( stream, false ) );

                    } catch ( Exception e ) {
                        quantizationX = 1;
                        quantizationY = 1;
                    }
                }

                else if ( token.equalsIgnoreCase( "reverse" ) ) {

                    // Only the value true, in any case, sets the flag; nothing clears it again.
                    if ( readToken( stream, false ).equalsIgnoreCase( "true" ) )
                        reverse = true;

                }

                else if ( token.equalsIgnoreCase( "padded" ) ) {

                    if ( readToken( stream, false ).equalsIgnoreCase( "true" ) )
                        padded = true;

                }

                else if ( token.equalsIgnoreCase( "range" ) ) {
                    try {
                        // Values are read as minX, maxX, minY, maxY, and a failure on any one of
                        // them zeroes all four.
                        rangeMinX = Float.valueOf( readToken( stream, false ) );
                        rangeMaxX = Float.valueOf( readToken( stream, false ) );
                        rangeMinY = Float.valueOf( readToken( stream, false ) );
                        rangeMaxY = Float.valueOf( readToken( stream, false ) );

                    } catch ( Exception e ) {
                        rangeMinY = 0;
                        rangeMaxY = 0;
                        rangeMinX = 0;
                        rangeMaxX = 0;
                    }
                }

                else if ( token.equalsIgnoreCase( "frameWidth" ) ) {
                    try {
                        frameWidth = Integer.valueOf( readToken( stream, false ) );

                    } catch ( Exception e ) {
                        frameWidth = 0;
                    }
                }

                else if ( token.equalsIgnoreCase( "frameHeight" ) ) {
                    try {
                        frameHeight = Integer.valueOf( readToken( stream, false ) );

                    } catch ( Exception e ) {
                        frameHeight = 0;
                    }
                }

            } catch ( java.io.EOFException e ) {
                break;
            }

        }// while (true)

        if ( padded ) {
            // scale the frame to the next power of two of its larger side
            double LOG2 = 0.693147181; // log(2)
            double lrFrameDimension;
            // Each side is rounded up to a power of two through the ceiling of its log2, and the
            // larger result wins. For 300 by 200 this gives max(512, 256) = 512, so ratioX =
            // 0.5859375 and ratioY = 0.390625. A side of 0 gives log 0 = negative infinity and a
            // term of 0, so the other side alone decides.
            lrFrameDimension = Math.max( Math.pow( 2, Math.ceil( Math.log( frameWidth ) / LOG2 ) ),
                    Math.pow( 2, Math.ceil( Math.log( frameHeight ) / LOG2 ) ) );

            ratioX = (float)( frameWidth / lrFrameDimension );
            ratioY = (float)( frameHeight / lrFrameDimension );
        }
    }

    private void trimUrlParameters() {
        // indexOf gives -1 when there is no scheme separator, which makes this 2; the check below
        // rejects that value.
        int startOfUrl = url.indexOf( "://" ) + 3; // skip past http://
        int startOfFileName = url.indexOf( "/", startOfUrl );

        if ( startOfUrl >= 3 && startOfFileName >= 0 ) {

            // The search starts at the first slash after the scheme and ignores case. When fif= is
            // found, everything after it to the end of the string, later parameters included,
            // becomes the URL.
            int startOfFileString = url.toLowerCase().indexOf( "fif=", startOfFileName ) + 4;

            if ( startOfFileString >= 4 ) {
                url = url.substring( startOfFileString );
            }

        }
    }

    /**
     * Returns the byte count recorded by loadFile, or 0 before any load.
     */
    public int getIndex() {
        return length;
    }

}
