/*
 * Byte-size constants; MEGABYTE is KILO_DIVISOR squared.
 */
package qnext.external.services.units;

public class Units {
  /** Basic units of measurement */
  public static long KILO = 1024;
  public static long KILO_DIVISOR = KILO;
  /**
   * 1024 * 1024 = 1048576, fixed at class load.
   */
  public static long MEGABYTE = KILO_DIVISOR * KILO_DIVISOR;
}
