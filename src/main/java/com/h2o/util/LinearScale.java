package com.h2o.util;

import java.util.Map;

// SKELETON: to be written
public class LinearScale {
  public static Map<String, Double> compute(double[] range, double maxTicks, double maxLabelChars) { throw new UnsupportedOperationException(); }
  public static Map<String, Double> bestLinearScale(double[] range) { throw new UnsupportedOperationException(); }
}
