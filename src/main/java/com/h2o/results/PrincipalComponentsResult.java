/*
 * Public fields only, with no methods: variable names, eigenvalues, loading and score rows as
 * doubles, and whole-number counts.
 */
package com.h2o.results;

import java.util.List;

public class PrincipalComponentsResult {
  public List<String> variable_names;
  public List<Double> eigenvalues;
  public List<List<Double>> loadings;
  public List<List<Double>> scores;
  public List<Long> counts;
}
