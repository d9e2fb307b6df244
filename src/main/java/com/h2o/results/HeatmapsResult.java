/*
 * Public fields only, with no methods: heatmap columns of any type, their names, row and column
 * totals, and counts.
 */
package com.h2o.results;

import java.util.List;

public class HeatmapsResult {
  public List<Object> columns;
  public int number_of_rows;
  public int number_of_columns;
  public List<String> column_names;
  public List<Long> counts;
}
