/*
 * Pairs an owner key and an identified item with a running byte count that callers add to and
 * subtract from.
 */
package com.aldalor.apps.zoom.server.LpServer.core.queue;

import com.aldalor.apps.zoom.server.LpServer.api.Identified;
import com.aldalor.apps.zoom.server.LpServer.util.CacheKey;

public class QueueEntry {
  private CacheKey owner;
  private Identified info;
  private int bytes;

public QueueEntry(CacheKey owner, Identified info) {
  super();
  this.owner = owner;
  this.info = info;
  bytes = 0;
}

public Identified getInfo() {
  return info;
}

public synchronized void subtractBytes(int byteCount) {
  bytes -= byteCount;
  // Clamped at zero, e.g. 5 bytes minus 8 leaves 0 rather than -3.
  bytes = Math.max(bytes, 0);
}
public int getBytes() {
  return bytes;
}
public CacheKey getOwner() {
  return owner;
}
public String getName() {
  return info.getLabel();
}
/**
 * Returns the item's index.
 */
public int getLength() {
  return info.getIndex();
}
public synchronized void addBytes(int byteCount) {
  bytes += byteCount;
}
}
