/*
 * Loads classes from one jar for the packages named by a prefix list, while loadClass passes every
 * other name to the parent chain. Each read opens the jar and closes it again, so no file handle
 * is held between calls. Bytes handed in through cacheBytes are used in place of the jar entry
 * until the class is defined, and defined classes are cached by name. Two set-once flags, a
 * permission level and a require-signed switch combine in hasFullPermission, which getAttribute
 * checks before reading manifest attributes.
 */
package qnext.client;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import qnext.client.security.QnextPermission;
import qnext.client.server.QNextServer;
import qnext.client.url.QNURL;

public final class JarClassLoader extends ClassLoader {

    private final static String SERVICES_PREFIX = "qnext.external.services.";
    private final static String PEERNODE_PREFIX = "qnext.peernode.";
    private String jarPath = null;
    /**
     * Maps class name to the Class this loader defined; checked before any read, so each name is
     * defined once.
     */
    private Hashtable loadedClasses = new Hashtable();
    /**
     * Maps class name to bytes from cacheBytes; readClassBytes returns these instead of reading
     * the jar.
     */
    private Hashtable pendingBytes = new Hashtable();
    private String jarVersion;
    private final static int STATE_UNSET = 0;
    private final static int STATE_ENABLED = 1;
    private final static int STATE_DISABLED = 2;
    private int fullPermissionState = STATE_UNSET;
    /**
     * Level 1 grants full permission in hasFullPermission by itself; the default 2 does not.
     */
    private int permissionLevel = 2;
    private int serverVersionState = STATE_UNSET;
    private boolean requireSigned = false;
    private QNextServer app;
    private ArrayList prefixes = new ArrayList();
    private Object[] prefixArray;

    public JarClassLoader(QNextServer app, String jarPath) throws Exception {
        super();
        this.app = app;
        // Backslashes become forward slashes, e.g. C:\svc\a.jar becomes C:/svc/a.jar; later jar
        // reads and findResource use this stored form.
        this.jarPath = jarPath.replace('\\', '/');
        addPrefix(SERVICES_PREFIX);
        addPrefix(PEERNODE_PREFIX);

        JarFile jar = null;
        try {
            jar = new JarFile(new File(jarPath), false);
            if (jar.getManifest() != null)
                jarVersion = jar.getManifest().getMainAttributes().getValue("Jar-Version");
        } catch (Exception e) {
            // A jar that cannot be opened still yields a loader; jarVersion stays null and
            // getJarVersion reports an empty string.
            e.printStackTrace();
        } finally {
            try {
                if (jar != null) jar.close();
            } catch (IOException e) {
            }
        }
    }

    public void addPrefix(String prefix) {
        prefixes.add(prefix);
        prefixArray = prefixes.toArray();
    }

    /**
     * Plain startsWith test, so a prefix ending in a dot also matches subpackages, e.g.
     * qnext.peernode.a.B.
     */
    private boolean matchesPrefix(String test) {
        for (int i = 0; i < prefixArray.length; i++) {
            if (test.startsWith((String) prefixArray[i]))
                return true;
        }
        return false;
    }

    public String getJarPath() {
        return jarPath;
    }

    public String getJarVersion() {
        return jarVersion == null ? "" : jarVersion;
    }

    /**
     * Returns Unsigned without opening the jar when hasFullPermission is false; with
     * dottedClassName true, qnext.peernode.Foo is looked up as qnext/peernode/Foo.class.
     */
    public String getAttribute(String className, boolean dottedClassName, String attributeName) {
        if (hasFullPermission() == false)
            return "Unsigned";

        JarFile jar = null;
        String value = null;
        try {
            jar = new JarFile(new File(jarPath), false);
            String entryName = dottedClassName ? className.replace('.', '/') + ".class" : className;
            // A missing manifest or section, or any open failure, is swallowed and leaves value
            // null.
            value = jar.getManifest().getAttributes(entryName).getValue(attributeName);
        } catch (Exception e) {
        } finally {
            try {
                if (jar != null) jar.close();
            } catch (IOException e) {
            }
        }
        return value;
    }

    /**
     * Returns -1 when the entry is absent or the jar cannot be read.
     */
    public long getEntryTime(String className, boolean dottedClassName) {
        long value = -1;
        JarFile jar = null;
        try {
            jar = new JarFile(new File(jarPath), false);
            String entryName = dottedClassName ? className.replace('.', '/') + ".class" : className;
            ZipEntry entry = jar.getEntry(entryName);
            if (entry != null)
                value = entry.getTime();
        } catch (Exception e) {
        } finally {
            try {
                if (jar != null) jar.close();
            } catch (IOException e) {
            }
        }
        return value;
    }

    /**
     * Only class requests need a matching prefix; with isClass false the name is a raw entry name.
     * Every failure, including a missing entry, surfaces as ClassNotFoundException.
     */
    public byte[] readClassBytes(String className, boolean isClass) throws ClassNotFoundException, ClassFormatError, NoClassDefFoundError {
        if (isClass == true && !matchesPrefix(className))
            throw new ClassNotFoundException("External Loader: " + className);
        JarFile jar = null;
        InputStream zip = null;
        byte[] data = null;

        // Queued bytes win over the jar and are returned without opening it.
        data = (byte[]) pendingBytes.get(className);
        if (data != null)
            return data;
        try {
            jar = new JarFile(new File(jarPath), false);
            JarEntry entry = jar.getJarEntry((isClass ? className.replace('.', '/') + ".class" : className));
            if (entry == null) throw new ClassNotFoundException("External Loader: " + className);
            // The buffer is sized from the entry's recorded size, and the loop repeats because one
            // read may return fewer bytes than asked.
            data = new byte[(int) entry.getSize()];
            zip = jar.getInputStream(entry);
            int position = 0;
            while (position != data.length)
                position = position + zip.read(data, position, data.length - position);
            zip.close();
            return data;
        } catch (Exception e) {
            throw new ClassNotFoundException("External Loader: " + className);
        } finally {
            try {
                if (zip != null) zip.close();
                if (jar != null) jar.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Prefixed names skip the parent and go straight to findClass, so those packages are looked up
     * here first.
     */
    public Class loadClass(String className) throws ClassNotFoundException, ClassFormatError, NoClassDefFoundError {
        if (matchesPrefix(className) == false)
            return super.loadClass(className);

        return findClass(className);
    }

    /**
     * Enforced only when a security manager is installed, which then throws SecurityException
     * without the loaderSettings permission.
     */
    private void checkLoaderPermission() {
        QnextPermission perm = new QnextPermission("loaderSettings");
        if (System.getSecurityManager() != null) System.getSecurityManager().checkPermission(perm);
    }

    public void configure(int permissionLevel, boolean requireSigned) {
        checkLoaderPermission();
        this.permissionLevel = permissionLevel;
        this.requireSigned = requireSigned;
    }

    /**
     * Only the first call fixes serverVersionState. A server_version property equal to false turns
     * checking on regardless of the argument.
     */
    public void initServerVersion(boolean checkServerVersion) {
        checkLoaderPermission();
        if (QNextProperties.getProperty("server_version", String.valueOf(true)).equals("false"))
            checkServerVersion = true;
        if (serverVersionState != STATE_UNSET) return;
        serverVersionState = checkServerVersion ? STATE_ENABLED : STATE_DISABLED;

        if (app.isDebugToken("security"))
            System.out.println("Service Jar ["
                    + jarPath
                    + "] "
                    + "\n\tServer version: " + (serverVersionState == STATE_ENABLED)
                    + "\n\tFull Permission: " + hasFullPermission()
            );
    }

    protected void setFullPermission(boolean permission) {
        checkLoaderPermission();
        if (fullPermissionState != STATE_UNSET) return;
        fullPermissionState = permission ? STATE_ENABLED : STATE_DISABLED;
    }

    /**
     * With requireSigned set, full permission needs server-version checking enabled; then the
     * set-once flag or level 1 grants it. Example: flag unset, level 2 gives false; level 1 gives
     * true.
     */
    public boolean hasFullPermission() {
        if (serverVersionState != STATE_ENABLED && requireSigned)
            return false;
        if (fullPermissionState == STATE_ENABLED || permissionLevel == 1)
            return true;
        return false;
    }

    /**
     * The first queued bytes for a name are kept, and names already defined are ignored; a null
     * name or data makes Hashtable throw, which is swallowed.
     */
    protected void cacheBytes(String className, byte[] data) {
        try {
            if (loadedClasses.get(className) != null) return;
            if (pendingBytes.get(className) != null) return;
            pendingBytes.put(className, data);
        } catch (Exception e) {
        }
    }

    public URL findResource(String name) {
        // The base ClassLoader returns null here, so the QNURL jar URL is normally returned; a
        // malformed one leaves null.
        URL location = super.findResource(name);
        if (location == null) {
            String jar = QNURL.getJarURL(jarPath, name);
            try {location = new URL(jar);} catch (Exception e) {}
        }
        return location;
    }

    public java.lang.Class findClass(String className) throws ClassNotFoundException, ClassFormatError, NoClassDefFoundError {
        return loadExternalClass(className, true);
    }

    /**
     * Non-prefixed names go to the base findClass. Prefixed names come from the cache, then the
     * jar; if reading fails, onlyJar false fails at once while onlyJar true falls back to
     * app.findServiceClass.
     */
    public java.lang.Class loadExternalClass(String className, boolean onlyJar) throws ClassNotFoundException, ClassFormatError, NoClassDefFoundError {
        byte[] data = null;
        if (matchesPrefix(className) == false)
            return super.findClass(className);

        Class assign = (Class) loadedClasses.get(className);
        if (assign != null) return assign;

        try {
            data = readClassBytes(className, true);
        } catch (Exception e) {
            if (!onlyJar) throw new ClassNotFoundException("External Loader: " + className);
            assign = app.findServiceClass(className);
            if (assign == null) // we were unable to find it locally either
                throw new ClassNotFoundException("External Loader: " + className);
            return assign;
        }

        // Caching after defining makes later requests return the same Class; queued bytes are
        // dropped as no longer needed.
        assign = defineClass(className, data, 0, data.length);
        loadedClasses.put(className, assign);
        pendingBytes.remove(className);
        return assign;
    }


}
