/*
 * Bridges Java and the native browser: native methods act on browser, document, element, range and
 * collection handles passed as ints, while static on* callbacks receive events keyed by the native
 * browser pointer. Each callback resolves that pointer to its canvas through getCanvas, drops the
 * event when no canvas matches, and mostly hands a notifier to SwingUtilities.invokeLater so
 * listeners run on the event dispatch thread. A few callbacks, such as onLoadIntercept,
 * onNewWindow, onPromptDialog and onHttpHeaders, answer synchronously because their caller waits
 * for a result. loadNativeLibraries must finish before any native method is called, and it sets
 * the shared useMozPath flag.
 */
package com.melralix.linux;

import com.melralix.MutableRequestHeaders;
import com.melralix.dom.linux.Document;
import com.melralix.dom.linux.Element;
import com.melralix.event.NetworkEvent;
import com.melralix.event.PromptEvent;

import java.awt.event.FocusEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.SwingUtilities;

final class NativeMozillaLibrary
{

    /**
     * Stays false from class initialization until loadNativeLibraries derives it from a system
     * property prefix and passes it to setMozPath.
     */
    static boolean useMozPath;

    /**
     * Receives the library directory, which ends in a separator, together with the useMozPath
     * flag; called once at the end of loadNativeLibraries.
     */
    public static final native void setMozPath(String s, boolean flag);

    /**
     * Receives the library directory; only the single-library branch of loadNativeLibraries calls
     * it.
     */
    public static final native void setEnvPath(String s);

    /**
     * Loads one library by absolute path. A failure is printed with the path and swallowed so the
     * remaining loads go on; a library that failed then surfaces only as an UnsatisfiedLinkError
     * when a native method needing it is first called.
     */
    private static void tryLoadLibrary(String s)
    {
        try
        {
            System.load(s);
        }
        catch(UnsatisfiedLinkError unsatisfiedlinkerror) { System.out.println(decodeString("") + s); }
    }

    /**
     * MozillaInitTask runs this on the control queue thread, before initPaths and any other native
     * call. The BrowserFactory steps all run before the first System.load, with
     * forceProfileRefresh set to true only while they run. The library files are then loaded from
     * a directory under the user home, followed by the main native library and finally setMozPath.
     */
    static void loadNativeLibraries()
    {
        BrowserFactory.forceProfileRefresh = true;
        BrowserFactory.locateMozillaPath();
        BrowserFactory.extractNatives();
        BrowserFactory.prepareDllPath();
        BrowserFactory.forceProfileRefresh = false;
        String s = BrowserFactory.getUserHomeDir();
        // Library directory under the user home with a trailing separator, so s1 plus a file name
        // is already a full path.
        String s1 = s + File.separator + decodeString("") + File.separator;
        libraries:
        {
            // When the system property's value, lower-cased, starts with the decoded prefix, only
            // one library is loaded and its directory is passed to setEnvPath; otherwise the full
            // list below is loaded.
            if(System.getProperty(decodeString("")).toLowerCase().startsWith(decodeString("")))
            {
                tryLoadLibrary(s1 + decodeString(""));
                NativeMozillaLibrary.setEnvPath(s1);
                // With MozillaPopupLinux.debugMode set, the block is not left here, so the full
                // list below is loaded as well.
                if(!MozillaPopupLinux.debugMode)
                    break libraries;
            }
            // Libraries load one by one in this fixed order from the same directory; each failure
            // is printed and skipped, and the next load still runs.
            tryLoadLibrary(s1 + decodeString(""));
            tryLoadLibrary(s1 + decodeString(""));
            tryLoadLibrary(s1 + decodeString(""));
            tryLoadLibrary(s1 + decodeString(""));
            tryLoadLibrary(s1 + decodeString(""));
            tryLoadLibrary(s1 + decodeString(""));
            tryLoadLibrary(s1 + decodeString(""));
            tryLoadLibrary(s1 + decodeString(""));
            tryLoadLibrary(s1 + decodeString(""));
            tryLoadLibrary(s1 + decodeString(""));
            tryLoadLibrary(s1 + decodeString(""));
            tryLoadLibrary(s1 + decodeString(""));
            tryLoadLibrary(s1 + decodeString(""));
            tryLoadLibrary(s1 + decodeString(""));
            tryLoadLibrary(s1 + decodeString(""));
            tryLoadLibrary(s1 + decodeString(""));
            tryLoadLibrary(s1 + decodeString(""));
        }
        // The main library is first taken from the user home itself under
        // BrowserFactory.nativeLibraryName. If that fails, System.loadLibrary searches
        // java.library.path under a fixed name, and a second failure is only printed.
        try
        {
            System.load(s + File.separator + BrowserFactory.nativeLibraryName);
        }
        catch(UnsatisfiedLinkError unsatisfiedlinkerror) { try
            {
                System.loadLibrary(decodeString(""));
            }
            catch(UnsatisfiedLinkError unsatisfiedlinkerror1)
            {
                System.out.println(decodeString(""));
            }
        }
        // setMozPath is itself native, so this step needs the main library load above to have
        // succeeded.
        NativeMozillaLibrary.useMozPath = System.getProperty(decodeString("")).startsWith(decodeString(""));
        NativeMozillaLibrary.setMozPath(s1, NativeMozillaLibrary.useMozPath);
    }

    /**
     * MozillaInitTask calls this right after loadNativeLibraries, on the same thread.
     */
    public static final native void initPaths();

    /**
     * Native handles in this class are plain ints; GetDomDoc treats a handle of 0 as no object and
     * wraps it as null instead of calling native code with it.
     */
    public static final native void killGtkWidget(int i);

    public static final native void processGtkEvents();

    public static final native int spawnTheBeast(MozillaBrowserCanvas mozillabrowsercanvas, boolean flag, boolean flag1, String s);

    public static final native int spawnOffscreen();

    public static final native void showWidget(int i);

    public static final native void reparentOffscreen(MozillaBrowserCanvas mozillabrowsercanvas, int i);

    public static final native void moveToOffscreen(int i);

    public static final native int getCanvasID(MozillaBrowserCanvas mozillabrowsercanvas, int i);

    public static final native int getMozillaID(int i);

    public static final native void putMozillaInCanvas(int i, int j, int k);

    public static final native void showThePopup(MozillaBrowserCanvas mozillabrowsercanvas, int i, int j, int k);

    public static final native void setFocus(int i, int j);

    public static final native void forwardKeyEvent(int i, int j, int k, long l, int i1);

    public static final native void generateWebPageImageOffscreen(String s, String s1);

    public static final native void resize(int i, int j, int k);

    public static final native void loadURL(int i, String s);

    public static final native void stopLoad(int i);

    public static final native boolean canGoBack(int i);

    public static final native boolean canGoForward(int i);

    public static final native void goBack(int i);

    public static final native void goForward(int i);

    public static final native void reload(int i, int j);

    public static final native String getTitle(int i);

    public static final native String getURL(int i);

    public static final native void loadHTML(int i, String s, String s1, String s2);

    public static final native void loadURLWithPost(int i, int j, String s, byte abyte0[], String s1, 
            String s2);

    public static final native void blockMouseInput(int i);

    public static final native String getCookie(String s);

    public static final native void setCookie(String s, String s1);

    /**
     * Each navigation and network callback below reads this while still inside the callback, to
     * tag its event with the browser's transaction at that moment.
     */
    public static final native int getTransactionID(int i);

    public static final native String getPageSource(int i, int j);

    public static final native int setProxySettings(String s, int i, int j);

    public static final native int useProxy(int i);

    public static final native int autoconfigureProxy(String s);

    public static final native int setProxyBypasses(String s);

    public static final native String getProxyBypasses();

    public static final native void saveToFile(int i, String s, String s1, boolean flag);

    public static final native void setCookieMode(int i);

    public static final native int getCookieMode();

    public static final native int findInPage(int i, String s, boolean flag, boolean flag1, boolean flag2, boolean flag3);

    public static final native void switchEditingMode(int i, boolean flag);

    public static final native void print(int i, int j);

    public static final native void copy(int i);

    public static final native void cut(int i);

    public static final native void paste(int i);

    public static final native void selectAll(int i);

    public static final native void setJavascriptEnabled(boolean flag);

    public static final native int savePageToBitmapImage(String s, boolean flag, int i);

    public static final native BufferedImage savePageToBufferedImage(int i, boolean flag);

    public static final native void setHttpsDialog(boolean flag);

    /**
     * Overloaded by value type, so boolean, int and String preference values each reach a native
     * setter of their own.
     */
    public static final native int setPrefProperty(String s, boolean flag);

    public static final native int setPrefProperty(String s, int i);

    public static final native int setPrefProperty(String s, String s1);

    public static final native String getStringPref(String s);

    public static final native int getIntPref(String s);

    public static final native int getBoolPref(String s);

    public static final native void makeImageUrl(int i, int j, BufferedImage bufferedimage);

    public static final native int getScrollBarTotalHeight(int i);

    public static final native int getScrollBarCurrentHeight(int i);

    public static final native int getScrollBarYPos(int i);

    public static final native void scrollToY(int i, int j);

    public static final native void setShowScrollBars(int i, boolean flag);

    public static final native int getScrollBarTotalWidth(int i);

    public static final native int getScrollBarCurrentWidth(int i);

    public static final native int getScrollBarXPos(int i);

    public static final native void scrollToX(int i, int j);

    public static final native void executeScript(int i, String s);

    public static final native String executeScriptWithResult(int i, String s);

    public static final native void setClipBounds(int i, int j, int k, int l, int i1);

    public static final native void setProxyAuth(int i, String s, String s1);

    public static final native void sendKeyToFocused(int i, int j, int k);

    public static final native String getSelectedText(int i);

    public static final native void deleteAllCookies();

    public static final native void registerProtocol(int i, String s);

    public static final native void protocolOnStart(int i, int j, String s);

    public static final native void protocolOnStop(int i, int j, int k);

    public static final native void protocolOnData(int i, int j, byte abyte0[]);

    public static final native void textZoom(int i, int j);

    public static final native void insertHTML(int i, String s);

    public static final native void showAbout(int i);

    public static final native int getDocument(int i);

    public static final native String getDocTitle(int i);

    public static final native String getBGColor(int i);

    public static final native String getAlinkColor(int i);

    public static final native String getCharSet(int i);

    public static final native String getCookie(int i);

    public static final native String getDomain(int i);

    public static final native String getFgColour(int i);

    public static final native String getFileModifiedDate(int i);

    public static final native String getLinkColour(int i);

    public static final native int getAll(int i);

    public static final native int getActiveElement(int i);

    public static final native void putBgColor(int i, String s);

    public static final native int getAnchors(int i);

    public static final native int getBody(int i);

    public static final native void putAlinkColor(int i, String s);

    public static final native int getApplets(int i);

    public static final native void putCookie(int i, String s);

    public static final native int createElement(int i, String s);

    public static final native int getEmbeds(int i);

    public static final native void docWrite(int i, String s);

    public static final native void docWriteln(int i, String s);

    public static final native void docOpen(int i);

    public static final native void docClose(int i);

    public static final native void putFgColour(int i, String s);

    public static final native String getReferrer(int i);

    public static final native int getLocation(int i);

    /**
     * GetDomDoc passes the document handle, the canvas' native pointer and two coordinates it
     * takes from Long arguments.
     */
    public static final native int getElementFromPoint(int i, int j, long l, long l1);

    public static final native int getForms(int i);

    public static final native int getFrames(int i);

    public static final native int getImages(int i);

    public static final native void putLinkColour(int i, String s);

    public static final native int getLinks(int i);

    public static final native String getVLinkColour(int i);

    public static final native void putVLinkColour(int i, String s);

    public static final native String getDocURL(int i);

    public static final native void putDocTitle(int i, String s);

    public static final native String getDocSelectedText(int i, int j);

    public static final native int createRange(int i);

    public static final native int getSelectionAsRange(int i, int j);

    public static final native int getElementById(int i, String s);

    /**
     * GetDomDoc treats a null array as having no child frames.
     */
    public static final native int[] getChildFrames(int i);

    public static final native void addScrollBarListener(int i, int j);

    public static final native void documentScrollTo(int i, long l, long l1);

    public static final native void deleteSelectedText(int i);

    public static final native boolean execCommand(int i, String s, boolean flag, String s1);

    /**
     * Used together with getElementCollectionItem: GetDomDoc fetches indices 0 up to this length
     * minus one, then wraps each returned handle and maps 0 to null.
     */
    public static final native int getElementCollectionLength(int i);

    public static final native int getElementCollectionItem(int i, int j);

    public static final native int getElementCollectionTags(int i, String s);

    public static final native String getElementTag(int i);

    public static final native String getElementInnerHTML(int i);

    public static final native String getElementClassName(int i);

    public static final native void putElementClassName(int i, String s);

    public static final native String getElementID(int i);

    public static final native void putElementID(int i, String s);

    public static final native String getElementAttribute(int i, String s);

    public static final native void putElementInnerHTML(int i, String s);

    public static final native void insertElementAdjHTML(int i, String s, String s1);

    public static final native void scrollElementIntoView(int i, boolean flag);

    public static final native String getElementTitle(int i);

    public static final native void putElementTitle(int i, String s);

    public static final native void ElementClick(int i);

    public static final native int ElementContains(int i, int j);

    public static final native int getElementParentElement(int i);

    public static final native String getElementOuterHTML(int i);

    public static final native void putElementOuterHTML(int i, String s);

    public static final native void setElementAttribute(int i, String s, String s1);

    public static final native int removeElementAttribute(int i, String s);

    public static final native int getElementOffsetTop(int i);

    public static final native int getElementOffsetLeft(int i);

    public static final native int getElementOffsetWidth(int i);

    public static final native int getElementOffsetHeight(int i);

    public static final native int getElementSourceIndex(int i);

    public static final native int getElementOffsetParent(int i);

    public static final native String getElementLang(int i);

    public static final native void putElementLang(int i, String s);

    public static final native int getElementChildren(int i);

    public static final native boolean isElementTextNode(int i);

    public static final native String getElementTextNodeText(int i);

    public static final native String getElementValue(int i);

    public static final native void setElementValue(int i, String s);

    public static final native int ElementEquals(int i, int j);

    public static final native void assignLocation(int i, String s);

    public static final native String getLocationPathName(int i);

    public static final native String getLocationHref(int i);

    public static final native void putLocationHref(int i, String s);

    public static final native String getLocationToString(int i);

    public static final native String getLocationHash(int i);

    public static final native String getLocationHost(int i);

    public static final native String getLocationHostname(int i);

    public static final native String getLocationPort(int i);

    public static final native String getLocationProtocol(int i);

    public static final native String getLocationSearch(int i);

    public static final native String reloadLocation(int i, boolean flag);

    public static final native String replaceLocation(int i, String s);

    public static final native String rangeToString(int i);

    public static final native int getRangeEndOffset(int i);

    public static final native int getRangeEndContainer(int i);

    public static final native int getRangeStartOffset(int i);

    public static final native int getRangeStartContainer(int i);

    public static final native void surroundRangeContents(int i, int j);

    public static final native void deleteRangeContents(int i);

    public static final native void setRangeStart(int i, int j, int k);

    public static final native void setRangeEndAfter(int i, int j);

    public static final native void setRangeStartBefore(int i, int j);

    public static final native void setRangeStartAfter(int i, int j);

    public static final native void setRangeEnd(int i, int j, int k);

    public static final native void setRangeEndBefore(int i, int j);

    public static final native void collapseRange(int i, boolean flag);

    public static final native int getRangeAncestorContainer(int i);

    /**
     * Converts BrowserNotFoundException into null so every callback can drop an event whose
     * pointer matches no registered canvas instead of throwing back into native code.
     */
    private static final MozillaBrowserCanvas getCanvas(int i)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = null;
        try
        {
            mozillabrowsercanvas = BrowserFactory.findBrowser(i);
            return mozillabrowsercanvas;
        }
        catch(BrowserNotFoundException dex) { return null; }
    }

    /**
     * Typical callback: the canvas is looked up on the calling thread, but listeners run later on
     * the event dispatch thread, so this returns before any listener sees the URL.
     */
    public static final void onURLChange(int i, String s)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
        {
            return;
        } else
        {
            SwingUtilities.invokeLater(new URLChangeNotifier(mozillabrowsercanvas, s));
            return;
        }
    }

    public static final void onTitleChange(int i, String s)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
        {
            return;
        } else
        {
            SwingUtilities.invokeLater(new TitleChangeNotifier(mozillabrowsercanvas, s));
            return;
        }
    }

    public static final void onLinkChange(int i, String s)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
        {
            return;
        } else
        {
            SwingUtilities.invokeLater(new LinkChangeNotifier(mozillabrowsercanvas, s));
            return;
        }
    }

    public static final void onBeforeNavigate(int i, String s)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
        {
            return;
        } else
        {
            // Reading the id now, inside the callback, ties the queued event to the transaction
            // current when the callback fired rather than whenever the event thread gets to it.
            int j = getTransactionID(i);
            SwingUtilities.invokeLater(new BeforeNavigateNotifier(mozillabrowsercanvas, s, j));
            return;
        }
    }

    /**
     * Answers native code synchronously whether a load should be intercepted; false for an unknown
     * canvas.
     */
    public static final boolean onLoadIntercept(int i, String s)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
            return false;
        // A URL equal to the decoded constant, ignoring case, is never intercepted and listeners
        // are not asked; a null URL still goes to the listeners.
        if(s != null && s.equalsIgnoreCase(decodeString("")))
            return false;
        OnBlockLoad onblockload = new OnBlockLoad(mozillabrowsercanvas, s);
        // run is called directly on this thread, not queued, because the boolean is needed before
        // returning; the result must be an Integer, and only the value 1 makes this return true.
        onblockload.run();
        Integer integer = (Integer)onblockload.getResult();
        return integer.intValue() == 1;
    }

    public static final boolean onBeforeNavigate(int i, String s, String s1, String s2, String s3)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
        {
            return false;
        } else
        {
            int j = getTransactionID(i);
            // Always returns false whatever the listeners do, because they run only after this
            // method has returned; the notifier receives s3 before s2, not in parameter order.
            SwingUtilities.invokeLater(new BeforeNavigateNotifier(mozillabrowsercanvas, s, s1, s3, s2, j));
            return false;
        }
    }

    public static final void onJavascriptStatusChange(int i, String s)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
        {
            return;
        } else
        {
            SwingUtilities.invokeLater(new JavascriptStatusNotifier(mozillabrowsercanvas, s));
            return;
        }
    }

    public static final void onProgressChange(int i, int j, int k)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
        {
            return;
        } else
        {
            // Both progress values go to the notifier unchanged, with the transaction id read at
            // callback time.
            int l = getTransactionID(i);
            SwingUtilities.invokeLater(new ProgressChangeNotifier(mozillabrowsercanvas, j, k, l));
            return;
        }
    }

    public static final void onDocumentLoad(int i)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
        {
            return;
        } else
        {
            // Load, stop, status and error callbacks follow the same pattern: canvas lookup,
            // transaction id read now, notifier queued for the event thread.
            int j = getTransactionID(i);
            SwingUtilities.invokeLater(new DocumentLoadNotifier(mozillabrowsercanvas, j));
            return;
        }
    }

    public static final void onDocumentStop(int i)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
        {
            return;
        } else
        {
            int j = getTransactionID(i);
            SwingUtilities.invokeLater(new DocumentStopNotifier(mozillabrowsercanvas, j));
            return;
        }
    }

    public static final void onNetworkStatus(int i, int j)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
        {
            return;
        } else
        {
            int k = getTransactionID(i);
            SwingUtilities.invokeLater(new NetworkStatusNotifier(mozillabrowsercanvas, j, k));
            return;
        }
    }

    public static final void onHttpResponse(int i, String s, int j, String s1, String s2)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
        {
            return;
        } else
        {
            int k = getTransactionID(i);
            // The notifier takes status, headers, URL, transaction id and post data in that order,
            // so the URL (s) moves from first to third place.
            SwingUtilities.invokeLater(new HttpResponseNotifier(mozillabrowsercanvas, j, s1, s, k, s2));
            return;
        }
    }

    public static final void onNetworkError(int i, int j)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
        {
            return;
        } else
        {
            int k = getTransactionID(i);
            SwingUtilities.invokeLater(new NetworkErrorNotifier(mozillabrowsercanvas, j, k));
            return;
        }
    }

    /**
     * Returns the native pointer of the browser that should host a new window, or 0 when none is
     * made.
     */
    public static final int onNewWindow(int i, int j)
    {
        // Kind 1 needs no source canvas: a fresh popup browser is created immediately and its
        // native pointer returned.
        if(j == 1)
        {
            MozillaPopupLinux mozillapopuplinux = BrowserFactory.spawnMozillaPopupLinux();
            mozillapopuplinux.createBrowser();
            return mozillapopuplinux.getNativePointer();
        }
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        // Both an unknown source canvas and a canvas that does not allow popups yield 0.
        if(mozillabrowsercanvas == null)
            return 0;
        if(mozillabrowsercanvas.getAllowPopups())
        {
            // With no window listeners, a popup of the library's own is created offscreen now and
            // opened later on the event thread through PopupOpener.
            if(mozillabrowsercanvas.windowManager.noListeners())
            {
                MozillaPopupLinux mozillapopuplinux1 = BrowserFactory.spawnMozillaPopup(mozillabrowsercanvas);
                mozillapopuplinux1.createOffscreen();
                SwingUtilities.invokeLater(new PopupOpener(mozillapopuplinux1));
                return mozillapopuplinux1.getNativePointer();
            } else
            {
                // With listeners, a plain canvas is created offscreen and passed, with a size of
                // 640 by 480, to a PopupWindowHandler queued for the event thread.
                MozillaBrowserCanvas mozillabrowsercanvas1 = (MozillaBrowserCanvas)BrowserFactory.spawnMozilla();
                mozillabrowsercanvas1.createOffscreen();
                SwingUtilities.invokeLater(new PopupWindowHandler(mozillabrowsercanvas, 640, 480, mozillabrowsercanvas1));
                // The new browser's pointer goes back to native code before the queued handler
                // runs.
                return mozillabrowsercanvas1.getNativePointer();
            }
        } else
        {
            return 0;
        }
    }

    public static final void onBrowserDestruction(int i)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
        {
            return;
        }
        // Any Throwable from destroy is caught and printed, so the popup-closing step below still
        // runs.
        try
        {
            mozillabrowsercanvas.destroy();
        }
        catch(Throwable throwable)
        {
            System.out.println(decodeString(""));
        }
        // For a popup, finalizing is set before close is called, so close sees it.
        if(mozillabrowsercanvas.isPopup())
        {
            ((MozillaPopupLinux)mozillabrowsercanvas).finalizing = true;
            ((MozillaPopupLinux)mozillabrowsercanvas).close();
        }
    }

    public static final void onWindowResize(int i, int j, int k)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
        {
            return;
        }
        // A popup's window is resized through PopupWindowHandler and, outside debugMode, its
        // resize listeners are not notified; any other canvas gets a BrowserResizeNotifier.
        if(mozillabrowsercanvas.isPopup())
        {
            SwingUtilities.invokeLater(new PopupWindowHandler((MozillaPopupLinux)mozillabrowsercanvas, j, k));
            if(!MozillaPopupLinux.debugMode)
                return;
        }
        SwingUtilities.invokeLater(new BrowserResizeNotifier(mozillabrowsercanvas, j, k));
    }

    public static final void onVisibilityChange(int i, int j)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
            return;
    }

    public static final void onKeyDown(int i, int j, int k, char c)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
        {
            return;
        } else
        {
            // Key kinds passed to KeysEvents are 9 for key down, 8 for key up and 7 for key press;
            // the two ints and the character go through unchanged.
            SwingUtilities.invokeLater(new KeysEvents(mozillabrowsercanvas, 9, j, k, c));
            return;
        }
    }

    public static final void onKeyUp(int i, int j, int k, char c)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
        {
            return;
        } else
        {
            SwingUtilities.invokeLater(new KeysEvents(mozillabrowsercanvas, 8, j, k, c));
            return;
        }
    }

    public static final void onKeyPress(int i, int j, int k, char c)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
        {
            return;
        } else
        {
            SwingUtilities.invokeLater(new KeysEvents(mozillabrowsercanvas, 7, j, k, c));
            return;
        }
    }

    public static final void onClick(int i, int j, int k, int l)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
        {
            return;
        } else
        {
            // Mouse kinds passed to MouseEvents are 1 click, 2 double click, 3 mouse down and 4
            // mouse up, with the three ints passed unchanged.
            SwingUtilities.invokeLater(new MouseEvents(mozillabrowsercanvas, 1, j, k, l));
            return;
        }
    }

    public static final void onClick(int i, int j, int k, int l, int i1)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
        {
            return;
        } else
        {
            // Overloads with a fifth int take the target element's handle and wrap it in an
            // Element on this thread before queuing.
            Element element = new Element(i1, mozillabrowsercanvas, mozillabrowsercanvas.controls);
            SwingUtilities.invokeLater(new MouseEvents(mozillabrowsercanvas, 1, j, k, l, element));
            return;
        }
    }

    public static final void onDblClick(int i, int j, int k, int l)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
        {
            return;
        } else
        {
            SwingUtilities.invokeLater(new MouseEvents(mozillabrowsercanvas, 2, j, k, l));
            return;
        }
    }

    public static final void onDblClick(int i, int j, int k, int l, int i1)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
        {
            return;
        } else
        {
            Element element = new Element(i1, mozillabrowsercanvas, mozillabrowsercanvas.controls);
            SwingUtilities.invokeLater(new MouseEvents(mozillabrowsercanvas, 2, j, k, l, element));
            return;
        }
    }

    public static final void onMouseDown(int i, int j, int k, int l)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
        {
            return;
        }
        focus:
        {
            // Focus moves on the calling thread before the mouse event is queued. If the factory's
            // resourceName equals the decoded constant, requestFocus asks AWT for focus; otherwise
            // focusGained is called directly with id 1004, which is FocusEvent.FOCUS_GAINED. Under
            // debugMode both steps run.
            if(BrowserFactory.resourceName.equals(decodeString("")))
            {
                mozillabrowsercanvas.requestFocus();
                if(!MozillaPopupLinux.debugMode)
                    break focus;
            }
            mozillabrowsercanvas.focusGained(new FocusEvent(mozillabrowsercanvas, 1004));
        }
        SwingUtilities.invokeLater(new MouseEvents(mozillabrowsercanvas, 3, j, k, l));
    }

    public static final void onMouseDown(int i, int j, int k, int l, int i1)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
        {
            return;
        }
        focus:
        {
            // Same focus step as the four-argument overload, done before the element handle is
            // wrapped.
            if(BrowserFactory.resourceName.equals(decodeString("")))
            {
                mozillabrowsercanvas.requestFocus();
                if(!MozillaPopupLinux.debugMode)
                    break focus;
            }
            mozillabrowsercanvas.focusGained(new FocusEvent(mozillabrowsercanvas, 1004));
        }
        Element element = new Element(i1, mozillabrowsercanvas, mozillabrowsercanvas.controls);
        SwingUtilities.invokeLater(new MouseEvents(mozillabrowsercanvas, 3, j, k, l, element));
    }

    public static final void onMouseUp(int i, int j, int k, int l)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
        {
            return;
        } else
        {
            SwingUtilities.invokeLater(new MouseEvents(mozillabrowsercanvas, 4, j, k, l));
            return;
        }
    }

    public static final void onMouseUp(int i, int j, int k, int l, int i1)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
        {
            return;
        } else
        {
            Element element = new Element(i1, mozillabrowsercanvas, mozillabrowsercanvas.controls);
            SwingUtilities.invokeLater(new MouseEvents(mozillabrowsercanvas, 4, j, k, l, element));
            return;
        }
    }

    public static final void onCheckBoxChange(int i, int j, int k)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
        {
            return;
        }
        Element element = new Element(k, mozillabrowsercanvas, mozillabrowsercanvas.controls);
        // j equal to 0 reports an unchecked box (kind 1), and any other value reports a checked
        // one (kind 0); under debugMode both notifiers are queued.
        if(j == 0)
        {
            SwingUtilities.invokeLater(new FormControlNotifier(mozillabrowsercanvas, 1, element));
            if(!MozillaPopupLinux.debugMode)
                return;
        }
        SwingUtilities.invokeLater(new FormControlNotifier(mozillabrowsercanvas, 0, element));
    }

    public static final void onRadioSelected(int i, int j)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
        {
            return;
        } else
        {
            Element element = new Element(j, mozillabrowsercanvas, mozillabrowsercanvas.controls);
            SwingUtilities.invokeLater(new FormControlNotifier(mozillabrowsercanvas, 2, element));
            return;
        }
    }

    public static final void onButtonClicked(int i, int j)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
        {
            return;
        } else
        {
            Element element = new Element(j, mozillabrowsercanvas, mozillabrowsercanvas.controls);
            SwingUtilities.invokeLater(new FormControlNotifier(mozillabrowsercanvas, 4, element));
            return;
        }
    }

    public static final void onInputTextChanged(int i, int j)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
        {
            return;
        } else
        {
            Element element = new Element(j, mozillabrowsercanvas, mozillabrowsercanvas.controls);
            SwingUtilities.invokeLater(new FormControlNotifier(mozillabrowsercanvas, 3, element));
            return;
        }
    }

    public static final void onScrollChange(int i, int j, long l, long l1)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
        {
            return;
        }
        // j is a document handle resolved through the canvas; a handle the canvas does not know
        // drops the event, and the two long values are passed to the notifier unchanged.
        Document document = mozillabrowsercanvas.getDocumentByPointer(j);
        if(document == null)
        {
            return;
        } else
        {
            SwingUtilities.invokeLater(new ScrollChangeNotifier(mozillabrowsercanvas, document, l, l1));
            return;
        }
    }

    /**
     * Lets native code build an image from a width, a height and one of the BufferedImage TYPE_
     * constants; an unknown type makes the constructor throw IllegalArgumentException.
     */
    public static final BufferedImage createBufferedImage(int i, int j, int k)
    {
        return new BufferedImage(i, j, k);
    }

    /**
     * Returns null for an unknown canvas, so in that case there is no event to pass to
     * onPromptDialog.
     */
    public static final PromptEvent createPromptEvent(int i, int j, String s, String s1)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
            return null;
        else
            return new PromptEvent(mozillabrowsercanvas, j, s, s1);
    }

    /**
     * Listeners run synchronously on the calling thread, and the boolean they produce goes
     * straight back to native code; an unknown canvas yields false.
     */
    public static final boolean onPromptDialog(int i, PromptEvent promptevent)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
            return false;
        else
            return mozillabrowsercanvas.promptOnPromptDialogPropogator(promptevent);
    }

    /**
     * Protocol handling starts on a new thread of its own, not on the event thread, so the
     * callback returns at once; the fifth constructor argument is always 0.
     */
    public static final void onProtocolOpen(int i, String s, int j, int k)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
        {
            return;
        } else
        {
            (new ProtocolOpenThread(mozillabrowsercanvas, s, j, k, 0)).start();
            return;
        }
    }

    public static final String onHttpHeaders(int i, String s, String s1)
    {
        MozillaBrowserCanvas mozillabrowsercanvas = getCanvas(i);
        if(mozillabrowsercanvas == null)
        {
            return null;
        } else
        {
            // Listeners run synchronously on this thread and may edit the request headers through
            // the MutableRequestHeaders built from the incoming text.
            NetworkEvent networkevent = new NetworkEvent(mozillabrowsercanvas, new MutableRequestHeaders(s1));
            networkevent.setURL(s);
            mozillabrowsercanvas.dispatchHttpInterceptHeaders(networkevent);
            // null tells native code to keep its headers, either because none came in or because
            // toString still equals the input (listeners left "X: 1" as "X: 1"); otherwise only
            // getChanged() is returned.
            if(s1 == null || s1.equals(networkevent.getMutableRequestHeaders().toString()))
            {
                return null;
            } else
            {
                String s2 = networkevent.getMutableRequestHeaders().getChanged();
                return s2;
            }
        }
    }

    public static final native void setRegistration(String s, String s1);

    /**
     * Opens the PDF on a new thread with no canvas lookup, so this returns immediately.
     */
    public static final void onOpenPDF(String s)
    {
        (new OpenPDFThread(s)).start();
    }

    // Reverses the XOR scrambling applied to the string constants of this class.
    private static String decodeString(String s)
    {
        // Works on a copy of the characters, so the length never changes.
        char ac[] = s.toCharArray();
        int length = ac.length;
        for(int i = 0; i < length; i++)
        {
            int index = i;
            char c = ac[index];
            int key;
            // The key cycles through five values by position modulo 5, so position 7 uses key 113
            // (7 % 5 = 2).
            switch(i % 5)
            {
            case 0:
                key = 18;
                break;
            case 1:
                key = 95;
                break;
            case 2:
                key = 113;
                break;
            case 3:
                key = 102;
                break;
            default:
                key = 88;
                break;
            }
            // XOR with the same key undoes itself, so running a string through this method twice
            // gives it back unchanged.
            ac[index] = (char)(c ^ key);
        }
        return new String(ac);
    }

    static 
    {
        // Keeps useMozPath false until loadNativeLibraries sets it.
        NativeMozillaLibrary.useMozPath = false;
    }
}
