/*
 * Public fields only, with no methods: eleven lists, one per kind of finding, each entry a
 * Parameters object, the request type that the compute methods shown take.
 */
package com.h2o.results;

import com.h2o.Parameters;

import java.util.List;

public class AutoVizResult {
  public List<Parameters> unusual;
  public List<Parameters> correlated;
  public List<Parameters> skewed;
  public List<Parameters> gaps;
  public List<Parameters> transformations;
  public List<Parameters> unbalanced;
  public List<Parameters> zeros;
  public List<Parameters> missing;
  public List<Parameters> spikes;
  public List<Parameters> disparate;
  public List<Parameters> heteroscedastic;
}
