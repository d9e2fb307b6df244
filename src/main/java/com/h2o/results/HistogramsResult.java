/*
 * Public fields only, with no methods: histogram scale bounds, a tick count held as a double, an
 * integer bar count and whole-number counts.
 */
package com.h2o.results;

import java.util.List;

public class HistogramsResult {
  public String variable_name;
  public double scale_min;
  public double scale_max;
  public double number_of_ticks;
  public int number_of_bars;
  public List<Long> counts;
}
