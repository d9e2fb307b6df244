package com.h2o.graphics;

import com.h2o.Globals;
import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.data.Formatter;
import com.h2o.data.Table;
import com.h2o.results.LoessRegressionsResult;
import com.h2o.util.Sorts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Compute Loess regressions for a vector of x-values and a vector of y-values
 */

public class LoessRegressions { 
	
	/**
	 * Filled by the constructor; compute reads its columns through it on every call.
	 */
	DataSource dataSource;
	Table table, aggregatedTable;
	
	int digits = Globals.DIGITS;
	int nRows, nCols;
	
	
	/**
	 * Constructor
	 *  
	 * @param dataSource, the source of the data, e.g. a file handler
	 */
	public LoessRegressions (DataSource dataSource){
		this.dataSource = dataSource;
	}

	private double bandwidth = 0.75;
	private int iterations = 5;
	
	/**
	 * Compute Loess regressions 
	 * @param parameters Parameters object containing identities of variables to be used, as well as the number of digits desired and bandwidth.
	 * @return LoessRegressionsResult Results object containing vectors of the x-values, the y-values and the corresponding predicted y-values.
	 */
	public LoessRegressionsResult compute(Parameters parameters) {
		
		int yColIndex = 0, xColIndex = 0; 

		if (parameters != null) {
			if (parameters.digits.intValue() > 0) this.digits = parameters.digits;
			if (parameters.y_variable_name != null){
				yColIndex = dataSource.getColIndex(parameters.y_variable_name);
			}
			// An unknown y name falls back to the first column instead of failing, and x below
			// does the same.
			if (yColIndex == -1) yColIndex = 0;
			xColIndex = dataSource.getColIndex(parameters.x_variable_name);
			if (xColIndex == -1) xColIndex = 0;
			if (parameters.bandwidth != null) this.bandwidth = parameters.bandwidth;
		}		
		if (digits < 0 || digits > 10) throw new IllegalArgumentException("illegal number of digits requested");		
		if (bandwidth <= 0. || bandwidth > 1.) throw new IllegalArgumentException("illegal bandwidth");
		
		if (xColIndex < 0) throw new IllegalArgumentException("x_variable_name not found");
		
		if (yColIndex < 0) throw new IllegalArgumentException("y_variable_name not found");
				
		// The aggregated table holds only the two requested columns, x first and y second, which
		// is why the indices are reset to 0 and 1 below.
		aggregatedTable = dataSource.getAggregatedTable(new int [] {xColIndex, yColIndex});
		
		if (aggregatedTable == null) return null;
			
		int nRows = aggregatedTable.getNumRows();
		xColIndex = 0; 
		yColIndex = 1;
		nCols = aggregatedTable.getNumCols();
		
		String [] colNames = aggregatedTable.getColNames();
		
		double [] counts = new double [nRows];
		double [] xdata = new double [nRows];
		double [] ydata = new double [nRows];
		Arrays.fill(counts, 1.0);
		for (int i=0; i<nRows; i++) {
			// When the table carries a count column, each row's count becomes its frequency
			// weight; otherwise every row counts once.
			if (aggregatedTable.getCountVariableIndex() >= 0) counts[i] = aggregatedTable.getCount(i);
			ydata[i] = aggregatedTable.getDoubleValue(i, yColIndex);
			xdata[i] = aggregatedTable.getDoubleValue(i, xColIndex);
			
		}
						
		// Fewer than three rows yields null and no fit.
		if (xdata == null 
				|| ydata == null 
				|| xdata.length < 3 
				|| ydata.length < 3 
				|| xdata.length != ydata.length) return null;
		
		// The window logic needs ascending x; y and counts go through the same permutation so each
		// pair stays together.
		int[] indices = Sorts.indexedDoubleArraySort(xdata);
		double [] x = new double[nRows];
		double [] y = new double[nRows];
		double [] frequencies = new double[nRows];
		for (int i=0; i<x.length; i++) {
			x[i] = xdata[indices[i]];
			y[i] = ydata[indices[i]];
			frequencies[i] = counts[indices[i]];
		}
	    // Initialize all fitted values to zero.
	    // Look at only bandwidth of the data at a time.
	    // n * bandwidth is the number of neighbors
	    // to consider in the local regression; a fit needs at least two.
	    int neighbors = (int) (bandwidth * nRows);
	    if (neighbors < 2) throw new IllegalArgumentException("bandwidth too small for " + nRows + " rows");

	    double[] estimates = new double[nRows];
	    double[] residuals = new double[nRows];
	    double[] sortedResiduals = new double[nRows];

	    // Initialize all robustness weights to 1.
	    double[] weights = new double[nRows];
	    Arrays.fill(weights, 1.0);
	    for (int iteration = 0; iteration < iterations; iteration++) {
	      // Each robustness pass restarts the window at the leftmost points.
	      int[] window = {0, neighbors - 1};
	            
	      for (int i = 0; i < nRows; i++) {
	        double xi = x[i];
	        if (i > 0) {
	          // Slides right only while the next usable point beyond the right end is closer to xi
	          // than the left end, so the window keeps its size.
	          moveWindow(x, frequencies, i, window);
	        }        
	        int left = window[0];
	        int right = window[1];


	        // The window is [left, right], inclusive; the distance
	        // to its farther end scales the tricube weights.
	        int limit;
	        // Scaling by the farther end keeps every scaled distance within [0, 1], as tricube
	        // requires.
	        if ((x[i] - x[left]) > (x[right] - x[i])) {
	          limit = left;
	        } else {
	          limit = right;
	        }
	        double sumWeights = 0;
	        double sumX = 0;
	        double sumXSquared = 0;
	        double sumY = 0;
	        double sumXY = 0;
	        double denom = Math.abs(1.0 / (x[limit] - xi));
	        for (int k = left; k <= right; k++) {
	          double xk = x[k];
	          double yk = y[k];
	          double dist = xk - xi;
	          // With x sorted, points left of i have xk <= xi, so the distance stays non-negative.
	          if (k < i) {
	            dist = xi - xk;
	          }
	          // Combines distance, the previous pass's robustness weight and the row's frequency.
	          double wt = tricube(dist * denom) * weights[k] * frequencies[k];
	          double xkw = xk * wt;
	          sumWeights += wt;
	          sumX += xkw;
	          sumXSquared += xk * xkw;
	          sumY += yk * wt;
	          sumXY += yk * xkw;
	        }

	        double meanX = sumX / sumWeights;
	        double meanY = sumY / sumWeights;
	        double meanXY = sumXY / sumWeights;
	        double meanXSquared = sumXSquared / sumWeights;

	        double[] coef = new double[2];
	        // When x barely varies inside the window, the fit becomes a flat line at the weighted
	        // mean of y.
	        if (Math.sqrt(Math.abs(meanXSquared - meanX * meanX)) < Globals.FUZZ) {
		          coef[1] = 0;
		        } else {
		          coef[1] = (meanXY - meanX * meanY) /
		            (meanXSquared - meanX * meanX);
		        }

	        coef[0] = meanY - coef[1] * meanX;
	        estimates[i] = coef[1]*xi+coef[0];
	        residuals[i] = Math.abs(y[i] - estimates[i]);
	      }
	      System.arraycopy(residuals, 0, sortedResiduals, 0, nRows);
	      Arrays.sort(sortedResiduals);
	      // Index nRows / 2, e.g. 7 rows use index 3; with an even count the upper middle value is
	      // taken.
	      double medianResidual = sortedResiduals[nRows / 2];
	      // A zero median residual ends the passes with the current estimates and keeps the
	      // division below from using zero.
	      if (Math.abs(medianResidual) < Double.MIN_NORMAL) break;
	      for (int i = 0; i < nRows; i++) {
	        // Bisquare weights: a residual of 6 medians or more gets weight 0; median 2 and
	        // residual 6 give arg 0.5 and weight 0.5625.
	        double arg = residuals[i] / (6 * medianResidual);
	        if (arg >= 1) {
	          weights[i] = 0;
	        } else {
	          double w = 1 - arg * arg;
	          weights[i] = w * w;
	        }
	      }
	    }
	    List<Double> xValues = new ArrayList<Double>();
	    List<Double> yValues = new ArrayList<Double>();
	    List<Double> predicted = new ArrayList<Double>();
	    
	    for (int i=0; i<nRows; i++){
	    	xValues.add(x[i]);
	    	yValues.add(y[i]);
	    	predicted.add(estimates[i]);
	    }
		// Rounding happens only after fitting, so it never feeds back into the estimates.
		Formatter.roundDoubles(xValues, digits);
		Formatter.roundDoubles(yValues, digits);
		Formatter.roundDoubles(predicted, digits);
						
		LoessRegressionsResult loess = new LoessRegressionsResult();
		loess.x_variable_name = colNames[xColIndex];
		loess.y_variable_name = colNames[yColIndex];
		loess.x_values = xValues;
		loess.y_values = yValues; 
		loess.predicted_values = predicted;
		

		return loess;
	}
	
	  /**
	   * Advance the current window to the next point.
	   * (and account for increased frequencies)
	   *
	   * @param xval X-values.
	   * @param weights Frequencies (weights) (may be floats or other non-negative numbers).
	   * @param i Index of the current point
	   * @param window Current window
	   */
	  private void moveWindow(double[] xval, double[] weights,
	                                 int i,
	                                 int[] window) {
	    int left = window[0]; 
	    int right = window[1];
	
		int nextRight = nextNonzeroWeight(weights, right);
		if (nextRight < xval.length &&
		    xval[nextRight] - xval[i] < xval[i] - xval[left]) {
		  // Both ends move to the next point with non-zero frequency, so zero-count rows are
		  // stepped over.
		  int nextLeft = nextNonzeroWeight(weights, window[0]);
		  window[0] = nextLeft;
		  window[1] = nextRight;
		}
	  }

	  /**
	   * Find the index of the next point with non-zero weight.
	   *
	   * @param weights Frequencies
	   * @param i Index of the current point
	   * @return the index of the next point with non-zero weight.
	   */
	  private int nextNonzeroWeight(double[] weights, int i) 	  {
	    // Returns weights.length when no later non-zero weight exists; the caller checks that
	    // bound.
	    int j = i + 1;
		    while (j < weights.length &&
		           weights[j] == 0) {
		      ++j;
		    }
		    return j;
		  }


	  /**
	   * Gives 1 at 0, 0 at 1, and 0.875 cubed, about 0.67, at 0.5.
	   */
	  private double tricube(double x) {
		    // Assume 0 <= abs(x) <= 1
		    double tmp = 1 - x * x * x;
		    return tmp * tmp * tmp;
	  }
}
