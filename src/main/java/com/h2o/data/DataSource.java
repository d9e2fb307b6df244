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

  protected String uri;
  protected int nRows;
  protected String[] colNames;
  protected boolean[] isCategorical;
  protected double[][] limits;

  public String getUri() { return uri; }

  public int getNumRows() { return nRows; }

  public int getNumCols() { return colNames.length; }

  public String[] getColNames() { return colNames; }

  public boolean[] isCategorical() { return isCategorical; }

  /** {min,max} of the non-missing values of a numeric column. */
  public double[] getDataLimits(int col) { return limits[col]; }

  /** The heading fields of the file. */
  public String[] getFileHeader() { return colNames; }

  /** Start reading again at the first row. */
  public abstract void initialize();

  public abstract List<String> getNextRow();

  /** Stop reading. */
  public abstract void close();

  /**
   * First match wins when names repeat; null or no match gives -1.
   */
  public int getColIndex(String colName) {
    String[] colNames = getColNames();
    if (colName == null || colNames == null) return -1;
    for (int j = 0; j < colNames.length; j++) {
      if (colName.equals(colNames[j])) return j;
    }
    return -1;
  }

  /**
   * Rewinds first, so every call sees all rows. false lets Aggregator merge rows; getTable passes
   * true to keep them all.
   */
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
