package com.h2o.graphics;

import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.results.BoxPlotsResult;

// SKELETON: to be written
public class BoxPlots {
    DataSource dataSource;

    public BoxPlots(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public BoxPlotsResult compute(Parameters parameters) {
        throw new UnsupportedOperationException("BoxPlots");
    }
}
