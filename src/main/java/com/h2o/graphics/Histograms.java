/*
 * Builds a weighted histogram of one column from its aggregated table. compute looks up the column
 * and may apply a log, square-root or inverse transformation in place in that table. It then picks
 * a scale and a bar count and adds each row's count to a bar. nBars and transformation are fields,
 * so values set by one call carry over to later calls on the same instance.
 */
package com.h2o.graphics;

import com.h2o.Globals;
import com.h2o.Parameters;
import com.h2o.data.DataSource;
import com.h2o.data.Table;
import com.h2o.results.HistogramsResult;
import com.h2o.util.LinearScale;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Histograms {
    DataSource dataSource;
    Table table;
    Table aggregatedTable;

    int nRows;
    int nCols;
    int nBars;
    String transformation = "none";

    public Histograms(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Throws when variable_name is absent or unknown; returns null when the data source gives no
     * aggregated table.
     */
    public HistogramsResult compute(Parameters parameters) {
        int colIndex = -1;

        if (parameters != null) {
            if (parameters.number_of_bars > 0) nBars = parameters.number_of_bars;
            if (parameters.variable_name != null) colIndex = dataSource.getColIndex(parameters.variable_name);
            if (parameters.transformation != null) transformation = parameters.transformation;
        }

        if (colIndex<0) throw new IllegalArgumentException("variable_name not found");

        aggregatedTable = dataSource.getAggregatedTable(new int[]{colIndex});
        if (aggregatedTable == null) return null;

        colIndex=0; //-- now the only column in aggregatedTable;

        nRows = aggregatedTable.getNumRows();
        nCols = aggregatedTable.getNumCols();

        // Unless number_of_bars set it, the target bar count is 3 + log2(n)*log10(n). For 1000
        // rows: 3 + 9.97*3 gives 32.
        if (nBars <= 0) nBars = (int) (3.0 + Math.log(nRows)/Math.log(2.0)*Math.log(nRows)/Math.log(10.0));

//----  copy counts from aggregatedTable ---

        double[] counts = new double[nRows];
        for (int i=0; i<nRows; i++) {
            counts[i] = aggregatedTable.getCount(i);
        }

        boolean isTransformable = false;

        // Only non-categorical columns whose values are all positive are transformed; a single
        // zero or negative value leaves the whole column as it is. A name other than log,
        // square_root or inverse writes the values back unchanged.
        if (!transformation.equals("none") && !aggregatedTable.isCategorical()[colIndex]) {
            isTransformable = true;    //-----check to see if column can be transformed

            for (int i=0; i<nRows; i++) {
                double x = aggregatedTable.getDoubleValue(i, colIndex);
                if (x<=0.0)  {isTransformable = false; break;}
            }
        }

//------transform if requested ---

        if (isTransformable) {
            for (int i=0; i<nRows; i++) {
                double x = aggregatedTable.getDoubleValue(i, colIndex);
                if (transformation.equalsIgnoreCase("log")) {
                    x = Math.log(x);
                }  else if (transformation.equalsIgnoreCase("square_root")) {
                    x = Math.sqrt(x);
                } else if (transformation.equalsIgnoreCase("inverse")) {  x = 1.0/x;}
                aggregatedTable.setDoubleValue(x,i,colIndex);
            }
        }

// ----  create return result object ---

        HistogramsResult histogram = new HistogramsResult();
        List<Long> frequencies = new ArrayList<Long>();
        // Limits are read after the transformation, so the scale spans the transformed values.
        double[] dataLimits = aggregatedTable.getDataLimits(colIndex);
        //---- find best scale -----
        double maxTicks = 3.0;
        double maxLabelChars = 0.8;
        boolean isIntegerCase;
        Map<String, Double> bestScale = LinearScale.compute(dataLimits,maxTicks,maxLabelChars);

        isIntegerCase = aggregatedTable.isIntegerColumn(colIndex);

        // Integer columns spanning under 50 get one bar per integer: limits 2 and 7 give 6 bars on
        // a 2..7 scale with 6 ticks.
        if (isIntegerCase && dataLimits[1]-dataLimits[0] < 50.0)    {
            nBars = (int) (dataLimits[1]-dataLimits[0]) + 1;
            bestScale.put("scaleMin",dataLimits[0]);
            bestScale.put("scaleMax",dataLimits[1]);
            bestScale.put("numTicks",dataLimits[1]-dataLimits[0]+1.0);
        }
        else    {
            // Otherwise the bar count is the first multiple k·(ticks−1), k under 20, that reaches
            // the target: 6 ticks and a target of 32 give k = 7, so 35 bars; if none reaches it, k
            // = 19 stays.
            bestScale = LinearScale.bestLinearScale(dataLimits);
            double bars = bestScale.get("numTicks");
            for (int k=1; k<20; k++) {
                bars = k * (bestScale.get("numTicks")-1.0);
                if (bars >= nBars) break;
            }
            nBars = (int)bars;
        }

        double scaleMin = bestScale.get("scaleMin");
        double scaleMax = bestScale.get("scaleMax");
        double numTicks = bestScale.get("numTicks");

        double[] binCounts =  new double[nBars];
        for (int i=0; i<nRows; i++) {
            int binIndex = 0;
            double x = aggregatedTable.getDoubleValue(i, colIndex);
            // ONE_MINUS_EPSILON keeps a value equal to scaleMax in the last bar: scale 0..10 with
            // 5 bars maps 10 to 4.99..., bin 4. If all values are equal the ratio is 0/0, and the
            // int cast of NaN gives bin 0.
            if (!Globals.isMissing(x) ) { binIndex =(int)(nBars * (Globals.ONE_MINUS_EPSILON*(x - scaleMin)/(scaleMax-scaleMin)));
                // Bins sum row counts, not rows, so merged rows weigh as many as they stand for;
                // missing values add nothing.
                binCounts[binIndex] += counts[i];
            }
        }

        for (int k=0; k<nBars; k++) {
            frequencies.add(Math.round(binCounts[k]));
        }

//-- create return arrays ---

        histogram.variable_name= aggregatedTable.getColNames()[colIndex];
        histogram.scale_min = scaleMin;
        histogram.scale_max = scaleMax;
        histogram.number_of_ticks = numTicks;
        histogram.number_of_bars= nBars;
        histogram.counts= frequencies;
        return histogram;
    }
}
