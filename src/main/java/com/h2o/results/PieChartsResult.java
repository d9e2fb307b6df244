/*
 * Public fields only, with no methods: a variable name, category labels and whole-number counts.
 */
package com.h2o.results;

import java.util.List;

public class PieChartsResult {
  public String variable_name;
  public List<String> categories;
  public List<Long> counts;
}
