/*
 * Embeds a native browser widget in an AWT Canvas and exposes it through the IMozillaBrowserCanvas
 * API. Nearly every browser operation is wrapped in a task object and handed to the shared
 * ControlQueue. Query methods then read the value from the task's getResult, while commands return
 * right after scheduling. The native handle in mozptr is created on first paint or early in
 * addNotify, parked offscreen by removeNotify, put back by addNotify and zeroed by destroy.
 * Callbacks from the native side arrive through the dispatch and Propogator methods, which pass
 * events to one manager object per listener category, while the rest keeps the heavyweight canvas
 * in step with tabbed panes, internal frames and lightweight dialogs.
 */
package com.melralix.linux;

import com.melralix.History;
import com.melralix.IMozillaBrowserCanvas;
import com.melralix.ProxySetting;
import com.melralix.ScrollBarInfo;
import com.melralix.dom.IDocument;
import com.melralix.dom.IElement;
import com.melralix.dom.IRange;
import com.melralix.dom.linux.Document;
import com.melralix.event.BrowserEvent;
import com.melralix.event.BrowserListener;
import com.melralix.event.DOMEvent;
import com.melralix.event.DOMListener;
import com.melralix.event.HistoryListener;
import com.melralix.event.JavascriptEvent;
import com.melralix.event.JavascriptListener;
import com.melralix.event.KeyEvent;
import com.melralix.event.KeyListener;
import com.melralix.event.MouseEvent;
import com.melralix.event.MouseListener;
import com.melralix.event.NetworkEvent;
import com.melralix.event.NetworkListener;
import com.melralix.event.PrintListener;
import com.melralix.event.PromptEvent;
import com.melralix.event.PromptListener;
import com.melralix.event.ProtocolEvent;
import com.melralix.event.ProtocolListener;
import com.melralix.event.WindowEvent;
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

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Acts as its own focus listener and AWT event listener. It is also the internal-frame and
 * component listener for a frame passed to enableJInternalFrame, and the change listener for each
 * enclosing JTabbedPane found by attachToTabbedPane.
 */
public class MozillaBrowserCanvas extends Canvas
	implements IMozillaBrowserCanvas, FocusListener, AWTEventListener, InternalFrameListener,
	ComponentListener, ChangeListener {
	/**
	 * True between a focusGained and the next focusLost; eventDispatched forwards key presses to
	 * the native widget only while it is set.
	 */
	protected boolean hasFocus;
	/**
	 * Set by createOffscreen; the first paint then embeds the existing widget instead of spawning
	 * a new one.
	 */
	protected boolean isOffscreen = false;
	/**
	 * Registered with the default Toolkit in the constructor for focus events only, since mask 4
	 * is AWTEvent.FOCUS_EVENT_MASK.
	 */
	protected AwtEventForwarder mozAWTEventListener;
	protected boolean showSecurity;
	protected boolean javaScriptEnabled;
	protected boolean showScrollBars;
	/**
	 * Returned as is by getPreferredSize; setPreferredSize replaces the object rather than
	 * changing it.
	 */
	protected Dimension prefSize = new Dimension(200, 200);
	protected Vector blockedURLs = new Vector();
	/**
	 * Remembered so that dispatchDocumentStop can switch editing back on after each finished load.
	 */
	protected boolean inEditMode = false;
	protected final String COMPANY_NAME = decodeString("");
	protected final String PRODUCT_NAME = decodeString("");
	protected final String PRODUCT_VERSION = "";
	protected final String BROWSER_TYPE = decodeString("");
	protected ControlQueue controls;
	/**
	 * firstTime and firstTimeCreate both start true and are cleared by the first paint. addNotify
	 * walks up for tabbed panes only while firstTime is true, and spawns the widget early only
	 * while firstTimeCreate is true.
	 */
	protected boolean firstTime = true;
	protected boolean firstTimeCreate = true;
	/**
	 * True while removeNotify has moved the native widget offscreen and the next addNotify still
	 * has to run PutInCanvasTask.
	 */
	protected boolean offscreenFromRemoveNotify = false;
	/**
	 * Native browser handle from SpawnBrowserTask or spawnOffscreen; zero means no widget yet or
	 * already destroyed, and removeNotify takes its plain path then.
	 */
	protected int mozptr;
	protected boolean isDestroyed = false;
	/**
	 * Six slots whose protocol codes are set by initProxy: slot 0 holds 2, slot 1 holds 1, slots 2
	 * to 4 hold 4, 8 and 16, and slot 5 holds 31, which is 1+2+4+8+16.
	 */
	protected ProxySetting[] proxyServers = new ProxySetting[6];
	protected boolean proxyEnabled;
	protected boolean popupsOn;
	protected History browseHistory = new History();
	/**
	 * Static, so images from all canvases share one key space; see makeImageUrl.
	 */
	protected static HashMap imgmap = new HashMap();
	protected BrowserManager browserManager = new BrowserManager();
	protected NetworkManager networkManager = new NetworkManager();
	protected WindowManager windowManager = new WindowManager();
	protected JavascriptManager javascriptManager = new JavascriptManager();
	protected MouseManager mouseManager = new MouseManager();
	protected KeyManager keyManager = new KeyManager();
	protected DOMManager domManager = new DOMManager();
	protected PromptManager promptManager = new PromptManager();
	protected ProtocolManager protocolManager = new ProtocolManager();
	private boolean tabVisibilityPending = true;
	private boolean tabSelectionPending = true;
	/**
	 * Cleared once attachToTabbedPane finds the canvas outside a selected tab, so an outer pane
	 * can no longer show a canvas that an inner pane has hidden.
	 */
	boolean isFirstTabActivation = true;
	/**
	 * parentContainer and parentComponentIndex record where the canvas sat, so it can be swapped
	 * with a placeholder or panel and put back at the same index; -99 means the index has not been
	 * found yet.
	 */
	Container parentContainer;
	int parentComponentIndex = -99;
	/**
	 * Static counter that gives snapshot files different names across deactivations and across
	 * canvases.
	 */
	static int savedImageCount = 0;
	boolean isAttached = true;
	/**
	 * Image of the page shown in the canvas's slot while its internal frame is deactivated.
	 */
	JLabel placeholderLabel;
	LightWeightPanel lightWeightPanel;
	/**
	 * doneLightWeightDialog never lets this fall below zero.
	 */
	int lightWeightDialogCount = 0;
	/**
	 * Holds Document wrappers registered through addDocument, which getDocumentByPointer searches.
	 * Every DocumentLoad event empties it.
	 */
	protected Vector documents = new Vector();
	/**
	 * Visibility to restore when a tab containing the canvas is selected again; stateChanged
	 * captures it just before hiding the canvas.
	 */
	boolean wasVisibleBeforeHide = true;
	boolean isTabVisible = false;
	boolean isTabActive = false;
	public static int instanceCount;

	/**
	 * Replaces every slash or backslash after the given marker with the platform
	 * file separator.
	 */
	private static String normalizePath(String strRelative) {
		String strStart = decodeString("");

		// The marker is matched case-insensitively and iStart is left on its last character, so
		// the scan below begins just after it. For a marker of length 3 at index 4, iStart becomes
		// 6 and the first character examined is at 7. When the marker is absent iStart stays -1
		// and the whole string is scanned.
		int iStart = strRelative.toLowerCase().indexOf(strStart.toLowerCase());
		if (iStart >= 0) {
			iStart += strStart.length() - 1;
		}
		char[] charactersRelative = strRelative.toCharArray();
		boolean advance = !MozillaPopupLinux.debugMode;
		// Each pass moves one character forward and returns the rebuilt string once the end is
		// passed, so an input that ends with the marker comes back unchanged.
		while (true) {
			if (advance) {
				iStart++;
				if (iStart >= charactersRelative.length) {
					return new String(charactersRelative);
				}
			}
			char c = charactersRelative[iStart];
			if ((c == '/') || (c == '\\')) {
				charactersRelative[iStart] = File.separatorChar;
			}
			advance = true;
		}
	}

	public void setOffscreenCanvasSize(int width, int height) {
	}

	public void setPrintPageOrientation(int radioButtonValue) {
	}

	public void loadURL(URL url) {
		loadURL(url.toString());
	}

	/**
	 * Only wires listeners and local state and schedules setup tasks; the native widget itself is
	 * created later by paint or addNotify.
	 */
	MozillaBrowserCanvas(ControlQueue controls) {
		boolean decodeTest = MozillaPopupLinux.debugMode;
		this.blockedURLs = new Vector();
		this.controls = controls;
		addComponentListener(new CanvasComponentListener(this));
		this.popupsOn = true;
		// browseHistory is replaced before the HistoryListener is built, so the listener and
		// getHistory work on the same History object.
		this.browseHistory = new History();
		addBrowserListener(new HistoryListener(this.browseHistory));
		addBrowserListener(new PageStateListener(this));
		// The canvas listens to its own focus only when BrowserFactory.resourceName matches a
		// fixed name; focusGained and grabFocus test the same condition.
		if (BrowserFactory.resourceName.equals(decodeString(""))) {
			addFocusListener(this);
		}
		this.mozAWTEventListener = new AwtEventForwarder(this, this.controls);
		Toolkit.getDefaultToolkit().addAWTEventListener(this.mozAWTEventListener, 4L);
		initProxy();
		// Goes through the setter, so the native side receives a SetJavascriptEnabledTask as well
		// as the local flag being set.
		setJavascriptEnabled(true);
		this.showSecurity = true;
		this.showScrollBars = true;
		repaint();
		if (decodeTest) {
			instanceCount += 1;
		}
	}

	/**
	 * SetFocusTask with 1 gives the native widget focus; focusLost uses 0 to take it away.
	 */
	public void focusGained(FocusEvent e) {
		if (!BrowserFactory.resourceName.equals(decodeString(""))) {
			requestFocus();
		}

		ResultTask sf = new SetFocusTask(this, 1);
		// On the control queue's own thread the task is run inline through task(null) instead of
		// being queued. In both cases getResult is read before hasFocus is set.
		if (Thread.currentThread() == this.controls) {
			sf.task(null);
			if (MozillaPopupLinux.debugMode)
				this.controls.schedule(sf);
		} else {
			this.controls.schedule(sf);
		}
		sf.getResult();
		this.hasFocus = true;
	}

	public void focusLost(FocusEvent e) {
		try {
			// Native focus is cleared when a real opposite component is known, when the event is
			// null, or when resourceName matches the fixed name.
			if ((e != null) && (e.getOppositeComponent() != null)) {
				ResultTask sf = new SetFocusTask(this, 0);
				this.controls.schedule(sf);
				sf.getResult();
				this.hasFocus = false;

				if (!MozillaPopupLinux.debugMode) {
					return;
				}
			}
			if ((e == null) || (BrowserFactory.resourceName.equals(decodeString("")))) {
				ResultTask sf = new SetFocusTask(this, 0);
				this.controls.schedule(sf);
				sf.getResult();
				this.hasFocus = false;
			}

		} catch (NoSuchMethodError noe) {
			// Reached on runtimes whose FocusEvent has no getOppositeComponent; focus is then
			// cleared unconditionally.
			ResultTask sf = new SetFocusTask(this, 0);
			this.controls.schedule(sf);
			sf.getResult();
			this.hasFocus = false;
		}
	}

	/**
	 * destroy is guarded by isDestroyed, so running it here after an explicit destroy does nothing
	 * more.
	 */
	protected void finalize() throws Throwable {
		destroy();
		super.finalize();
	}

	public void paint(Graphics g) {
		boolean decodeTest = MozillaPopupLinux.debugMode;
		// Only the first paint does native setup. A normal canvas spawns the widget through
		// SpawnBrowserTask, stores the returned Integer handle and returns after pushing its size.
		if (this.firstTimeCreate) {
			if (!this.isOffscreen) {
				SpawnBrowserTask spawnBrowser = new SpawnBrowserTask(this);
				this.controls.schedule(spawnBrowser);
				this.mozptr = ((Integer) spawnBrowser.getResult()).intValue();
				if (!decodeTest) {
					this.firstTime = false;
					this.firstTimeCreate = false;
					setSize(getWidth(), getHeight());
					return;
				}
			}
			// Reached on the first paint of an offscreen canvas. The existing widget is embedded,
			// then the nearest Window ancestor gets a CanvasCloseListener; a canvas with no Window
			// ancestor gets none.
			PutInCanvasTask putInCanvasTask = new PutInCanvasTask(this);
			this.controls.schedule(putInCanvasTask);
			putInCanvasTask.getResult();
			Container parent = getParent();
			boolean parentFound = !decodeTest;
			while (true) {
				if (parentFound && ((parent == null) || ((parent instanceof Window)))) {
					if ((parent instanceof Window)) {
						((Window) parent).addWindowListener(new CanvasCloseListener(this));
					}
					break;
				}
				parent = parent.getParent();
				parentFound = true;
			}
		}

		this.firstTime = false;
		this.firstTimeCreate = false;
		// Every later paint re-sends the current size, which setSize turns into a ResizeTask when
		// both sides are positive.
		setSize(getWidth(), getHeight());
	}

	/**
	 * Calls the native library directly rather than through the queue, and marks the canvas so
	 * paint embeds this handle instead of spawning one.
	 */
	void createOffscreen() {
		this.isOffscreen = true;
		this.mozptr = NativeMozillaLibrary.spawnOffscreen();
	}

	int getNativePointer() {
		return this.mozptr;
	}

	public String getCompanyName() {
		return decodeString("");
	}

	public String getVersion() {
		return BrowserFactory.getMelralixVersion();
	}

	public String getMelraLixVersion() {
		// Builds two lines, each a fixed label, a version and a newline: the first uses
		// getMozillaVersion, the second getVersion.
		return new StringBuffer(decodeString("")).append(getMozillaVersion()).append("\n")
				.append(decodeString("")).append(getVersion()).append("\n").toString();
	}

	public String getProductName() {
		return decodeString("");
	}

	public String getBrowserType() {
		return decodeString("");
	}

	public void setSize(int width, int height) {
		// A zero or negative dimension is ignored entirely, so neither the AWT size nor the native
		// size changes; for 640 by 0 nothing is scheduled.
		if ((width > 0) && (height > 0)) {
			super.setSize(width, height);
			this.controls.schedule(new ResizeTask(this, width, height));
		}
	}

	public void loadURL(String url) {
		this.controls.schedule(new LoadUrlTask(this, url));
	}

	public void stopLoad() {
		this.controls.schedule(new StopLoadTask(this));
	}

	public boolean canGoBack() {
		// Query methods like this one schedule a task and unwrap its getResult; here the value is
		// a Boolean.
		CanGoBackTask cgb = new CanGoBackTask(this);
		this.controls.schedule(cgb);
		return ((Boolean) cgb.getResult()).booleanValue();
	}

	public boolean canGoForward() {
		CanGoForwardTask cgf = new CanGoForwardTask(this);
		this.controls.schedule(cgf);
		return ((Boolean) cgf.getResult()).booleanValue();
	}

	public void goBack() {
		this.controls.schedule(new GoBackTask(this));
	}

	public void goForward() {
		this.controls.schedule(new GoForwardTask(this));
	}

	public void reload(int reloadType) {
		this.controls.schedule(new ReloadTask(this, reloadType));
	}

	public String getTitle() {
		GetTitleTask gt = new GetTitleTask(this);
		this.controls.schedule(gt);
		return (String) gt.getResult();
	}

	public String getURL() {
		GetUrlTask getUrl = new GetUrlTask(this);
		this.controls.schedule(getUrl);
		return (String) getUrl.getResult();
	}

	public void copy() {
		// grabFocus runs before the edit task is queued; selectAll, cut and paste follow the same
		// order.
		grabFocus();
		this.controls.schedule(new CopyTask(this));
	}

	public void selectAll() {
		grabFocus();
		this.controls.schedule(new SelectAllTask(this));
	}

	public void cut() {
		grabFocus();
		this.controls.schedule(new CutTask(this));
	}

	public void loadHTML(byte[] bytes, String baseURL) {
		try {
			// Decodes with the platform default charset. Any exception is swallowed, so a failed
			// load gives the caller no sign.
			loadHTML(new String(bytes), baseURL);
		} catch (Exception e) {
		}
	}

	public void loadHTML(InputStream is, String strRelative) {
		try {
			// Reads in 4096-byte chunks until read returns -1. The stream is left open for the
			// caller, and a read error drops the whole load silently.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = is.read(buffer)) != -1;)
				bytes.write(buffer, 0, n);
			loadHTML(bytes.toByteArray(), strRelative);
		} catch (Exception e) {
		}
	}

	public void loadHTML(String html, String strRelative) {
		// The base path goes through normalizePath before it reaches the task.
		this.controls.schedule(new LoadHtmlTask(this, html, normalizePath(strRelative)));
	}

	public void print(int mode) {
		this.controls.schedule(new PrintTask(this, mode));
	}

	public boolean isPopup() {
		return false;
	}

	public void showAboutBox() {
		this.controls.schedule(new ShowAboutBoxTask(this));
	}

	public void enableCookies() {
		// Cookie mode 1 enables and 3 disables. isCookiesEnabled treats every mode except 3 as
		// enabled, so a mode of 2 counts as enabled.
		setCookieMode(1);
	}

	public void disableCookies() {
		setCookieMode(3);
	}

	public boolean isCookiesEnabled() {
		return getCookieMode() == 3 ? false : true;
	}

	public History getHistory() {
		return this.browseHistory;
	}

	protected void initProxy() {
		boolean decodeTest = MozillaPopupLinux.debugMode;

		boolean copying = !decodeTest;

		int i = 0;
		while (!copying || i < 6) {
			this.proxyServers[i] = new ProxySetting();

			i++;
			copying = true;
		}
		// Each slot's protocol code has to agree with the index mapping used by getProxyProtocol
		// and setProxyProtocol.
		this.proxyServers[0].setProtocol(2);
		this.proxyServers[1].setProtocol(1);
		this.proxyServers[2].setProtocol(4);
		this.proxyServers[3].setProtocol(8);
		this.proxyServers[4].setProtocol(16);
		this.proxyServers[5].setProtocol(31);
		// The proxy stays off until enableProxy is called; no task is sent here.
		this.proxyEnabled = false;
		if (instanceCount != 0) {
			MozillaPopupLinux.debugMode = (!decodeTest);
		}
	}

	public void enableProxy() {
		// Uses the same 1 and 3 codes as the cookie mode. isProxyEnabled reports only this local
		// flag, not the native state.
		this.controls.schedule(new SetProxyEnabledTask(this, 1));
		this.proxyEnabled = true;
	}

	public void disableProxy() {
		this.controls.schedule(new SetProxyEnabledTask(this, 3));
		this.proxyEnabled = false;
	}

	public boolean isProxyEnabled() {
		return this.proxyEnabled;
	}

	/**
	 * Maps a protocol code to its slot: 1 to slot 1, 2 to slot 0, and 4, 8 and 16 to slots 2 to 4.
	 * Any other code, including 31, reads slot 5, and the caller receives a new ProxySetting built
	 * from that slot.
	 */
	public ProxySetting getProxyProtocol(int proxyID) {
		switch (proxyID) {
		case 1:
			return new ProxySetting(this.proxyServers[1]);
		case 2:
			return new ProxySetting(this.proxyServers[0]);
		case 4:
			return new ProxySetting(this.proxyServers[2]);
		case 8:
			return new ProxySetting(this.proxyServers[3]);
		case 16:
			return new ProxySetting(this.proxyServers[4]);
		}
		return new ProxySetting(this.proxyServers[5]);
	}

	public void setProxyProtocol(ProxySetting proxy) {
		boolean decodeTest = MozillaPopupLinux.debugMode;
		// With MozillaPopupLinux.debugMode false, each case stores into its own slot and stops.
		// Code 31 fills all six slots from the given setting, then resets each slot's protocol
		// code, so slot 0 still reports 2. An unknown code changes no slot, but the task below is
		// still scheduled with the caller's setting.
		switch (proxy.getProtocol()) {
		case 2:
			this.proxyServers[0] = new ProxySetting(proxy);
			if (!decodeTest) {
				break;
			}

		case 1:
			this.proxyServers[1] = new ProxySetting(proxy);
			if (!decodeTest) {
				break;
			}

		case 4:
			this.proxyServers[2] = new ProxySetting(proxy);
			if (!decodeTest) {
				break;
			}

		case 8:
			this.proxyServers[3] = new ProxySetting(proxy);
			if (!decodeTest) {
				break;
			}

		case 16:
			this.proxyServers[4] = new ProxySetting(proxy);
			if (!decodeTest) {
				break;
			}

		case 31:
			boolean copying = !decodeTest;

			int i = 0;
			while (!copying || i < 6) {
				this.proxyServers[i] = new ProxySetting(proxy);

				i++;
				copying = true;
			}
			this.proxyServers[0].setProtocol(2);
			this.proxyServers[1].setProtocol(1);
			this.proxyServers[2].setProtocol(4);
			this.proxyServers[3].setProtocol(8);
			this.proxyServers[4].setProtocol(16);
			this.proxyServers[5].setProtocol(31);
		}

		this.controls.schedule(new SetProxyProtocolTask(this, proxy));
	}

	protected void saveProxyFile() {
	}

	public String getProxyBypasses() {
		GetProxyBypassesTask gpb = new GetProxyBypassesTask(this);
		this.controls.schedule(gpb);
		return (String) gpb.getResult();
	}

	public void setProxyBypasses(String pBypasses) {
		this.controls.schedule(new SetProxyBypassesTask(this, pBypasses));
	}

	public void autoconfigureProxy(String preferences) {
		this.controls.schedule(new AutoconfigureProxyTask(this, preferences));
	}

	public void setJavascriptEnabled(boolean enabled) {
		this.javaScriptEnabled = enabled;
		this.controls.schedule(new SetJavascriptEnabledTask(this, enabled));
	}

	public boolean getJavascriptEnabled() {
		return this.javaScriptEnabled;
	}

	/**
	 * Each call builds a new Document wrapper around the native pointer; the wrapper is not added
	 * to documents here.
	 */
	public IDocument getDocument() {
		GetDocumentTask getDom = new GetDocumentTask(this);
		this.controls.schedule(getDom);
		int pointer = ((Integer) getDom.getResult()).intValue();
		return new Document(pointer, this.controls, this);
	}

	public void addBrowserListener(BrowserListener bl) {
		this.browserManager.addListener(bl);
	}

	public void removeBrowserListener(BrowserListener bl) {
		this.browserManager.removeListener(bl);
	}

	public void addJavascriptListener(JavascriptListener jl) {
		this.javascriptManager.addListener(jl);
	}

	public void removeJavascriptListener(JavascriptListener jl) {
		this.javascriptManager.removeListener(jl);
	}

	public void addWindowListener(WindowListener wl) {
		this.windowManager.addListener(wl);
	}

	public void removeWindowListener(WindowListener wl) {
		this.windowManager.removeListener(wl);
	}

	public void addNetworkListener(NetworkListener nl) {
		this.networkManager.addListener(nl);
	}

	public void removeNetworkListener(NetworkListener nl) {
		this.networkManager.removeListener(nl);
	}

	public void addMouseListener(MouseListener ml) {
		this.mouseManager.addListener(ml);
	}

	public void removeMouseListener(MouseListener ml) {
		this.mouseManager.removeListener(ml);
	}

	public void addKeyListener(KeyListener kl) {
		this.keyManager.addListener(kl);
	}

	public void removeKeyListener(KeyListener kl) {
		this.keyManager.removeListener(kl);
	}

	public void saveToFile(String newFileName) {
		// Any existing file at the target path is deleted before the save task is queued.
		newFileName = normalizePath(newFileName);
		File outputFile = new File(newFileName);
		if (outputFile.exists()) {
			outputFile.delete();
		}
		this.controls.schedule(new SaveToFileTask(this, newFileName));
	}

	public boolean findInPage(String searchString, boolean matchCase, boolean searchBack, boolean loopSearch) {
		FindInPageTask fip = new FindInPageTask(this, searchString, matchCase, searchBack, loopSearch, false);
		this.controls.schedule(fip);
		// The native search returns 1 on a match, and any other value means not found. A
		// FOCUS_GAINED (1004) event is then passed to focusGained so the browser takes native
		// focus back.
		int found = ((Integer) fip.getResult()).intValue();
		focusGained(new FocusEvent(this, 1004));
		if (found == 1) {
			return true;
		}
		return false;
	}

	public boolean findInPage(String searchString, boolean matchCase, boolean searchBack, boolean loopSearch,
			boolean highlightAll) {
		FindInPageTask fip = new FindInPageTask(this, searchString, matchCase, searchBack, loopSearch, highlightAll);
		this.controls.schedule(fip);
		int found = ((Integer) fip.getResult()).intValue();
		focusGained(new FocusEvent(this, 1004));
		if (found == 1) {
			return true;
		}
		return false;
	}

	public void setHTMLEditingMode(boolean editable) {
		this.inEditMode = editable;
		this.controls.schedule(new SwitchEditingModeTask(this, editable));
	}

	public void setCookieMode(int mode) {
		this.controls.schedule(new SetCookieModeTask(this, mode));
	}

	public int getCookieMode() {
		GetCookieModeTask cookieMode = new GetCookieModeTask(this);
		this.controls.schedule(cookieMode);
		return ((Integer) cookieMode.getResult()).intValue();
	}

	/**
	 * Prompt listeners run first and may mark the event; the method returns whatever block flag
	 * they left.
	 */
	public boolean promptOnPromptDialogPropogator(PromptEvent pe) {
		this.promptManager.propogate(this.promptManager.new PromptDialog(), pe);
		return pe.getBlockPromptDialog();
	}

	/**
	 * The returned flag is whatever getBlockLoad reports after every BlockLoad listener has run.
	 */
	boolean dispatchBlockLoad(BrowserEvent be) {
		this.browserManager.propogate(this.browserManager.new BlockLoad(), be);
		return be.getBlockLoad();
	}

	void dispatchURLChange(BrowserEvent be) {
		this.browserManager.propogate(this.browserManager.new URLChange(), be);
	}

	void dispatchTitleChange(BrowserEvent be) {
		this.browserManager.propogate(this.browserManager.new TitleChange(), be);
	}

	void dispatchLinkChange(BrowserEvent be) {
		this.browserManager.propogate(this.browserManager.new LinkChange(), be);
	}

	void dispatchBeforeNavigate(BrowserEvent be) {
		this.browserManager.propogate(this.browserManager.new BeforeNavigate(), be);
	}

	void dispatchNavigationCanceled(BrowserEvent be) {
		this.browserManager.propogate(this.browserManager.new NavigationCanceled(), be);
	}

	void dispatchStatusChange(JavascriptEvent je) {
		this.javascriptManager.propogate(this.javascriptManager.new StatusChange(), je);
	}

	void dispatchProgressChange(NetworkEvent ne) {
		this.networkManager.propogate(this.networkManager.new ProgressChange(), ne);
	}

	void dispatchDocumentLoad(NetworkEvent ne) {
		// Cached Document wrappers belong to the previous page, so the list is cleared before
		// DocumentLoad listeners run.
		this.documents.clear();
		this.networkManager.propogate(this.networkManager.new DocumentLoad(), ne);
	}

	void dispatchDocumentStop(NetworkEvent ne) {
		this.networkManager.propogate(this.networkManager.new DocumentStop(), ne);
		// Editing mode is re-sent after each DocumentStop while inEditMode is true, so every newly
		// loaded page gets it.
		if (this.inEditMode) {
			this.controls.schedule(new SwitchEditingModeTask(this, true));
		}
	}

	void dispatchNetworkStatus(NetworkEvent ne) {
		this.networkManager.propogate(this.networkManager.new NetworkStatus(), ne);
	}

	void dispatchNetworkError(NetworkEvent ne) {
		this.networkManager.propogate(this.networkManager.new NetworkError(), ne);
	}

	void dispatchHttpResponse(NetworkEvent ne) {
		this.networkManager.propogate(this.networkManager.new NetworkHttpResponse(), ne);
	}

	public void domKeyDownPropogator(KeyEvent ke) {
		// The event is first dispatched through this AWT component, then to the registered key
		// listeners; the mouse propagators below use the same order.
		dispatchEvent(ke);
		this.keyManager.propogate(this.keyManager.new OnKeyDown(), ke);
	}

	public void domKeyUpPropogator(KeyEvent ke) {
		dispatchEvent(ke);
		this.keyManager.propogate(this.keyManager.new OnKeyUp(), ke);
	}

	public void domKeyPressPropogator(KeyEvent ke) {
		dispatchEvent(ke);
		this.keyManager.propogate(this.keyManager.new OnKeyPress(), ke);
	}

	public void domClickPropogator(MouseEvent me) {
		dispatchEvent(me);
		this.mouseManager.propogate(this.mouseManager.new OnClick(), me);
	}

	public void domDblClickPropogator(MouseEvent me) {
		dispatchEvent(me);
		this.mouseManager.propogate(this.mouseManager.new OnDoubleClick(), me);
	}

	public void domMouseDownPropogator(MouseEvent me) {
		dispatchEvent(me);
		this.mouseManager.propogate(this.mouseManager.new OnMouseDown(), me);
	}

	public void domMouseUpPropogator(MouseEvent me) {
		dispatchEvent(me);
		this.mouseManager.propogate(this.mouseManager.new OnMouseUp(), me);
	}

	public void domMouseMovePropogator(MouseEvent me) {
		// Mouse moves go only through AWT dispatch; no mouse-listener callback is made for them.
		dispatchEvent(me);
	}

	void dispatchNewWindow(WindowEvent we, MozillaPopupLinux bc) {
		// With no window listeners the canvas itself sizes the new popup to the requested width
		// and height and stops there when debugMode is false. Otherwise listeners receive
		// NewWindow and handle sizing themselves.
		if (this.windowManager.noListeners()) {
			bc.resize(we.getWidth(), we.getHeight());
			if (!MozillaPopupLinux.debugMode) {
				return;
			}
		}

		this.windowManager.propogate(this.windowManager.new NewWindow(), we);
	}

	void dispatchWindowResize(WindowEvent we) {
		this.windowManager.propogate(this.windowManager.new WindowResize(), we);
	}

	void dispatchCheckBoxChecked(DOMEvent de) {
		this.domManager.propogate(this.domManager.new CheckBoxChecked(), de);
	}

	void dispatchCheckBoxUnchecked(DOMEvent de) {
		this.domManager.propogate(this.domManager.new CheckBoxUnchecked(), de);
	}

	void dispatchRadioSelected(DOMEvent de) {
		this.domManager.propogate(this.domManager.new RadioSelected(), de);
	}

	void dispatchInputTextChanged(DOMEvent de) {
		this.domManager.propogate(this.domManager.new InputTextChanged(), de);
	}

	void dispatchButtonClicked(DOMEvent de) {
		this.domManager.propogate(this.domManager.new ButtonClicked(), de);
	}

	void dispatchHttpInterceptHeaders(NetworkEvent ne) {
		this.networkManager.propogate(this.networkManager.new NetworkHttpInterceptHeaders(), ne);
	}

	public void allowPopups(boolean allow) {
		this.popupsOn = allow;
	}

	public boolean getAllowPopups() {
		return this.popupsOn;
	}

	public void cancelSave() {
	}

	public void eventDispatched(AWTEvent e) {
		boolean decodeTest = MozillaPopupLinux.debugMode;
		// Assumes the event is a key event. 401 is KeyEvent.KEY_PRESSED, so while focused each
		// press is copied into a ForwardKeyEventTask and handling ends.
		java.awt.event.KeyEvent ke = (java.awt.event.KeyEvent) e;
		if ((this.hasFocus) && (ke.getID() == 401)) {
			this.controls.schedule(new ForwardKeyEventTask(this, ke.getID(), ke.getKeyCode(), ke.getModifiers(),
					ke.getWhen(), ke.getKeyChar()));
			if (!decodeTest) {
				return;
			}
		}
		// Otherwise, when a system property starts with a fixed prefix and the event came from
		// this canvas, a copy is sent to the focus owner of the nearest Window ancestor, provided
		// that owner is a JComponent.
		if ((System.getProperty(decodeString("")).startsWith(decodeString(""))) && (ke.getSource() == this)) {
			Component parent = getParent();
			boolean parentFound = !decodeTest;
			while (true) {
				if (parentFound && ((parent == null) || ((parent instanceof Window)))) {
					if ((parent instanceof Window)) {
						Component comp = ((Window) parent).getFocusOwner();
						if ((comp instanceof JComponent)) {
							java.awt.event.KeyEvent ke2 = new java.awt.event.KeyEvent(comp, ke.getID(), ke.getWhen(),
									ke.getModifiers(), ke.getKeyCode(), ke.getKeyChar());
							((JComponent) comp).dispatchEvent(ke2);
						}
					}
					break;
				}
				parent = parent.getParent();
				parentFound = true;
			}
		}
	}

	public void setLicense(String name, String key) {
		// A null name is rejected before the native registration call; the key is passed through
		// as given.
		if (name == null) {
			throw new NullPointerException();
		}
		NativeMozillaLibrary.setRegistration(name, key);
	}

	public void addPrintListener(PrintListener pl) {
	}

	public void removePrintListener(PrintListener pl) {
	}

	public void enableDefaultContextMenu(boolean enabled) {
	}

	public boolean getDefaultContextMenuStatus() {
		return false;
	}

	public byte[] getFullBinaryPOSTData() {
		return null;
	}

	public boolean getHTMLEditingMode() {
		return this.inEditMode;
	}

	public boolean getPopupParentWindow() {
		return false;
	}

	public String[] getPrinterNames() {
		return null;
	}

	public void EventsFireStatus(boolean fire) {
	}

	public Canvas getCanvas() {
		return this;
	}

	public boolean getStatusBar() {
		return false;
	}

	public boolean isDebugMessages() {
		return false;
	}

	public boolean isScrollBarsVisible() {
		return this.showScrollBars;
	}

	public void loadURL(int flags, String url, byte[] pData, String headers, String referer) {
		if (pData == null) {
			// A null body becomes an empty array, so the task always receives one.
			pData = "".getBytes();
		}
		this.controls.schedule(new LoadUrlWithPostTask(this, flags, url, pData, headers, referer));
	}

	public void openFileWithApp(String filePath, String application) {
	}

	public void paste() {
		grabFocus();
		this.controls.schedule(new PasteTask(this));
	}

	public void print(int flags, String printerName) {
	}

	public int printPreview() {
		return 0;
	}

	public int savePageToBitmapImage(String file, boolean entirePage) {
		// The path is normalized first. After the result is read the method returns 1 whatever
		// that result was.
		SavePageToBitmapTask spbi = new SavePageToBitmapTask(this, normalizePath(file), entirePage);
		this.controls.schedule(spbi);
		spbi.getResult();
		return 1;
	}

	public void saveToFile(String newFileName, String docName, boolean dlgBox) {
		// docName and dlgBox are not used. The path is normalized here and again inside
		// saveToFile, which leaves already replaced separators as they are.
		saveToFile(normalizePath(newFileName));
	}

	public void setDebugMessages(boolean flag) {
	}

	public void setPopupParentWindow(boolean isPopup) {
	}

	public void setStatusBar(boolean enabled) {
	}

	public void showScrollBars(boolean showScrollBars) {
		this.showScrollBars = showScrollBars;
		this.controls.schedule(new SetShowScrollBars(this, showScrollBars));
	}

	public void useDefaultProfile(boolean flag) {
	}

	public String getMozillaVersion() {
		return decodeString("");
	}

	public Dimension getMinimumSize() {
		return new Dimension(1, 1);
	}

	public Dimension getPreferredSize() {
		return this.prefSize;
	}

	public boolean getHTTPSDialog() {
		return this.showSecurity;
	}

	public void disableHTTPSDialog(boolean disabled) {
		this.showSecurity = (!disabled);
		this.controls.schedule(new SetHttpsDialogTask(this, disabled));
	}

	public void setPrefProperty(String property, boolean value) {
		// One property name, matched case-insensitively, is stored in
		// BrowserFactory.boolPrefOverride instead of being sent to the native preferences.
		if (decodeString("").equalsIgnoreCase(property)) {
			BrowserFactory.boolPrefOverride = value;
			if (!MozillaPopupLinux.debugMode)
				return;
		}
		this.controls.schedule(new SetPrefPropertyTask(this, property, value));
	}

	public void setPrefProperty(String property, int value) {
		this.controls.schedule(new SetPrefIntTask(this, property, value));
	}

	public void setPrefProperty(String property, String value) {
		// Same pattern for string preferences: one name updates BrowserFactory.dllName instead of
		// going to the native side.
		if (decodeString("").equalsIgnoreCase(property)) {
			BrowserFactory.dllName = value;
			if (!MozillaPopupLinux.debugMode)
				return;
		}
		this.controls.schedule(new SetPrefStringTask(this, property, value));
	}

	public String makeImageUrl(BufferedImage img) {
		// The key is the map size at insertion time, so the first image gets 0 and the next 1; the
		// returned URL text is that number in decimal.
		Integer key = new Integer(imgmap.size());
		imgmap.put(key, img);
		this.controls.schedule(new MakeImageUrlTask(this, key, img));
		return key.toString();
	}

	public void executeScript(String script) {
		this.controls.schedule(new ExecuteScriptTask(this, script));
	}

	public ScrollBarInfo getScrollBarInfo() {
		GetScrollBars gcsyp = new GetScrollBars(this);
		this.controls.schedule(gcsyp);
		return (ScrollBarInfo) gcsyp.getResult();
	}

	public void scrollToY(int y) {
		this.controls.schedule(new ScrollToY(this, y));
	}

	public void scrollToX(int x) {
		this.controls.schedule(new ScrollToX(this, x));
	}

	public void removeImage(String imageURL) {
	}

	public void httpPOST(String url, String data) {
		try {
			// The body is encoded with the platform default charset and sent with no extra
			// headers; a failure only prints a message.
			loadURL(0, url, data.getBytes(), "", decodeString(""));
		} catch (Exception e) {
			System.out.println(decodeString(""));
		}
	}

	public void httpPOST(String url, File file, String nameThing) {
		httpPOST(url, file, normalizePath(nameThing), "");
	}

	public void httpPOST(String url, File file, String nameThing, String moreHeaders) {
		boolean decodeTest = MozillaPopupLinux.debugMode;
		try {
			String lineBreak = decodeString("");
			String formField = new String();
			// Extra headers, if any, go ahead of the part header, wrapped in their fixed fragments
			// and a line break.
			if (moreHeaders.length() != 0) {
				formField = new StringBuffer(String.valueOf(formField)).append(decodeString("")).append(lineBreak)
						.toString();
				formField = new StringBuffer(String.valueOf(formField)).append(decodeString("")).toString();
				formField = new StringBuffer(String.valueOf(formField)).append(moreHeaders).toString();
			}
			// Builds the part header from fixed fragments, the normalized field name and the
			// file's name, then encodes it with a fixed charset.
			formField = new StringBuffer(String.valueOf(formField)).append(decodeString("")).append(lineBreak)
					.toString();
			formField = new StringBuffer(String.valueOf(formField)).append(decodeString("")).toString();
			formField = new StringBuffer(String.valueOf(formField)).append(normalizePath(nameThing)).toString();
			formField = new StringBuffer(String.valueOf(formField)).append(decodeString("")).append(file.getName())
					.append(decodeString("")).toString();
			formField = new StringBuffer(String.valueOf(formField)).append(decodeString("")).toString();
			byte[] formBytes = formField.getBytes(decodeString(""));
			FileInputStream fis = new FileInputStream(file);
			BufferedInputStream bufStr = new BufferedInputStream(fis);
			// The file is sized with available() and read fully into one array, then all three
			// streams are closed.
			int fileSize = bufStr.available();
			DataInputStream inputDatas = new DataInputStream(bufStr);
			byte[] inData = new byte[fileSize];
			inputDatas.readFully(inData);
			inputDatas.close();
			bufStr.close();
			fis.close();
			String endString = decodeString("");
			// The body is header bytes, then file bytes, then end-marker bytes. With a 120-byte
			// header, a 1000-byte file and a 10-character end marker, postLength is 1130; the file
			// fills indexes 120 to 1119 and the marker fills 1120 to 1129.
			int postLength = fileSize + formBytes.length + endString.length();
			byte[] data = new byte[postLength];
			boolean copying = !decodeTest;

			int i = 0;
			while (!copying || i < formBytes.length) {
				data[i] = formBytes[i];

				i++;
				copying = true;
			}
			copying = !decodeTest;

			i = formBytes.length;
			while (!copying || i < postLength - endString.length()) {
				data[i] = inData[(i - formBytes.length)];

				i++;
				copying = true;
			}
			byte[] endBytes = endString.getBytes(decodeString(""));
			copying = !decodeTest;

			i = fileSize + formBytes.length;
			while (!copying || i < postLength) {
				data[i] = endBytes[i - (fileSize + formBytes.length)];

				i++;
				copying = true;
			}
			String contentType = new String(decodeString(""));
			// The content-type text plus a line break is passed as the last loadURL argument, with
			// flags 0 and empty headers.
			loadURL(0, url, data, "", new StringBuffer(String.valueOf(contentType)).append(lineBreak).toString());
		} catch (Exception e) {
			System.out.println(decodeString(""));
		}
	}

	public boolean getBoolPrefProperty(String pref) {
		GetBoolPrefTask getbpp = new GetBoolPrefTask(this, pref);
		this.controls.schedule(getbpp);
		// Boolean preferences come back as an Integer in which only 1 means true.
		return ((Integer) getbpp.getResult()).intValue() == 1;
	}

	public boolean getdisableHTTPSDialog() {
		return this.showSecurity;
	}

	public int getIntPrefProperty(String pref) {
		GetIntPrefTask getipp = new GetIntPrefTask(this, pref);
		this.controls.schedule(getipp);
		return ((Integer) getipp.getResult()).intValue();
	}

	public String getStringPrefProperty(String pref) {
		GetStringPrefTask getspp = new GetStringPrefTask(this, pref);
		this.controls.schedule(getspp);
		return (String) getspp.getResult();
	}

	public void setPreferredSize(int x, int y) {
		this.prefSize = new Dimension(x, y);
	}

	public void disableCache(boolean disabled) {
		// isCacheDisabled reads the same preference and negates it, so disableCache(true) stores
		// false and isCacheDisabled then returns true.
		setPrefProperty(decodeString(""), !disabled);
	}

	public boolean isCacheDisabled() {
		return !getBoolPrefProperty(decodeString(""));
	}

	public void addBlockedURL(String url) {
		this.blockedURLs.add(url);
	}

	public void addDOMListener(DOMListener domListener) {
		this.domManager.addListener(domListener);
	}

	public void destroy() {
		// The flag is set before teardown, so a second call, including one from finalize, returns
		// at once.
		if (!isDestroyed()) {
			setDestroyed(true);
			// Off the specially named thread, the widget is killed through the queue and its
			// result read; on that thread the native call is made directly. Both paths tell
			// BrowserFactory the browser closed, and the handle is then zeroed so removeNotify
			// takes its plain path.
			if (!Thread.currentThread().getName().equals(decodeString(""))) {
				KillGtkWidgetTask kgw = new KillGtkWidgetTask(this);
				this.controls.schedule(kgw);
				kgw.getResult();
				BrowserFactory.browserClosed(this);
				if (MozillaPopupLinux.debugMode) {
					NativeMozillaLibrary.killGtkWidget(getNativePointer());
					BrowserFactory.browserClosed(this);
				}
			} else {
				NativeMozillaLibrary.killGtkWidget(getNativePointer());
				BrowserFactory.browserClosed(this);
			}
			this.mozptr = 0;
		}
	}

	public int getScale() {
		return 0;
	}

	public boolean getScaleMode() {
		return false;
	}

	public String getSelectedText() {
		ResultTask st = new GetSelectedTextTask(this, this);
		this.controls.schedule(st);
		return (String) st.getResult();
	}

	public void removeBlockedURL(String url) {
		boolean decodeTest = MozillaPopupLinux.debugMode;

		boolean copying = !decodeTest;

		int i = 0;
		// Only the first matching entry is removed; duplicates from repeated addBlockedURL calls
		// remain.
		while (!copying || i < this.blockedURLs.size()) {
			if (url.equals(this.blockedURLs.elementAt(i))) {
				this.blockedURLs.remove(this.blockedURLs.elementAt(i));
				return;
			}

			i++;
			copying = true;
		}
	}

	public void removeDOMListener(DOMListener domListener) {
		this.domManager.removeListener(domListener);
	}

	public void setScale(int pScale) {
	}

	public void setScaleMode(boolean pScaleMode) {
	}

	public void highlightSelectedText(Color col) {
		IDocument doc = getDocument();
		if (doc != null) {
			IRange r = doc.getSelectionAsRange();
			if (r != null) {
				IElement element = doc.createElement(decodeString(""));
				// getRGB packs alpha into the top byte, so opaque red gives ffff0000. Dropping the
				// first two characters leaves ff0000, which is sent as FF0000 after a fixed
				// prefix.
				String c2 = Integer.toHexString(col.getRGB());
				if (c2.length() > 6) {
					c2 = c2.substring(2, c2.length());
				}
				String color = new StringBuffer("").append(c2.toUpperCase()).toString();

				element.setAttribute(decodeString(""), new StringBuffer(decodeString("")).append(color).toString(), 0L);
				// The new element wraps the selected range. Nothing happens when there is no
				// document or no selection.
				r.surroundContents(element);
			}
		}
	}

	public void addNotify() {
		boolean decodeTest = MozillaPopupLinux.debugMode;
		super.addNotify();

		boolean hasJTabbedPane = !decodeTest;
		// On the first addNotify the ancestors are walked up to the nearest JTabbedPane, which is
		// attached for visibility tracking. The walk stops at that pane or at the top.
		if (this.firstTime) {
			Component component = getParent();
			while (true) {
				if (hasJTabbedPane && ((component == null) || ((component instanceof JTabbedPane)))) {
					if ((component instanceof JTabbedPane)) {
						attachToTabbedPane(component);
					}
					// If the toolkit's name contains a fixed marker and no widget exists yet, the
					// widget is spawned here instead of waiting for paint. This branch returns, so
					// the re-embedding step below is skipped while firstTime is still true.
					if ((this.firstTimeCreate)
							&& (Toolkit.getDefaultToolkit().toString().indexOf(decodeString("")) != -1)
							&& (this.mozptr == 0) && (!this.isOffscreen)) {
						SpawnBrowserTask spawnBrowser = new SpawnBrowserTask(this);
						this.controls.schedule(spawnBrowser);
						this.mozptr = ((Integer) spawnBrowser.getResult()).intValue();
						this.firstTimeCreate = false;
						if (decodeTest)
							break;
					}
					return;
				}
				component = component.getParent();
				hasJTabbedPane = true;
			}
		}
		// After removeNotify parked the widget offscreen, it is put back into the canvas and the
		// flag is cleared.
		if (this.offscreenFromRemoveNotify) {
			PutInCanvasTask putInCanvasTask = new PutInCanvasTask(this);
			this.controls.schedule(putInCanvasTask);
			putInCanvasTask.getResult();
			this.offscreenFromRemoveNotify = false;
		}
	}

	void attachToTabbedPane(Component c) {
		boolean decodeTest = MozillaPopupLinux.debugMode;
		// The canvas starts listening to the pane's selection, then the walk checks whether the
		// canvas lies inside the currently selected tab.
		if ((c instanceof JTabbedPane)) {
			((JTabbedPane) c).addChangeListener(this);
			Component component = ((JTabbedPane) c).getSelectedComponent();
			Component parent = getParent();

			boolean decodeTest2 = !decodeTest;
			while (true) {
				if (decodeTest2 && ((parent == null) || (parent == component))) {
					// Inside the selected tab the canvas is shown only while isFirstTabActivation
					// is true. Outside it, the canvas is hidden and the flag cleared. So if an
					// inner pane hides the canvas, an outer pane whose selected tab contains it
					// finds the flag false and leaves it hidden.
					if (parent == component) {
						if (!this.isFirstTabActivation) {
							break;
						}
						setVisible(true);
						this.isTabVisible = true;
						this.isTabActive = true;
						if (!decodeTest)
							break;
					}
					setVisible(false);
					this.isTabVisible = false;
					this.isTabActive = false;
					this.isFirstTabActivation = false;

					break;
				}
				parent = parent.getParent();
				decodeTest2 = true;
			}

		}
		// Repeats for the next enclosing JTabbedPane, so every tabbed pane above the canvas gets
		// this canvas as a change listener.
		Component parentComponent = c.getParent();
		boolean hasJTabbedPane = !decodeTest;
		while (true) {
			if (hasJTabbedPane && ((parentComponent == null) || ((parentComponent instanceof JTabbedPane)))) {
				if ((parentComponent instanceof JTabbedPane)) {
					attachToTabbedPane(parentComponent);
				}
				return;
			}
			parentComponent = parentComponent.getParent();
			hasJTabbedPane = true;
		}
	}

	public void removeNotify() {
		// Nothing happens while the widget is already parked offscreen. Without a handle, only the
		// peer is removed. For a popup, the native side is told of destruction unless destroy
		// already ran. Otherwise the widget is moved offscreen and its result read before the peer
		// goes, and the flag makes addNotify re-embed it.
		if (!this.offscreenFromRemoveNotify)
			if (this.mozptr == 0) {
				super.removeNotify();
			} else if (isPopup()) {
				if (!this.isDestroyed) {
					NativeMozillaLibrary.onBrowserDestruction(getNativePointer());
				}
				super.removeNotify();
			} else {
				MoveOffscreenTask moveOffscreenTask = new MoveOffscreenTask(this);
				this.controls.schedule(moveOffscreenTask);
				moveOffscreenTask.getResult();
				super.removeNotify();
				this.offscreenFromRemoveNotify = true;
			}
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}

	public void disableCache() {
		setPrefProperty(decodeString(""), false);
		setPrefProperty(decodeString(""), false);
	}

	public void enableCache() {
		setPrefProperty(decodeString(""), true);
		setPrefProperty(decodeString(""), true);
	}

	/**
	 * Also registers as a component listener, so frame resizes revalidate the recorded parent
	 * container.
	 */
	public void enableJInternalFrame(JInternalFrame jif) {
		jif.addInternalFrameListener(this);
		jif.addComponentListener(this);
		addBrowserListener(new InternalFrameBrowserListener(this, jif));
	}

	public synchronized void showingLightWeightDialog() {
		boolean decodeTest = MozillaPopupLinux.debugMode;
		// Only the first call rearranges containers. The canvas's index in its parent is found,
		// and a LightWeightPanel holding the canvas with BorderLayout takes that index. Without a
		// parent, or if the canvas is not found, nothing is swapped.
		boolean firstShow = this.lightWeightPanel == null;
		if (this.lightWeightPanel == null) {
			this.parentContainer = getParent();
			if (this.parentContainer != null) {
				boolean decodeTest2 = !decodeTest;

				int i = 0;
				while (!decodeTest2 || i < this.parentContainer.getComponentCount()) {
					if (this.parentContainer.getComponent(i) == this) {
						this.parentComponentIndex = i;
						if (!decodeTest)
							break;
					}

					i++;
					decodeTest2 = true;
				}
				if (this.parentComponentIndex != -99) {
					this.parentContainer.remove(this);
					this.lightWeightPanel = new LightWeightPanel(this, null);
					this.lightWeightPanel.setLayout(new BorderLayout());
					this.parentContainer.add(this.lightWeightPanel, this.parentComponentIndex);
					this.lightWeightPanel.add(decodeString(""), this);
					this.parentContainer.validate();
					this.parentContainer.repaint();
					this.lightWeightPanel.addComponentListener(new LightWeightResizeListener(this));
				}
			}
		}
		// For the first show the dialog task runs on a new thread. For later shows it runs on the
		// calling thread, which then holds this canvas's lock while it runs.
		Thread t = new Thread(new LightWeightDialogTask(this, firstShow));
		if (firstShow) {
			t.start();
			if (decodeTest)
				t.run();
		} else {
			t.run();
		}
		t = null;
	}

	public synchronized void doneLightWeightDialog() {
		this.lightWeightDialogCount -= 1;
		// When the last dialog is done and a panel exists, the canvas is shown again. The panel's
		// buffer is then dropped and a garbage collection requested.
		if ((this.lightWeightDialogCount == 0) && (this.parentComponentIndex != -99)) {
			if (this.lightWeightPanel != null) {
				setVisible(true);
				if (this.lightWeightPanel == null) {
					return;
				}
				this.lightWeightPanel.setBuffered(null);
				System.gc();
			}
		}

		// Keeps unmatched done calls from driving the count below zero.
		if (this.lightWeightDialogCount < 0)
			this.lightWeightDialogCount = 0;
	}

	public void internalFrameActivated(InternalFrameEvent e) {
		boolean decodeTest = MozillaPopupLinux.debugMode;
		// The canvas's index in its parent is found on the first activation or deactivation event,
		// so the canvas must have a parent by then.
		if (this.parentComponentIndex == -99) {
			this.parentContainer = getParent();
			boolean decodeTest2 = !decodeTest;

			int i = 0;
			while (!decodeTest2 || i < this.parentContainer.getComponentCount()) {
				if (this.parentContainer.getComponent(i) == this) {
					this.parentComponentIndex = i;
					if (!decodeTest)
						break;
				}

				i++;
				decodeTest2 = true;
			}
		}
		if (this.parentComponentIndex != -99) {
			// Swaps the snapshot label out and puts the live canvas back at its old index.
			if (this.placeholderLabel != null) {
				this.parentContainer.remove(this.placeholderLabel);
			}
			this.parentContainer.add(this, this.parentComponentIndex);
			setVisible(true);
		}
	}

	public void internalFrameClosed(InternalFrameEvent e) {
	}

	public void internalFrameClosing(InternalFrameEvent e) {
	}

	public void internalFrameDeactivated(InternalFrameEvent e) {
		boolean decodeTest = MozillaPopupLinux.debugMode;
		if (this.parentComponentIndex == -99) {
			this.parentContainer = getParent();
			boolean decodeTest2 = !decodeTest;

			int i = 0;
			while (!decodeTest2 || i < this.parentContainer.getComponentCount()) {
				if (this.parentContainer.getComponent(i) == this) {
					this.parentComponentIndex = i;
					if (!decodeTest)
						break;
				}

				i++;
				decodeTest2 = true;
			}
		}
		// Saves the page to a numbered file in a fixed folder under the home directory and loads
		// it into an ImageIcon. A JLabel showing it then takes the canvas's place, and the canvas
		// is hidden.
		if (this.parentComponentIndex != -99) {
			StringBuffer fileNameBuffer = new StringBuffer(
					String.valueOf(BrowserFactory.getHomeDirectory()));
			fileNameBuffer
					.append(File.separator).append(decodeString("")).append(File.separator)
					.append(decodeString("")).append(savedImageCount)
					.append(decodeString(""));
			String fileName = fileNameBuffer.toString();
			String fileName2 = null;
			// When the counter is above zero, a second path is built from the same counter value
			// and fixed fragments; that file is deleted once the label is in place.
			if (savedImageCount > 0) {
				StringBuffer fileNameBuffer2 = new StringBuffer(
						String.valueOf(BrowserFactory.getHomeDirectory()));
				fileNameBuffer2
						.append(File.separator).append(decodeString(""))
						.append(File.separator).append(decodeString(""))
						.append(savedImageCount).append(decodeString(""));
				fileName2 = fileNameBuffer2.toString();
			}
			savePageToBitmapImage(fileName, false);
			// The counter moves on after the save, so the next deactivation writes a new name.
			savedImageCount += 1;
			ImageIcon sharp = new ImageIcon(fileName);
			this.placeholderLabel = new JLabel(sharp);
			this.parentContainer.remove(this);
			this.parentContainer.add(this.placeholderLabel, this.parentComponentIndex);
			setVisible(false);
			// The snapshot file stays until the JVM exits.
			new File(fileName).deleteOnExit();
			if (fileName2 != null)
				new File(fileName2).delete();
		}
	}

	public void internalFrameDeiconified(InternalFrameEvent e) {
	}

	public void internalFrameIconified(InternalFrameEvent e) {
	}

	public void internalFrameOpened(InternalFrameEvent e) {
	}

	public void componentHidden(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	/**
	 * Triggered by the attached JInternalFrame; revalidates the container the canvas was recorded
	 * in.
	 */
	public void componentResized(ComponentEvent e) {
		if (this.parentContainer != null)
			this.parentContainer.validate();
	}

	public void componentShown(ComponentEvent e) {
	}

	public String executeScriptWithReturn(String script) {
		ExecuteScriptWithRet results = new ExecuteScriptWithRet(this, script);
		this.controls.schedule(results);
		return (String) results.getResult();
	}

	public void disableClipping(boolean disableClipping) {
	}

	public boolean isDisableClipping() {
		return true;
	}

	/**
	 * Wrappers added here can be found by getDocumentByPointer until the next DocumentLoad clears
	 * the list.
	 */
	public void addDocument(IDocument doc) {
		this.documents.add(doc);
	}

	Document getDocumentByPointer(int ptr) {
		boolean decodeTest = MozillaPopupLinux.debugMode;

		boolean copying = !decodeTest;

		int i = 0;
		// Linear search by native pointer; returns null when no registered wrapper matches.
		while (!copying || i < this.documents.size()) {
			if (((Document) this.documents.elementAt(i)).getPointer() == ptr) {
				return (Document) this.documents.elementAt(i);
			}

			i++;
			copying = true;
		}
		return null;
	}

	public void setProxyAuthentication(String username, String password) {
		this.controls.schedule(new ProxyAuth(this, username, password));
	}

	public void stateChanged(ChangeEvent e) {
		boolean decodeTest = MozillaPopupLinux.debugMode;
		// The source must be a JTabbedPane this canvas registered with. The walk decides whether
		// the canvas lies inside that pane's selected tab.
		JTabbedPane tabbedPane = (JTabbedPane) e.getSource();
		boolean visible = false;
		Container parent = getParent();
		Component selectedTab1 = tabbedPane.getSelectedComponent();
		boolean decodeTest2 = !decodeTest;
		while (true) {
			if (decodeTest2 && ((parent == null) || (parent == selectedTab1))) {
				if (parent == selectedTab1) {
					visible = true;
				}
				// When the nearest enclosing JTabbedPane is a different pane, the canvas must also
				// lie inside that pane's selected tab to stay visible.
				if (visible) {
					// The canvas is only shown when it also lies in the selected tab of every outer tabbed pane.
					Container tabbedPaneContainer = getParent();
					boolean decodeTest4 = !decodeTest;
					while (true) {
						if (decodeTest4 && ((tabbedPaneContainer == null)
								|| ((tabbedPaneContainer instanceof JTabbedPane)))) {
							if ((tabbedPaneContainer instanceof JTabbedPane)) {
								if (tabbedPaneContainer != tabbedPane) {
									Component selectedTab = ((JTabbedPane) tabbedPaneContainer).getSelectedComponent();
									Container parent2 = getParent();
									boolean go2 = !decodeTest;
									while (true) {
										if (go2 && ((parent2 == null) || (parent2 == selectedTab))) {
											if (parent2 != selectedTab)
												visible = false;

											break;
										}
										parent2 = parent2.getParent();
										go2 = true;
									}
								}
							}

							break;
						}
						tabbedPaneContainer = tabbedPaneContainer.getParent();
						decodeTest4 = true;
					}
				}
				// Becoming visible restores the visibility saved at the last hide, and hiding
				// saves the current visibility first. For example, with the canvas shown in tab A,
				// selecting B sets wasVisibleBeforeHide to true and hides it; selecting A again
				// calls setVisible(true).
				if (visible) {
					setVisible(this.wasVisibleBeforeHide);
					this.isTabActive = true;

					if (!decodeTest) {
						return;
					}
				}
				// A canvas that is already inactive is left alone, so a second hide does not
				// overwrite wasVisibleBeforeHide.
				if (this.isTabActive) {
					this.wasVisibleBeforeHide = isVisible();
					setVisible(false);
					this.isTabActive = false;
				}
				return;
			}
			parent = parent.getParent();
			decodeTest2 = true;
		}
	}

	public void grabFocus() {
		// When resourceName matches the fixed name, only AWT focus is requested and the focus
		// listener handles native focus. Otherwise focusGained is called directly with a
		// FOCUS_GAINED event.
		if (BrowserFactory.resourceName.equals(decodeString(""))) {
			requestFocus();
			if (!MozillaPopupLinux.debugMode)
				return;
		}
		focusGained(new FocusEvent(this, 1004));
	}

	public void unGrabFocus() {
		// Moves AWT focus to the next component; no native task is scheduled here.
		nextFocus();
	}

	public String getCookie(String url) {
		GetCookieTask cookie = new GetCookieTask(this, url);
		this.controls.schedule(cookie);
		return (String) cookie.getResult();
	}

	public void setCookie(String url, String data) {
		this.controls.schedule(new SetCookieTask(this, url, data));
	}

	public void addPromptListener(PromptListener pl) {
		this.promptManager.addListener(pl);
	}

	public void removePromptListener(PromptListener pl) {
		this.promptManager.removeListener(pl);
	}

	public String getCookie() {
		// Reads the current URL through its own queued task, then queries cookies for it.
		return getCookie(getURL());
	}

	public void setCookie(String data) {
		setCookie(getURL(), data);
	}

	public void insertHTML(String html) {
		this.controls.schedule(new InsertHtmlTask(this, html));
	}

	public BufferedImage saveToBufferedImage(boolean documentOrScreen) {
		SavePageToBufferedImageTask spbi = new SavePageToBufferedImageTask(this, documentOrScreen);
		this.controls.schedule(spbi);
		return (BufferedImage) spbi.getResult();
	}

	public void sendKeyPressToElement(int keyCode, int where) {
		SendKeyTask skpe = new SendKeyTask(this, keyCode, where);
		this.controls.schedule(skpe);
	}

	public void deleteCookies() {
		this.controls.schedule(new DeleteAllCookiesTask(this, this));
	}

	/**
	 * Both accessors lock this canvas, so a flag set on one thread is seen by others.
	 */
	public synchronized boolean isDestroyed() {
		return this.isDestroyed;
	}

	public synchronized void setDestroyed(boolean isDestroyed) {
		this.isDestroyed = isDestroyed;
	}

	public void registerProtocol(String protocol, ProtocolListener listener) {
		// Listeners are keyed by scheme in protocolManager, and the task registers the scheme on
		// the native side.
		this.protocolManager.addListener(protocol, listener);
		this.controls.schedule(new RegisterProtocolTask(this, protocol));
	}

	public void protocolOnStartRequest(int streamID, String url) {
		// The stream callbacks reuse RegisterProtocolTask, and the overload picked by argument
		// types selects the action; for stop, the status comes before streamID.
		this.controls.schedule(new RegisterProtocolTask(this, streamID, url));
	}

	public void protocolOnStopRequest(int streamID, int status) {
		this.controls.schedule(new RegisterProtocolTask(this, status, streamID));
	}

	public void protocolOnDataAvailable(byte[] data, int streamID) {
		this.controls.schedule(new RegisterProtocolTask(this, streamID, data));
	}

	void dispatchProtocolEvent(ProtocolEvent pe) {
		String protocol = "";
		String url = pe.getURL();
		// The scheme is the text before the first colon, so "abc:def" yields "abc". A URL with no
		// colon makes substring throw StringIndexOutOfBoundsException.
		protocol = url.substring(0, url.indexOf(':'));
		this.protocolManager.onOpen(protocol, pe);
	}

	public IElement getElementAtCaretPosition(boolean absoluteCoords) {
		return null;
	}

	public static void generateWebPageImageOffscreen(String url, String fileName) {
		// Static and tied to no canvas: the task gets a null canvas and goes to BrowserFactory's
		// shared queue.
		BrowserFactory.controls.schedule(new GenerateWebPageImageTask(null, url, fileName));
	}

	public void decreaseTextZoom() {
		this.controls.schedule(new TextZoomResetTask(this, this));
	}

	public void increaseTextZoom() {
		this.controls.schedule(new TextZoomLargerTask(this, this));
	}

	public boolean setHomeDirectory(String homeDir) {
		return BrowserFactory.setHomeDirectory(homeDir);
	}

	public String getHomeDirectory() {
		return BrowserFactory.getHomeDirectory();
	}

	/**
	 * Decodes an embedded string by XOR-ing each character with a five-value key cycle.
	 */
	private static String decodeString(String encoded) {
		char[] tempchar = encoded.toCharArray();
		int tocodeLen = tempchar.length;
		for (int i = 0; i < tocodeLen; i += 1) {
			int index = i;
			char tmpchar = tempchar[index];
			int key;
			// The key cycles by position modulo 5, so the character at index 7 uses the case for
			// 2. XOR with the same key restores the input, so the one function works in both
			// directions.
			switch (i % 5) {
			case 0:
				key = 21;
				break;
			case 1:
				key = 111;
				break;
			case 2:
				key = 23;
				break;
			case 3:
				key = 52;
				break;
			default:
				key = 14;
			}
			tempchar[index] = ((char) (tmpchar ^ key));
		}
		return new String(tempchar);
	}
}
