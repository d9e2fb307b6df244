/*
 * Builds heatmap data for chosen columns from the data source's aggregated table. The output is
 * one of three things: the value grid, optionally unitized; a square matrix from
 * Correlations.compute; or a 0/1 grid marking missing cells. compute picks the columns, fetches
 * the aggregated table and fills a dense array with one row per aggregated row. It then optionally
 * reorders rows and columns through Statistics, and rectangular or symmetric rounds the cells into
 * nested lists using the digits field that compute sets.
 */
package com.h2o.graphics;

import com.h2o.Globals;
import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.data.Formatter;
import com.h2o.data.Table;
import com.h2o.results.HeatmapsResult;
import com.h2o.util.Correlations;
import com.h2o.util.Statistics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Heatmaps {
    DataSource dataSource;
    Table table;
    Table aggregatedTable;
    /**
     * Rounding precision read by both formatting helpers; compute overwrites it from parameters,
     * and the new value stays for later calls on the same instance.
     */
    int digits=Globals.DIGITS;

    int nRows;
    int nCols;

    public Heatmaps(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Returns null when the data source gives no aggregated table, or one with more than
     * Globals.AGGREGATED_ROWS rows or columns.
     */
    public HeatmapsResult compute(Parameters parameters) {
        HeatmapsResult heatmap = new HeatmapsResult();
        nCols = dataSource.getNumCols();
        String[] colNames = dataSource.getColNames();
        boolean isNormalized = false;
        boolean isPermuted = false;
        boolean isMissingValueHeatmap = false;
        List<String> selectedVariables = null;
        String type = "rectangular";

        //parse parameters
        if (parameters != null) {
            if (parameters.digits != null) digits = parameters.digits;
            if (parameters.variable_names != null) selectedVariables = parameters.variable_names;
            if (parameters.matrix_type != null) type = parameters.matrix_type;
            if (parameters.normalize) isNormalized = parameters.normalize;
            if (parameters.permute != null) isPermuted = parameters.permute;
            if (parameters.missing != null) isMissingValueHeatmap = parameters.missing;
        }
//-- argument checks -----------------------------------------------
        if (digits < 0 || digits > 10) {throw new IllegalArgumentException("illegal number of digits requested");}
        // Validation runs before the missing-value override below, so a missing-value request
        // still rejects an unknown matrix_type even though it always ends up rectangular.
        if (!type.equals("rectangular") && !type.equals("symmetric")) {throw new IllegalArgumentException("wrong type of matrix requested");}

        //---- type of matrix ----
        if (isMissingValueHeatmap) { type = "rectangular"; isNormalized = false;}

//-- do the computations --------------------------------------------

        //-- trim to only specified columns --
        boolean[] isCategorical = dataSource.isCategorical();
        int nVars = nCols;
        boolean[] isCat = new boolean[nVars];
        int [] colIndices = null;
        // Without a selection every column except members_count is used, and the arrays sized for
        // all columns are trimmed to the nc kept: for columns a, members_count, b, colIndices
        // becomes {0, 2}.
        if (selectedVariables == null) {
            colIndices = new int[nVars];
            int nc = 0;
            for (int j = 0; j < nCols; j++) {
                if (!colNames[j].equals("members_count")) { // skip the count variable
                    colIndices[nc] = j;
                    isCat[nc] = isCategorical[colIndices[nc]];
                    nc++;
                }
            }
            nVars = nc;
            colIndices = Arrays.copyOf(colIndices, nc);
            isCat = Arrays.copyOf(isCat, nc);
        }
        else { /// only selected variables
            // Order follows the selection list, and the first name the data source cannot find
            // aborts the call with an exception.
            nVars = selectedVariables.size();
            colIndices = new int[nVars];
            for (int j=0; j<nVars; j++) {
                String varName = selectedVariables.get(j);
                colIndices[j] = dataSource.getColIndex(varName);
                if (colIndices[j] >=0 ) {
                    isCat[j] = isCategorical[colIndices[j]];
                } else throw new IllegalArgumentException("unable to locate variable in dataset");
            }
        }
        // From here isCategorical is indexed by position among the chosen columns, not by dataset
        // column, taken from the aggregated table (with two columns it puts a categorical second
        // one first).
        isCategorical = isCat;
        aggregatedTable = dataSource.getAggregatedTable(colIndices);
        //-- punt heatmap on if too large or too small an aggregated dataset is generated
        if (aggregatedTable == null) { return null;} // table too big or too small so punt heat map
        // Copying to nVars keeps exactly one flag per chosen column.
        isCategorical = Arrays.copyOf(aggregatedTable.isCategorical(), nVars);
        if (aggregatedTable.getNumRows() > Globals.AGGREGATED_ROWS || aggregatedTable.getNumCols() > Globals.AGGREGATED_ROWS) {return null;} // punt on heat map if too large

        nRows = aggregatedTable.getNumRows();
        nCols = aggregatedTable.getNumCols();
        //-- some special cases --
        if (nRows > Globals.AGGREGATED_ROWS || nCols > Globals.MAXCOLUMNS) { isPermuted = false;}

        // The aggregated table holds only the chosen columns in order, so data column j is now
        // table column j.
        for (int j=0; j<colIndices.length; j++) colIndices[j] = j;

        //-- copy data to an array & deal with counts --
        boolean isAggregated = false;
        double[] counts = new double[nRows];
        for (int i=0; i<nRows; i++) {
            double count = aggregatedTable.getCount(i);
            // A count above one marks merged rows; only then are counts returned to the client.
            if (count > 1.0) { isAggregated = true;}
            counts[i] = count;
        }

        double[][] data = new double[nRows][nVars];
        for (int i=0; i< nRows; i++) {
            for (int j=0; j<nVars; j++) {
                // In the missing-value map a cell is 1.0 when the table reports it missing and 0.0
                // otherwise, whatever the column's type.
                if (isMissingValueHeatmap) {
                    data[i][j] = 0.0;
                    if (aggregatedTable.isMissing(i, j)) { data[i][j] = 1.0;}
                } else {
                    if (isCategorical[j]) {
                        // Categorical cells become the category's index within its column, so
                        // normalization and correlation work on numbers.
                        data[i][j] = aggregatedTable.getCategoryIndex(colIndices[j], aggregatedTable.getStringValue(i, colIndices[j]));
                    } else {
                        data[i][j] = aggregatedTable.getDoubleValue(i, colIndices[j]);
                    }
                }
            }
        }
        double [][] matrix = null;
        int[] rowPermutationIndices = new int[nRows];
        int [] colPermutationIndices = new int[nVars];

        //-- initialze permutation vectors ---
        for (int i = 0; i<nRows; i++) rowPermutationIndices[i] = i;
        for (int j = 0; j<nVars; j++) colPermutationIndices[j] = j;

        if (type.equals("rectangular")) {
            matrix = data;
            // matrix and data are the same array, so unitizing changes data in place.
            if (isNormalized) {Statistics.unitize(matrix);}
        }
        else {
            // The symmetric case replaces the row grid with a matrix over the variables, computed
            // with the row counts passed in.
            matrix = Correlations.compute(data,counts,isCategorical,"PRE");
        }

        //-- generate permutations ------------------------
        if (isPermuted) {
            // A rectangular map reorders rows and columns; a symmetric one reorders only
            // variables, and symmetric() applies that order to both axes.
            if (type.equals("rectangular")) {
                rowPermutationIndices = Statistics.permuteRows(matrix,isCategorical);
                colPermutationIndices = Statistics.permuteCols(matrix, isCategorical);
            } else {
                colPermutationIndices = Statistics.permuteCols(matrix, isCategorical);
            }
        }

        //-- permute labels ---
        List<String> varNames = new ArrayList<String>();
        for (int j=0; j<nVars; j++) {
            // Labels follow the column permutation, so label j names the column shown at position
            // j.
            varNames.add(aggregatedTable.getColNames()[colIndices[colPermutationIndices[j]]]);
        }

        //-- permute matrix and convert to a List(of rows) of Lists (one row) and format ----
        List<Object> heatmapData;
        if (type.equals("rectangular") ) { heatmapData = rectangular(matrix,rowPermutationIndices,colPermutationIndices);}
        else { heatmapData = symmetric(matrix,colPermutationIndices);}
        List<Double> reorderedCounts = new ArrayList<Double>();
        // Counts are reordered with the rows so each stays beside its row; a symmetric map gets no
        // counts.
        if (type.equals("rectangular")) for (int i=0; i<nRows; i++) {
            reorderedCounts.add(counts[rowPermutationIndices[i]]);
        }
//-- send to client ----------------------------------------------
        heatmap.columns = heatmapData;
        // A symmetric map has one row per variable, matching its triangle.
        if (type.equals("rectangular")) heatmap.number_of_rows = nRows;
        else heatmap.number_of_rows = nVars;
        heatmap.number_of_columns = nVars;
        heatmap.column_names = varNames;
        heatmap.counts = new ArrayList<Long>();
        if (isAggregated && type.equals("rectangular") ) {
            if (reorderedCounts.size() > 0) {
                List<Long> integerCounts = new ArrayList<Long>();
                for (int i=0; i<nRows; i++) {
                    integerCounts.add(Math.round(reorderedCounts.get(i)));
                }
                heatmap.counts = integerCounts;
            }
        }
        return heatmap;
    }

    /**
     * Emits column by column: entry j is column colPermutationIndices[j], holding the rows in
     * row-permutation order, each rounded to digits. The column count comes from data[0], so at
     * least one row is expected.
     */
    private List<Object> rectangular(double[][] data, int[] rowPermutationIndices,  int[] colPermutationIndices) {
        List<Object> matrix = new ArrayList<Object>();
        for (int j=0; j<data[0].length; j++) {
            List<Object> column = new ArrayList<Object>();
            for (int i=0; i<data.length; i++) {
                column.add(Formatter.roundDouble(data[rowPermutationIndices[i]][colPermutationIndices[j]],digits));
            }
            matrix.add(column);
        }
        return matrix;
    }

    /**
     * Emits the lower triangle including the diagonal, row i holding i+1 values, with one
     * permutation applied to both axes; three variables give rows of 1, 2 and 3 values.
     */
    private List<Object> symmetric(double[][] data, int[] colPermutationIndices) {
        List<Object> matrix = new ArrayList<Object>();
        for (int i=0; i<data.length; i++) {
            List<Object> row = new ArrayList<Object>();
            for (int j=0; j<=i; j++) {
                row.add(Formatter.roundDouble(data[colPermutationIndices[i]][colPermutationIndices[j]],digits));
            }
            matrix.add(row);
        }
        return matrix;
    }
}
