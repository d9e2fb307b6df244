package com.h2o.data;

import com.h2o.Globals;
import com.h2o.util.Sorts;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Table {
  private String[] rowNames;        // length nRows                     
  private Map<String,ArrayList<String>> categories; // maps categorical column names to category names 
  private int countVariableIndex = -1;             // column containing member count
  private int nCols;                                 // number of columns
  private List<Object[]> rowList;        // each Object[] is a data row where each element is an Double or a String
  private String[] colNames;             // length nCols
  public boolean[] isCategorical;
  public List<ArrayList<Integer>>     memberIndices; // memberIndices.get(i) is the set of data row indices corresponding to point i
                                                     // by default memberIndices.get(i) is just the singleton i
  public Table(String[] rowNames, String[] colNames, boolean[] isCategorical,int countVariableIndex) {
    this.rowNames = rowNames;
    this.colNames = colNames;
    this.isCategorical = isCategorical;
    this.countVariableIndex = countVariableIndex;
    rowList = new ArrayList<>();
    nCols = colNames.length;
    categories = new HashMap<String,ArrayList<String>>();
    for (int j=0; j<nCols; j++) {
      if (isCategorical[j]) {
        ArrayList<String> cats = new ArrayList<>();
        categories.put(colNames[j],cats);
      }
      // A column named "members_count" overrides the count index passed in, so later columns with
      // that name win.
      if (colNames[j].equals("members_count"))
        this.countVariableIndex = j;
    }
  }
  public void addRow(String[] values) {
    Object[] row = new Object[values.length];
    for (int j=0; j<values.length; j++) {
      if (isCategorical[j]) {    // categorical, keep as a string 
        if (values[j]==null)
          values[j] = "";
        values[j] = values[j].trim();
        row[j] = values[j];
        // Missing categorical values are stored as "" and never enter the category list. The list
        // holds only present values, in order of first appearance, and that order fixes each
        // category's index.
        if (Globals.isMissing(values[j])) {
          row[j] = "";
        } else {
          ArrayList<String> cats = categories.get(colNames[j]);
          if (!cats.contains(values[j]))    // extend set of categories for this column
            cats.add(values[j]);
        }
      } else {               // numeric, convert from string to double
        try {
          row[j] = new Double(values[j]);
        } catch (NumberFormatException e) {
          // Unparseable numeric text is kept as NaN rather than rejecting the row.
          row[j] = new Double(Double.NaN);
        }
      }
    }
    rowList.add(row);
  }
  
  public void sort(int col) {
    int n = rowList.size();
    // Categorical columns have no numeric order, so the table is left unchanged.
    if (isCategorical[col])
      return;
    double[] data = new double[n];
    for (int i=0; i<n; i++) {
      data[i] = getDoubleValue(i,col);
    }
    // index[i] is the original row now at position i, and row names and member lists are permuted
    // with it so each stays with its row.
    int[] index = Sorts.indexedDoubleArraySort(data);
    List sortedRowList = new ArrayList<>();
    String[] sortedRowNames = null;
    if (rowNames!=null)
      sortedRowNames = new String[rowNames.length];
    List<ArrayList<Integer>> sortedMemberIndices = null;
    if (memberIndices!=null)
      sortedMemberIndices = new ArrayList<>();
    for (int i=0; i<n; i++) {
      sortedRowList.add(rowList.get(index[i]));
      if (rowNames!=null)
        sortedRowNames[i] = rowNames[index[i]];
      if (memberIndices!=null)
        sortedMemberIndices.add(memberIndices.get(index[i]));
    }
    rowList = sortedRowList;
    rowNames = sortedRowNames;
    memberIndices = sortedMemberIndices;
  }
  
  /* each Object in row is a double or a String */
  public void addRow(Object[] data) {
    rowList.add(data);
  }
  
  public void setCategories( String colName, ArrayList<String> values) {
    categories.put(colName,values);
  }
  
  public String[] getRowNames() {
    return rowNames;
  }
  public String[] getColNames() { 
    return colNames;
  }
  public int getColIndex( String colName ) {
    if (colName==null || colName.isEmpty()) return -1;
    for (int j=0; j<nCols; j++) {
      if (colName.equals(colNames[j]))
        return j;
    }
    return -1;
  }
  public List<ArrayList<Integer>> getMemberIndices() {
    // Built once from the row count at first call; rows added afterwards get no member list.
    if (memberIndices==null) {
      memberIndices = new ArrayList<>();
      for (int i=0; i<getNumRows(); i++) {
        ArrayList<Integer> members = new ArrayList<>();
        members.add(i);
        memberIndices.add(members);
      }
    }
    return memberIndices;}
  public int getCategoryIndex(int col, String cat) { 
    ArrayList<String> cats = categories.get(colNames[col]);
    // Numeric columns have no category list and yield 0; an unseen category in a categorical
    // column yields -1.
    if (cats == null) return 0;
    return cats.indexOf(cat);
  }
  
  // Return the categories 
  public String[] getCategories(int col) {
    ArrayList<String> cats = categories.get(colNames[col]);
    if (cats==null)
      return null;
    return cats.toArray(new String[0]);
  }

  /* each Object in row is a double or a String */
  public Object[] getRow(int row) {
    Object[] r = rowList.get(row); 
    Object[] result = new Object [ r.length ];
    // The array is copied, so changing the returned array leaves the stored row intact.
    System.arraycopy(r,0,result,0,r.length);
    return result;    
  }
  
   /* each Object in column is a double or a String */
  public Object[] getColumn(int col) {
    Object[] result = new Object[rowList.size()];
    for (int i=0; i<rowList.size(); i++)
      result[i] = rowList.get(i)[col];
    return result;
  }
    
  /* return a data value.  Data for a categorical column must be a string */
  public double getDoubleValue(int row, int col) {
    if (col>=0 && col<nCols && isCategorical[col])
      return Double.NaN;
    Object[] values = rowList.get( row );
    if (col>=0 && col<=values.length-1) {
      try {
        // Entries that are not Double, such as strings added through addRow(Object[]), read as
        // NaN.
        return ((Double)values[col]).doubleValue();
      } catch (Exception e) {
        return Double.NaN;
      }
    } else 
      return Double.NaN;
  }
  public String getStringValue(int row, int col) {
    Object[] r = rowList.get(row);
    if (r==null || col<0 || col>r.length-1 || r[col]==null)
      return "";
    else
      return r[col].toString();
  }
  public void setDoubleValue(double value, int row, int col) {
    // Writes go straight into the stored row array.
    if (col<0 || (col<nCols && isCategorical[col]))
      return;
    Object[] values = rowList.get(row);
    values[col] = new Double(value);
  }
  
  public boolean[] isCategorical() {
    return isCategorical;
  }
  
  public boolean isIntegerColumn(int col) {
    if (isCategorical[col])
      return false;
    for (int i=0; i<getNumRows(); i++) {
      double x = getDoubleValue(i, col);
      // Missing values are ignored; 3.0 passes, while 2.5 leaves a remainder of 0.5 and fails.
      if (!Globals.isMissing(x) && x % 1.0 != 0.0)
          return false;
      }
    return true;
  }

  public int getCountVariableIndex() {
    return countVariableIndex;
  }
  
  /* set index of member count variable */
  public void setCountVariableIndex(int index) {
    countVariableIndex = index;
  }
  
  public double getCount(int row) {
    if (countVariableIndex < 0)
      return 1.0;
    return getDoubleValue(row, countVariableIndex);
  }
  
  public int getNumCols() {
    return nCols;
  }
  
  public int getNumRows() {
    return rowList.size();
  }
  
  /*  Frequency-weighted number of points.  If there is a count variable, return the sum of all counts.
   *  Skip any row where count variable is missing (<0, for example)
   */
  public double getFrequencyWeightedNumRows() {
    double numRows = 0;
    for (int i=0; i<getNumRows(); i++) {
      double count = getCount(i);
      // Rows whose count is zero, negative or NaN add nothing; counts 2, 0, NaN and 3 give 5.
      if (count>0) {
        numRows += count;
      }
    }
    return numRows;
  }
  
  public double[] getDataLimits(int col) {
    double min,max;
    if (isCategorical[col]) {
      min = 0.0;
      max = 0.0;
    } else {
      // If no row qualifies, the result stays {+Infinity, -Infinity}.
      min = Double.POSITIVE_INFINITY;
      max = Double.NEGATIVE_INFINITY;
      for (int i=0; i<getNumRows(); i++) {
        double count = getCount(i);
        double x = getDoubleValue(i, col);
        if (count>0 && !Globals.isMissing(x)) {
          if (x<min)
            min = x;
          if (x>max)
            max = x;
        }
      }
    }
    return new double [] {min,max};
  }
  
  public boolean isMissing(int row, int col) {
    if (isCategorical[col]) {
      String s = getStringValue(row, col);
      if (Globals.isMissing(s))
        return true;
    } else  {
      double x = getDoubleValue(row, col);
      if (Globals.isMissing(x))
        return true;
    }
    return false;
  }

  /* Return the number of unique values of a specified 'column' of data   */
  /* Does not take member counts into account */

  public int getNumValues(int col) {
    if (isCategorical[col])
      return 0;
    Set<Double> values = new HashSet<>();
    int nRows = getNumRows();
    for (int i=0; i<nRows; i++) {
      double z = getDoubleValue(i,col);
      // Double.equals treats all NaNs as equal, so missing entries count as one value.
      values.add(z);
    }
    return values.size();
  }
  /**
   * Create an instantiation of a nd by ns random Gaussian projection matrix
   * @param nd number of rows
   * @param ns number of columns
   * @return a randomly instantiated matrix, or null if ns>nd
   */
  public static double[][] randomGaussianProjectionMatrix(int nd, int ns) {
    if (nd<ns) {
      return null;
    }
    // Reseeding with Globals.seed on every call makes each call return the same matrix for a given
    // seed and size. It also resets the shared generator for any other user of Globals.random.
    Globals.random = new Random(Globals.seed);
    double [][] wts = new double[nd][ns];
    // Draws fill column by column, so which value lands in which cell depends on this loop order.
    for (int j=0; j<ns; j++) {
      for (int i=0; i<nd; i++) {
        wts[i][j] = Globals.random.nextGaussian();
      }
    }
    return wts;
  }
  
  public void save(String name) {
    PrintWriter writer;
    try {
      writer = new PrintWriter(name, "UTF-8");
    } catch (Exception e) {
      // If the file cannot be opened, nothing is written and no error reaches the caller.
      return;
    }
    for (int i=0;i<rowList.size();i++) {
      Object[] row = getRow(i);
      for (int j=0; j<row.length; j++) {
        // Values are space-separated with a trailing space; row and column names are not written.
        writer.print(String.valueOf(row[j]) + " ");
      }
      writer.println();
    }
    writer.close();
  }
}
