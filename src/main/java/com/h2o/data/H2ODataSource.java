package com.h2o.data;

import java.util.List;

// SKELETON: to be written
public class H2ODataSource extends DataSource {
  public H2ODataSource(String uri) { throw new UnsupportedOperationException("H2ODataSource"); }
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
