/*
 * Holds fixed build metadata: a version string, a build timestamp and a debug flag.
 */
package com.zalrelix.common.dialog;

public class BuildInfo
{
	public final static String version = "02.03.19.002";
	public final static String buildDate = "2006.03.21 10:55:12:156 GMT";
	public final static boolean debug = false;
}
