package com.h2o.util;

// SKELETON: to be written
public class Correlations {
  public static double[][] compute(double[][] data, double[] counts, boolean[] isCategorical, String type) { throw new UnsupportedOperationException(); }
}
