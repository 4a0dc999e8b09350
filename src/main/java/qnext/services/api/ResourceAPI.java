/*
 * Finds images and raw resource bytes for service classes, based on which class loader loaded
 * them: the zone's ExternalClassLoader, a JarClassLoader or, for images only, the class's own
 * getResource. getImageIcon tries these in that order and moves on whenever a step yields null.
 * Byte lookups return null, and time lookups -1, when the loader does not match or the read
 * throws. Images are built inside AccessController.doPrivileged, so the construction runs with
 * this class's permissions rather than those of the calling service code.
 */
package qnext.services.api;

import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.ImageIcon;

import qnext.client.JarClassLoader;
import qnext.client.zone.ZoneLoader;

/*
    Locates resources through the class loaders used by services.
*/
public final class ResourceAPI
{
	public static boolean isExternalLoader(Class cls)
	{
		return (cls.getClassLoader() instanceof ZoneLoader.ExternalClassLoader);
	}
	public static boolean isServiceLoader(Class cls)
	{
		return (cls.getClassLoader() instanceof JarClassLoader);
	}

	private static final ImageIcon loadImageFromBytes(final byte[] data)
	{
		return (ImageIcon) AccessController.doPrivileged(new PrivilegedAction() { public Object run() {return new ImageIcon(data); }});
	}
	private static final ImageIcon loadImageFromUrl(final URL data)
	{
		return (ImageIcon) AccessController.doPrivileged(new PrivilegedAction() { public Object run() {return new ImageIcon(data); }});
	}
    /**
     * A miss from one loader is not final. An external class whose bytes are not found still
     * reaches the JarClassLoader check and then clas.getResource, which resolves imageName
     * relative to the class's package unless it starts with "/". Returns null only when all three
     * steps fail.
     */
    public static ImageIcon getImageIcon(Class clas, String imageName)
    {
    	byte[] bytes                                             = null;
    	URL url                                                  = null;
        
    	if (isExternalLoader(clas) == true)
    	{
    		bytes                                                = getExternalResource(clas, imageName);
    		
    		if (bytes != null)
    		{
    			return loadImageFromBytes(bytes);
    		}
    	}
		
    	if (isServiceLoader(clas) == true)
    	{
    		bytes                                                = getServiceResource(clas, imageName);
    		
    		if (bytes != null)
    		{
    			return loadImageFromBytes(bytes);
    		}
    	}

		url                                                      = clas.getResource(imageName);

		if (url != null)
		{
			return loadImageFromUrl(url);
		}
		
        return null;
    }
	public static byte[] getServiceResource(Class cls, String resourceName, String resourceFolder)
	{
		if (ResourceAPI.isServiceLoader(cls) == false)
		{
			return null;
		}
		
		byte[] bytes                                        = null;
		
		JarClassLoader loader                               = null;
		
		String resourcePath                                 = null;
		
		String className                                    = null;
		
		// Example: class a.b.Widget with folder "/img" and name "x.png" gives "a/b" + "/img" + "/"
		// + "x.png" = "a/b/img/x.png". With the empty folder of the two-argument overload it gives
		// "a/b/x.png", so a folder must carry its own leading slash.
		className                                           = cls.getName().replace('.', '/');
		
		resourcePath                                        = className.substring(0, className.lastIndexOf('/')) + resourceFolder + "/" + resourceName;
		loader                                              = (JarClassLoader)cls.getClassLoader();
		
		try
		{
			// Any exception from the read becomes a null result, the same as a loader mismatch.
			bytes                                           = loader.readClassBytes(resourcePath, false);
		}
		catch (Exception e)
		{
			return null;
		}
		
		return bytes;
	}
	public static byte[] getServiceResource(Class cls, String resourceName)
	{
		return getServiceResource(cls, resourceName, "");
	}
	/**
	 * Builds the path with the same rule as getServiceResource and asks the loader for that
	 * entry's time. Returns -1 on a loader mismatch or on any exception.
	 */
	public static long getServiceResourceTime(Class cls, String resourceName, String resourceFolder)
	{
		if (ResourceAPI.isServiceLoader(cls) == false)
		{
			return -1;
		}
		
		long entryTime                                      = -1;
		
		JarClassLoader loader                               = null;
		
		String resourcePath                                 = null;
		
		String className                                    = null;
		
		className                                           = cls.getName().replace('.', '/');
		
		resourcePath                                        = className.substring(0, className.lastIndexOf('/')) + resourceFolder + "/" + resourceName;
		loader                                              = (JarClassLoader)cls.getClassLoader();
		
		try
		{
			entryTime                                       = loader.getEntryTime(resourcePath, false);
		}
		catch (Exception e)
		{
			return -1;
		}
		
		return entryTime;
	}
	public static long getServiceResourceTime(Class cls, String resourceName)
	{
		return getServiceResourceTime(cls, resourceName, "");
	}
    /**
     * Unlike the service lookups, the name goes to loadResource unchanged, with no package prefix
     * added.
     */
    public static byte[] getExternalResource(Class cls, String resourceName)
    {
        if (ResourceAPI.isExternalLoader(cls) == false)
        {
        	return null;
        }
    	
        byte[] bytes                                        = null;
        
        ZoneLoader.ExternalClassLoader loader               = null;
        
        loader                                              = (ZoneLoader.ExternalClassLoader)cls.getClassLoader();
        
        try
        {
        	bytes                                           = loader.loadResource(resourceName);
        }
        catch (Exception e)
        {
        	return null;
        }
        
        return bytes;
    }
    /**
     * The external loader is checked first. The service branch uses the empty folder, so the
     * resource is looked up in the class's package. A class loaded by neither loader gets null.
     */
    public static byte[] findServiceResource(Class cls, String resource)
    {
    	if (isExternalLoader(cls)) return getExternalResource(cls, resource);
    	if (isServiceLoader(cls)) return getServiceResource(cls, resource);
    	
    	return null;
    }
}
