package com.h2o;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Random;

/**
 * Shared constants and mutable static settings used across the package. random is seeded from seed
 * once, when the class loads, so later changes to seed do not reseed it.
 */
public abstract class Globals {

	// machine precision for a double
	public final static double EPSILON = 1.0e-15;   
	
	// (1 + EPSILON) 
	public final static double ONE_PLUS_EPSILON = 1.0+EPSILON;
	
	// (1 - EPSILON) 
	public final static double ONE_MINUS_EPSILON = 1.0-EPSILON;
	
	// rough measure of numerical round off error for single floats
	public final static double FUZZ   = 1.0e-7;

	// a "large" FLOAT to use a SENTINEL VALUE; = 1.0e12; 
	public final static double BIG = 1.0e12;

	// log of MAXDOUBLE
	public final static double MAXLOG = 7.09782712893384e2;

	// ALPHA is the minimum significance level allowed by tests
	public final static double ALPHA = 0.01;
	
	// maximum (and default no.) of decimal digits for displaying any values of Double vars (e.g. coefficients)
	public static int DIGITS = 2;    
	public static int MAXDIGITS = 9; 
	
	// maximum no. of columns (vars) allowed in the input data file
	public static int MAXCOLUMNS = 50;
	
	// maximum no. of categories per categorical variable
	public static int MAXCATEGORIES = 100;
	
	public static int AGGREGATED_ROWS = 500;
	public static int NUMBER_1D_BINS = 100;
	public static int NUMBER_2D_BINS = 25;
	
	
	public static int MAXDIMENSIONS = 25;
	
	// random number generater seed
	public static int seed = 13579;
	
	// java.util.Random pseudo-random number generator
	public static Random random = new Random(seed);
	
	// locale
	public static Locale locale = Locale.US;
	
	// number format
	public final static NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
 
	
	// missing value representation for doubles and Strings
	public final static double MISSING_DOUBLE_VALUE = Double.NaN;
	/**
	 * isMissing(String) also treats null and whitespace-only text as missing.
	 */
	public final static String MISSING_STRING_VALUE = "";


	public Globals() {
		// empty
	}

	
	// missing value indicator for double values
	public static final boolean isMissing(double x) {
		// NaN never equals itself, so == cannot test for it.
		return Double.isNaN(x);
	}
	
	// missing value indicator for strings
	public static final boolean isMissing(String s) {
		if(s == null)
			return true;
		// "  " trims to empty, so it counts as missing.
		return (s.trim().length() == 0);
	}
	
	// returns true iff the weight is present and positive and the array has no missing values
	public static boolean isComplete(double[] x, double wt) {
		// The NaN check comes first because NaN <= 0 is false and would pass the next test.
		if (Globals.isMissing(wt))
			return false;
		if (wt <= 0)
			return false;
		// A null array counts as incomplete; an empty one with a positive weight is complete.
		if(x == null)
			return false;
		for(int j = 0; j < x.length; j++)
			if(Globals.isMissing(x[j]))
				return false;
		return true;
	}
	
}
