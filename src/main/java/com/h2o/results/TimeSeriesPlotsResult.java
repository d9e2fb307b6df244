/*
 * Filled by TimeSeriesPlots.compute. x_values holds x values, or lags when a subtype is set, and
 * y_values holds one list per series, or a single list for ccf.
 */
package com.h2o.results;

import java.util.List;

public class TimeSeriesPlotsResult {
  public String x_variable_name;
  public List<String> y_variable_names;
  public String subtype;
  public List<Object> x_values;
  public List<List<Double>> y_values;
}
