package com.h2o.graphics;

import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.results.ParallelCoordinatesResult;

// SKELETON: to be written
public class ParallelCoordinates {
    DataSource dataSource;

    public ParallelCoordinates(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public ParallelCoordinatesResult compute(Parameters parameters) {
        throw new UnsupportedOperationException("ParallelCoordinates");
    }
}
