/*
 * Holds an ordered list of string tables that a REPEAT block is rendered against, one pass per
 * table. A cursor walks the list forward, or backward after seekLast. The static builders turn a
 * Vector of RepeatRows into a model, with either one table per row or several rows packed side by
 * side in each table.
 */
package com.aldalor.apps.zoom.server.LpServer.util.template;

import com.aldalor.apps.zoom.server.LpServer.api.Copyable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RepeatModel
  implements Copyable, Cloneable
{
  private static final int INITIAL_SIZE = 16;
  private Vector tables = new Vector(16);
  private int cursor = 0;
  private boolean backward = false;

  public synchronized void setEntry(int tableIndex, String key, String val)
  {
    // Writing to an index past the end appends empty tables up to it, so rows may be filled in any
    // order.
    while (tableIndex >= tableCount()) {
      addTable();
    }
    Hashtable t = (Hashtable)this.tables.elementAt(tableIndex);
    t.put(key, val);
  }

  private void addTable() {
    this.tables.addElement(new Hashtable(16));
  }

  public static RepeatModel interleave(Vector tableVector, int tileSize)
  {
    int tableCount = tableVector.size();
    // Entries fill columns top to bottom. With 5 entries and tileSize 2, rowCount is 3; table 0
    // gets entries 0 and 3 as keys suffixed 0 and 1, and table 2 gets only entry 2.
    int rowCount = (tableCount + tileSize - 1) / tileSize;
    RepeatModel rtnval = new RepeatModel();
    for (int i = 0; i < rowCount; i++) {
      for (int k = 0; k < tileSize; k++) {
        int ii = i + k * rowCount;
        if (ii >= tableCount) continue;
        Hashtable t = ((RepeatRow)tableVector.elementAt(ii)).getAttributes();
        Enumeration names = t.keys();
        while (names.hasMoreElements()) {
          String name = (String)names.nextElement();
          String value = (String)t.get(name);
          rtnval.setEntry(i, name + k, value);
        }
      }
    }
    return rtnval;
  }

  public static RepeatModel concat(Vector tableVector)
  {
    int tableCount = tableVector.size();

    RepeatModel rtnval = new RepeatModel();
    for (int i = 0; i < tableCount; i++) {
      Hashtable t = ((RepeatRow)tableVector.elementAt(i)).getAttributes();
      Enumeration names = t.keys();
      while (names.hasMoreElements()) {
        String name = (String)names.nextElement();
        rtnval.setEntry(i, name, (String)t.get(name));
      }
    }
    return rtnval;
  }

  public Hashtable currentTable()
  {
    return (Hashtable)this.tables.elementAt(this.cursor);
  }

  public boolean hasCurrent()
  {
    return (this.cursor >= 0) && (this.cursor < this.tables.size());
  }

  public int tableCount()
  {
    return this.tables.size();
  }

  public synchronized void advance()
  {
    if (!this.backward)
      this.cursor += 1;
    else
      this.cursor -= 1;
  }

  public synchronized void seekLast()
  {
    this.backward = true;
    this.cursor = (tableCount() - 1);
  }

  public synchronized Object clone() {
    try {
      // The shallow copy shares the tables Vector; only the cursor is reset, and the direction
      // flag is kept.
      RepeatModel clone = (RepeatModel)super.clone();
      clone.reset();
      return clone;
    }
    catch (CloneNotSupportedException e) {
    }
    return null;
  }

  public void reset()
  {
    this.cursor = 0;
  }
}
