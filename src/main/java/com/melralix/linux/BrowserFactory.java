/*
 * Locates, unpacks and cleans up the native Mozilla files on Linux and creates browser canvases
 * that all share one ControlQueue. Static configuration (library and Mozilla paths, home
 * directory, licence data) has to be set before the first spawn call. That call queues the init,
 * licence and GTK event tasks and starts the queue, after which mozillaFirstTime is false and
 * setHomeDirectory refuses changes. locateMozillaPath, prepareDllPath and extractNatives resolve
 * files under getUserHomeDir. Canvases are tracked by weak references so that findBrowser can map
 * a native pointer back to its canvas.
 */
package com.melralix.linux;

import com.melralix.IBrowserCanvas;
import com.melralix.IIEBrowserCanvas;
import com.melralix.IMozillaBrowserCanvas;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Creates and manages the Mozilla browser canvases on Linux.
 */
public class BrowserFactory {
  // Location of the native libraries, set by the application
  static File libraryPath = null;
  /**
   * Holds either a folder to search for the Mozilla library or the library file itself;
   * locateMozillaPath replaces it with the file it finds, or with null.
   */
  static File mozillaPath = null;

  public static void setLibraryPath(File f) {
    libraryPath = f;
  }

  public static void setMozillaPath(File f) {
    mozillaPath = f;
  }

   public static String getMelralixVersion(){
       return melralixVersion;
   }

  /**
   * Set from decrypt at class load; the platform static block further down can overwrite it,
   * because static initialisers run in textual order.
   */
  static String melralixVersion = decrypt(""); //version information

  /**
   * Writes the same libraryPath as setLibraryPath, so the last call of either one wins.
   */
  public static void setDllPath(String path) {
    libraryPath = new File(path);
  }

  public static void setMozillaPath(String path) {
    mozillaPath = new File(path);
  }

  /**
   * Returns the empty string until prepareDllPath has stored the home folder path.
   */
  public static String getDllPath() {
    return dllPath;
  }

  /**
   * Base directory under which the MelraLix files are stored.
   */
  private static String homeDirectory = System.getProperty(decrypt(""));

  /**
   * Folder whose presence in the home directory shows that the core components
   * have already been extracted.
   */
  static String corecomponentsFolder = "";
  /**
   * Overrides the folder name chosen at class load. extractNatives uses this name to decide
   * whether extraction is still needed, so it must be set before that call.
   */
  public static void setCorecomponentsExtractOn(String string) {
      corecomponentsFolder = string;
  }
  /**
   * Stays empty until prepareDllPath stores the home folder path in it.
   */
  protected static String dllPath = new String();
  static String dllName = decrypt("");
  static boolean boolPrefOverride = false;
  /**
   * Name of directory where profile files are stored
   */
  static String profileDirName = decrypt("");
  static boolean pluginsEnabled = false;
  /**
   * These four library names are decoded at class load and may be replaced by the platform block
   * below; extractZipLibrary also appends a number to nativeLibraryName.
   */
  static String mozillaLibraryName = decrypt("");
  static String nativeLibraryName = decrypt("");
  static String otherLibraryName = decrypt("");
  static String coreLibraryName = decrypt("");
  static boolean configured = false;
  /**
   * Kept here until the control queue starts; then the SetLicenceData task queued by each spawn
   * method sends it.
   */
  static String licenceName = "";

  static String licenceKey = "";

  /**
   * Default resource to look for as a dependency in determining classpath.
   */
  static String resourceName = "";

  static {
        // Runs before the next block, which overwrites both values on platform 3.
        corecomponentsFolder = decrypt("");
        resourceName = decrypt("");
    }

  static {
	// On platform 3 the library names, the version, the component folder and the resource name are
	// all replaced with values for that platform.
	if (com.melralix.BrowserFactory.getPlatform() == 3){
		mozillaLibraryName = decrypt("");
		nativeLibraryName = decrypt("");
		otherLibraryName = decrypt("");
		coreLibraryName = decrypt("");
		melralixVersion = decrypt("");
		corecomponentsFolder = decrypt("");
		resourceName = decrypt("");
	}

  }

  /**
   * One queue shared by every canvas and popup; the first spawn call starts it and
   * stopControlsQueue stops it.
   */
  protected static ControlQueue controls = new ControlQueue();

  /**
   * List of browsers we are handling.
   */
  protected static Vector browsers = new Vector();
  /**
   * Number of browsers currently open.
   */
  protected static int count = 0;
  /**
   * True until the control queue has been started.
   */
  protected static boolean mozillaFirstTime = true;
  /**
   * True until spawnInternetExplorer() has been called.
   */
  protected static boolean ieFirstTime = true;

  static boolean initialized = false;

  /**
   * Stored after the first Class.forName in prepareDllPath or locateMozillaPath, so later lookups
   * skip the reflective load.
   */
  static Class anchorClass;

  protected BrowserFactory() {
  }

  /**
   * Destroys the given browser canvas if it is a Mozilla canvas.
   * @param canvas IBrowserCanvas
   */
  public static synchronized void destroyBrowser(IBrowserCanvas canvas) {
    // Canvases of any other type are silently ignored.
    if (canvas instanceof MozillaBrowserCanvas) {
      ((MozillaBrowserCanvas) canvas).destroy();
    }
  }

  /**
   * spawnMozillaPopup
   * @return MozillaPopupLinux
   */
  public static synchronized MozillaPopupLinux spawnMozillaPopup(MozillaBrowserCanvas surface) {
      // The first spawn of any kind queues the init task, then the licence data stored by
      // setLicenseData, then GTK event processing, and starts the queue, so the licence is applied
      // after initialisation.
      if (mozillaFirstTime == true) {
          controls.schedule( new MozillaPopupInitTask(null) );
          controls.schedule( new SetLicenceData(null,licenceName,licenceKey) );
          controls.schedule( new ProcessGtkEventsTask());
          controls.start();
          mozillaFirstTime = false;
      }
     // The canvas is held only weakly, so this list does not keep closed canvases alive;
     // browserClosed lowers count again.
     MozillaPopupLinux canvas = new MozillaPopupLinux(controls,surface);
     WeakReference w = new WeakReference(canvas);
     browsers.add(w);
     ++count;
    return canvas;
  }

  /**
   * spawnMozillaPopup
   * @return MozillaPopupLinux
   */
   static synchronized MozillaPopupLinux spawnMozillaPopupLinux() {

      // Same start-up as spawnMozillaPopup but with MozillaPopupLinuxInitTask. Whichever spawn
      // method runs first decides which init task the shared queue receives, because later calls
      // skip this block.
      if (mozillaFirstTime == true) {
          controls.schedule( new MozillaPopupLinuxInitTask(null) );
          controls.schedule( new SetLicenceData(null,licenceName,licenceKey) );
          controls.schedule( new ProcessGtkEventsTask());
          controls.start();
          mozillaFirstTime = false;
      }
     MozillaPopupLinux canvas = new MozillaPopupLinux(controls,1);
     WeakReference w = new WeakReference(canvas);
     browsers.add(w);
     ++count;

    return canvas;
  }

   /**
    * Sets the licence data. Before the control queue has been started the
    * values are stored and sent once the queue starts.
    * @param kn licence name
    * @param kk licence key
    */
  public static synchronized void setLicenseData(String kn,String kk) {
      // Before the queue starts, the values are only stored so a spawn method can send them; in
      // debug mode they are also scheduled at once. After the start they are always scheduled
      // directly.
      if (mozillaFirstTime == true){
          licenceName = kn;
           licenceKey = kk;
           if (!MozillaPopupLinux.debugMode) return;
      }
      controls.schedule( new SetLicenceData(null,kn,kk));
  }

  /**
   * spawnMozilla
   * @return MozillaBrowserCanvas
   */
  public static synchronized IMozillaBrowserCanvas spawnMozilla() {
    // As in the popup spawners, only the first call starts the queue, so after a popup has been
    // spawned MozillaInitTask is never queued.
    if (mozillaFirstTime == true) {
        controls.schedule( new MozillaInitTask(null) );
        controls.schedule( new SetLicenceData(null,licenceName,licenceKey) );
        controls.schedule( new ProcessGtkEventsTask());
        controls.start();
        mozillaFirstTime = false;
    }
    MozillaBrowserCanvas canvas = new MozillaBrowserCanvas(controls);
    WeakReference w = new WeakReference(canvas);
    browsers.add(w);
    ++count;
    return canvas;

  }


   /**
   * Internet Explorer is not available here.
   * @return  always null.
   */
  public static synchronized IIEBrowserCanvas spawnInternetExplorer()
  {
    // Only records that the call happened; this platform creates no Internet Explorer canvas.
    ieFirstTime = false;

    return null;
  }

   /**
    * Finds the browser canvas with the given native pointer.
    * @param nativePeer int
    * @throws BrowserNotFoundException
    * @return MozillaBrowserCanvas
    */
  static synchronized MozillaBrowserCanvas findBrowser(int nativePeer)
    throws BrowserNotFoundException {
    MozillaBrowserCanvas b = null;
    // Linear scan that stops at the first live canvas with the pointer; weak references that have
    // been cleared are skipped.
    for (int i = 0; b == null && i < browsers.size(); ++i) {
      WeakReference w = (WeakReference) browsers.elementAt(i);
      MozillaBrowserCanvas bb = (MozillaBrowserCanvas) w.get();
      if (bb != null && bb.getNativePointer() == nativePeer) {
        b = bb;
      }
    }
    // When no live canvas matches, including one that has already been collected, the result is
    // BrowserNotFoundException rather than null.
    if (b == null) {
      throw new BrowserNotFoundException();
    }
    return b;
  }


    /**
     * Unpacks every zip entry under directory, creating folders and copying files in 1024-byte
     * chunks. It skips entries whose path contains a decoded marker or would resolve outside
     * directory. With makeFilelist it writes the canonical paths of the files it created and of
     * the folders it newly made, each group after a header line, into a list file that
     * removeExtractedFiles reads back. An IOException is only printed, so a partial extraction can
     * be left behind.
     */
    public static void extractZip(String file, String directory, boolean makeFilelist)
    {
    	final boolean DEBUG = MozillaPopupLinux.debugMode;
    	try{
    		Vector files = new Vector();
    		Vector directories = new Vector();
    		FileInputStream fis = new FileInputStream(file);
    		ZipInputStream zis = new ZipInputStream(fis);
    		do
    		{
    			ZipEntry zipEntry = zis.getNextEntry();
    			if(zipEntry == null && !DEBUG)
    				break;
    			String name = zipEntry.getName();

    			String fullName;
    			fullName = directory +  File.separator + name;
    			// Example: with directory /h and entry name ../etc/x, the full name /h/../etc/x
    			// resolves to /etc/x, which lacks the /h/ prefix, so the entry is skipped.
    			if(fullName.indexOf(decrypt("")) == -1 && isWithinDirectory(directory, new File(fullName)))
    			{
	    			if(zipEntry.isDirectory())
	    			{
	    				File f = new File(fullName);
	    				// A folder is recorded only when mkdirs actually created it, so folders
	    				// that already existed are not listed for later deletion.
	    				if(f.mkdirs())
	    				{
	    					directories.add(f.getCanonicalPath());
	    				}
	    			}
	    			else
	    			{
	    				int size = 0;
	    				byte[] buffer = new byte[1024];
	    				FileOutputStream fos = new FileOutputStream(fullName);
	    				do{
	    					// read returns -1 at the end of the current entry; the output file is
	    					// then closed and its path recorded.
	    					if((size = zis.read(buffer)) > -1)
	    					{
	    						fos.write(buffer, 0, size);
	    					}
	    					else
	    					{
	    						fos.close();
	    						files.add(new File(fullName).getCanonicalPath());
	    						break;
	    					}
	    				}while(true);
	    			}
    			}
    			zis.closeEntry();
    		}while(!DEBUG);

    		zis.close();
    		fis.close();

    		if(makeFilelist)
    		{
    			// The list file's parent folder is not created here, so it has to come from the
    			// archive itself or already exist.
    			File extractedFilesList = new File(directory + File.separator + decrypt("") + File.separator + decrypt(""));
    			PrintStream pw = new PrintStream(new FileOutputStream(extractedFilesList));
    			pw.println(decrypt(""));
    			for(int index = 0; index < files.size(); index++)
    			{
    				pw.println((String)files.elementAt(index));
    			}
    			pw.println(decrypt(""));
    			for(int index = 0; index < directories.size(); index++)
    			{
    				pw.println((String)directories.elementAt(index));
    			}
    			pw.close();
    		}
    	}
    	catch(IOException ioe)
    	{
    		System.out.println(ioe.getMessage());
    	}
    }

   /**
    * Extracts the native library from the zip under a free numbered name and
    * appends that number to nativeLibraryName.
    * @param file String
    * @param directory String
    */
    public static void extractZipLibrary(String file, String directory)
    {

    	final boolean DEBUG = MozillaPopupLinux.debugMode;
    	try{
    		Vector files = new Vector();
    		Vector directories = new Vector();
    		FileInputStream fis = new FileInputStream(file);
    		ZipInputStream zis = new ZipInputStream(fis);
    		do
    		{
    			ZipEntry zipEntry = zis.getNextEntry();
    			if(zipEntry == null && !DEBUG)
    				break;
    			String name = zipEntry.getName();
    			String fullName;
    			fullName = directory +  File.separator + name;
    			// Only entries whose path contains the current nativeLibraryName are copied; every
    			// other entry is passed over.
    			if(fullName.indexOf(nativeLibraryName) != -1 && isWithinDirectory(directory, new File(fullName)))
    			{
	    			// Picks the first free numbered name: if name0 and name1 exist, increm ends at
	    			// 2 and the copy goes to name2.
	    			int increm = 0;
	    			File f = new File(fullName+increm);

	    			while(f.exists())
	    			{
	    				increm++;
	    				f = new File(fullName + increm);
	    			}
	    			String oldfullname = fullName + increm;
	    			fullName = oldfullname;
	    			// nativeLibraryName keeps the suffix, so later entries, and later callers that
	    			// use the name, see the numbered form.
	    			nativeLibraryName = nativeLibraryName + increm;
	    			f.createNewFile();
	    			// The copy is removed on normal JVM exit, so each run writes its own numbered
	    			// file.
	    			f.deleteOnExit();
	    			//Copy the file
    				int size = 0;
    				byte[] buffer = new byte[1024];
    				FileOutputStream fos = new FileOutputStream(f);
    				do{
    					if((size = zis.read(buffer)) > -1)
    					{
    						fos.write(buffer, 0, size);
    					}
    					else
    					{
    						fos.close();
    						break;
    					}
    				}while(true);
    			}
    			zis.closeEntry();
    		}while(!DEBUG);
    		zis.close();
    		fis.close();
    	}
    	catch(IOException ioe)
    	{
    		System.out.println(ioe.getMessage());
    	}
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. The trailing
     * separator in prefix stops a sibling such as /h/dirX from passing as inside /h/dir.
     */
    private static boolean isWithinDirectory(String directory, File target) throws IOException
    {
    	String base = new File(directory + File.separator).getCanonicalPath();
    	String path = target.getCanonicalPath();
    	String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    	return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Deletes what an earlier extraction left in folder/jarFileName, using the list file written
     * by extractZip. Lines after one header are deleted at once, lines after the header that sets
     * mark are stacked and deleted afterwards, and every step is logged to a second list file in
     * folder. For core components it runs only while that log does not yet exist, and it first
     * refreshes the profile. Without a list file it deletes the whole folder recursively.
     */
    private static synchronized void removeExtractedFiles(String folder, String jarFileName, boolean corecomponents){
    	final boolean DEBUG = MozillaPopupLinux.debugMode;
    	String fileName = folder + File.separator + jarFileName;
    	File file = new File(fileName);
    	Stack stack = new Stack();
    	// A missing path, or a plain file, means nothing was extracted there, so nothing is done.
    	if(!file.exists() || !file.isDirectory()) return;
	    File filelist = new File(folder + File.separator + decrypt(""));
	    boolean mark = false;

    	// For core components an existing log file means the cleanup has already run, so it is not
    	// repeated.
    	if(!corecomponents || (corecomponents && !filelist.exists()))
	    {
	    	try{

	    		if(corecomponents){
		    		String tttt = folder + File.separator;
			    	// Platform 0 keeps the profile two folder levels deeper, so the path gets two
			    	// extra decoded segments.
			    	if ( com.melralix.BrowserFactory.getPlatform() == 0){
			    		tttt += decrypt("") + File.separator + decrypt("") + File.separator;
			    	}
		    		ensureProfileRefreshed(tttt+profileDirName);
		    	}
	    		// Opening the log truncates any earlier one; if it cannot be opened, the
	    		// FileNotFoundException below skips the whole cleanup.
	    		PrintStream pw = new PrintStream(new FileOutputStream(filelist));
                pw.println(decrypt(""));
                //read file
	    		File f = new File(fileName + File.separator + decrypt(""));
	    		if(f.exists())
	    		{
	    			try{
	    				BufferedReader br = new BufferedReader(new FileReader(f));
	    				String line;
	    				while((line = br.readLine()) != null)
	    				{
	    					// Header lines only switch the mode and are not themselves deleted
	    					// outside debug mode.
	    					if(decrypt("").equals(line))
	    					{
	    						mark = false;
	    						if(!DEBUG) continue;
	    					}
	    					if(decrypt("").equals(line))
	    					{
	    						mark = true;
	    						if(!DEBUG) continue;
	    					}
	    					try{
	    						if(mark)
	    						{
	    							stack.push(line);
	    							if(!DEBUG) continue;
	    						}
		    					pw.println(decrypt("") + line);
    							File f1 = new File(line);
	    						// A failed delete, or a file that still exists afterwards, is
	    						// logged and left to be deleted at JVM exit.
	    						if(!f1.delete() || f1.exists()){
	    							pw.println(decrypt(""));
	    							f1.deleteOnExit();
	    						}
	    					}
	    					catch(Exception e)
	    					{
	    						pw.println(decrypt("") + line);
	    					}
	    				}
	    				br.close();
	    				// The list file is removed after reading, so a later call on the same
	    				// folder takes the recursive-delete branch instead.
	    				f.delete();

	    				f = new File(fileName + File.separator + decrypt("") + File.separator + decrypt(""));
	    				if(f.exists())
	    				{
	    					pw.println(decrypt("") + fileName + File.separator + decrypt("") + File.separator + decrypt(""));
	    					if(!f.delete() || f.exists()){
	    						pw.println(decrypt(""));
	    						f.deleteOnExit();
	    					}
	    				}

	    				f = new File(fileName + File.separator + decrypt("") + File.separator + decrypt(""));
	    				if(f.exists())
	    				{
	    					pw.println(decrypt("") + fileName + File.separator + decrypt("") + File.separator + decrypt(""));
	    					if(!f.delete() || f.exists()){
	    						pw.println(decrypt(""));
	    						f.deleteOnExit();
	    					}
	    				}
	    				// directories are retried, at most 500 times in total
	    				int count = 0;
	    				// Entries are popped last-in first-out, so ones listed later are tried
	    				// first; a folder listed before its subfolder is therefore removed after
	    				// it. A failure puts the entry back at the bottom and counts one retry,
	    				// and the loop ends after 500 failures even if entries remain.
	    				while((stack.size()>0) && (count < 500)){
	    					line = (String)stack.pop();
	    					pw.println(decrypt("") + line);
	    					f = new File(line);
	    					if( f.exists() && (!f.delete() || f.exists())){
	    						pw.println(decrypt(""));
	    						stack.add(0,line);
	    						count++;
	    					}
	    				}
	    				// Core components remove otherLibraryName and other folders remove the
	    				// current nativeLibraryName, in each case as a file directly inside
	    				// folder.
	    				String tempNative = nativeLibraryName;
	    				if(corecomponents) tempNative = otherLibraryName;
	    				String nativeLibFile = folder + File.separator + tempNative;
	    				f = new File(nativeLibFile);
	    				if(f.exists()){
	    					pw.println(decrypt("") + nativeLibFile);
	    					if(!f.delete() || f.exists()){
	    						pw.println(decrypt(""));
	    						f.deleteOnExit();
	    					}
	    				}
	    			}
	    			catch(IOException ioe)
	    			{
		    			pw.println(decrypt(""));
	    			}
	    		}
	    		else
	    		{
	    			// Without a list file the whole extracted folder is deleted recursively, with
	    			// a single log line.
	    			pw.println(decrypt("") + fileName + decrypt(""));
	    			deleteRecursive(file);
	    		}
	    		pw.close();
	    	}
	    	catch(FileNotFoundException fnfe){}
	    }
    }


    /**
     * get Natives
     */
    public static void extractNatives()	{

        // getUserHomeDir also creates the folder, and returns the empty string if it cannot.
        String coreComponentsDir = getUserHomeDir();


        // Extraction needs locateMozillaPath to have found the Mozilla archive first; otherwise
        // nothing happens.
        if (mozillaPath != null && mozillaPath.exists()) {

            try {
                // The core-components folder works as a marker: if it already exists, nothing is
                // removed or extracted again.
                File dLLocation = new File(coreComponentsDir + File.separator + decrypt("")+ File.separator + corecomponentsFolder);
                if(!dLLocation.exists())
                {
                    // Older extractions in the previous core-components location and in the home
                    // folder are cleared before the archive is unpacked, and the unpack writes a
                    // new list file for the next cleanup.
                    String path = getCoreComponentsPath();

                    //removes previously extracted files
                    removeExtractedFiles(path, com.melralix.BrowserFactory.oldCoreComponentsLocation, true);
                    removeExtractedFiles(coreComponentsDir, decrypt(""), false);

                    //Extract the Mozilla components into the home directory
                    extractZip(mozillaPath.getCanonicalPath(), coreComponentsDir, true);

                }
            }
            catch(IOException ioe)
            {
            }
        }

   }

    private static String getCoreComponentsPath() {
        return System.getProperty(decrypt("")) + File.separator + decrypt("");
    }

    /**
     * Depth-first: children are deleted first because File.delete cannot remove a folder that is
     * not empty; failures are ignored.
     */
    private static void deleteRecursive(File file)
    {
    	if(!file.exists()) return;
    	if(file.isDirectory())
    	{
    		File[] files = file.listFiles();
    		// listFiles returns null on an I/O error, and then only the folder itself is tried.
    		if(files != null)
    		{
	    		int index = 0;
	    		while(index < files.length)
	    		{
	    			deleteRecursive(files[index]);
	    			index++;
	    		}
    		}
    	}
    	decrypt("");
    	try{
    		file.getCanonicalPath();
    	}
    	catch(IOException e){
    	}
    	file.delete();
    }

    /**
     * Only lowers the count of open canvases.
     */
    static synchronized void browserClosed(MozillaBrowserCanvas canvas) {
      count--;
    }

    // Does nothing on this platform.
    public static synchronized void blockMouseInput(boolean start)
    {
    }

  /**
   * Finds the core library by trying, in order: libraryPath (a folder to search, or the file
   * itself), each entry of a system property split by a delimiter read from another property, a
   * folder derived from a classpath resource found through the anchor class, and the working
   * directory. A hit is unpacked into the home folder by extractZipLibrary, which renames
   * nativeLibraryName. dllPath is set to the home folder either way.
   */
  static void prepareDllPath() {
    String libName = nativeLibraryName;
    String dllName = coreLibraryName;


    String property = System.getProperty(decrypt(""));
    String delimiter = System.getProperty(decrypt(""));
    String coreComponentsDir = getUserHomeDir();
    File dllFile = null;
    boolean found = false;
    if (libraryPath != null) {
      if (libraryPath.isDirectory() == true) {
        File[] files = libraryPath.listFiles();
        // The first case-insensitive name match in the folder wins.
        for (int index = 0; !found && index < files.length; ++index) {
          if (dllName.equalsIgnoreCase(files[index].getName()) == true) {
            found = true;
            dllFile = files[index];
          }
        }
      }
      else if (dllName.equalsIgnoreCase(libraryPath.getName()) == true) {
        found = true;
        dllFile = libraryPath;
      }
    }
    if (found == false) {
      StringTokenizer tokens = new StringTokenizer(property, delimiter);
      if (tokens != null) {
        while (tokens.hasMoreTokens() && found == false) {
          String path = tokens.nextToken();
          File testFile = new File(path);
          // An entry counts only if its last name component equals the library name, so a folder
          // listed in the property is not searched.
          if (testFile.exists() && dllName.equalsIgnoreCase(testFile.getName())) {
            found = true;
            dllFile = testFile;
          }
        }
      }
    }
    if (found == false) {
      Class cls = anchorClass;
      if (cls == null) {
        try {
          // The anchor class is loaded by name once and reused, so its class loader decides where
          // the resource is looked up; a failed load becomes NoClassDefFoundError.
          cls = Class.forName(decrypt(""));
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        anchorClass = cls;
      }
      URL url = cls.getClassLoader().getResource(libName);
      if (url != null) {
        // URLDecoder turns escapes such as %20 in the resource URL into plain characters before
        // the string is cut into a file path.
        String s = URLDecoder.decode(url.getFile());
        if (s.length() > 10) {
          int index = s.lastIndexOf("");
          if (index > 5) {
            // Dropping the first five characters removes the file: prefix, as in
            // file:/opt/app.jar!/x returned by getFile for a jar URL.
            String path = s.substring(5, index);
            File testFile = new File(path);
            if (testFile.exists()) {
              found = true;
              dllFile = testFile;
            }
          }
        }
      }
    }
    // Last resort: the bare name is resolved against the working directory.
    if (found == false) {
      File testFile = new File(dllName);
      if (testFile.exists()) {
        found = true;
        dllFile = testFile;
      }
    }
    if (found == true) {

        try{
            // A failure while resolving or unpacking is ignored, which leaves dllPath set but
            // nothing extracted.
            extractZipLibrary(dllFile.getCanonicalPath(), coreComponentsDir);
        }catch(IOException ioe)
        {

        }

    }
    // Set even when no library was found, so after this call getDllPath returns the home folder.
    dllPath = coreComponentsDir;
  }

  /**
   * Locates the Mozilla library and stores it in mozillaPath, or sets
   * mozillaPath to null if it cannot be found.
   */
  static void locateMozillaPath() {
    String dllName = mozillaLibraryName;
    String property = System.getProperty(decrypt(""));
    String delimiter = System.getProperty(decrypt(""));
    // makes sure the home directory exists
    getUserHomeDir();
    File dllFile = null;
    boolean found = false;
    // Same search order as prepareDllPath, except that mozillaPath is tried before libraryPath and
    // the resource looked up is resourceName behind a decoded prefix.
    if (mozillaPath != null) {
      if (mozillaPath.isDirectory() == true) {
        File[] files = mozillaPath.listFiles();
        for (int index = 0; !found && index < files.length; ++index) {
          if (dllName.equalsIgnoreCase(files[index].getName()) == true) {
            found = true;
            dllFile = files[index];
          }
        }
      }
      else if (dllName.equalsIgnoreCase(mozillaPath.getName()) == true) {
        found = true;
        dllFile = mozillaPath;
      }
    }  if (found == false && libraryPath != null) {
      if (libraryPath.isDirectory() == true) {
        File[] files = libraryPath.listFiles();
        // This loop stops with break instead of a loop condition; both loops keep the first match.
        for (int index = 0; index < files.length; ++index) {
          if (dllName.equalsIgnoreCase(files[index].getName()) == true) {
            found = true;
            dllFile = files[index];
            break;
          }
        }
      }
      else if (dllName.equalsIgnoreCase(libraryPath.getName()) == true) {
        found = true;
        dllFile = libraryPath;
      }
    }

    if (found == false) {
      StringTokenizer tokens = new StringTokenizer(property, delimiter);
      if (tokens != null) {
        while (tokens.hasMoreTokens() && found == false) {
          String path = tokens.nextToken();
          File testFile = new File(path);
          if (testFile.exists() && dllName.equalsIgnoreCase(testFile.getName())) {
            found = true;
            dllFile = testFile;
          }
        }
      }
    }
    if (found == false) {
      Class cls = anchorClass;
      if (cls == null) {
        try {
          cls = Class.forName(decrypt(""));
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        anchorClass = cls;
      }
      URL url = cls.getClassLoader().getResource(decrypt("") +  resourceName);
      if (url != null) {
        String s = URLDecoder.decode(url.getFile());
        if (s.length() > 10) {
          int index = s.lastIndexOf("");
          if (index > 5) {
            String path = s.substring(5, index);
            File testFile = new File(path);
            if (testFile.exists()) {
              found = true;
              dllFile = testFile;
            }
          }
        }
      }
    }
    if (found == false) {
      File testFile = new File(dllName);
      if (testFile.exists()) {
        found = true;
        dllFile = testFile;
      }
    }
    // The result replaces any folder given earlier with the library file itself, or clears
    // mozillaPath, and a null value makes extractNatives skip extraction.
    if (found == true) {
      mozillaPath = dllFile;
    }
    else {
      mozillaPath = null;
    }
  }


  /**
   * Builds the home folder, then the location folder, then the OS folder, and creates them if
   * needed. If they cannot be created or made canonical, the empty string is returned instead.
   */
  protected static String getUserHomeDir() {

    String retVal = homeDirectory  +File.separator + com.melralix.BrowserFactory.melraLixLocation;

    retVal+=File.separator + com.melralix.BrowserFactory.getOSLocation();

    File file = new File(retVal);

    if (!file.exists()) {
        if (!file.mkdirs()) {
            retVal = "";
        }
    }

    try{
        File f = new File(retVal);

        if( retVal.length() > 0) {
            retVal = f.getCanonicalPath();
        }
    }catch(Exception e)
    {
        retVal = "";
    }

    return retVal;
  }

  /**
   * Set the home to the specified directory. Returns false if the controls
   * have already been started.
   * @param directoryName
   * @return true if the home directory was set
   */
 public static boolean setHomeDirectory(String directoryName) {
    boolean retVal = false;
    // Accepted only while mozillaFirstTime is true, that is, before any spawn method has started
    // the queue.
    if (mozillaFirstTime == true) {
      homeDirectory = directoryName;
      retVal = true;
    }
    return retVal;
  }

  /**
   * Set the home to the specified directory. On error this function returns
   * false.
   * @param directory
   * @return true if the home directory was set
   */
  public static boolean setHomeDirectory(File directory) {
    boolean retVal = false;
    if (mozillaFirstTime == true) {
      try {
		    // Stores the canonical form; an IOException keeps the old value and returns false.
		    homeDirectory = directory.getCanonicalPath();
        retVal = true;
      }
      catch (IOException e) {
      }
    }
    return retVal;
  }

  /**
   * Retrieve the home directory path name.
   * @return the home directory path
   */
  public static String getHomeDirectory() {
    return getUserHomeDir();
  }

    static String profilePath = null;
    static boolean profilePathSet = false;

    /**
     * Sets the profile path for the Mozilla control.
     * @param directory File
     */
    public static void setProfilePath(File directory) {
        profilePath = directory.getAbsolutePath();
        profilePathSet = true;
    }

    static boolean forceProfileRefresh = false;

    /**
     * Deletes the given profile directory if the controls have not been
     * started yet or a refresh is forced.
     * @param profile String
     * @return true if the profile was deleted
     */
    private static boolean ensureProfileRefreshed(String profile) {
        boolean refreshedProfile = false;
        // The folder is deleted only before the queue starts or when forceProfileRefresh is set;
        // otherwise it is kept.
        if (mozillaFirstTime || forceProfileRefresh) {
            deleteRecursive(new File(profile));
            refreshedProfile = true;
        }
        return refreshedProfile;
    }



  /**
   * Function to allow you to delete the profile if required
   * @return false
   */
  public static boolean refreshProfile() {
    boolean refreshedProfile = false;
	// Refresh the profile.
	String profile = getHomeDirectory() +  File.separator + profileDirName;
	ensureProfileRefreshed(profile);
    return refreshedProfile;
  }

  /**
   * Function that stops all controls in controls queue and waits until the
   * queue has stopped.
   */
  public static void stopControlsQueue() {
    // get blocks until the queue fills the holder, so this method returns only after the queue has
    // stopped.
    ResultHolder locked = new ResultHolder();
    controls.stopControlQueue(locked);
    locked.get();
  }

  // Decodes a string that was XOR-ed with a repeating five value key.
  private static String decrypt(String inputString) {
    // Each character is XORed with mods[i % 5], so position 7 uses mods[2]. Applying the same XOR
    // twice restores the input, and the output always has the same length as the input.
    String retVal = null;
    final int MOD_SIZE = 5;
    int mods[] = new int[MOD_SIZE];

    mods[0] = 36;
    mods[1] = 70;
    mods[2] = 119;
    mods[3] = 85;
    mods[4] = 123;

    int length = inputString.length();

    char charArray[] = inputString.toCharArray();

    int index = 0;

    while (index < length) {
      // index is advanced inside this expression, which is why the store uses index - 1.
      char xoredValue = (char) (charArray[index] ^
                                mods[index++ % MOD_SIZE]);
      charArray[index - 1] = xoredValue;
    }
    retVal = new String(charArray);
    return retVal;
  }

}
