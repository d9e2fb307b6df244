package com.h2o.data;

/**
 * A CSV file of exemplar rows already aggregated, with a members_count column. It is never
 * aggregated again: every row is kept and Aggregator carries the counts.
 */
public class DatatableDataSource extends CSVDataSource {

  public DatatableDataSource(String uri) {
    super(uri);
  }

  /**
   * Routes to getTable, so these exemplar rows are never merged again.
   */
  @Override
  public Table getAggregatedTable(int[] colIndices) {
    return getTable(colIndices);
  }
}
