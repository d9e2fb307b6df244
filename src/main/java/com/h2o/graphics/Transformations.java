/*
 * Computes the count-weighted skewness of one numeric variable for each transformation that
 * applies, and names the one whose skewness is closest to zero. compute checks the arguments,
 * reads the aggregated one-column table through valuesAndCounts, and tests whether every value is
 * positive. It then transforms the values for each allowed index of TRANSFORMATIONS and passes
 * them, with the unchanged counts, to skewness. Rounding happens only after the best
 * transformation is chosen.
 */
package com.h2o.graphics;

import com.h2o.Globals;
import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.data.Formatter;
import com.h2o.data.Table;
import com.h2o.results.TransformationsResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Weighted skewness (g1 = m3/m2^1.5) of one numeric variable of the aggregated table under the
 * transformations Histograms takes: none, and log, square_root and inverse when every value is
 * positive; the best is the one whose skewness is nearest zero.
 */
public class Transformations {
    DataSource dataSource;
    /**
     * Overwritten by parameters.digits on each call and kept afterwards, so a later call without
     * digits reuses the last value given to this instance.
     */
    int digits = Globals.DIGITS;

    /**
     * The position in this array selects the function applied in compute (0 identity, 1 log, 2
     * square root, 3 reciprocal), so reordering it mislabels the results.
     */
    static final String[] TRANSFORMATIONS = {"none", "log", "square_root", "inverse"};

    public Transformations(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public TransformationsResult compute(Parameters parameters) {
        int colIndex = -1;

        if (parameters != null) {
            if (parameters.digits != null) digits = parameters.digits;
            // colIndex stays -1 when parameters or the name is null, so the check below rejects
            // the call.
            if (parameters.variable_name != null) colIndex = dataSource.getColIndex(parameters.variable_name);
        }
//-- argument checks -----------------------------------------------
        if (digits < 0 || digits > 10) throw new IllegalArgumentException("illegal number of digits requested");
        if (colIndex < 0) throw new IllegalArgumentException("variable_name not found");
        if (dataSource.isCategorical()[colIndex]) throw new IllegalArgumentException("variable_name must be numeric");

        // Each aggregated row stands for several original rows, and its count is used as the
        // weight in every moment.
        Table table = dataSource.getAggregatedTable(new int[]{colIndex});
        List<Double> values = new ArrayList<>();
        List<Double> counts = new ArrayList<>();
        valuesAndCounts(table, values, counts);
        // Log and reciprocal are undefined or infinite at zero or below, so a single non-positive
        // value limits the loop to "none". With no values at all, positive stays true and all four
        // are tried.
        boolean positive = true;
        for (double x : values) if (x <= 0) positive = false;

        TransformationsResult result = new TransformationsResult();
        // parameters cannot be null here, because a null argument leaves colIndex at -1 and has
        // already been rejected.
        result.variable_name = parameters.variable_name;
        result.transformations = new ArrayList<>();
        result.skewnesses = new ArrayList<>();
        result.best_transformation = TRANSFORMATIONS[0];
        // The result starts at "none" with an infinite bound, so the first finite skewness wins. A
        // NaN skewness never wins, because the comparison with NaN is false.
        double bestSkewness = Double.POSITIVE_INFINITY;
        for (int k = 0; k < (positive ? TRANSFORMATIONS.length : 1); k++) {
            double[] t = new double[values.size()];
            for (int i = 0; i < t.length; i++) {
                double x = values.get(i);
                // For example, x = 100 gives 100, 4.605, 10 and 0.01 for k = 0 to 3.
                t[i] = k == 0 ? x : k == 1 ? Math.log(x) : k == 2 ? Math.sqrt(x) : 1.0 / x;
            }
            double skewness = skewness(t, counts);
            result.transformations.add(TRANSFORMATIONS[k]);
            result.skewnesses.add(skewness);
            // The strict comparison means a tie keeps the earlier, simpler transformation.
            if (Math.abs(skewness) < bestSkewness) {
                bestSkewness = Math.abs(skewness);
                result.best_transformation = TRANSFORMATIONS[k];
            }
        }
        // Rounding comes after the comparison, so the choice rests on unrounded values.
        Formatter.roundDoubles(result.skewnesses, digits);
        return result;
    }

    /** The non-missing values of a one-column table whose count is positive, and their counts, in row order. */
    static void valuesAndCounts(Table table, List<Double> values, List<Double> counts) {
        // Appends to the lists it is given without clearing them, and reads column 0 because the
        // table has a single column. !(count > 0) also drops NaN counts.
        for (int i = 0; i < table.getNumRows(); i++) {
            double x = table.getDoubleValue(i, 0);
            double count = table.getCount(i);
            if (Globals.isMissing(x) || !(count > 0)) continue;
            values.add(x);
            counts.add(count);
        }
    }

    /**
     * Uses population moments weighted by counts. For values 1, 2, 6 with count 1 each, the mean
     * is 3, m2 = (4+1+9)/3 = 4.667 and m3 = (-8-1+27)/3 = 6, so g1 = 6/10.08 ≈ 0.595.
     */
    private static double skewness(double[] x, List<Double> counts) {
        double total = 0;
        double mean = 0;
        for (int i = 0; i < x.length; i++) {
            total += counts.get(i);
            mean += counts.get(i) * x[i];
        }
        // With no values total is 0, so mean and the result become NaN.
        mean /= total;
        double m2 = 0;
        double m3 = 0;
        for (int i = 0; i < x.length; i++) {
            double d = x[i] - mean;
            m2 += counts.get(i) * d * d;
            m3 += counts.get(i) * d * d * d;
        }
        m2 /= total;
        m3 /= total;
        // Equal values give m2 = 0 and a NaN result, which compute never picks as best.
        return m3 / Math.pow(m2, 1.5);
    }
}
