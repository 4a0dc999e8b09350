/*
 * Abstract AWT canvas in front of a Windows browser control. Nearly every operation is a native
 * method, while the listener lists stay in Java, with one manager object per listener kind. Both
 * constructors end in the two-argument form. It records the browser type and capability value,
 * calls BrowserFactory.loadWRLibrary, and registers a HistoryListener, so the canvas's History is
 * fed by browser events like any other browser listener. Callers invoke the natives directly on
 * the instance; the Java side does no queueing.
 */
package com.melralix.windows;

import com.melralix.History;
import com.melralix.IBrowserCanvas;
import com.melralix.ProxySetting;
import com.melralix.dom.IDocument;
import com.melralix.dom.IElement;
import com.melralix.event.BrowserListener;
import com.melralix.event.DOMListener;
import com.melralix.event.HistoryListener;
import com.melralix.event.JavascriptListener;
import com.melralix.event.KeyListener;
import com.melralix.event.MouseListener;
import com.melralix.event.NetworkListener;
import com.melralix.event.PrintListener;
import com.melralix.event.PromptListener;
import com.melralix.event.ProtocolListener;
import com.melralix.event.WindowListener;
import com.melralix.event.internal.BrowserManager;
import com.melralix.event.internal.DOMManager;
import com.melralix.event.internal.JavascriptManager;
import com.melralix.event.internal.KeyManager;
import com.melralix.event.internal.MouseManager;
import com.melralix.event.internal.NetworkManager;
import com.melralix.event.internal.PromptManager;
import com.melralix.event.internal.WindowManager;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import javax.swing.JInternalFrame;

/**
 * Base of the Windows browser canvases: the browser control (Internet Explorer or Mozilla) lives in
 * the native library, reached through these native methods; the listeners are kept here.
 */
public abstract class NativeBrowserCanvas extends Canvas implements IBrowserCanvas {
	/**
	 * Static, so one value is shared by every canvas in the JVM rather than kept per instance; it
	 * starts at 0, and being public, any class can change it.
	 */
	public static int controlFlag = 0;

	/**
	 * Set once by the constructor and returned as is by getBrowserType.
	 */
	protected String browserType;
	/**
	 * Capability value chosen by the subclass; it is 0 when the one-argument constructor is used.
	 */
	protected int capabilities;
	protected boolean javaScriptEnabled = true;
	protected boolean enableCache = true;
	/**
	 * Created during field initialisation, before the constructor body runs, so the
	 * HistoryListener added there has an object to fill; getHistory returns this same instance.
	 */
	protected History browseHistory = new History();
	/**
	 * Raw Vector of the IDocument objects that addDocument appends; adding the same document twice
	 * stores it twice.
	 */
	protected Vector documents = new Vector();
	/**
	 * One manager per listener kind, with each add and remove method below delegating to the
	 * matching one, so each kind of listener has to be registered through its own method.
	 */
	protected BrowserManager browserManager = new BrowserManager();
	protected NetworkManager networkManager = new NetworkManager();
	protected WindowManager windowManager = new WindowManager();
	protected JavascriptManager javascriptManager = new JavascriptManager();
	protected MouseManager mouseManager = new MouseManager();
	protected KeyManager keyManager = new KeyManager();
	protected DOMManager domManager = new DOMManager();
	protected PromptManager promptManager = new PromptManager();

	protected NativeBrowserCanvas(String browserType) {
		this(browserType, 0);
	}

	protected NativeBrowserCanvas(String browserType, int capabilities) {
		this.browserType = browserType;
		this.capabilities = capabilities;
		// Runs on every construction, before the HistoryListener is registered.
		BrowserFactory.loadWRLibrary();
		// The HistoryListener is created inline and not kept, so no caller holds the object that
		// removeBrowserListener would need; history tracking lasts as long as the browser manager
		// does.
		addBrowserListener(new HistoryListener(browseHistory));
	}

	public String getBrowserType() {
		return browserType;
	}

	/**
	 * Returns the canvas itself, so callers can put the IBrowserCanvas straight into an AWT
	 * container.
	 */
	public Canvas getCanvas() {
		return this;
	}

	public History getHistory() {
		return browseHistory;
	}

	public void addDocument(IDocument document) {
		documents.add(document);
	}

	public void addBrowserListener(BrowserListener listener) {
		browserManager.addListener(listener);
	}

	public void addJavascriptListener(JavascriptListener listener) {
		javascriptManager.addListener(listener);
	}

	public void addNetworkListener(NetworkListener listener) {
		networkManager.addListener(listener);
	}

	/**
	 * Overloads rather than overrides Component.addMouseListener, because the parameter is the
	 * library's MouseListener type; plain AWT mouse listeners still go to Component's own list,
	 * not to mouseManager.
	 */
	public void addMouseListener(MouseListener listener) {
		mouseManager.addListener(listener);
	}

	/**
	 * Like addMouseListener, this overloads the AWT method; only the library's KeyListener type
	 * reaches keyManager.
	 */
	public void addKeyListener(KeyListener listener) {
		keyManager.addListener(listener);
	}

	public void addPrintListener(PrintListener listener) {
	}

	public void addWindowListener(WindowListener listener) {
		windowManager.addListener(listener);
	}

	public void addPromptListener(PromptListener p) {
		promptManager.addListener(p);
	}

	public void removeWindowListener(WindowListener listener) {
		windowManager.removeListener(listener);
	}

	public void removePrintListener(PrintListener listener) {
	}

	public void removeBrowserListener(BrowserListener listener) {
		browserManager.removeListener(listener);
	}

	public void removeJavascriptListener(JavascriptListener listener) {
		javascriptManager.removeListener(listener);
	}

	public void removeNetworkListener(NetworkListener listener) {
		networkManager.removeListener(listener);
	}

	public void removeMouseListener(MouseListener listener) {
		mouseManager.removeListener(listener);
	}

	public void removeKeyListener(KeyListener listener) {
		keyManager.removeListener(listener);
	}

	public void removePromptListener(PromptListener p) {
		promptManager.removeListener(p);
	}

	public void addDOMListener(DOMListener listener) {
		domManager.addListener(listener);
	}

	public void removeDOMListener(DOMListener listener) {
		domManager.removeListener(listener);
	}


	/**
	 * From here on every method is native; Java adds no checks, so null or out-of-range arguments
	 * reach native code unchanged.
	 */
	public native void reload();

	public native void refresh();

	public native void execCommand(int command, int option);

	/**
	 * All three take a requestId, but protocolOnStopRequest takes returnCode before requestId,
	 * while the other two take requestId last.
	 */
	public native void protocolOnStartRequest(int requestId, String mimeType);

	public native void protocolOnStopRequest(int returnCode, int requestId);

	public native void protocolOnDataAvailable(byte[] data, int requestId);

	/**
	 * Static natives are called on the class, not on a canvas, so they have no instance of their
	 * own to act on.
	 */
	public static native String getIEVersion();

	public static native String getDllPath();

	public static native void setKeyCodeState(int keyCode, int modifiers, boolean down);

	/**
	 * initPathsWithProfile takes the same four arguments as initPaths, plus a profile path.
	 */
	public static native void initPaths(String classPath, String mozillaPath, String userName, String licenseKey);

	public static native void initPathsWithProfile(String classPath, String mozillaPath, String userName,
			String licenseKey, String profilePath);

	public static native void setPOSTInterception(boolean enable);

	public static native boolean getPOSTinterception();

	public static native void blockMouseInput(boolean enable);

	public static native void setAllowKeyboardInput(boolean enable);

	public static native boolean getAllowKeyboardInput();

	public native String getProductName();

	public native String getVersion();

	public native String getMelraLixVersion();

	public native String getCompanyName();

	public native void copy();

	public native void cut();

	public native void selectAll();

	/**
	 * There are three loadURL overloads: a String, a java.net.URL, and a five-argument form that
	 * also carries a method code, POST bytes, extra headers and a user name.
	 */
	public native void loadURL(String URL);

	public native void loadURL(URL url);

	public native void stopLoad();

	/**
	 * The HTML can come as a String, a byte array or an InputStream, each paired with a URL
	 * string.
	 */
	public native void loadHTML(String HTML, String URL);

	public native void loadHTML(byte[] HTML, String URL);

	public native void loadHTML(InputStream htmlStream, String URL);

	public native boolean canGoBack();

	public native boolean canGoForward();

	public native void goBack();

	public native void goForward();

	public native String getTitle();

	public native String getURL();

	public native boolean isPopup();

	public native void showAboutBox();

	public native void enableProxy();

	public native void disableProxy();

	public native boolean isProxyEnabled();

	public native void disableHTTPSDialog(boolean disable);

	public native boolean getHTTPSDialog();

	public native boolean getdisableHTTPSDialog();

	/**
	 * Returns one proxy entry, selected by protocolFlag, as a ProxySetting; setProxyProtocol takes
	 * the same type.
	 */
	public native ProxySetting getProxyProtocol(int protocolFlag);

	public native void setProxyProtocol(ProxySetting ps);

	public native String getProxyBypasses();

	public native void setProxyBypasses(String s);

	public native void autoconfigureProxy(String url);

	public native void cancelSave();

	public native IDocument getDocument();

	public native void allowPopups(boolean allowPopups);

	public native boolean getAllowPopups();

	public native boolean getJavascriptEnabled();

	public native void saveToFile(String directory);

	public native void enableDefaultContextMenu(boolean enable);

	public native boolean getDefaultContextMenuStatus();

	public native boolean getHTMLEditingMode();

	public native boolean getPopupParentWindow();

	public native String[] getPrinterNames();

	public native void setHTMLEditingMode(boolean enableEditing);

	public native void EventsFireStatus(boolean enable);

	public native boolean getStatusBar();

	public native boolean isScrollBarsVisible();

	public native void loadURL(int method, String URL, byte[] postData, String extraHeaders, String username);

	public native void openFileWithApp(String fileName, String programName);

	public native void paste();

	public native void print(int options);

	public native void print(int options, String library);

	public native int printPreview();

	public native int savePageToBitmapImage(String filename, boolean saveContext);

	public native void setPopupParentWindow(boolean popupParentWindow);

	public native void showScrollBars(boolean show);

	public native void useDefaultProfile(boolean profile);

	/**
	 * setPrefProperty is overloaded by value type (boolean, int, String), and getBoolPrefProperty,
	 * getIntPrefProperty and getStringPrefProperty read those same three types back by name.
	 */
	public native void setPrefProperty(String pref, boolean value);

	public native void setPrefProperty(String pref, int value);

	public native void setPrefProperty(String pref, String value);

	public native void executeScript(String scriptName);

	public native String executeScriptWithReturn(String scriptName);

	/**
	 * There are three httpPOST overloads: a URL with a POST body string, and a file upload with a
	 * field name, with or without a file type.
	 */
	public native void httpPOST(String URL, String postData);

	public native void httpPOST(String address, File file, String fieldName, String fileType);

	public native void httpPOST(String address, File file, String fieldName);

	public native boolean getBoolPrefProperty(String prefName);

	public native int getIntPrefProperty(String prefName);

	public native String getStringPrefProperty(String prefName);

	/**
	 * This two-int method sits beside Component.setPreferredSize(Dimension) as an overload; it
	 * does not override it.
	 */
	public native void setPreferredSize(int x, int y);

	public native void addBlockedURL(String url);

	public native void removeBlockedURL(String url);

	public native String getSelectedText();

	public native void destroy();

	public native void enableJInternalFrame(JInternalFrame frame);

	public native void enableCookies();

	public native void disableCookies();

	public native boolean isCookiesEnabled();

	public native String makeImageUrl(BufferedImage image);

	public native void removeImage(String imageURL);

	public native BufferedImage saveToBufferedImage(boolean includeContext);

	public native void disableClipping(boolean disableClipping);

	public native boolean isDisableClipping();

	public native void grabFocus();

	/**
	 * getCookie and setCookie each come with and without an extra argument (a cookie name or a
	 * URL); deleteCookies takes none.
	 */
	public native String getCookie(String cookieName);

	public native String getCookie();

	public native void setCookie(String cookie);

	public native void setCookie(String cookie, String URL);

	public native void deleteCookies();

	public native void sendKeyPressToElement(int keycode, int types);

	public native IElement getElementAtCaretPosition(boolean selectAll);

	public native void increaseTextZoom();

	public native void decreaseTextZoom();

	public native boolean setHomeDirectory(String homeDirectory);

	public native String getHomeDirectory();

	public native void insertHTML(String HTML);

	/**
	 * The ProtocolListener goes straight to native code and no Java manager keeps it, so none of
	 * the remove methods above affect it.
	 */
	public native void registerProtocol(String protocol, ProtocolListener listener);

}
