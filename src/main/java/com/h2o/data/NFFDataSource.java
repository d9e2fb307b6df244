package com.h2o.data;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A directory NAME.bin/ holding header.csv (headings name,type,file,rows,min,max; one line per
 * column) and one data file per column: 8-byte big-endian doubles for a numeric column (NaN
 * missing), DataOutputStream.writeUTF strings for a categorical one ("" missing).
 */
public class NFFDataSource extends DataSource {
  private String[] fileHeader;
  private String[] fileNames;
  private DataInputStream[] streams;

  /** Reads header.csv only; with another count of headings than six only the headings are read. */
  public NFFDataSource(String uri) {
    // uri names a directory; the trailing slash lets file names be appended directly.
    this.uri = uri.endsWith("/") ? uri : uri + "/";
    // Empty arrays keep getNumCols() and isCategorical() usable when the header is not the
    // six-field layout.
    colNames = new String[0];
    isCategorical = new boolean[0];
    List<CSVRecord> records;
    try (CSVParser parser = CSVFormat.DEFAULT.parse(new InputStreamReader(
        new FileInputStream(this.uri + "header.csv"), StandardCharsets.UTF_8))) {
      records = parser.getRecords();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    // The first record is the heading; an empty header.csv throws IndexOutOfBoundsException here.
    CSVRecord heading = records.get(0);
    fileHeader = new String[heading.size()];
    for (int j = 0; j < fileHeader.length; j++) fileHeader[j] = heading.get(j);
    // With another layout the source has no columns; only getFileHeader() reports what was read.
    if (fileHeader.length != 6) return;
    int nCols = records.size() - 1;
    colNames = new String[nCols];
    isCategorical = new boolean[nCols];
    fileNames = new String[nCols];
    limits = new double[nCols][];
    streams = new DataInputStream[nCols];
    for (int j = 0; j < nCols; j++) {
      CSVRecord record = records.get(j + 1);
      colNames[j] = record.get(0);
      isCategorical[j] = record.get(1).equals("categorical");
      fileNames[j] = record.get(2);
      // Each column line repeats the row count; the value on the last line is the one kept.
      nRows = Integer.parseInt(record.get(3).trim());
      // Limits come from header.csv, not from the data files; a categorical column gets NaN.
      limits[j] = isCategorical[j] ? new double[]{Double.NaN, Double.NaN}
          : new double[]{Double.parseDouble(record.get(4)), Double.parseDouble(record.get(5))};
    }
  }

  public String[] getFileHeader() { return fileHeader; }

  /** Starts again at the first row: the column files are opened by the next getNextRow. */
  public void initialize() { close(); }

  public List<String> getNextRow() {
    int[] cols = colIndices;
    if (cols == null) {
      cols = new int[colNames.length];
      for (int j = 0; j < cols.length; j++) cols[j] = j;
    }
    String[] current = new String[colNames.length]; // a column selected twice is read once
    List<String> row = new ArrayList<String>();
    try {
      for (int j : cols) {
        // Each read advances that column's stream, so reading a column twice in one row would
        // shift it by a value.
        if (current[j] == null) current[j] = read(j);
        row.add(current[j]);
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return row;
  }

  /** The next value of column j, "" when missing; opens its file on first use. */
  private String read(int j) throws IOException {
    if (streams[j] == null) {
      streams[j] = new DataInputStream(new BufferedInputStream(new FileInputStream(uri + fileNames[j])));
    }
    // Past the end of a file these reads throw EOFException, which getNextRow rethrows unchecked.
    if (isCategorical[j]) return streams[j].readUTF();
    double x = streams[j].readDouble();
    // Double.toString writes 3 as "3.0", so the text can differ from what a CSV file holds.
    return Double.isNaN(x) ? "" : Double.toString(x);
  }

  public void close() {
    // streams is null when the header had another layout.
    if (streams == null) return;
    for (int j = 0; j < streams.length; j++) {
      if (streams[j] == null) continue;
      try {
        streams[j].close();
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      // A null slot makes read() reopen the file at its first value.
      streams[j] = null;
    }
  }
}
