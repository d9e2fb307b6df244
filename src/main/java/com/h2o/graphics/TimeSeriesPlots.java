package com.h2o.graphics;

import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.results.TimeSeriesPlotsResult;

// SKELETON: to be written
public class TimeSeriesPlots {
    DataSource dataSource;

    public TimeSeriesPlots(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public TimeSeriesPlotsResult compute(Parameters parameters) {
        throw new UnsupportedOperationException("TimeSeriesPlots");
    }
}
