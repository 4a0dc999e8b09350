/*
 * Static registry and setup point for the OS X browser canvases. It loads the native library,
 * creates Mozilla- or Safari-backed canvases when the matching engine flag is set, starts one
 * shared ControlQueue on the first spawn and keeps each canvas in a list so a native id can be
 * mapped back to it. It also finds a native-components archive (caller paths, classpath, a class
 * loader resource, the working directory), deletes files recorded by an earlier extraction, and
 * unpacks the archive under a per-user directory, writing a listing of what it created. Most
 * literal names and paths are passed through unscramble where they are used.
 */
package com.melralix.osx;

import com.melralix.IBrowserCanvas;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BrowserFactory {
	/**
	 * File name under the per-user directory whose presence makes both extractNatives overloads
	 * treat the natives as already unpacked; setCorecomponentsExtractOn replaces it.
	 */
	static String coreComponentsName = unscramble("");
	/**
	 * Base folder read from a system property; getUserHomeDir builds on it, and setHomeDirectory
	 * can replace it only before the first spawn.
	 */
	static String homeDirectory = System.getProperty(unscramble(""));
	static String profileDirName = unscramble("");
	/**
	 * Set by locateAndExtractJar to the per-user directory, whether or not an archive was found;
	 * read by getDllPath.
	 */
	protected static String dllPath = new String();
	/**
	 * Engine flags checked by the spawn methods and by setLicenseData before any canvas is created
	 * or any data is forwarded.
	 */
	static boolean safariActive = false;
	static boolean mozillaActive = false;
	static boolean mozillaAppletEnabled = true;
	static boolean safariDisabled = false;
	/**
	 * Caller-supplied jar location searched by both locate methods before the classpath; it may
	 * name the archive itself or a folder that holds it.
	 */
	static File libraryPath = null;
	/**
	 * Caller-supplied archive location: locateAndExtractNatives tries it first as a jar,
	 * extractNatives() opens it as a zip, and a failed search resets it to null.
	 */
	static File mozillaPath = null;
	static String profilePath = null;
	static boolean profilePathSet = false;
	/**
	 * Live canvases per engine, appended by the spawn methods and removed by destroyBrowser; the
	 * find methods resolve native ids through them.
	 */
	protected static Vector browsers = new Vector();
	protected static Vector sBrowsers = new Vector();
	/**
	 * One ControlQueue shared by every canvas created here; it is started by whichever spawn call
	 * first sees firstTime set.
	 */
	protected static ControlQueue controls = new ControlQueue();
	/**
	 * True until a spawn starts the queue; setHomeDirectory and clearIfFirstTime also act only
	 * while it is true, so they must be called before any canvas is created.
	 */
	protected static boolean firstTime = true;
	protected static boolean safariFirstTiem = true;
	/**
	 * Resolved lazily by name in the locate methods; its class loader is used to find the archive
	 * as a resource.
	 */
	static Class anchorClass;

	public static void dontLoadSafari() {
		safariDisabled = true;
	}

	public static void enableFireFoxMozillaApplet() {
		mozillaAppletEnabled = false;
	}

	public static void setLibraryPath(File p) {
		libraryPath = p;
	}

	public static void setMozillaPath(File p) {
		mozillaPath = p;
	}

	/**
	 * The ResultHolder is handed to the queue before get is read on it, so the queue has somewhere
	 * to put its reply.
	 */
	public static void stopControlsQueue() {
		com.melralix.linux.ResultHolder res = new com.melralix.linux.ResultHolder();
		controls.stopControlQueue(res);
		res.get();
	}

	public static String getMelralixVersion() {
		return unscramble("");
	}

	/**
	 * The native side is destroyed before the canvas leaves its list, so a find call made during
	 * destroy can still resolve it; canvases of any other type are ignored.
	 */
	public static synchronized void destroyBrowser(IBrowserCanvas browser) {
		if (browser instanceof MozillaBrowserCanvasOSX) {
			MozillaBrowserCanvasOSX bb = (MozillaBrowserCanvasOSX)browser;
			bb.destroy();
			removeMozillaBrowser(bb);
			bb = null;
			browser = null;
		} else if (browser instanceof SafariBrowserCanvas) {
			SafariBrowserCanvas bb = (SafariBrowserCanvas)browser;
			bb.destroy();
			removeSafariBrowser(bb);
			bb = null;
			browser = null;
		}
	}

	/**
	 * Loads the native library first, then forwards the data to each engine whose flag is set;
	 * when both flags are set, both engines receive it.
	 */
	public static synchronized void setLicenseData(String keyword, String key) {
		com.melralix.osx.NativeMozillaLibrary.ensureLoaded();

		if (mozillaActive) {
			NativeMozillaLibrary.setRegistration(keyword, key);
		}
		if (safariActive) {
			NativeMozillaLibrary.setRegistrationSafari(keyword, key);
		}
	}

	protected BrowserFactory() {}

	/**
	 * Linear scan that stops at the first canvas whose getMozilla id equals the argument; with ids
	 * [5, 9] and argument 9 it stops after index 1. No match, such as an id from a destroyed
	 * canvas, throws BrowserNotFoundException.
	 */
	static synchronized MozillaBrowserCanvasOSX findMozillaBrowser(int mozilla) throws BrowserNotFoundException {
		MozillaBrowserCanvasOSX ret = null;
		int x = 0;
		while ((ret == null) && (x < browsers.size()))
		{
			MozillaBrowserCanvasOSX canidate = (MozillaBrowserCanvasOSX)browsers.elementAt(x);
			if (canidate.getMozilla() == mozilla) {
				ret = canidate;
			}
			x++;
		}
		if (ret == null) {
			throw new BrowserNotFoundException();
		}
		return ret;
	}

	/**
	 * Same scan over the Safari list, comparing the argument with getSafari despite the parameter
	 * name.
	 */
	static synchronized SafariBrowserCanvas findSafariBrowser(int mozilla) throws BrowserNotFoundException {
		SafariBrowserCanvas ret = null;
		int x = 0;
		while ((ret == null) && (x < sBrowsers.size()))
		{
			SafariBrowserCanvas canidate = (SafariBrowserCanvas)sBrowsers.elementAt(x);
			if (canidate.getSafari() == mozilla) {
				ret = canidate;
			}
			x++;
		}
		if (ret == null) {
			throw new BrowserNotFoundException();
		}
		return ret;
	}

	/**
	 * Returns null without creating anything when the Mozilla flag is clear after loading;
	 * otherwise the queue is started once, on the first spawn that reaches this check, the canvas
	 * is built on it and registered so findMozillaBrowser can resolve it.
	 */
	public static synchronized MozillaBrowserCanvasOSX spawnMozilla() {

		com.melralix.osx.NativeMozillaLibrary.ensureLoaded();

		if (!mozillaActive) {
			return null;
		}

		if (firstTime)
		{
			firstTime = false;
			controls.start();
		}

		MozillaBrowserCanvasOSX browser = new MozillaBrowserCanvasOSX(controls);

		browser.showThreads();

		browsers.add(browser);
		return browser;
	}

	/**
	 * Same sequence as spawnMozilla for the Safari engine, without the showThreads call,
	 * registering the canvas in sBrowsers.
	 */
	public static synchronized SafariBrowserCanvas spawnSafari() {

		com.melralix.osx.NativeMozillaLibrary.ensureLoaded();

		if (!safariActive) {
			return null;
		}

		if (firstTime)
		{
			firstTime = false;
			controls.start();
		}

		SafariBrowserCanvas browser = new SafariBrowserCanvas(controls);

		sBrowsers.add(browser);
		return browser;
	}

	public static synchronized MozillaPopupOSX spawnMozillaPopup(int x, int y, int w, int h) {
		return null;
	}

	/**
	 * Unlike spawnMozilla this neither loads the native library nor starts the control queue, so
	 * those happen only through an earlier spawn call.
	 */
	public static synchronized MozillaBrowserCanvasOSX spawnMozillaPopupCustom(int x, int y, int w, int h) {
		if (!mozillaActive) {
			return null;
		}
		MozillaBrowserCanvasOSX browser = new MozillaBrowserCanvasOSX(controls, x, y, w, h);

		browsers.add(browser);
		return browser;
	}

	/**
	 * The queue is started before the engine check here, so it starts even when this call then
	 * returns null.
	 */
	static synchronized SafariPopup spawnSafariPopup(int x, int y, int w, int h) {

		if (firstTime)
		{
			firstTime = false;
			controls.start();
		}

		if (!safariActive) {
			return null;
		}
		SafariPopup browser = new SafariPopup(controls, x, y, w, h, null);

		sBrowsers.add(browser);
		return browser;
	}

	/**
	 * Like spawnMozillaPopupCustom: no library load and no queue start, only the flag check and
	 * registration.
	 */
	public static synchronized SafariBrowserCanvas spawnSafariPopupCustom(int x, int y, int w, int h) {
		if (!safariActive) {
			return null;
		}
		SafariBrowserCanvas browser = new SafariBrowserCanvas(controls, x, y, w, h);

		sBrowsers.add(browser);
		return browser;
	}

	static synchronized void removeMozillaBrowser(MozillaBrowserCanvasOSX browser) {
		browsers.remove(browser);
	}

	static synchronized void removeSafariBrowser(SafariBrowserCanvas browser) {
		sBrowsers.remove(browser);
	}

	/**
	 * Copies jar entries under path, skipping names that contain a marker string or resolve
	 * outside path, and records the canonical paths of created files and directories. With useList
	 * those records go to a listing file that removeStaleFiles later reads. Any IOException is
	 * rethrown wrapped in a RuntimeException.
	 */
	public static void extractJar(JarFile j, String path, boolean useList) {

		boolean doThis = NativeMozillaLibrary.alternateFlow;
		try
		{
			Vector files = new Vector();
			Vector dirs = new Vector();

			Enumeration entries = j.entries();

			boolean skipCheck = doThis;
			while (skipCheck || (entries.hasMoreElements()))
			{
				skipCheck = false;
				ZipEntry entry = (ZipEntry)entries.nextElement();

				InputStream is = j.getInputStream(entry);

				if ((entry == null) && (!doThis)) {
					break;
				}
				String fPath = entry.getName();
				String fName = path + File.separator + fPath;
				// The isWithin test keeps a name such as ../x from being written outside path;
				// break extract skips the byte copy for a directory entry or when mkdirs fails.
				extract:
				if ((fName.indexOf(unscramble("")) == -1) && isWithin(path, fName))
				{
					if (entry.isDirectory()) {
						File dir = new File(fName);
						// mkdirs returns false for a directory that already exists, so only newly
						// created directories are recorded.
						if (!dir.mkdirs()) {
							break extract;
						}
						dirs.add(dir.getCanonicalPath());
						if (!doThis) {
							break extract;
						}
					}
					int b = 0;
					byte[] buff = new byte[1024];
					FileOutputStream fos = new FileOutputStream(fName);
					boolean writeFirst = doThis;
					// Each read yields up to 1024 bytes, or -1 at the end of the entry, and
					// exactly b bytes are written per pass.
					while (writeFirst || ((b = is.read(buff)) > -1))
					{
						fos.write(buff, 0, b);
						writeFirst = false;
					}
					fos.close();
					files.add(new File(fName).getCanonicalPath());
				}

				is.close();
			}

			if (useList)
			{
				// The listing holds a header line, the file paths, a second header line and then
				// the directory paths, each group in extraction order.
				File lof = new File(path + File.separator + unscramble("") + File.separator + unscramble(""));

				PrintStream ps = new PrintStream(new FileOutputStream(lof));
				ps.println(unscramble(""));
				boolean skip = doThis;
				for (int x = 0; (skip) || (x < files.size()); x++)
				{
					ps.println((String)files.elementAt(x));
					skip = false;
				}
				ps.println(unscramble(""));
				skip = doThis;
				for (int x = 0; (skip) || (x < dirs.size()); x++)
				{
					ps.println((String)dirs.elementAt(x));
					skip = false;
				}
				ps.close();
			}
		}
		catch (IOException localIOException) { throw new RuntimeException(localIOException); }
	}

	/**
	 * Same as extractJar but streams entries from a zip file; an IOException is printed and ends
	 * the extraction instead of being thrown, so no listing is written.
	 */
	static void extractZip(String zipFile, String dir, boolean makeNew)
	{
		boolean doThis = NativeMozillaLibrary.alternateFlow;
		try
		{
			Vector files = new Vector();
			Vector dirs = new Vector();
			FileInputStream fis = new FileInputStream(zipFile);
			ZipInputStream zis = new ZipInputStream(fis);
			do
			{
				ZipEntry ze = zis.getNextEntry();
				if ((ze == null) && (!doThis)) {
					break;
				}

				String fPath = ze.getName();
				String fName = dir + File.separator + fPath;
				extract:
				if ((fName.indexOf(unscramble("")) == -1) && isWithin(dir, fName))
				{
					if (ze.isDirectory()) {
						File dres = new File(fName);
						if (!dres.mkdirs()) {
							break extract;
						}
						dirs.add(dres.getCanonicalPath());
						if (!doThis) {
							break extract;
						}
					}
					int b = 0;
					byte[] buff = new byte[1024];
					FileOutputStream fos = new FileOutputStream(fName);
					boolean writeFirst = doThis;
					while (writeFirst || ((b = zis.read(buff)) > -1))
					{
						fos.write(buff, 0, b);
						writeFirst = false;
					}
					fos.close();
					files.add(new File(fName).getCanonicalPath());
				}
				zis.closeEntry();
			} while (!doThis);
			zis.close();
			fis.close();
			if (makeNew)
			{
				File lof = new File(dir + File.separator + unscramble("") + File.separator + unscramble(""));

				PrintStream ps = new PrintStream(new FileOutputStream(lof));
				ps.println(unscramble(""));
				boolean skip = doThis;
				for (int x = 0; (skip) || (x < files.size()); x++)
				{
					ps.println((String)files.elementAt(x));
					skip = false;
				}
				ps.println(unscramble(""));
				skip = doThis;
				for (int x = 0; (skip) || (x < dirs.size()); x++)
				{
					ps.println((String)dirs.elementAt(x));
					skip = false;
				}
				ps.close();
			}
		}
		catch (IOException ie)
		{
			System.out.println(ie.getMessage());
		}
	}

	/**
	 * Compares canonical paths, so .. segments and links are resolved first, and adds a trailing
	 * separator so a sibling sharing the prefix fails: with base /a/lib, /a/library/f gives false,
	 * and /a/lib/../x resolves to /a/x, also false.
	 */
	private static boolean isWithin(String base, String name) throws IOException
	{
		String basePath = new File(base + File.separator).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		String target = new File(name).getCanonicalPath();
		return target.startsWith(basePath);
	}

	/**
	 * Undoes an earlier extraction found under dirPath/extractsOnPath, writing a progress log to a
	 * marker file in dirPath as it goes. Paths from the listing are deleted, with deleteOnExit as
	 * the fallback, and when no listing exists the whole extracts folder is removed recursively.
	 */
	private static synchronized void removeStaleFiles(String dirPath, String extractsOnPath, boolean clearProfile)
	{
		boolean doThis = NativeMozillaLibrary.alternateFlow;
		String lofPath = dirPath + File.separator + extractsOnPath;
		Stack filesList = new Stack();
		boolean copyFiles = false;

		File lofFile = new File(lofPath);
		if ((lofFile.exists()) && (lofFile.isDirectory()))
		{
			File lof = new File(dirPath + File.separator + unscramble(""));

			// Without clearProfile the cleanup runs on every call; with it, an existing marker
			// file means it has already run and nothing is done.
			if ((!clearProfile) || ((clearProfile) && (!lof.exists())))
			{
				if (clearProfile)
				{
					String profPath = dirPath + File.separator;
					// On platform 0 the profile folder sits two levels deeper, so those folder
					// names are appended first.
					if (com.melralix.BrowserFactory.getPlatform() == 0) {
						profPath = profPath + unscramble("") + File.separator + unscramble("") + File.separator;
					}
					clearIfFirstTime(profPath + profileDirName);
				}
				try
				{
					PrintStream ps = new PrintStream(new FileOutputStream(lof));
					ps.println(unscramble(""));
					File logFile = new File(lofPath + File.separator + unscramble(""));
					removeLogged:
					{
						if (logFile.exists())
						{
							try
							{
								BufferedReader br = new BufferedReader(new FileReader(logFile));

								String line = null;
								// The two header lines only switch copyFiles and are not deleted;
								// lines after the header that sets it are stacked for later, all
								// others are deleted at once.
								while ((line = br.readLine()) != null)
								{
									if (unscramble("").equals(line)) {
										copyFiles = false;
										if (!doThis) {
											continue;
										}
									}
									if (unscramble("").equals(line)) {
										copyFiles = true;
										if (!doThis) {
											continue;
										}
									}
									try
									{
										if (copyFiles)
										{
											filesList.push(line);
											if (!doThis) {
												continue;
											}
										}
										ps.println(unscramble("") + line);
										File f = new File(line);
										// A successful delete skips the failure note; otherwise
										// the failure is logged and the file is left to
										// deleteOnExit.
										if (f.delete() && !f.exists()) {
											continue;
										}
										ps.println(unscramble(""));
										f.deleteOnExit();
									}
									catch (Exception fno)
									{
										ps.println(unscramble("") + line);
									}
								}
								br.close();
								logFile.delete();

								// Two fixed files inside the extracts folder are also removed,
								// each logged and left to deleteOnExit when the delete fails.
								String iePath = lofPath + File.separator + unscramble("") + File.separator + unscramble("");
								File ieFile = new File(iePath);
								if (ieFile.exists())
								{
									ps.println(unscramble("") + iePath);
									if ((!ieFile.delete()) || (ieFile.exists()))
									{
										ps.println(unscramble(""));
										ieFile.deleteOnExit();
									}
								}
								String mzPath = lofPath + File.separator + unscramble("") + File.separator + unscramble("");
								File mzFile = new File(mzPath);
								if (mzFile.exists())
								{
									ps.println(unscramble("") + mzPath);
									if ((!mzFile.delete()) || (mzFile.exists()))
									{
										ps.println(unscramble(""));
										mzFile.deleteOnExit();
									}
								}

								// Files that fail to delete go back to the bottom of the stack; give up after 500 failures
								String toRemove;
								int failures = 0;
								boolean skipCheck = doThis;
								// Popping is last-in first-out, so entries listed later are tried
								// first; with stack [d, d/e], d/e is removed before d, which lets
								// a parent directory be emptied before its own delete.
								while (skipCheck || ((filesList.size() > 0) && (failures < 500)))
								{
									skipCheck = false;
									toRemove = (String)filesList.pop();
									ps.println(unscramble("") + toRemove);
									File f = new File(toRemove);
									// A path already gone counts as done; only a path that still
									// exists after delete counts toward the failure limit.
									if ((f.exists()) && ((!f.delete()) || (f.exists())))
									{
										filesList.add(0, toRemove);
										ps.println(unscramble(""));
										failures++;
									}
								}

								// Two files directly under dirPath are removed the same way once
								// the stacked entries are handled.
								toRemove = dirPath + File.separator + unscramble("");
								File f = new File(toRemove);
								if (f.exists())
								{
									ps.println(unscramble("") + toRemove);
									if ((!f.delete()) || (f.exists()))
									{
										ps.println(unscramble(""));
										f.deleteOnExit();
									}
								}
								toRemove = dirPath + File.separator + unscramble("");
								f = new File(toRemove);
								if (f.exists())
								{
									ps.println(unscramble("") + toRemove);
									if ((!f.delete()) || (f.exists()))
									{
										ps.println(unscramble(""));
										f.deleteOnExit();
									}
								}
								// Leaving the block here skips the recursive delete below, which
								// runs when no listing file exists.
								break removeLogged;
							}
							catch (IOException ioe)
							{
								ps.println(unscramble(""));
								if (!doThis) {
									break removeLogged;
								}
							}
						}
						ps.println(unscramble("") + lofPath + unscramble(""));
						deleteRecursively(lofFile);
					}
					ps.close();
				}
				catch (FileNotFoundException ignored) {}
			}
		}
	}

	/**
	 * Does nothing for a null jar or when the core-components file already exists under the
	 * per-user directory; otherwise it clears the old core location (including the profile) and
	 * the previous extraction in the per-user directory, then extracts with a listing so the next
	 * cleanup can find the files.
	 */
	public static synchronized void extractNatives(JarFile j) {

		if (j != null) {
			String userHomeDir = getUserHomeDir();

			String dllPath = userHomeDir + File.separator + unscramble("") + File.separator + coreComponentsName;
			File dll = new File(dllPath);
			if (!dll.exists()) {
				removeStaleFiles(getCorePath(), com.melralix.BrowserFactory.oldCoreComponentsLocation, true);

				removeStaleFiles(userHomeDir, unscramble(""), false);
				extractJar(j, userHomeDir, true);
			}
		}
	}

	/**
	 * Same flow as extractNatives(JarFile) but unpacks the zip named by mozillaPath; it does
	 * nothing when mozillaPath is null or missing, and an IOException from resolving its path is
	 * swallowed.
	 */
	public static synchronized void extractNatives() {

		String userHomeDir = getUserHomeDir();
		File mozillaPathZip = null;
		mozillaPathZip = mozillaPath;
		if ((mozillaPathZip != null) && (mozillaPathZip.exists())) {
			String zipName = "";
			try {
				zipName = mozillaPathZip.getCanonicalPath();
				String dllPath = userHomeDir + File.separator + unscramble("") + File.separator + coreComponentsName;
				File dll = new File(dllPath);
				if (!dll.exists()) {
					File lib = new File(userHomeDir + File.separator + unscramble(""));
					removeStaleFiles(getCorePath(), com.melralix.BrowserFactory.oldCoreComponentsLocation, true);
					removeStaleFiles(userHomeDir, unscramble(""), false);

					extractZip(zipName, userHomeDir, true);
				}

			} catch (IOException e) {

			}
		}
	}

	/**
	 * Stores the path into libraryPath, the first location locateAndExtractJar searches; the value
	 * returned by getDllPath is not changed.
	 */
	public static void setDllPath(String path)
	{
		File dll = new File(path);
		libraryPath = dll;
	}

	public static void setMozillaPath(String path)
	{
		File mz = new File(path);
		mozillaPath = mz;
	}

	public static String getDllPath()
	{
		return dllPath;
	}

	/**
	 * Deletes the folder only while firstTime is still true, that is before any spawn, and reports
	 * whether the delete was attempted.
	 */
	private static boolean clearIfFirstTime(String path) {
		boolean wasDeletedRemotely = false;
		if (firstTime)
		{
			File profile = new File(path);
			deleteRecursively(profile);
			wasDeletedRemotely = true;
		}
		return wasDeletedRemotely;
	}

	/**
	 * Clears the profile folder under the per-user directory, again only before the first spawn.
	 */
	public static boolean refreshProfile() {
		boolean wasDeletedRemotely = false;
		clearIfFirstTime(getHomeDirectory() + File.separator + profileDirName);
		return wasDeletedRemotely;
	}

	/**
	 * Children are deleted depth-first because File.delete fails on a non-empty directory;
	 * listFiles returns null for an unreadable folder, and then only the folder's own delete is
	 * tried, with its result ignored.
	 */
	private static void deleteRecursively(File dir)
	{
		if (dir.exists()) {
			if (dir.isDirectory())
			{
				File[] children = dir.listFiles();
				if (children != null) {
					boolean skipCheck = NativeMozillaLibrary.alternateFlow;
					for (int x = 0; (skipCheck) || (x < children.length); x++) {
						skipCheck = false;
						deleteRecursively(children[x]);
					}
				}
			}
			dir.delete();
		}
	}

	public static void setCorecomponentsExtractOn(String directory)
	{
		coreComponentsName = directory;
	}

	/**
	 * Searches for the named jar in a fixed order and stops at the first that opens: libraryPath
	 * (the file itself, or a name match inside that folder), each classpath entry, a resource from
	 * anchorClass's class loader, then the working directory. A found jar is extracted into the
	 * per-user directory without a listing.
	 */
	static void locateAndExtractJar()
	{
		String relativePathInJar = unscramble("");
		String targetName = unscramble("");
		String cpath = System.getProperty(unscramble(""));
		String seperator = System.getProperty(unscramble(""));
		String userHomeDir = getUserHomeDir();
		boolean useClasspath = NativeMozillaLibrary.alternateFlow;

		JarFile target = null;
		boolean validLibraryPath = false;

		if ((!validLibraryPath) && (libraryPath != null))
		{
			if (libraryPath.isDirectory())
			{
				File[] files = libraryPath.listFiles();

				// Names are compared ignoring case; a match that fails to open as a JarFile is
				// skipped and the scan goes on.
				for (int x = 0; x < files.length; x++) {
					if (targetName.equalsIgnoreCase(files[x].getName())) {
						try
						{
							target = new JarFile(files[x]);
							validLibraryPath = true;
							break;
						}
						catch (Exception localException) {}
					}
				}
			}
			else if (targetName.equalsIgnoreCase(libraryPath.getName())) {
				try
				{
					target = new JarFile(libraryPath);
					validLibraryPath = true;
				}
				catch (Exception ignored) {}
			}
		}

		if (!validLibraryPath)
		{

			// The classpath is split on the separator property; only an existing entry whose last
			// name component matches is opened, and the loop ends at the first that opens.
			StringTokenizer st = new StringTokenizer(cpath, seperator);
			if (st != null) {
				for (; (useClasspath) || ((st.hasMoreTokens()) && (!validLibraryPath));
						useClasspath = false) {
					String fileName = st.nextToken();
					File q = new File(fileName);
					if ((q.exists()) && (targetName.equalsIgnoreCase(q.getName()))) {
						try
						{
							target = new JarFile(q);
							validLibraryPath = true;
						}
						catch (Exception ignored) {}
					}
				}
			}
		}

		if (!validLibraryPath)
		{
			if (anchorClass == null)
			{
				try
				{
					anchorClass = Class.forName(unscramble(""));
				}
				catch (ClassNotFoundException cnfe)
				{
					// A missing anchor class ends the search with an error instead of moving on to
					// the working-directory check.
					throw new NoClassDefFoundError(cnfe.getMessage());
				}
			}

			URL jarPath = anchorClass.getClassLoader().getResource(relativePathInJar);
			if (jarPath != null) {
				try
				{
					// For a resource inside a jar the connection is a JarURLConnection; any other
					// kind fails the cast, which the catch turns into a skipped step.
					JarURLConnection jarConnection = (JarURLConnection)jarPath.openConnection();
					target = jarConnection.getJarFile();
					validLibraryPath = true;
				}
				catch (Exception ignored) {}
			}
		}

		if (!validLibraryPath)
		{
			File workingDirectoryJar = new File(targetName);
			if (workingDirectoryJar.exists())
			{
				try
				{
					target = new JarFile(workingDirectoryJar);
					validLibraryPath = true;
				}
				catch (Exception ignored) {}
			}
		}

		if (validLibraryPath)
		{
			extractJar(target, userHomeDir, false);
		}
		// Set even when no jar was found, so after this runs getDllPath reports the per-user
		// directory.
		dllPath = userHomeDir;
	}

	/**
	 * Same search as locateAndExtractJar, but mozillaPath is tried before libraryPath and the
	 * resource name gets a prefix. A found jar goes to extractNatives(JarFile), which skips
	 * extraction when the marker file exists; when none is found mozillaPath is reset to null, so
	 * a later extractNatives() does nothing.
	 */
	static void locateAndExtractNatives() {
		boolean doThis = NativeMozillaLibrary.alternateFlow;
		String relativePathInJar = unscramble("");
		String targetName = unscramble("");
		String cpath = System.getProperty(unscramble(""));
		String seperator = System.getProperty(unscramble(""));
		// Called only for its side effect of creating the per-user directory.
		getUserHomeDir();

		JarFile target = null;
		boolean validLibraryPath = false;

		if ((!validLibraryPath) && (mozillaPath != null))
		{
			if (mozillaPath.isDirectory())
			{
				File[] files = mozillaPath.listFiles();

				for (int x = 0; x < files.length; x++) {
					if (targetName.equalsIgnoreCase(files[x].getName())) {
						try
						{
							target = new JarFile(files[x]);
							validLibraryPath = true;
							break;
						}
						catch (Exception localException) {}
					}
				}
			}
			else if (targetName.equalsIgnoreCase(mozillaPath.getName())) {
				try
				{
					target = new JarFile(mozillaPath);
					validLibraryPath = true;
				}
				catch (Exception ignored) {}
			}
		}

		if ((!validLibraryPath) && (libraryPath != null))
		{
			if (libraryPath.isDirectory())
			{
				File[] files = libraryPath.listFiles();

				boolean skipCheck = doThis;
				for (int x = 0; (skipCheck) || (x < files.length); x++) {
					skipCheck = false;
					if (targetName.equalsIgnoreCase(files[x].getName())) {
						try
						{
							target = new JarFile(files[x]);
							validLibraryPath = true;
							break;
						}
						catch (Exception ignored) {}
					}
				}
			}
			else if (targetName.equalsIgnoreCase(libraryPath.getName())) {
				try
				{
					target = new JarFile(libraryPath);
					validLibraryPath = true;
				}
				catch (Exception ignored) {}
			}
		}

		if (!validLibraryPath)
		{

			StringTokenizer st = new StringTokenizer(cpath, seperator);
			if (st != null) {
				for (boolean useClasspath = doThis; (useClasspath) || ((st.hasMoreTokens()) && (!validLibraryPath));
						useClasspath = false) {
					String fileName = st.nextToken();
					File q = new File(fileName);
					if ((q.exists()) && (targetName.equalsIgnoreCase(q.getName()))) {
						try
						{
							target = new JarFile(q);
							validLibraryPath = true;
						}
						catch (Exception ignored) {}
					}
				}
			}
		}

		if (!validLibraryPath)
		{
			if (anchorClass == null)
			{
				try
				{
					anchorClass = Class.forName(unscramble(""));
				}
				catch (ClassNotFoundException cnfe)
				{
					throw new NoClassDefFoundError(cnfe.getMessage());
				}
			}

			URL jarPath = anchorClass.getClassLoader().getResource(unscramble("") + relativePathInJar);
			if (jarPath != null) {
				try
				{
					JarURLConnection jarConnection = (JarURLConnection)jarPath.openConnection();
					target = jarConnection.getJarFile();
					validLibraryPath = true;
				}
				catch (Exception ignored) {}
			}
		}

		if (!validLibraryPath)
		{
			File workingDirectoryJar = new File(targetName);
			if (workingDirectoryJar.exists())
			{
				try
				{
					target = new JarFile(workingDirectoryJar);
					validLibraryPath = true;
				}
				catch (Exception ignored) {}
			}
		}

		if (validLibraryPath)
		{
			extractNatives(target);

			if (!doThis) {
				return;
			}
		}
		mozillaPath = null;
	}

	/**
	 * Path of the older core-components location, built from a system property and a fixed folder
	 * name; extractNatives cleans it with clearProfile set.
	 */
	private static String getCorePath() {
		String corePath = new String(System.getProperty(unscramble("")) + File.separator + unscramble(""));
		return corePath;
	}

	/**
	 * Joins the home, package and OS folders into one path and creates it if missing. It returns
	 * the canonical path, or an empty string when the folder can't be created or resolved.
	 */
	protected static String getUserHomeDir()
	{
		String temp = new String(homeDirectory + File.separator + com.melralix.BrowserFactory.melraLixLocation);
		String mainPath = temp + File.separator + com.melralix.BrowserFactory.getOSLocation();

		File mainPathFile = new File(mainPath);
		if ((!mainPathFile.exists()) &&
				(!mainPathFile.mkdirs())) {
			mainPath = "";
		}

		try
		{
			File f = new File(mainPath);
			// Canonicalisation is skipped for the empty result.
			if (mainPath.length() > 0) {
				mainPath = f.getCanonicalPath();
			}
		}
		catch (Exception localException) {
			mainPath = "";
		}
		return mainPath;
	}

	/**
	 * Applies the new base only before the first spawn and reports whether it did; later calls
	 * leave the current directory in place.
	 */
	public static boolean setHomeDirectory(String dir)
	{
		boolean didSet = false;
		if (firstTime)
		{
			homeDirectory = dir;
			didSet = true;
		}
		return didSet;
	}

	/**
	 * Same rule with the canonical path; an IOException keeps the old value and returns false.
	 */
	public static boolean setHomeDirectory(File dir)
	{
		boolean didSet = false;
		if (firstTime)
		{
			try
			{
				homeDirectory = dir.getCanonicalPath();
				didSet = true;
			}
			catch (IOException ioe) {}
		}
		return didSet;
	}

	public static String getHomeDirectory() {
		return getUserHomeDir();
	}

	/**
	 * Stores the absolute form, so a relative File is resolved against the working directory at
	 * the time of this call.
	 */
	public static void setProfilePath(File profilePath) {
		BrowserFactory.profilePath = profilePath.getAbsolutePath();
		profilePathSet = true;
	}

	// XOR each character with a key chosen by its position modulo 5
	private static String unscramble(String s)
	{
		char[] charArray = s.toCharArray();
		int len = charArray.length;
		for (int x = 0; x < len; x++)
		{
			int key;
			switch (x % 5) {
				case 0:
					key = 82;
					break;
				case 1:
					key = 107;
					break;
				case 2:
					key = 121;
					break;
				case 3:
					key = 96;
					break;
				default:
					key = 32;
					break;
			}
			charArray[x] = (char)(charArray[x] ^ key);
		}
		String newString = new String(charArray);
		return newString;
	}

}
