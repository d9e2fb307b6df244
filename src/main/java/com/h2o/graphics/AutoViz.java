/*
 * Scans the chosen variables (every column but members_count unless names are given) for features
 * worth a graphic, and returns for each kind of feature at most maximum_number_of_plots
 * recommended requests, strongest first. It first runs Stats over all the variables. Then, for
 * each variable with values, it counts categories with BarCharts; for a numeric variable it also
 * tests skewness (asking Transformations for a remedy), the shares of zeros and of the largest
 * other value, BoxPlots outliers and the widest gap. It then tests pairs with a numeric variable:
 * two numeric ones for correlation, and a numeric one against a categorical one for disparity and
 * unequal group variances.
 */
package com.h2o.graphics;

import com.h2o.Globals;
import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.data.Table;
import com.h2o.results.AutoVizResult;
import com.h2o.results.BarChartsResult;
import com.h2o.results.StatsResult;
import com.h2o.util.Correlations;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Looks over the variables for features worth a graphic and recommends, per kind of feature, the
 * requests (a Parameters whose graphic field names the type) that show them, strongest first.
 */
public class AutoViz {
    static final double SKEWNESS = 1.0;        // skewed: |skewness| above this
    static final double GAP = 0.2;             // gaps: a gap wider than this share of the range
    static final double SHARE = 0.25;          // zeros, spikes: this share of the values or more
    static final double IMBALANCE = 10.0;      // unbalanced: largest category count over this times the smallest
    static final double CORRELATION = 0.5;     // correlated: r squared at least this
    static final double DISPARITY = 0.25;      // disparate: eta squared at least this
    static final double VARIANCE_RATIO = 10.0; // heteroscedastic: largest group variance at least this times the smallest
    static final int FULL_DIGITS = 10;         // figures asked of the other graphics are kept unrounded

    DataSource dataSource;
    /**
     * Rounding carried by the recommended requests only; once set by a request it stays for later
     * compute calls.
     */
    int digits = Globals.DIGITS;

    public AutoViz(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public AutoVizResult compute(Parameters parameters) {
        if (parameters == null) parameters = new Parameters();
        if (parameters.digits != null) digits = parameters.digits;
        if (digits < 0 || digits > 10) throw new IllegalArgumentException("illegal number of digits requested");
        int maxPlots = parameters.maximum_number_of_plots;

        List<String> names = new ArrayList<>();
        // Each given name must be a column, and members_count is dropped even when named, so index
        // j below follows names, not data source columns.
        for (String name : parameters.variable_names != null ? parameters.variable_names : Arrays.asList(dataSource.getColNames())) {
            if (dataSource.getColIndex(name) < 0) throw new IllegalArgumentException("variable_names not found");
            if (!name.equals("members_count")) names.add(name);
        }
        int n = names.size();
        boolean[] isCategorical = new boolean[n];
        for (int j = 0; j < n; j++) isCategorical[j] = dataSource.isCategorical()[dataSource.getColIndex(names.get(j))];

        List<Map.Entry<Double, Parameters>> unusual = new ArrayList<>(), correlated = new ArrayList<>(),
            skewed = new ArrayList<>(), gaps = new ArrayList<>(), transformations = new ArrayList<>(),
            unbalanced = new ArrayList<>(), zeros = new ArrayList<>(), missing = new ArrayList<>(),
            spikes = new ArrayList<>(), disparate = new ArrayList<>(), heteroscedastic = new ArrayList<>();

        // Stats gets every name in one request, and its per-variable lists are read by position j
        // in the order of names.
        Parameters statsRequest = request(null);
        statsRequest.variable_names = names;
        StatsResult stats = new Stats(dataSource).compute(statsRequest);
        List<Map.Entry<Double, Parameters>> missingNames = new ArrayList<>();

        for (int j = 0; j < n; j++) {
            String name = names.get(j);
            // Missing counts are gathered before the empty check, so a variable with only missing
            // values still joins the missing heatmap.
            if (stats.missing_counts.get(j) > 0) missingNames.add(found(stats.missing_counts.get(j), null, name));
            // A variable without a non-missing value gets none of the tests below.
            if (stats.counts.get(j) == 0) continue;
            BarChartsResult bars = new BarCharts(dataSource).compute(request(name));
            if (isCategorical[j]) {
                if (bars.counts.size() < 2) continue;
                // With counts 40 and 3 the ratio is 13.3, above IMBALANCE; a category with a zero
                // count makes the double division infinite, so it ranks first.
                double ratio = (double) Collections.max(bars.counts) / Collections.min(bars.counts);
                if (ratio > IMBALANCE) unbalanced.add(found(ratio, Parameters.JSON_BAR_CHART, name));
                continue;
            }
            double skewness = Math.abs(stats.skewnesses.get(j));
            if (skewness > SKEWNESS) {
                skewed.add(found(skewness, Parameters.JSON_HISTOGRAM, name));
                String best = new Transformations(dataSource).compute(request(name)).best_transformation;
                if (!"none".equals(best)) {
                    // found builds a fresh Parameters, so setting transformation here leaves the
                    // skewed entry untouched; both entries share the same strength.
                    Map.Entry<Double, Parameters> e = found(skewness, Parameters.JSON_HISTOGRAM, name);
                    e.getValue().transformation = best;
                    transformations.add(e);
                }
            }

            // A numeric variable's bars are its values: the share of zeros and of the largest other value.
            double total = 0, zeroCount = 0, spike = 0;
            for (int i = 0; i < bars.counts.size(); i++) {
                long count = bars.counts.get(i);
                total += count;
                // Bar labels are the values rounded to FULL_DIGITS; with counts 30 at "0", 50 at
                // "1" and 20 at "2", zeros get 0.3 and spikes get 0.5, since both reach a quarter
                // of 100.
                if (Double.parseDouble(bars.categories.get(i)) == 0) zeroCount += count;
                else spike = Math.max(spike, count);
            }
            if (zeroCount >= SHARE * total) zeros.add(found(zeroCount / total, Parameters.JSON_HISTOGRAM, name));
            if (spike >= SHARE * total) spikes.add(found(spike / total, Parameters.JSON_HISTOGRAM, name));

            // The strength is the number of aggregated rows beyond the fences of the single box,
            // not weighted by their counts.
            int nOutliers = new BoxPlots(dataSource).compute(request(name)).outliers.get(0).size();
            if (nOutliers > 0) unusual.add(found(nOutliers, Parameters.JSON_BOXPLOT, name));

            Table table = dataSource.getAggregatedTable(new int[]{dataSource.getColIndex(name)});
            double[] values = new double[table.getNumRows()];
            for (int i = 0; i < values.length; i++) values[i] = table.getDoubleValue(i, 0);
            Arrays.sort(values);
            double range = stats.maximums.get(j) - stats.minimums.get(j), gap = 0;
            // The loop stops at the first missing value, so only gaps between present values
            // count; sorted values 1,2,3,9 with range 8 give gap 6 and strength 0.75.
            for (int i = 1; i < values.length && !Globals.isMissing(values[i]); i++) gap = Math.max(gap, values[i] - values[i - 1]);
            // A constant variable has range 0 and is skipped, which also avoids dividing by zero.
            if (range > 0 && gap > GAP * range) gaps.add(found(gap / range, Parameters.JSON_DOTPLOT, name));
        }

        if (!missingNames.isEmpty()) {
            // A single heatmap with strength 0 lists every variable with missing values, most
            // missing first.
            Map.Entry<Double, Parameters> heatmap = found(0, Parameters.JSON_HEATMAP, null);
            heatmap.getValue().variable_names = new ArrayList<>();
            // The missingNames entries have no graphic; they only serve to order the names, and n
            // is never below their count, so none is cut.
            for (Parameters p : strongest(missingNames, n)) heatmap.getValue().variable_names.add(p.variable_name);
            heatmap.getValue().missing = true;
            missing.add(heatmap);
        }

        // Pairs with a numeric variable, each aggregated on its own; g is the categorical one if any.
        for (int a = 0; a < n; a++) {
            for (int b = a + 1; b < n; b++) {
                if (isCategorical[a] && isCategorical[b]) continue;
                boolean grouped = isCategorical[a] || isCategorical[b];
                // When one variable is categorical it becomes g and the numeric one v; for two
                // numeric variables g is the earlier name and becomes x.
                String g = isCategorical[b] ? names.get(b) : names.get(a);
                String v = isCategorical[b] ? names.get(a) : names.get(b);
                Table table = dataSource.getAggregatedTable(new int[]{dataSource.getColIndex(g), dataSource.getColIndex(v)});
                // Columns are looked up by name because the aggregated table may order them
                // differently from the request.
                int gc = table.getColIndex(g), vc = table.getColIndex(v), nRows = table.getNumRows();
                double[][] xy = new double[nRows][2];
                double[] counts = new double[nRows];
                Map<String, double[]> sums = new HashMap<>(); // per group: count, sum, sum of squares
                for (int i = 0; i < nRows; i++) {
                    counts[i] = table.getCount(i);
                    xy[i][1] = table.getDoubleValue(i, vc);
                    if (!grouped) {
                        xy[i][0] = table.getDoubleValue(i, gc);
                        continue;
                    }
                    String group = table.getStringValue(i, gc);
                    // For a grouped pair, x is the category index, and Correlations is told that
                    // column 0 is categorical.
                    xy[i][0] = table.getCategoryIndex(gc, group);
                    // A row missing either the group or the value adds nothing to the group sums,
                    // though it still goes to Correlations.
                    if (Globals.isMissing(group) || Globals.isMissing(xy[i][1])) continue;
                    double[] s = sums.computeIfAbsent(group, k -> new double[3]);
                    s[0] += counts[i];
                    s[1] += counts[i] * xy[i][1];
                    s[2] += counts[i] * xy[i][1] * xy[i][1];
                }
                // The [0][1] entry is compared with CORRELATION for two numeric variables and with
                // DISPARITY for a grouped pair.
                double pre = Correlations.compute(xy, counts, new boolean[]{grouped, false}, Parameters.JSON_PRE)[0][1];
                if (!grouped) {
                    if (pre >= CORRELATION) {
                        Map.Entry<Double, Parameters> e = found(pre, Parameters.JSON_SCATTERPLOT, null);
                        e.getValue().x_variable_name = g;
                        e.getValue().y_variable_name = v;
                        correlated.add(e);
                    }
                    continue;
                }
                if (pre >= DISPARITY) disparate.add(grouped(pre, g, v));
                double smallest = Double.POSITIVE_INFINITY, largest = 0;
                int nGroups = 0;
                for (double[] s : sums.values()) {
                    if (s[0] <= 1) continue;
                    // Sample variance from weighted sums, clamped at 0 against rounding; weights 1
                    // at values 1 and 3 give s={2,4,10} and (10-16/2)/1 = 2. Groups with total
                    // weight of 1 or less are skipped.
                    double variance = Math.max(0, s[2] - s[1] * s[1] / s[0]) / (s[0] - 1);
                    smallest = Math.min(smallest, variance);
                    largest = Math.max(largest, variance);
                    nGroups++;
                }
                // At least two groups must have a variance, and largest > 0 excludes all-zero
                // variances; variances 0.5 and 6 give 6 ≥ 5, strength 12.
                if (nGroups > 1 && largest > 0 && largest >= VARIANCE_RATIO * smallest) {
                    heteroscedastic.add(grouped(largest / smallest, g, v));
                }
            }
        }

        AutoVizResult result = new AutoVizResult();
        result.unusual = strongest(unusual, maxPlots);
        result.correlated = strongest(correlated, maxPlots);
        result.skewed = strongest(skewed, maxPlots);
        result.gaps = strongest(gaps, maxPlots);
        result.transformations = strongest(transformations, maxPlots);
        result.unbalanced = strongest(unbalanced, maxPlots);
        result.zeros = strongest(zeros, maxPlots);
        result.missing = strongest(missing, maxPlots);
        result.spikes = strongest(spikes, maxPlots);
        result.disparate = strongest(disparate, maxPlots);
        result.heteroscedastic = strongest(heteroscedastic, maxPlots);
        return result;
    }

    /** A request to another graphic for the figures AutoViz reads. */
    private Parameters request(String variableName) {
        Parameters p = new Parameters();
        p.variable_name = variableName;
        // FULL_DIGITS keeps these figures at ten decimal places rather than the caller's rounding.
        p.digits = FULL_DIGITS;
        return p;
    }

    /** A recommended request of type graphic, with the strength of the feature it shows. */
    private Map.Entry<Double, Parameters> found(double strength, String graphic, String variableName) {
        Parameters p = new Parameters();
        p.graphic = graphic;
        p.variable_name = variableName;
        // Recommended requests carry the caller's digits.
        p.digits = digits;
        return new AbstractMap.SimpleEntry<>(strength, p);
    }

    /** A box plot of v grouped by g. */
    private Map.Entry<Double, Parameters> grouped(double strength, String g, String v) {
        Map.Entry<Double, Parameters> e = found(strength, Parameters.JSON_BOXPLOT, v);
        e.getValue().group_variable_name = g;
        return e;
    }

    /** The requests, strongest first (ties in the order found), at most max of them. */
    private static List<Parameters> strongest(List<Map.Entry<Double, Parameters>> found, int max) {
        // The list is sorted in place, descending; List.sort is stable, so equal strengths keep
        // the order they were found in.
        found.sort((x, y) -> Double.compare(y.getKey(), x.getKey()));
        List<Parameters> list = new ArrayList<>();
        // A max of 0 or less gives an empty list.
        for (int i = 0; i < found.size() && i < max; i++) list.add(found.get(i).getValue());
        return list;
    }
}
