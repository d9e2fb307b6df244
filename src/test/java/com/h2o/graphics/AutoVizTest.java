/*
 * Checks the autoviz graphic, which returns, for each of eleven kinds, a list of recommended
 * graphics as maps. One test plants one feature per column in a 20-row CSV and checks that each
 * kind names the expected variable. It then sends every recommendation back as the parameters of a
 * request for its own graphic type. Other tests check that plain data gives empty lists, that
 * parameters narrow and cap the lists, and that an unknown name throws. has matches text in the
 * toString of the parsed lists of maps, so parts are written the way Map.toString prints them.
 */
package com.h2o.graphics;

import com.google.gson.Gson;
import com.h2o.TestData;
import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AutoVizTest {
  /**
   * Both loops look up the result by these keys, so a kind missing from the result fails with a
   * NullPointerException.
   */
  static final String[] KINDS = {"unusual", "correlated", "skewed", "gaps", "transformations", "unbalanced",
      "zeros", "missing", "spikes", "disparate", "heteroscedastic"};

  @Test
  public void findsEachPlantedFeatureAndItsRequestsCompute() throws Exception {
    // s doubles (skewed, log makes it flat, its top values are outliers and far apart); z half zeros;
    // p has a spike at 5; c one rare category; v follows u; m has missing values; g splits w, its spread
    // and leaves a gap.
    String[] lines = new String[21];
    lines[0] = "s,z,p,c,u,v,m,g,w";
    for (int i = 0; i < 20; i++) {
      // 7 and 20 share no factor, so i*7%20 visits 0..19 once each, and s is 2^0..2^19 in shuffled
      // order. p is 5 on the seven rows where i%3 == 0. v is u plus 0.1 on odd rows. m is empty on
      // five rows. w runs 0..9 for lo and 200..290 for hi.
      lines[i + 1] = (1 << (i * 7 % 20)) + "," + (i % 2 == 0 ? 0 : i) + "," + (i % 3 == 0 ? 5 : i + 20) + ","
          + (i == 10 ? "b" : "a") + "," + i + "," + (i + i % 2 * 0.1) + "," + (i % 4 == 0 ? "" : i) + ","
          + (i < 10 ? "lo," + i : "hi," + (100 + 10 * i));
    }
    String uri = TestData.file(".csv", lines);
    Map<String, Object> result = TestData.graphic(uri, "autoviz", null);
    // The trailing comma ends the value in Map.toString, so s does not also match longer names
    // that start with s.
    has(result, "skewed", "variable_name=s,");
    has(result, "transformations", "variable_name=s,", "transformation=log");
    has(result, "unusual", "graphic=boxplot", "variable_name=s,");
    has(result, "gaps", "graphic=dotplot", "variable_name=w,");
    has(result, "zeros", "graphic=histogram", "variable_name=z,");
    has(result, "spikes", "variable_name=p,");
    has(result, "unbalanced", "graphic=bar_chart", "variable_name=c,");
    has(result, "missing", "graphic=heatmap", "variable_names=[m]", "missing=true");
    has(result, "correlated", "graphic=scatterplot", "x_variable_name=u, y_variable_name=v,");
    has(result, "disparate", "variable_name=w,", "group_variable_name=g,");
    has(result, "heteroscedastic", "variable_name=w,", "group_variable_name=g,");
    // Only m has missing values, so there is exactly one missing entry.
    assertEquals(1, ((List<?>) result.get("missing")).size());

    // Every recommendation is a request of its graphic type as it stands.
    Gson gson = new Gson();
    for (String kind : KINDS) {
      for (Object entry : (List<?>) result.get(kind)) {
        String type = (String) ((Map<?, ?>) entry).get("graphic");
        // toJson turns the recommendation, including its graphic key, back into parameters. A
        // non-null graphic part shows the request computed.
        assertNotNull(kind, TestData.graphic(uri, type, gson.toJson(entry)));
      }
    }

    // variable_names narrows the search, and maximum_number_of_plots cuts each list.
    result = TestData.graphic(uri, "autoviz", "{\"variable_names\":[\"u\",\"v\",\"m\",\"w\"],\"maximum_number_of_plots\":1}");
    // Without c among the names there is nothing unbalanced left to report.
    assertEquals("[]", result.get("unbalanced").toString());
    assertEquals(1, ((List<?>) result.get("correlated")).size());
  }

  @Test
  public void plainDataGivesEmptyLists() throws Exception {
    String[] lines = new String[21];
    lines[0] = "x,y,c";
    // y = i*7%20 is a permutation of 0..19, and c alternates a and b, so no feature is planted.
    for (int i = 0; i < 20; i++) lines[i + 1] = i + "," + (i * 7 % 20) + "," + (i % 2 == 0 ? "a" : "b");
    Map<String, Object> result = TestData.graphic(TestData.file(".csv", lines), "autoviz", null);
    for (String kind : KINDS) assertEquals(kind, "[]", result.get(kind).toString());
  }

  @Test(expected = IllegalArgumentException.class)
  public void unknownVariableThrows() throws Exception {
    // q is not a column of the file.
    TestData.graphic(TestData.file(".csv", "a,b", "1,2", "3,4"), "autoviz", "{\"variable_names\":[\"q\"]}");
  }

  private static void has(Map<String, Object> result, String kind, String... parts) {
    String list = result.get(kind).toString();
    for (String part : parts) assertTrue(kind + ": " + list, list.contains(part));
  }
}
