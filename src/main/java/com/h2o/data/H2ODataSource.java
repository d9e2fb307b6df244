/*
 * Loads one H2O frame from JSON entirely in the constructor, turning every cell into a string (""
 * when missing, enum indices replaced by their domain labels) and keeping the min and max of each
 * numeric column. initialize() sets a row cursor back to 0, and getNextRow() returns that row's
 * cell for each selected column, then moves the cursor on. close() has nothing to release, since
 * the file is already closed.
 */
package com.h2o.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An H2O frame as JSON: {"frames":[{"columns":[{"label":NAME,"type":TYPE,...}]}]}. Types int, real
 * and time are numeric, values in "data" (null or "NaN" missing); enum is categorical, "data"
 * holding indices into "domain"; string and uuid are categorical, values in "string_data".
 */
public class H2ODataSource extends DataSource {
  private String[][] values; // values[column][row], "" when missing
  private int row;

  public H2ODataSource(String uri) {
    this.uri = uri;
    JsonObject frame;
    try (Reader reader = new InputStreamReader(new FileInputStream(uri), StandardCharsets.UTF_8)) {
      // Only the first entry of "frames" is read.
      frame = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("frames").get(0).getAsJsonObject();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    JsonArray columns = frame.getAsJsonArray("columns");
    int nCols = columns.size();
    colNames = new String[nCols];
    isCategorical = new boolean[nCols];
    limits = new double[nCols][];
    values = new String[nCols][];
    for (int j = 0; j < nCols; j++) {
      JsonObject column = columns.get(j).getAsJsonObject();
      String type = column.get("type").getAsString();
      colNames[j] = column.get("label").getAsString();
      // Every type other than int, real and time is treated as categorical.
      boolean isNumeric = type.equals("int") || type.equals("real") || type.equals("time");
      isCategorical[j] = !isNumeric;
      limits[j] = new double[]{Double.NaN, Double.NaN};
      JsonArray data = column.getAsJsonArray(type.equals("string") || type.equals("uuid") ? "string_data" : "data");
      values[j] = new String[data.size()];
      for (int i = 0; i < data.size(); i++) {
        JsonElement e = data.get(i);
        String s = e.isJsonNull() ? "" : e.getAsString();
        if (isNumeric) {
          // A numeric "NaN" becomes missing before parsing, so it reaches neither the limits nor
          // the stored values.
          if (s.equals("NaN")) s = "";
          if (!s.isEmpty()) {
            double x = Double.parseDouble(s);
            // A NaN limit (nothing seen yet) fails both comparisons, so the first value sets both;
            // values 5 then 2 give {5,5} and then {2,5}.
            if (!(x >= limits[j][0])) limits[j][0] = x;
            if (!(x <= limits[j][1])) limits[j][1] = x;
          }
        } else if (type.equals("enum") && !s.isEmpty()) {
          // An enum cell holds an index into "domain"; index 1 with domain ["a","b"] becomes "b".
          s = column.getAsJsonArray("domain").get(e.getAsInt()).getAsString();
        }
        values[j][i] = s;
      }
    }
    // The row count is taken from the first column's array; a frame with no columns has 0 rows.
    nRows = nCols == 0 ? 0 : values[0].length;
  }

  public void initialize() { row = 0; }

  public List<String> getNextRow() {
    List<String> next = new ArrayList<String>();
    if (colIndices == null) {
      for (String[] column : values) next.add(column[row]);
    } else {
      for (int j : colIndices) next.add(values[j][row]);
    }
    row++;
    return next;
  }

  public void close() { }
}
