package com.aldalor.apps.zoom.server.accesscontrol;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.Hashtable;

/**
 * Reads <I>TOKEN</I> attribute pairs from a stream
 */
public class TagReader {
  public static final char SLASH = '/';
  private static final char OPEN_TAG = '<';

  private static final char CLOSE_TAG = '>';
  private static final char EQUALS = '=';
  public static final char CLOSING_SLASH = '/';

  /**
   * Read XML tag with attributes.
   * <br>Example: &lt;/TOKEN ATTRIB1="value1"  ATTRIB2="value2" &gt;
   * @param reader to get tag from
   * @param attributes hashtable to store attribute pairs
   * @return tag name or null at the end of the stream
   * @throws AccessParseException if the tag is malformed or cannot be read
   */
  public String readTag(StreamTokenizer reader, Hashtable attributes)
    throws AccessParseException {
      String closingBit = "";
    try {
      int token = reader.nextToken();
      // End of stream before '<', or right after it, returns null instead of throwing.
      if (token == StreamTokenizer.TT_EOF) {
        return null;
    }
      if (token != OPEN_TAG) {
        throw new AccessParseException(reader.lineno(), " Start tag expected");
    }

    token = reader.nextToken();
      if (token == StreamTokenizer.TT_EOF) {
        return null;
      }
      // SLASH and CLOSING_SLASH are the same character. A closing tag comes back with a leading
      // slash: "</policy>" gives "/POLICY".
      if (token == CLOSING_SLASH) {
        closingBit = closingBit + SLASH;
        token = reader.nextToken();
      }

      if (token != StreamTokenizer.TT_WORD) {
        throw new AccessParseException(reader.lineno(), " Tag name expected");
    }

      String tagName = closingBit + reader.sval.toUpperCase();
      /* true after '=' when the next token is the attribute value */
      boolean newPair = false;
      StringBuffer attr = new StringBuffer(16);
      // The loop stops at '>' or at end of stream, and a tag cut off by end of stream still
      // returns its name. Other tokens, such as the '/' of "/>", are ignored. The caller's table
      // is not cleared first.
      while (token != StreamTokenizer.TT_EOF) {
        token = reader.nextToken();
        if (token == CLOSE_TAG) {
          break;
        }
        if (newPair) {
          if (reader.sval != null) {
            // Attribute names are uppercased and values are kept as read. Words before '=' are
            // joined into one name. A value token with no string, such as a number, adds no entry
            // but still ends the pair.
            attributes.put(attr.toString().toUpperCase(), reader.sval);
          }
          attr = new StringBuffer(16);
          newPair = false;
        } else {
          if (token == StreamTokenizer.TT_WORD) {
            attr.append(reader.sval);
          } else if (token == EQUALS) {
            newPair = true;
          }
        }
      }
      return tagName;

    } catch (java.io.IOException ioe) {
      // A read failure becomes AccessParseException without a line number.
      throw new AccessParseException(ioe.getMessage());
    }
  }
}
