package com.h2o.graphics;

import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.results.AutoVizResult;

// SKELETON: to be written
public class AutoViz {
    DataSource dataSource;

    public AutoViz(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public AutoVizResult compute(Parameters parameters) {
        throw new UnsupportedOperationException("AutoViz");
    }
}
