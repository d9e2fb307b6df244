/*
 * Computes principal components of numeric variables from their aggregated rows, with each row
 * weighted by its count. It builds a pairwise weighted correlation matrix and eigen-decomposes it
 * with Commons Math. It then sorts the components by eigenvalue and normalizes the sign of the
 * leading eigenvectors. Finally it standardizes the rows and projects them onto those vectors to
 * get each row's scores.
 */
package com.h2o.graphics;

import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.data.Formatter;
import com.h2o.data.Table;
import com.h2o.results.PrincipalComponentsResult;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.EigenDecomposition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Principal components of the weighted correlation matrix of numeric variables over the aggregated
 * rows: eigenvalues largest first, the eigenvectors of the first components, and each row's scores.
 */
public class PrincipalComponents {
    DataSource dataSource;

    public PrincipalComponents(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public PrincipalComponentsResult compute(Parameters parameters) {
        Parameters p = parameters != null ? parameters : new Parameters();
        int digits = ParallelCoordinates.checkDigits(p);
        List<String> names = ParallelCoordinates.variableNames(dataSource, p.variable_names, true);
        int nVars = names.size();
        // Must lie between 1 and the number of variables, since each component is one eigenvector
        // of an nVars-by-nVars matrix.
        int nComponents = p.number_of_components;
        if (nComponents < 1 || nComponents > nVars) throw new IllegalArgumentException("illegal number_of_components requested");
        Table table = ParallelCoordinates.aggregate(dataSource, names);
        if (table == null) return null;

        double[][] x = ParallelCoordinates.values(table, names);
        int nRows = x.length;
        double[] w = new double[nRows];
        // Row counts serve as weights, so an aggregated row stands for all the members it holds.
        for (int i = 0; i < nRows; i++) w[i] = table.getCount(i);

        // Correlations over the rows where both values are present; 0 where undefined.
        double[][] r = new double[nVars][nVars];
        // Only k < j is computed; each value is mirrored across the diagonal to keep the matrix
        // symmetric.
        for (int j = 0; j < nVars; j++) {
            r[j][j] = 1.0;
            for (int k = 0; k < j; k++) {
                double sw = 0, mj = 0, mk = 0;
                for (int i = 0; i < nRows; i++) {
                    if (Double.isNaN(x[i][j]) || Double.isNaN(x[i][k])) continue;
                    sw += w[i]; mj += w[i] * x[i][j]; mk += w[i] * x[i][k];
                }
                // If no row has both values present, sw is 0 and the means are NaN, which ends in
                // rjk being NaN and stored as 0.
                mj /= sw; mk /= sw;
                double sjk = 0, sjj = 0, skk = 0;
                for (int i = 0; i < nRows; i++) {
                    if (Double.isNaN(x[i][j]) || Double.isNaN(x[i][k])) continue;
                    double dj = x[i][j] - mj, dk = x[i][k] - mk;
                    sjk += w[i] * dj * dk; sjj += w[i] * dj * dj; skk += w[i] * dk * dk;
                }
                // A constant column makes sjj or skk zero, so rjk is 0/0 = NaN and becomes 0
                // below.
                double rjk = sjk / Math.sqrt(sjj * skk);
                r[j][k] = r[k][j] = Double.isNaN(rjk) ? 0.0 : rjk;
            }
        }

        EigenDecomposition eigen = new EigenDecomposition(new Array2DRowRealMatrix(r));
        final double[] lambda = eigen.getRealEigenvalues();
        Integer[] order = new Integer[nVars];
        for (int c = 0; c < nVars; c++) order[c] = c;
        // The comparator puts the largest eigenvalue first. For lambda {0.4, 2.1, 0.5}, order
        // becomes {1, 2, 0}.
        Arrays.sort(order, (a, b) -> Double.compare(lambda[b], lambda[a]));

        // Eigenvectors of the first components. An eigenvector's sign is arbitrary, so it is
        // flipped to make its largest-magnitude entry (the first such) positive.
        double[][] vectors = new double[nComponents][];
        for (int c = 0; c < nComponents; c++) {
            double[] v = eigen.getEigenvector(order[c]).toArray();
            int big = 0;
            // The strict > keeps the first index when two entries tie in magnitude.
            for (int j = 1; j < nVars; j++) if (Math.abs(v[j]) > Math.abs(v[big])) big = j;
            if (v[big] < 0) for (int j = 0; j < nVars; j++) v[j] = -v[j];
            vectors[c] = v;
        }

        // Standardize with the weighted mean and standard deviation of the present values; a
        // missing value is taken as the mean (z = 0).
        for (int j = 0; j < nVars; j++) {
            double sw = 0, mean = 0, ss = 0;
            for (int i = 0; i < nRows; i++) if (!Double.isNaN(x[i][j])) { sw += w[i]; mean += w[i] * x[i][j]; }
            // This divides by the weight sum (population form), unlike the sample form used for
            // the correlations' scale-free ratio.
            mean /= sw;
            for (int i = 0; i < nRows; i++) if (!Double.isNaN(x[i][j])) ss += w[i] * (x[i][j] - mean) * (x[i][j] - mean);
            double sd = Math.sqrt(ss / sw);
            // A zero standard deviation would divide by zero, so a constant column is set to z = 0
            // everywhere.
            for (int i = 0; i < nRows; i++) x[i][j] = Double.isNaN(x[i][j]) || sd == 0 ? 0.0 : (x[i][j] - mean) / sd;
        }

        PrincipalComponentsResult result = new PrincipalComponentsResult();
        result.variable_names = names;
        result.eigenvalues = new ArrayList<>();
        // All nVars eigenvalues are reported, but loadings and scores cover only the first
        // nComponents.
        for (int c = 0; c < nVars; c++) result.eigenvalues.add(lambda[order[c]]);
        Formatter.roundDoubles(result.eigenvalues, digits);
        result.loadings = new ArrayList<>();
        for (double[] v : vectors) {
            List<Double> loading = new ArrayList<>();
            for (double vj : v) loading.add(vj);
            Formatter.roundDoubles(loading, digits);
            result.loadings.add(loading);
        }
        result.scores = new ArrayList<>();
        for (double[] z : x) {
            List<Double> scores = new ArrayList<>();
            for (double[] v : vectors) {
                double s = 0;
                // A row's score on a component is the dot product of its standardized values with
                // that eigenvector; missing entries add nothing because they are 0.
                for (int j = 0; j < nVars; j++) s += z[j] * v[j];
                scores.add(s);
            }
            Formatter.roundDoubles(scores, digits);
            result.scores.add(scores);
        }
        result.counts = ParallelCoordinates.counts(table);
        return result;
    }
}
