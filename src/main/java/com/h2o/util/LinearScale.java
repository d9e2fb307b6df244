package com.h2o.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Nice linear scales: steps q*10^k with q from Q, ticks at multiples of the step.
 */
public class LinearScale {

  // Earlier entries are nicer.
  private static final double[] Q = {1, 5, 2, 2.5, 3};
  // Characters a whole axis holds; maxLabelChars is the fraction of them the labels may take.
  private static final double AXIS_CHARS = 40;

  /**
   * The nicest scale with maxTicks ticks (3 at least) covering range: keys scaleMin, scaleMax,
   * numTicks and niceness; the map is mutable. An empty or degenerate range (min >= max, or not
   * finite) is widened to 10% either side of its value (1 around 0).
   */
  public static Map<String, Double> compute(double[] range, double maxTicks, double maxLabelChars) {
    double min = range[0], max = range[1];
    if (!(max > min) || Double.isInfinite(max - min)) {
      double v = !Double.isInfinite(min) && !Double.isNaN(min) ? min : 0.0;
      // Examples: a single value of 50 becomes 45..55, and 0 becomes -1..1.
      double half = v == 0 ? 1.0 : 0.1 * Math.abs(v);
      min = v - half;
      max = v + half;
    }
    // With 3 ticks or more, a step as large as the range always covers it, so the search below ends.
    int m = Math.max(3, (int) Math.round(maxTicks));
    Map<String, Double> best = null;
    for (int i = 0; i < Q.length; i++) {
      double q = Q[i];
      // The search starts at the step that would fit the range exactly in m-1 steps and grows k
      // until covered. For example, 0..97 with m = 5 and q = 2.5 ends with step 25, giving 0..100.
      int k = (int) Math.floor(Math.log10((max - min) / (m - 1) / q));
      long first;
      double scaleMin, scaleMax;
      while (true) {
        double step = scaled(q, k);
        // The small allowance keeps 0.3/0.1 = 2.9999... from dropping a whole step.
        first = (long) Math.floor(min / step + 1e-9);
        scaleMin = scaled(first * q, k);
        // The scale always spans exactly m-1 steps from the first tick, so numTicks is m.
        scaleMax = scaled((first + m - 1) * q, k);
        if (scaleMax >= max - 1e-9 * step) break;
        k++;
      }
      double span = max - min;
      // simplicity falls from 1 for q = 1 to 0 for q = 3, plus 1 when the scale includes zero.
      double simplicity = 1.0 - i / (Q.length - 1.0) + (scaleMin <= 0 && scaleMax >= 0 ? 1.0 : 0.0);
      // coverage is 1 for an exact fit. An overhang of 10% of the span on one side costs 0.5.
      double coverage = 1.0 - 0.5 * ((max - scaleMax) * (max - scaleMax) + (min - scaleMin) * (min - scaleMin))
          / (0.1 * span * 0.1 * span);
      double labelChars = m * Math.max(label(scaleMin, q, k), label(scaleMax, q, k));
      double allowed = maxLabelChars * AXIS_CHARS;
      double legibility = labelChars <= allowed ? 1.0 : allowed / labelChars;
      double niceness = 0.25 * simplicity + 0.2 * coverage + 0.5 * legibility;
      // Strict > keeps the earlier, nicer q on a tie.
      if (best == null || niceness > best.get("niceness")) {
        best = new HashMap<String, Double>();
        best.put("scaleMin", scaleMin);
        best.put("scaleMax", scaleMax);
        best.put("numTicks", (double) m);
        best.put("niceness", niceness);
      }
    }
    return best;
  }

  /** The nicest of the scales with 3 to 10 ticks; a tie keeps fewer ticks. */
  public static Map<String, Double> bestLinearScale(double[] range) {
    Map<String, Double> best = null;
    for (int m = 3; m <= 10; m++) {
      Map<String, Double> scale = compute(range, m, 0.6);
      if (best == null || scale.get("niceness") > best.get("niceness")) best = scale;
    }
    return best;
  }

  /** a*10^k, dividing for negative k so that decimal steps such as 0.3 come out exact. */
  private static double scaled(double a, int k) {
    return k >= 0 ? a * Math.pow(10, k) : a / Math.pow(10, -k);
  }

  /** Characters of the tick label for value with step q*10^k: sign, integer digits, decimals. */
  private static int label(double value, double q, int k) {
    // A 2.5 step needs one more decimal than its power of ten. For example, q = 2.5 and k = -1
    // give step 0.25 and 2 decimals.
    int decimals = Math.max(0, -k + (q == 2.5 ? 1 : 0));
    return String.format(java.util.Locale.US, "%." + decimals + "f", value).length();
  }
}
