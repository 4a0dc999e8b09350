package com.zalrelix.skin;

/**
 * Reads the resources of one skin description: from a jar or a class loader, relative to the
 * folder of the description.
 */
public class SkinResourceLoader
{
	private String jarPath = null;

	private ClassLoader classLoader = null;

	private String folder = "";

	public SkinResourceLoader(String jarPath, ClassLoader classLoader, String folder)
	{
		this.jarPath = jarPath;
		this.classLoader = classLoader;
		this.folder = folder == null ? "" : folder;
	}

	public String getJarPath()
	{
		return jarPath;
	}

	public ClassLoader getClassLoader()
	{
		return classLoader;
	}

	public String getFolder()
	{
		return folder;
	}

	/**
	 * Full entry name of a resource: a path starting with '/' is taken from the root, any other
	 * is relative to the folder ("images/a.png" in folder "skin" gives "skin/images/a.png").
	 */
	public String resolve(String path)
	{
		if (path.startsWith("/"))
			return path.substring(1);
		if (folder.length() == 0)
			return path;
		return folder.endsWith("/") ? folder + path : folder + "/" + path;
	}

	/**
	 * Return the bytes of a resource, or null if it can't be read
	 */
	public byte[] loadBytes(String path)
	{
		return SkinParser.loadBytes(jarPath, classLoader, resolve(path));
	}
}
