package com.h2o.util;

/**
 * Symmetric positive definite systems by the Cholesky factorization of the upper triangle
 * (a[k][j], k <= j); the lower triangle is never read, so callers may keep other values there.
 */
public class Solver {

  // A pivot at or below this fraction of its diagonal entry counts as not positive (round-off).
  private static final double TOLERANCE = 1.0e-12;

  /** Returns -1 when a is positive definite, else the index of the first pivot that is not positive. */
  public static int symdet(double[][] a) {
    // The factor is computed only for its return value and then discarded.
    return factor(a, new double[a.length][a.length]);
  }

  /** Solves a x = b into x; a must be positive definite (see symdet). a and b are not changed. */
  public static void symsol(double[][] a, double[] b, double[] x) {
    int n = a.length;
    double[][] u = new double[n][n];
    // The return value is not checked here; a has to pass symdet first.
    factor(a, u);
    // u'z = b, then u x = z.
    for (int i = 0; i < n; i++) {
      double s = b[i];
      // The transpose of u is read as u[k][i]. x holds z until the back substitution overwrites it
      // in place.
      for (int k = 0; k < i; k++) s -= u[k][i] * x[k];
      x[i] = s / u[i][i];
    }
    for (int i = n - 1; i >= 0; i--) {
      double s = x[i];
      for (int k = i + 1; k < n; k++) s -= u[i][k] * x[k];
      x[i] = s / u[i][i];
    }
  }

  /** Fills the upper factor u (u'u = a); returns -1, or the index of the first pivot not positive. */
  private static int factor(double[][] a, double[][] u) {
    int n = a.length;
    for (int i = 0; i < n; i++) {
      double pivot = a[i][i];
      for (int k = 0; k < i; k++) pivot -= u[k][i] * u[k][i];
      // The test is relative to the diagonal. For example, a[i][i] = 1e6 and a pivot of 1e-7 count
      // as not positive.
      if (pivot <= TOLERANCE * Math.abs(a[i][i])) return i;
      u[i][i] = Math.sqrt(pivot);
      for (int j = i + 1; j < n; j++) {
        double s = a[i][j];
        for (int k = 0; k < i; k++) s -= u[k][i] * u[k][j];
        u[i][j] = s / u[i][i];
      }
    }
    return -1;
  }
}
