package com.h2o.results;

import java.util.List;

/**
 * Public fields with no logic; a field not assigned stays null.
 */
public class TablePlotsResult {
  public List<String> variable_names;
  public String sort_variable_name;
  public List<List<Object>> columns;
  public List<Long> counts;
}
