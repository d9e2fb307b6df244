/*
 * Checks the main graphics end to end: nice scales, histograms, heatmaps (plain, symmetric and
 * permuted), linear and loess regression, and the network graphic. Each test writes a small CSV,
 * sends one request through TestData.graphic and compares the parsed JSON fields with values
 * worked out by hand in the comments. The scale test also calls NiceScales directly with a
 * Parameters object, to check it matches the JSON path.
 */
package com.h2o.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.h2o.Parameters;
import com.h2o.TestData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.Test;

public class CoreGraphicsTest {

  /**
   * lines[0] is the CSV header.
   */
  private static Map<String, Object> graphic(String type, String params, String... lines) throws Exception {
    return TestData.graphic(TestData.file(".csv", lines), type, params);
  }

  private static double num(Map<String, Object> m, String key) {
    // Gson parses every JSON number as a Double.
    return (Double) m.get(key);
  }

  @Test
  public void scalesCoverTheRangeWithANiceStep() throws Exception {
    // The scale is built from the data_min and data_max parameters.
    Map<String, Object> s = graphic("scales", "{\"data_min\":3.2,\"data_max\":97.5}", "a", "1", "2");
    double min = num(s, "scale_min"), max = num(s, "scale_max"), ticks = num(s, "number_of_ticks");
    assertTrue(min <= 3.2 && max >= 97.5 && ticks >= 3);
    // ticks marks give ticks - 1 equal steps between scale_min and scale_max.
    double step = (max - min) / (ticks - 1);
    // Divides the step by its power of ten to bring it into [1, 10): a step of 25 gives 2.5.
    // Rounding to six places removes floating error before the lookup.
    double q = step / Math.pow(10, Math.floor(Math.log10(step)));
    assertTrue("step " + step, Arrays.asList(1.0, 2.0, 2.5, 3.0, 5.0).contains(Math.round(q * 1e6) / 1e6));
    // a caller's Parameters with no tick count gets the same automatic search
    Parameters p = new Parameters();
    p.data_min = 3.2;
    p.data_max = 97.5;
    p.number_of_ticks = null;
    // A null number_of_ticks must lead to the same tick count as a request that leaves it out.
    assertEquals(ticks, new NiceScales().compute(p).number_of_ticks, 0);
  }

  @Test
  public void histogramCountsAddUpAndNumberOfBarsIsHonoured() throws Exception {
    String[] data = {"v", "0.5", "1.5", "2.25", "4.5", "7.75", "9.5"};
    for (String params : new String[] {"{\"variable_name\":\"v\"}", "{\"variable_name\":\"v\",\"number_of_bars\":7}"}) {
      Map<String, Object> h = graphic("histogram", params, data);
      double sum = 0;
      for (Object c : (List<?>) h.get("counts")) sum += (Double) c;
      // All six values fall in some bar.
      assertEquals(6, sum, 0);
      double bars = num(h, "number_of_bars"), intervals = num(h, "number_of_ticks") - 1;
      assertEquals(bars, ((List<?>) h.get("counts")).size(), 0);
      // A requested bar count is rounded up to a multiple of the tick intervals: with 5 intervals,
      // 7 bars becomes ceil(7/5)*5 = 10.
      if (params.contains("bars")) assertEquals(Math.ceil(7 / intervals) * intervals, bars, 0);
    }
    // One distinct non-integer value: a scale around it, every row in one bar.
    Map<String, Object> h = graphic("histogram", "{\"variable_name\":\"v\"}", "v", "2.5", "2.5", "2.5");
    assertTrue(num(h, "scale_min") < 2.5 && num(h, "scale_max") > 2.5);
    assertTrue(((List<?>) h.get("counts")).contains(3.0));
  }

  @Test
  public void heatmapRectangularAndSymmetric() throws Exception {
    Map<String, Object> r = graphic("heatmap", null, "a,b", "1,10", "2,20", "3,30");
    // With no parameters, every column comes back in file order with its raw values.
    assertEquals(Arrays.asList(Arrays.asList(1.0, 2.0, 3.0), Arrays.asList(10.0, 20.0, 30.0)), r.get("columns"));
    assertEquals(3.0, num(r, "number_of_rows"), 0);
    // g groups x into {1,3} and {5,9}: between 25 over total 35, eta squared 0.7143; the
    // categorical second column comes first in the aggregated table, and its flag with it.
    Map<String, Object> s = graphic("heatmap", "{\"matrix_type\":\"symmetric\",\"digits\":4}",
        "x,g", "1,a", "3,a", "5,b", "9,b");
    assertEquals(Arrays.asList("g", "x"), s.get("column_names"));
    // A symmetric matrix comes back as its lower triangle: entry i holds i+1 values, ending with
    // the diagonal 1. Here that gives [1] and then [0.7143, 1].
    assertEquals(Arrays.asList(Arrays.asList(1.0), Arrays.asList(0.7143, 1.0)), s.get("columns"));
  }

  @Test
  public void permutedHeatmapKeepsEveryRowOnce() throws Exception {
    Map<String, Object> h = graphic("heatmap", "{\"permute\":true}", "a,b", "5,1", "1,1", "4,2", "2,2", "3,9");
    List<?> cols = (List<?>) h.get("columns");
    Set<String> rows = new HashSet<String>();
    List<?> a = (List<?>) cols.get(0), b = (List<?>) cols.get(1);
    // Each row becomes one string so that rows can be compared regardless of the permuted order;
    // all five rows differ, so a set is enough.
    for (int i = 0; i < a.size(); i++) rows.add(a.get(i) + "," + b.get(i));
    assertEquals(5, a.size());
    assertEquals(new HashSet<String>(Arrays.asList("5.0,1.0", "1.0,1.0", "4.0,2.0", "2.0,2.0", "3.0,9.0")), rows);
  }

  @Test
  public void heatmapWithoutNamesSkipsMembersCount() throws Exception {
    // The file has three columns, but members_count is not reported as a data column.
    Map<String, Object> h = graphic("heatmap", null, "a,b,members_count", "1,2,3", "2,5,1", "3,4,2");
    assertEquals(Arrays.asList("a", "b"), h.get("column_names"));
    assertEquals(2.0, num(h, "number_of_columns"), 0);
    assertEquals(2, ((List<?>) h.get("columns")).size());
  }

  @Test
  public void linearRegressionFitsALineAndAnswersNullWhenSingular() throws Exception {
    Map<String, Object> r = graphic("linear_regression", "{\"x_variable_name\":\"x\",\"y_variable_name\":\"y\"}",
        "x,y", "3,7", "1,3", "4,9", "2,5", "5,11");
    // x comes back sorted, and y = 2x + 1 exactly, so the fitted values are 2x + 1.
    assertEquals(Arrays.asList(1.0, 2.0, 3.0, 4.0, 5.0), r.get("x_values"));
    assertEquals(Arrays.asList(3.0, 5.0, 7.0, 9.0, 11.0), r.get("predicted_values"));
    // A constant x gives no slope to fit, so the graphic part is null.
    assertNull(graphic("linear_regression", "{\"x_variable_name\":\"x\",\"y_variable_name\":\"y\"}",
        "x,y", "2,1", "2,5", "2,3"));
  }

  @Test
  public void loessOnAStraightLinePredictsY() throws Exception {
    List<String> lines = new ArrayList<String>(Arrays.asList("x,y"));
    for (int i = 0; i < 10; i++) lines.add(i + "," + (3 * i - 2));
    Map<String, Object> r = graphic("loess_regression", "{\"x_variable_name\":\"x\",\"y_variable_name\":\"y\"}",
        lines.toArray(new String[0]));
    // y = 3x - 2 is exactly linear, so each local fit reproduces y.
    assertEquals(r.get("y_values"), r.get("predicted_values"));
    assertEquals(10, ((List<?>) r.get("predicted_values")).size());
    // bandwidth 0.15 of 10 rows is one neighbor, 0.05 none: no fit rather than NaN or an index error
    for (String bandwidth : new String[] {"0.15", "0.05"}) {
      try {
        graphic("loess_regression", "{\"x_variable_name\":\"x\",\"y_variable_name\":\"y\",\"bandwidth\":" + bandwidth + "}",
            lines.toArray(new String[0]));
        fail("bandwidth " + bandwidth);
      } catch (IllegalArgumentException e) {
        // The fail inside the try throws an AssertionError, which the catch does not take, so a
        // bandwidth that computes fails the test.
        assertEquals("bandwidth too small for 10 rows", e.getMessage());
      }
    }
  }

  @Test
  public void networkEdgesArePreOfTheSelectedColumns() throws Exception {
    // x by g: groups {1,2,3},{7,8,9}, eta squared 54/58 = 0.93; x by h: {1,2,7},{3,8,9}, 16.67/58 = 0.29;
    // g and h: table [[2,1],[1,2]], lambda (4-3)/(6-3) = 0.33 either way.
    Map<String, Object> n = graphic("network", "{\"variable_names\":[\"x\",\"g\",\"h\"]}",
        "z,h,x,g", "4,p,1,a", "1,p,2,a", "6,q,3,a", "2,p,7,b", "9,q,8,b", "3,q,9,b");
    // Nodes follow variable_names, not the file's order, and the unselected z is left out.
    assertEquals(Arrays.asList("x", "g", "h"), n.get("nodes"));
    // Each edge is a pair of node indices, larger index first: g-x, h-x, h-g.
    assertEquals(Arrays.asList(Arrays.asList(1.0, 0.0), Arrays.asList(2.0, 0.0), Arrays.asList(2.0, 1.0)), n.get("edges"));
    assertEquals(Arrays.asList(0.93, 0.29, 0.33), n.get("edge_weights"));
    // with no names, members_count is no node
    assertEquals(Arrays.asList("a", "b"), graphic("network", null, "a,b,members_count", "1,2,3", "2,5,1", "3,4,2").get("nodes"));
  }
}
