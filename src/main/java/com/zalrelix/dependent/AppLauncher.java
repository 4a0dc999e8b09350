package com.zalrelix.dependent;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Starts an application bundle on Mac OS X, the way the Finder opens it.
 */
public final class AppLauncher
{
	private AppLauncher()
	{
	}

	public static void launch(URL application) throws IOException, URISyntaxException
	{
		new ProcessBuilder(new String[] {"open", new File(application.toURI()).getPath()}).start();
	}
}
