/*
 * Holds fixed module metadata: a version string and an active flag.
 */
package com.zalrelix.common.dialog.version;

public class ModuleInfo
{
	public final static String version = "02.03.05.013";
	public final static boolean active = true;
}
