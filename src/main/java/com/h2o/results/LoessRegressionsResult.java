/*
 * Public fields only, with no methods: paired x and y values with predicted values from a loess
 * fit, all as doubles.
 */
package com.h2o.results;

import java.util.List;

public class LoessRegressionsResult {
  public String x_variable_name;
  public String y_variable_name;
  public List<Double> x_values;
  public List<Double> y_values;
  public List<Double> predicted_values;
}
