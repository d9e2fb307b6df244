/*
 * Public fields only, with no methods: box-plot statistics of a variable split by a group
 * variable, with one outlier list per group entry and whole-number counts.
 */
package com.h2o.results;

import java.util.List;

public class BoxPlotsResult {
  public String variable_name;
  public String group_variable_name;
  public List<String> groups;
  public List<Double> lower_hinges;
  public List<Double> medians;
  public List<Double> upper_hinges;
  public List<Double> lower_whiskers;
  public List<Double> upper_whiskers;
  public List<List<Double>> outliers;
  public List<Long> counts;
}
