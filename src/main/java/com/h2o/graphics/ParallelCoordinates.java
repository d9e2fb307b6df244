package com.h2o.graphics;

import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.data.Formatter;
import com.h2o.data.Table;
import com.h2o.results.ParallelCoordinatesResult;
import com.h2o.util.Statistics;

import java.util.ArrayList;
import java.util.List;

/**
 * The aggregated rows of several variables, each variable rescaled to [0,1] (a categorical one by
 * its category index), with their counts. Also holds the variable handling shared by the other
 * many-variable graphics (PrincipalComponents, TablePlots, Outliers).
 */
public class ParallelCoordinates {
    DataSource dataSource;

    public ParallelCoordinates(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public ParallelCoordinatesResult compute(Parameters parameters) {
        Parameters p = parameters != null ? parameters : new Parameters();
        int digits = checkDigits(p);
        List<String> names = variableNames(dataSource, p.variable_names, false);
        Table table = aggregate(dataSource, names);
        // A null aggregated table gives a null result.
        if (table == null) return null;

        double[][] data = values(table, names);
        // Rescales in place, after missing entries have become NaN.
        Statistics.unitize(data);

        ParallelCoordinatesResult result = new ParallelCoordinatesResult();
        result.variable_names = names;
        result.values = new ArrayList<>();
        for (double[] row : data) {
            List<Double> values = new ArrayList<>();
            for (double x : row) values.add(x);
            Formatter.roundDoubles(values, digits);
            result.values.add(values);
        }
        result.counts = counts(table);
        return result;
    }

    static int checkDigits(Parameters p) {
        // Accepts 0 through 10 inclusive.
        if (p.digits < 0 || p.digits > 10) throw new IllegalArgumentException("illegal number of digits requested");
        return p.digits;
    }

    /**
     * The requested variables, or by default every column but members_count (only the numeric ones
     * when numericOnly). An unknown name, or a categorical one when numericOnly, throws.
     */
    static List<String> variableNames(DataSource dataSource, List<String> requested, boolean numericOnly) {
        String[] colNames = dataSource.getColNames();
        boolean[] isCategorical = dataSource.isCategorical();
        List<String> names = new ArrayList<>();
        // Only null selects the defaults. An empty list gives no variables, and a name listed
        // twice is kept twice.
        if (requested == null) {
            for (int j = 0; j < colNames.length; j++) {
                if (!colNames[j].equals("members_count") && !(numericOnly && isCategorical[j])) names.add(colNames[j]);
            }
            return names;
        }
        for (String name : requested) {
            int j = dataSource.getColIndex(name);
            // members_count is refused even though the data source has it as a column.
            if (j < 0 || name.equals("members_count")) throw new IllegalArgumentException("variable_names not found");
            if (numericOnly && isCategorical[j]) throw new IllegalArgumentException("variable_names must be numeric");
            names.add(name);
        }
        return names;
    }

    static Table aggregate(DataSource dataSource, List<String> names) {
        int[] colIndices = new int[names.size()];
        // The indices follow the order of names, duplicates included.
        for (int j = 0; j < colIndices.length; j++) colIndices[j] = dataSource.getColIndex(names.get(j));
        return dataSource.getAggregatedTable(colIndices);
    }

    /**
     * Row by variable matrix of the table in the order of names (looked up by name, since the
     * Aggregator may swap two columns): numbers, or category indices; NaN when missing.
     */
    static double[][] values(Table table, List<String> names) {
        double[][] data = new double[table.getNumRows()][names.size()];
        for (int j = 0; j < names.size(); j++) {
            int col = table.getColIndex(names.get(j));
            for (int i = 0; i < data.length; i++) {
                // Missing is checked first, so a missing categorical value never gets a category
                // lookup. Callers test for NaN to find missing entries.
                if (table.isMissing(i, col)) data[i][j] = Double.NaN;
                else if (table.isCategorical[col]) data[i][j] = table.getCategoryIndex(col, table.getStringValue(i, col));
                else data[i][j] = table.getDoubleValue(i, col);
            }
        }
        return data;
    }

    static List<Long> counts(Table table) {
        List<Long> counts = new ArrayList<>();
        // Rounded to the nearest whole count, in table row order.
        for (int i = 0; i < table.getNumRows(); i++) counts.add(Math.round(table.getCount(i)));
        return counts;
    }
}
