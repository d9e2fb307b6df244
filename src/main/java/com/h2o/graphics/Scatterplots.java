/*
 * Lists the aggregated (x, y) pairs of two variables with their counts, as three aligned lists.
 * Pairs with a missing value are skipped, and each value is shown as its category or as a rounded
 * number.
 */
package com.h2o.graphics;

import com.h2o.Globals;
import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.data.Formatter;
import com.h2o.data.Table;
import com.h2o.results.ScatterplotsResult;

import java.util.ArrayList;

/**
 * The aggregated (x, y) pairs with their counts; a categorical value is given as its category and
 * a numeric one rounded to digits. Pairs with a missing value are left out.
 */
public class Scatterplots {
    DataSource dataSource;
    /**
     * An instance field, so digits set by one call stays for later calls on the same object.
     */
    int digits = Globals.DIGITS;

    public Scatterplots(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public ScatterplotsResult compute(Parameters parameters) {
        String xName = null;
        String yName = null;
        if (parameters != null) {
            if (parameters.digits != null) digits = parameters.digits;
            xName = parameters.x_variable_name;
            yName = parameters.y_variable_name;
        }
        if (digits < 0 || digits > 10) throw new IllegalArgumentException("illegal number of digits requested");
        int xColIndex = dataSource.getColIndex(xName);
        int yColIndex = dataSource.getColIndex(yName);
        // members_count is refused, since it holds the aggregation counts rather than a data
        // variable.
        if (xColIndex < 0 || xName.equals("members_count")) throw new IllegalArgumentException("x_variable_name not found");
        if (yColIndex < 0 || yName.equals("members_count")) throw new IllegalArgumentException("y_variable_name not found");

        Table table = dataSource.getAggregatedTable(new int[]{xColIndex, yColIndex});
        ScatterplotsResult result = new ScatterplotsResult();
        result.x_variable_name = xName;
        result.y_variable_name = yName;
        result.x_values = new ArrayList<Object>();
        result.y_values = new ArrayList<Object>();
        result.counts = new ArrayList<Long>();
        // A null table yields the names and empty lists rather than null.
        if (table == null) return result;

        // Aggregator may put a categorical y column first, so columns are found by name.
        int xCol = table.getColIndex(xName);
        int yCol = table.getColIndex(yName);
        for (int i = 0; i < table.getNumRows(); i++) {
            // Skipping the whole row keeps x_values, y_values and counts the same length.
            if (table.isMissing(i, xCol) || table.isMissing(i, yCol)) continue;
            result.x_values.add(value(table, i, xCol));
            result.y_values.add(value(table, i, yCol));
            result.counts.add(Math.round(table.getCount(i)));
        }
        return result;
    }

    /**
     * Rounding uses the instance digits, which compute checks first.
     */
    private Object value(Table table, int row, int col) {
        if (table.isCategorical()[col]) return table.getStringValue(row, col);
        return Formatter.roundDouble(table.getDoubleValue(row, col), digits);
    }
}
