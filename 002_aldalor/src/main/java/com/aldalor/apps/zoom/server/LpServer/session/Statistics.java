/*
 * Synchronized counters for sessions, images, commands, requests and bytes, plus per-image byte
 * totals in a table of ByteCounter objects. Subtractions assert that counts stay non-negative. The
 * interface getters expose the counters under their own names, and clone copies the counters but
 * starts an empty per-image table.
 */
package com.aldalor.apps.zoom.server.LpServer.session;

import HTTPClient.NVPair;

import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.apps.zoom.server.LpServer.core.Assert;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class Statistics implements com.aldalor.apps.zoom.server.LpServer.api.Statistics, Cloneable
{
  private long sessions = 0, sessionImages = 0, sessionCommands = 0, requests = 0, imagesViewed = 0, uniqueImages = 0, bytes = 0, unusedBytes = 0;
  /**
   * The key is reported by getLastTime and, in logSummary, is multiplied by a divisor to give
   * milliseconds since the epoch.
   */
  private Long key;
  private boolean closed = false;
  
  private Hashtable perImage = new Hashtable();
  
  public Statistics()
  {
    super();
    key = null;
  }
  
  public Statistics(java.lang.Long theKey)
  {
    super();
    key = theKey;
  }
  
  public NVPair[] toNameValuePairs()
  {
    NVPair nvp[] = new NVPair[10];
    int i = 0;

    // Pairs follow a fixed order: key, sessions, images, commands, requests, bytes, images viewed,
    // unique images.
    nvp[i++] = new NVPair("key", String.valueOf(key));
    nvp[i++] = new NVPair("sessions", String.valueOf(sessions));
    nvp[i++] = new NVPair("sessionimages", String.valueOf(sessionImages));
    nvp[i++] = new NVPair("sessioncommands", String.valueOf(sessionCommands));
    nvp[i++] = new NVPair("requests", String.valueOf(requests));
    nvp[i++] = new NVPair("bytes", String.valueOf(bytes));
    nvp[i++] = new NVPair("imagesviewed", String.valueOf(imagesViewed));
    nvp[i++] = new NVPair("uniqueimages", String.valueOf(uniqueImages));

    return nvp;
  }
  
  public synchronized void subtractBytes(long someBytes)
  {
    // Unlike the other subtractions, bytes are not asserted to stay non-negative.
    bytes -= someBytes;
  }
  
  public synchronized void subtractImagesViewed(int count)
  {
    imagesViewed -= count;
    Assert.assertTrue(imagesViewed >= 0, "ImagesViewed < 0");
  }
  
  public synchronized void subtractRequests(int count)
  {
    requests -= count;
    Assert.assertTrue(requests >= 0, "RequestCount < 0");
  }
  
  public synchronized void subtractSessionCommands(int count)
  {
    sessionCommands -= count;
    Assert.assertTrue(sessionCommands >= 0, "SessionCommandsCount < 0");
  }
  
  public synchronized void subtractSessionImages(int count)
  {
    sessionImages -= count;
    Assert.assertTrue(sessionImages >= 0, "SessionImageCount < 0");
  }
  
  public synchronized void subtractSessions(int count)
  {
    sessions -= count;
    Assert.assertTrue(sessions >= 0, "SessionCount < 0");
  }
  
  public synchronized void subtractUniqueImages(int count)
  {
    uniqueImages -= count;
    Assert.assertTrue(uniqueImages >= 0, "UniqueImages < 0");
  }
  
  public synchronized void addBytes(int theBytes)
  {
    bytes += theBytes;
  }
  
  public synchronized void addImagesViewed(int count)
  {
    imagesViewed += count;
  }
  
  public synchronized void addRequests(int count)
  {
    requests += count;
  }
  
  public synchronized void addSessionCommands(int count)
  {
    sessionCommands += count;
  }

  public synchronized void addSessionImages(int count)
  {
    sessionImages += count;
  }
 
 public synchronized void addSessions(int count)
  {
    sessions += count;
  }
  
  public synchronized void addUniqueImages(int count)
  {
    uniqueImages += count;
  }
  
  /**
   * Returns true only the first time a name is seen, e.g. "a" with 100 gives true, then "a" with
   * 50 gives false and a total of 150; b is also added to imagesViewed, and a null name counts
   * nothing.
   */
  public synchronized boolean addImageBytes(String imageName, int b)
  {
    if (imageName == null) return false;
    
    addImagesViewed(b);
    
    ByteCounter c = (ByteCounter) perImage.get(imageName);
    if (c != null)
    {
      c.add(b);
      return false;
    }
    else
    {
      c = new ByteCounter();
      c.add(b);
      perImage.put(imageName, c);
    }
    return true;
  }

  protected void setKey(java.lang.Long newKey)
  {
    key = newKey;
  }
  
  public void markClosed() {
    closed = true;
  }
  
  public boolean isClosed() {
    return closed;
  }
  
  public synchronized Object clone()
  {
    Statistics res = null;
    try
    {
      res = (Statistics) super.clone();
      // The copy gets its own empty table, so it shares no ByteCounter with the original and
      // starts with no per-image totals.
      res.perImage = new Hashtable();
    }
    catch (CloneNotSupportedException ex)
    {
        ;
    }
    return res;
  }
  
  /**
   * getCount returns the byte total and getTotalTime the images-viewed count.
   */
  public long getCount() {return bytes;}

  public long getCountFor(String imageName) 
  {
    ByteCounter c = (ByteCounter) perImage.get(imageName);
    // Names never recorded give 0.
    if (c == null) return 0;
    return c.getTotal();
  }
  
  public long getTotalTime() {return imagesViewed;}
  
  public Enumeration getNames() {
    if (perImage == null) {
      return null;
    }
    else
      return perImage.keys();
  }
  
  /**
   * These getters return counters whose names differ from theirs: getLastTime is the key,
   * getAverageTime requests, getMaxTime session commands, getMinTime session images, getTotal
   * sessions and getSize unique images.
   */
  public Long getLastTime() {return key;}
  public long getAverageTime() {return requests;}
  public long getMaxTime() {return sessionCommands;}
  public long getMinTime() {return sessionImages;}
  public long getTotal() {return sessions;}
  public long getSize() {return uniqueImages;}
  
  public void logSummary(long divisor)
  {
    // Example: key 1000 and divisor 60000 give 60,000,000 ms; a null key throws
    // NullPointerException.
    long t = (key.longValue() * divisor);
    Date d = new Date(t);
    SysLog.WriteDebugLog( "Time:" + d.toString() + 
                          " Key: " + key +
                          " Reqs: " + requests + 
                          " bytes: " + bytes);
  }

}
