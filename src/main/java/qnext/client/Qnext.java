/*
 * Runs a desktop client's main window, from process start to shutdown. main prepares logging and
 * look and feel, then the constructor loads properties, locale and strings, holds a file lock so
 * that only one instance runs, turns the embedded certificates into public keys and creates a
 * hidden native window, the splash screen and the QNextServer core. After the Launcher succeeds,
 * start runs on the Swing thread: it builds the skin components, binds the three trees to the
 * active account's models, restores saved bounds and installs the tray icon. Closing goes through
 * processWindowEvent, confirmClose and stop, which tear things down in a fixed order. Window
 * states 0 to 3 are shared with WindowStateManager.
 */
package qnext.client;

import com.zalrelix.dependent.NativeLink;
import com.zalrelix.filescan.BackgroundFileScanner;
import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.ComponentTree;
import com.zalrelix.skin.FrameTree;
import com.zalrelix.skin.GenericTreeModel;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceSplitter;
import com.zalrelix.skin.InstanceTree;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinApplication;
import com.zalrelix.skin.SkinLanguage;
import com.zalrelix.skin.SkinWindow;
import com.zalrelix.skin.ToolTipUI;
import com.zalrelix.splash.SplashDialog;
import com.zalrelix.utility.BitStream;
import com.zalrelix.utility.EmbeddedKey;
import com.zalrelix.utility.FileTools;
import com.zalrelix.utility.SystemOutput;
import com.zalrelix.utility.Toolbox;
import com.melralix.BrowserFactory;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileLock;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.zip.CRC32;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import qnext.client.dialog.AlertDialog;
import qnext.client.dialog.WindowStateManager;
import qnext.client.dialog.ZoneLayoutController;
import qnext.client.search.SearchEngine;
import qnext.client.server.FormatDetector;
import qnext.client.server.QNextServer;
import qnext.client.user.Account;
import qnext.client.user.PeerNodeClient;
import qnext.gui.QNServiceList;
import qnext.gui.ZoneTree;
import qnext.gui.contacts.ContactTree;

/**
 * Main Qnext Application
 * 
 */
public class Qnext extends SkinApplication implements ApplicationCallback,
        ActionListener, NativeLink.EventCallback {
    /**
     * Context-menu command ids; actionPerformed compares ActionEvent.getID() against them, so an
     * event must carry one of these ids as its id to be handled.
     */
    public static final int ID_CONTEXT_VISITTHEQNEXTWEBSITE = 40005;

    public static final int ID_CONTEXT_EXIT = 40006;

    public static final int ID_CONTEXT_USERSETTINGS = 40007;

    public static final int ID_CONTEXT_RECEIVE = 40008;

    public static final int ID_CONTEXT_MAXIMIZED = 40010;

    public static final int ID_CONTEXT_RESTORE = 40011;

    /**
     * Relative path, so the lock is per working directory; ensureSingleInstance creates and locks
     * it, and tearDown releases the lock.
     */
    private static final String LOCK_FILE_NAME = "qnext.lock";

    private static final boolean DEBUG_ENABLED = false;

    private static final boolean TRACE_ENABLED = false;

    private static final boolean VERBOSE_ENABLED = false;

    /**
     * Plain text that printEncodeVerification encrypts with the key derived from the jar manifest.
     */
    private String encodeText = "";

    /**
     * Platform line separator, read once when the class loads.
     */
    public static final String terminator = System.getProperty("line.separator");

    /**
     * Built in initializeSkinComponents; updateStatus and setStatus(int) call it whenever an
     * active account exists, so they need start to have initialized the skin first.
     */
    private AccountStateMenu accountStatus = null;

    /**
     * Static and shared by every instance; set by triggerEvent on each key or mouse event caught
     * by the AWT listener that main installs.
     */
    private static long lastEventTime = System.currentTimeMillis();

    /**
     * While true, the next user input event sets account status 0 and clears this flag (see
     * triggerEvent).
     */
    private static boolean eventLatchSetAway = false;

    /**
     * Picks the saved-bounds index: true uses index 1 (collapsed) and false uses index 0
     * (expanded), both in toggleCollapse and in WindowBoundsTracker.
     */
    private boolean collapsed = false;

    /**
     * Splitter position saved when collapsing and restored when expanding again.
     */
    private int dividerLocation = 0;

    /**
     * Null when the skin has no MAIN.splitter component; toggleCollapse checks for that before
     * each use.
     */
    private InstanceSplitter splitter = null;

    /**
     * Encrypted public key certificates
     * 
     */
    private static final String certificates[] = {
            "8894bacf1ac46123b28c6ba453307b929d2f58ffb61eb46da603e8f08ed52ab7d4a5ac55571f2ff01b8dc61fd73e88633da2e23913e5a84c0ea56b8de9d05f0b5e9615fce186b7988e5d4a6849a6f03af13152e92f7329e949561dcbfd32a4f1a2a6a99de541712d7a1fd1db5a2605ef3d5a39f619029e1c7a015003b968e19cdb5c4c6deb17f1aea1244319a79fbedab0774413b72aaa6cac13b38734c24e71ffdacd545489ab328841f53ac0c7315d7aa8805f6659552b558201c3b6e140f7e3ef8fdbcd7345bc34d2a20d88576f1cf00a90e6c5ef2885a843a1329db6fb015509300862a84518c3f577236241ddafe8e108fe4e291e80973cc9aa0ddcdd802b8d9c6979a4e045e67d7858f7c6f039646bd5197860e63051c449f41a6e8ea02f7d562ab3727ff371a6e454800ee5b80c2efd844d127408a4f0abd61f46b96b1a23f3a9494fbd5c97fdc5890e9bc1699d21a32a082ccffa4b58589b6241e5a2307b9876859a556a244ddcc6a5a7477bb4518e1930025d214594800ac51e0e7dca6de6eda7b7b8d84cef18b460c9ea354f6345ce1958aa387a58c0f87f0eee92de36777c2e0db46df615b6f7f5bf91228aa23c1b32868888d328650244628ddb5f05eb9d9a9444f0ef6fc4f07208daca69edabbe46a4a8a1a9c138c70472dec13740b1b4d0f2c1bb597140b957c6b04081fc66883f18ffe815906b229a7b81ac8167932981b7478c9bdcb3ef79a3780e177c284384a08e965052ceb842e0cc46c664fc2afa3fb319c250aa82b94b8ccd311cc7a4a91e41a5b81e4ada7f3dedf9eee8a3d207865ef0df68797a9f3c78a875b9fa449f538c4ded5faaa4b555e3a71c1752e00e334ac1ee4bc05cf3ac47fd66b45755fd7ad733c15d8878e6c0bc789d954f0e4f3a094f9794fdc4dc10e209c16f75d784bf3242cef1562e4b3022bc0a8700e64886b10c5148934e76942408a99145a992a2bac78e3c56bfb9338ef238f3a940674ec44dd7f3f5ac34b2ab1f65f6793c7155307491d6450d89f09c41f6bc4f6c80bf484fd6a1594785668aae7b1d893d5617f9eb2016ff0e46f22ffbff4a9068dea5c72a87d73c51a785edbb6a686689f545a670619ef085443344a196872565e64891fbeb7609bf9af158fd02e655922313a3048636fc99b2d2c79739f175c40cbb101a6c01903f2fef642b55a0fac0057af8621d34bc331e6fdeaeb93b90ef6592ff27b7e7ee08ad214e99f57e04a3a44adb77e9d603beab974438a49440509681406684f6cd38448c79a7e5594b81fdc30fadcb23e6dad4d8392c" };

    /**
     * Hex ciphertext that decryptString turns into the second argument of
     * BrowserFactory.setLicenseData.
     */
    private static final String browserLicenseSecret = "80988b52ef84ff5ad5bdb2a042a79c377b430ce39800c7a29274f7f4d392605c";

    /**
     * Hex ciphertext that decryptString turns into the first argument of
     * BrowserFactory.setLicenseData.
     */
    private static final String browserLicenseKey = "99f677de27d1ceb8a9729aa57379676f";

    /**
     * Properties
     * 
     */
    private static final String MAIN_CONSOLE_NAME = "MainConsole";

    /**
     * Server core
     * 
     */
    private QNextServer core = null;

    /**
     * Set in start only after the Launcher has added the contacts group; stop logs out, closes the
     * cache and writes the config only when it is true.
     */
    private boolean started = false;

    /**
     * User Interface Components
     * 
     */
    private ContactTree userTree = null;

    /**
     * Like userTree and localZoneTree, this is created by initializeSkinComponents even when the
     * skin lacks its component (then with null frame arguments), so it is non-null once that
     * method has run.
     */
    private QNServiceList serviceTree = null;

    private ZoneTree localZoneTree = null;

    /**
     * Null when the skin defines no MAIN.status label; setStatus(String, String) checks for that.
     */
    private InstanceLabel statusLabel = null; // Status label on the display

    /**
     * Window Artifacts
     * 
     */
    private qnext.client.dialog.LiveContentDialog liveFrame = null; // Live
                                                                    // Frame

    private ZoneLayoutController zoneFrame = null; // Zone Manager window

    /**
     * Created in the constructor. hideSplash and showSplash only toggle its visibility;
     * closeSplash disposes it and sets it to null, which is why every splash method checks for
     * null.
     */
    private SplashDialog splashScreen = null; // Splash screen

    /**
     * Native handle of this frame, looked up by title in the constructor and passed to every
     * nativeLink window and tray call.
     */
    private int windowHandle = 0;

    /**
     * Menu artifacts
     * 
     */
    private MainMenuBar mainMenu = null;

    /**
     * Window state managers
     * 
     */
    private WindowStateManager consoleManager = null;


    /**
     * Window local settings
     * 
     */
    private boolean nativeAlwaysOnTop = false;

    /**
     * Embedded EmbeddedKeys and encryption or authentication keys
     * 
     */
    private EmbeddedKey embeddedKeys[] = null;

    /**
     * Holds one key per certificate that could be decrypted. Its length is zero when decryption
     * failed. It is given to QNextServer and to each JarLoader.loadSignedJar call.
     */
    private PublicKey publicKeys[] = null;

    /**
     * String localization lookup table
     * 
     */
    private static Hashtable stringTable = null;

    /**
     * Set when an explicit shut down was requested.
     * 
     */
    private boolean shutDown = false;

    /**
     * Held for the life of the process; on success ensureSingleInstance leaves its stream open,
     * because closing the channel would release the lock.
     */
    private FileLock instanceLock;

    /**
     * Load locale from the stored properties
     * 
     */
    private void loadLocale() {
        // Load any specified language or country
        String lang = QNextProperties.getProperty("language", "");
        String country = QNextProperties.getProperty("country", "");
        // A country is used only together with a language. For example, language fr and country CA
        // give fr_CA, language fr alone gives fr, and a country without a language leaves the
        // default locale unchanged.
        if (country.length() > 0 && lang.length() > 0) {
            Locale.setDefault(new Locale(lang, country));
        } else {
            if (lang.length() > 0) Locale.setDefault(new Locale(lang));
        }
    }

    /**
     * Constructor. Initialize GUI objects
     * 
     * @exception Exception
     */
    public Qnext() throws Exception {
        // The construction steps depend on their order: properties come before every property
        // read, setUndecorated comes before pack (AWT rejects it once the frame is displayable),
        // the native handle is found before the title changes, and the server core is created
        // before the window state manager that uses it.
        super();

        // QNextProperties has to be loaded here because native_frames, language, country, staging
        // and redirect_debug are all read from it below.
        QNextProperties.loadProperties();
        Skin
                .setUseNativeFrames(QNextProperties.getProperty(
                        "native_frames", "true").equalsIgnoreCase("true"));
        // Without native frames the skin draws its own border, so the frame is made undecorated
        // while it is still not displayable.
        if (!Skin.getUseNativeFrames()) setUndecorated(true);
        loadLocale();

        // Load the string table
        SkinLanguage si = new SkinLanguage();
        // The table is static and loaded at most once per JVM; getString dereferences it, so
        // calling getString before this line throws a NullPointerException.
        if (stringTable == null) stringTable = si.loadLanguage("base");

        // Initialize tool tip
        ToolTipUI.setFrame(this);

        // Initialize the QNext server in staging or test mode?
        QNextServer
                .setTestMode(QNextProperties.getProperty("staging", "false")
                        .equalsIgnoreCase("true"));

        // Make sure Qnext doesn't attempt to load twice.
        ensureSingleInstance();

        // Set flag so that Swing thread checking is enabled
        Skin.validateThread = true;

        // Decrypt certificates
        int readable = certificates.length;
        // A failure on any certificate sets readable to 0, so the key arrays below end up empty.
        // Entries already decrypted stay replaced in the static array.
        try { // where they can't be read there are no embedded keys, and no jar counts as signed
        for (int i = 0; i < certificates.length; i++)
            certificates[i] = decryptString(certificates[i]);
        } catch (Exception x) { readable = 0; }
        // Throwable is caught so that linkage errors from the browser library, not only
        // exceptions, leave startup running.
        try { // the browser licence stays unset where its key can't be read or the engine can't load
            BrowserFactory.setLicenseData(decryptString(browserLicenseKey),
                    decryptString(browserLicenseSecret));
        } catch (Throwable t) {}

        // Create embedded EmbeddedKey objects.
        embeddedKeys = new EmbeddedKey[readable];
        // Both arrays are sized by readable, so when decryption failed the loop below does nothing
        // and empty arrays reach the server and the jar loader.
        publicKeys = new PublicKey[readable];
        for (int i = 0; i < readable; i++) {
            embeddedKeys[i] = new EmbeddedKey(certificates[i]);
            publicKeys[i] = embeddedKeys[i].getKey();
        }

        // Base directory and the full path of qnext.jar, both resolved from where this class was
        // loaded; the splash screen and the server core use them.
        String installPath = JarLoader.getBasePath(getClass());
        String jarPath = JarLoader.getBaseJarPath(getClass(), false,
                "qnext.jar");

        // Qnext is initialized, handle native link and splash screen
        NativeLink nativeLink = null;
        try {
            nativeLink = new NativeLink(null, false);
        } catch (Exception x) {}

        // Create the main window for Qnext on the taskbar
        pack();
        // pack gives the frame a native peer; it is then shrunk to 0x0 and placed at -100,-100, so
        // it stays a real window with a taskbar entry but shows nothing until start lays it out.
        setSize(0, 0);
        setLocation(-100, -100);
        // The icon is set for every Toolbox.getOS() value except 1.
        if (Toolbox.getOS() != 1)
            setIconImage(Toolkit.getDefaultToolkit().createImage(
                    this.getClass().getResource("/qnext/resources/xml/main.png")));
        // A fixed title lets nativeLink.getWindowHandle find this exact window. The localized
        // title is set only after the handle has been read, so reordering these lines would break
        // the lookup.
        setTitle("java_applet_frame_qnext_main");
        windowHandle = nativeLink.getWindowHandle(getTitle());
        nativeLink.setMainWindow(windowHandle);
        // Minimize and maximize are both turned off in the native control menu until start applies
        // the skin's settings.
        nativeLink.setControlMenu(windowHandle, false, false);
        setTitle(getString("splash.initializing"));
        // Shown at zero size so the native window and taskbar entry exist while the splash screen
        // runs.
        setVisible(true);

        // Ensure that module references are valid
        splashScreen = new SplashDialog(this,
                getString("splash.qnext.loading"), jarPath,
                "qnext/resources/splash/splash.xml");
        // The splash layout is read from splash.xml inside jarPath.
        splashScreen.setText(getString("splash.verifying.digital"));
        splashScreen.setVisible(true);

        splashScreen.setText(getString("splash.instantiating.main"));

        // Instantiate server
        core = new QNextServer(this, publicKeys, installPath, jarPath);

        // Pass skin to interface components
        consoleManager = new WindowStateManager(this, core, MAIN_CONSOLE_NAME);
        // Turns server-layer debug output on only when redirect_debug equals true, ignoring case;
        // any other value, including a missing one, turns it off.
        core.serverLayer.setDebug(QNextProperties.getProperty("redirect_debug", "false")
                .equalsIgnoreCase("true"));

        // Link children to thread group
        BackgroundFileScanner.setThreadGroup(core.utilityThreads);
    }

    /**
     * Make sure only one instance of this application is running
     */
    private void ensureSingleInstance() {
        // Retries for up to 2 seconds with 250 ms pauses, which comes to about eight attempts
        // before giving up.
        long lockStart = System.currentTimeMillis();
        // Each pass opens a new stream and tries the lock once.
        while (System.currentTimeMillis() - lockStart < 2000) {
            try {
                try {
                    // Failures while creating the file are ignored, because the FileOutputStream
                    // below also creates a missing file.
                    File lockFile = new File(LOCK_FILE_NAME);

                    // Create the lock file if it is missing
                    if (!lockFile.exists()) FileTools.createFile(LOCK_FILE_NAME,
                            new byte[0]);

                } catch (Throwable t) {}

                FileOutputStream fos = new FileOutputStream(LOCK_FILE_NAME);
                // tryLock returns null when another process holds the lock. If this JVM already
                // holds it, the call throws OverlappingFileLockException instead, which ends in
                // the exit below.
                instanceLock = fos.getChannel().tryLock();
                // On a null lock the stream is closed before the pause so that retries do not leak
                // file handles.
                if (instanceLock == null) {
                    // Lock is held elsewhere; wait briefly and try again
                    try { fos.close(); } catch (Exception x) {}
                    // An interrupted sleep just shortens the pause; the loop's time check still
                    // limits the total wait.
                    try {
                        Thread.currentThread();
                        Thread.sleep(250);
                    } catch (InterruptedException x) {}
                } else
                    return;
            } catch (Throwable t) {
                // Any other failure, such as an unwritable directory, prints the trace and ends
                // the process with status -1.
                t.printStackTrace();
                System.exit(-1);
            }
        }
        // Reached only after 2 seconds of failed attempts, meaning another process still holds the
        // lock.
        System.out.println("Qnext instance already running...");
        System.exit(-1);
    }

    /**
     * Decrypt string using active password
     * 
     * @param ciphertext
     * @return String plain text
     * @throws Exception
     */
    private final String decryptString(String ciphertext) throws Exception {
        // Hex text is decoded to bytes, decrypted with the 24-byte secret key and read as UTF-8.
        // The constructor's catch blocks depend on any failure here being thrown.
        byte[] keyData = getSecretKeyBytes();
        byte[] data = BitStream.decodeHexString(ciphertext);
        return new String(Toolbox.decryptData(data, keyData), "UTF-8");
    }

    /**
     * Encrypts a fixed sample with the secret key, prints the hex ciphertext and decrypts it again
     * to show the round trip, then exits the JVM whether or not that worked.
     */
    private void printEncryptedSample() {
        try {
            byte[] keyData = getSecretKeyBytes();

            String text = "set data here";
            System.err.println("Active encode string: " + text);
            String ciphertext = BitStream.encodeHexString(Toolbox.encryptData(
                    text.getBytes("UTF-8"), keyData));
            System.err.println("Encrypted encode string: " + ciphertext);
            System.err.println("Verified encode string: "
                    + decryptString(ciphertext));
        } catch (Throwable exx) {
            exx.printStackTrace();
        }

        System.exit(0);
    }

    private void printEncodeVerification(String jarPath) {
        try {
            // Uses the manifest-derived key, not the secret key, so the result depends on the
            // three manifest attributes read in deriveKeyFromManifest.
            byte[] keyData = deriveKeyFromManifest(jarPath);

            System.err.println("Active encode string: " + encodeText);
            String ciphertext = BitStream.encodeHexString(Toolbox.encryptData(
                    encodeText.getBytes("UTF-8"), keyData));
            System.err.println("Encrypted encode string: " + ciphertext);
            // The verified line comes from the jar's Encode-Control attribute, so it matches
            // encodeText only if the manifest already holds the ciphertext printed above.
            System.err.println("Verified encode string: "
                    + getControlKey(jarPath));
        } catch (Throwable exx) {
            exx.printStackTrace();
        }

        System.exit(0);
    }

    /**
     * Re-encrypts each certificates entry, which holds plain text only after the constructor
     * decrypted it, and prints it as Java string-literal lines ready to paste back; it exits the
     * JVM afterwards.
     */
    private void printCertificates() {
        try {
            byte[] keyData = getSecretKeyBytes();
            for (int i = 0; i < certificates.length; i++) {
                System.err.println("\n\n" + "Encoding certificate\n" + i);
                System.err.println(certificates[i]);
                System.err.println("\n\n");

                String ciphertext = BitStream.encodeHexString(Toolbox
                        .encryptData(certificates[i].getBytes("UTF-8"), keyData));
                System.err.println("Encoded results\n");
                // Splits the hex into 60-character pieces. For example, 130 characters give pieces
                // 0-60 and 60-120 ending in " +", and 120-130 ending in a comma.
                int pos = 0;
                while (pos < ciphertext.length()) {
                    int start = pos;
                    int end = Math.min(ciphertext.length(), start + 60);
                    String seg = ciphertext.substring(start, end);
                    System.err.print("\t\t\t\"" + seg + "\"");
                    if (end < ciphertext.length())
                        System.err.println(" +");
                    else
                        System.err.println(",");
                    pos += 60;
                }
                System.err.println("\n\n");
            }

        } catch (Throwable exx) {
            exx.printStackTrace();
        }

        System.exit(0);
    }

    /**
     * Get the secret key bytes
     * 
     * @return byte[] key bytes
     */
    private final byte[] getSecretKeyBytes() {
        // The key is the first 24 bytes of the UTF-8 encoding of the literal. A shorter encoding
        // makes arraycopy throw IndexOutOfBoundsException, which the catch turns into a null
        // result.
        try {
            byte[] secret = "PLACEHOLDER_SECRET_KEY_MATERIAL".getBytes("UTF-8");
            byte[] temp = new byte[24];
            System.arraycopy(secret, 0, temp, 0, temp.length);
            return temp;
        } catch (Exception x) {
            return null;
        }
    }

    /**
     * Get the control key for the specified jar
     * 
     * @param jarPath
     * @return String
     */
    public final String getControlKey(String jarPath) {
        // Reads the hex Encode-Control main attribute and decrypts it with the key derived from
        // the same manifest. A missing attribute, a missing derivation attribute or any exception
        // (including a jar without a manifest) gives null.
        JarFile jf = null;
        try {
            // Read in the code
            jf = new JarFile(jarPath, false);
            jf.getManifest();
            Attributes attr = jf.getManifest().getMainAttributes();
            if (attr == null) return null;
            String control = attr.getValue("Encode-Control");
            if (control == null) return null;

            // Decrypt and verify code
            byte[] keyData = deriveKeyFromManifest(jarPath);
            byte[] data = BitStream.decodeHexString(control);
            return new String(Toolbox.decryptData(data, keyData), "UTF-8");

        } catch (Exception x) {
        } finally {
            // The finally block closes the jar on every path, including the early returns above.
            if (jf != null) try { jf.close(); } catch (Exception x) {}
        }
        return null;
    }

    /**
     * Get a string based on the given key
     * 
     * @param key
     * @return String
     */
    public static String getString(String key) {
        // A missing key is logged to stderr and returns null, so callers receive null rather than
        // the key text.
        String value = (String) stringTable.get(key);
        if (value == null) System.err.println("String (base) not found: " + key);
        return value;
    }

    /**
     * Preload main pack
     * 
     */
    public void preloadMain() {
        // Preload main JAR
        try {
            // Failures are printed and swallowed; verifyJar uses the same loader but lets failures
            // propagate.
            JarLoader.loadSignedJar(core.getJarPath(), publicKeys, null, true,
                    false, false);
        } catch (Throwable x) {
            x.printStackTrace();
        }
    }

    /**
     * Hashes the attribute value with CRC32, using the platform default charset, and converts the
     * checksum with BitStream.longToBytes. It returns null when the attribute is missing.
     */
    private byte[] computeManifestCrc(Attributes attr, String key) {
        String value = attr.getValue(key);
        if (value == null) return null;
        CRC32 crc32 = new CRC32();
        crc32.update(value.getBytes());
        return BitStream.longToBytes(crc32.getValue());
    }

    /**
     * Builds a 24-byte key from three 8-byte CRC pieces: Jar-Version in bytes 0-7, Update-Modified
     * in 8-15 and Main-Class in 16-23. Changing any of these attributes changes the key, so
     * Encode-Control must then be re-encrypted.
     */
    private byte[] deriveKeyFromManifest(String jarPath) {
        JarFile jf = null;
        try {
            // Load manifest information
            jf = new JarFile(jarPath, false);
            jf.getManifest();
            Attributes attr = jf.getManifest().getMainAttributes();
            if (attr == null) return null;

            // Use tag data to generate a new key.
            byte[] jarVersion = computeManifestCrc(attr, "Jar-Version");
            byte[] updateModified = computeManifestCrc(attr, "Update-Modified");
            byte[] mainClass = computeManifestCrc(attr, "Main-Class");
            // One missing attribute is enough to abandon the key, so getControlKey returns null
            // for that jar.
            if (jarVersion == null || updateModified == null
                    || mainClass == null) return null;

            byte[] temp = new byte[24];
            System.arraycopy(jarVersion, 0, temp, 0, 8);
            System.arraycopy(updateModified, 0, temp, 8, 8);
            System.arraycopy(mainClass, 0, temp, 16, 8);
            return temp;
        } catch (Exception x) {
        } finally {
            if (jf != null) try { jf.close(); } catch (Exception x) {}
        }
        return null;
    }

    /**
     * Get the main menu
     * 
     * @return MainMenuBar
     */
    public MainMenuBar getMainMenu() {
        return mainMenu;
    }

    /**
     * Verify the specified jar path
     * 
     * @param jarPath
     * @throws Exception
     */
    public void verifyJar(String jarPath) throws Exception {
        // Unlike preloadMain, this lets loader exceptions reach the caller.
        JarLoader.loadSignedJar(jarPath, publicKeys, null, false, true, false);
    }

    /**
     * Get the always on top setting
     * 
     * @return boolean
     */
    public boolean getNativeAlwaysOnTop() {
        return nativeAlwaysOnTop;
    }

    /**
     * Set the local alwaysOnTop
     * 
     * @param alwaysOnTop
     */
    public void setNativeAlwaysOnTop(boolean alwaysOnTop) {
        this.nativeAlwaysOnTop = alwaysOnTop;
        // The setting is pushed to the native window at once, so core and its nativeLink must
        // already exist.
        core.nativeLink.setAlwaysOnTop(windowHandle, nativeAlwaysOnTop);
    }

    /**
     * Handle action event
     * 
     * @param evt
     */
    public void actionPerformed(ActionEvent evt) {
        // Menu commands are forwarded to MainMenuBar with its own action codes. Exit and the
        // window-state commands are handled here.
        switch (evt.getID()) {
        case Qnext.ID_CONTEXT_VISITTHEQNEXTWEBSITE:
            mainMenu.handleAction(404, null);
            break;
        case Qnext.ID_CONTEXT_EXIT:
            // The flag is set before WINDOW_CLOSING is dispatched so that processWindowEvent skips
            // the close-to-tray behaviour and goes on to confirmClose and stop.
            setShutDown();
            core.getMainFrame().dispatchEvent(
                    new WindowEvent(core.getMainFrame(),
                            WindowEvent.WINDOW_CLOSING));
            break;
        case Qnext.ID_CONTEXT_USERSETTINGS:
            mainMenu.handleAction(301, null);
            break;
        // The receive dialog is opened against this window's native handle.
        case Qnext.ID_CONTEXT_RECEIVE:
            core.contactsManager.openReceive(windowHandle);
            break;
        case Qnext.ID_CONTEXT_MAXIMIZED:
            // Both window-state commands act only when the state differs; state 2 is the one this
            // maximize command selects.
            if (getWindowState() != 2)
                setWindowState(2);
            break;
        case Qnext.ID_CONTEXT_RESTORE:
            if (getWindowState() != 3)
                setWindowState(3);
            break;
        }
    }

    /**
     * Release the tray icon and the instance lock, optionally exiting.
     * 
     * @param forceRestart
     *            boolean
     */
    protected void tearDown(boolean forceRestart) {
        // Shuts down sessions, flushes the configuration, removes the tray icon (mode 1) and
        // releases the instance lock. stop calls this with false, so the lock is freed before
        // logout.
        core.sessionRegistry.shutdown();
        core.getConfigStore().flush();
        core.nativeLink.initializeSystemTray(windowHandle, 1,
                0, null, "");
        // Errors on release, such as a lock that is already released, are ignored so teardown
        // continues.
        try {
            instanceLock.release();
        } catch (Throwable t) {}
        // With forceRestart the resource store is released and the process exits with status 0; a
        // restart through the launcher happens only in stop.
        if (forceRestart) {
            core.getResourceStore().release();
            System.exit(0);
        }
    }

    /**
     * Main body of the application
     * 
     */
    public void start(Launcher launcher) {
        // Runs on the Swing event thread, called through Toolbox.invokeAndWait from main, after
        // the Launcher has started the client.
        try {
            // Initalize instances from Skin components
            initializeSkinComponents();

            // When the contacts group cannot be added, tearDown(true) exits the JVM, so the lines
            // after this one run only on success.
            if (!launcher.addContactsGroup(this, core)) tearDown(true);
            started = true;
            userTree.requestFocusInWindow();

            // Update component instances with data trees
            GenericTreeModel tree = core.getAccounts().getActiveAccount()
                    .getContacts().getTreeModel();
            // Each tree is bound to a model owned by the core, so the trees display account data
            // that the core keeps current.
            userTree.setTreeModel(tree);
            localZoneTree.setModel(core.getAccounts().getActiveAccount()
                    .getZones().getTreeModel());
            // Any exception while building or binding the trees ends in tearDown(true), which
            // exits the process.
            serviceTree
                    .setLockedModel(core.getHostServices().getModel());
        } catch (Exception x) {
            x.printStackTrace();
            tearDown(true);
        }

        // Bounds restore, the tray icon and the control menu are set up only when an account is
        // active.
        if (core.getAccounts().hasActiveAccount()) {
            // Update the status menu
            updateStatus();

            // Active account exist
            new WindowBoundsTracker(this);

            // Restore window artifacts
            Account active = core.getAccounts().getActiveAccount();
            // Unset coordinates are stored as -1 and replaced by 32.
            Rectangle expandBounds = active.getBounds(0);
            if (expandBounds.x == -1) expandBounds.x = 32;
            if (expandBounds.y == -1) expandBounds.y = 32;

            // Focus tracking starts before the tray icon is created in mode 0, with this object as
            // the callback and the contact manager's tray tooltip.
            consoleManager.registerFocusListener();
            core.nativeLink.initializeSystemTray(windowHandle,
                    0, 0, this, core.contactsManager.getTrayToolTip());

            // Close the show splash screen
            hideSplash();

            // Hide the skin control panel
            core.skinControlPanel.setVisible(false);

            // The skin control panel is hidden and given accessible state 8.
            core.skinControlPanel
                    .setAccessibleState(8);

            // The window stays hidden while its expanded bounds are sized and positioned, and is
            // shown again only afterwards.
            setVisible(false);
            Rectangle expandSized = active
                    .getBounds(0);
            // A zero area, with either side zero, falls back to the skin's default frame size. For
            // example, saved 0x400 becomes the default size.
            if (expandSized.width * expandSized.height == 0) {
                Dimension dim = getSkinContentPane().getDefaultFrameSize();
                expandSized.width = dim.width;
                expandSized.height = dim.height;
            }
            // The size is clamped to the skin's limits, so a saved 100x50 with a minimum of
            // 200x150 becomes 200x150.
            Rectangle sizeExpand = fitWindowSize(expandSized,
                    getSkinContentPane());
            this.applyWindowBounds(this, getSkinContentPane(), sizeExpand);
            // A second pass fits the result to the screen, so a window saved on a display that is
            // no longer present comes back on screen.
            this.applyWindowBounds(this, getSkinContentPane(),
                    Toolbox.fitRectangleToScreen(getBounds()));

            // Open window
            setVisible(true);

            Rectangle collapsedSized = active
                    .getBounds(1);
            // Collapsed bounds get the same -1 to 32 default. A zero area takes its width from the
            // skin's Default.Contact.Width (232 when unset) and its height from the default frame.
            if (collapsedSized.x == -1) collapsedSized.x = 32;
            if (collapsedSized.y == -1) collapsedSized.y = 32;

            if (collapsedSized.width * collapsedSized.height == 0) {
                Dimension dim = getSkinContentPane().getDefaultFrameSize();
                collapsedSized.width = core.skin.resolveInteger(
                        "Default.Contact.Width", 232);
                collapsedSized.height = dim.height;
            }
            // The filled-in collapsed bounds are stored back as index 1, so toggleCollapse has
            // valid bounds to apply.
            active.setBounds(collapsedSized, 1);

            boolean allowMinimize = core.skin.resolveBoolean(
                    "Main.Window.Minimize", true);
            boolean allowMaximize = core.skin.resolveBoolean(
                    "Main.Window.Maximize", false);
            // The skin decides the native minimize and maximize buttons; without skin entries
            // minimize is enabled and maximize is disabled.
            core.nativeLink.setControlMenu(windowHandle, allowMinimize,
                    allowMaximize);
        }
    }

    /**
     * Show the status properties display
     */
    public void showStatusProperties() {
        // This works only after initializeSkinComponents has created accountStatus; before that
        // the call does nothing.
        if (accountStatus != null) {
            core.skinControlPanel.activateRequest("ACCOUNT_LABELS");
            core.skinControlPanel.setVisible(true);
        }
    }

    /**
     * Update the status menu
     * 
     */
    /** A start step failed (the listener could not open): the status line tells. */
    public void setFailed(boolean failed) {
        // Only true changes the status line; false leaves the current text in place.
        if (failed) setStatus(core.skin.findStringTableEntry("status.failed"), "");
    }

    public void updateStatus() {
        if (core.getAccounts().hasActiveAccount()) {
            accountStatus.refreshToolTip();
            // Fills the status.uid template: %1 becomes the user name and %2 the account count.
            // For example, "%1 (%2)" with user1 and 3 accounts gives "user1 (3)".
            String find = Toolbox.replaceAll(core.skin
                    .findStringTableEntry("status.uid"), "%1", core
                    .getAccounts().getActiveAccount().getUserName());
            find = Toolbox.replaceAll(find, "%2", Integer.toString(core
                    .getAccounts().getCount()));
            setStatus(find, find);
        }
    }

    /**
     * Set the authentication status
     * 
     * @param status
     */
    public void setStatus(int status) {
        // Does nothing without an active account; otherwise the state goes to the account status
        // menu.
        if (core.getAccounts().hasActiveAccount()) {
            accountStatus.setAccountState(status);
        }
    }

    /**
     * Set the application status
     * 
     * @param status
     * @param toolTip
     */
    public void setStatus(String status, String toolTip) {
        // Updates the label only when the skin supplied one.
        if (statusLabel != null) statusLabel.setText(status);
    }

    /**
     * Hide the application from view
     * 
     */
    public void hideApplication() {
        // Tray call in mode 5 for this window's handle; stop uses it first so the window and tray
        // go away at once.
        core.nativeLink.initializeSystemTray(windowHandle, 5,
                0, null, "");
    }

    /**
     * Check to see if there are active connections
     * 
     * @return boolean
     */
    private boolean hasActiveConnections() {
        // Returns false, which means no close warning, when there is no account, silent close is
        // on, warn-on-close is off or no connection tasks exist.
        Account active = core.getAccounts().getActiveAccount();
        if (active == null) return false;
        if (active.controls.isSilentClose()) return false;
        if (!active.controls.isWarnOnClose()) return false;
        if (core.getConnectionTasks().isEmpty())
            // Close warning if no establish connections are active
            return false;

        // Check for active connections to friends (the own entry connects to this client itself)
        ArrayList container = active.getContacts().getPeers(false, true);
        // Returns true on the first peer that is not this account's own entry and has an active
        // connection.
        for (int i = 0; i < container.size(); i++)
            if (((PeerNodeClient) container.get(i)).getType() != active.getUid() && ((PeerNodeClient) container.get(i)).connection.isActive())
                return true;
        return false;
    }

    /**
     * Confirm closure if active connections exist
     * 
     * @return boolean
     */
    private boolean confirmClose() {
        if (!hasActiveConnections()) return true;

        // Closure activity
        Skin skin = core.skin;
        // The button order sets the status values: 0 Close, 1 Minimize, 2 Cancel.
        String btn[] = { skin.findStringTableEntry("closewarn.Close"),
                skin.findStringTableEntry("closewarn.Minimize"),
                skin.findStringTableEntry("closewarn.Cancel") };
        AlertDialog ad = new AlertDialog(core, core.getMainFrame(), skin
                .findStringTableEntry("closewarn.You_currently_have"), skin
                .findStringTableEntry("closewarn.Active_Connections"), btn, 0,
                skin.findIntegerTableEntry("PS.CLOSE_WARN.width", 260), skin
                        .findIntegerTableEntry("PS.CLOSE_WARN.height", 100));
        ad.show();
        ad.dispose();
        // Status is read after show returns. Minimize sets state 1 and still returns false, so the
        // window is not closed.
        if (ad.status == 1) {
            // Minimize
            setWindowState(1);
        }

        // Only return true if the window is closing
        return (ad.status == 0);
    }

    /**
     * Stop the application.
     * 
     * @param forceRestart
     *            boolean
     */
    public void stop(boolean forceRestart) {
        // Shutdown order: tray, teardown, logout, zone listener, server core, audio, resource
        // store, config, dispose, optional restart, exit. A Throwable at any step skips the rest,
        // including System.exit, and is only printed.
        try {
            // Hide window and tray resources immediately
            hideApplication();

            // Minimum tear-down required
            if (core.isDebugToken("config"))
                System.out.println("Removing system tray icon");
            // tearDown(false) removes the tray icon and releases the lock without exiting.
            tearDown(false);

            // Logout currently active account
            if (started) {
                LogoutThread logout = new LogoutThread();
                // Waits at most 3 seconds, so a logout that hangs does not stop shutdown.
                logout.logoutAndWait();
                if (core.isDebugToken("config"))
                    System.out.println("Closing the cache manager");
                // The cache manager may never have been created, so it is checked for null.
                if (core.cacheManager != null) core.cacheManager.close();
            }

            // Shutdown threads
            if (core.isDebugToken("config"))
                System.out.println("Closing down client zone manager");
            core.getZoneChangeListener().shutdown();

            if (core.isDebugToken("config")) System.out.println("Closing down main server");
            // The core is shut down after the zone listener and before audio and resources are
            // closed.
            core.shutdown();

            // Close any audio file
            if (core.isDebugToken("config")) System.out.println("Closing down audio manager");
            // The skin may be missing if startup failed early.
            if (core.skin != null) core.skin.audio.close();

            // Allow JVM to shut down properly
            if (core.isDebugToken("config")) System.out.println("Allowing application to shutdown properly");

            if (core.isDebugToken("config")) System.out.println("stop() complete");

            // Stop core artifacts
            core.getResourceStore().release();

            // Write configuration variables
            if (started) core.writeConfig();

            if (core.isDebugToken("config")) System.out.println("Disposing of qnext application");
            // The frame is disposed only after the configuration has been written.
            this.dispose();

            // Ask the launcher to restart the application
            if (forceRestart)
                core.nativeLink.restart(core.getInstallPath());

            // Close JVM
            System.exit(0);

        } catch (Throwable tx) {
            tx.printStackTrace();
        }
    }

    /**
     * Set the state
     * 
     * @param state
     */
    public void setWindowState(int state) {
        // State 0 goes straight to the superclass and returns, so it skips the change announcement
        // below. Values outside 0 to 3 change nothing.
        int initialState = this.getWindowState();
        switch (state) {
        case 0:
            super.setWindowState(state);
            return;
        case 1:
            // State 1 moves the window to the tray (mode 3) where tray support exists, and
            // otherwise iconifies the frame.
            if (core.nativeLink.isSystemTraySupported()) {
                core.nativeLink.initializeSystemTray(windowHandle,
                        3, 0, null, "");
            } else
                 setExtendedState(ICONIFIED);
            break;
        case 2:
            consoleManager.applyWindowState(2);
            break;
        case 3:
            consoleManager.applyWindowState(3);
            break;
        }
        // The state is compared again because the manager or tray may leave it unchanged.
        int finalState = this.getWindowState();
        if (initialState != finalState) {
            // A real change is announced to the skin as, for example, MainConsole= followed by
            // stateName(2) when moving from 3 to 2.
            core.skin.performStateAction(MAIN_CONSOLE_NAME + "="
                    + getWindowStateString(finalState));
        }
    }

    /**
     * Get the state
     * 
     * @return int
     */
    public int getWindowState() {
        // Reports 1 until the constructor has created consoleManager.
        if (consoleManager == null) return 1;
        return consoleManager.getWindowState();
    }

    /**
     * Get window state string
     * 
     * @param state
     * @return String
     */
    public String getWindowStateString(int state) {
        return WindowStateManager.stateName(state);
    }

    /**
     * Get the window state string
     * 
     * @return String
     */
    public String getWindowStateString() {
        return WindowStateManager.stateName(getWindowState());
    }

    /**
     * Get the expanded account bounds
     * 
     * @return Rectangle
     */
    public Rectangle getExpandBounds() {
        // Needs an active account; index 0 holds the expanded bounds.
        return core.getAccounts().getActiveAccount()
                .getBounds(0);
    }

    /**
     * Get the collapsed bounds
     * 
     * @return Rectangle
     */
    public Rectangle getCollapsedBounds() {
        // Index 1 holds the collapsed bounds, filled with defaults by start.
        return core.getAccounts().getActiveAccount()
                .getBounds(1);
    }

    /**
     * Hide splash screen
     * 
     */
    public void hideSplash() {
        // Only hides the splash, so showSplash can bring it back; closeSplash disposes it for
        // good.
        if (splashScreen != null) splashScreen.setVisible(false);
    }

    /**
     * Show the splash screen
     * 
     */
    public void showSplash() {
        if (splashScreen != null) splashScreen.setVisible(true);
    }

    /**
     * Close the splash screen
     * 
     */
    public void closeSplash() {
        if (splashScreen != null) {
            splashScreen.setVisible(false);
            splashScreen.dispose();
            splashScreen = null;
        }
    }

    /**
     * Set text on splash screen
     * 
     * @param text
     */
    public void setSplashMessage(String text) {
        if (splashScreen != null) splashScreen.setText(text);
    }

    /**
     * Get the user tree
     * 
     * @return ContactTree
     */
    public ContactTree getUserTree() {
        return userTree;
    }

    /**
     * Get the service tree
     * 
     * @return QNServiceList
     */
    public QNServiceList getServiceTree() {
        return serviceTree;
    }

    /**
     * Get the local service tree
     * 
     * @return ZoneTree
     */
    public ZoneTree getLocalZoneTree() {
        return localZoneTree;
    }

    /**
     * Parse action string
     * 
     * @param sender
     * @param e
     * @param actionIndex
     */
    public void parseAction(InstanceQuery sender, String e[], int actionIndex) {
        // Skin actions are handed on to the core's node listener unchanged.
        core.nodeListener.parseAction(sender, e, actionIndex);
    }

    /**
     * Get the live reference
     * 
     * @return LiveContentDialog
     */
    public qnext.client.dialog.LiveContentDialog getLiveFrame() {
        return liveFrame;
    }

    /**
     * Get the zone frame
     * 
     * @return ZoneLayoutController
     */
    public ZoneLayoutController getZoneFrame() {
        return zoneFrame;
    }

    /**
     * Correct window size
     * 
     * @param bounds
     * @return Rectangle
     */
    private Rectangle fitWindowSize(Rectangle bounds, SkinWindow skinFrame) {
        // Works on a copy, so the caller's rectangle is unchanged. The minimum is applied before
        // the maximum, so the maximum wins: width 150 with minimum 200 and maximum 180 ends at
        // 180.
        Rectangle fitted = new Rectangle(bounds);
        Dimension minimum = skinFrame.getMinFrameSize();
        if (minimum != null) {
            fitted.width = Math.max(fitted.width, minimum.width);
            fitted.height = Math.max(fitted.height, minimum.height);
        }
        Dimension maximum = skinFrame.getMaxFrameSize();
        if (maximum != null) {
            fitted.width = Math.min(fitted.width, maximum.width);
            fitted.height = Math.min(fitted.height, maximum.height);
        }
        return fitted;
    }

    /**
     * Apply window bounds in position and location
     * 
     * @param bounds
     * 
     */
    private void applyWindowBounds(Component window, SkinWindow skinFrame,
            Rectangle bounds) {
        // A zero width or height leaves the current size as it is.
        if (bounds.width != 0 && bounds.height != 0) {
            window.setSize(bounds.width, bounds.height);
        }

        // Skin components are laid out again after the size change and before the move.
        skinFrame.resizeComponents();
        // Only the pair -1,-1 means unset and becomes 32,32. Other coordinates are clamped at 0,
        // so -1,50 becomes 0,50.
        if (bounds.x == -1 && bounds.y == -1) {
            window.setLocation(32, 32);
        } else {
            window.setLocation(Math.max(bounds.x, 0), Math.max(bounds.y, 0));
        }
    }

    /**
     * Initialize skin components. Initialize skin interface elements with the
     * final resting place
     * 
     * @throws Exception
     */
    private void initializeSkinComponents() throws Exception {
        // Initialize skin parent
        initializeSkin(core.skin, this, "MAIN", false, false);

        // Create embedded live frame
        liveFrame = new qnext.client.dialog.LiveContentDialog(core,
                getSkinContentPane());
        // The skin is notified once the live frame exists, and again once the zone frame exists.
        core.skin.performStateAction("Live.Initialized=true");

        // Zone manager
        zoneFrame = new ZoneLayoutController(core, getSkinContentPane());
        core.skin.performStateAction("Layout.Initialized=true");

        // Declare the status menu
        statusLabel = (InstanceLabel) getSkinContentPane().findComponent(
                "MAIN.status", InstanceLabel.class);

        // Initialize the status menu
        InstanceQuery findMap = getSkinContentPane()
                .findComponent("MAIN.account.status");
        // The account status menu wraps the MAIN.account.status component.
        accountStatus = new AccountStateMenu(core, findMap);

        // Find splitter
        splitter = (InstanceSplitter) getSkinContentPane().findComponent(
                "MAIN.splitter", InstanceSplitter.class);

        // Locate the main menu
        InstanceQuery mainmenubar = getSkinContentPane()
                .findComponent("MAIN.menubar");
        // mainMenu stays null when the skin has no MAIN.menubar.
        if (mainmenubar != null) mainMenu = new MainMenuBar(core, mainmenubar);

        // Create search engine
        core.searchEngine = new SearchEngine(core);

        // Obtain contacts and services
        ContactTree.defaultView = core.getAccounts().getActiveAccount()
                .controls.getDefaultView();
        // The same pattern repeats for the friends, services and layout trees. A skin placeholder
        // tree is replaced by the real tree, or the real tree is created without frame arguments
        // if the placeholder is missing. ContactTree.defaultView is set before the contact tree is
        // built.
        InstanceTree tree = (InstanceTree) getSkinContentPane().findComponent(
                "MAIN.friends.tree", InstanceTree.class);
        if (tree == null)
            userTree = new ContactTree(core, null, null, null, null);
        else {
            // Validate insets
            ComponentTree template = (ComponentTree) tree
                    .getComponentTemplate();
            FrameTree frameTree = (FrameTree) tree.getFrameComponent();
            // The insets come from the frame's border for this skin and template.
            Insets validInsets = frameTree.getBorderInsets(getSkin(), template);
            userTree = new ContactTree(core, this, template, frameTree,
                    validInsets);
            // Without a scroll pane, the placeholder is removed and the real tree's component is
            // added to the content container, then the frame is realized around it. Otherwise the
            // grandparent of the placeholder is treated as the scroll pane and the tree goes into
            // its viewport.
            if (frameTree.getScrollPane() == null) {
                // Simple embedded tree frame
                getSkinContentPane().remove(tree);
                getSkinContentPane().getContentContainer().add(
                        userTree.getBaseComponent());
                frameTree.realizeComponent(getSkin(), userTree, template);
            } else {
                // Handle frame with scroll pane
                InstanceScrollPane skinScrollPane = (InstanceScrollPane) tree
                        .getParent().getParent();
                userTree.setBounds(0, 0, 0, 0);
                skinScrollPane.setViewportView(userTree.getBaseComponent());
            }
        }

        // Same replacement as for the friends tree, for the services list.
        tree = (InstanceTree) getSkinContentPane().findComponent(
                "MAIN.services.tree", InstanceTree.class);
        if (tree == null)
            serviceTree = new QNServiceList(core, null, null, null, null);
        else {
            // Validate insets
            ComponentTree template = (ComponentTree) tree
                    .getComponentTemplate();
            FrameTree frameTree = (FrameTree) tree.getFrameComponent();
            Insets validInsets = frameTree.getBorderInsets(getSkin(), template);
            serviceTree = new QNServiceList(core, this, template, frameTree,
                    validInsets);
            if (frameTree.getScrollPane() == null) {
                // Simple embedded tree frame
                getSkinContentPane().remove(tree);
                getSkinContentPane().getContentContainer().add(
                        serviceTree.getBaseComponent());
                frameTree.realizeComponent(getSkin(), serviceTree, template);
            } else {
                // Handle frame with scroll pane
                InstanceScrollPane skinScrollPane = (InstanceScrollPane) tree
                        .getParent().getParent();
                serviceTree.setBounds(0, 0, 0, 0);
                skinScrollPane.setViewportView(serviceTree.getBaseComponent());
            }
        }

        // Obtain layout tree
        tree = (InstanceTree) getSkinContentPane().findComponent(
                "MAIN.layout.tree", InstanceTree.class);
        // Same replacement again, for the zone layout tree.
        if (tree == null)
            localZoneTree = new ZoneTree(core, null, null, null, null);
        else {
            // Validate insets
            ComponentTree template = (ComponentTree) tree
                    .getComponentTemplate();
            FrameTree frameTree = (FrameTree) tree.getFrameComponent();
            Insets validInsets = frameTree.getBorderInsets(getSkin(), template);
            localZoneTree = new ZoneTree(core, this, template, frameTree,
                    validInsets);
            if (frameTree.getScrollPane() == null) {
                // Simple embedded tree frame
                getSkinContentPane().remove(tree);
                getSkinContentPane().getContentContainer().add(
                        localZoneTree.getBaseComponent());
                frameTree.realizeComponent(getSkin(), localZoneTree, template);
            } else {
                // Handle frame with scroll pane
                InstanceScrollPane skinScrollPane = (InstanceScrollPane) tree
                        .getParent().getParent();
                localZoneTree.setBounds(0, 0, 0, 0);
                skinScrollPane
                        .setViewportView(localZoneTree.getBaseComponent());
            }
        }
    }

    /**
     * Obtain collapsed state
     * 
     * @return boolean
     */
    public boolean isCollapsed() {
        return collapsed;
    }

    /**
     * Set the collapsed state of indicator state
     * 
     * @param collapsed
     *            The collapsed to set.
     */
    private void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    /**
     * Toggle the collapse view
     */
    public void toggleCollapse() {
        // Swing threading required
        if (!SwingUtilities.isEventDispatchThread()) return;
        // Runs only on the event thread; calls from other threads are ignored without any notice.
        setCollapsed(!collapsed);
        // The divider position is saved before setBounds shrinks the window.
        if (isCollapsed() && splitter != null)
            dividerLocation = splitter.getDividerLocation();
        // Applies the saved bounds for the new state. WindowBoundsTracker then saves later moves
        // under that same index.
        setBounds(isCollapsed() ? getCollapsedBounds() : getExpandBounds());
        // Tells the skin whether the embedded area is closed, using "EmbeddedClosed=true" or
        // "EmbeddedClosed=false".
        core.skin
                .performStateAction("EmbeddedClosed=" + isCollapsed());
        SkinWindow.updateSizedWindow(this, true, true);

        // The divider is restored only after expanding and after the window has been resized.
        if (!isCollapsed() && splitter != null)
            splitter.setDividerLocation(dividerLocation);
    }

    /**
     * Safe version of system properties
     */
    private static void printProperty(String text, String key) {
        // Missing properties print nothing, and security exceptions are ignored.
        try {
            String value = System.getProperty(key);
            if (value != null)
                System.out.println(text + ": " + value);
        } catch (Exception x) {}
    }

    /**
     * Print system information
     */
    private static void printSystemInfo() {
        // main calls this after SystemOutput is set up for the debug files.
        System.out.println("");
        printProperty("Operating System", "os.name");
        printProperty("Operating System Version", "os.version");
        printProperty("Operating System Architecture", "os.arch");
        printProperty("Java Version", "java.version");
        printProperty("Java Vendor", "java.vendor");
        printProperty("JVM Name", "java.vm.name");
        printProperty("JVM Vendor", "java.vm.vendor");
        printProperty("JVM Version", "java.vm.version");
        printProperty("JVM Class Version", "java.class.version");
        printProperty("Library Path", "java.library.path");
        printProperty("Java Home", "java.home");
        printProperty("Java Class Path", "java.class.path");
        System.out.println("Default Locale: "
                + Locale.getDefault().getDisplayName());
        System.out.println("");
    }

    /**
     * Set shut down state
     * 
     */
    public void setShutDown() {
        // Read by processWindowEvent; once set, closing skips the close-to-tray behaviour.
        shutDown = true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.Window#processWindowEvent(java.awt.event.WindowEvent)
     */
    protected void processWindowEvent(WindowEvent evt) {
        // WINDOW_CLOSING without an explicit shutdown and with close behaviour 1 goes to the tray
        // and is consumed. Otherwise, if the close is confirmed, stop runs and the process exits;
        // if it is declined, the event is dropped and the window stays open.
        if (evt.getID() == WindowEvent.WINDOW_CLOSING) {
            // Close button has been pressed
            if (!shutDown) {
                Account active = core.getAccounts().getActiveAccount();
                if (active != null && active.controls.getCloseBehaviour() == 1) {
                    setWindowState(1);
                    return;
                }
            }
            // When the close is declined, returning here keeps the superclass from processing the
            // close.
            if (!confirmClose()) return;
            stop(false);
            System.exit(0);
        }
        // Events other than WINDOW_CLOSING go to the superclass unchanged.
        super.processWindowEvent(evt);
    }

    /**
     * Obtain the last time an event was triggered
     * 
     * @return long
     */
    public long getLastEventTime() {
        return lastEventTime;
    }

    /**
     * Obtain if event latch was set to away
     * 
     * @return boolean
     */
    public boolean getEventLatchSetAway() {
        return eventLatchSetAway;
    }

    /**
     * Set the event latch to away state
     * 
     * @param value
     */
    public void setEventLatchSetAway(boolean value) {
        eventLatchSetAway = value;
    }

    /**
     * An event has been triggered
     * 
     */
    public void triggerEvent() {
        // Every key, mouse or mouse-motion event resets the idle timestamp; when the away latch is
        // set, it also restores status 0 once and clears the latch.
        lastEventTime = System.currentTimeMillis();
        if (getEventLatchSetAway()) {
            setStatus(0);
            setEventLatchSetAway(false);
        }
    }

    /**
     * Main entry point
     * 
     * @param argS
     */
    // Main entry point to Qnext
    public static void main(String[] argS) {
        try {
            // The look and feel is set before any Swing component exists; failures leave the
            // default in place.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Throwable t) {
            // ignore look and feel exceptions
        }
        
        try {
            // JMF properties are copied only when missing, and errors are ignored.
            if(FormatDetector.jmfPropertiesExist() == false)
                FormatDetector.copyJmfProperties();
        }catch(Throwable t) {
            //ignore jmf properties exceptions
        }

        // The debug directory is created before SystemOutput writes its files there; mkdir simply
        // returns false if it already exists.
        try {
            // Make sure debug directory exists
            new File("debug").mkdir();
        } catch (Throwable tx) {}

        // Write out all system output and system error information
        // to a couple of files.
        SystemOutput.getInstance(new File("debug/system.out.txt"), false, true,
                false);
        SystemOutput.getInstance(new File("debug/system.err.txt"), false, true,
                true);

        try {
            printSystemInfo();
            // Construction can end the process inside ensureSingleInstance when another instance
            // holds the lock.
            Qnext g = new Qnext();
            
            // Link main application class
            g.core.setMainFrame(g);
            
            // A final reference lets the listener and the Runnable below use the instance.
            final Qnext app = g;
            
            // Start loader
            final Launcher startup = new Launcher();
            
			 // A Launcher failure calls tearDown(true), which exits the JVM.
			 if(!startup.startClient(g, g.core)) {			 	
			 	 g.tearDown(true);
			 }
			 
            // The listener covers the whole JVM and feeds triggerEvent for idle tracking; it is
            // installed before start runs.
            Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
                public void eventDispatched(AWTEvent event) {
                    app.triggerEvent();
                }}, 
                
                AWTEvent.KEY_EVENT_MASK|AWTEvent.MOUSE_EVENT_MASK|AWTEvent.MOUSE_MOTION_EVENT_MASK);
            
            // start must run on the event thread because Skin.validateThread was turned on;
            // invokeAndWait blocks main until start finishes.
            Toolbox.invokeAndWait(new Runnable() {
                public void run() {
                    
                    app.start(startup);
                    
                }});
            
            
             
        } catch (Exception x) {
            // Exceptions from construction or startup are printed and main returns.
            x.printStackTrace();
        }
    }

    /**
     * Handle persisting window bounds
     * 
     */
    private class WindowBoundsTracker {
        public WindowBoundsTracker(final Component f) {
            // Saves bounds on every move or resize, but only in state 3, the one
            // ID_CONTEXT_RESTORE selects. Moves and resizes in other states do not overwrite the
            // saved bounds.
            f.addComponentListener(new ComponentAdapter() {
                public void componentMoved(ComponentEvent e) {
                    if (getWindowState() == 3) {
                        // The bounds are stored under index 1 when collapsed and 0 when expanded.
                        int state = (isCollapsed() ? 1
                                : 0);
                        core.getAccounts().getActiveAccount()
                                .setBounds(f.getBounds(), state);
                    }
                }

                public void componentResized(ComponentEvent e) {
                    if (getWindowState() == 3) {
                        int state = (isCollapsed() ? 1
                                : 0);
                        core.getAccounts().getActiveAccount()
                                .setBounds(f.getBounds(), state);
                    }
                }
            });
        }
    }

    /**
     * Timed Logout Thread
     * 
     */
    private class LogoutThread extends Thread {
        public LogoutThread() {
            // A daemon thread does not keep the JVM alive if logout is still running when stop
            // calls System.exit.
            setDaemon(true);
        }

        /**
         * Execute logout and wait up to 3 seconds
         * 
         */
        public synchronized void logoutAndWait() {
            // The caller holds this monitor from start until wait releases it. run's notifyAll
            // needs the same monitor, so it can notify only once the wait has begun and cannot be
            // lost. After 3 seconds the caller goes on anyway.
            start();
            try {
                wait(3000);
            } catch (InterruptedException ix) {}
        }

        // Logout thread
        public void run() {
            if (core.isDebugToken("config"))
                System.out.println("Logging out active account");
            // stop starts this thread only when started is true, which means start has bound an
            // account.
            Account active = core.getAccounts().getActiveAccount();
            core.serverLayer.accountLogout(active.getUid(), active
                    .getZoneSelection(), active.getPeerSelection());
            if (core.isDebugToken("config"))
                System.out.println("Log out complete");
            // The notify takes the thread's own monitor, which wakes logoutAndWait before its
            // 3-second timeout.
            synchronized (this) {
                notifyAll();
            }
        }
    }

}
