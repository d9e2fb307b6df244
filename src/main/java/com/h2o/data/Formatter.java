/*
 * Rounds result values half up to a number of decimal places, going through each double's shortest
 * decimal text, so 2.675 with two digits gives 2.68.
 */
package com.h2o.data;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Rounds result values to a number of decimal digits.
 */
public class Formatter {

  public static double roundDouble(double x, int digits) {
    // NaN and infinities have no BigDecimal form, so they come back unchanged.
    if (Double.isNaN(x) || Double.isInfinite(x)) return x;
    return new BigDecimal(Double.toString(x)).setScale(digits, RoundingMode.HALF_UP).doubleValue();
  }

  public static void roundDoubles(List<Double> values, int digits) {
    for (int i = 0; i < values.size(); i++) {
      Double x = values.get(i);
      if (x != null) values.set(i, roundDouble(x, digits));
    }
  }
}
