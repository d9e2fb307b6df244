package com.h2o.graphics;

import com.h2o.Globals;
import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.data.Formatter;
import com.h2o.data.Table;
import com.h2o.results.NetworksResult;
import com.h2o.util.Correlations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Compute all pairwise asymmetrical correlations among a set of variables for drawing a network diagram.
 */
public class Networks {
	
	DataSource dataSource;
	Table table, aggregatedTable;
	
	int digits = Globals.DIGITS;
	int nRows, nCols;
		
	/**
	 * Constructor
	 *  
	 * @param dataSource, the source of the data, e.g. a file handler
	 */
	public Networks(DataSource dataSource) {
		this.dataSource = dataSource;
	}
	
	/**
	 * Compute asymmetrical correlation coefficients for all pairs of variables
	 * @return Networks Object containing an ArrayList of names of column variables, paired lists of indices indicating which variables are being compared, and a vector of the correlation values.  
	 */
	public NetworksResult compute(Parameters parameters) {
		
		NetworksResult network = new NetworksResult();
		
		nCols = dataSource.getNumCols();
		// Too many columns gives an empty result rather than an exception.
		if (nCols > Globals.MAXCOLUMNS) return network;
		
		String [] colNames = dataSource.getColNames();
						
		List<String> selectedVariables = null;
		
		if (parameters != null) {
			if (parameters.digits.intValue() > 0) this.digits = parameters.digits;		
			
			if (parameters.variable_names != null) {
				selectedVariables = parameters.variable_names;
			}
		}		

		if (digits < 0 || digits > 10) throw new IllegalArgumentException("illegal number of digits requested");		

		boolean[] isCategorical = dataSource.isCategorical();
		
		int nVars = nCols;
		int [] colIndices = new int[nVars];
				
		if (selectedVariables == null) {
			int nc = 0;
			for (int j=0; j<nCols; j++) {
				// Columns named members_count are never treated as variables by default.
				if (colNames[j].equals("members_count")) continue;
				colIndices[nc] = j;
				nc++;
			}
			nVars = nc;
			colIndices = Arrays.copyOf(colIndices, nc);
		} else {
			nVars = selectedVariables.size();
			colIndices = new int[nVars];
			boolean[] isCat = new boolean[nVars];
			for (int j=0; j<nVars; j++) {
				String varName = selectedVariables.get(j);
				colIndices[j] = dataSource.getColIndex(varName);
				if (colIndices[j] < 0) throw new IllegalArgumentException("unable to locate variable in dataset");
				// Categorical flags are narrowed to the selected variables, in selection order.
				isCat[j] = isCategorical[colIndices[j]];
			}
			isCategorical = isCat;
		}
		
		aggregatedTable = dataSource.getAggregatedTable(colIndices);
		
		if (aggregatedTable == null) return null;
		
		colNames = aggregatedTable.getColNames();
		int [] fileIndices = colIndices.clone();
		
		// After aggregation, names are looked up by position in the aggregated table; each pair
		// below is aggregated by the columns' source indices.
		for (int j=0; j<colIndices.length; j++) {
			colIndices[j] = j;
		}
		
		double [][] matrix = new double [nVars][nVars];
		
		for (int j=1; j<nVars; j++) {
			for (int k=0; k<j; k++) {
				// Each pair gets its own aggregation: column j lands at position 0 and column k at
				// position 1.
				aggregatedTable = dataSource.getAggregatedTable(new int [] {fileIndices[j], fileIndices[k]});
				isCategorical = aggregatedTable.isCategorical;
				nRows = aggregatedTable.getNumRows();
				nCols = aggregatedTable.getNumCols();
				double [][] xy = new double [nRows][2];
				double [] counts = new double [nRows];
				for (int i=0; i<nRows; i++) {
					counts[i] = aggregatedTable.getCount(i);
					// Categorical values are replaced by a category index so the correlation
					// receives numbers.
					if (isCategorical[1]) {
						xy[i][1] = aggregatedTable.getCategoryIndex(1, aggregatedTable.getStringValue(i, 1));
					}
					else {
						xy[i][1] = aggregatedTable.getDoubleValue(i, 1);
					}
					if (isCategorical[0]) {
						xy[i][0] = aggregatedTable.getCategoryIndex(0, aggregatedTable.getStringValue(i, 0));
					}
					else {
						xy[i][0] = aggregatedTable.getDoubleValue(i, 0);
					}
				}
				// Only the off-diagonal entry of the result is kept.
				double [][] pre = Correlations.compute(xy, counts, isCategorical, "PRE");
				matrix[j][k] = pre[0][1];
				matrix[k][j] = matrix[j][k];          
			}
		}
		
		List<Object> nodes = new ArrayList<Object>();
		for (int j=0; j<nVars; j++) {
			nodes.add(colNames[colIndices[j]]);
		}
		
		List<Object> edges = new ArrayList<Object>();
		List<Double> edgeWeights = new ArrayList<Double>();
		
		// One edge per unordered pair with j > k, in the same order as edgeWeights; 4 variables
		// give 6 edges.
		for (int j=1; j<nVars; j++) {
			for (int k=0; k<j; k++){
				List<Object> edge = new ArrayList<Object>();
				edge.add(j);
				edge.add(k);
				edges.add(edge);
				edgeWeights.add(Formatter.roundDouble(matrix[j][k], digits));
			}
		}
			
		network.nodes = nodes;
		network.edges = edges;
		network.edge_weights = edgeWeights;
		return network;
	}
}
