/*
 * One sortable row: an attribute table plus a key that must be Comparable. compareWith orders keys
 * ascending for RepeatBuilder, while compareTo negates the result, so Comparable-based sorts give
 * descending order.
 */
package com.aldalor.apps.zoom.server.LpServer.util.template;

import com.aldalor.apps.zoom.server.LpServer.util.SortableEntry;

import java.util.Hashtable;

public class RepeatRow
  implements SortableEntry, Comparable
{
  private Hashtable attributes;
  private Object key;

  public RepeatRow(Object key, Hashtable attributes)
  {
    this.key = key;
    this.attributes = attributes;
  }

  public int compareWith(Object target) {
    return comparableKey().compareTo(((RepeatRow)target).comparableKey());
  }

  public Hashtable getAttributes()
  {
    return this.attributes;
  }

  private Comparable comparableKey()
  {
    return (Comparable)this.key;
  }

  public int compareTo(Object candidate)
  {
    return comparableKey().compareTo(((RepeatRow)candidate).comparableKey()) * -1;
  }
}
