package com.h2o.graphics;

import com.h2o.Globals;
import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.data.Formatter;
import com.h2o.data.Table;
import com.h2o.results.DotplotsResult;
import com.h2o.util.Sorts;

import java.util.ArrayList;

/**
 * Dot-density plot of one numeric variable: the values in ascending order are grouped into
 * stacks; a stack starts at its first value and takes the following values within one dot width,
 * (max - min) / Globals.NUMBER_1D_BINS, of it. Each stack is placed at its weighted mean and
 * its height is its total count.
 */
public class DotPlots {
    DataSource dataSource;
    int digits = Globals.DIGITS;

    public DotPlots(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public DotplotsResult compute(Parameters parameters) {
        int colIndex = -1;
        if (parameters != null) {
            if (parameters.digits != null) digits = parameters.digits;
            if (parameters.variable_name != null) colIndex = dataSource.getColIndex(parameters.variable_name);
        }
        if (digits < 0 || digits > 10) throw new IllegalArgumentException("illegal number of digits requested");
        // colIndex is -1 when parameters or variable_name is null, so equals is only reached when
        // both are set.
        if (colIndex < 0 || parameters.variable_name.equals("members_count"))
            throw new IllegalArgumentException("variable_name not found");

        Table table = dataSource.getAggregatedTable(new int[]{colIndex});
        DotplotsResult result = new DotplotsResult();
        result.variable_name = parameters.variable_name;
        result.x_values = new ArrayList<Double>();
        result.counts = new ArrayList<Long>();
        // A null table gives the variable name with empty lists.
        if (table == null) return result;

        int nRows = table.getNumRows();
        double[] x = new double[nRows];
        for (int i = 0; i < nRows; i++) x[i] = table.getDoubleValue(i, 0);
        int[] index = Sorts.indexedDoubleArraySort(x);
        double[] limits = table.getDataLimits(0);
        double width = (limits[1] - limits[0]) / Globals.NUMBER_1D_BINS;

        // index puts missing values last, so the loop stops at the first one.
        for (int i = 0; i < nRows && !Globals.isMissing(x[index[i]]); ) {
            double start = x[index[i]];
            double count = 0, sum = 0;
            // The start value always joins its own stack, so the outer loop always advances. With
            // width 1, the values 1.0, 1.4, 2.1 give the stacks {1.0, 1.4} and {2.1}. A value
            // exactly one width away still joins. With zero width, only equal values join.
            for (; i < nRows && x[index[i]] <= start + width; i++) {
                count += table.getCount(index[i]);
                sum += table.getCount(index[i]) * x[index[i]];
            }
            result.x_values.add(sum / count);
            result.counts.add(Math.round(count));
        }
        // Only the positions are rounded; the counts are already whole.
        Formatter.roundDoubles(result.x_values, digits);
        return result;
    }
}
