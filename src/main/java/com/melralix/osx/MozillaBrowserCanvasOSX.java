/*
 * Embeds a native browser view in an AWT Canvas and forwards nearly every browser operation to it
 * as a task object scheduled on a shared ControlQueue. Queries build a task with a thread flag,
 * schedule it, and return the value read back through getResult. Setters update a local field
 * first and then schedule the matching task, so getters answer from Java state without a round
 * trip. The constructor registers history, focus, hierarchy and page listeners. addNotify sends
 * the profile and preload paths, the first paint sends a setup message and attaches a
 * focus-restore listener, and setSize behaves differently before and after addNotify.
 */
package com.melralix.osx;

import com.melralix.History;
import com.melralix.IMozillaBrowserCanvas;
import com.melralix.ProxySetting;
import com.melralix.ScrollBarInfo;
import com.melralix.dom.IDocument;
import com.melralix.dom.IElement;
import com.melralix.dom.IRange;
import com.melralix.dom.osx.Document;
import com.melralix.event.HistoryListener;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

public class MozillaBrowserCanvasOSX extends NativeBrowserCanvas implements
		IMozillaBrowserCanvas, FocusListener, HierarchyBoundsListener {
	/**
	 * Static, so image ids are shared by every canvas. makeImageUrl takes each key from the map's
	 * size at insertion, so keys count up from 0.
	 */
	protected static HashMap imgmap = new HashMap();

	/**
	 * Last mode given to setCookieMode. It is 1 after construction, and only 3 makes
	 * isCookiesEnabled report false.
	 */
	protected int cookieMode;

	protected String proxyBypassess;

	protected boolean popupsEnabled;

	protected boolean showSecurity;

	protected boolean editingModeEnabled;

	protected History browseHistory;

	/**
	 * Cleared by the first paint after it runs its one-time setup. The handle-wrapping constructor
	 * clears it up front, so those canvases skip that setup.
	 */
	protected boolean firstTime;

	/**
	 * Set at the end of addNotify. setSize reads it to decide between resizing now and only
	 * recording the size.
	 */
	protected boolean addedNotify;

	/**
	 * Stays -1 until setSize runs before addNotify and stores the requested width and height here.
	 */
	protected int newSizeX;

	protected int newSizeY;

	protected boolean hasFocus;

	ControlQueue queue;

	/**
	 * Document wrappers added through addDocument and searched linearly by findDocumentByPointer.
	 */
	Vector documents;

	boolean initialized;

	/**
	 * Native browser handle. 0 means none has been created yet, which is why createNSView tests
	 * for 0.
	 */
	protected int mozilla;

	protected int mozilla_browser;

	int getMozilla() {
		return mozilla;
	}

	int getMozillaBrowser() {
		return mozilla_browser;
	}

	/**
	 * Creates the native browser on the first call only and returns the cached handle on later
	 * calls.
	 */
	public int createNSView() {
		if (mozilla == 0)
			mozilla = NativeMozillaLibrary.createBrowser();
		return mozilla;
	}

	/**
	 * Wraps native handles that already exist. The delegated constructor zeroes both handles at
	 * its end, so they must be assigned after it returns.
	 */
	MozillaBrowserCanvasOSX(ControlQueue q, int m, int nsBrowser,
			int mozillaInitialized, int mozillaCreationThread) {
		this(q);
		firstTime = false;
		mozilla = m;
		mozilla_browser = nsBrowser;
	}

	/**
	 * Starts with popups allowed, security dialogs shown, JavaScript on, editing off and cookie
	 * mode 1.
	 */
	MozillaBrowserCanvasOSX(ControlQueue q) {
		super(q);
		blockedURLs = new Vector();
		browseHistory = new History();
		hasFocus = false;
		addedNotify = false;
		newSizeX = newSizeY = -1;
		firstTime = true;
		initialized = false;
		mozilla = 0;
		mozilla_browser = 0;
		documents = new Vector();
		queue = q;

		browseHistory = new History();
		popupsEnabled = true;
		showSecurity = true;
		javascriptEnabled = true;
		editingModeEnabled = false;
		cookieMode = 1;
		initProxy();
		// The listener receives the same History object that getHistory returns, so both work on
		// one shared instance.
		addBrowserListener(new HistoryListener(browseHistory));
		addFocusListener(this);
		addHierarchyBoundsListener(this);
		addBrowserListener(new PageEventListener(this));
		mozilla = 0;
	}

	/**
	 * 0x7fff is 32767 pixels in each direction.
	 */
	public Dimension getMaximumSize() {
		return new Dimension(0x7fff, 0x7fff);
	}

	protected Vector blockedURLs = new Vector();

	/**
	 * Converts slashes and backslashes to File.separatorChar in the part of the path after a
	 * prefix match. A null path throws at toLowerCase.
	 */
	private static String normalizePath(String path) {
		String startString = decodeString("");
		int start = path.toLowerCase().indexOf(startString.toLowerCase());

		if (start >= 0) {
			// Moves start onto the last character of the match. Because the loop increments before
			// reading, conversion begins right after the prefix. When there is no match, start
			// stays -1 and conversion begins at index 0.
			start = start + startString.length() - 1;
		}

		char[] x = path.toCharArray();

		// Replace every slash after the prefix with the platform separator
		boolean advance = NativeMozillaLibrary.safariActive ? false : true;

		while (true) {
			if (advance) {
				start++;
				if (start >= x.length) {
					return new String(x);
				}
			}
			char c = x[start];

			// With start at -1, the path "x\y" is scanned from index 0, and on macOS the backslash
			// at index 1 becomes '/', giving "x/y".
			if ((c == '/') || (c == '\\')) {
				x[start] = File.separatorChar;
			}
			advance = true;
		}
	}

	/**
	 * Lets AWT set the bounds first, then sends message 10 with the same rectangle so the native
	 * view follows the canvas.
	 */
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		sendMessage(10, new Rectangle(x, y, width, height));
	}

	/**
	 * Only schedules the load and returns before the page has loaded.
	 */
	public void loadURL(String url) {
		queue.schedule(new LoadUrlTask(this, url));
	}

	/**
	 * Runs after the AWT peer exists. Message 45 carries the profile path only when one was set,
	 * and message 40 always carries the preload path.
	 */
	public void addNotify() {
		super.addNotify();

		if (BrowserFactory.profilePathSet) {
			sendMessage(45, BrowserFactory.profilePath);
		}
		sendMessage(40, NativeMozillaLibrary.preloadPath);
		// Set last so that setSize calls made while the paths are being sent still only record the
		// size.
		addedNotify = true;
	}



	/**
	 * The task is told whether the calling thread's name starts with a given prefix. The URL comes
	 * from the task's result, not from local state.
	 */
	public String getURL() {
		GetUrlTask task = new GetUrlTask(this, Thread.currentThread().getName()
				.startsWith(decodeString("")));

		queue.schedule(task);

		return (String) task.getResult();
	}

	public void showThreads() {
	}

	public void paint(Graphics g) {
		// Sent on every paint, including the repaints triggered by ancestorResized.
		sendMessage(5, this);

		if (firstTime) {
			sendMessage(20, this);
			firstTime = false;
			Container parent = getParent();

			// Walk up to the top-level container
			if (NativeMozillaLibrary.safariActive)
				parent = parent.getParent();
			// Stops at a Window or at the outermost container. The focus listener is only added
			// when the top level is a Window.
			while ((parent != null) && (parent.getParent() != null)
					&& !(parent instanceof Window)) {
				parent = parent.getParent();
			}
			if (parent instanceof Window) {
				((Window) parent).addWindowFocusListener(new MozillaFocusRestoreListener(
						this));
			}

		}
	}

	public String getMozillaVersion() {
		return decodeString("");
	}

	/**
	 * An existing file is deleted synchronously before the save is scheduled, so it is gone even
	 * before the task runs.
	 */
	public void saveToFile(String path) {
		File f = new File(path);
		if (f.exists()) {
			f.delete();
		}
		queue.schedule(new SaveFileTask(this, path));
	}

	public void allowPopups(boolean p) {
		// Updated before scheduling, so getAllowPopups reports the new value immediately.
		popupsEnabled = p;
		queue.schedule(new AllowPopupsTask(this, p));

	}

	public void autoconfigureProxy(String url) {
		queue.schedule(new AutoconfigureProxyTask(this, url));

	}

	public void cancelSave() {
	}

	public boolean canGoBack() {
		CanGoBackTask task = new CanGoBackTask(this, Thread.currentThread()
				.getName().startsWith(decodeString("")));

		queue.schedule(task);

		// The task yields an Integer where only 1 means true. A null result would throw when
		// unboxed.
		return ((Integer) task.getResult()).intValue() == 1 ? true : false;
	}

	public boolean canGoForward() {
		CanGoForwardTask task = new CanGoForwardTask(this, Thread
				.currentThread().getName().startsWith(decodeString("")));

		queue.schedule(task);

		return ((Integer) task.getResult()).intValue() == 1 ? true : false;
	}

	public void copy() {
		queue.schedule(new CopyTask(this));

	}

	public void cut() {
		queue.schedule(new CutTask(this));

	}

	public void disableCookies() {
		// Mode 3 is the one value isCookiesEnabled treats as disabled; enableCookies restores mode
		// 1.
		setCookieMode(3);

	}

	public void disableHTTPSDialog(boolean d) {
		// Stored inverted, so getHTTPSDialog returns true when the dialog is not disabled.
		showSecurity = !d;
		queue.schedule(new SetHttpsDialogTask(this, d));

	}

	public void disableProxy() {
		queue.schedule(new DisableProxyTask(this));
		proxyEnabled = false;
	}

	public void enableCookies() {
		setCookieMode(1);

	}

	public void enableProxy() {
		queue.schedule(new EnableProxyTask(this));
		proxyEnabled = true;

	}

	public void EventsFireStatus(boolean fire) {

	}

	public boolean getAllowPopups() {
		return popupsEnabled;
	}

	public String getBrowserType() {
		return decodeString("");
	}

	public Canvas getCanvas() {
		return this;
	}

	public String getCompanyName() {
		return decodeString("");
	}

	public IDocument getDocument() {
		GetDomTask task = new GetDomTask(this, Thread.currentThread().getName()
				.startsWith(decodeString("")));

		queue.schedule(task);

		// The result must be a Document or null, because any other type fails the cast.
		return (Document) task.getResult();
	}

	public byte[] getFullBinaryPOSTData() {
		return null;
	}

	public History getHistory() {
		return browseHistory;
	}

	public boolean getHTMLEditingMode() {
		return editingModeEnabled;
	}

	public boolean getHTTPSDialog() {
		return showSecurity;
	}

	public boolean getPopupParentWindow() {
		return false;
	}

	public String[] getPrinterNames() {
		return null;
	}

	public String getProductName() {
		return decodeString("");
	}

	public String getProxyBypasses() {
		return proxyBypassess;
	}

	/**
	 * Maps protocol flags to slots: 2 to slot 0, 1 to slot 1, 4 to slot 2, 8 to slot 3, 16 to slot
	 * 4, and any other value to slot 5, the slot setProxyProtocol fills for 31. A new ProxySetting
	 * is built around the stored one.
	 */
	public ProxySetting getProxyProtocol(int p) {
		switch (p) {
		case 1:
			return new ProxySetting(proxyServers[1]);
		case 2:
			return new ProxySetting(proxyServers[0]);
		case 4:
			return new ProxySetting(proxyServers[2]);
		case 8:
			return new ProxySetting(proxyServers[3]);
		case 16:
			return new ProxySetting(proxyServers[4]);
		default:
			return new ProxySetting(proxyServers[5]);
		}
	}

	public boolean getStatusBar() {
		return false;
	}

	public String getTitle() {
		GetTitleTask task = new GetTitleTask(this, Thread.currentThread()
				.getName().startsWith(decodeString("")));
		queue.schedule(task);
		return (String) task.getResult();
	}

	public String getVersion() {
		return decodeString("");
	}

	/**
	 * Joins a label, getMozillaVersion, a newline, a second label, getVersion and a final newline.
	 */
	public String getMelraLixVersion() {
		StringBuffer sb = new StringBuffer(decodeString(""));
		sb.append(getMozillaVersion());
		sb.append("\n");
		sb.append(decodeString(""));
		sb.append(getVersion());
		sb.append("\n");
		return sb.toString();
	}

	public void goBack() {
		queue.schedule(new GoBackTask(this));

	}

	public void goForward() {
		queue.schedule(new GoForwardTask(this));

	}

	/**
	 * Only mode 3 counts as disabled, so any other mode, including values outside 1 and 3, reports
	 * enabled.
	 */
	public boolean isCookiesEnabled() {
		if (getCookieMode() == 3)
			return false;
		return true;
	}

	public boolean isDebugMessages() {
		return false;
	}

	public boolean isPopup() {
		return false;
	}

	public boolean isProxyEnabled() {
		return proxyEnabled;
	}

	public boolean isScrollBarsVisible() {
		return true;
	}

	/**
	 * Decodes with the platform default charset. Any exception is swallowed, so the caller gets no
	 * signal that nothing loaded.
	 */
	public void loadHTML(byte[] bytes, String url) {
		try {
			String s = new String(bytes);
			loadHTML(s, normalizePath(url));
			return;
		} catch (Exception exception) {
			return;
		}
	}

	public void loadHTML(InputStream inputstream, String url) {
		try {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads the whole stream in 4096-byte chunks. The stream is not closed here and stays
			// the caller's to close.
			for (int n; (n = inputstream.read(buffer)) != -1;)
				data.write(buffer, 0, n);
			loadHTML(data.toByteArray(), normalizePath(url));
			return;
		} catch (Exception _ex) {
			return;
		}
	}

	public void loadHTML(String source, String base) {
		queue.schedule(new LoadHtmlTask(this, source, normalizePath(base)));

	}

	public void loadURL(int method, String url, byte[] postData,
			String headers, String referrer) {
		// A null body is replaced by an empty array, so the task always receives a non-null body.
		if (postData == null)
			postData = "".getBytes();
		queue.schedule(new LoadUrlTask(this, url, postData, referrer, headers));
		return;
	}

	public void openFileWithApp(String s, String s1) {
	}

	public void paste() {
		queue.schedule(new PasteTask(this));

	}

	public void print(int mode, String path) {
	}

	public void print(int d) {
		queue.schedule(new PrintTask(this));
	}

	public int printPreview() {
		queue.schedule(new PrintPreviewTask(this));
		// Returns 0 as soon as the preview is scheduled.
		return 0;
	}

	public void reload(int i) {
		queue.schedule(new ReloadTask(this, i));
	}

	public int savePageToBitmapImage(String path, boolean b) {
		SetStringBoolTask task = new SetStringBoolTask(this, normalizePath(path),
				b, Thread.currentThread().getName().startsWith(
						decodeString("")));
		queue.schedule(task);
		// Fetches the result before returning, but discards it, so the return value is 1 in every
		// case.
		task.getResult();
		return 1;
	}

	public void saveToFile(String s, String s1, boolean flag) {
		saveToFile(normalizePath(s));
	}

	public void selectAll() {
		queue.schedule(new SelectAllTask(this));

	}

	public void setDebugMessages(boolean b) {
	}

	public void setHTMLEditingMode(boolean d) {
		editingModeEnabled = d;
		queue.schedule(new SetEditingModeTask(this, d));
	}

	public boolean getJavascriptEnabled() {
		return javascriptEnabled;
	}

	public void setJavascriptEnabled(boolean d) {
		javascriptEnabled = d;
		queue.schedule(new SetJavascriptEnabledTask(this, d));
	}

	public void setLicense(String s, String s1) {
		BrowserFactory.setLicenseData(s, s1);
	}

	public void setPopupParentWindow(boolean flag) {
	}

	public void setProxyBypasses(String proxyBypassess) {
		this.proxyBypassess = proxyBypassess;
		queue.schedule(new SetProxyBypassesTask(this, proxyBypassess));
	}

	/**
	 * Outside the fall-through case, protocols 2, 1, 4, 8 and 16 each write only their own slot.
	 * Protocol 31 copies the setting into all six slots. Any other protocol changes no slot but is
	 * still scheduled.
	 */
	public void setProxyProtocol(ProxySetting proxySetting) {
		boolean safariActive = NativeMozillaLibrary.safariActive;
		// While safariActive is set, each case falls through to the following ones
		switch (proxySetting.getProtocol()) {
		case 2:
			proxyServers[0] = new ProxySetting(proxySetting);
			if (!safariActive) {
				break;
			}
		case 1:
			proxyServers[1] = new ProxySetting(proxySetting);
			if (!safariActive) {
				break;
			}
		case 4:
			proxyServers[2] = new ProxySetting(proxySetting);
			if (!safariActive) {
				break;
			}
		case 8:
			proxyServers[3] = new ProxySetting(proxySetting);
			if (!safariActive) {
				break;
			}
		case 16:
			proxyServers[4] = new ProxySetting(proxySetting);
			if (!safariActive) {
				break;
			}
		case 31:
			for (int j = 0; j < 6; j++) {
				proxyServers[j] = new ProxySetting(proxySetting);
			}
			// Each copy is stamped with its slot's protocol, so getProxyProtocol(4) returns
			// protocol 4 and not 31.
			proxyServers[0].setProtocol(2);
			proxyServers[1].setProtocol(1);
			proxyServers[2].setProtocol(4);
			proxyServers[3].setProtocol(8);
			proxyServers[4].setProtocol(16);
			proxyServers[5].setProtocol(31);

		}

		queue.schedule(new SetProxyProtocolTask(this, proxySetting));
	}

	public void setStatusBar(boolean flag) {
	}

	public void showAboutBox() {
		queue.schedule(new ShowAboutBoxTask(this));

	}

	public void showScrollBars(boolean flag) {
		queue.schedule(new ShowScrollBarsTask(this, flag));
	}

	public void stopLoad() {
		queue.schedule(new StopLoadTask(this));

	}

	public void useDefaultProfile(boolean flag) {
	}

	public boolean findInPage(String searchText, boolean matchCase, boolean searchBackwards,
			boolean wrapAround) {
		FindInPageTask task = new FindInPageTask(this, Thread
				.currentThread().getName().startsWith(decodeString("")), searchText,
				matchCase, searchBackwards, wrapAround);

		queue.schedule(task);
		// Only a result of 1 means a match was found.
		return ((Integer) task.getResult()).intValue() == 1 ? true : false;
	}

	public boolean findInPage(String searchText, boolean matchCase, boolean searchBackwards,
			boolean wrapAround, boolean highlightMatches) {
		FindInPageTask task = new FindInPageTask(this, Thread
				.currentThread().getName().startsWith(decodeString("")), searchText,
				matchCase, searchBackwards, wrapAround, highlightMatches);
		queue.schedule(task);

		return ((Integer) task.getResult()).intValue() == 1 ? true : false;

	}

	public void setCookieMode(int mode) {
		cookieMode = mode;
		queue.schedule(new SetCookieModeTask(this, mode));

	}

	public void setPrefProperty(String s, boolean flag) {
		queue.schedule(new SetPrefPropertyTask(this, s, flag));

	}

	public void setPrefProperty(String s, int i) {
		queue.schedule(new SetPrefPropertyTask(this, s, i));

	}

	public void setPrefProperty(String s, String s1) {
		queue.schedule(new SetPrefPropertyTask(this, s, s1));

	}

	public int getCookieMode() {
		return cookieMode;
	}

	/**
	 * If three images are already stored, the new image gets key 3 and the returned string "3".
	 * Ids count across all canvases because the map is static.
	 */
	public String makeImageUrl(BufferedImage img) {
		Integer i = new Integer(imgmap.size());
		imgmap.put(i, img);
		queue.schedule(new MakeImageTask(this, img, i));
		return i.toString();
	}

	public void removeImage(String s) {
	}

	public void executeScript(String s) {
		queue.schedule(new ExecuteScriptTask(this, s));
	}

	/**
	 * Encodes the body with the default charset. Failures are printed, not thrown.
	 */
	public void httpPOST(String url, String postData) {
		try {
			loadURL(0, url, postData.getBytes(),
					"", decodeString(""));
		} catch (Exception e) {
			System.out.println(decodeString(""));
		}
	}

	public void httpPOST(String url, File file, String fileElementName) {
		// Passes an empty extra-variables string, so the four-argument form leaves out the
		// extra-variables section.
		httpPOST(url, file, normalizePath(fileElementName), "");
	}

	public void httpPOST(String url, File file, String fileElementName,
			String extraVariables) {
		try {
			String boundary = decodeString("");
			String postData = new String();
			String footer = null;
			// The extra-variables section, opened by its own boundary line, is added only when the
			// string is non-empty.
			if (extraVariables.length() != 0) {
				postData += decodeString("") + boundary;
				postData += decodeString("");
				postData += extraVariables;
			}
			// begin setting up the post data
			postData = postData + decodeString("") + boundary;
			postData += decodeString("");
			postData += normalizePath(fileElementName);
			postData = postData + decodeString("") + file.getName()
					+ decodeString("");
			postData = postData + decodeString("");

			byte[] dataHeader = postData.getBytes(decodeString(""));

			FileInputStream fis = new FileInputStream(file);
			int datalen;

			BufferedInputStream bis = new BufferedInputStream(fis);

			// The file size is taken from available(), and readFully then reads exactly that many
			// bytes.
			datalen = bis.available();

			DataInputStream dis = new DataInputStream(bis);

			byte dataFile[] = new byte[datalen];

			dis.readFully(dataFile);
			dis.close();
			bis.close();
			fis.close();

			footer = decodeString("");

			// Example: a 100-byte header, a 50-byte file and a 20-character footer give 170. The
			// file fills indexes 100 to 149 and the footer fills 150 to 169.
			int totalLength = dataHeader.length + datalen + footer.length();

			byte completeData[] = new byte[totalLength];

			for (int i = 0; i < dataHeader.length; i++) {
				completeData[i] = dataHeader[i];
			}

			for (int i = dataHeader.length, y = 0; i < totalLength
					- footer.length(); i++, y++) {
				completeData[i] = dataFile[y];
			}

			byte tempFooter[] = footer.getBytes(decodeString(""));
			for (int i = dataHeader.length + datalen, y = 0; i < totalLength; i++, y++) {
				completeData[i] = tempFooter[y];
			}

			String header = new String(decodeString(""));
			header += boundary;

			loadURL(0, url, completeData, "",
					header);

		} catch (Exception e) {
			System.out.println(decodeString(""));
		}

	}

	public void addBlockedURL(String url) {
		// Duplicates are allowed, and removeBlockedURL drops only the first equal entry on each
		// call.
		blockedURLs.add(url);
	}

	public void removeBlockedURL(String url) {
		int i = 0;
		// safariActive skips the bounds check before the first element
		boolean checkBounds = !NativeMozillaLibrary.safariActive;
		while (!checkBounds || i < blockedURLs.size()) {
			checkBounds = true;
			if (url.equals(blockedURLs.elementAt(i))) {
				// remove(Object) deletes the first equal element, which is the one at index i
				// because i is the first match.
				blockedURLs.remove(blockedURLs.elementAt(i));
				return;
			}
			i++;
		}
	}

	public ScrollBarInfo getScrollBarInfo() {
		GetBrowserInfoTask task = new GetBrowserInfoTask(this, Thread
				.currentThread().getName().startsWith(decodeString("")));
		queue.schedule(task);
		return (ScrollBarInfo) task.getResult();
	}

	public void scrollToX(int x) {
		// Selector 510 scrolls horizontally, and scrollToY uses 520 for the vertical axis.
		queue.schedule(new ScrollToTask(this, 510, x));
	}

	public void scrollToY(int y) {
		queue.schedule(new ScrollToTask(this, 520, y));
	}

	/**
	 * Changes the page only when a document and a non-null selection range both exist. The
	 * selection is wrapped in a new element carrying the colour.
	 */
	public void highlightSelectedText(Color color) {
		IDocument doc = getDocument();
		if (doc != null) {
			IRange r = doc.getSelectionAsRange();
			if (r != null) {
				IElement n = doc.createElement(decodeString(""));
				// getRGB includes alpha. Opaque red gives "ffff0000", the substring drops the
				// first two characters to give "ff0000", and uppercasing makes "FF0000". A colour
				// with alpha 0 yields a shorter string that is kept unpadded, for example "ff" for
				// transparent blue.
				String colorString = Integer.toHexString(color.getRGB());
				if (colorString.length() > 6) {
					colorString = colorString.substring(2, colorString.length());
				}
				colorString = "" + colorString.toUpperCase();
				n.setAttribute(
						decodeString(""),
						(new StringBuffer(decodeString(""))).append(
								colorString).toString(), 0L);
				r.surroundContents(n);
			}
		}
	}

	/**
	 * Sets two preferences to false; enableCache sets the same two to true.
	 */
	public void disableCache() {
		setPrefProperty(decodeString(""), false);
		setPrefProperty(decodeString(""), false);
	}

	public void enableCache() {
		setPrefProperty(decodeString(""), true);
		setPrefProperty(decodeString(""), true);
	}

	public String executeScriptWithReturn(String s) {
		ExecuteScriptWithReturn esr = new ExecuteScriptWithReturn(this, s,
				Thread.currentThread().getName().startsWith(decodeString("")));
		queue.schedule(esr);
		return (String) esr.getResult();
	}

	/**
	 * Before addNotify, the size is only recorded in newSizeX and newSizeY and the canvas is not
	 * resized.
	 */
	public void setSize(int x, int y) {
		if (addedNotify) {
			super.setSize(x, y);
			if (!NativeMozillaLibrary.safariActive)
				return;
		}
		newSizeX = x;
		newSizeY = y;
	}

	public void focusGained(FocusEvent focusevent) {
		// Code 1 means focus gained and 0 means focus lost. hasFocus changes only after the task
		// is scheduled.
		queue.schedule(new FocusTask(this, 1));
		hasFocus = true;
	}

	public void focusLost(FocusEvent focusevent) {
		queue.schedule(new FocusTask(this, 0));
		hasFocus = false;
	}

	public void addDocument(IDocument doc) {
		documents.add(doc);
	}

	/**
	 * Linear search that returns the first document whose pointer equals p, or null when none
	 * does.
	 */
	Document findDocumentByPointer(int p) {
		int i = 0;
		// safariActive skips the bounds check before the first element
		boolean checkBounds = !NativeMozillaLibrary.safariActive;
		while (!checkBounds || i < documents.size()) {
			checkBounds = true;
			if (((Document) documents.elementAt(i)).getPointer() == p) {
				return (Document) documents.elementAt(i);
			}
			i++;
		}
		return null;
	}

	public void setProxyAuthentication(String username, String password) {
		queue.schedule(new ProxyAuth(this, username, password));
	}

	public void ancestorMoved(HierarchyEvent e) {
	}

	/**
	 * Repainting makes paint resend message 5 so the native view redraws at the new layout.
	 */
	public void ancestorResized(HierarchyEvent e) {
		repaint();
		repaint();
	}

	public BufferedImage saveToBufferedImage(boolean unused) {
		// Unlike the other queries, this flag comes from EventQueue.isDispatchThread and not from
		// the thread name.
		SetBoolTask task = new SetBoolTask(this, unused, EventQueue
				.isDispatchThread());
		queue.schedule(task);
		return (BufferedImage) task.getResult();
	}

	public void sendKeyPressToElement(int keyCode, int type) {
		queue.schedule(new SendKeyPressTask(this, keyCode, type));
	}

	public String getCookie(String url) {
		GetStringPropertyTask task = new GetStringPropertyTask(this, Thread
				.currentThread().getName().startsWith(decodeString("")), url);
		queue.schedule(task);
		return (String) task.getResult();
	}

	public void setCookie(String inUrl, String inCookie) {
		SetURLCookie task = new SetURLCookie(this, inUrl, inCookie);
		queue.schedule(task);
	}

	/**
	 * XORs each character with a key chosen by its position mod 5, so position 7 uses the case-2
	 * key, 50. Applying the function twice restores the input, because XOR with the same key
	 * undoes itself.
	 */
	private static String decodeString(String str) {
		char[] arrayOfChar = str.toCharArray();
		int i = arrayOfChar.length;
		for (int j = 0; j < i; j++) {
			int key;
			switch (j % 5) {
			case 0:
				key = 114;
				break;
			case 1:
				key = 43;
				break;
			case 2:
				key = 50;
				break;
			case 3:
				key = 23;
				break;
			default:
				key = 33;
				break;
			}
			arrayOfChar[j] = (char) (arrayOfChar[j] ^ key);
		}
		return new String(arrayOfChar);
	}
}
