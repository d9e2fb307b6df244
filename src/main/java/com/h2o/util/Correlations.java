package com.h2o.util;

public class Correlations {

  /**
   * A p-by-p matrix over the p columns of data, rows weighted by counts. Type "PRE": entry [j][k]
   * is the proportional reduction in error of predicting column k from column j: r squared for
   * two numeric columns, eta squared (groups by the categorical one) for a categorical and a
   * numeric column, Goodman and Kruskal's lambda for two categorical columns; 1 on the diagonal, 0
   * where undefined. Categorical values are category indices (negative or NaN: missing); rows
   * missing either value, or with a count that is not positive, are left out pairwise.
   * isCategorical may be longer than a row of data (a table's flags with members_count).
   */
  public static double[][] compute(double[][] data, double[] counts, boolean[] isCategorical, String type) {
    if (!"PRE".equals(type)) throw new IllegalArgumentException("unknown correlation type");
    // With no rows, p comes from isCategorical, and every off-diagonal entry is 0 because pre
    // finds no weight.
    int p = data.length > 0 ? data[0].length : isCategorical.length;
    double[][] result = new double[p][p];
    for (int j = 0; j < p; j++) {
      for (int k = 0; k < p; k++) {
        // [j][k] and [k][j] can differ only when both columns are categorical, since lambda is
        // directional. r squared and eta squared come out the same either way.
        result[j][k] = j == k ? 1.0 : pre(data, counts, j, k, isCategorical[j], isCategorical[k]);
      }
    }
    return result;
  }

  private static boolean isMissing(double x, boolean isCategorical) {
    return Double.isNaN(x) || (isCategorical && x < 0);
  }

  /** PRE of predicting column k from column j over the rows that have both. */
  private static double pre(double[][] data, double[] counts, int j, int k, boolean jCat, boolean kCat) {
    int n = data.length;
    boolean[] use = new boolean[n];
    int nCats = 0; // categories of the categorical column(s): indices 0..nCats-1
    double sw = 0, mj = 0, mk = 0;
    for (int i = 0; i < n; i++) {
      double x = data[i][j], y = data[i][k];
      // A NaN count fails counts[i] > 0, so such rows are dropped as well.
      use[i] = counts[i] > 0 && !isMissing(x, jCat) && !isMissing(y, kCat);
      if (!use[i]) continue;
      sw += counts[i];
      // For a categorical column these sums are of category indices; they are only used when the
      // column is numeric.
      mj += counts[i] * x;
      mk += counts[i] * y;
      // nCats covers both categorical columns so the table below is square. An index is truncated
      // to an int.
      if (jCat) nCats = Math.max(nCats, (int) x + 1);
      if (kCat) nCats = Math.max(nCats, (int) y + 1);
    }
    if (sw <= 0) return 0;
    mj /= sw;
    mk /= sw;

    if (jCat && kCat) {
      // lambda = (sum over j categories of the largest k frequency - largest k total)
      //          / (total - largest k total)
      double[][] table = new double[nCats][nCats];
      double[] kTotals = new double[nCats];
      for (int i = 0; i < n; i++) {
        if (!use[i]) continue;
        table[(int) data[i][j]][(int) data[i][k]] += counts[i];
        kTotals[(int) data[i][k]] += counts[i];
      }
      double maxTotal = 0, sumMax = 0;
      for (int c = 0; c < nCats; c++) {
        maxTotal = Math.max(maxTotal, kTotals[c]);
        double rowMax = 0;
        for (int d = 0; d < nCats; d++) rowMax = Math.max(rowMax, table[c][d]);
        sumMax += rowMax;
      }
      // Example: the table [[3,1],[1,3]] gives sw = 8, largest k total 4 and sumMax 6, so lambda =
      // 0.5. If every row falls in one k category, the result is 0.
      return sw - maxTotal > 0 ? (sumMax - maxTotal) / (sw - maxTotal) : 0;
    }

    if (jCat || kCat) {
      // eta squared = between-group sum of squares / total sum of squares of the numeric column.
      int g = jCat ? j : k, y = jCat ? k : j;
      double mean = jCat ? mk : mj;
      double[] groupWeight = new double[nCats];
      double[] groupSum = new double[nCats];
      double total = 0;
      for (int i = 0; i < n; i++) {
        if (!use[i]) continue;
        double v = data[i][y];
        groupWeight[(int) data[i][g]] += counts[i];
        groupSum[(int) data[i][g]] += counts[i] * v;
        total += counts[i] * (v - mean) * (v - mean);
      }
      double between = 0;
      for (int c = 0; c < nCats; c++) {
        if (groupWeight[c] > 0) {
          double d = groupSum[c] / groupWeight[c] - mean;
          between += groupWeight[c] * d * d;
        }
      }
      // Between-group SS cannot exceed total SS, so the cap only absorbs round-off.
      return total > 0 ? Math.min(1.0, between / total) : 0;
    }

    // r squared
    double sjj = 0, skk = 0, sjk = 0;
    for (int i = 0; i < n; i++) {
      if (!use[i]) continue;
      double dj = data[i][j] - mj, dk = data[i][k] - mk;
      sjj += counts[i] * dj * dj;
      skk += counts[i] * dk * dk;
      sjk += counts[i] * dj * dk;
    }
    // A constant column has no spread, so its r squared is 0.
    return sjj > 0 && skk > 0 ? sjk * sjk / (sjj * skk) : 0;
  }
}
