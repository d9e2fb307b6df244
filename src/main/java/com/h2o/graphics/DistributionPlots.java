/*
 * Draws a quantile or probability plot for one numeric variable. It sorts that column's aggregated
 * table by value and fits a normal or uniform distribution to the count-weighted values. Each
 * distinct value then gets a plotting position, which becomes one (x, y) point. In a quantile
 * plot, x is the fitted quantile at that position and y is the data value. In a probability plot,
 * x is the position and y is the fitted CDF at the value. digits is an instance field, so a value
 * set by one call stays for later calls on the same object that leave digits null.
 */
package com.h2o.graphics;

import com.h2o.Globals;
import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.data.Formatter;
import com.h2o.data.Table;
import com.h2o.results.DistributionPlotsResult;
import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.distribution.RealDistribution;
import org.apache.commons.math3.distribution.UniformRealDistribution;

import java.util.ArrayList;
import java.util.List;

/**
 * Quantile or probability plot of one numeric variable of the aggregated table against a normal
 * (the data's weighted mean and standard deviation) or uniform (the data's min and max)
 * distribution. Each sorted value has the plotting position p = (counts before + half its own
 * count) / total count.
 */
public class DistributionPlots {
    DataSource dataSource;
    int digits = Globals.DIGITS;

    public DistributionPlots(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public DistributionPlotsResult compute(Parameters parameters) {
        // The -1 sentinel also covers null parameters, so the column check below throws
        // "variable_name not found" before parameters is dereferenced.
        int colIndex = -1;
        String subtype = Parameters.JSON_QUANTILE_PLOT;
        String distribution = Parameters.JSON_NORMAL;

        if (parameters != null) {
            if (parameters.digits != null) digits = parameters.digits;
            if (parameters.variable_name != null) colIndex = dataSource.getColIndex(parameters.variable_name);
            if (parameters.subtype != null) subtype = parameters.subtype;
            if (parameters.distribution != null) distribution = parameters.distribution;
        }
//-- argument checks -----------------------------------------------
        if (digits < 0 || digits > 10) throw new IllegalArgumentException("illegal number of digits requested");
        if (colIndex < 0) throw new IllegalArgumentException("variable_name not found");
        if (dataSource.isCategorical()[colIndex]) throw new IllegalArgumentException("variable_name must be numeric");
        boolean quantilePlot = subtype.equals(Parameters.JSON_QUANTILE_PLOT);
        if (!quantilePlot && !subtype.equals(Parameters.JSON_PROBABILITY_PLOT))
            throw new IllegalArgumentException("illegal subtype");
        boolean normal = distribution.equals(Parameters.JSON_NORMAL);
        if (!normal && !distribution.equals(Parameters.JSON_UNIFORM))
            throw new IllegalArgumentException("illegal distribution");

//-- sorted values and their counts ---------------------------------
        Table table = dataSource.getAggregatedTable(new int[]{colIndex});
        // Ascending order is needed: the plotting positions accumulate counts in value order, and
        // the uniform fit takes its bounds from the first and last entries.
        table.sort(0);
        List<Double> values = new ArrayList<>();
        List<Double> counts = new ArrayList<>();
        // values and counts are read by the same index below, one count per distinct value.
        Transformations.valuesAndCounts(table, values, counts);
        int n = values.size();
        double total = 0;
        double sum = 0;
        // total is the weighted count and sum the weighted sum, so each value counts as many times
        // as its count.
        for (int i = 0; i < n; i++) {
            total += counts.get(i);
            sum += counts.get(i) * values.get(i);
        }
        RealDistribution dist;
        if (normal) {
            double mean = sum / total;
            double ss = 0;
            for (int i = 0; i < n; i++) ss += counts.get(i) * (values.get(i) - mean) * (values.get(i) - mean);
            // Sample standard deviation: the sum of squares over the total count less one.
            dist = new NormalDistribution(mean, Math.sqrt(ss / (total - 1.0)));
        } else {
            // Because of the sort, values.get(0) is the minimum and values.get(n - 1) the maximum.
            dist = new UniformRealDistribution(values.get(0), values.get(n - 1));
        }

        List<Double> xValues = new ArrayList<>();
        List<Double> yValues = new ArrayList<>();
        double before = 0;
        for (int i = 0; i < n; i++) {
            // With counts 2, 1, 1 (total 4), p is 1/4 = 0.25, then 2.5/4 = 0.625, then 3.5/4 =
            // 0.875. Half of each count keeps p strictly between 0 and 1, so the normal inverse
            // CDF stays finite.
            double p = (before + counts.get(i) / 2.0) / total;
            before += counts.get(i);
            double x = values.get(i);
            xValues.add(quantilePlot ? dist.inverseCumulativeProbability(p) : p);
            yValues.add(quantilePlot ? x : dist.cumulativeProbability(x));
        }
        // Rounding comes after all points are computed, so no rounded value feeds a later step.
        Formatter.roundDoubles(xValues, digits);
        Formatter.roundDoubles(yValues, digits);

        DistributionPlotsResult result = new DistributionPlotsResult();
        result.variable_name = parameters.variable_name;
        result.subtype = subtype;
        result.distribution = distribution;
        result.x_values = xValues;
        result.y_values = yValues;
        return result;
    }
}
