/*
 * Holds the parameters of one graphic request as public fields, which Gson fills by matching JSON
 * keys to field names. It also holds the string constants that name the JSON keys for reading a
 * request and for labelling results. Fields with an initializer keep that value when the request
 * leaves the key out, because Gson builds the object through the implicit no-argument constructor.
 * equals and hashCode cover every instance field, so Processor can tell whether a new request asks
 * for exactly what its cached result was computed from.
 */
package com.h2o;

import java.util.List;

/**
 * 
 * Contains all possible parameters for all JSON fields on input.
 * Default values are input if not provided by the user.
 * 
 *
 */
public class Parameters {
  /**
   * Key names shared by the request parser and the result maps; "data", "uri", "graphic" and
   * "parameters" are read from the request, and the graphic-type names double as both the dispatch
   * value and the key under which results are stored.
   */
  public static final String JSON_DATA = "data";
  public static final String JSON_RECTANGULAR = "rectangular";
  public static final String JSON_SYMMETRIC = "symmetric";
  public static final String JSON_URI = "uri";
  public static final String JSON_STATS = "stats";
  public static final String JSON_SCALES = "scales";
  public static final String JSON_VARIABLE_NAME = "variable_name";
  public static final String JSON_VARIABLE_NAMES = "variable_names";
  public static final String JSON_X_VARIABLE_NAME = "x_variable_name";
  public static final String JSON_Y_VARIABLE_NAME = "y_variable_name";
  public static final String JSON_SORT_VARIABLE_NAME = "sort_variable_name";
  public static final String JSON_COUNT_VARIABLE_NAME = "count_variable_name";
  public static final String JSON_AUTOVIZ = "autoviz";
  public static final String JSON_PIE_CHART = "pie_chart";
  public static final String JSON_BAR_CHART = "bar_chart";
  public static final String JSON_HISTOGRAM = "histogram";
  public static final String JSON_BOXPLOT = "boxplot";
  public static final String JSON_SCATTERPLOT = "scatterplot";
  public static final String JSON_DOTPLOT = "dotplot";
  public static final String JSON_PARALLELCOORDINATES_PLOT = "parallel_coordinates_plot";
  public static final String JSON_PRINCIPAL_COMPONENTS_PLOT = "principal_components_plot";
  public static final String JSON_LINEAR_REGRESSION = "linear_regression";
  public static final String JSON_LOESS_REGRESSION = "loess_regression";
  public static final String JSON_NUMBER_OF_BARS = "number_of_bars";
  public static final String JSON_NUMBER_OF_COMPONENTS = "number_of_components";
  public static final String JSON_OUTLIERS = "outliers";
  public static final String JSON_HEATMAP = "heatmap";
  public static final String JSON_TABLE_PLOT = "table_plot";
  /**
   * These four keys are capitalized, unlike the rest, so any JSON compared against them must match
   * that case exactly.
   */
  public static final String JSON_PEARSON = "Pearson";
  public static final String JSON_SPEARMAN = "Spearman";
  public static final String JSON_COVARIANCE = "Covariance";
  public static final String JSON_PRE = "PRE";
  public static final String JSON_NETWORK = "network";
  public static final String JSON_SERIES_PLOT = "series_plot";
  public static final String JSON_ACF = "acf";
  public static final String JSON_PACF = "pacf";
  public static final String JSON_CCF = "ccf";
  public static final String JSON_DISTRIBUTION_PLOT = "distribution_plot";
  public static final String JSON_PROBABILITY_PLOT = "probability_plot";
  public static final String JSON_QUANTILE_PLOT = "quantile_plot";
  public static final String JSON_NORMAL = "normal";
  public static final String JSON_UNIFORM = "uniform";
  public static final String JSON_GRAPHIC = "graphic";
  public static final String JSON_PARAMETERS = "parameters";
  public static final String JSON_ID = "id";
  public static final String JSON_NAME = "name";
  public static final String JSON_SOURCE = "source";
  public static final String JSON_TARGET = "target";
  public static final String JSON_WEIGHT = "weight";
  public static final String JSON_UNUSUAL = "unusual";
  public static final String JSON_CORRELATED = "correlated";
  public static final String JSON_SKEWED = "skewed";
  public static final String JSON_GAPS = "gaps";
  public static final String JSON_TRANSFORMATIONS = "transformations";
  public static final String JSON_UNBALANCED = "unbalanced";
  public static final String JSON_ZEROS = "zeros";
  public static final String JSON_MISSING = "missing";
  public static final String JSON_SPIKES = "spikes";
  public static final String JSON_DISPARATE = "disparate";
  public static final String JSON_HETEROSCEDASTIC = "heteroscedastic";
  public static final String JSON_NO_GROUP_VARIABLE = "no_group_variable";

  /**
   * Bound from the "variable_names" array; order is significant to equals, so the same names
   * listed in another order count as a different request.
   */
  public List<String> variable_names;
  public String graphic;
  public String uri;
  public String stats;
  public String variable_name;
  public String x_variable_name;
  public String y_variable_name;
  /**
   * Has no JSON_ constant, but Gson still binds it from a "y_variable_names" key because binding
   * goes by field name alone.
   */
  public List<String> y_variable_names;
  public String sort_variable_name;
  /**
   * Also bound only by field name; the constants above have no matching "group_variable_name"
   * entry.
   */
  public String group_variable_name;
  public String count_variable_name;
  public String histogram;
  public String scatterplot;
  public String subtype;
  public String distribution;

  /**
   * Compared and hashed like every other field, so changing only the matrix type is enough to miss
   * the cache.
   */
  public String matrix_type;
  
  // Defaults
  public String transformation = "none";
  /**
   * The defaults from here on apply only when the key is absent from the request; a request that
   * sends the same value as the default produces an equal Parameters object.
   */
  public Integer maximum_number_of_plots = 10;
  public Integer number_of_components = 2;
  /**
   * Takes its default from Globals at construction time rather than from a literal, so a change to
   * Globals.DIGITS changes the default for every request.
   */
  public Integer digits = Globals.DIGITS;
  /**
   * Defaults to a negative value; its meaning is decided by the compute classes that read it, not
   * here.
   */
  public Integer number_of_bars = -1;
  /**
   * Left null rather than given a number, so an unset bandwidth stays distinguishable from any
   * real one, and two requests that both omit it still compare equal.
   */
  public Double bandwidth = null;
  public Double alpha = 0.01;
  /**
   * data_min and data_max default to null, so both bounds are open unless the request supplies
   * them.
   */
  public Double data_min = null;
  public Double data_max = null;
  public Integer number_of_ticks = 0;
  
  /**
   * Boxed Booleans rather than primitives, so equals and hashCode handle them with the same
   * null-safe pattern as the object fields.
   */
  public Boolean data = false;
  public Boolean normalize = false;
  public Boolean permute = false;
  public Boolean missing = false;
  public Boolean sort = false;

  /**
   * Compares all instance fields with a null-safe pattern: two nulls are equal, null against
   * non-null is unequal, and otherwise the field's own equals decides.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Uses getClass rather than instanceof, so an instance of a subclass is never equal to a plain
    // Parameters.
    if (o == null || getClass() != o.getClass()) return false;

    // The cast is safe because the class check above guarantees the type.
    Parameters that = (Parameters) o;

    // List.equals compares element by element in order; ["a","b"] against ["b","a"] returns false
    // here.
    if
      (variable_names != null ? !variable_names.equals(that.variable_names) : that.variable_names != null)
      return false;
    if (graphic != null ? !graphic.equals(that.graphic) : that.graphic != null) return false;
    if (uri != null ? !uri.equals(that.uri) : that.uri != null) return false;
    if (stats != null ? !stats.equals(that.stats) : that.stats != null) return false;
    if (variable_name != null ? !variable_name.equals(that.variable_name) : that.variable_name != null) return false;
    if (x_variable_name != null ? !x_variable_name.equals(that.x_variable_name) : that.x_variable_name != null)
      return false;
    if (y_variable_name != null ? !y_variable_name.equals(that.y_variable_name) : that.y_variable_name != null)
      return false;
    if (y_variable_names != null ? !y_variable_names.equals(that.y_variable_names) : that.y_variable_names != null)
      return false;
    if (sort_variable_name != null ? !sort_variable_name.equals(that.sort_variable_name) : that.sort_variable_name != null)
      return false;
    if (group_variable_name != null ? !group_variable_name.equals(that.group_variable_name) : that.group_variable_name != null)
      return false;
    if (count_variable_name != null ? !count_variable_name.equals(that.count_variable_name) : that.count_variable_name != null)
      return false;
    if (histogram != null ? !histogram.equals(that.histogram) : that.histogram != null) return false;
    if (scatterplot != null ? !scatterplot.equals(that.scatterplot) : that.scatterplot != null) return false;
    if (subtype != null ? !subtype.equals(that.subtype) : that.subtype != null) return false;
    if (distribution != null ? !distribution.equals(that.distribution) : that.distribution != null) return false;
    if (matrix_type != null ? !matrix_type.equals(that.matrix_type) : that.matrix_type != null) return false;
    if (maximum_number_of_plots != null ? !maximum_number_of_plots.equals(that.maximum_number_of_plots) : that.maximum_number_of_plots != null)
      return false;
    if (number_of_components != null ? !number_of_components.equals(that.number_of_components) : that.number_of_components != null)
      return false;
    if (transformation != null ? !transformation.equals(that.transformation) : that.transformation != null)
      return false;
    if (digits != null ? !digits.equals(that.digits) : that.digits != null) return false;
    if (number_of_bars != null ? !number_of_bars.equals(that.number_of_bars) : that.number_of_bars != null)
      return false;
    if (bandwidth != null ? !bandwidth.equals(that.bandwidth) : that.bandwidth != null) return false;
    // Doubles compare through Double.equals, so 0.01 sent as 0.01 or 0.010 parses to the same
    // double and matches.
    if (alpha != null ? !alpha.equals(that.alpha) : that.alpha != null) return false;
    if (data_min != null ? !data_min.equals(that.data_min) : that.data_min != null) return false;
    if (data_max != null ? !data_max.equals(that.data_max) : that.data_max != null) return false;
    if (number_of_ticks != null ? !number_of_ticks.equals(that.number_of_ticks) : that.number_of_ticks != null)
      return false;
    if (data != null ? !data.equals(that.data) : that.data != null) return false;
    if (normalize != null ? !normalize.equals(that.normalize) : that.normalize != null) return false;
    if (permute != null ? !permute.equals(that.permute) : that.permute != null) return false;
    if (missing != null ? !missing.equals(that.missing) : that.missing != null) return false;
    // Last field, written as a negated test so a mismatch yields false and a match yields true
    // without a separate return.
    return !(sort != null ? !sort.equals(that.sort) : that.sort != null);

  }

  /**
   * Folds the same fields that equals checks into one int, multiplying the running value by 31
   * before each one and counting a null field as 0; any field added to equals must also be added
   * here, or equal objects could hash differently.
   */
  @Override
  public int hashCode() {
    // Starts from the first field's hash rather than a seed, so an object whose fields are all
    // null hashes to 0.
    int result = variable_names != null ? variable_names.hashCode() : 0;
    result = 31 * result + (graphic != null ? graphic.hashCode() : 0);
    result = 31 * result + (uri != null ? uri.hashCode() : 0);
    result = 31 * result + (stats != null ? stats.hashCode() : 0);
    result = 31 * result + (variable_name != null ? variable_name.hashCode() : 0);
    result = 31 * result + (x_variable_name != null ? x_variable_name.hashCode() : 0);
    result = 31 * result + (y_variable_name != null ? y_variable_name.hashCode() : 0);
    result = 31 * result + (y_variable_names != null ? y_variable_names.hashCode() : 0);
    result = 31 * result + (sort_variable_name != null ? sort_variable_name.hashCode() : 0);
    result = 31 * result + (group_variable_name != null ? group_variable_name.hashCode() : 0);
    result = 31 * result + (count_variable_name != null ? count_variable_name.hashCode() : 0);
    result = 31 * result + (histogram != null ? histogram.hashCode() : 0);
    result = 31 * result + (scatterplot != null ? scatterplot.hashCode() : 0);
    result = 31 * result + (subtype != null ? subtype.hashCode() : 0);
    result = 31 * result + (distribution != null ? distribution.hashCode() : 0);
    // transformation is hashed before matrix_type, an order that differs from equals; order only
    // changes the numeric hash, not whether equal objects agree.
    result = 31 * result + (transformation != null ? transformation.hashCode() : 0);
    result = 31 * result + (matrix_type != null ? matrix_type.hashCode() : 0);
    result = 31 * result + (maximum_number_of_plots != null ? maximum_number_of_plots.hashCode() : 0);
    result = 31 * result + (number_of_components != null ? number_of_components.hashCode() : 0);
    result = 31 * result + (digits != null ? digits.hashCode() : 0);
    result = 31 * result + (number_of_bars != null ? number_of_bars.hashCode() : 0);
    result = 31 * result + (bandwidth != null ? bandwidth.hashCode() : 0);
    result = 31 * result + (alpha != null ? alpha.hashCode() : 0);
    result = 31 * result + (data_min != null ? data_min.hashCode() : 0);
    result = 31 * result + (data_max != null ? data_max.hashCode() : 0);
    result = 31 * result + (number_of_ticks != null ? number_of_ticks.hashCode() : 0);
    result = 31 * result + (data != null ? data.hashCode() : 0);
    result = 31 * result + (normalize != null ? normalize.hashCode() : 0);
    result = 31 * result + (permute != null ? permute.hashCode() : 0);
    result = 31 * result + (missing != null ? missing.hashCode() : 0);
    result = 31 * result + (sort != null ? sort.hashCode() : 0);
    return result;
  }

}
