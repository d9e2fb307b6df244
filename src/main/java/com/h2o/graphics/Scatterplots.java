package com.h2o.graphics;

import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.results.ScatterplotsResult;

// SKELETON: to be written
public class Scatterplots {
    DataSource dataSource;

    public Scatterplots(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public ScatterplotsResult compute(Parameters parameters) {
        throw new UnsupportedOperationException("Scatterplots");
    }
}
