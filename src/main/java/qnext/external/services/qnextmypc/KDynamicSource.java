/*
 * Holds constants: a debug flag fixed to false and a jar version string.
 */
package qnext.external.services.qnextmypc;

public class KDynamicSource
{
    final public static boolean isDEBUG = false;
    final public static String  JAR_VERSION = "02.03.09.002";
}
