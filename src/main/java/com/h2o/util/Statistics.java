package com.h2o.util;

// SKELETON: to be written
public class Statistics {
  public static void shuffleIntArray(int[] a) { throw new UnsupportedOperationException(); }
  public static void unitize(double[][] data) { throw new UnsupportedOperationException(); }
  public static int[] permuteRows(double[][] data, boolean[] isCategorical) { throw new UnsupportedOperationException(); }
  public static int[] permuteCols(double[][] data, boolean[] isCategorical) { throw new UnsupportedOperationException(); }
}
