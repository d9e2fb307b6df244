/*
 * Public fields only, with no methods: variable names, rows of any value type and whole-number
 * counts.
 */
package com.h2o.results;

import java.util.List;

public class OutliersResult {
  public List<String> variable_names;
  public List<List<Object>> rows;
  public List<Long> counts;
}
