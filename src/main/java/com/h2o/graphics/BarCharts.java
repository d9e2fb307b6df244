/*
 * Counts each category of one variable by reading its single-column aggregated table and adding
 * each row's count into an insertion-ordered map. Optionally, the bars are then sorted by count
 * and cut to number_of_bars. Numeric values are first rounded to digits and merged in ascending
 * order, so values that round alike share a bar: with one digit, 2.04 and 1.96 both count under
 * "2".
 */
package com.h2o.graphics;

import com.h2o.Globals;
import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.data.Formatter;
import com.h2o.data.Table;
import com.h2o.results.BarChartsResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Total count of each category of one variable. A numeric variable's values are its categories,
 * labelled by the value rounded to digits ("3" for 3.0) and in ascending order; a categorical
 * one's are in first-seen order. Sorting by count descending keeps ties in that order.
 */
public class BarCharts {
    DataSource dataSource;
    /**
     * Once set by a request, it stays for later compute calls on this instance.
     */
    int digits = Globals.DIGITS;

    public BarCharts(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public BarChartsResult compute(Parameters parameters) {
        int colIndex = -1;
        int nBars = -1;
        boolean sort = false;
        if (parameters != null) {
            if (parameters.digits != null) digits = parameters.digits;
            if (parameters.variable_name != null) colIndex = dataSource.getColIndex(parameters.variable_name);
            if (parameters.number_of_bars != null) nBars = parameters.number_of_bars;
            if (parameters.sort != null) sort = parameters.sort;
        }
        if (digits < 0 || digits > 10) throw new IllegalArgumentException("illegal number of digits requested");
        // A null parameters or an unknown name leaves colIndex at -1 and ends here before
        // variable_name is read; members_count is refused as a variable.
        if (colIndex < 0 || parameters.variable_name.equals("members_count"))
            throw new IllegalArgumentException("variable_name not found");

        Table table = dataSource.getAggregatedTable(new int[]{colIndex});
        BarChartsResult result = new BarChartsResult();
        result.variable_name = parameters.variable_name;
        result.categories = new ArrayList<String>();
        result.counts = new ArrayList<Long>();
        // A null table gives empty category and count lists.
        if (table == null) return result;

        Map<String, Double> totals = new LinkedHashMap<String, Double>();
        if (table.isCategorical()[0]) {
            // Every category is seeded with 0 first, so categories without non-missing rows still
            // get a bar of 0, and bars follow the table's category order.
            for (String category : table.getCategories(0)) totals.put(category, 0.0);
            for (int i = 0; i < table.getNumRows(); i++) {
                if (!table.isMissing(i, 0)) totals.put(table.getStringValue(i, 0), totals.get(table.getStringValue(i, 0)) + table.getCount(i));
            }
        } else {
            Map<Double, Double> valueTotals = new TreeMap<Double, Double>();
            for (int i = 0; i < table.getNumRows(); i++) {
                if (table.isMissing(i, 0)) continue;
                // Missing rows are skipped, and rounding before the lookup merges values that are
                // equal at digits places.
                double x = Formatter.roundDouble(table.getDoubleValue(i, 0), digits);
                Double total = valueTotals.get(x);
                valueTotals.put(x, (total == null ? 0 : total) + table.getCount(i));
            }
            for (Map.Entry<Double, Double> e : valueTotals.entrySet()) {
                double x = e.getKey();
                // Whole values lose their ".0": 3.0 is labelled "3" and 2.5 "2.5".
                totals.put(x == Math.rint(x) ? Long.toString((long) x) : Double.toString(x), e.getValue());
            }
        }

        List<Map.Entry<String, Double>> bars = new ArrayList<Map.Entry<String, Double>>(totals.entrySet());
        if (sort) {
            // Collections.sort is stable, so bars with equal counts keep their ascending or
            // first-seen order.
            Collections.sort(bars, new Comparator<Map.Entry<String, Double>>() {
                public int compare(Map.Entry<String, Double> a, Map.Entry<String, Double> b) {
                    return Double.compare(b.getValue(), a.getValue());
                }
            });
        }
        for (Map.Entry<String, Double> bar : bars) {
            // nBars of 0 or less (the default is -1) means no limit; the cut comes after sorting,
            // so with sort it keeps the largest bars.
            if (nBars > 0 && result.categories.size() >= nBars) break;
            result.categories.add(bar.getKey());
            // Totals are summed as doubles from the row counts and rounded to the nearest long.
            result.counts.add(Math.round(bar.getValue()));
        }
        return result;
    }
}
