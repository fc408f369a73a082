/*
 * Holds a three-part name and tests two keys for a match on the middle and last parts.
 */
package com.aldalor.apps.zoom.server.LpServer.session;

public class NameKey {
  private String middlePart;
  private String lastPart;
  private String firstPart;

public NameKey( String theFirstPart, String theMiddlePart,String theLastPart ) {
  super();
  firstPart = theFirstPart;
  middlePart = theMiddlePart;
  lastPart = theLastPart;
}

/**
 * The first part is ignored, and a null middle or last part on either side means no match.
 */
public boolean matches( NameKey key ) {
  boolean result = false;
  if ( middlePart != null && key.middlePart != null && middlePart.equals(key.middlePart) ) {
    if ( lastPart != null && key.lastPart != null && lastPart.equals(key.lastPart ) ) {
      result = true;
	}
  }
  return result;
}
public String getFirstPart() {
	return firstPart;
}
public String getLastPart() {
	return lastPart;
}
public String getMiddlePart() {
	return middlePart;
}
/**
 * Takes middle, last, first, unlike the constructor's first, middle, last order.
 */
protected void setParts( String theMiddlePart, String theLastPart, String theFirstPart ) {
  firstPart = theFirstPart;
  middlePart = theMiddlePart;
  lastPart = theLastPart;
}




}
