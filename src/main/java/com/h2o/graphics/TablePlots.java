package com.h2o.graphics;

import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.results.TablePlotsResult;

// SKELETON: to be written
public class TablePlots {
    DataSource dataSource;

    public TablePlots(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public TablePlotsResult compute(Parameters parameters) {
        throw new UnsupportedOperationException("TablePlots");
    }
}
