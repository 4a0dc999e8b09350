/*
 * Checks the contents of a signed jar and gives the path where the running code was loaded from.
 * loadSignedJar reads every entry so that JarFile can report the entry's signers. It checks each
 * entry's first certificate against the given public keys and can hand the bytes to a
 * JarClassLoader cache. It also controls that loader's full-permission flag: the flag is set only
 * after all entries have passed, and the outer finally clears it again. getBasePath and
 * getBaseJarPath take apart the URL of the main class's own .class resource.
 */
package qnext.client;

import com.zalrelix.utility.Toolbox;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import qnext.client.url.QNURL;

public final class JarLoader
{
	// ----------------------------------------------------------------------
	// Constants
	// ----------------------------------------------------------------------

	private static final String JAR_FILE_PREFIX = "jar:file:/";

	// ----------------------------------------------------------------------
	// Static Methods
	// ----------------------------------------------------------------------

	public final static void loadSignedJar(String jarFile, PublicKey[] keys, JarClassLoader jcl, boolean preloadClasses, boolean verifySignatures, boolean offlineMode) throws Exception
	{
		// In offline mode nothing is read or verified, and the loader is left without full
		// permission.
		if (offlineMode)
		{
			if (jcl != null)
			{
				jcl.setFullPermission(false);
			}
			return;
		}
		boolean success = false;
		try
		{
			ArrayList classList = new ArrayList();
			if (jarFile == null)
			{
				throw new Exception("Application requires a digitally signed jar to execute");
			}
			JarFile jf = new JarFile(new File(jarFile), verifySignatures);
			InputStream inStream = null;
			try
			{
				// Set by the first signed entry to whichever key verifies its certificate. After
				// that, every later entry must verify against that same key, so one jar cannot mix
				// signers from the key list.
				int keyIndex = -1;
				Enumeration e = jf.entries();
				while (e.hasMoreElements())
				{
					JarEntry je = (JarEntry)e.nextElement();
					// Entries under META-INF (matched in any case) are skipped, as are empty
					// entries; neither is checked or cached.
					if (je.getName().toUpperCase().startsWith("META-INF"))
					{
						continue;
					}
					if (je.getSize() == 0)
					{
						continue;
					}

					int theSize = (int)je.getSize();
					// Each entry is read to the end, because JarFile only knows an entry's
					// certificates after all its data has been read. Without preloading or a class
					// loader, an 8 KB buffer is only drained.
					byte[] buffer = (preloadClasses || (jcl != null))?(new byte[theSize]):(new byte[8192]);

					int theCount = 0;
					inStream = jf.getInputStream(je);
					while (theCount != theSize)
					{
						if (preloadClasses || (jcl != null))
						{
							// Fills the full-size buffer from where the last read stopped, so the
							// whole entry ends up in memory for caching or preloading.
							theCount += inStream.read(buffer, theCount, buffer.length - theCount);
						}
						else
						{
							theCount += inStream.read(buffer, 0, buffer.length);
						}
					}

					if (verifySignatures)
					{
						Certificate[] certList = je.getCertificates();
						if (certList == null)
						{
							throw new Exception("Jar entry does not contain a valid signature: "+je.getName());
						}
						boolean found = false;
						if (keyIndex < 0)
						{
							for (int i = 0; (i < keys.length) && (!found); i++)
							{
							  try
							  {
								certList[0].verify(keys[i]);
								found = true;
								keyIndex = i;
							  }
							  catch(Exception ex)
							  {
							  }
							}
						}
						else
						{
							try
							{
								certList[0].verify(keys[keyIndex]);
								found = true;
							}
							catch(Exception ex)
							{
							}
						}
						if (!found)
						{
							throw new Exception("Jar entry does not contain a known signature: "+je.getName());
						}
					}
					inStream.close();
					inStream = null;
					String name = je.getName();
					if (name.endsWith(".class"))
					{
						// Turns an entry path into a class name, for example "a/b/C.class" into
						// "a.b.C". The replace keeps the length the same, so cutting by
						// name.length()-6 removes ".class".
						name = name.replace('/', '.').substring(0, name.length()-6);
						classList.add(name);
					}
					if (jcl != null)
					{
						// Class entries are cached under their dotted class name and other entries
						// under their raw path. The buffer is the full entry only when jcl is
						// non-null, which is the case here.
						jcl.cacheBytes(name, buffer);
					}
				}
				if (jcl != null)
				{
					jcl.setFullPermission(true);
				}
				success = true;
			}
			finally
			{
				try
				{
					if (jf != null)
					{
						jf.close();
					}
					if (inStream != null)
					{
						inStream.close();
					}
				}
				catch(IOException ex)
				{

				}
				// Runs inside the inner finally, before the outer finally clears the permission,
				// so the classes load while jcl still has full permission. Failures on single
				// classes are ignored.
				if (preloadClasses && success)
				{
					ClassLoader cl = (jcl != null)?(jcl):(ClassLoader.getSystemClassLoader());
					for (int i = 0; i < classList.size(); i++)
					{
						try
						{
							cl.loadClass((String)classList.get(i));
						}
						catch(Throwable t)
						{
						}
					}
				}
			}
		}
		finally
		{
			if (jcl != null)
			{
				jcl.setFullPermission(false);
			}
		}
	}

	/**
	 * Example for the class com.x.Main: "jar:file:/opt/app/q.jar!/com/x/Main.class" becomes
	 * "/opt/app/q.jar!", then "/opt/app/" once the jar name is cut at the last slash.
	 * "file:/opt/app/classes/com/x/Main.class" becomes "/opt/app/classes/".
	 */
	public static String getBasePath(Class qnextMainClass) throws Exception
	{
		String theSlashClassName = "/"+qnextMainClass.getName().replace('.', '/')+".class";
		URL thePathURL = qnextMainClass.getResource(theSlashClassName);
		if (thePathURL == null)
		{
			throw new Exception("Resource not found: "+theSlashClassName);
		}
		String thePath = thePathURL.toExternalForm();
		boolean packagedInJar = thePath.startsWith(JAR_FILE_PREFIX);
		thePath = thePath.substring(thePath.indexOf("/"));
		thePath = thePath.substring(0, thePath.length()-theSlashClassName.length());
		if (packagedInJar)
		{
			thePath = thePath.substring(0, thePath.lastIndexOf("/"));
		}
		if (!thePath.endsWith("/"))
		{
			thePath += "/";
		}
		thePath = QNURL.paramDecode(thePath);
		// When Toolbox.getOS() returns 1, the leading slash of the decoded path is removed.
		if ((Toolbox.getOS() == 1) && thePath.startsWith("/"))
		{
			thePath = thePath.substring(1);
		}
		System.out.println("Base path: "+thePath);
		return(thePath);
	}

	/**
	 * Only jar URLs give a jar path. Otherwise the result is null, or the base directory with
	 * extendedPath appended. Example: "jar:file:/opt/app/q.jar!/com/x/Main.class" keeps the slash
	 * after "file:", and then the class path plus the "!" is cut off, which leaves
	 * "/opt/app/q.jar".
	 */
	public static String getBaseJarPath(Class qnextMainClass, boolean nullOnFailure, String extendedPath) throws Exception
	{
		String theSlashClassName = "/"+qnextMainClass.getName().replace('.', '/')+".class";
		URL thePathURL = qnextMainClass.getResource(theSlashClassName);
		if (thePathURL == null)
		{
			throw new Exception("Resource not found: "+theSlashClassName);
		}
		String thePath = thePathURL.toExternalForm();
		if (!thePath.startsWith(JAR_FILE_PREFIX))
		{
			if (nullOnFailure)
			{
				return(null);
			}
			return(getBasePath(qnextMainClass)+extendedPath);
		}
		thePath = thePath.substring(JAR_FILE_PREFIX.length()-1);
		thePath = thePath.substring(0, thePath.length()-theSlashClassName.length()-1);
		thePath = QNURL.paramDecode(thePath);
		if ((Toolbox.getOS() == 1) && thePath.startsWith("/"))
		{
			thePath = thePath.substring(1);
		}
		System.out.println("Base jar: "+thePath);
		return(thePath);
	}
}
