/*
 * Public fields only, with no methods: variable names with per-statistic lists of counts, missing
 * counts, means, deviations, extremes and skewnesses, all held as doubles.
 */
package com.h2o.results;

import java.util.List;

public class StatsResult {
  public List<String> variable_names;
  public List<Double> counts;
  public List<Double> missing_counts;
  public List<Double> means;
  public List<Double> standard_deviations;
  public List<Double> minimums;
  public List<Double> maximums;
  public List<Double> skewnesses;
}
