/*
 * Public fields only, with no methods: a variable's distribution plot, given as a subtype, a
 * distribution name and parallel x and y lists.
 */
package com.h2o.results;

import java.util.List;

public class DistributionPlotsResult {
  public String variable_name;
  public String subtype;
  public String distribution;
  public List<Double> x_values;
  public List<Double> y_values;
}
