/*
 * Holds the native view handle and nine listener managers of a Mac OS X browser canvas. The handle
 * is 0 until addNotify stores what createNSView returns, and the tasks in this package check
 * getHandle() for 0 before they call sendMessage. Event runnables deliver native reports through
 * the managers here. The load-intercept and prompt hooks take events whose flags listeners may
 * set, and then read those flags back. Listener add and remove calls only touch the managers, so
 * they work before the view exists.
 */
package com.melralix.osx;

import com.melralix.IBrowserCanvas;
import com.melralix.ProxySetting;
import com.melralix.dom.IElement;
import com.melralix.event.BrowserEvent;
import com.melralix.event.BrowserListener;
import com.melralix.event.DOMListener;
import com.melralix.event.JavascriptListener;
import com.melralix.event.KeyEvent;
import com.melralix.event.KeyListener;
import com.melralix.event.MouseListener;
import com.melralix.event.NetworkEvent;
import com.melralix.event.NetworkListener;
import com.melralix.event.PrintListener;
import com.melralix.event.PromptEvent;
import com.melralix.event.PromptListener;
import com.melralix.event.ProtocolEvent;
import com.melralix.event.ProtocolListener;
import com.melralix.event.WindowListener;
import com.melralix.event.internal.BrowserManager;
import com.melralix.event.internal.DOMManager;
import com.melralix.event.internal.JavascriptManager;
import com.melralix.event.internal.KeyManager;
import com.melralix.event.internal.MouseManager;
import com.melralix.event.internal.NetworkManager;
import com.melralix.event.internal.PromptManager;
import com.melralix.event.internal.ProtocolManager;
import com.melralix.event.internal.WindowManager;

import java.awt.Canvas;
import java.net.URL;

import javax.swing.JInternalFrame;

/**
 * Base of the Mac OS X browser canvases: the native view (Mozilla or Safari) is created by
 * createNSView() when the canvas is shown, and driven through sendMessage() from the control queue.
 * The listeners are kept here.
 */
public abstract class NativeBrowserCanvas extends Canvas implements IBrowserCanvas {
	protected ControlQueue domContext;
	/**
	 * This is 0 until addNotify runs, and every getter below returns this same value.
	 */
	protected int nativeView;
	/**
	 * Holds six slots, which initProxy fills; they stay null until it is called.
	 */
	protected ProxySetting[] proxyServers = new ProxySetting[6];
	protected boolean proxyEnabled;
	protected boolean javascriptEnabled;
	boolean alternateFlush = false;

	protected BrowserManager browserManager = new BrowserManager();
	protected NetworkManager networkManager = new NetworkManager();
	protected WindowManager listeners = new WindowManager();
	protected JavascriptManager javascriptManager = new JavascriptManager();
	protected MouseManager mouseManager = new MouseManager();
	protected KeyManager keyManager = new KeyManager();
	protected DOMManager domManager = new DOMManager();
	protected PromptManager promptManager = new PromptManager();
	protected ProtocolManager protocolManager = new ProtocolManager();

	protected NativeBrowserCanvas(ControlQueue queue) {
		this.domContext = queue;
	}

	/**
	 * Creates the native view, once.
	 * @return its handle
	 */
	public abstract int createNSView();

	/**
	 * super.addNotify() runs before createNSView(), so the canvas has its AWT peer when the view
	 * is made; until then getHandle() returns 0.
	 */
	public void addNotify() {
		super.addNotify();
		nativeView = createNSView();
	}

	/**
	 * Five getters, this one and the four below, return the same nativeView; the tasks use
	 * getHandle().
	 */
	int getHandle() {
		return nativeView;
	}

	int getNativePeer() {
		return nativeView;
	}

	int getNativeHandle() {
		return nativeView;
	}

	int getNativePointer() {
		return nativeView;
	}

	int getSafariBrowser() {
		return nativeView;
	}

	/**
	 * Replaces all six slots with new ProxySetting objects and tags each with a protocol value.
	 * The last value, 31, is the bitwise OR of the other five (2|1|4|8|16). The proxy is then
	 * turned off.
	 */
	protected void initProxy() {
		for (int i = 0; i < 6; i++) {
			proxyServers[i] = new ProxySetting();
		}
		proxyServers[0].setProtocol(2);
		proxyServers[1].setProtocol(1);
		proxyServers[2].setProtocol(4);
		proxyServers[3].setProtocol(8);
		proxyServers[4].setProtocol(16);
		proxyServers[5].setProtocol(31);
		proxyEnabled = false;
	}

	public void loadURL(URL url) {
		loadURL(url.toString());
	}

	/**
	 * Uses the page's current URL from getURL(); setCookie below does the same.
	 */
	public String getCookie() {
		return getCookie(getURL());
	}

	public void setCookie(String cookie) {
		setCookie(getURL(), cookie);
	}

	/**
	 * Both home-directory methods delegate to static BrowserFactory methods that take no canvas,
	 * so the value is not kept per canvas.
	 */
	public boolean setHomeDirectory(String homeDirectory) {
		return BrowserFactory.setHomeDirectory(homeDirectory);
	}

	public String getHomeDirectory() {
		return BrowserFactory.getHomeDirectory();
	}

	/**
	 * The listener is stored under the protocol name first; then the native side is asked to route
	 * that protocol.
	 */
	public void registerProtocol(String protocol, ProtocolListener listener) {
		protocolManager.addListener(protocol, listener);
		registerProtocolHandler(protocol);
	}

	/**
	 * The scheme is the text before the first colon. For example, "myapp:open?id=3" gives "myapp",
	 * which selects the listener stored by registerProtocol. The URL must contain a colon.
	 */
	void dispatchProtocolEvent(ProtocolEvent e) {
		String url = e.getURL();
		protocolManager.onOpen(url.substring(0, url.indexOf(':')), e);
	}

	public void addBrowserListener(BrowserListener listener) {
		browserManager.addListener(listener);
	}

	public void removeBrowserListener(BrowserListener listener) {
		browserManager.removeListener(listener);
	}

	public void addJavascriptListener(JavascriptListener listener) {
		javascriptManager.addListener(listener);
	}

	public void removeJavascriptListener(JavascriptListener listener) {
		javascriptManager.removeListener(listener);
	}

	public void addNetworkListener(NetworkListener listener) {
		networkManager.addListener(listener);
	}

	public void removeNetworkListener(NetworkListener listener) {
		networkManager.removeListener(listener);
	}

	public void addMouseListener(MouseListener listener) {
		mouseManager.addListener(listener);
	}

	public void removeMouseListener(MouseListener listener) {
		mouseManager.removeListener(listener);
	}

	public void addKeyListener(KeyListener listener) {
		keyManager.addListener(listener);
	}

	public void removeKeyListener(KeyListener listener) {
		keyManager.removeListener(listener);
	}

	/**
	 * Window listeners live in the field named listeners, and NewWindowRunnable fires them.
	 */
	public void addWindowListener(WindowListener listener) {
		listeners.addListener(listener);
	}

	public void removeWindowListener(WindowListener listener) {
		listeners.removeListener(listener);
	}

	public void addPromptListener(PromptListener listener) {
		promptManager.addListener(listener);
	}

	public void removePromptListener(PromptListener listener) {
		promptManager.removeListener(listener);
	}

	public void addDOMListener(DOMListener listener) {
		domManager.addListener(listener);
	}

	public void removeDOMListener(DOMListener listener) {
		domManager.removeListener(listener);
	}

	public void addPrintListener(PrintListener listener) {
	}

	public void removePrintListener(PrintListener listener) {
	}

	/**
	 * Asks the browser listeners whether a URL may load.
	 * @return true when a listener blocked it
	 */
	boolean shouldBlockLoad(BrowserEvent e) {
		// Listeners run first and may call blockLoad() on the event, as PageEventListener does for
		// its blocked URLs; the flag is read only after propogate returns.
		browserManager.propogate(browserManager.new BlockLoad(), e);
		return e.getBlockLoad();
	}

	/**
	 * Gives the same answer as shouldBlockLoad: true means a listener blocked the URL.
	 */
	boolean fireLoadIntercept(BrowserEvent e) {
		return shouldBlockLoad(e);
	}

	void fireHttpHeaders(NetworkEvent e) {
		networkManager.propogate(networkManager.new NetworkHttpInterceptHeaders(), e);
	}

	/**
	 * Works like shouldBlockLoad: the PromptDialog listeners run, then the event's block flag is
	 * returned, which is true when a listener blocked the dialog.
	 */
	public boolean promptOnPromptDialogPropogator(PromptEvent e) {
		promptManager.propogate(promptManager.new PromptDialog(), e);
		return e.getBlockPromptDialog();
	}

	/**
	 * The key event goes through the canvas's own AWT dispatch before the key listeners;
	 * dispatchKeyDown and dispatchKeyUp keep the same order.
	 */
	void dispatchKeyPress(KeyEvent e) {
		dispatchEvent(e);
		keyManager.propogate(keyManager.new OnKeyPress(), e);
	}

	void dispatchKeyDown(KeyEvent e) {
		dispatchEvent(e);
		keyManager.propogate(keyManager.new OnKeyDown(), e);
	}

	void dispatchKeyUp(KeyEvent e) {
		dispatchEvent(e);
		keyManager.propogate(keyManager.new OnKeyUp(), e);
	}

	public native boolean getdisableHTTPSDialog();

	public native void enableDefaultContextMenu(boolean enable);

	public native boolean getDefaultContextMenuStatus();

	public native boolean getBoolPrefProperty(String prefName);

	public native int getIntPrefProperty(String prefName);

	public native String getStringPrefProperty(String prefName);

	public native void setPreferredSize(int x, int y);

	public native boolean isCacheDisabled();

	public native String getSelectedText();

	public native void destroy();

	public native void enableJInternalFrame(JInternalFrame frame);

	public native void disableClipping(boolean disableClipping);

	public native boolean isDisableClipping();

	public native void grabFocus();

	public native String getCookie(String url);

	public native void setCookie(String url, String cookie);

	public native void deleteCookies();

	public native IElement getElementAtCaretPosition(boolean selectAll);

	public native void setPrintPageOrientation(int orientation);

	public native void increaseTextZoom();

	public native void decreaseTextZoom();

	public native void insertHTML(String HTML);

	/**
	 * Each task here calls this with its own message code and an argument that is null, a boxed
	 * Integer or Boolean, a String, or an Object[]. GetDomDoc passes its DOM operation code as the
	 * message.
	 */
	public native void sendMessage(int message, Object argument);

	public native void protocolOnStartRequest(int requestId, String mimeType);

	public native void protocolOnStopRequest(int returnCode, int requestId);

	public native void protocolOnDataAvailable(byte[] data, int requestId);

	native void registerProtocolHandler(String protocol);
}
