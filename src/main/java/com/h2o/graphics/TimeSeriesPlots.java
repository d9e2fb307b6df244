package com.h2o.graphics;

import com.h2o.Globals;
import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.data.Formatter;
import com.h2o.data.Table;
import com.h2o.results.TimeSeriesPlotsResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Numeric series against a time or order variable, read unaggregated: the series themselves, or
 * their autocorrelations ("acf"), partial autocorrelations ("pacf") or the cross-correlations of
 * the first two series ("ccf"). Rows run in the order of a numeric x, in file order otherwise;
 * rows missing x or any of the series used are left out.
 */
public class TimeSeriesPlots {
    /**
     * digits outlives one call: a later call whose parameters carry no digits keeps the value set
     * by the previous call.
     */
    DataSource dataSource;
    int digits = Globals.DIGITS;

    public TimeSeriesPlots(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public TimeSeriesPlotsResult compute(Parameters parameters) {
        int xColIndex = -1;
        String xName = null;
        String subtype = null;
        List<String> yNames = new ArrayList<>();

        if (parameters != null) {
            if (parameters.digits != null) digits = parameters.digits;
            xName = parameters.x_variable_name;
            // getColIndex gives a negative index for an unknown name, which the check below turns
            // into an error.
            if (xName != null) xColIndex = dataSource.getColIndex(xName);
            if (parameters.y_variable_names != null) yNames.addAll(parameters.y_variable_names);
            subtype = parameters.subtype;
        }
//-- argument checks -----------------------------------------------
        if (digits < 0 || digits > 10) throw new IllegalArgumentException("illegal number of digits requested");
        if (xColIndex < 0) throw new IllegalArgumentException("x_variable_name not found");
        boolean ccf = Parameters.JSON_CCF.equals(subtype);
        if (subtype != null && !ccf && !subtype.equals(Parameters.JSON_ACF) && !subtype.equals(Parameters.JSON_PACF))
            throw new IllegalArgumentException("illegal subtype");
        if (yNames.size() < (ccf ? 2 : 1)) throw new IllegalArgumentException("y_variable_names not found");
        // Only the first two series are used for ccf; the names in the result are trimmed to
        // match.
        if (ccf) yNames = new ArrayList<>(yNames.subList(0, 2));
        int nY = yNames.size();
        int[] colIndices = new int[nY + 1];
        colIndices[0] = xColIndex;
        for (int j = 0; j < nY; j++) {
            colIndices[j + 1] = dataSource.getColIndex(yNames.get(j));
            if (colIndices[j + 1] < 0) throw new IllegalArgumentException("y_variable_names not found");
            if (dataSource.isCategorical()[colIndices[j + 1]]) throw new IllegalArgumentException("y_variable_names must be numeric");
        }

//-- rows in x order, complete ones only ----------------------------
        // Columns are looked up by name: with two columns Aggregator may swap them.
        Table table = dataSource.getTable(colIndices);
        int xCol = table.getColIndex(xName);
        boolean xIsCategorical = table.isCategorical()[xCol];
        // Only a numeric x is sorted; a categorical x keeps the file order of the rows.
        if (!xIsCategorical) table.sort(xCol);
        int[] yCols = new int[nY];
        for (int j = 0; j < nY; j++) yCols[j] = table.getColIndex(yNames.get(j));

        int nRows = table.getNumRows();
        List<Object> xValues = new ArrayList<>();
        double[][] y = new double[nY][nRows];
        int n = 0;
        for (int i = 0; i < nRows; i++) {
            if (table.isMissing(i, xCol)) continue;
            boolean complete = true;
            for (int j = 0; j < nY; j++) {
                // A row is written into slot n before it is known to be complete; an incomplete
                // row is overwritten by the next one because n does not advance.
                y[j][n] = table.getDoubleValue(i, yCols[j]);
                if (Globals.isMissing(y[j][n])) complete = false;
            }
            if (!complete) continue;
            xValues.add(xIsCategorical ? table.getStringValue(i, xCol)
                : (Object) Formatter.roundDouble(table.getDoubleValue(i, xCol), digits));
            n++;
        }

//-- the series or their correlations --------------------------------
        List<List<Double>> yValues = new ArrayList<>();
        if (subtype == null) {
            for (int j = 0; j < nY; j++) {
                List<Double> series = new ArrayList<>();
                for (int i = 0; i < n; i++) series.add(y[j][i]);
                yValues.add(series);
            }
        } else {
            // Number of lags: 10*log10(n), at most n-1 and never negative. For example, n = 100
            // gives 20 lags, n = 5 gives 4 and n = 1 gives 0.
            int nLags = Math.max(0, Math.min(n - 1, (int) (10.0 * Math.log10(n))));
            // Centring in place makes lagSum a sum of cross products about the means; the raw
            // values are not needed after this.
            for (int j = 0; j < nY; j++) centre(y[j], n);
            // For correlations the x values become lags, running -nLags..nLags for ccf and
            // 0..nLags otherwise.
            xValues = new ArrayList<>();
            for (int k = ccf ? -nLags : 0; k <= nLags; k++) xValues.add(k);
            if (ccf) {
                // Cross-correlation at lag k pairs x_t with y_{t+k} (x the first series, y the
                // second), normalised by n*sd_x*sd_y: a peak at k > 0 means the first series leads.
                List<Double> r = new ArrayList<>();
                double norm = Math.sqrt(lagSum(y[0], y[0], n, 0) * lagSum(y[1], y[1], n, 0));
                for (int k = -nLags; k <= nLags; k++) r.add(lagSum(y[0], y[1], n, k) / norm);
                yValues.add(r);
            } else {
                for (int j = 0; j < nY; j++) {
                    double[] r = new double[nLags + 1];
                    // Dividing by the lag-0 sum makes r[0] exactly 1. Every lag uses the same
                    // denominator, although fewer terms enter at larger k.
                    for (int k = 0; k <= nLags; k++) r[k] = lagSum(y[j], y[j], n, k) / lagSum(y[j], y[j], n, 0);
                    yValues.add(subtype.equals(Parameters.JSON_PACF) ? pacf(r) : toList(r));
                }
            }
        }
        // Rounding comes last, after every correlation has been computed at full precision.
        for (List<Double> list : yValues) Formatter.roundDoubles(list, digits);

        TimeSeriesPlotsResult result = new TimeSeriesPlotsResult();
        result.x_variable_name = xName;
        result.y_variable_names = yNames;
        result.subtype = subtype;
        result.x_values = xValues;
        result.y_values = yValues;
        return result;
    }

    /**
     * Subtracts the mean of the first n entries; entries from n on are neither read nor changed.
     */
    private static void centre(double[] a, int n) {
        double mean = 0;
        for (int i = 0; i < n; i++) mean += a[i];
        mean /= n;
        for (int i = 0; i < n; i++) a[i] -= mean;
    }

    /** Sum over t of a[t]*b[t+k], for the t where both lie within the first n. */
    private static double lagSum(double[] a, double[] b, int n, int k) {
        double sum = 0;
        // t runs over max(0,-k) <= t and t+k < n. For example, n = 5 and k = 2 gives t = 0..2, and
        // k = -2 gives t = 2..4.
        for (int t = Math.max(0, -k); t < n && t + k < n; t++) sum += a[t] * b[t + k];
        return sum;
    }

    /** Partial autocorrelations from autocorrelations r[0..L] by the Durbin-Levinson recursion. */
    private static List<Double> pacf(double[] r) {
        int nLags = r.length - 1;
        List<Double> result = new ArrayList<>();
        result.add(1.0);
        double[] phi = new double[nLags + 1];
        // previous holds the coefficients of the order k-1 fit; phi holds the order-k coefficients
        // being built.
        double[] previous = new double[nLags + 1];
        for (int k = 1; k <= nLags; k++) {
            double num = r[k];
            double den = 1.0;
            for (int j = 1; j < k; j++) {
                num -= previous[j] * r[k - j];
                den -= previous[j] * r[j];
            }
            // phi[k] has to be set before the update below, which reads it.
            phi[k] = num / den;
            for (int j = 1; j < k; j++) phi[j] = previous[j] - phi[k] * previous[k - j];
            // Only entries 0..k are copied; higher entries are not yet in use.
            System.arraycopy(phi, 0, previous, 0, k + 1);
            result.add(phi[k]);
        }
        return result;
    }

    private static List<Double> toList(double[] a) {
        List<Double> list = new ArrayList<>();
        for (double x : a) list.add(x);
        return list;
    }
}
