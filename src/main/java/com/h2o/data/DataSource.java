package com.h2o.data;

import java.util.List;

/**
 * A data file read row by row. Aggregator sets subsetColumns and colIndices to the selected columns;
 * getNextRow() then returns those columns' values in that order (all columns when none is set),
 * with "" for a missing value.
 */
public abstract class DataSource {
  public List<String> subsetColumns;
  public int[] colIndices;

  public abstract String getUri();

  public abstract int getNumRows();

  public abstract int getNumCols();

  public abstract String[] getColNames();

  public abstract boolean[] isCategorical();

  /** {min,max} of the non-missing values of a numeric column. */
  public abstract double[] getDataLimits(int col);

  /** The heading fields of the file. */
  public abstract String[] getFileHeader();

  /** Start reading again at the first row. */
  public abstract void initialize();

  public abstract List<String> getNextRow();

  /** Stop reading. */
  public abstract void close();

  public int getColIndex(String colName) {
    String[] colNames = getColNames();
    if (colName == null || colNames == null) return -1;
    for (int j = 0; j < colNames.length; j++) {
      if (colName.equals(colNames[j])) return j;
    }
    return -1;
  }

  public Table getAggregatedTable(int[] colIndices) {
    initialize();
    return new Aggregator(this).compute(colIndices, false);
  }

  /** The selected columns with every row kept, not aggregated. */
  public Table getTable(int[] colIndices) {
    initialize();
    return new Aggregator(this).compute(colIndices, true);
  }
}
