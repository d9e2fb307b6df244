package com.h2o.util;

// SKELETON: to be written
public class Solver {
  public static int symdet(double[][] a) { throw new UnsupportedOperationException(); }
  public static void symsol(double[][] a, double[] b, double[] x) { throw new UnsupportedOperationException(); }
}
