/*
 * Public fields only, with no methods: nodes and edges of any type plus numeric edge weights.
 */
package com.h2o.results;

import java.util.List;

public class NetworksResult {
  public List<Object> nodes;
  public List<Object> edges;
  public List<Double> edge_weights;
}
