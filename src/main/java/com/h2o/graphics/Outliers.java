package com.h2o.graphics;

import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.data.Formatter;
import com.h2o.data.Table;
import com.h2o.results.OutliersResult;
import com.h2o.util.Statistics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rows of the aggregated table far from all others: with the variables rescaled to [0,1], each
 * row's distance to its nearest other row; over the upper half of the sorted distances, the first
 * gap wider than -ln(alpha) times the mean gap there marks where the outliers start.
 */
public class Outliers {
    DataSource dataSource;

    public Outliers(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public OutliersResult compute(Parameters parameters) {
        Parameters p = parameters != null ? parameters : new Parameters();
        int digits = ParallelCoordinates.checkDigits(p);
        List<String> names = ParallelCoordinates.variableNames(dataSource, p.variable_names, false);
        Table table = ParallelCoordinates.aggregate(dataSource, names);
        // A null table gives a null result, not an empty one.
        if (table == null) return null;

        double[][] x = ParallelCoordinates.values(table, names);
        // Rescaling gives each variable the same weight in the distances.
        Statistics.unitize(x);
        int nRows = x.length;
        int nVars = names.size();

        // Euclidean distance over the entries present in both rows, scaled up as if all were.
        double[] nearest = new double[nRows];
        Arrays.fill(nearest, Double.POSITIVE_INFINITY);
        for (int i = 0; i < nRows; i++) {
            // Each pair is visited once (k < i), and both rows are updated.
            for (int k = 0; k < i; k++) {
                double sum = 0;
                int n = 0;
                for (int j = 0; j < nVars; j++) {
                    double d = x[i][j] - x[k][j];
                    if (!Double.isNaN(d)) { sum += d * d; n++; }
                }
                // A pair with no shared present value is skipped. A row with no such partner keeps
                // +infinity.
                if (n == 0) continue;
                // With 4 variables, 2 of them shared and a squared sum of 0.08: sqrt(0.08 * 4 / 2)
                // = 0.4.
                double d = Math.sqrt(sum * nVars / n);
                nearest[i] = Math.min(nearest[i], d);
                nearest[k] = Math.min(nearest[k], d);
            }
        }

        double[] sorted = nearest.clone();
        Arrays.sort(sorted);
        int first = nRows / 2;
        // With 10 rows, first = 5 and meanGap = (sorted[9] - sorted[5]) / 4. With fewer than 3
        // rows the loop below does not run and nothing is flagged.
        double meanGap = (sorted[nRows - 1] - sorted[first]) / (nRows - 1 - first);
        double cutoff = Double.POSITIVE_INFINITY;
        for (int i = first; i < nRows - 1; i++) {
            // With alpha 0.05, -ln(alpha) is about 3.0, so the gap must exceed about three mean
            // gaps.
            if (sorted[i + 1] - sorted[i] > -Math.log(p.alpha) * meanGap) { cutoff = sorted[i]; break; }
        }

        OutliersResult result = new OutliersResult();
        result.variable_names = names;
        result.rows = new ArrayList<>();
        result.counts = new ArrayList<>();
        for (int i = 0; i < nRows; i++) {
            // Only rows strictly above the last value before the gap are kept. With an infinite
            // cutoff none are.
            if (!(nearest[i] > cutoff)) continue;
            List<Object> row = new ArrayList<>();
            for (String name : names) {
                int col = table.getColIndex(name);
                if (table.isCategorical[col]) row.add(table.getStringValue(i, col));
                else row.add(Formatter.roundDouble(table.getDoubleValue(i, col), digits));
            }
            result.rows.add(row);
            // Row i of x is row i of the table, since values() keeps the table's row order.
            result.counts.add(Math.round(table.getCount(i)));
        }
        return result;
    }
}
