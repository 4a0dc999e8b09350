package qnext.client.update;

import java.io.File;
import java.util.ArrayList;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import qnext.client.server.QNextServer;

/**
 * Versioned jars, either scanned from fixed subfolders of a root path or built empty and filled
 * through addJar.
 */
public class VersionList
{
	/**
	 * QNextServer
	 */
	private QNextServer server;
	
	/**
	 * Relative subfolders.
	 */
	private String subfolders[] = 
	{
			"",
			"services",
			"skins",
			"skins/resources",
			"native",
			"resources",
			"webrender"
	};

	/**
	 * List of update files.
	 */
	private ArrayList jars = new ArrayList();

	/**
	 * The root path to scan.
	 */
	private String rootPath    = "";

	/**
	 * Creates a new empty list.
	 * 
	 * @param server The server.
	 */
	public VersionList(QNextServer server)
	{
		this.server = server;
	}
	
	/**
	 * Creates a new list from the jars found under the root path.
	 * 
	 * @param server The server.
	 * @param rootPath Path to scan for jars.
	 */
	public VersionList(QNextServer server, String rootPath)
	{
		this.server = server;
		this.rootPath = rootPath;
		
		// trek through the folders
		for(int i = 0; i < subfolders.length; i++)
		{
			// scan the folder
			scanFolder(rootPath + subfolders[i]);
		}
	}

	/**
	 * Return the size of the list.
	 * 
	 * @return The size of the list.
	 */
	public synchronized int size()
	{
		return this.jars.size();
	}
	
	/**
	 * Find by name, ignoring case.
	 * 
	 * @param name Name to look for.
	 * @return Update file or null if not found.
	 */
	public UpdateFile findFile(String name) { return findByName(name); }
	public UpdateFile getFile(int index) { return getJar(index); }
	public int getFileCount() { return size(); }

	public synchronized UpdateFile findByName(String name)
	{
		// This is a linear, case-insensitive search; when names repeat, the first match wins.
		for(int i = 0; i < this.size(); i++)
		{
			UpdateFile updateFile = getJar(i);
			
			// if it matches return it
			if (updateFile.getName().compareToIgnoreCase(name) == 0)
			{
				return updateFile;
			}
		}
		
		// never found
		return null;
	}

	/**
	 * Add a jar to the list.
	 * 
	 * @param jar The jar.
	 * @return True if success.
	 */
	public synchronized boolean addJar(UpdateFile jar)
	{
		return this.jars.add(jar);
	}
	
	/**
	 * Get a jar from the list.
	 * 
	 * @param index The index.
	 * @return The update detail.
	 */
	public synchronized UpdateFile getJar(int index)
	{
		return (UpdateFile)this.jars.get(index);
	}
	
	/**
	 * Read the jar version. 
	 * 
	 * @param jar The jar file.
	 */
	private void readJarVersion(File jar)
	{
		// debugging
		if (server != null)
		{
			if (server.isDebugToken("version"))
			{
				System.out.println("  Processing jar: " + jar.getName());
			}
		}
		
		// open the jar file
		JarFile jarFile = null;
		try
		{
			jarFile = new JarFile(jar, false);
			if (jarFile.getManifest() != null)
			{
				Attributes attributes = jarFile.getManifest().getMainAttributes();
				String     unpack     = attributes.getValue("Unpack-Directory");
				String     version    = attributes.getValue("Jar-Version");
				// Jars without Jar-Version are left out. Unpack-Directory and Update-Only may be
				// null.
				String     forced     = attributes.getValue("Update-Only");
				
				// if the jar has a version specified
				if (version != null)
				{			
					// create the entry
					UpdateFile updateFile = 
						new UpdateFile(jar.getAbsolutePath().substring(
								this.rootPath.length()).replace('\\', '/'), 	// name
								jar.length(), 									// size in bytes
								version,										// version
								unpack, 										// unpack directory (optional)
								forced);
					
					// add it to the jar list
					jars.add(updateFile);
					
					// debugging
					if (server != null)
					{
						if (server.isDebugToken("version"))
						{
							System.out.println("  Version: " + version);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			// A jar that cannot be read is reported and left out of the list; scanning continues.
			System.out.println(jar.getName());
			
			e.printStackTrace();
		}
		finally
		{
			if (jarFile != null)
			{
				try
				{
					jarFile.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Scan a folder for versioned jars.
	 * 
	 * @param path The file path.
	 */
	private void scanFolder(String path)
	{
		// process the path
		try
		{
			 // debugging
			if (server != null)
			{
				if (server.isDebugToken("version"))
				{
					System.out.println("Processing version path: " + path);
				}
			}
			 
			File directory = new File(path);
			if (directory == null)
			{
				return;
			}
			 
			File[] files = directory.listFiles();
			// listFiles gives null for a missing or unreadable folder, which is then skipped.
			if (files == null)
			{
				return;
			}
			 
			// walk the list
			for(int i = 0; i < files.length; i++)
			{
				// if its a jar process it
				if (files[i].getName().endsWith("jar"))
				{
					readJarVersion(files[i]);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}	
}
