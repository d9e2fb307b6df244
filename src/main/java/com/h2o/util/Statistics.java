package com.h2o.util;

import com.h2o.Globals;

public class Statistics {

  /** Shuffles a in place (Fisher-Yates) with Globals.random. */
  public static void shuffleIntArray(int[] a) {
    for (int i = a.length - 1; i > 0; i--) {
      // j may equal i, which is needed for every permutation to be equally likely.
      int j = Globals.random.nextInt(i + 1);
      int t = a[i];
      a[i] = a[j];
      a[j] = t;
    }
  }

  /** Rescales each column in place to [0,1] by its min and max; NaN stays, a constant column becomes 0. */
  public static void unitize(double[][] data) {
    if (data.length == 0) return;
    for (int j = 0; j < data[0].length; j++) {
      double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
      for (double[] row : data) {
        if (Globals.isMissing(row[j])) continue;
        min = Math.min(min, row[j]);
        max = Math.max(max, row[j]);
      }
      // In an all-missing column min and max stay infinite, but nothing is written because no
      // entry is present.
      double range = max - min;
      for (double[] row : data) {
        // Example: 2, 4, 6 become 0, 0.5, 1.
        if (!Globals.isMissing(row[j])) row[j] = range > 0 ? (row[j] - min) / range : 0.0;
      }
    }
  }

  /**
   * An order of the rows that puts similar rows next to each other: a nearest-neighbour chain from
   * row 0. Categorical columns (category indices) differ by 1 when the categories differ.
   */
  public static int[] permuteRows(double[][] data, boolean[] isCategorical) {
    return chain(data, false, isCategorical);
  }

  /** The same chain over the columns of data; the categories of rows play no part. */
  public static int[] permuteCols(double[][] data, boolean[] isCategorical) {
    // isCategorical is ignored, so every difference between columns is numeric.
    return chain(data, true, null);
  }

  /**
   * Starts at item 0 and repeatedly appends the closest unused item. Distance: mean squared
   * difference over the entries present in both, so items with missing entries are not favoured;
   * items sharing no entry are the farthest.
   */
  private static int[] chain(double[][] data, boolean byColumn, boolean[] isCategorical) {
    int n = byColumn ? (data.length > 0 ? data[0].length : 0) : data.length;
    int m = byColumn ? data.length : (data.length > 0 ? data[0].length : 0);
    int[] order = new int[n];
    boolean[] used = new boolean[n];
    if (n == 0) return order;
    // order[0] is already 0 by default.
    used[0] = true;
    for (int pos = 1; pos < n; pos++) {
      int last = order[pos - 1];
      int best = -1;
      double bestDistance = 0;
      for (int c = 0; c < n; c++) {
        if (used[c]) continue;
        double sum = 0;
        int present = 0;
        for (int t = 0; t < m; t++) {
          double x = byColumn ? data[t][last] : data[last][t];
          double y = byColumn ? data[t][c] : data[c][t];
          if (Globals.isMissing(x) || Globals.isMissing(y)) continue;
          double d = isCategorical != null && isCategorical[t] ? (x == y ? 0 : 1) : x - y;
          sum += d * d;
          present++;
        }
        // The best < 0 test ensures an item still gets placed when every distance is infinite. A
        // tie keeps the lowest index.
        double distance = present > 0 ? sum / present : Double.POSITIVE_INFINITY;
        if (best < 0 || distance < bestDistance) {
          best = c;
          bestDistance = distance;
        }
      }
      order[pos] = best;
      used[best] = true;
    }
    return order;
  }
}
