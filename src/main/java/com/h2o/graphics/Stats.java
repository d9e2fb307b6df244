package com.h2o.graphics;

import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.results.StatsResult;

// SKELETON: to be written
public class Stats {
    DataSource dataSource;

    public Stats(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public StatsResult compute(Parameters parameters) {
        throw new UnsupportedOperationException("Stats");
    }
}
