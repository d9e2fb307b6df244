/*
 * Checks the one- and two-variable graphics: stats, bar and pie charts, box plots, dot plots and
 * scatterplots, plus the error for an unknown variable. Each test writes a small CSV, requests one
 * graphic through TestData.graphic and compares the parsed fields with values traced by hand in
 * the comments.
 */
package com.h2o.graphics;

import static com.h2o.TestData.file;
import static com.h2o.TestData.graphic;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import org.junit.Test;

public class OneTwoVariableGraphicsTest {

  @Test
  public void statsOfNumericAndCategoricalVariables() throws Exception {
    // a: 1,2,3,6 and one missing: mean 3, squares 4+1+0+9=14, sd sqrt(14/3), m3/n = 18/4 > 0.
    Map<String, Object> s = graphic(file(".csv", "a,c", "1,x", "2,y", "3,x", "6,", ",y"), "stats", null);
    assertEquals(asList("a", "c"), s.get("variable_names"));
    assertEquals(asList(4.0, 4.0), s.get("counts"));
    assertEquals(asList(1.0, 1.0), s.get("missing_counts"));
    assertEquals(3.0, at(s, "means", 0), 0);
    // sqrt(14/3) = 2.1602, and the output holds it as 2.16.
    assertEquals(2.16, at(s, "standard_deviations", 0), 0);
    assertEquals(1.0, at(s, "minimums", 0), 0);
    assertEquals(6.0, at(s, "maximums", 0), 0);
    assertTrue(at(s, "skewnesses", 0) > 0);
    // NaN comes back from the JSON as the text "NaN"
    assertEquals("NaN", ((List<?>) s.get("means")).get(1));

    // 600 rows bin the column, leaving the 200 missing ones out of the table.
    String[] lines = new String[601];
    lines[0] = "a,b";
    // Every third row leaves a empty: 200 missing and 400 ones.
    for (int i = 0; i < 600; i++) lines[i + 1] = i % 3 == 0 ? ",0" : "1,0";
    s = graphic(file(".csv", lines), "stats", "{\"variable_names\":[\"a\"]}");
    // The counts still add up to the full 400 and 200 rows after binning.
    assertEquals(asList(400.0), s.get("counts"));
    assertEquals(asList(200.0), s.get("missing_counts"));
  }

  @Test
  public void barChartInCategoryOrderOrSortedAndCut() throws Exception {
    // a appears twice, b three times and c four times.
    String uri = file(".csv", "c", "a", "b", "b", "c", "b", "a", "c", "c", "c");
    Map<String, Object> b = graphic(uri, "bar_chart", "{\"variable_name\":\"c\"}");
    assertEquals(asList("a", "b", "c"), b.get("categories"));
    assertEquals(asList(2.0, 3.0, 4.0), b.get("counts"));
    b = graphic(uri, "bar_chart", "{\"variable_name\":\"c\",\"sort\":true,\"number_of_bars\":2}");
    // sort orders by count, largest first, and number_of_bars keeps the top two.
    assertEquals(asList("c", "b"), b.get("categories"));
    assertEquals(asList(4.0, 3.0), b.get("counts"));
  }

  @Test
  public void pieChartOfNumericValuesAscending() throws Exception {
    Map<String, Object> p = graphic(file(".csv", "n", "3", "1.5", "3"), "pie_chart", "{\"variable_name\":\"n\"}");
    // Numeric values become category labels, ascending, with 3.0 printed as 3.
    assertEquals(asList("1.5", "3"), p.get("categories"));
    assertEquals(asList(1.0, 2.0), p.get("counts"));
  }

  @Test
  public void boxPlotsWithAndWithoutGroups() throws Exception {
    // q's last row has no v, so q has three values.
    String uri = file(".csv", "v,g", "1,p", "2,p", "3,p", "4,p", "5,p", "6,p", "7,p", "100,p",
        "10,q", "20,q", "30,q", ",q");
    // p: 1..7,100: hinges at weights 2 and 6 fall between values: 2.5, 6.5; median 4.5; fences -3.5, 12.5.
    // q: 10,20,30: quantiles at weights 0.75, 1.5, 2.25: 10, 20, 30.
    Map<String, Object> b = graphic(uri, "boxplot", "{\"variable_name\":\"v\",\"group_variable_name\":\"g\"}");
    assertEquals(asList("p", "q"), b.get("groups"));
    assertEquals(asList(2.5, 10.0), b.get("lower_hinges"));
    assertEquals(asList(4.5, 20.0), b.get("medians"));
    assertEquals(asList(6.5, 30.0), b.get("upper_hinges"));
    // Whiskers reach the most extreme values inside the fences: 1 and 7 for p. q has no value
    // outside, so its outlier list is empty.
    assertEquals(asList(1.0, 10.0), b.get("lower_whiskers"));
    assertEquals(asList(7.0, 30.0), b.get("upper_whiskers"));
    assertEquals(asList(asList(100.0), asList()), b.get("outliers"));
    assertEquals(asList(8.0, 3.0), b.get("counts"));
    // one box over 1..7,10,20,30,100: quantiles at weights 2.75, 5.5, 8.25: 3, 6, 20; upper fence 45.5.
    b = graphic(uri, "boxplot", "{\"variable_name\":\"v\",\"group_variable_name\":\"no_group_variable\"}");
    assertEquals(asList("v"), b.get("groups"));
    assertEquals(asList(3.0), b.get("lower_hinges"));
    assertEquals(asList(6.0), b.get("medians"));
    assertEquals(asList(20.0), b.get("upper_hinges"));
    // 30 is the largest value at or below the fence 45.5, and 100 lies beyond it.
    assertEquals(asList(30.0), b.get("upper_whiskers"));
    assertEquals(asList(asList(100.0)), b.get("outliers"));
  }

  @Test
  public void dotPlotStacksWithinOneDotWidth() throws Exception {
    // range 10, dot width 0.1: stacks {0, 0.1}, {0.5}, {9.95, 10}.
    Map<String, Object> d = graphic(file(".csv", "x", "10", "0.5", "0", "9.95", "0.1"), "dotplot",
        "{\"variable_name\":\"x\",\"digits\":3}");
    // Each stack is reported at its centre: (0 + 0.1)/2 = 0.05, then 0.5, then (9.95 + 10)/2 =
    // 9.975.
    assertEquals(asList(0.05, 0.5, 9.975), d.get("x_values"));
    assertEquals(asList(2.0, 1.0, 2.0), d.get("counts"));
  }

  @Test
  public void scatterplotPairsWithCategoricalY() throws Exception {
    // The row whose y is empty is dropped, and the categorical y comes back as its labels.
    Map<String, Object> s = graphic(file(".csv", "x,y", "1,a", "2.5,b", "3,a", "4,"), "scatterplot",
        "{\"x_variable_name\":\"x\",\"y_variable_name\":\"y\"}");
    assertEquals(asList(1.0, 2.5, 3.0), s.get("x_values"));
    assertEquals(asList("a", "b", "a"), s.get("y_values"));
    assertEquals(asList(1.0, 1.0, 1.0), s.get("counts"));
  }

  @Test(expected = IllegalArgumentException.class)
  public void unknownVariableThrows() throws Exception {
    // zz is not a column of the file.
    graphic(file(".csv", "a", "1", "2"), "boxplot", "{\"variable_name\":\"zz\"}");
  }

  private static double at(Map<String, Object> m, String key, int i) {
    // Reads element i of a numeric list field as a double.
    return (Double) ((List<?>) m.get(key)).get(i);
  }
}
