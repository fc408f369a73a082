/*
 * A fixed-size circular FIFO of objects. head is the next slot to take and tail the next slot to
 * fill. count tells full from empty, since head equals tail in both cases. put returns false when
 * full and take returns null when empty.
 */
package com.aldalor.apps.zoom.server.LpServer.util;

public class BoundedQueue
{
  private static final int DEFAULT_CAPACITY = 1000;
  private Object[] elements;
  private int count;
  private int head;
  private int tail;
  private int capacity;

  public BoundedQueue()
  {
    reset(1000);
  }

  public BoundedQueue(int capacity)
  {
    reset(capacity);
  }

  /**
   * Removes and discards elements until the queue is empty; it never blocks.
   */
  public synchronized void awaitNotEmpty()
  {
    while (!isEmpty())
      take();
  }

  public synchronized int size()
  {
    return this.count;
  }

  /**
   * Drops every element and all positions. It is not synchronized.
   */
  public void reset(int capacity)
  {
    this.elements = new Object[capacity];
    this.count = 0;
    this.head = (this.tail = 0);
    this.capacity = capacity;
  }

  public synchronized boolean isEmpty()
  {
    return this.count == 0;
  }

  public synchronized Object take()
  {
    if (this.count == 0) {
      return null;
    }
    Object elt = this.elements[this.head];
    // Clears the slot so the queue keeps no reference to a taken element.
    this.elements[(this.head++)] = null;
    if (this.head >= this.capacity) {
      this.head = 0;
    }

    this.count -= 1;
    return elt;
  }

  public synchronized boolean put(Object newOne)
  {
    if (this.count == this.capacity)
      return false;
    // With capacity 3, after a, b and c tail wraps to 0. Once a is taken, d goes into slot 0.
    this.elements[(this.tail++)] = newOne;
    if (this.tail >= this.capacity) {
      this.tail = 0;
    }

    this.count += 1;
    return true;
  }
}
