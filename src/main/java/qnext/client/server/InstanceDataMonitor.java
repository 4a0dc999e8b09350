package qnext.client.server;

import com.zalrelix.utility.Toolbox;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

import qnext.client.implement.PeerService;

/**
 * Daemon thread that holds per-account cookies and writes them to disk when marked.
 */
public final class InstanceDataMonitor extends Thread {
    /**
     * 2 * 60000 ms = 120000 ms, so the mark is checked every two minutes.
     */
    private static final int SAVE_INTERVAL_MS = 2 * 60000;

    // InstanceDataCookie will represent all cookies
    private ArrayList cookies = new ArrayList();
    private QNextServer server = null;
    private boolean dirty = false;
    private boolean marked = false;

    public InstanceDataMonitor (QNextServer ServerIn) {
        super(ServerIn.utilityThreads, "Instance Data Monitor");

        setDaemon(true);

        // server is set before start(), because run and saveCookies read it.
        server = ServerIn;

        // Start ourselves
        start();
    }

    private String cookieFileBase () {
        // The .dat, .bak and .new files all share this base path.
        return server.getAccountDirectory() + "account";
    }

    private void ensureDirectory () {
        File   file;

        file = new File(cookieFileBase());
        // Creates the account directory, which is the parent of the base path. mkdirs does nothing
        // if the directory already exists.
        file = file.getParentFile();
        file.mkdirs();
    }

    public void markCookies () {
        // The permission is checked only when a security manager is installed.
        if (System.getSecurityManager() != null) System.getSecurityManager().checkPermission(
          new qnext.client.security.QnextPermission("cookie mark"));

        marked = true;
    }

    private void clearMark () {
        marked = false;
    }

    public boolean isMarked () {
        return marked;
    }

    /**
     * Any failure yields null, so loadFile skips that record.
     */
    private InstanceDataCookie deserializeCookie (byte[] serialData) {
        InstanceDataCookie cookie = null;
        CookieInputStream  stream;

        try {
            stream = createInputStream(
              new ByteArrayInputStream(serialData));
            cookie = (InstanceDataCookie)stream.readObject();
            stream.close();
        } catch (Exception E) {
        }

        return cookie;
    }

    /**
     *  Try to read from a particular cookie file.
     *  @return true if the file could be decrypted and opened, false otherwise.
     */

    private boolean loadFile (String filename) {
        CookieInputStream  input = null;
        InstanceDataCookie cookie;
        InstanceSerialData serialData;
        // Stays true only if decryption or stream setup fails. Once the stream is open, any later
        // error still counts as success and keeps the cookies already read.
        boolean            exception = true;

        try {
            byte[]             data;

            data = Toolbox.decryptFile(filename, 0xC0);
            input = createInputStream(new ByteArrayInputStream(data));
            exception = false;

            Object[] noArguments = new Object[0];

            // The loop only ends by exception. EOFException is the normal end of the file.
            while (true) {
                serialData = (InstanceSerialData)input.readObject();
                cookie = deserializeCookie (serialData.data);
                if (cookie != null) {
                    // Expired cookies are dropped on load. postRead is called by reflection on the
                    // data of each kept cookie.
                    if (!cookie.isExpired ()) {
                        // Prepare the cookie
                        Toolbox.objectReflection(cookie.data, cookie.data.getClass(),
                          "postRead", noArguments);
                        // Keep the cookie
                        cookies.add (cookie);
                    } 
                }
            }
        } catch (EOFException EOF) {
        } catch (Throwable E) {
        } finally {
            try {
                if (input != null) {
                    input.close ();
                }
            } catch (Exception Fry) {
            }
        }

        return !exception;
    }

    protected void startWaiter () {
        // Blocks until the loader thread has started restoring the cookies
        new InstanceDataMonitor.ReadyWaiter();
    }

    private class ReadyWaiter extends Thread {
        private boolean ready = false;

        public ReadyWaiter () {
            // start() runs under this lock, and wait releases it so signalReady can take it. The
            // one-second timeout re-checks ready, and interrupts are ignored.
            synchronized (this) {
                start();
                while (!ready) {
                    try {
                        wait(1000);
                    } catch (InterruptedException Bender) {
                    }
                }
            }
        }

        public synchronized void signalReady () {
            ready = true;
            notifyAll();
        }

        public void run () {
            restoreCookies(this);
        }
    }

    /**
     * synchronized, and the ready signal comes from inside. A synchronized cookie call made after
     * startWaiter returns therefore waits until loading finishes.
     */
    private synchronized void restoreCookies (ReadyWaiter Rw) {
        // Signal we're ready
        Rw.signalReady();

        // Nothing to load without an active account
        if (server.getAccounts().getActiveUserId() == 0) {
            return;
        }

        // Make sure the directory exists
        ensureDirectory ();

        // Try up to two attempts to load
        if (!loadFile(cookieFileBase() + ".dat")) {
            // .bak is tried only when .dat could not be decrypted or opened.
            loadFile(cookieFileBase() + ".bak");
        }

        dirty = true;
    }

    public synchronized void saveCookies () {
        File               fileTmp;
        ObjectOutputStream output;
        InstanceDataCookie cookie;
        InstanceSerialData serialData;
        int                i;
        boolean            exception = false;
        Object[]           noArguments;

        if (System.getSecurityManager() != null) System.getSecurityManager().checkPermission(
          new qnext.client.security.QnextPermission("cookie save"));

        // Clear out the marked flag
        clearMark ();

        // Don't bother if we're not dirty
        if (!dirty) return;

        // We can't store things unless we know who it's for
        if (server.getAccounts().getActiveUserId() == 0) {
            return;
        }

        ensureDirectory ();

        // Attempt to create the file
        output = null;
        // Records are written unencrypted to .new first, then encrypted into .dat below.
        fileTmp = new File(cookieFileBase() + ".new");
        try {
            output = new ObjectOutputStream(new FileOutputStream(fileTmp));

            for (i=0,noArguments = new Object[0];
              i<cookies.size(); i++) {
                cookie = (InstanceDataCookie)cookies.get(i);

                // Null cookies or data are skipped. preWrite runs before getProxyObject. Records
                // whose serial data is null are not written.
                if (cookie != null && cookie.data != null) {
                    // Merge in anything that needs doing before generating the
                    // serialized data
                    Toolbox.objectReflection(cookie.data, cookie.data.getClass(), 
                      "preWrite", noArguments);

                    // Get the proxy object for writing, if necessary
                    Object proxyObj = Toolbox.objectReflection(cookie.data,
                      cookie.data.getClass(), "getProxyObject", noArguments);

                    // Generate the serial data needed for this record
                    serialData = cookie.createSerialData(proxyObj);

                    if (serialData != null) {
                        output.writeObject(serialData);
                    }
                }
            }
        } catch (Exception E) {
            E.printStackTrace ();
            exception = true;
            // A failed write deletes the partial .new and leaves .dat and .bak untouched.
            fileTmp.delete ();
        } finally {
            try {
                if (output != null) output.close ();
            } catch (Exception Fry) {
                exception = true;
            }
        }

        // If it was successful, then try to do something with it
        if (!exception) {
            // Rotation order: delete the old .bak, move .dat to .bak, encrypt .new into .dat,
            // delete .new only if encryption succeeded, then delete .bak. If encryption did not
            // succeed, .bak is moved back to .dat instead.
            boolean encrypted = false;
            try {
                new File(cookieFileBase() + ".bak").delete ();
            } catch (Exception Bender) {
            }
            try {
                new File(cookieFileBase() + ".dat").renameTo(
                  new File(cookieFileBase() + ".bak"));
            } catch (Exception Leela) {
            }
            try {
                // Must use the same argument as decryptFile in loadFile, or the file can't be read
                // back.
                if (Toolbox.encryptFile(cookieFileBase() + ".new", 
                  cookieFileBase() + ".dat", 0xC0)) {
                    encrypted = true;
                    new File(cookieFileBase() + ".new").delete ();
                }
            } catch (Exception Mom) {
            }
            try {
                if (encrypted) {
                    new File(cookieFileBase() + ".bak").delete ();
                } else {
                    new File(cookieFileBase() + ".dat").delete ();
                    new File(cookieFileBase() + ".bak").renameTo(
                      new File(cookieFileBase() + ".dat"));
                }
            } catch (Exception Zoidberg) {
            }
        }
    }

    private InstanceDataCookie findCookie (String tag) {
        InstanceDataCookie cookie;
        int                i;

        for (i=0; i<cookies.size(); i++) {
            cookie = (InstanceDataCookie)cookies.get(i);
            // Exact tag match. A null tag throws here, and each public caller catches it.
            if (tag.compareTo(cookie.tag) == 0) {
                return cookie;
            }
        }
        return null;
    }

    public Object get (String tag) { return getCookie(tag); }
    public boolean put (String tag, Object data, boolean autoExpire) { return setCookie(tag, data, autoExpire); }
    public void remove (String tag) { removeCookie(tag); }
    public void markDirty () { markCookies(); }
    public void save () { saveCookies(); }
    public void flush () { saveCookies(); }
    public void release () { saveCookies(); }

    public synchronized Object getCookie (String tag) {
        InstanceDataCookie cookie;

        if (System.getSecurityManager() != null) System.getSecurityManager().checkPermission(
          new qnext.client.security.QnextPermission("cookie get"));

        try {
            cookie = findCookie(tag);
            if (cookie == null) return null;
            cookie.setAccessed ();
            return cookie.data;
        } catch (Exception E) {
            return null;
        }
    }

    public synchronized void removeCookie (String tag) {
        InstanceDataCookie cookie;

        if (System.getSecurityManager() != null) System.getSecurityManager().checkPermission(
          new qnext.client.security.QnextPermission("cookie remove"));

        try {
            cookie = findCookie(tag);
            if (cookie != null) {
                cookies.remove (cookie);
            }
        } catch (Exception E) {
        }
    }

    /**
     * An existing cookie keeps its original autoExpire, and only its data is replaced. Nothing
     * here marks the cookies for saving.
     */
    public synchronized boolean setCookie (String tag, Object data,
      boolean autoExpire) {
        InstanceDataCookie cookie;

        if (System.getSecurityManager() != null) System.getSecurityManager().checkPermission(
          new qnext.client.security.QnextPermission("cookie set"));

        try {
            // Did we already have this object in our collection?
            cookie = findCookie(tag);
            if (cookie == null) {
                // We didn't, create a new cookie
                cookie = new qnext.client.server.InstanceDataCookie(tag, data,
                  autoExpire);
                cookies.add (cookie);
            } else {
                // We will just modify this one
                cookie.setAccessed();
                cookie.data = data;
            }
        } catch (Exception E) {
            return false;
        }

        return true;
    }

    protected final class CookieInputStream extends ObjectInputStream {
        protected CookieInputStream (InputStream inStream)
          throws java.io.IOException {
            super(inStream);
        }

        /**
         * Resolution order: this class's loader, then each host service's loader, then the
         * default. The first loader that finds the class wins.
         */
        protected Class resolveClass (ObjectStreamClass objectClass)
          throws java.io.IOException, ClassNotFoundException {
            Class classResolved = null;

            // First see if we can figure it out in our JAR file
            try {
                classResolved = 
                  this.getClass ().getClassLoader ().loadClass(
                  objectClass.getName());
            } catch (Exception Leela) {
            }

            ServiceManager sm = server.getHostServices();
            PeerService service;

            // See if we can figure what was being looked for
            for (int i=0; i<sm.size() && classResolved == null; i++) {
                service = (PeerService)sm.get(i);
                try {
                    classResolved = service.getClass().getClassLoader().loadClass(
                      objectClass.getName());
                } catch (Exception E) {
                }
            }

            // Could be a system class (like Hashmap)
            if (classResolved == null) {
                classResolved = super.resolveClass(objectClass); 
            }

            return classResolved;
        }
    }

    private CookieInputStream createInputStream (InputStream AStream) throws java.io.IOException {
        return new CookieInputStream(AStream);
    }

    /**
     * wait releases this lock, so the synchronized cookie methods run during the interval. An
     * interrupt ends the wait early.
     */
    public synchronized void run () {
        while (true) {
            // We're a daemon and don't bother anyone, we automatically die
            // when there's no reason to keep writing things, we don't need to
            // shut ourselves off.
            try {
                wait (SAVE_INTERVAL_MS);
            } catch (Exception E) {
            }

            // If we're marked to save something then save it
            if (isMarked()) {
                saveCookies ();
            }
        }
    }
}
