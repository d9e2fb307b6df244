/*
 * Public fields only, with no methods: the same three quantities LinearScale.compute returns as
 * scaleMin, scaleMax and numTicks.
 */
package com.h2o.results;

public class NiceScaleResult {
  public double scale_min;
  public double scale_max;
  public double number_of_ticks;
}
