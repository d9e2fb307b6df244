package com.h2o.graphics;

import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.results.OutliersResult;

// SKELETON: to be written
public class Outliers {
    DataSource dataSource;

    public Outliers(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public OutliersResult compute(Parameters parameters) {
        throw new UnsupportedOperationException("Outliers");
    }
}
