package com.h2o.graphics;

import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.results.PieChartsResult;

// SKELETON: to be written
public class PieCharts {
    DataSource dataSource;

    public PieCharts(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public PieChartsResult compute(Parameters parameters) {
        throw new UnsupportedOperationException("PieCharts");
    }
}
