package com.h2o.graphics;

import com.h2o.Globals;
import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.data.Formatter;
import com.h2o.data.Table;
import com.h2o.results.BoxPlotsResult;
import com.h2o.util.Sorts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Box plots of one numeric variable, one box per category of an optional group variable (groups
 * in first-seen order), or a single box named after the variable. Rows are weighted by their
 * counts. The weighted p-quantile, with W the total weight, is the smallest value whose cumulative
 * weight exceeds p*W; where the cumulative weight of a value equals p*W exactly it is the average of
 * that value and the next (so the median of 1,2,3,4 is 2.5 and its hinges 1.5 and 3.5). The hinges
 * are the 0.25 and 0.75 quantiles; the whiskers the most extreme values within 1.5 interquartile
 * ranges of the hinges; the values beyond are the outliers, in ascending order.
 */
public class BoxPlots {
    DataSource dataSource;
    int digits = Globals.DIGITS;

    public BoxPlots(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public BoxPlotsResult compute(Parameters parameters) {
        int groupColIndex = -1;
        String name = null;
        String groupName = null;
        if (parameters != null) {
            if (parameters.digits != null) digits = parameters.digits;
            name = parameters.variable_name;
            // JSON_NO_GROUP_VARIABLE, like null, asks for a single ungrouped box.
            if (!Parameters.JSON_NO_GROUP_VARIABLE.equals(parameters.group_variable_name)) groupName = parameters.group_variable_name;
        }
        if (digits < 0 || digits > 10) throw new IllegalArgumentException("illegal number of digits requested");
        int colIndex = dataSource.getColIndex(name);
        // members_count is refused like an unknown name.
        if (colIndex < 0 || name.equals("members_count")) throw new IllegalArgumentException("variable_name not found");
        if (groupName != null) {
            groupColIndex = dataSource.getColIndex(groupName);
            if (groupColIndex < 0 || groupName.equals("members_count")) throw new IllegalArgumentException("group_variable_name not found");
        }

        Table table = dataSource.getAggregatedTable(groupName == null ? new int[]{colIndex} : new int[]{colIndex, groupColIndex});
        BoxPlotsResult result = new BoxPlotsResult();
        result.variable_name = name;
        result.group_variable_name = groupName;
        result.groups = new ArrayList<String>();
        result.lower_hinges = new ArrayList<Double>();
        result.medians = new ArrayList<Double>();
        result.upper_hinges = new ArrayList<Double>();
        result.lower_whiskers = new ArrayList<Double>();
        result.upper_whiskers = new ArrayList<Double>();
        result.outliers = new ArrayList<List<Double>>();
        result.counts = new ArrayList<Long>();
        if (table == null) return result;

        // Aggregator may put a categorical group column first, so columns are found by name.
        int col = table.getColIndex(name);
        int groupCol = table.getColIndex(groupName);
        Map<String, List<Integer>> groupRows = new LinkedHashMap<String, List<Integer>>();
        // The single box is registered before the scan, so it appears even when every value is
        // missing; its figures are then NaN and its count 0.
        if (groupCol < 0) groupRows.put(name, new ArrayList<Integer>());
        for (int i = 0; i < table.getNumRows(); i++) {
            // A row missing either the value or its group is left out of every box.
            if (table.isMissing(i, col) || (groupCol >= 0 && table.isMissing(i, groupCol))) continue;
            String group = groupCol < 0 ? name : table.getStringValue(i, groupCol);
            if (!groupRows.containsKey(group)) groupRows.put(group, new ArrayList<Integer>());
            groupRows.get(group).add(i);
        }

        for (Map.Entry<String, List<Integer>> e : groupRows.entrySet()) {
            List<Integer> rows = e.getValue();
            int n = rows.size();
            double[] x = new double[n];
            for (int k = 0; k < n; k++) x[k] = table.getDoubleValue(rows.get(k), col);
            // quantile() needs ascending values; each weight goes through the same index, so it
            // stays with its value.
            int[] index = Sorts.indexedDoubleArraySort(x);
            double[] values = new double[n];
            double[] weights = new double[n];
            double total = 0;
            for (int k = 0; k < n; k++) {
                values[k] = x[index[k]];
                weights[k] = table.getCount(rows.get(index[k]));
                total += weights[k];
            }
            // Targets are shares of the total weight. Example: values 1, 2, 10 with weights 1, 1,
            // 2 (total 4) give lower hinge 1.5 (exact at 1), median 6 (exact at 2) and upper hinge
            // 10.
            double lowerHinge = quantile(values, weights, 0.25 * total);
            double upperHinge = quantile(values, weights, 0.75 * total);
            // Example: hinges 1.5 and 3.5 give fences -1.5 and 6.5.
            double lowerFence = lowerHinge - 1.5 * (upperHinge - lowerHinge);
            double upperFence = upperHinge + 1.5 * (upperHinge - lowerHinge);
            double lowerWhisker = Double.NaN, upperWhisker = Double.NaN;
            List<Double> outliers = new ArrayList<Double>();
            // values is ascending, so the first value inside the fences is the lower whisker and
            // the last is the upper.
            for (double v : values) {
                if (v < lowerFence || v > upperFence) outliers.add(v);
                else {
                    if (Globals.isMissing(lowerWhisker)) lowerWhisker = v;
                    upperWhisker = v;
                }
            }
            // Outliers are rounded only after the fence test, so rounding cannot move a value
            // across a fence.
            Formatter.roundDoubles(outliers, digits);
            result.groups.add(e.getKey());
            result.lower_hinges.add(Formatter.roundDouble(lowerHinge, digits));
            result.medians.add(Formatter.roundDouble(quantile(values, weights, 0.5 * total), digits));
            result.upper_hinges.add(Formatter.roundDouble(upperHinge, digits));
            result.lower_whiskers.add(Formatter.roundDouble(lowerWhisker, digits));
            result.upper_whiskers.add(Formatter.roundDouble(upperWhisker, digits));
            result.outliers.add(outliers);
            // The count is the summed row weight, rounded, not the number of table rows.
            result.counts.add(Math.round(total));
        }
        return result;
    }

    /** The weighted quantile described above, at cumulative weight target, of ascending values. */
    private static double quantile(double[] values, double[] weights, double target) {
        double cumulative = 0;
        for (int k = 0; k < values.length; k++) {
            cumulative += weights[k];
            if (cumulative > target) return values[k];
            if (cumulative == target && k + 1 < values.length) return (values[k] + values[k + 1]) / 2;
        }
        return values.length == 0 ? Double.NaN : values[values.length - 1];
    }
}
