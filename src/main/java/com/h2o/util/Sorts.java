package com.h2o.util;

import java.util.Arrays;

public class Sorts {

  /**
   * Returns index with a[index[0]] <= a[index[1]] <= ..., NaN last, ties in input order; a is not
   * changed.
   */
  public static int[] indexedDoubleArraySort(final double[] a) {
    Integer[] order = new Integer[a.length];
    for (int i = 0; i < a.length; i++) order[i] = i;
    // Arrays.sort on objects is a stable merge sort, so equal values keep their input order.
    Arrays.sort(order, (i, j) -> {
      boolean ni = Double.isNaN(a[i]), nj = Double.isNaN(a[j]);
      if (ni || nj) return Boolean.compare(ni, nj);
      // Comparing with < and > rather than Double.compare makes -0.0 and 0.0 equal, so they keep
      // their input order.
      return a[i] < a[j] ? -1 : (a[i] > a[j] ? 1 : 0);
    });
    int[] index = new int[a.length];
    for (int i = 0; i < a.length; i++) index[i] = order[i];
    return index;
  }
}
