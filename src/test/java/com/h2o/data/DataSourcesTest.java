/*
 * Checks that CSV files, .agg files with a members_count column, JSON frame files and directories
 * of column files all come back as the column values a heatmap reports. It then checks how a
 * 600-row CSV is aggregated in one, two and three dimensions. Most tests send a heatmap request
 * through TestData.graphic and read columns, column_names and counts from the parsed JSON. One
 * test builds a CSVDataSource and reads its Table directly. Gson turns every JSON number into a
 * Double and NaN into the string "NaN", so the helpers build expected values in that same form.
 */
package com.h2o.data;

import com.h2o.Processor;
import com.h2o.TestData;
import org.junit.Test;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DataSourcesTest {
  static final double NaN = Double.NaN;

  /**
   * names must already be quoted and comma-separated: "\"c\",\"b\"" becomes
   * {"variable_names":["c","b"]}.
   */
  static Map<String, Object> heatmap(String uri, String names) {
    return TestData.graphic(uri, "heatmap", "{\"variable_names\":[" + names + "]}");
  }

  /** Column j of the heatmap; a NaN comes back as the string "NaN". */
  @SuppressWarnings("unchecked")
  static List<Object> column(Map<String, Object> h, int j) {
    // columns is a list of columns, each a list of cell values, indexed in column_names order.
    return (List<Object>) ((List<Object>) h.get("columns")).get(j);
  }

  static double d(Object o) {
    // Anything that is not a Double, such as the "NaN" text, maps to NaN.
    return o instanceof Double ? (Double) o : NaN;
  }

  static double sum(Map<String, Object> h) {
    double s = 0;
    // Each count is a row weight, so the sum is the number of input rows the aggregated table
    // stands for.
    for (Object c : (List<?>) h.get("counts")) s += (Double) c;
    return s;
  }

  static List<Object> list(double... v) {
    Object[] o = new Object[v.length];
    // Builds the list Gson would produce: a Double for each number and the string "NaN" for each
    // NaN, so whole lists can be compared with equals.
    for (int i = 0; i < v.length; i++) o[i] = Double.isNaN(v[i]) ? "NaN" : (Object) v[i];
    return Arrays.asList(o);
  }

  @Test
  public void csvReadsSelectedColumnsAndFindsCategoricalOnes() throws IOException {
    // c holds "u" and "7", so it is categorical: u, 7, u become 0, 1, 0, numbered in order of
    // first appearance. The empty cell in b becomes NaN. Columns follow variable_names, not the
    // file's order.
    Map<String, Object> h = heatmap(TestData.file(".csv", "a,b,c", "1,2,u", "2,,7", "3,4,u"), "\"c\",\"b\"");
    assertEquals(Arrays.asList("c", "b"), h.get("column_names"));
    assertEquals(list(0, 1, 0), column(h, 0)); // c holds a non-number: category indices
    assertEquals(list(2, NaN, 4), column(h, 1));
  }

  @Test
  public void aggFileKeepsEveryRowAndItsCounts() throws IOException {
    // A header plus 500 rows, all equal apart from the first, whose count is 3.
    String[] lines = new String[501];
    Arrays.fill(lines, "9,1,2,1");
    lines[0] = "w,x,y,members_count";
    lines[1] = "9,1,2,3";
    Map<String, Object> h = heatmap(TestData.file(".agg", lines), "\"x\",\"y\"");
    assertEquals(500, column(h, 0).size()); // a .csv would collapse the equal rows into one
    // 3 from the first row plus 1 for each of the other 499 rows.
    assertEquals(502, sum(h), 0);
    assertEquals(3.0, ((List<?>) h.get("counts")).get(0));
  }

  @Test
  public void h2oFrameReadsEnumStringAndNumericColumns() throws IOException {
    // e stores codes into its domain, s keeps its values in string_data, and r holds a "NaN"
    // string and a null.
    String uri = TestData.file(".json", "{\"frames\":[{\"columns\":["
        + "{\"label\":\"e\",\"type\":\"enum\",\"domain\":[\"lo\",\"hi\"],\"data\":[1,0,null,1]},"
        + "{\"label\":\"s\",\"type\":\"string\",\"data\":[null,null,null,null],\"string_data\":[\"p\",\"q\",\"p\",null]},"
        + "{\"label\":\"r\",\"type\":\"real\",\"data\":[1.5,\"NaN\",null,2]}]}]}");
    Map<String, Object> h = heatmap(uri, "\"s\",\"e\",\"r\"");
    // s: p, q, p, null become 0, 1, 0, -1, so a missing string is -1.
    assertEquals(list(0, 1, 0, -1), column(h, 0));
    // The stored enum codes 1, 0, null, 1 come back as 0, 1, -1, 0: the null becomes -1 and hi and
    // lo are renumbered.
    assertEquals(list(0, 1, -1, 0), column(h, 1));
    // A "NaN" string and a null in a real column both become NaN.
    assertEquals(list(1.5, NaN, NaN, 2), column(h, 2));
  }

  /**
   * The returned directory is named d.bin inside a fresh temporary directory. Only header.csv is
   * written here; each column file is written with write.
   */
  static File nff(String... header) throws IOException {
    File dir = new File(Files.createTempDirectory("vis").toFile(), "d.bin");
    dir.mkdir();
    Files.write(new File(dir, "header.csv").toPath(), Arrays.asList(header));
    return dir;
  }

  /**
   * Strings go through writeUTF and doubles through writeDouble, in DataOutputStream's formats,
   * one value after another with no count.
   */
  static void write(File f, Object... values) throws IOException {
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
      for (Object v : values) {
        if (v instanceof String) out.writeUTF((String) v);
        else out.writeDouble((Double) v);
      }
    }
  }

  @Test
  public void nffReadsColumnFilesAndRefusesAnOldHeader() throws IOException {
    // Header fields are name, type, file, rows, min and max; the categorical column leaves min and
    // max empty.
    File dir = nff("name,type,file,rows,min,max", "a,numeric,a.d,3,0,2", "b,numeric,b.d,3,1,3",
        "c,categorical,c.d,3,,");
    write(new File(dir, "a.d"), 0.0, 1.0, 2.0);
    write(new File(dir, "b.d"), 1.0, NaN, 3.0);
    write(new File(dir, "c.d"), "u", "", "v");
    Map<String, Object> h = heatmap(dir.getPath(), "\"c\",\"b\"");
    // c: u, "", v become 0, -1, 1, so the empty string counts as missing.
    assertEquals(list(0, -1, 1), column(h, 0));
    assertEquals(list(1, NaN, 3), column(h, 1));

    // A header without the max field makes getGraphics return the bare text IncompatibleNFF
    // instead of JSON. It is compared as a string because TestData.graphic would try to parse it.
    File old = nff("name,type,file,rows,min", "a,numeric,a.d,3,0");
    assertEquals("IncompatibleNFF", Processor.getGraphics(TestData.request(old.getPath(), "heatmap", null)));
  }

  /** 600 rows; x = i%25, y = i%50 (missing when i%7 == 0: 86 rows), p: a 100, b 200, c 300 rows; q = m for a, n otherwise; w = i. */
  static String big() throws IOException {
    String[] lines = new String[601];
    lines[0] = "z,x,y,p,q,w";
    for (int i = 0; i < 600; i++) {
      String p = "abbccc".substring(i % 6, i % 6 + 1);
      lines[i + 1] = "r" + i + "," + i % 25 + "," + (i % 7 == 0 ? "" : i % 50) + "," + p + "," + (p.equals("a") ? "m" : "n") + "," + i;
    }
    return TestData.file(".csv", lines);
  }

  @Test
  public void aggregates1D() throws IOException {
    // y has 50 distinct values, and each becomes one aggregated row, in ascending order 0..49.
    Map<String, Object> h = heatmap(big(), "\"y\"");
    List<Object> y = column(h, 0);
    assertEquals(50, y.size());
    for (int k = 0; k < 50; k++) assertEquals(k, d(y.get(k)), 0);
    // 600 rows minus the 86 where i%7 == 0.
    assertEquals(514, sum(h), 0); // missing values left out

    h = heatmap(big(), "\"p\"");
    assertEquals(Arrays.asList("p"), h.get("column_names"));
    // Compared as sets because the order of the three categories is not checked.
    assertEquals(new HashSet<Object>(list(100, 200, 300)), new HashSet<Object>((List<?>) h.get("counts")));
  }

  @Test
  public void smallSingleColumnIsSortedWithItsMemberRows() throws IOException {
    // Index 1 selects column b. The result is sorted ascending, and memberIndices gives each row's
    // source rows: 1.0 is row 1, 2.0 is row 2 and 3.0 is row 0.
    Table t = new CSVDataSource(TestData.file(".csv", "a,b", "u,3", "v,1", "w,2")).getAggregatedTable(new int[] {1});
    assertEquals(Arrays.asList(1.0, 2.0, 3.0), Arrays.asList(t.getColumn(0)));
    assertEquals(Arrays.asList(Arrays.asList(1), Arrays.asList(2), Arrays.asList(0)), t.memberIndices);
  }

  @Test
  public void aggregates2D() throws IOException {
    Map<String, Object> h = heatmap(big(), "\"x\",\"y\"");
    List<Object> x = column(h, 0), y = column(h, 1);
    // x = i%25 and y = i%50, and 25 divides 50, so x equals y%25 on every source row; each
    // aggregated row must keep that pairing.
    for (int k = 0; k < x.size(); k++) assertEquals(d(x.get(k)), d(y.get(k)) % 25, 0);
    assertEquals(514, sum(h), 0);

    h = heatmap(big(), "\"p\",\"q\"");
    List<?> counts = (List<?>) h.get("counts");
    List<Object> q = column(h, ((List<?>) h.get("column_names")).indexOf("q")); // Aggregator may swap them
    assertEquals(3, q.size());
    for (int k = 0; k < 3; k++) {
      for (int l = 0; l < 3; l++) {
        // pairs (a,m) 100, (b,n) 200, (c,n) 300: only the row of 100 has its own q
        boolean sameQ = q.get(k).equals(q.get(l));
        assertEquals(k == l || (!counts.get(k).equals(100.0) && !counts.get(l).equals(100.0)), sameQ);
      }
    }

    h = heatmap(big(), "\"p\",\"y\"");
    assertEquals(Arrays.asList("p", "y"), h.get("column_names"));
    assertEquals(514, sum(h), 0);
    // Unlike p and q, the numeric y adds distinct rows, so there are more than the 3 categories of
    // p.
    assertTrue(column(h, 0).size() > 3);
  }

  @Test
  public void aggregatesND() throws IOException {
    Map<String, Object> h = heatmap(big(), "\"p\",\"q\",\"w\"");
    assertEquals(Arrays.asList("p", "q", "w"), h.get("column_names"));
    assertEquals(600, sum(h), 0);
    // w is the only continuous column: radius 0.005 puts each odd row with the row before it
    List<Object> p = column(h, 0), q = column(h, 1), w = column(h, 2);
    // Only the 300 even rows 0, 2, 4, ... remain as rows, and each carries a count of 2.
    assertEquals(300, w.size());
    for (int k = 0; k < 300; k++) {
      assertEquals(2 * k, d(w.get(k)), 0);
      // Row 2k reads "abbccc" at position 2k%6, which is 0, 2 or 4, so p runs a, b, c, coded 0, 1,
      // 2.
      assertEquals(k % 3, d(p.get(k)), 0); // rows 0, 2, 4: a, b, c
      assertEquals(k % 3 == 0 ? 0 : 1, d(q.get(k)), 0);
    }
  }
}
