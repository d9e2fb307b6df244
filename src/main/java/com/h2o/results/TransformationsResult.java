/*
 * Filled by Transformations.compute: skewnesses runs parallel to transformations, and
 * best_transformation is one of those names.
 */
package com.h2o.results;

import java.util.List;

public class TransformationsResult {
  public String variable_name;
  public List<String> transformations;
  public List<Double> skewnesses;
  public String best_transformation;
}
