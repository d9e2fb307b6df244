package com.h2o.data;

import com.h2o.Globals;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A CSV file whose first record holds the column names. A column is categorical when any
 * non-empty value does not parse as a number; an empty field is missing.
 */
public class CSVDataSource extends DataSource {
  private CSVParser parser;
  private Iterator<CSVRecord> records;

  /**
   * Reads the whole file once to count rows, mark categorical columns and find numeric limits,
   * then closes it. initialize() must run before getNextRow().
   */
  public CSVDataSource(String uri) {
    this.uri = uri;
    initialize();
    // colNames is still null, so initialize() did not skip the heading; the first record becomes
    // the names. An empty file throws NoSuchElementException here.
    colNames = toArray(records.next());
    int nCols = colNames.length;
    isCategorical = new boolean[nCols];
    limits = new double[nCols][];
    for (int j = 0; j < nCols; j++) limits[j] = new double[]{Double.NaN, Double.NaN};
    while (records.hasNext()) {
      CSVRecord record = records.next();
      nRows++;
      for (int j = 0; j < nCols; j++) {
        String s = value(record, j);
        // Once a column turns categorical its later values are not parsed; its limits keep the
        // numbers seen before.
        if (s.isEmpty() || isCategorical[j]) continue;
        try {
          double x = Double.parseDouble(s);
          if (Globals.isMissing(x)) continue;
          // a NaN limit (nothing seen yet) fails both comparisons and takes the value
          if (!(x >= limits[j][0])) limits[j][0] = x;
          if (!(x <= limits[j][1])) limits[j][1] = x;
        } catch (NumberFormatException e) {
          isCategorical[j] = true;
        }
      }
    }
    close();
  }

  private static String[] toArray(CSVRecord record) {
    String[] values = new String[record.size()];
    for (int j = 0; j < values.length; j++) values[j] = record.get(j);
    return values;
  }

  /** The field of column j, "" when missing or absent. */
  private static String value(CSVRecord record, int j) {
    // A record shorter than the heading reads as missing in its absent columns.
    if (j >= record.size() || Globals.isMissing(record.get(j))) return "";
    return record.get(j);
  }

  /** Reopens the file and skips the heading record. */
  public void initialize() {
    // Closing first lets initialize() be called again without leaving the previous reader open.
    close();
    try {
      parser = CSVFormat.DEFAULT.parse(new InputStreamReader(new FileInputStream(uri), StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    records = parser.iterator();
    // The heading is skipped only once colNames is set; during construction it is read as the
    // names.
    if (colNames != null && records.hasNext()) records.next();
  }

  public List<String> getNextRow() {
    // Past the last record next() throws NoSuchElementException.
    CSVRecord record = records.next();
    List<String> row = new ArrayList<String>();
    if (colIndices == null) {
      for (int j = 0; j < colNames.length; j++) row.add(value(record, j));
    } else {
      for (int j : colIndices) row.add(value(record, j));
    }
    return row;
  }

  public void close() {
    if (parser == null) return;
    try {
      parser.close();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    parser = null;
  }
}
