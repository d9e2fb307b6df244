/*
 * Fits a weighted straight line of one column on another over the aggregated table of the two.
 * compute sorts the rows by x, then makes a single pass that accumulates weighted means and
 * centred sums of squares and cross-products. It solves the small system with Solver and returns
 * observed and fitted values in x order. Row counts act as weights, or 1.0 when the table has no
 * count variable.
 */
package com.h2o.graphics;

import com.h2o.Globals;
import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.data.Formatter;
import com.h2o.data.Table;
import com.h2o.results.LinearRegressionsResult;
import com.h2o.util.Solver;
import com.h2o.util.Sorts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LinearRegressions {
    DataSource dataSource;
    Table table;
    Table aggregatedTable;
    int digits=Globals.DIGITS;

    int nRows;
    int nCols;

    public LinearRegressions(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public LinearRegressionsResult compute(Parameters parameters) {
        int yColIndex = -1;
        int xColIndex = -1;

        //parse parameters
        if (parameters != null) {
            // Only a positive digits replaces the precision, so 0 keeps the current one; the field
            // holds the value for later calls.
            if (parameters.digits > 0) digits = parameters.digits;
            if (parameters.y_variable_name != null) yColIndex = dataSource.getColIndex(parameters.y_variable_name);
            if (parameters.x_variable_name != null) xColIndex = dataSource.getColIndex(parameters.x_variable_name);

        }
//-- argument checks -----------------------------------------------
        if (digits < 0 || digits > 10) {throw new IllegalArgumentException("illegal number of digits requested");}
        if (xColIndex < 0 ) {throw new IllegalArgumentException("x_variable_name not found");}
        if (yColIndex < 0 ) {throw new IllegalArgumentException("y_variable_name not found");}

//-- do the computations --------------------------------------------

        aggregatedTable = dataSource.getAggregatedTable(new int[]{xColIndex,yColIndex});
        //-- punt on if too large or too small an aggregated dataset is generated
        if (aggregatedTable == null) { return null;} // table too big or too small

        nRows = aggregatedTable.getNumRows();
        nCols = aggregatedTable.getNumCols();
        // The aggregated table was requested as x then y, so they sit at positions 0 and 1.
        xColIndex=0;
        yColIndex=1;
        String[] colNames = aggregatedTable.getColNames();

        double[] counts = new double[nRows];
        double[] xdata = new double[nRows];
        double[] ydata = new double[nRows];

        //-- copy table counts and data            ---
        Arrays.fill(counts, 1.0);
        for (int i=0; i< nRows;  i++) {
            if (aggregatedTable.getCountVariableIndex() >= 0)  counts[i] = aggregatedTable.getCount(i);
            ydata[i] = aggregatedTable.getDoubleValue(i,yColIndex);
            xdata[i] = aggregatedTable.getDoubleValue(i,xColIndex);
        }

        // Fewer than three aggregated rows gives null instead of a fit.
        if (xdata == null || ydata == null || xdata.length < 3 || ydata.length < 3 || xdata.length != ydata.length) return null;

        LinearRegressionsResult linearResults = new LinearRegressionsResult();

        //-- copy data and sort on xdata ---
        int [] indices = Sorts.indexedDoubleArraySort(xdata);

        // Column 0 of each design row is the constant 1 for the intercept; column 1 is x.
        int nX = 2;

        double [][] x = new double[nRows][nX];
        double [] y = new double[nRows];
        double [] w = new double[nRows];
        for (int i=0; i<x.length; i++) {
            x[i][0] = 1.0;
            x[i][1] = xdata[indices[i]];
            y[i] = ydata[indices[i]];
            w[i] = counts[indices[i]];
        }

        double[] xmean = new double[nX];
        double xx[][] = new double [nX][nX];
        double[] xxDiag = new double[nX];
        double xy[] = new double[nX];
        double ymean = 0;
        double xd, yd;
        double yi, wi;
        double sumwt = 0.0;

        // Weighted running update: after each usable row, ymean and xmean are the weighted means
        // so far, and xx and xy hold weighted sums of squared and cross deviations from them. Rows
        // with a missing y or an incomplete x row are skipped.
        for (int i=0; i<nRows; i++) {
            wi = 1.0;
            if (w!=null) {wi = w[i];}
            if (!Globals.isMissing(y[i]) && Globals.isComplete(x[i], wi)) {
                yi = y[i];
                sumwt += wi;
                yd = wi * (yi-ymean);
                ymean += yd/sumwt;
                for (int j=1; j<nX; j++) {
                    xd = wi*(x[i][j]-xmean[j]);
                    xmean[j] += xd/sumwt;
                    xy[j] += xd*(yi-ymean);
                    for (int k=1; k<=j; k++) {
                        xx[k][j] += xd*(x[i][k]-xmean[k]);
                    }
                }
            }
        }
        for (int j=0; j<nX; j++) xxDiag[j] = xx[j][j];

        // The corner entry, never touched by the loop, becomes the total weight.
        xx[0][0] = sumwt;

        int pivot = Solver.symdet(xx);
        // A non-negative pivot from Solver.symdet makes the call return null with no fit.
        if (pivot >= 0) return null;

        for (int j=1; j<nX; j++) {
            xx[j][0] = xmean[j];
        }
        //-- solve system ---
        double[] coefficients = new double[nX];
        Solver.symsol(xx,xy,coefficients);
        // The intercept passes the line through the weighted means: a slope of 2 with means x 2
        // and y 4 gives 0, as for points (1,2), (2,4), (3,6).
        coefficients[0] = ymean - coefficients[1]*xmean[1]; //-- intercept

        //-- generate regression values
        List<Double> xValues = new ArrayList<Double>();
        List<Double> yValues = new ArrayList<Double>();
        List<Double> predicted = new ArrayList<Double>();


        // Fitted values are produced for every row, including rows the fit skipped, and all three
        // lists are then rounded in place to digits.
        for (int i=0; i<nRows; i++) {
            xValues.add(x[i][1]);
            yValues.add(y[i]);
            double yhat = coefficients[1]*x[i][1]+coefficients[0];
            predicted.add(yhat);
        }
        Formatter.roundDoubles(xValues,digits);
        Formatter.roundDoubles(yValues,digits);
        Formatter.roundDoubles(predicted,digits);


//-- send to client ----------------------------------------------

        linearResults.x_variable_name = colNames[xColIndex];
        linearResults.y_variable_name = colNames[yColIndex];
        linearResults.x_values = xValues;
        linearResults.y_values = yValues;
        linearResults.predicted_values = predicted;
        return linearResults;
    }
}
