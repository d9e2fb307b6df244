package com.h2o.data;

import java.util.List;

// SKELETON: to be written
public class DatatableDataSource extends DataSource {
  public DatatableDataSource(String uri) { throw new UnsupportedOperationException("DatatableDataSource"); }
  public String getUri() { return null; }
  public int getNumRows() { return 0; }
  public int getNumCols() { return 0; }
  public String[] getColNames() { return null; }
  public boolean[] isCategorical() { return null; }
  public double[] getDataLimits(int col) { return null; }
  public String[] getFileHeader() { return null; }
  public void initialize() { }
  public List<String> getNextRow() { return null; }
  public void close() { }
}
