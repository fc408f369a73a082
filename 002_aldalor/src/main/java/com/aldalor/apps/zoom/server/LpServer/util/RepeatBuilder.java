/*
 * Copies a Vector into a new one sorted by SortableEntry.compareWith, using a stable merge sort;
 * every element must implement SortableEntry, and the source Vector is left as it was.
 */
package com.aldalor.apps.zoom.server.LpServer.util;

import java.util.Vector;

public class RepeatBuilder
{
  public static Vector sortedCopy(Vector vector, boolean descendingOrder)
  {
    int i = 0;
    int n = vector.size();
    Vector copy = new Vector(n);
    if (n == 0) return copy;

    Object[] array = new Object[n];
    vector.copyInto(array);
    sort(array);
    for (i = 0; i < array.length; i++) {
      copy.addElement(array[i]);
    }
    return copy;
  }

  /**
   * src and dest trade roles at each level, so both halves end sorted in src before being merged
   * into dest; ranges under 7 are insertion-sorted directly in dest.
   */
  private static void mergeSort(Object[] src, Object[] dest, int low, int high)
  {
    int length = high - low;

    if (length < 7)
    {
      for (int i = low; i < high; i++)
      {
        for (int j = i; (j > low) && (((SortableEntry)dest[(j - 1)]).compareWith(dest[j]) > 0); j--) {
          swap(dest, j, j - 1);
        }
      }
      return;
    }

    int mid = (low + high) / 2;
    mergeSort(dest, src, low, mid);
    mergeSort(dest, src, mid, high);

    // Halves that are already in order are copied across without merging.
    if (((SortableEntry)src[(mid - 1)]).compareWith(src[mid]) <= 0)
    {
      System.arraycopy(src, low, dest, low, length);

      return;
    }

    int p = low; int q = mid;
    for (int i = low; i < high; i++) {
      // Ties take the left element, which keeps equal entries in input order.
      if ((q >= high) || ((p < mid) && (((SortableEntry)src[p]).compareWith(src[q]) <= 0)))
      {
        dest[i] = src[(p++)]; } else
      {
        dest[i] = src[(q++)];
      }
    }
  }

  private static void sort(Object[] x) { mergeSort((Object[])x.clone(), x, 0, x.length); } 
  private static void swap(Object[] x, int a, int b) {
    Object t = x[a];
    x[a] = x[b];
    x[b] = t;
  }

}
