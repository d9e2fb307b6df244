package com.h2o.graphics;

import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.results.BarChartsResult;

// SKELETON: to be written
public class BarCharts {
    DataSource dataSource;

    public BarCharts(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public BarChartsResult compute(Parameters parameters) {
        throw new UnsupportedOperationException("BarCharts");
    }
}
