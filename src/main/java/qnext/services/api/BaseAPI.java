/*
 * Gives services access to the host server's resources: dictionaries, caches, native window calls,
 * dialogs, the control panel and a persistent resource store. Almost every method reaches through
 * the server field, so setServer must be called before them. Only getLastEventTime checks for a
 * missing server. Instance data calls go straight to the server's resource store, so all services
 * that use it share one key space. UI work in doAlertDialog runs on the event thread through
 * Toolbox.invokeAndWait, which blocks the caller until it finishes.
 */
package qnext.services.api;

import com.zalrelix.audio.AudioFileManager;
import com.zalrelix.cache.CacheManager;
import com.zalrelix.spellchecker.SpellChecker;
import com.zalrelix.spellchecker.UserDictionary;
import com.zalrelix.spellchecker.WordDictionary;
import com.zalrelix.utility.Toolbox;
import com.melralix.IBrowserCanvas;

import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import qnext.client.JarClassLoader;
import qnext.client.dialog.AlertDialog;
import qnext.client.implement.PeerNodeAPI;
import qnext.client.server.QNextServer;
import qnext.gui.contacts.PeerDescription;
import qnext.gui.contacts.PeerDescriptionCache;
import qnext.services.emoticon.EmoticonManager;

/**
 * Common service resources.
 *
 */
public class BaseAPI {
    /**
     * These context command identifiers are published as constants. No code in this class reads
     * them.
     */
    public static final int ID_CONTEXT_MAXIMIZED = 40010;
    public static final int ID_CONTEXT_RESTORE = 40011;

    /**
     * Stays null until setServer is called. Subclasses read it directly.
     */
    protected QNextServer server = null;

    public final void setServer(QNextServer server) {
        this.server = server;
    }

    public String getBasePath() {
        return server.getInstallPath();
    }

    public String getAccountPath() {
        return server.getAccountDirectory();
    }

    public WordDictionary getDictionary() {
        return server.wordDictionary;
    }

    public UserDictionary getUserDictionary() {
        return server.userDictionary;
    }

    public SpellChecker getSpellChecker() {
        return server.spellChecker;
    }

    public CacheManager getCacheManager() {
        return server.cacheManager;
    }

    public EmoticonManager getEmoticonManager() {
        return server.getEmoticonManager();
    }

    public AudioFileManager getAudioFileManager() {
        return server.skin.audio.audioFiles;
    }

    public IBrowserCanvas getBrowserCanvas() {
        try {
            // If createBrowserCanvas returns null or throws LinkageError, the code falls through
            // to the plain canvas, so callers never get null. Other exceptions still propagate.
            IBrowserCanvas browser = server.createBrowserCanvas();
            if (browser != null) return browser;
        } catch (LinkageError e) {
            // the native browser engine can't load: the plain stand-in shows the pages
        }
        return new stubs.browser.PlainBrowserCanvas();
    }

    public PeerNodeAPI accessPeerNodeAPI(String name) {
        return PeerNodeAPI.accessPeerNodeAPI(server, name);
    }

    public boolean activateBrowser(String url) {
        return server.nativeLink.activateBrowser(url);
    }

    public boolean activateResource(String path) {
        return server.nativeLink.activateResource(path);
    }

    public boolean exploreDirectory(String path) {
        return server.nativeLink.exploreDirectory(path);
    }

    /**
     * This only asks the server to log its memory use. No other step happens here.
     */
    public void compactMemory() {
        server.logMemory();
    }

    /**
     * The lock is this API object, so it orders calls made through this instance only, not other
     * callers of the server's accounts.
     */
    public synchronized int getClientThreadID() {
        return server.getAccounts().getCurrentThreadId();
    }

    public synchronized String getClientName() {
        return server.getAccounts().getTree().getName();
    }

    /**
     * Time of the last event in milliseconds, or the current time
     * when no server is set.
     */
    public long getLastEventTime() {
        if (server == null) {
            return System.currentTimeMillis();
        } else {
            return server.qnextClient.getLastEventTime();
        }
    }

    public Cursor getCursorNormal() {
        return server.defaultCursor;
    }

    public Cursor getCursorWait() {
        return Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    }

    public void writeConfiguration() {
        // Running writeConfig inside doPrivileged stops permission checks at this frame. The
        // service code that called in does not need file permissions of its own.
        AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                server.writeConfig();
                return null;
            }
        });
    }

    /**
     * Get persistent data for a service.
     *
     * @param key The string key for the requested object.
     * @return The value added via setInstanceData.
     */
    public Object getInstanceData(String key) {
        return server.getResourceStore().get(key);
    }

    /**
     * Set persistent data for a service.  See getInstanceData(String).
     *
     * @param key The string key for the requested object.
     * @param data The object to be stored for the service.
     */
    public boolean setInstanceData(
        final String key,
        final Object data,
        final boolean immediate) {
        // The immediate flag is passed unchanged to the resource store, and the store's result is
        // returned.
        return server.getResourceStore().put(key, data, immediate);
    }

    public void saveInstanceData() {
        server.getResourceStore().save();
    }

    public void markInstanceDataDirty() {
        server.getResourceStore().markDirty();
    }

    public int doAlertDialog(
        JFrame source,
        String title,
        String message,
        String[] messages,
        int defaultIndex,
        int cancelIndex,
        int lineCount) {
        // The dialog is built on the calling thread, then shown and disposed on the event thread.
        // status is read only after invokeAndWait returns, so the caller gets the value the dialog
        // left.
        final AlertDialog request = new AlertDialog(server, source, title,
                                                    message, messages,
                                                    defaultIndex, cancelIndex,
                                                    lineCount);
        Toolbox.invokeAndWait(new Runnable() {
            public void run() {
                request.show();
                request.dispose();
            }
        });
        return request.status;
    }

    public void registerWindowControls(String name, ActionListener listener,
            boolean maximize, boolean restore) {
        // The native handle has to be looked up first, because the control menu and the context
        // callback are both registered against it.
        int handle = server.nativeLink.getWindowHandle(name);
        server.nativeLink.setControlMenu(handle, maximize, restore);
        server.nativeLink.addContextCallback(listener, handle);
    }

    public void showControlPanel(String requestString) {
        // A null request only shows the panel, without activating any page in it.
        if (requestString != null) {
            server.skinControlPanel.activateRequest(requestString);
        }
        server.skinControlPanel.setVisible(true);
    }

    public void hideControlPanel() {
        server.skinControlPanel.setVisible(false);
    }

    public boolean connectToZone(String parameter) {
        // Any Throwable is turned into false, including one from a null live frame. Callers learn
        // only whether the URL was opened.
        try {
            server.getLiveFrame().openUrl(parameter);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Both window methods do nothing.
     */
    public void showZoneWindow(boolean zones) {
    }

    public void showLayoutWindow(boolean zoneLayout) {
    }

    public void addPackage(Class context, String packageName) {
        ClassLoader classLoader = context.getClassLoader();
        // Only a JarClassLoader gets the package prefix. Classes loaded by any other loader are
        // ignored without notice.
        if (classLoader instanceof JarClassLoader) {
            JarClassLoader jarClassLoader = (JarClassLoader) classLoader;
            jarClassLoader.addPrefix(packageName);
        }
    }

    public ImageIcon getPeerAvatar(int id) {
        PeerDescription description = PeerDescriptionCache.getDescription(id);
        // Returns null when no description is cached for the id, or when the cached description
        // has no avatar.
        return description != null ? description.avatar : null;
    }

    public String getURL(String identification) {
        return server.serverNotifier.resolveUrl(identification);
    }
}
