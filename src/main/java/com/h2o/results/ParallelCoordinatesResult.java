/*
 * Public fields only, with no methods: variable names, numeric value rows and whole-number counts.
 */
package com.h2o.results;

import java.util.List;

public class ParallelCoordinatesResult {
  public List<String> variable_names;
  public List<List<Double>> values;
  public List<Long> counts;
}
