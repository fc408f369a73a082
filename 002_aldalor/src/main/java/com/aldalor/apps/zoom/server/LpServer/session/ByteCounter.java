/*
 * A running long total that int amounts are added to or subtracted from, with synchronized
 * updates.
 */
package com.aldalor.apps.zoom.server.LpServer.session;

public class ByteCounter {
  private long total=0;
public ByteCounter() {
	super();
}public synchronized void subtract(int value) {
  total -= value;
}
public long getTotal() {
	return total;
}
public synchronized void add(int value) {
  total += value;
}
}
