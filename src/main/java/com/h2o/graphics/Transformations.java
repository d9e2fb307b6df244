package com.h2o.graphics;

import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.results.TransformationsResult;

// SKELETON: to be written
public class Transformations {
    DataSource dataSource;

    public Transformations(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public TransformationsResult compute(Parameters parameters) {
        throw new UnsupportedOperationException("Transformations");
    }
}
