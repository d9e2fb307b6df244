package com.h2o.graphics;

import static org.junit.Assert.assertEquals;

import com.h2o.TestData;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class ManyVariableGraphicsTest {

  @Test
  public void parallelCoordinatesRescalesEachVariable() throws Exception {
    // a: 1..5 by min and max; c: category indices 0,1,0 of 0..1; a missing value stays NaN.
    String uri = TestData.file(".csv", "a,c", "1,x", "3,y", "5,x", ",y");
    Map<String, Object> g = TestData.graphic(uri, "parallel_coordinates_plot", null);
    assertEquals(Arrays.asList("a", "c"), g.get("variable_names"));
    // Compared as text because a NaN prints the same whether it comes back as a Double or as the
    // string.
    assertEquals("[[0.0, 0.0], [0.5, 1.0], [1.0, 0.0], [NaN, 1.0]]", g.get("values").toString());
    // Each unweighted row counts 1.
    assertEquals(Arrays.asList(1.0, 1.0, 1.0, 1.0), g.get("counts"));
  }

  @Test
  public void principalComponentsOfPerfectlyCorrelatedVariables() throws Exception {
    // b = 2a + 1: correlation 1, eigenvalues 2 and 0, first loading (1,1)/sqrt2 (sign made positive);
    // z of a = (a - 2.5)/sqrt(1.25), first score sqrt2 * z: -1.897, -0.632, 0.632, 1.897.
    String uri = TestData.file(".csv", "a,b,c", "1,3,p", "2,5,q", "3,7,p", "4,9,q");
    Map<String, Object> g = TestData.graphic(uri, "principal_components_plot", "{\"digits\":3}");
    // The categorical c is left out.
    assertEquals(Arrays.asList("a", "b"), g.get("variable_names"));
    // With two standardized variables the eigenvalues add up to 2.
    assertEquals(Arrays.asList(2.0, 0.0), g.get("eigenvalues"));
    assertEquals(Arrays.asList(0.707, 0.707), ((List<?>) g.get("loadings")).get(0));
    List<?> scores = (List<?>) g.get("scores");
    // Row 0: a = 1, z = -1.5/1.118 = -1.342, times sqrt2 = -1.897.
    assertEquals(-1.897, (Double) ((List<?>) scores.get(0)).get(0), 1e-9);
    assertEquals(0.632, (Double) ((List<?>) scores.get(2)).get(0), 1e-9);
    // The second component has eigenvalue 0, so every score on it is 0.
    assertEquals(0.0, (Double) ((List<?>) scores.get(2)).get(1), 1e-9);
  }

  @Test(expected = IllegalArgumentException.class)
  public void moreComponentsThanVariablesThrows() throws Exception {
    String uri = TestData.file(".csv", "a,b", "1,3", "2,5", "3,4");
    // Only two numeric variables can give components.
    TestData.graphic(uri, "principal_components_plot", "{\"number_of_components\":3}");
  }

  @Test(expected = IllegalArgumentException.class)
  public void unknownVariableThrows() throws Exception {
    String uri = TestData.file(".csv", "a,b", "1,3", "2,5", "3,4");
    // There is no column zz.
    TestData.graphic(uri, "outliers", "{\"variable_names\":[\"a\",\"zz\"]}");
  }

  @Test
  public void outliersFindThePlantedFarPoint() throws Exception {
    // Ten points 0.01 apart on the diagonal and one at 1: nearest distances 0.014 (ten times) and
    // 1.287; upper-half mean gap 1.273/5, times ln(100) = 1.17 < 1.273: only the far point.
    String[] lines = new String[12];
    lines[0] = "a,b,c";
    // c is the same category k in every row.
    for (int i = 0; i < 10; i++) lines[i + 1] = i + "," + i + ",k";
    lines[11] = "100,100,k";
    Map<String, Object> g = TestData.graphic(TestData.file(".csv", lines), "outliers", null);
    // The outlier comes back as its file row, category text included.
    assertEquals(Arrays.asList(Arrays.asList(100.0, 100.0, "k")), g.get("rows"));
    assertEquals(Arrays.asList(1.0), g.get("counts"));
  }

  @Test
  public void tablePlotBinsFollowTheSortVariable() throws Exception {
    // x = 200..1 in the file; sorted by x, 100 bins of two rows: bin b holds x = 2b+1, 2b+2.
    String[] lines = new String[201];
    lines[0] = "c,y,x";
    for (int i = 1; i <= 200; i++) {
      int x = 201 - i;
      // y = 3x; c is lo for x <= 100.
      lines[i] = (x <= 100 ? "lo" : "hi") + "," + 3 * x + "," + x;
    }
    Map<String, Object> g = TestData.graphic(TestData.file(".csv", lines), "table_plot",
        "{\"variable_names\":[\"c\",\"x\",\"y\"],\"sort_variable_name\":\"x\"}");
    List<?> columns = (List<?>) g.get("columns");
    List<?> c = (List<?>) columns.get(0), x = (List<?>) columns.get(1), y = (List<?>) columns.get(2);
    assertEquals(100, x.size());
    // Bin 0 averages x = 1 and 2: 1.5; bin 99 averages 199 and 200: 199.5.
    assertEquals(Arrays.asList(1.5, 3.5, 199.5), Arrays.asList(x.get(0), x.get(1), x.get(99)));
    // y = 3x, so 3 * 1.5 = 4.5 and 3 * 199.5 = 598.5.
    assertEquals(Arrays.asList(4.5, 598.5), Arrays.asList(y.get(0), y.get(99)));
    // Bins 0..49 hold x <= 100.
    assertEquals(Arrays.asList("lo", "lo", "hi"), Arrays.asList(c.get(0), c.get(49), c.get(50)));
    assertEquals(2.0, (Double) ((List<?>) g.get("counts")).get(99), 0);
  }
}
