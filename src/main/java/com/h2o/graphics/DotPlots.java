package com.h2o.graphics;

import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.results.DotplotsResult;

// SKELETON: to be written
public class DotPlots {
    DataSource dataSource;

    public DotPlots(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public DotplotsResult compute(Parameters parameters) {
        throw new UnsupportedOperationException("DotPlots");
    }
}
