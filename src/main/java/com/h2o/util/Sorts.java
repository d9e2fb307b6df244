package com.h2o.util;

// SKELETON: to be written
public class Sorts {
  public static int[] indexedDoubleArraySort(double[] a) { throw new UnsupportedOperationException(); }
}
