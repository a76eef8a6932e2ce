/*
 * Declares one custom permission name as a string constant.
 */
package ir.melvono.baham;

public final class Manifest {
  public static final class permission {
    public static final String RESANA_ADS = "ir.melvono.baham2.permission.RESANA_ADS";
  }
}
