/*
 * Draws a table plot. It aggregates the chosen variables, sorts the rows by one of them and
 * assigns each row with that value present to a bin by cumulative count. It then summarizes each
 * variable per bin: the weighted mean for a numeric variable, the most frequent category for a
 * categorical one. Empty bins are left out of every column and of counts, so all lists stay
 * aligned.
 */
package com.h2o.graphics;

import com.h2o.Globals;
import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.data.Formatter;
import com.h2o.data.Table;
import com.h2o.results.TablePlotsResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The aggregated rows sorted by one variable and cut into at most Globals.NUMBER_1D_BINS bins of
 * about equal total count; per bin and variable the weighted mean (numeric) or the most frequent
 * category (categorical), and the bin's count.
 */
public class TablePlots {
    DataSource dataSource;

    public TablePlots(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public TablePlotsResult compute(Parameters parameters) {
        Parameters p = parameters != null ? parameters : new Parameters();
        int digits = ParallelCoordinates.checkDigits(p);
        List<String> names = ParallelCoordinates.variableNames(dataSource, p.variable_names, false);
        // By default the sort variable is the first variable listed; it must be one of the plotted
        // variables.
        String sortName = p.sort_variable_name != null ? p.sort_variable_name : names.get(0);
        if (!names.contains(sortName)) throw new IllegalArgumentException("sort_variable_name not found");
        Table table = ParallelCoordinates.aggregate(dataSource, names);
        if (table == null) return null;

        int sortCol = table.getColIndex(sortName);
        // The table is sorted before values() reads it, so row i of x matches row i of the table.
        table.sort(sortCol);
        double[][] x = ParallelCoordinates.values(table, names);
        int nRows = x.length;
        int nVars = names.size();

        // Rows missing the sort variable are left out; the others go to the bin holding the
        // middle of their share of the cumulative count.
        double total = 0;
        for (int i = 0; i < nRows; i++) if (!table.isMissing(i, sortCol)) total += table.getCount(i);
        // Capping at the row count avoids more bins than rows, since each row goes whole into one
        // bin.
        int nBins = Math.min(Globals.NUMBER_1D_BINS, nRows);
        double[] binCounts = new double[nBins];
        double[][] sums = new double[nBins][nVars];
        double[][] weights = new double[nBins][nVars];
        double[][][] categoryCounts = new double[nBins][nVars][];
        double before = 0;
        for (int i = 0; i < nRows; i++) {
            if (table.isMissing(i, sortCol)) continue;
            double count = table.getCount(i);
            // Example with 4 bins, total 8 and each row's count 2: midpoints 1, 3, 5, 7 give 0.5,
            // 1.5, 2.5, 3.5, so bins 0, 1, 2, 3. The min guards against an index of nBins.
            int bin = Math.min(nBins - 1, (int) (nBins * (before + count / 2) / total));
            before += count;
            binCounts[bin] += count;
            for (int j = 0; j < nVars; j++) {
                if (Double.isNaN(x[i][j])) continue;
                int col = table.getColIndex(names.get(j));
                if (table.isCategorical[col]) {
                    // Allocated only on first use and sized to the column's categories; x holds
                    // the category index to increment.
                    if (categoryCounts[bin][j] == null) categoryCounts[bin][j] = new double[table.getCategories(col).length];
                    categoryCounts[bin][j][(int) x[i][j]] += count;
                } else {
                    sums[bin][j] += count * x[i][j];
                    weights[bin][j] += count;
                }
            }
        }

        TablePlotsResult result = new TablePlotsResult();
        result.variable_names = names;
        result.sort_variable_name = sortName;
        result.columns = new ArrayList<>();
        result.counts = new ArrayList<>();
        for (int j = 0; j < nVars; j++) {
            int col = table.getColIndex(names.get(j));
            List<Object> column = new ArrayList<>();
            for (int b = 0; b < nBins; b++) {
                if (binCounts[b] == 0) continue;
                if (table.isCategorical[col]) {
                    // Most frequent category; ties go to the one seen first; "" when none present.
                    double[] cc = categoryCounts[b][j];
                    String mode = "";
                    if (cc != null) {
                        int best = 0;
                        for (int k = 1; k < cc.length; k++) if (cc[k] > cc[best]) best = k;
                        mode = table.getCategories(col)[best];
                    }
                    column.add(mode);
                } else {
                    // If no row in the bin has this variable present, the weight is 0 and the mean
                    // is 0/0 = NaN.
                    column.add(Formatter.roundDouble(sums[b][j] / weights[b][j], digits));
                }
            }
            result.columns.add(column);
        }
        // Uses the same skip of empty bins as the columns, so counts lines up with each column.
        for (int b = 0; b < nBins; b++) if (binCounts[b] > 0) result.counts.add(Math.round(binCounts[b]));
        return result;
    }
}
