/*
 * Ordering contract for RepeatBuilder: positive means this entry sorts after the argument.
 */
package com.aldalor.apps.zoom.server.LpServer.util;

public abstract interface SortableEntry
{
  public abstract int compareWith(Object paramObject);
}
