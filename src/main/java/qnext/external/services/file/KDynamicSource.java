/*
 * Constants only: a debug switch set to false and a version string.
 */
package qnext.external.services.file;

public class KDynamicSource
{
  public final static boolean isDEBUG = false;
  public final static String JAR_VERSION = "02.03.07.000";
} // end class KDynamicSource
