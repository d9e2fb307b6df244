/*
 * Public fields only, with no methods: the x and y lists hold Object, so their entries need not be
 * numbers, while counts are whole numbers.
 */
package com.h2o.results;

import java.util.List;

public class ScatterplotsResult {
  public String x_variable_name;
  public String y_variable_name;
  public List<Object> x_values;
  public List<Object> y_values;
  public List<Long> counts;
}
