/*
 * Ordered list of RepeatModels with a cursor. TemplateRenderer reads current() at each closing
 * REPEAT tag and then advances, so the nth rendered repeat block uses the nth model.
 */
package com.aldalor.apps.zoom.server.LpServer.util.template;

import com.aldalor.apps.zoom.server.LpServer.api.CommandHandle;
import com.aldalor.apps.zoom.server.LpServer.api.Copyable;

import java.util.Vector;

public class BundleOptions
  implements CommandHandle
{
  private static final int INITIAL_CAPACITY = 10;
  private Vector items = new Vector(10);
  private int cursor = 0;

  public synchronized RepeatModel appendNew() {
    RepeatModel model = new RepeatModel();
    this.items.addElement(model);
    return model;
  }

  public synchronized void append(RepeatModel model)
  {
    this.items.addElement(model);
  }

  /**
   * Callers check hasMore first, because past the end elementAt throws.
   */
  public RepeatModel current()
  {
    return (RepeatModel)this.items.elementAt(this.cursor);
  }

  public boolean hasMore()
  {
    return this.cursor < this.items.size();
  }

  public synchronized void advance()
  {
    this.cursor += 1;
  }

  public int size()
  {
    return this.items.size();
  }

  /**
   * Appends a fresh empty model and returns it, so each call grows the list.
   */
  public Copyable newIterator() {
    return appendNew();
  }

  public void rewind()
  {
    this.cursor = 0;
  }

  public int count()
  {
    return size();
  }
}
