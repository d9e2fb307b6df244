package com.h2o.graphics;

import com.h2o.Globals;
import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.data.Formatter;
import com.h2o.data.Table;
import com.h2o.results.StatsResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Summary statistics of each variable, from the aggregated table of that one column with rows
 * weighted by their counts. Standard deviation is the sample one, sqrt(sum w(x-mean)^2 / (W-1))
 * with W the weighted count; skewness is the moment coefficient g1 = m3 / m2^1.5 with
 * mk = sum w(x-mean)^k / W. A categorical variable gets its counts and NaN for the rest.
 */
public class Stats {
    DataSource dataSource;
    int digits = Globals.DIGITS;

    public Stats(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public StatsResult compute(Parameters parameters) {
        List<String> names = null;
        if (parameters != null) {
            // A digits value given here stays in the field for later calls on this instance.
            if (parameters.digits != null) digits = parameters.digits;
            names = parameters.variable_names;
        }
        if (digits < 0 || digits > 10) throw new IllegalArgumentException("illegal number of digits requested");
        if (names == null) {
            names = new ArrayList<String>(Arrays.asList(dataSource.getColNames()));
            // Removes only the first members_count.
            names.remove("members_count");
        }
        // Every name is checked before any statistic is computed, so a bad name yields no partial
        // result.
        for (String name : names) {
            if (name.equals("members_count") || dataSource.getColIndex(name) < 0)
                throw new IllegalArgumentException("variable_names not found");
        }

        StatsResult result = new StatsResult();
        result.variable_names = names;
        result.counts = new ArrayList<Double>();
        result.missing_counts = new ArrayList<Double>();
        result.means = new ArrayList<Double>();
        result.standard_deviations = new ArrayList<Double>();
        result.minimums = new ArrayList<Double>();
        result.maximums = new ArrayList<Double>();
        result.skewnesses = new ArrayList<Double>();

        for (String name : names) {
            Table table = dataSource.getAggregatedTable(new int[]{dataSource.getColIndex(name)});
            boolean isCategorical = dataSource.isCategorical()[dataSource.getColIndex(name)];
            double w = 0, sum = 0, min = Double.NaN, max = Double.NaN;
            int nRows = table == null ? 0 : table.getNumRows();
            for (int i = 0; i < nRows; i++) {
                if (table.isMissing(i, 0)) continue;
                double x = table.getDoubleValue(i, 0);
                w += table.getCount(i);
                sum += table.getCount(i) * x;
                // min and max start at NaN, and every comparison with NaN is false, so the first
                // present value seeds both.
                if (!(x >= min)) min = x;
                if (!(x <= max)) max = x;
            }
            // With no present value w is 0 and the mean is NaN.
            double mean = sum / w, m2 = 0, m3 = 0;
            for (int i = 0; i < nRows; i++) {
                double d = table.getDoubleValue(i, 0) - mean;
                if (Globals.isMissing(d)) continue;
                m2 += table.getCount(i) * d * d;
                m3 += table.getCount(i) * d * d * d;
            }
            // With w = 1, m2 is 0 and this is 0/0, NaN.
            double sd = Math.sqrt(m2 / (w - 1));
            // Values 1, 2, 6 with count 1 each: mean 3, m2 = 14, m3 = 18; sd = sqrt(7), about
            // 2.65; skewness = 6 / (14/3)^1.5, about 0.60.
            double skewness = (m3 / w) / Math.pow(m2 / w, 1.5);
            if (isCategorical) {
                // The counts and the missing count are still reported for a categorical variable.
                mean = sd = min = max = skewness = Double.NaN;
            }
            // With 500+ rows the 1-column aggregation leaves missing values out of the table, so
            // missing ones are the file's rows minus the non-missing weighted count; a
            // pre-aggregated file keeps every row, and its counts add up to more than its rows.
            double total = Math.max(dataSource.getNumRows(), nRows == 0 ? 0 : table.getFrequencyWeightedNumRows());
            result.counts.add(w);
            result.missing_counts.add(total - w);
            result.means.add(Formatter.roundDouble(mean, digits));
            result.standard_deviations.add(Formatter.roundDouble(sd, digits));
            result.minimums.add(Formatter.roundDouble(min, digits));
            result.maximums.add(Formatter.roundDouble(max, digits));
            result.skewnesses.add(Formatter.roundDouble(skewness, digits));
        }
        return result;
    }
}
