package com.h2o.graphics;

import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.results.DistributionPlotsResult;

// SKELETON: to be written
public class DistributionPlots {
    DataSource dataSource;

    public DistributionPlots(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public DistributionPlotsResult compute(Parameters parameters) {
        throw new UnsupportedOperationException("DistributionPlots");
    }
}
