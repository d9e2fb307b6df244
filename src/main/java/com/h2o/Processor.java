/*
 * Turns a JSON request into JSON graphic results. It picks a data source from the ending of the
 * "uri", binds the "graphic.parameters" object to a Parameters instance, and dispatches on the
 * graphic type to one compute class. Results go into a static, expiring map keyed only by graphic
 * type, so one entry per type is kept across all callers. Each entry is a three-element list of
 * parameters, results and uri, at indexes 0, 1 and 2. A later request of the same type reuses the
 * entry when its uri matches and it either sends no parameters or sends parameters equal to the
 * cached ones.
 */
package com.h2o;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.h2o.data.CSVDataSource;
import com.h2o.data.DataSource;
import com.h2o.data.DatatableDataSource;
import com.h2o.data.H2ODataSource;
import com.h2o.data.NFFDataSource;
import com.h2o.graphics.AutoViz;
import com.h2o.graphics.BarCharts;
import com.h2o.graphics.BoxPlots;
import com.h2o.graphics.DistributionPlots;
import com.h2o.graphics.DotPlots;
import com.h2o.graphics.Heatmaps;
import com.h2o.graphics.Histograms;
import com.h2o.graphics.LinearRegressions;
import com.h2o.graphics.LoessRegressions;
import com.h2o.graphics.Networks;
import com.h2o.graphics.NiceScales;
import com.h2o.graphics.Outliers;
import com.h2o.graphics.ParallelCoordinates;
import com.h2o.graphics.PieCharts;
import com.h2o.graphics.PrincipalComponents;
import com.h2o.graphics.Scatterplots;
import com.h2o.graphics.Stats;
import com.h2o.graphics.TablePlots;
import com.h2o.graphics.TimeSeriesPlots;
import com.h2o.graphics.Transformations;
import com.h2o.results.AutoVizResult;
import com.h2o.results.BarChartsResult;
import com.h2o.results.BoxPlotsResult;
import com.h2o.results.DistributionPlotsResult;
import com.h2o.results.DotplotsResult;
import com.h2o.results.HeatmapsResult;
import com.h2o.results.HistogramsResult;
import com.h2o.results.LinearRegressionsResult;
import com.h2o.results.LoessRegressionsResult;
import com.h2o.results.NetworksResult;
import com.h2o.results.NiceScaleResult;
import com.h2o.results.OutliersResult;
import com.h2o.results.ParallelCoordinatesResult;
import com.h2o.results.PieChartsResult;
import com.h2o.results.PrincipalComponentsResult;
import com.h2o.results.ScatterplotsResult;
import com.h2o.results.StatsResult;
import com.h2o.results.TablePlotsResult;
import com.h2o.results.TimeSeriesPlotsResult;
import com.h2o.results.TransformationsResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.PassiveExpiringMap;

public class Processor {
  /**
   * Time-to-live is 5 × 60 × 1000 = 300000 ms, five minutes counted from each put;
   * PassiveExpiringMap drops expired entries when the map is accessed, so no background thread is
   * involved.
   */
  public static PassiveExpiringMap<String, ArrayList<Object>> resultMap = new PassiveExpiringMap(5 * 60 * 1000);

  /**
   * Takes JSON string as input. This JSON string is in the following form:
   * {
   *   "data": {"uri": String file_location},
   *   "graphic": {"type": String graphic_type, "parameters": Map<String, Object> parameters}
   * }
   * 
   * "parameters" may be omitted. graphic_type is one of the following:
   *        transformations
   *        scales
   *        stats
   *        bar_chart
   *        pie_chart
   *        histogram
   *        boxplot
   *        scatterplot
   *        dotplot
   *        parallel_coordinates_plot
   *        principal_components_plot
   *        linear_regression
   *        loess_regression
   *        outliers
   *        heatmap
   *        network
   *        series_plot
   *        distribution_plot
   *        table_plot
   *        autoviz  
   * Results are cached per graphic type for five minutes.
   * 
   * @param inputJSON
   * @return JSON String of graphic data, or "IncompatibleNFF" for an unsupported .bin file.
   */
  public static String getGraphics(String inputJSON) {
    DataSource dataSource = null;
    // Allowing special floating-point values lets NaN and Infinity in computed results be written
    // out instead of making serialization throw.
    Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
    // Parsing into a HashMap gives nested maps for JSON objects and Doubles for all numbers; input
    // that parses to nothing leaves jsonMap null.
    Map<String, Object> jsonMap = gson.fromJson(inputJSON, HashMap.class);

    Map<String, Object> dataMap = new HashMap<String, Object>();
    if (jsonMap != null) {
      // Replaces the empty map with the "data" object, which is null when the request has no
      // "data" key.
      dataMap = (Map<String, Object>) jsonMap.get(Parameters.JSON_DATA);
    }
    String uri = "";
    if (dataMap != null) {
      // The uri stays "" when there is no data object, so it reaches the default branch below.
      uri = dataMap.get(Parameters.JSON_URI).toString();
    }
    // Matching is on the raw suffix, with no dot required: "sales.csv" and "salescsv" both take
    // this branch, and anything ending in none of the four suffixes also falls back to CSV.
    if (uri.endsWith("csv")) {
      dataSource = new CSVDataSource(uri);
    } else if (uri.endsWith("bin")) {
      dataSource = new NFFDataSource(uri);
      // A binary file whose header does not have exactly six entries ends the request here with a
      // plain string, not JSON, and nothing is cached for it.
      if(dataSource.getFileHeader().length != 6) {
        return "IncompatibleNFF";
      }
    } else if (uri.endsWith("json")) {
        dataSource = new H2ODataSource(uri);
    }
    else if(uri.endsWith("agg")) {
        dataSource = new DatatableDataSource(uri);
    }
    else{
      dataSource = new CSVDataSource(uri);
    }
    Map<String, Object> graphicMap = (Map<String, Object>) jsonMap.get(Parameters.JSON_GRAPHIC);
    String graphType = "";
    String parametersJsonString = "";
    if (graphicMap != null) {
      // graphType stays "" if there is no graphic object, and that empty string then acts as its
      // own cache key.
      graphType = (String) graphicMap.get("type");

      Map<String, Object> parametersMap = (Map<String, Object>) graphicMap.get(Parameters.JSON_PARAMETERS);
      if(parametersMap !=null) {
        // The parameters map is turned back into JSON so Gson can bind it to Parameters fields;
        // the string also records whether any parameters were sent, which the cache check relies
        // on.
        parametersJsonString = gson.toJson(parametersMap);
      }

    }

    // When no parameters were sent the string is empty, and Gson returns null for empty input, so
    // graphParameters may be null from here on.
    Parameters graphParameters = gson.fromJson(parametersJsonString, Parameters.class);

    // Return cached result if possible; the entry is read once, as it may expire between reads
    ArrayList<Object> cached = resultMap.get(graphType);
    // The entry is keyed by type alone, so the uri stored at index 2 must match too; a request for
    // a different file misses and then replaces the entry.
    if (cached != null && (cached.get(2).equals(uri))) {
      // Throw out null requests (if there was just an uri, then nothing has changed)
      if (parametersJsonString == null || parametersJsonString.isEmpty()) {
        // A request with only a uri returns whatever result is cached for that type and uri,
        // whatever parameters produced it.
        return gson.toJson(cached.get(1));
      }

      Parameters cachedParam = (Parameters) cached.get(0);
      // Relies on Parameters.equals covering every field, so any differing parameter forces a
      // recompute.
      if (cachedParam != null && cachedParam.equals(graphParameters)) {
        // Parameters are equivalent and results should be identical
        return gson.toJson(cached.get(1));
      }
    }

    // Reached on any cache miss; the data source was already built above whether or not the cache
    // hit.
    Map<String, Object> resultsJSONMap = computeGraphics(graphType, graphParameters, dataSource);
    // The add order fixes the indexes read by the cache check: 0 is the parameters, 1 the results,
    // 2 the uri; reordering these calls would break those reads.
    ArrayList<Object> resultToCache = new ArrayList<>();
    resultToCache.add(graphParameters);
    resultToCache.add(resultsJSONMap);
    resultToCache.add(uri);
    // Putting under the same type replaces the previous entry and restarts its five-minute expiry.
    resultMap.put(graphType, resultToCache);
    return gson.toJson(resultsJSONMap);
  }
  
  /**
   * Parses a JSON string into a map.
   * 
   * @param inputJSONString JSON text to parse
   * @return Map of the parsed JSON, or null if parsing failed
   */ 
  public static Map<String,Object> parseJSON(String inputJSONString) {
    // Builds a fresh Gson configured like the one in getGraphics, so both parse numbers and nested
    // objects the same way.
    Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create(); 
    Map<String, Object> inputJSONMap = null;
    try {
      // Any parse failure is caught and printed, and the method then returns null instead of
      // throwing, so callers must check for null.
      inputJSONMap = gson.fromJson(inputJSONString, HashMap.class);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return inputJSONMap;
  }
  
  /**
   * Fed the type of graphical object to be processed and the dataset for 
   * analysis. Determine type and compute appropriate results.
   * 
   * @param graphType Type of desired graphical results.
   * @param graphParameters Prepped Java Object to hold instructions. Parsed 
   *                            from JSON.
   * @param dataSource Object containing all information about dataset.
   * @return Map<String,Object> of computed results, empty if the dataset
   *                            has fewer than two rows. 
   */
  private static Map<String,Object> computeGraphics(String graphType, 
      Parameters graphParameters, DataSource dataSource) {
    // A fresh result map is built on every call, so results never share a map with an earlier
    // request.
    Map<String, Object> results = new JSONMap();
    if (dataSource.getNumRows() < 2) {
      // A dataset with fewer than two rows yields an empty map, which getGraphics still caches and
      // returns as "{}".
      return results;
    }
    // Type names match case-insensitively, so "Histogram" and "HISTOGRAM" reach the same branch;
    // results are always stored under the lowercase constant.
    if (graphType.equalsIgnoreCase(Parameters.JSON_SCALES)) {
      // Scales are the only branch that ignores the data source and computes from the parameters
      // alone.
      NiceScales scales = new NiceScales();
      NiceScaleResult scalesResults = scales.compute(graphParameters);
      results.put(Parameters.JSON_SCALES, scalesResults);
    } 
    else if (graphType.equalsIgnoreCase(Parameters.JSON_STATS)) {
      Stats stats = new Stats(dataSource);
      StatsResult statsResults = stats.compute(graphParameters);
      results.put(Parameters.JSON_STATS, statsResults);
    }
    else if (graphType.equalsIgnoreCase(Parameters.JSON_BAR_CHART)) {
      BarCharts barCharts = new BarCharts(dataSource);
      BarChartsResult barResults = barCharts.compute(graphParameters);
      results.put(Parameters.JSON_BAR_CHART, barResults);
    }
    else if (graphType.equalsIgnoreCase(Parameters.JSON_PIE_CHART)) {
      PieCharts pieCharts = new PieCharts(dataSource);
      PieChartsResult pieResults = pieCharts.compute(graphParameters);
      results.put(Parameters.JSON_PIE_CHART, pieResults);
    }
    else if (graphType.equalsIgnoreCase(Parameters.JSON_HISTOGRAM)) {
      Histograms histograms = new Histograms(dataSource);
      HistogramsResult histogramResults = histograms.compute(graphParameters);
      results.put(Parameters.JSON_HISTOGRAM, histogramResults);
    }
    else if (graphType.equalsIgnoreCase(Parameters.JSON_SCATTERPLOT)) {
      Scatterplots scatterplots = new Scatterplots(dataSource);
      ScatterplotsResult scatterplotsResults = scatterplots.compute(graphParameters);
      results.put(Parameters.JSON_SCATTERPLOT, scatterplotsResults);
    }
    else if (graphType.equalsIgnoreCase(Parameters.JSON_LINEAR_REGRESSION)) {
      LinearRegressions linearRegressions = new LinearRegressions(dataSource);
      LinearRegressionsResult linearRegressionResults = linearRegressions.compute(graphParameters);
      results.put(Parameters.JSON_LINEAR_REGRESSION, linearRegressionResults);
    }
    else if (graphType.equalsIgnoreCase(Parameters.JSON_LOESS_REGRESSION)) {
      LoessRegressions loessRegressions = new LoessRegressions(dataSource);
      LoessRegressionsResult loessRegressionResults = loessRegressions.compute(graphParameters);  
      results.put(Parameters.JSON_LOESS_REGRESSION, loessRegressionResults);
    }
    else if (graphType.equalsIgnoreCase(Parameters.JSON_DOTPLOT)) {
      DotPlots dotPlots = new DotPlots(dataSource);
      DotplotsResult dotplotsResults = dotPlots.compute(graphParameters);
      results.put(Parameters.JSON_DOTPLOT, dotplotsResults);
    }
    else if (graphType.equalsIgnoreCase(Parameters.JSON_PARALLELCOORDINATES_PLOT)) {
      ParallelCoordinates parallelCoordinates = new ParallelCoordinates(dataSource);
      ParallelCoordinatesResult parallelCoordinatesResults = parallelCoordinates.compute(graphParameters);
      results.put(Parameters.JSON_PARALLELCOORDINATES_PLOT, parallelCoordinatesResults);
    }
    else if (graphType.equalsIgnoreCase(Parameters.JSON_OUTLIERS)) {
      Outliers outliers = new Outliers(dataSource);
      OutliersResult outlierResults = outliers.compute(graphParameters);
      results.put(Parameters.JSON_OUTLIERS, outlierResults);
    }
    else if (graphType.equalsIgnoreCase(Parameters.JSON_HEATMAP)) {
      Heatmaps heatmap = new Heatmaps(dataSource);
      HeatmapsResult heatmapResults = heatmap.compute(graphParameters);
      results.put(Parameters.JSON_HEATMAP, heatmapResults);
    }
    else if (graphType.equalsIgnoreCase(Parameters.JSON_NETWORK)) {
      Networks network = new Networks(dataSource);
      NetworksResult networkResults = network.compute(graphParameters);
      results.put(Parameters.JSON_NETWORK, networkResults);
    }
    else if (graphType.equalsIgnoreCase(Parameters.JSON_SERIES_PLOT)) {
      TimeSeriesPlots series = new TimeSeriesPlots(dataSource);
      TimeSeriesPlotsResult seriesResults = series.compute(graphParameters);
      results.put(Parameters.JSON_SERIES_PLOT, seriesResults);
    }
    else if (graphType.equalsIgnoreCase(Parameters.JSON_DISTRIBUTION_PLOT)) {
      DistributionPlots dplots = new DistributionPlots(dataSource);
      DistributionPlotsResult dplotResults = dplots.compute(graphParameters);
      results.put(Parameters.JSON_DISTRIBUTION_PLOT, dplotResults);
    }
    else if (graphType.equalsIgnoreCase(Parameters.JSON_PRINCIPAL_COMPONENTS_PLOT)) {
      PrincipalComponents pc = new PrincipalComponents(dataSource);
      PrincipalComponentsResult pcResults = pc.compute(graphParameters);
      results.put(Parameters.JSON_PRINCIPAL_COMPONENTS_PLOT, pcResults);
    }
    else if (graphType.equalsIgnoreCase(Parameters.JSON_TABLE_PLOT)) {
      TablePlots tp = new TablePlots(dataSource);
      TablePlotsResult tpResults = tp.compute(graphParameters);
      results.put(Parameters.JSON_TABLE_PLOT, tpResults);
    }
    else if (graphType.equalsIgnoreCase(Parameters.JSON_BOXPLOT)) {
      BoxPlots bp = new BoxPlots(dataSource);
      BoxPlotsResult bpResults = bp.compute(graphParameters);
      results.put(Parameters.JSON_BOXPLOT, bpResults);
    }
    else if (graphType.equalsIgnoreCase(Parameters.JSON_AUTOVIZ)) {
      AutoViz av = new AutoViz(dataSource);
      AutoVizResult avResults = av.compute(graphParameters);
      results.put(Parameters.JSON_AUTOVIZ, avResults);
    }
    else if (graphType.equalsIgnoreCase(Parameters.JSON_TRANSFORMATIONS)) {
      Transformations transformations = new Transformations(dataSource);
      TransformationsResult transformationsResults = transformations.compute(graphParameters);
      results.put(Parameters.JSON_TRANSFORMATIONS, transformationsResults);
    }
    // An unrecognized type matches no branch and returns an empty map, which is cached like any
    // other result.
    return results; 
  }
  
  /**
   * Constructs error report JSON to be returned to the client.
   * 
   * @param message String describing problem within offending JSON.
   * @return List holding one JSONMap containing "error":"message"
   */
  public static List<Map<String,Object>> errorReport(String message) {
    // Wraps a single map holding only the "error" key in a list, so a client receives a
    // one-element JSON array.
    List<Map<String,Object>> error = new ArrayList<>();
    Map<String, Object> map = new JSONMap();
    map.put("error",message);
    error.add(map);
    return error;
  }
}
