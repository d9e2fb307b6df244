/*
 * Checks series plots and their acf, pacf and ccf subtypes, quantile and probability plots,
 * transformations chosen by skewness, and the arguments those graphics refuse. Expected values are
 * worked out in the comments from tiny CSVs and rounded to the requested digits. series reads only
 * y_values, one list per y variable.
 */
package com.h2o.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.h2o.TestData;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class SeriesDistributionTransformationsTest {

  /**
   * Boxes to Double so the list equals what Gson returns for JSON numbers.
   */
  private static List<Double> list(double... xs) {
    Double[] a = new Double[xs.length];
    for (int i = 0; i < xs.length; i++) a[i] = xs[i];
    return Arrays.asList(a);
  }

  /**
   * subtype null sends the plain series; ys is a JSON array of names.
   */
  private static Object series(String f, String subtype, String ys) {
    return TestData.graphic(f, "series_plot", "{\"x_variable_name\":\"t\",\"y_variable_names\":" + ys
        + ",\"digits\":4" + (subtype == null ? "" : ",\"subtype\":\"" + subtype + "\"") + "}").get("y_values");
  }

  @Test
  public void seriesInTimeOrderAndCorrelations() throws IOException {
    // y = 1,2,3,4 once sorted by t; the row with y missing is left out, so n = 4 and L = 3.
    String f = TestData.file(".csv", "t,y", "3,3", "1,1", "5,", "4,4", "2,2");
    Map<String, Object> plot = TestData.graphic(f, "series_plot",
        "{\"x_variable_name\":\"t\",\"y_variable_names\":[\"y\"]}");
    // x_values come back sorted, and the t = 5 row is gone because its y is missing.
    assertEquals(list(1, 2, 3, 4), plot.get("x_values"));
    assertEquals(Arrays.asList(list(1, 2, 3, 4)), plot.get("y_values"));
    // centred -1.5,-.5,.5,1.5: sum of squares 5, lag sums 1.25, -1.5, -2.25
    assertEquals(Arrays.asList(list(1, 0.25, -0.3, -0.45)), series(f, "acf", "[\"y\"]"));
    // pacf lag 1 = acf lag 1; lag 2 = (r2 - r1^2) / (1 - r1^2) = -0.3625 / 0.9375
    List<?> pacf = (List<?>) ((List<?>) series(f, "pacf", "[\"y\"]")).get(0);
    // -0.3625/0.9375 = -0.38667, rounded to four digits; only lags 0 to 2 are compared.
    assertEquals(list(1, 0.25, -0.3867), pacf.subList(0, 3));
    // a series with itself: 1 at lag 0, symmetric, lags -3..3
    assertEquals(Arrays.asList(list(-0.45, -0.3, 0.25, 1, 0.25, -0.3, -0.45)), series(f, "ccf", "[\"y\",\"y\"]"));
    // a categorical x keeps file order
    String g = TestData.file(".csv", "t,y", "b,2", "a,1");
    assertEquals(Arrays.asList("b", "a"), TestData.graphic(g, "series_plot",
        "{\"x_variable_name\":\"t\",\"y_variable_names\":[\"y\"]}").get("x_values"));
  }

  @Test
  public void quantileAndProbabilityPlots() throws IOException {
    // a holds 1..5 out of order; b holds 3, 1, 2 with two missing.
    String f = TestData.file(".csv", "a,b", "5,3", "1,1", "3,", "2,2", "4,");
    // uniform on [1,5], p = .1,.3,.5,.7,.9: quantiles 1 + 4p, on a line with the values
    Map<String, Object> q = TestData.graphic(f, "distribution_plot",
        "{\"variable_name\":\"a\",\"distribution\":\"uniform\"}");
    // x_values are the theoretical quantiles at p = (i - 0.5)/5, and y_values are the sorted data.
    assertEquals(list(1.4, 2.2, 3, 3.8, 4.6), q.get("x_values"));
    assertEquals(list(1, 2, 3, 4, 5), q.get("y_values"));
    // b = 1,2,3: mean 2, sd 1, p = 1/6, 1/2, 5/6; y = Phi(-1), Phi(0), Phi(1)
    Map<String, Object> p = TestData.graphic(f, "distribution_plot",
        "{\"variable_name\":\"b\",\"subtype\":\"probability_plot\",\"digits\":4}");
    // p = (i - 0.5)/3 for i = 1..3; the y values are the normal probabilities of the standardized
    // data.
    assertEquals(list(0.1667, 0.5, 0.8333), p.get("x_values"));
    assertEquals(list(0.1587, 0.5, 0.8413), p.get("y_values"));
  }

  @Test
  public void transformationsNearestZeroSkewness() throws IOException {
    String f = TestData.file(".csv", "a,b", "1,0", "2,1", "4,2", "8,3", "16,4");
    // values growing by a constant factor: their logs are evenly spaced, skewness 0
    Map<String, Object> a = TestData.graphic(f, "transformations", "{\"variable_name\":\"a\"}");
    assertEquals(Arrays.asList("none", "log", "square_root", "inverse"), a.get("transformations"));
    // Index 1 is log; the logs 0, ln2 ... 4ln2 are evenly spaced.
    assertEquals(0.0, (Double) ((List<?>) a.get("skewnesses")).get(1), 0.0);
    assertEquals("log", a.get("best_transformation"));
    // a value 0: only none
    Map<String, Object> b = TestData.graphic(f, "transformations", "{\"variable_name\":\"b\"}");
    // b holds a 0, and none is the only transformation listed.
    assertEquals(Arrays.asList("none"), b.get("transformations"));
    assertEquals("none", b.get("best_transformation"));
  }

  @Test
  public void badArgumentsThrow() throws IOException {
    String f = TestData.file(".csv", "t,y", "1,2", "2,3", "3,1");
    // An unknown distribution, an unknown subtype, an unknown variable, ccf with one y variable,
    // and digits 11.
    String[][] cases = {
        {"distribution_plot", "{\"variable_name\":\"y\",\"distribution\":\"gamma\"}"},
        {"distribution_plot", "{\"variable_name\":\"y\",\"subtype\":\"box\"}"},
        {"transformations", "{\"variable_name\":\"z\"}"},
        {"series_plot", "{\"x_variable_name\":\"t\",\"y_variable_names\":[\"y\"],\"subtype\":\"ccf\"}"},
        {"series_plot", "{\"x_variable_name\":\"t\",\"y_variable_names\":[\"y\"],\"digits\":11}"}};
    for (String[] c : cases) {
      try {
        TestData.graphic(f, c[0], c[1]);
        // fail throws an AssertionError, which the catch does not take, so a case that computes
        // fails with its parameters as the message.
        fail(c[1]);
      } catch (IllegalArgumentException expected) {
      }
    }
  }
}
