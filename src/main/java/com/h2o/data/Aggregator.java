/*
 * Turns the rows of a data source into a smaller Table whose last column counts how many input
 * rows each output row stands for, with a parallel list of those input row numbers attached as
 * memberIndices. compute is the only public entry: it reopens a .bin/ source as an NFFDataSource,
 * tells the source which columns to deliver, picks one strategy by column count, row count and
 * categorical flags, and closes the source afterwards. Every strategy first resets the shared
 * exemplar and membership lists through initializeParameters, then pulls rows one at a time with
 * getNextRow, reading position j of each row as source column colIndices[j]. Numeric cells are
 * read through getDoubleValue, which turns categorical or unparseable cells into NaN.
 */
package com.h2o.data;

import com.h2o.Globals;
import com.h2o.util.Statistics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Aggregator class reduces the selected columns of a data source to a table of exemplar rows,
 * each with a frequency count ("members_count") and the list of input rows it represents.
 * <p>
 * Small inputs are passed through unaggregated. Otherwise a single column is grouped by category
 * or binned, two columns are binned by category and/or value, and more columns are clustered
 * around exemplars in the unit hypercube (randomly projected when there are many continuous columns).
 */

public class Aggregator {
    /**
     * compute may replace this with a freshly opened NFFDataSource, so getDataSource returns the
     * replacement after a compute call.
     */
    private DataSource dataSource;
    public DataSource getDataSource(){
        return dataSource;
    }

    /**
     * compute1DContinuous uses n1DBins; the 2D continuous grid and the per-category histograms of
     * compute2DMixed use n2DBins per axis.
     */
    private int n1DBins = Globals.NUMBER_1D_BINS;
    private int n2DBins = Globals.NUMBER_2D_BINS;
    /**
     * nCols counts the selected columns only, never the members_count column that computeRaw may
     * append to colIndices.
     */
    private int nRows;
    private int nCols;

    private String[] colNames;
    /** User selected columns to use in aggregation. */
    private int[] colIndices;
    /**
     * delta is the square of radius and is compared against the squared distances from distance,
     * both for joining an exemplar and for the early exit inside distance.
     */
    private double delta;
    private double radius;
    /**
     * In computeND, entry k of unitizedExemplars, rawExemplars and memberIndices all describe
     * exemplar k: its scaled vector, its original strings and its member rows.
     */
    private List<double[]> unitizedExemplars;
    private List<List<String>> rawExemplars;
    /**
     * Indexed by source column, not by selected position, so lookups go through colIndices[j].
     */
    private boolean[] isCategorical;
    /**
     * In every strategy, entry k lists the 0-based input row numbers behind output row k; the
     * finished Table keeps a reference to this list.
     */
    private ArrayList<ArrayList<Integer>> memberIndices;
    private Table outputTable;

    /**
     * Per-category histogram for compute2DMixed: memberBins[b] holds the rows whose value fell in
     * bin b, exemplarBins[b] the text of the first such value, and null marks an empty bin.
     */
    private class Bins {
        ArrayList[] memberBins;
        String[] exemplarBins;
    }

    public Aggregator(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Returns the aggregated table, or null when a categorical strategy finds no usable row or too
     * many categories. The colIndices array is stored and may be reordered in place, so the
     * caller's array changes too.
     */
    public Table compute(int[] colIndices, boolean doNotAggregate) {


        String uri = dataSource.getUri();

        // The old source is closed and dropped before a new one is opened on the same uri; a
        // failure to close is only printed and the reopen still goes ahead.
        if(uri.endsWith(".bin/")){
            try {
                dataSource.close();
                dataSource = null;
                System.gc();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Any .bin/ source is reopened as an NFFDataSource whatever type was passed in; errors
        // here are rethrown unchecked.
        try {
            if(uri.endsWith(".bin/")) {
                dataSource = new NFFDataSource(uri);
                dataSource.initialize();
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }

        outputTable = null;

        // Read after the possible reopen, so the row count comes from the source that will
        // actually be read.
        nRows = dataSource.getNumRows();
        nCols = colIndices.length;

        this.colIndices = colIndices;


        isCategorical = dataSource.isCategorical();

        dataSource.subsetColumns = new ArrayList<String>();
        // This is the same array object, so the swap below also reorders the source's colIndices
        // and the caller's array.
        dataSource.colIndices = colIndices;

        colNames = dataSource.getColNames();

        //with 2 columns, put a categorical second column first
        if (nCols == 2 && isCategorical[colIndices[1]]) {
            //swap columns
            int temp = colIndices[0];
            // After the swap a two-column mix always has the categorical column first, which is
            // why the branches below need no continuous-then-categorical case. Example: columns
            // {4, 9} with 9 categorical become {9, 4}.
            colIndices[0] = colIndices[1];
            colIndices[1] = temp;
        }
        // Filled after the swap so the subset names follow the final column order.
        for (int j = 0; j < colIndices.length; j++) {
            dataSource.subsetColumns.add(colNames[colIndices[j]]);
        }

        try {
            // For every column count, fewer than Globals.AGGREGATED_ROWS rows are passed through
            // unaggregated.
            if (doNotAggregate) {
                outputTable = computeRaw(dataSource);
            }
            else if (nCols == 1) {
                if (nRows < Globals.AGGREGATED_ROWS) {
                    outputTable = computeRaw(dataSource);
                }
                else if (isCategorical[colIndices[0]]) {
                    outputTable = compute1DCategorical(dataSource);
                }
                else {
                    outputTable = compute1DContinuous(dataSource);
                }
            }
            else if (nCols == 2) {
                if (nRows < Globals.AGGREGATED_ROWS) {
                    outputTable = computeRaw(dataSource);
                }
                else if (!isCategorical[colIndices[0]] && !isCategorical[colIndices[1]]) {
                    outputTable = compute2DContinuous(dataSource);
                }
                else if (isCategorical[colIndices[0]] && isCategorical[colIndices[1]]) {
                    outputTable = compute2DCategorical(dataSource);
                }
                else if (isCategorical[colIndices[0]]) {
                    outputTable = compute2DMixed(dataSource);
                }
            }
            else {
                if (nRows < Globals.AGGREGATED_ROWS) {
                    outputTable = computeRaw(dataSource);
                }
                else {
                    outputTable = computeND(dataSource);
                }
                // Only the path for three or more columns prints this summary.
                System.out.println("nRows, nCols, nAggRows, nAggCols "+nRows+" "+nCols+" "+outputTable.getNumRows()+" "+outputTable.getNumCols());
            }
        }
        finally {
            // The source is closed after every path, including computeRaw, and when one throws.
            dataSource.close();
        }

        return outputTable;
    }  //end of compute

    /**
     * Copies every row with a count of 1 and a one-element member list. If the source already has
     * a members_count column, that column is appended to the selection and its values are kept
     * instead: for selected columns {3, 5} with members_count at source index 7, colIndices
     * becomes {3, 5, 7} and nNewCols stays 3.
     */
    private Table computeRaw(DataSource dataSource) {
        initializeParameters();

        int nNewCols = colIndices.length + 1;

        ArrayList<String> origColNames = new ArrayList(Arrays.asList(colNames));
        boolean preAggregated = origColNames.contains("members_count");
        if (preAggregated) {
            int[] colIndicesWithCount = Arrays.copyOf(colIndices, colIndices.length + 1);
            colIndicesWithCount[colIndicesWithCount.length - 1] = origColNames.indexOf("members_count");
            dataSource.subsetColumns.add("members_count");
            dataSource.colIndices = colIndicesWithCount;
            colIndices = colIndicesWithCount;
        }

        //create aggregated table structure
        boolean[] isCat = new boolean[nNewCols]; //+1 for frequency count
        // Local output names, shadowing the field that holds the source's full name list.
        String[] colNames = new String[nNewCols];
        // When pre-aggregated, colIndices already has nNewCols entries, so this loop also fills
        // the last column from the source's own members_count definition.
        for (int j = 0; j < colIndices.length; j++) {
            colNames[j] = dataSource.getColNames()[colIndices[j]];
            isCat[j] = dataSource.isCategorical()[colIndices[j]];
        }

        if (!preAggregated) {
            isCat[nNewCols - 1] = false;
            colNames[nNewCols - 1] = "members_count";
        }

        nRows = dataSource.getNumRows();

        Table aggregatedTable = new Table(null, colNames, isCat, nNewCols);
        // Rows are read in order, so output row i and member list i both refer to input row i.
        for (int i = 0; i < nRows; i++) {
            List<String> inputRow = dataSource.getNextRow();
            if (!preAggregated) {inputRow.add(Integer.toString(1));}
            String[] row = inputRow.toArray(new String[0]);
            for (int j = 0; j < row.length; j++) {
                // Removes one leading and one trailing double quote from each value; quotes inside
                // a value stay.
                row[j] = row[j].replaceAll("^\"|\"$", "");
            }
            aggregatedTable.addRow(row);
            memberIndices.add(new ArrayList());
            memberIndices.get(i).add(i);
        }

        aggregatedTable.memberIndices = memberIndices;

        // A single column is sorted by its values, its member lists with it. Multi-column raw
        // output keeps the input order.
        if(colIndices.length == 1)
            aggregatedTable.sort(0);

        aggregatedTable.setCountVariableIndex(nNewCols-1);

        return aggregatedTable;
    }  //end of computeRaw

    /**
     * Groups rows by the text of the single selected column, one output row per distinct value
     * with its count and member rows. Output order is HashMap iteration order, so it is
     * unspecified.
     */
    private Table compute1DCategorical(DataSource dataSource){
        initializeParameters();

        Map<String, ArrayList> categoryMap = new HashMap<String, ArrayList>();

        ArrayList members = null;

        for (int i = 0; i < nRows; i++) {
            List<String> inputRow = dataSource.getNextRow();
            // Rows with no values, or with a null or empty key, are left out of every group.
            if(inputRow.size()==0) continue;
            String key = inputRow.get(0);

            if(key == null || key.length() == 0) continue;
            if (categoryMap.containsKey(key)) {
                members = categoryMap.get(key);
            }
            else {
                members = new ArrayList();
            }
            // The limit is checked before the current key is stored, so up to MAXCATEGORIES + 1
            // keys are kept; the next row then stops reading, and the table is built from the rows
            // read so far rather than failing.
            if (categoryMap.size() > Globals.MAXCATEGORIES) {
                break;
            }
            members.add(i);
            categoryMap.put(key, members);
        }

        // Null when every row was skipped.
        if (categoryMap.keySet().size() == 0) return null;

        //create aggregated table structure
        int nNewCols = 2; //+1 for frequency count
        boolean[] isCategorical = new boolean[nNewCols];
        String[] colNames = new String[nNewCols];
        isCategorical[0] = true;
        isCategorical[1] = false;
        colNames[0] = dataSource.getColNames()[colIndices[0]];
        colNames[1] = "members_count";
        Table aggregatedTable = new Table(null, colNames, isCategorical, nNewCols);

        // memberIndices is appended in the same loop as the rows, keeping the two aligned.
        for (String key : categoryMap.keySet()) {
            members = categoryMap.get(key);
            memberIndices.add(members);
            String[] row = new String[nNewCols];
            row[0] = key;
            row[1] = Integer.toString(members.size());
            aggregatedTable.addRow(row);
        }

        aggregatedTable.memberIndices = memberIndices;
        aggregatedTable.setCountVariableIndex(1);

        return aggregatedTable;
    }  //end of compute1DCategorical

    /**
     * Splits the column's range into n1DBins equal-width bins and emits one row per non-empty bin
     * in ascending bin order. The value shown for a bin is the first value that landed in it, not
     * a midpoint or mean.
     */
    private Table compute1DContinuous(DataSource dataSource) {
        initializeParameters();

        ArrayList[] memberBins;
        memberBins = new ArrayList[n1DBins];

        String[] exemplarBins = new String[n1DBins];

        // limits[0] is the lower and limits[1] the upper bound used to scale values.
        double[] limits = dataSource.getDataLimits(colIndices[0]);


        for (int i = 0; i < nRows; i++) {
            List<String> inputRow = dataSource.getNextRow();
            double x = getDoubleValue(inputRow, 0);

            // The ONE_MINUS_EPSILON factor keeps the maximum value inside the last bin instead of
            // one past it. For example, with 20 bins, x equal to limits[1] gives 20 *
            // 0.999999999999999 = 19.99999..., which truncates to 19. Without it, the maximum
            // would land at index 20.
            int binIndex = (int) (n1DBins * (Globals.ONE_MINUS_EPSILON * (x-limits[0]) / (limits[1]-limits[0])));

            // Missing values are left out, as in the 2D case; values outside the limits are clamped
            // to the end bins.
            if (Globals.isMissing(x)) continue;
            // With 20 bins and limits [0, 10], x = -1 gives -1.99..., which truncates toward zero
            // to -1 and is clamped to 0; x = 12 gives 23 and is clamped to 19.
            if (binIndex < 0) binIndex = 0;
            if (binIndex >= memberBins.length) binIndex = memberBins.length - 1;
            // The first row to reach a bin creates its member list and fixes the bin's displayed
            // value.
            if (memberBins[binIndex] == null) {
                memberBins[binIndex] = new ArrayList();
                memberBins[binIndex].add(i);
                exemplarBins[binIndex] = String.valueOf(x);
            } else {
                memberBins[binIndex].add(i);
            }
        }

        //create aggregated table structure
        int nNewCols = 2; //+1 for frequency count
        boolean[] isCategorical = new boolean[nNewCols];
        String[] colNames = new String[nNewCols];
        isCategorical[0] = false;
        isCategorical[1] = false;
        colNames[0] = dataSource.getColNames()[colIndices[0]];
        colNames[1] = "members_count";
        Table aggregatedTable = new Table(null, colNames, isCategorical, nNewCols);

        for (int i = 0; i < n1DBins; i++) {
            if (memberBins[i] != null) {
                memberIndices.add(memberBins[i]);
                String[] row = new String[nNewCols];
                row[0] = exemplarBins[i];
                row[1] = Integer.toString(memberBins[i].size());
                aggregatedTable.addRow(row);
            }
        }

        aggregatedTable.memberIndices = memberIndices;
        aggregatedTable.setCountVariableIndex(1);

        return aggregatedTable;
    }  //end of compute1DContinuous

    /**
     * Lays an n2DBins by n2DBins grid over the two value ranges and emits one row per occupied
     * cell, holding the first (x, y) pair seen in that cell. Rows with either value missing are
     * skipped.
     */
    private Table compute2DContinuous(DataSource dataSource) {
        initializeParameters();

        ArrayList[] memberBins;
        memberBins = new ArrayList[n2DBins * n2DBins];

        String[] xExemplarBins = new String[n2DBins * n2DBins];
        String[] yExemplarBins = new String[n2DBins * n2DBins];

        double[] xLimits = dataSource.getDataLimits(colIndices[0]);
        double[] yLimits = dataSource.getDataLimits(colIndices[1]);

        for (int i = 0; i < nRows; i++) {
            List<String> inputRow = dataSource.getNextRow();
            double x = getDoubleValue(inputRow, 0);
            double y = getDoubleValue(inputRow, 1);
            if (Globals.isMissing(x) || Globals.isMissing(y)) continue;
            // Unlike the 1D case there is no clamping, so each value must lie within its column's
            // limits for the cell index to be in range.
            int xIndex = (int) (n2DBins * (Globals.ONE_MINUS_EPSILON * (x-xLimits[0]) / (xLimits[1]-xLimits[0])));
            int yIndex = (int) (n2DBins * (Globals.ONE_MINUS_EPSILON * (y-yLimits[0]) / (yLimits[1]-yLimits[0])));
            // Cells are numbered x-major: with 10 bins per axis, xIndex 3 and yIndex 7 give cell
            // 37, so output rows come ordered by x bin, then y bin.
            int binIndex = xIndex * n2DBins + yIndex;

            if (memberBins[binIndex] == null) {
                memberBins[binIndex] = new ArrayList();
                memberBins[binIndex].add(i);
                xExemplarBins[binIndex] = String.valueOf(x);
                yExemplarBins[binIndex] = String.valueOf(y);
            } else {
                memberBins[binIndex].add(i);
            }
        }

        //create aggregated table structure
        int nNewCols = 3; //+1 for frequency count
        boolean[] isCat = new boolean[nNewCols];
        String[] colNames = new String[nNewCols];
        // Both flags are false in this branch; they are copied from the source rather than fixed.
        isCat[0] = isCategorical[colIndices[0]];
        isCat[1] = isCategorical[colIndices[1]];
        isCat[2] = false;
        colNames[0] = dataSource.getColNames()[colIndices[0]];
        colNames[1] = dataSource.getColNames()[colIndices[1]];
        colNames[2] = "members_count";
        Table aggregatedTable = new Table(null, colNames, isCat, nNewCols);
        for (int i = 0; i < n2DBins * n2DBins; i++) {
            if (memberBins[i] != null) {
                memberIndices.add(memberBins[i]);
                String[] row = new String[nNewCols];
                row[0] = xExemplarBins[i];
                row[1] = yExemplarBins[i];
                row[2] = Integer.toString(memberBins[i].size());
                aggregatedTable.addRow(row);
            }
        }

        aggregatedTable.memberIndices = memberIndices;
        aggregatedTable.setCountVariableIndex(2);

        return aggregatedTable;
    }  //end of compute2DContinuous

    /**
     * Counts each distinct pair of values through a map from the first value to a map from the
     * second value to member rows. Rows with a null or empty value in either column are skipped,
     * and output rows are grouped by first value in unspecified HashMap order.
     */
    private Table compute2DCategorical(DataSource dataSource) {
        initializeParameters();

        Map<String, Map<String, ArrayList<Integer>>> category0Map = new HashMap<String, Map<String, ArrayList<Integer>>>();
        Map<String, ArrayList<Integer>> category1Map = new HashMap<String, ArrayList<Integer>>();

        ArrayList<Integer> members = null;

        for (int i = 0; i < nRows; i++) {
            List<String> inputRow = dataSource.getNextRow();
            String key0 = inputRow.get(0);
            String key1 = inputRow.get(1);
            if(key0 == null || key0.length() == 0 || key1 == null || key1.length() == 0) continue;
            if (category0Map.containsKey(key0)) {
                category1Map = category0Map.get(key0);
                if (category1Map.containsKey(key1)) {
                    members = category1Map.get(key1);
                } else {
                    members = new ArrayList<Integer>();
                }
                members.add(i);
                category1Map.put(key1, members);
            } else {
                category1Map = new HashMap<String, ArrayList<Integer>>();
                members = new ArrayList<Integer>();
                members.add(i);
                category1Map.put(key1, members);
            }
            category0Map.put(key0, category1Map);

            // Unlike the 1D case, exceeding MAXCATEGORIES abandons the whole result with null.
            // Only the inner map of the current first value is checked, so the limit on second
            // values applies per first value.
            if (category0Map.size() > Globals.MAXCATEGORIES || category1Map.size() > Globals.MAXCATEGORIES) {
                return null;
            }
        }

        // After the loop category1Map is the inner map of the last accepted row, so this returns
        // null only when no row was accepted.
        if(category0Map.keySet().size() == 0 || category1Map.keySet().size() == 0) return null;
        //create aggregated table structure
        int nNewCols = 3; //+1 for frequency count
        boolean[] isCategorical = new boolean[nNewCols];
        String[] colNames = new String[nNewCols];
        isCategorical[0] = true;
        isCategorical[1] = true;
        isCategorical[2] = false;
        colNames[0] = dataSource.getColNames()[colIndices[0]];
        colNames[1] = dataSource.getColNames()[colIndices[1]];
        colNames[2] = "members_count";
        Table aggregatedTable = new Table(null, colNames, isCategorical, nNewCols);

        for (String key0 : category0Map.keySet()) {
            category1Map = category0Map.get(key0);
            for (String key1 : category1Map.keySet()) {
                members = category1Map.get(key1);
                memberIndices.add(members);
                String[] row = new String[nNewCols];
                row[0] = key0;
                row[1] = key1;
                row[2] = Integer.toString(members.size());
                aggregatedTable.addRow(row);
            }
        }

        aggregatedTable.memberIndices = memberIndices;
        aggregatedTable.setCountVariableIndex(2);

        return aggregatedTable;
    }  //end of compute2DCategorical

    /**
     * Gives each category of the first column its own n2DBins-bin histogram of the second column
     * and emits one row per category and occupied bin, showing the first value seen in that bin.
     * The fixed positions 0 and 1 rely on compute putting the categorical column first.
     */
    private Table compute2DMixed(DataSource dataSource) {
        initializeParameters();

        Map<String, Bins> categoryMap = new HashMap<String, Bins>();
        Bins bins = null;

        int categoricalColumn = 0;
        int continuousColumn = 1;

        double[] limits = dataSource.getDataLimits(colIndices[continuousColumn]);

        for (int i = 0; i < nRows; i++) {
            List<String> inputRow = dataSource.getNextRow();
            String key = inputRow.get(categoricalColumn);
            if(key == null || key.length() == 0) continue;
            double value = getDoubleValue(inputRow, continuousColumn);
            if (Globals.isMissing(value)) continue;

            int binIndex = (int) (n2DBins * (Globals.ONE_MINUS_EPSILON * (value-limits[0]) / (limits[1]-limits[0])));

            // A new key's Bins is built here but stored only by the put at the end of the
            // iteration.
            if (categoryMap.containsKey(key)) {
                bins = categoryMap.get(key);
            }
            else {
                bins = new Bins();
                bins.memberBins = new ArrayList[n2DBins];
                bins.exemplarBins = new String[n2DBins];
            }
            if (bins.memberBins[binIndex] == null) {
                bins.memberBins[binIndex] = new ArrayList();
                bins.memberBins[binIndex].add(i);
                bins.exemplarBins[binIndex] = String.valueOf(value);
            }
            else {
                bins.memberBins[binIndex].add(i);
            }

            // The size is checked before a new key is put, so once MAXCATEGORIES + 1 categories
            // are stored any further row makes the method return null instead of a partial table.
            if (categoryMap.size() > Globals.MAXCATEGORIES || bins == null) {
                return null;
            }
            categoryMap.put(key, bins);
        }

        //create aggregated table structure
        int nNewCols = 3; //+1 for frequency count
        boolean[] isCat = new boolean[nNewCols];
        String[] colNames = new String[nNewCols];
        isCat[0] = true;
        isCat[1] = false;
        isCat[2] = false;
        colNames[0] = dataSource.getColNames()[colIndices[0]];
        colNames[1] = dataSource.getColNames()[colIndices[1]];

        colNames[2] = "members_count";
        // Null when every row was skipped.
        if (categoryMap.keySet().size() == 0) return null;

        Table aggregatedTable = new Table(null, colNames, isCat, nNewCols);

        // Rows are grouped by category, with bins in ascending order within each.
        for (String key : categoryMap.keySet()) {
            Bins bin = categoryMap.get(key);
            for (int i = 0; i < n2DBins; i++) {
                if (bin.memberBins[i] != null) {
                    memberIndices.add(bin.memberBins[i]);
                    String[] row = new String[nNewCols];
                    row[0] = key;
                    row[1] = bin.exemplarBins[i];
                    row[2] = Integer.toString(bin.memberBins[i].size());
                    aggregatedTable.addRow(row);
                }
            }
        }

        aggregatedTable.memberIndices = memberIndices;
        aggregatedTable.setCountVariableIndex(2);

        return aggregatedTable;
    }  //end of compute2DMixed

    //code for aggregating multiple columns
    private Table computeND(DataSource dataSource) {
        // Builds exemplars in one pass: each row is scaled to [0, 1] per column, optionally
        // projected, then joins an existing exemplar whose squared distance is below delta or else
        // becomes a new exemplar. The result depends on row order and on the random shuffle and
        // projection, so repeated runs can give different exemplars.
        initializeParameters();

        // The first row becomes exemplar 0 below, so its member list is created here holding row
        // 0.
        memberIndices.add(new ArrayList());
        memberIndices.get(0).add(0);

        double[][] limits = new double[nCols][2];

        int nContinuousCols = 0;
        for (int j = 0; j < nCols; j++) {
            if(!isCategorical[colIndices[j]]) {
                nContinuousCols++;
            }
            limits[j] = dataSource.getDataLimits(colIndices[j]);
        }

        //if we have more continuous columns than limit, project down to a small number of columns
        //by random projection
        double[][] projectionMatrix = null;
        int mCols = nContinuousCols;
        // Only continuous columns count toward the limit, but the matrix has nCols rows because
        // rows are projected at full width.
        boolean isHighDimensional = mCols > Globals.MAXDIMENSIONS;
        if (isHighDimensional) {
            mCols = Globals.MAXDIMENSIONS;
            projectionMatrix = Table.randomGaussianProjectionMatrix(nCols, mCols);
        }

        //compute the required delta value, ie find a tight-packing with minim 100 neighbors within radius
        double rsquare = mCols / 6. - 1.744 * Math.sqrt(7. * mCols / 180.);
        // With mCols = 20, rsquare is 3.333 - 1.744 * 0.882 = 1.795 and radius is about 0.670. For
        // mCols of 4 or fewer rsquare is negative, sqrt gives NaN and the fallback applies: mCols
        // = 2 gives 0.5 / 100^(1/2) = 0.05.
        radius = 0.5 * Math.sqrt(rsquare);
        if (Double.isNaN(radius)) {
            radius = 0.5 / Math.pow(100, 1.0 / mCols);
        }

        // For radius 0.05, delta is 0.0025, matching the squared distances it is compared with.
        delta = radius * radius;


        System.out.println("radius "+radius);

        //read in first row
        double[] firstRow = new double[nCols];
        // Reading the first row separately seeds the exemplar list, so the search below always has
        // at least one exemplar.
        List<String> inputRow = dataSource.getNextRow();
        for (int j = 0; j < nCols; j++) {
            //normalize each value to be in [0,1]
            firstRow[j] = (getDoubleValue(inputRow, j) - limits[j][0]) / (limits[j][1]-limits[j][0]);
        }
        // Projection follows scaling, so exemplars and later rows live in the same
        // mCols-dimensional space.
        if (isHighDimensional) {
            firstRow = randomProjection(firstRow, projectionMatrix);
        }

        unitizedExemplars.add(firstRow);
        // The original strings, not the scaled values, become the exemplar's output row.
        rawExemplars.add(inputRow);

        for (int i = 1; i < nRows; i++) {

            inputRow = dataSource.getNextRow();
            double[] row = new double[nCols];
            for (int j = 0; j < nCols; j++) {
                //normalize each value to be in [0,1]
                row[j] = (getDoubleValue(inputRow, j) - limits[j][0]) / (limits[j][1]-limits[j][0]);
            }
            if (isHighDimensional) {
                row = randomProjection(row, projectionMatrix);
            }

            //search through remaining unitizedExemplars and find one within radius delta
            double distanceToNearestExemplar = Double.POSITIVE_INFINITY;
            double[] e;
            double d;
            int closestExemplarIndex = 0;
            int numExemplars = unitizedExemplars.size();
            //compute a random order in which to visit exemplars
            int[] indices = new int[numExemplars];
            // A fresh random visit order per row means the exemplar chosen is the first one found
            // within delta, not necessarily the nearest.
            for (int k=0; k<numExemplars; k++) indices[k]=k;
            Statistics.shuffleIntArray(indices);

            for (int k = 0; k < numExemplars; k++) {
                int nextIndex = indices[k];
                e = unitizedExemplars.get(nextIndex);
                // squared euclidean distance, scaled for missing values
                d = distance(e, row);
                // closestExemplarIndex matters only once a distance below delta appears, and the
                // loop then breaks, so it names the exemplar that caused the break.
                if (d < distanceToNearestExemplar) {
                    closestExemplarIndex = nextIndex;
                    distanceToNearestExemplar = d;
                }
                if (distanceToNearestExemplar < delta) {
                    break;
                }
            }

            // Otherwise the row founds a new exemplar at the end of all three aligned lists.
            if (distanceToNearestExemplar < delta) {
                //add this row to closest exemplar's membership list
                memberIndices.get(closestExemplarIndex).add(i);
            }
            else {
                //add this row to exemplar list
                unitizedExemplars.add(row);
                rawExemplars.add(inputRow);
                ArrayList<Integer> member = new ArrayList<Integer>();
                member.add(i);
                memberIndices.add(member);
            }
        } //end for i

        //create aggregated table structure
        int nNewCols = nCols + 1; //+1 for frequency count
        boolean[] isCat = new boolean[nNewCols];
        String[] colNames = new String[nNewCols];
        // Names and flags are those of the selected columns, in selection order.
        for (int j = 0; j < nCols; j++) {
            isCat[j] = isCategorical[colIndices[j]];
            colNames[j] = dataSource.getColNames()[colIndices[j]];
        }
        isCat[nNewCols - 1] = false;
        colNames[nNewCols - 1] = "members_count";
        Table aggregatedTable = new Table(null, colNames, isCat, nNewCols);

        // Rows follow exemplar creation order; appending the count changes the list that
        // getNextRow returned.
        for (int i = 0; i < memberIndices.size(); i++) {
            rawExemplars.get(i).add(Integer.toString(memberIndices.get(i).size()));
            String[] row = rawExemplars.get(i).toArray(new String[0]);
            aggregatedTable.addRow(row);
        }

        aggregatedTable.memberIndices = memberIndices;
        aggregatedTable.setCountVariableIndex(nNewCols - 1);

        return aggregatedTable;
    }   //end of computeND

    /**
     * Each strategy gets fresh lists, so a Table returned earlier keeps its own memberIndices and
     * is not changed by a later compute.
     */
    private void initializeParameters() {
        rawExemplars = new ArrayList<List<String>>();
        unitizedExemplars = new ArrayList<double[]>();

        memberIndices = new ArrayList<ArrayList<Integer>>();
    } //end of initializeParameters


    /**
     * Squared Euclidean distance over positions where both values are present, rescaled by total
     * length over present count: with 4 positions, one missing and a sum of 0.3 over the other 3,
     * the result is 0.3 * 4 / 3 = 0.4.
     */
    private double distance(double[] e1, double[] e2) {
        double d1, d2;

        double sum = 0;
        int n = 0;
        for (int j = 0; j < e1.length; j++) {
            d1 = e1[j];
            d2 = e2[j];
            if (!Globals.isMissing(d1) && !Globals.isMissing(d2)) {
                sum += (d1 - d2) * (d1 - d2);
                n++;
            }
            // Returning the partial sum early is enough because only comparisons with delta decide
            // anything: the remaining terms and the rescaling factor, which is at least 1, can
            // only increase it.
            if (sum > delta) {
                return sum;
            }
        }

        // With no shared present position, n is 0 and 0 times Infinity gives NaN, which fails
        // every less-than test, so such a row never joins that exemplar.
        sum *= (1. * e1.length) / n; //adjust distance to adjust for missing columns
        return sum;
    }

    /** Random projection of a row into m dimensions.
     *
     * @param row               row of data of length nCols
     * @param projectionMatrix  projection matrix with nCols rows and mCols columns
     * @return   projected row of length mCols
     */
    private double[] randomProjection(double[] row, double[][] projectionMatrix) {
        // Each output coordinate is the dot product of the present entries with one matrix column,
        // divided by how many entries were present, so it is an average rather than a sum; a row
        // with every entry missing gives 0 / 0 = NaN. The row must have nCols entries.
        double n;
        int nProj = projectionMatrix[0].length;
        double[] r = new double[nProj];

        for (int j=0; j<nProj; j++) {
            n=0;
            for (int k=0; k<nCols; k++) {
                if (!Globals.isMissing(row[k])) {
                    r[j] += row[k] * projectionMatrix[k][j];
                    n++;
                }
            }
            r[j] = r[j] / n; //adjust this projected value to account for missing entries
        }
        return r;
    } //end of randomProjection

    /**
     * col is a position in the delivered row, mapped back through colIndices for the categorical
     * check. Categorical, out-of-range and unparseable cells come back as NaN, including a null
     * cell, whose NullPointerException from parseDouble is caught.
     */
    private double getDoubleValue(List<String> inputRow, int col) {
        if (col < 0 || col >= inputRow.size()  || isCategorical[colIndices[col]]) {
            // column index out of range or categorical column
            return Double.NaN;
        }

        try {
            return Double.parseDouble(inputRow.get(col));
        }
        catch (Exception e) {
            return Double.NaN;
        }
    }
}
