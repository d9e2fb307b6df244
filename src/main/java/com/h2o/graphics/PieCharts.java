/*
 * Pie chart of one variable, reusing BarCharts for the categories and counts.
 */
package com.h2o.graphics;

import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.results.BarChartsResult;
import com.h2o.results.PieChartsResult;

/**
 * The categories and counts of BarCharts, as the slices of a pie.
 */
public class PieCharts {
    DataSource dataSource;

    public PieCharts(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public PieChartsResult compute(Parameters parameters) {
        // All checks and errors come from BarCharts.compute; its lists are assigned to the pie
        // result, not copied.
        BarChartsResult bars = new BarCharts(dataSource).compute(parameters);
        PieChartsResult result = new PieChartsResult();
        result.variable_name = bars.variable_name;
        result.categories = bars.categories;
        result.counts = bars.counts;
        return result;
    }
}
