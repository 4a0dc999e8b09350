/*
 * Locates, unpacks and loads the native libraries behind the Windows browser canvases, and creates
 * those canvases. loadWRLibrary runs extractLibraryArchive, clears earlier load records with
 * unloadExistingWRLibrary, loads the library from dllPath and passes paths and license data to
 * NativeBrowserCanvas; spawnMozilla first unpacks a second archive through extractMozillaArchive
 * and extractNatives. Both searches try configured paths, class path entries, a class loader
 * resource and the working directory in turn. Static setters change those paths and the home
 * directory, and the spawned flag freezes the home directory and stops profile deletion once any
 * canvas has been created.
 */
package com.melralix.windows;

import com.melralix.IBrowserCanvas;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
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
     * Set by setLibraryPath or setDllPath; a directory is searched for the archive by name, while
     * a plain file is used only when its own name matches.
     */
    static File libraryPath = null;
    /**
     * Searched first by extractMozillaArchive, in the same way as libraryPath; that method sets it
     * back to null when its whole search finds no archive.
     */
    static File mozillaPath = null;
    /**
     * Built by setProfilePath; while profileSet is true, loadWRLibrary calls initPathsWithProfile
     * with this path instead of initPaths.
     */
    static String profilePath = null;
    static boolean profileSet = false;

    public static void setLibraryPath(File path) {
        libraryPath = path;
    }

    public static void setMozillaPath(File path) {
        mozillaPath = path;
    }

    public static native void releasePointer(int pointer);

    public static String getMelralixVersion() {
        return decodeString("");
    }

    public static String getIEVersion() {
        return NativeBrowserCanvas.getIEVersion();
    }

    /**
     * Directory the native library is loaded from; extractLibraryArchive overwrites it with the
     * derived extraction directory, and loadWRLibrary skips System.load while it is empty.
     */
    protected static String dllPath = new String("");
    protected static String mozPath;
    /**
     * Read from a system property whose name is stored encoded; setHomeDirectory can replace it
     * only before any spawn, and getUserHomeDir builds every extraction directory under it.
     */
    private static String homeDirectory = System.getProperty(decodeString(""));

    /**
     * Folder name that refreshProfile and removeStaleProfile delete below their base directories.
     */
    static String profileFolderName = decodeString("");
    /**
     * Only while this is true does loadWRLibrary extract, load and initialise anything.
     */
    protected static boolean FirstTime = true;
    /**
     * License data handed to the native path initialisation in loadWRLibrary; setLicenseData
     * replaces both values together.
     */
    protected static String strUserName = new String();
    protected static String strLicenseKey = new String();
    protected static final String VERSION = "";

    static boolean enabled = true;
    /**
     * Set by each spawn method; once true, both setHomeDirectory overloads return false and
     * deleteDirectory leaves folders in place.
     */
    private static boolean spawned = false;
    /**
     * Name of the version folder whose presence tells extractNatives that the archive was already
     * unpacked; setCorecomponentsExtractOn replaces it.
     */
    protected static String ccVersion = decodeString("");

    /**
     * Classes found by encoded names, cached after the first Class.forName so later calls skip the
     * lookup.
     */
    static Class wrClass;
    static Class loaderClass;

    /**
     * Only NativeBrowserCanvas instances are destroyed; any other canvas, and null, falls through
     * untouched. Setting the parameter to null clears only this method's copy, and System.gc only
     * requests a collection.
     */
    public static synchronized void destroyBrowser(IBrowserCanvas canvas){
        if(canvas instanceof NativeBrowserCanvas){
            ((NativeBrowserCanvas)canvas).destroy();
            canvas = null;
            System.gc();
        }
    }

    public static synchronized void setKeyCodeState(int nKeyCode, int nModifiers, boolean bDown){
        NativeBrowserCanvas.setKeyCodeState(nKeyCode, nModifiers, bDown);
    }

    /**
     * Finds a class by an encoded name, caches it in wrClass, reads one of its static fields named
     * by another encoded string as a Vector, and removes every entry whose text contains a third
     * encoded string; any reflection failure is swallowed and leaves the vector as it was.
     */
    public static synchronized void unloadExistingWRLibrary(){
        Class wr;

        if(wrClass == null){
            try{
                wr = Class.forName(decodeString(""));
            } catch(ClassNotFoundException e){
                // A missing class surfaces as NoClassDefFoundError, an Error, so the
                // UnsatisfiedLinkError handler in loadWRLibrary does not catch it.
                throw new NoClassDefFoundError(e.getMessage());
            }
            wrClass = wr;
        } else {
            wr = wrClass;
        }

        // The scan stops at the first field whose name matches, whether or not anything was
        // removed from it.
        Field[] fields = wr.getDeclaredFields();
        for(int i=0;i<fields.length;i=i+1){
            if(decodeString("").equals(fields[i].getName())){

                try{
                    // setAccessible lets a private field be read, and get(null) reads it as a
                    // static field.
                    fields[i].setAccessible(true);
                    // if this library has been loaded before, remove it from the vector
                    Vector loadedLibraries = (Vector)fields[i].get(null);

                    synchronized(loadedLibraries) {
                        if(loadedLibraries != null){
                            for(int j=0;j<loadedLibraries.size();j=j+1){
                                String libraryName = (String)loadedLibraries.elementAt(j);
                                if(libraryName.indexOf(decodeString(""))!=-1){
                                    // remove shifts later elements down one slot, so stepping j
                                    // back re-checks the slot; e.g. with two matching entries [a,
                                    // b], removing a at j=0 moves b to slot 0, and j returns to 0
                                    // to test it.
                                    loadedLibraries.remove(libraryName);
                                    j=j-1;
                                }
                            }
                        }
                    }

                    break;
                } catch(Exception e){
                }
            }
        }
    }

    /**
     * Finds the archive holding the native library and unpacks it into the derived extraction
     * directory, trying libraryPath, class path entries, a class loader resource and the working
     * directory in that order; each step runs only if every earlier one failed, and a candidate
     * that cannot be opened is skipped so the search goes on.
     */
    private static void extractLibraryArchive(){
        String libCol = decodeString("");


        String jarName = decodeString("");
        String classPathVariable = System.getProperty(decodeString(""));
        String classPathDelimeter = System.getProperty(decodeString(""));
        // This local shadows the static dllPath until the last line copies it over, which happens
        // even when no archive is found.
        String dllPath = getUserHomeDir();

        boolean foundLibrary = false;
        JarFile archive = null;

        String classPath = null;
        File libraryFile = null;

        // LIBRARY PATH
        if(libraryPath != null){
            if(libraryPath.isDirectory()){
                File list[] = libraryPath.listFiles();
                for(int i=0; i < list.length; i=i+1){
                    File file = list[i];
                    String fileName = file.getName();
                    // Names are compared ignoring case, and a directory entry that fails to open
                    // as a JarFile does not stop the loop, so a later match can still be used.
                    if(jarName.equalsIgnoreCase(fileName)){
                        try {
                            archive = new JarFile(file);
                            foundLibrary = true;
                            break;
                        } catch (Exception e ){ }
                    }
                }
            } else {
                if(jarName.equalsIgnoreCase(libraryPath.getName())){
                    try {
                        archive = new JarFile(libraryPath);
                        foundLibrary = true;
                    } catch (Exception e ){ }
                }
            }
        }

        // CLASS PATH PRIOR TO OTHER PLACES
        if(!foundLibrary){
            // Entries are split on a separator read from a second system property; entries that do
            // not exist are skipped, and the loop stops at the first one whose last name part
            // matches and opens.
            StringTokenizer st = new StringTokenizer(classPathVariable, classPathDelimeter);
            if (st != null) {
                while( st.hasMoreTokens() && !foundLibrary) {
                    classPath = st.nextToken();
                    libraryFile = new File(classPath);

                    if(!libraryFile.exists()){
                        continue;
                    }

                    if(jarName.equalsIgnoreCase(libraryFile.getName())){
                        try {
                            archive = new JarFile(libraryFile);
                            foundLibrary = true;
                        } catch (Exception e ) { }
                    }
                }
            }
        }

        // PACKAGE
        if(!foundLibrary){
            // The loader class is looked up once and cached in loaderClass; its class loader then
            // finds libCol as a resource, which must live inside a jar because any other URL fails
            // the JarURLConnection cast and is swallowed.
            Class loaderClazz = loaderClass;
            // Main class loader
            if(loaderClass == null){
                try{
                    loaderClazz = Class.forName(decodeString(""));
                } catch(ClassNotFoundException e){
                    throw new NoClassDefFoundError(e.getMessage());
                }
                loaderClass = loaderClazz;
            }
            java.net.URL url = loaderClazz.getClassLoader().getResource(libCol);

            if (url != null) {
                try {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    archive = connection.getJarFile();
                    foundLibrary = true;
                } catch(Exception e) { }
            }
        }

        // CURRENT DIRECTORY
        if(!foundLibrary){
            // A relative name, so it resolves against the process's working directory.
            File file = new File(jarName);
            if(file.exists()){
                try {
                    archive = new JarFile(file);
                    foundLibrary = true;
                } catch (Exception e ){ }
            }
        }

        // EXTRACT
        if(foundLibrary){
            // saveList is false here, so no file list is written for this archive.
            extractJar(archive, dllPath, false);
        }

        BrowserFactory.dllPath = dllPath;
    }

    /**
     * Runs the same search as extractLibraryArchive with mozillaPath tried before libraryPath, and
     * prefixes the resource name with an encoded folder; a found archive goes to extractNatives,
     * which unpacks it only when its version folder is missing.
     */
    private static void extractMozillaArchive(){
        String libCol = decodeString("");


        String jarName = decodeString("");
        String classPathVariable = System.getProperty(decodeString(""));
        String classPathDelimeter = System.getProperty(decodeString(""));
        // Called for its effect of creating the extraction directory; the returned path is not
        // used here.
        getUserHomeDir();

        boolean foundLibrary = false;
        JarFile archive = null;

        String classPath = null;
        File libraryFile = null;

        // MOZILLA PATH
        if(mozillaPath != null){
            if(mozillaPath.isDirectory()){
                File list[] = mozillaPath.listFiles();
                for(int i=0; i < list.length; i=i+1){
                    File file = list[i];
                    String fileName = file.getName();
                    if(jarName.equalsIgnoreCase(fileName)){
                        try {
                            archive = new JarFile(file);
                            foundLibrary = true;
                            break;
                        } catch (Exception e ){ }
                    }
                }
            } else {
                if(jarName.equalsIgnoreCase(mozillaPath.getName())){
                    try {
                        archive = new JarFile(mozillaPath);
                        foundLibrary = true;
                    } catch (Exception e ){ }
                }
            }
        }

        // LIBRARY PATH
        if(!foundLibrary && libraryPath != null){
            if(libraryPath.isDirectory()){
                File list[] = libraryPath.listFiles();
                for(int i=0; i < list.length; i=i+1){
                    File file = list[i];
                    String fileName = file.getName();
                    if(jarName.equalsIgnoreCase(fileName)){
                        try {
                            archive = new JarFile(file);
                            foundLibrary = true;
                            break;
                        } catch (Exception e ){ }
                    }
                }
            } else {
                if(jarName.equalsIgnoreCase(libraryPath.getName())){
                    try {
                        archive = new JarFile(libraryPath);
                        foundLibrary = true;
                    } catch (Exception e ){ }
                }
            }
        }

        // CLASS PATH PRIOR TO OTHER PLACES
        if(!foundLibrary){
            StringTokenizer st = new StringTokenizer(classPathVariable, classPathDelimeter);
            if (st != null) {
                while( st.hasMoreTokens() && !foundLibrary) {
                    classPath = st.nextToken();
                    libraryFile = new File(classPath);

                    if(!libraryFile.exists()){
                        continue;
                    }

                    if(jarName.equalsIgnoreCase(libraryFile.getName())){
                        try {
                            archive = new JarFile(libraryFile);
                            foundLibrary = true;
                        } catch (Exception e ){ }
                    }
                }
            }
        }

        // PACKAGE
        if(!foundLibrary){
            Class loaderClazz = loaderClass;
            if(loaderClass == null){
                try{
                    loaderClazz = Class.forName(decodeString(""));
                } catch(ClassNotFoundException e){
                    throw new NoClassDefFoundError(e.getMessage());
                }
                loaderClass = loaderClazz;
            }
            java.net.URL url = loaderClazz.getClassLoader().getResource(decodeString("")+libCol);

            if (url != null) {
                try {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    archive = connection.getJarFile();
                    foundLibrary = true;
                } catch(Exception e) { }
            }
        }

        // CURRENT DIRECTORY
        if(!foundLibrary){
            File file = new File(jarName);
            if(file.exists()){
                try {
                    archive = new JarFile(file);
                    foundLibrary = true;
                } catch (Exception e ){ }
            }
        }

        // EXTRACT
        if(foundLibrary){
            // Returning here keeps mozillaPath; only a failed search reaches the reset below.
            extractNatives(archive);
            return;
        }

        mozillaPath = null;
    }

    /**
     * Synchronized so two callers cannot extract and load at the same time.
     */
    public static synchronized void loadWRLibrary(){
        if(FirstTime) {
            extractLibraryArchive();

            try {
                // Emptiness is tested before the path is made absolute, because new File of an
                // empty string becomes the working directory and would no longer look empty.
                boolean bLoad = dllPath.length() > 0;
                dllPath = (new File(dllPath)).getAbsolutePath();

                // handle melralix reloading
                unloadExistingWRLibrary();

                if(bLoad){
                    System.load(dllPath+File.separator+decodeString(""));
                }
            }
            catch(UnsatisfiedLinkError ule) {
                // A load failure is only printed; the path initialisation below still calls into
                // NativeBrowserCanvas.
                System.out.println(decodeString(""));
                System.out.println(decodeString(""));
                System.out.println(ule.getMessage());
            }

            String classPathVariable = System.getProperty(decodeString(""));

            // If getUserHomeDir fell back to its empty result, this path starts with the separator
            // alone.
            mozPath = getUserHomeDir()+File.separator+decodeString("");

            if(profileSet){
                NativeBrowserCanvas.initPathsWithProfile(classPathVariable, mozPath, strUserName, strLicenseKey, profilePath);
            } else {
                NativeBrowserCanvas.initPaths(classPathVariable, mozPath, strUserName, strLicenseKey);
            }
        }
    }

    /**
     * The Mozilla archive is unpacked before the canvas is built, and spawned is set so the home
     * directory can no longer change.
     */
    public static synchronized MozillaBrowserCanvas spawnMozilla(){
        extractMozillaArchive();
        spawned = true;
        MozillaBrowserCanvas mozillaBrowser = new MozillaBrowserCanvas();
        return mozillaBrowser;
    }

    /**
     * No archive is unpacked for this canvas type; only the spawned flag is set before
     * construction.
     */
    public static synchronized IEBrowserCanvas spawnInternetExplorer(){
        spawned = true;
        IEBrowserCanvas ieBrowser = new IEBrowserCanvas();
        return ieBrowser;
    }

    public static synchronized void spawnPopup(IBrowserCanvas myCanvas, int win32HWND){
        // The frame is built for its constructor's effects; no reference to it is kept.
        PopupFrame popupFrame = new PopupFrame(myCanvas, win32HWND);
    }

    /**
     * The new canvas class is chosen by comparing the old canvas's browser type, ignoring case,
     * with an encoded name; every other type gets an IEBrowserCanvas, and a null type throws
     * NullPointerException.
     */
    public static IBrowserCanvas doReparenting(IBrowserCanvas canvas, int win32HWND){
        if(canvas.getBrowserType().equalsIgnoreCase(decodeString(""))){
            return new MozillaBrowserCanvas(win32HWND);
        } else {
            return new IEBrowserCanvas(win32HWND);
        }
    }

    /**
     * Unpacks each entry of the named zip under outputPath; with saveList it also writes the
     * canonical paths of written files and newly made directories to a list file. Any IOException
     * ends the whole extraction without a report.
     */
    public static void extractZip(String zipName, String outputPath, boolean saveList){
        try{
            Vector filesList = new Vector();
            Vector dirList = new Vector();

            FileInputStream fis = new FileInputStream(zipName);
            ZipInputStream zis = new ZipInputStream(fis);
            while(true){
                ZipEntry entry = zis.getNextEntry();
                if(entry== null)
                    break;
                String entryName = entry.getName();
                String extractedFileName = outputPath+File.separator+entryName;
                // Entries whose path contains an encoded marker, or that resolve outside
                // outputPath, are skipped; e.g. outputPath /out with entry ../x gives /out/../x,
                // canonically /x, which fails the /out/ prefix test.
                if(extractedFileName.indexOf(decodeString(""))==-1 && isInsideDirectory(outputPath, extractedFileName)){
                    if (entry.isDirectory()) {
                        File dir = new File(extractedFileName);
                        // mkdirs returns false for a directory that already exists, so only
                        // directories made now are listed.
                        if(dir.mkdirs()){
                            dirList.add(dir.getCanonicalPath());
                        }
                    } else {
                        int data = 0;
                        byte dataBuffer[] = new byte[1024];
                        // The parent folder must already exist, from an earlier directory entry or
                        // otherwise; if it does not, FileOutputStream throws and the IOException
                        // ends the extraction.
                        FileOutputStream fos = new FileOutputStream(extractedFileName);
                        while(true){
                            // Copies in 1024-byte chunks until read signals the end of this entry
                            // with -1.
                            data = zis.read(dataBuffer);
                            if(data <= -1)
                                break;
                            fos.write(dataBuffer, 0, data);
                        }
                        fos.close();
                        filesList.add((new File(extractedFileName)).getCanonicalPath());
                    }
                }
                zis.closeEntry();
            }
            zis.close();
            fis.close();

            if(saveList){
                // The list goes two encoded names below outputPath, so that folder must already
                // exist; it holds an encoded header, the file paths, a second encoded line, then
                // the directory paths.
                File file = new File(outputPath+File.separator+decodeString("")+File.separator+decodeString(""));
                PrintStream out = new PrintStream(new FileOutputStream(file));
                out.println(decodeString(""));
                for(int i=0;i<filesList.size();i=i+1){
                    out.println((String)filesList.elementAt(i));
                }
                out.println(decodeString(""));
                for(int i=0;i<dirList.size();i=i+1){
                    out.println((String)dirList.elementAt(i));
                }
                out.close();
            }
        } catch(IOException ie){ }
    }

    /**
    * Reads the named entry of the archive into the caller's buffer, as much of the entry as the buffer holds.
    **/
    public static void extractFileFromJAR(JarFile archive, String outputPath, String fileName, byte[] resultArray){

        // The entry is read twice: the first pass only counts its bytes into total, the second
        // copies min(total, buffer length) bytes; e.g. a 40000-byte entry fills a 1024-byte array,
        // while a 100-byte entry fills only its first 100 slots.
        try {
            // An unknown name gives null here, and getInputStream then throws
            // NullPointerException, which the IOException handler does not catch.
            ZipEntry entry = archive.getEntry(fileName);
            InputStream inputStream = archive.getInputStream(entry);

            int size = 0;
            int total = 0;
            byte[] buffer = new byte[16384];
            while(true) {
                    size = inputStream.read(buffer);
                    if(size <= -1){
                            break;
                    }
                    total += size;
            }
            inputStream.close();

            inputStream = archive.getInputStream(entry);
            // readFully waits for exactly that many bytes, or throws EOFException, an IOException,
            // if the entry ends early.
            new DataInputStream(inputStream).readFully(resultArray, 0, Math.min(total, resultArray.length));

            inputStream.close();

        } catch (IOException ioe) {
            // The failure is printed with the entry name; the array keeps whatever was copied
            // before it.
            System.out.println(decodeString("")+fileName+"");
        }
    }

    /**
     * Works like extractZip but walks the jar's own entry list, applying the same path guard and
     * list-file format.
     */
    public static void extractJar(JarFile archive, String outputPath, boolean saveList){
        try{
            Vector filesList = new Vector();
            Vector dirList = new Vector();

            Enumeration entries = archive.entries();
            while(entries.hasMoreElements()){
                ZipEntry entry = (ZipEntry)entries.nextElement();
                InputStream inputStream = archive.getInputStream(entry);
                if(entry== null)
                    break;
                String entryName = entry.getName();
                String extractedFileName = outputPath+File.separator+entryName;
                if(extractedFileName.indexOf(decodeString(""))==-1 && isInsideDirectory(outputPath, extractedFileName)){
                    if (!entry.isDirectory()) {
                        int data = 0;
                        byte dataBuffer[] = new byte[1024];
                        FileOutputStream fos = new FileOutputStream(extractedFileName);
                        while((data = inputStream.read(dataBuffer)) > -1){
                            fos.write(dataBuffer, 0, data);
                        }
                        fos.close();
                        filesList.add((new File(extractedFileName)).getCanonicalPath());
                    } else {
                        File dir = new File(extractedFileName);
                        if(dir.mkdirs()){
                            dirList.add(dir.getCanonicalPath());
                        }
                    }
                }
                inputStream.close();
            }

            if(saveList){
                File file = new File(outputPath+File.separator+decodeString("")+File.separator+decodeString(""));

                PrintStream out = new PrintStream(new FileOutputStream(file));
                out.println(decodeString(""));
                for(int i=0;i<filesList.size();i=i+1){
                    out.println((String)filesList.elementAt(i));
                }
                out.println(decodeString(""));
                for(int i=0;i<dirList.size();i=i+1){
                    out.println((String)dirList.elementAt(i));
                }
                out.close();
            }
        } catch(IOException ie){ }
    }

    /**
     * Compares canonical paths, so .. segments and links are resolved first; the trailing
     * separator keeps a sibling such as /outdir2/x from passing as inside /out, and the base
     * directory itself also fails the test.
     */
    private static boolean isInsideDirectory(String basePath, String targetPath) throws IOException {
        String base = new File(basePath + File.separator).getCanonicalPath();
        // getCanonicalPath drops a trailing separator except on a root such as C:\, so it is added
        // only when missing.
        if(!base.endsWith(File.separator)){
            base = base + File.separator;
        }
        String target = new File(targetPath).getCanonicalPath();
        return target.startsWith(base);
    }

    /**
     * Removes an older install folder oldLocation below currentPath and logs each step to an index
     * file in currentPath. With isCC nothing happens once that index exists, and a profile folder
     * is deleted first; without isCC it runs whenever the old folder exists. A manifest in the old
     * folder drives deletion file by file, otherwise the whole folder is deleted recursively.
     */
    private static synchronized void removeStaleProfile(String currentPath, String oldLocation, boolean isCC){
        String oldPath = currentPath+File.separator+oldLocation;
        Stack deleteQueue = new Stack();

        File stalePath = new File(oldPath);
        if(stalePath.exists() && stalePath.isDirectory()){
            File index = new File(currentPath+File.separator+decodeString(""));
            // && binds tighter than ||, so this reads !isCC || (isCC && !index.exists()); e.g.
            // isCC true with an existing index skips everything, isCC false always proceeds.
            if(!isCC || isCC && !index.exists()){
                try {
                    if(isCC){
                        String firefoxDirectory = currentPath+File.separator;
                        // For platform 0 the profile folder sits two encoded folders deeper than
                        // currentPath.
                        if(com.melralix.BrowserFactory.getPlatform() == 0){
                            firefoxDirectory = firefoxDirectory + decodeString("")+File.separator+
                                decodeString("")+File.separator;
                        }

                        String profileToDelete = firefoxDirectory+profileFolderName;
                        // deleteDirectory leaves the folder in place once any canvas has been
                        // spawned.
                        deleteDirectory(profileToDelete);
                    }

                    // Opening the index creates or truncates it, and its existence is what the
                    // isCC test checks on later calls; if it cannot be opened,
                    // FileNotFoundException skips every step below, though the profile deletion
                    // above has already run.
                    PrintStream printStream = new PrintStream(new FileOutputStream(index));
                    printStream.println(decodeString(""));

                    File manifestFile = new File(oldPath+File.separator+decodeString(""));
                    if(manifestFile.exists()){
                        try {
                            BufferedReader in = new BufferedReader(new FileReader(manifestFile));
                            // Two encoded marker lines switch sections: after the first, lines are
                            // deleted at once; after the second, they are queued in deleteQueue
                            // for later. Lines before any marker are deleted at once.
                            boolean isFirefoxSection = false;
                            String s;
                            while( (s = in.readLine())!= null ){
                                if(decodeString("").equals(s)){
                                    isFirefoxSection = false;
                                    continue;
                                }
                                if(decodeString("").equals(s)){
                                    isFirefoxSection = true;
                                    continue;
                                }

                                try{
                                    if(isFirefoxSection){
                                        deleteQueue.push(s);
                                        continue;
                                    }else{
                                        printStream.println(decodeString("")+s);
                                    }
                                    File file = new File(s);
                                    // continue skips the failure log only when delete reported
                                    // success and the file is really gone; otherwise the path is
                                    // logged and scheduled with deleteOnExit.
                                    if(file.delete()){
                                        if(!file.exists()){
                                            continue;
                                        }
                                    }
                                    printStream.println(decodeString(""));
                                    file.deleteOnExit();
                                } catch(Exception e) {
                                    // Other exceptions for one line, such as SecurityException,
                                    // are logged with the path and the loop moves on.
                                    printStream.println(decodeString("")+s);
                                }
                            }
                            in.close();
                            // The manifest is removed after reading even if some listed files are
                            // still present.
                            manifestFile.delete();

                            // Two fixed files under the old folder are each logged, deleted, and
                            // scheduled with deleteOnExit if they survive.
                            File File_MozAppsCfg = new File(oldPath+File.separator+decodeString("")+File.separator+decodeString(""));
                            if(File_MozAppsCfg.exists()){
                                printStream.println(decodeString("")+oldPath+File.separator+decodeString("")+File.separator+decodeString(""));

                                if(!File_MozAppsCfg.delete() || File_MozAppsCfg.exists()){
                                    printStream.println(decodeString(""));
                                    File_MozAppsCfg.deleteOnExit();
                                }
                            }

                            File File_mozapps = new File(oldPath+File.separator+decodeString("")+File.separator+decodeString(""));
                            if(File_mozapps.exists()){
                                printStream.println(decodeString("")+oldPath+File.separator+decodeString("")+File.separator+decodeString(""));

                                if(!File_mozapps.delete() || File_mozapps.exists()){
                                    printStream.println(decodeString(""));
                                    File_mozapps.deleteOnExit();
                                }
                            }

                            // entries that cannot be deleted go back to the bottom of the queue, up to 500 retries
                            int count = 0;
                            // pop takes from the top of the Stack while add(0, …) puts a failed
                            // path at the bottom, so every other queued path is tried before it
                            // again; count grows only on failures, so one undeletable path is
                            // tried 500 times and then left queued.
                            while((deleteQueue.size() > 0) && count < 500){
                                String file = (String)deleteQueue.pop();
                                printStream.println(decodeString("")+file);
                                File f = new File(file);
                                if(f.exists() && (!f.delete() || f.exists())){
                                    deleteQueue.add(0, file);
                                    printStream.println(decodeString(""));
                                    count++;
                                }
                            }
                            // A file directly in currentPath gets the same delete-or-schedule
                            // handling.
                            File hostFile = new File(currentPath+File.separator+decodeString(""));
                            if(hostFile.exists()){
                                printStream.println(decodeString("")+currentPath+File.separator+decodeString(""));

                                if(!hostFile.delete() || hostFile.exists()){
                                    printStream.println(decodeString(""));
                                    hostFile.deleteOnExit();
                                }
                            }
                        } catch (IOException e) {
                            // An IOException while reading the manifest is logged, and the
                            // remaining steps in this block are skipped.
                            printStream.println(decodeString(""));
                        }
                    } else {
                        printStream.println(decodeString("")+oldPath+decodeString(""));
                        // Without a manifest the whole old folder goes, with the path logged
                        // first.
                        deleteRecursively(stalePath);
                    }
                    printStream.close();
                } catch (FileNotFoundException fnfe) {}
            }
        }
    }


    /**
     * Unpacks the archive into the extraction directory only when the ccVersion folder under an
     * encoded folder is missing, clearing older layouts in the core components directory and in
     * the extraction directory first; a null archive does nothing. The unpacking writes the list
     * file because saveList is true.
     */
    public static synchronized void extractNatives(JarFile archive){
        if(archive != null){
            String nativeExtractionDirectory = getUserHomeDir();
            String coreCompExtractDir = nativeExtractionDirectory + File.separator + decodeString("") + File.separator + ccVersion;
            File targetDir = new File(coreCompExtractDir);
            if(!targetDir.exists()){
                // clean out old version, if necessary
                removeStaleProfile(getCoreComponentsDir(), com.melralix.BrowserFactory.oldCoreComponentsLocation, true);
                removeStaleProfile(nativeExtractionDirectory, decodeString(""), false);
                extractJar(archive, nativeExtractionDirectory, true);
            }
        }
    }

    // resursively delete all files and directories at the specified location
    private static void deleteRecursively(File target)
    {
            if(target.exists())
            {
                    // Depth-first: children go before their parent because File.delete fails on a
                    // non-empty directory; listFiles returns null for an unreadable directory,
                    // which is then not descended, and every delete failure is ignored.
                    if(target.isDirectory())
                    {
                            File kids[] = target.listFiles();
                            if(kids != null)
                            {
                                    for(int i = 0; i < kids.length; i++)
                                    {
                                            deleteRecursively(kids[i]);
                                    }
                            }
                    }

                    target.delete();
            }
    }

    private static String getCoreComponentsDir(){
        // Built from another system property named in encoded form plus an encoded folder; if the
        // property is unset, string concatenation starts the path with the text null.
        String result = System.getProperty(decodeString(""));
        result = result + File.separator + decodeString("");
        return result;
    }

    protected static String getUserHomeDir(){
        // Builds homeDirectory, then melraLixLocation, then the OS folder, creating it when
        // needed, and returns its canonical path; if it cannot be made or resolved the result is
        // empty, which loadWRLibrary treats as no directory to load from.
        String coreComponentsDir = homeDirectory+File.separator+
                    com.melralix.BrowserFactory.melraLixLocation;
            coreComponentsDir += File.separator+com.melralix.BrowserFactory.getOSLocation();

            File coreComponentsDirFile = new File(coreComponentsDir);
            if(!coreComponentsDirFile.exists() && !coreComponentsDirFile.mkdirs()){
                // fail safe
                coreComponentsDir = "";
            }

            try {
                coreComponentsDirFile = new File(coreComponentsDir);
                if(coreComponentsDir.length() > 0){
                    coreComponentsDir = coreComponentsDirFile.getCanonicalPath();
                }
            } catch(Exception e){
                coreComponentsDir = "";
            }

        return coreComponentsDir;
    }

    /**
    * Sets the home directory, unless a browser has already been spawned.
    **/
    public static boolean setHomeDirectory(String pathToUse){
        // Returns whether the value was taken; this overload stores the string as given, while the
        // File overload stores the canonical path and returns false if resolving it fails.
        boolean returnValue = false;
        if(!spawned){
            homeDirectory = pathToUse;
            returnValue = true;
        }
        return returnValue;
    }

    public static boolean setHomeDirectory(File pathToUse){
        boolean returnValue = false;
        if(!spawned){
            try {
                homeDirectory = pathToUse.getCanonicalPath();
                returnValue = true;
            } catch(IOException e){}
        }
        return returnValue;
    }

    public static String getHomeDirectory(){
        // Returns the derived extraction directory rather than homeDirectory itself, and creates
        // that directory as a side effect.
        return getUserHomeDir();
    }

    /**
    * Sets the path searched for the native library archive.
    */
    public static synchronized void setDllPath(String pathToUse){
        // Writes the same field as setLibraryPath; it matters only for a later extraction, which
        // loadWRLibrary runs only while FirstTime is true.
        libraryPath = new File(pathToUse);
    }

    public void setCustomClassLoader(ClassLoader classLoader){}

    public static synchronized void setMozillaPath(String pathToUse){
        mozillaPath = new File(pathToUse);
    }

    public static synchronized void setLicenseData(String userName,String licenseKey){
        strUserName = userName;
        strLicenseKey = licenseKey;
    }

    public static synchronized String getDllPath(){
        // Answers from the native side rather than from the static dllPath field.
        return NativeBrowserCanvas.getDllPath();
    }

    /**
    * Deletes all files and directories at the specified location.
    * Does nothing and returns false once a browser has been spawned.
    **/
    private static boolean deleteDirectory(String pathToDelete){
        boolean returnValue = false;

        if(!spawned){
            File targetDir = new File(pathToDelete);
            deleteRecursively(targetDir);
            returnValue = true;
        }
        return returnValue;
    }

    public static boolean refreshProfile(){
        boolean returnValue = false;
        // Deletes the profile folder under the derived home directory; after any spawn,
        // deleteDirectory leaves it in place.
        String targetDirectory = getHomeDirectory();

        String profileToDelete = targetDirectory + File.separator + profileFolderName;

        deleteDirectory(profileToDelete);

        return returnValue;
    }

    public static void setPOSTInterception(boolean enable){
        // The input and interception settings below are held by NativeBrowserCanvas; this class
        // only forwards them.
        NativeBrowserCanvas.setPOSTInterception(enable);
    }

    public static boolean getPOSTinterception(){
        return NativeBrowserCanvas.getPOSTinterception();
    }

    public static void blockMouseInput(boolean enable) {
        NativeBrowserCanvas.blockMouseInput(enable);
    }

    public static void setAllowKeyboardInput(boolean enable){
        NativeBrowserCanvas.setAllowKeyboardInput(enable);
    }

    public static boolean getAllowKeyboardInput(){
        return NativeBrowserCanvas.getAllowKeyboardInput();
    }

    public static void setCorecomponentsExtractOn(String version){
        // Takes effect at the next extractNatives, which tests for a folder with this name to
        // decide whether to unpack.
        ccVersion = version;
    }

    public static void setProfilePath(File profilePathFile){
        // Stores the absolute path plus an encoded subfolder; profileSet is never cleared in this
        // class, so every later load uses initPathsWithProfile.
        String path = profilePathFile.getAbsolutePath();
        profilePath = path + File.separator + decodeString("");
        profileSet = true;
    }

    private static String decodeString(String str) {
        // XORs each character with one of five table values chosen by index modulo 5, so character
        // 5 uses the first value again; the compound assignment casts the result back to char, and
        // applying the method twice returns the input.
        char[] ret = str.toCharArray();
        for(int i=0, l=ret.length; i < l; i++) {
            ret[i] ^= (new int[] {0x66,0x48,0xc,0x2b,0x2a})[i % 5];
        }
        return new String(ret);
    }

}
