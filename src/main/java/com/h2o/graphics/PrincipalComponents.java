package com.h2o.graphics;

import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.results.PrincipalComponentsResult;

// SKELETON: to be written
public class PrincipalComponents {
    DataSource dataSource;

    public PrincipalComponents(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public PrincipalComponentsResult compute(Parameters parameters) {
        throw new UnsupportedOperationException("PrincipalComponents");
    }
}
