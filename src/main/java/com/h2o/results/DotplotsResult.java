/*
 * Public fields only, with no methods: a variable's dot positions as x_values plus whole-number
 * counts.
 */
package com.h2o.results;

import java.util.List;

public class DotplotsResult {
  public String variable_name;
  public List<Double> x_values;
  public List<Long> counts;
}
