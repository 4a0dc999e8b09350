/*
 * STAND-IN for the native browser engine that com.melralix wraps (its JNI libraries and browser
 * runtime cannot be had). A plain java.awt.Canvas implementing com.melralix.IBrowserCanvas: before
 * each load it hands the URL to the browser listeners' onLoadIntercept, and loads nothing when one of
 * them blocks it; otherwise it fetches the page (http, https, file) and draws its title and text
 * plainly, with its links underlined. A click on a link loads it the same way. No script, style,
 * image or form is run or drawn, and the engine's settings (proxy, cookies, preferences, printing)
 * are not there. BaseAPI.getBrowserCanvas() hands it out where the engine can't load.
 */
package stubs.browser;

import com.melralix.History;
import com.melralix.HistoryPage;
import com.melralix.IBrowserCanvas;
import com.melralix.ProxySetting;
import com.melralix.dom.IDocument;
import com.melralix.dom.IElement;
import com.melralix.event.BrowserEvent;
import com.melralix.event.BrowserListener;
import com.melralix.event.DOMListener;
import com.melralix.event.JavascriptListener;
import com.melralix.event.KeyListener;
import com.melralix.event.MouseListener;
import com.melralix.event.NetworkListener;
import com.melralix.event.PrintListener;
import com.melralix.event.PromptListener;
import com.melralix.event.ProtocolListener;
import com.melralix.event.WindowListener;
import com.melralix.event.internal.BrowserManager;
import com.melralix.event.internal.EventListenerManager;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

public class PlainBrowserCanvas extends Canvas implements IBrowserCanvas {
	/** A piece of the page's text; a null text breaks the line. */
	static class Run {
		final String text;
		final String href;

		Run(String text, String href) {
			this.text = text;
			this.href = href;
		}
	}

	private final BrowserManager browserManager = new BrowserManager();
	private final History history = new History();
	private volatile String url = "";
	private volatile String title = "";
	private volatile List runs = new ArrayList();
	private final List links = new ArrayList(); // {Rectangle, String href} of the last paint
	private int loadCount = 0; // a load whose count is no longer current is dropped
	private int scroll = 0;
	private boolean destroyed = false;

	public PlainBrowserCanvas() {
		setBackground(Color.white);
		setPreferredSize(new Dimension(200, 200));
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				String href = linkAt(e.getX(), e.getY());
				if (href != null) loadURL(href);
			}
		});
		addMouseWheelListener(new MouseAdapter() {
			public void mouseWheelMoved(MouseWheelEvent e) {
				scroll = Math.max(0, scroll + e.getWheelRotation() * 3 * getFontMetrics(getFont()).getHeight());
				repaint();
			}
		});
	}

	public void loadURL(String address) {
		BrowserEvent event = new BrowserEvent(this);
		event.setURL(address);
		browserManager.propogate(browserManager.new BlockLoad(), event);
		if (event.getBlockLoad() || destroyed) return;
		navigate(address, null);
	}

	public void loadURL(URL address) {
		loadURL(address.toString());
	}

	/**
	 * Method, post data, extra headers and username are all ignored, and the address goes through
	 * the one-argument loadURL as a plain fetch. A POST made through this stub therefore reaches
	 * the server without its body, whereas a real browser engine sends the request as given.
	 */
	public void loadURL(int method, String address, byte[] postData, String extraHeaders, String username) {
		loadURL(address);
	}

	public void loadHTML(String html, String baseURL) {
		navigate(baseURL, html);
	}

	public void loadHTML(byte[] html, String baseURL) {
		loadHTML(new String(html), baseURL);
	}

	public void loadHTML(InputStream htmlStream, String baseURL) {
		try {
			loadHTML(new String(readAll(htmlStream), "UTF-8"), baseURL);
		} catch (IOException e) {
			showPage(baseURL, e.toString(), new ArrayList());
		}
	}

	/** Shows the page at address, or the given HTML, fetched and parsed off the caller's thread. */
	private void navigate(final String address, final String html) {
		final int load;
		synchronized (this) {
			load = ++loadCount;
		}
		url = address;
		history.add(new HistoryPage(address));
		fire(browserManager.new URLChange(), address, null);
		Thread loader = new Thread("Plain browser load") {
			public void run() {
				String pageTitle = address;
				List pageRuns = new ArrayList();
				try {
					String text = html != null ? html : fetch(address);
					pageTitle = parse(text, address, pageRuns);
				} catch (IOException e) {
					pageRuns.add(new Run(e.toString(), null));
				}
				synchronized (PlainBrowserCanvas.this) {
					if (load != loadCount || destroyed) return;
				}
				showPage(address, pageTitle, pageRuns);
			}
		};
		loader.setDaemon(true);
		loader.start();
	}

	private void showPage(final String address, final String pageTitle, final List pageRuns) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				title = pageTitle;
				runs = pageRuns;
				scroll = 0;
				repaint();
				fire(browserManager.new TitleChange(), address, pageTitle);
			}
		});
	}

	private void fire(EventListenerManager.Functor kind, String address, String pageTitle) {
		BrowserEvent event = new BrowserEvent(this);
		event.setURL(address);
		if (pageTitle != null) event.setTitle(pageTitle);
		browserManager.propogate(kind, event);
	}

	private static String fetch(String address) throws IOException {
		URLConnection connection = new URL(address.indexOf(':') < 0 ? "http://" + address : address).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		InputStream in = connection.getInputStream();
		try {
			byte[] data = readAll(in);
			String type = connection.getContentType();
			String charset = "UTF-8";
			if (type != null && type.toLowerCase().indexOf("charset=") >= 0) {
				charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).replace("\"", "").trim();
			}
			String text = new String(data, charset);
			if (type != null && !type.toLowerCase().startsWith("text/html")) {
				text = "<pre>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</pre>";
			}
			return text;
		} finally {
			in.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/**
	 * Turns HTML into runs of text, a line break at each block, with the links resolved against the
	 * page's address.
	 * @return the page's title, or its address when it has none
	 */
	static String parse(String html, final String address, final List pageRuns) throws IOException {
		final StringBuffer pageTitle = new StringBuffer();
		new ParserDelegator().parse(new StringReader(html), new HTMLEditorKit.ParserCallback() {
			private String href = null;
			private boolean inTitle = false;
			private int hidden = 0;

			public void handleStartTag(HTML.Tag tag, MutableAttributeSet attributes, int pos) {
				if (tag == HTML.Tag.TITLE) inTitle = true;
				else if (tag == HTML.Tag.SCRIPT || tag == HTML.Tag.STYLE) hidden++;
				else if (tag == HTML.Tag.A) href = resolve(address, (String) attributes.getAttribute(HTML.Attribute.HREF));
				else if (tag.breaksFlow()) pageRuns.add(new Run(null, null));
			}

			public void handleEndTag(HTML.Tag tag, int pos) {
				if (tag == HTML.Tag.TITLE) inTitle = false;
				else if (tag == HTML.Tag.SCRIPT || tag == HTML.Tag.STYLE) hidden--;
				else if (tag == HTML.Tag.A) href = null;
				else if (tag.breaksFlow()) pageRuns.add(new Run(null, null));
			}

			public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributes, int pos) {
				if (tag.breaksFlow()) pageRuns.add(new Run(null, null));
			}

			public void handleText(char[] data, int pos) {
				if (inTitle) pageTitle.append(data);
				else if (hidden <= 0) pageRuns.add(new Run(new String(data), href));
			}
		}, true);
		return pageTitle.length() > 0 ? pageTitle.toString().trim() : address;
	}

	private static String resolve(String base, String href) {
		if (href == null) return null;
		try {
			return new URL(new URL(base), href).toString();
		} catch (Exception e) {
			return href;
		}
	}

	private synchronized String linkAt(int x, int y) {
		for (int i = 0; i < links.size(); i++) {
			Object[] link = (Object[]) links.get(i);
			if (((Rectangle) link[0]).contains(x, y)) return (String) link[1];
		}
		return null;
	}

	public void paint(Graphics g) {
		Font font = getFont() != null ? getFont() : new Font("Dialog", Font.PLAIN, 12);
		FontMetrics metrics = g.getFontMetrics(font);
		int line = metrics.getHeight();
		int width = getWidth() - 8;
		List drawn = new ArrayList();
		g.setFont(font.deriveFont(Font.BOLD));
		g.setColor(Color.darkGray);
		g.drawString(title, 4, line);
		g.setFont(font);
		int x = 4;
		int y = 2 * line - scroll + 4;
		List page = runs;
		for (int i = 0; i < page.size(); i++) {
			Run run = (Run) page.get(i);
			if (run.text == null) {
				if (x > 4) y += line;
				x = 4;
				continue;
			}
			String[] words = run.text.split("\\s+");
			for (int w = 0; w < words.length; w++) {
				if (words[w].length() == 0) continue;
				int wordWidth = metrics.stringWidth(words[w]);
				if (x > 4 && x + wordWidth > width) {
					x = 4;
					y += line;
				}
				g.setColor(run.href != null ? Color.blue : Color.black);
				g.drawString(words[w], x, y + line);
				if (run.href != null) {
					g.drawLine(x, y + line + 1, x + wordWidth, y + line + 1);
					drawn.add(new Object[] { new Rectangle(x, y + 2, wordWidth, line), run.href });
				}
				x += wordWidth + metrics.charWidth(' ');
			}
		}
		synchronized (this) {
			links.clear();
			links.addAll(drawn);
		}
	}

	public void destroy() {
		synchronized (this) {
			destroyed = true;
			loadCount++;
		}
	}

	public void addBrowserListener(BrowserListener listener) {
		browserManager.addListener(listener);
	}

	public void removeBrowserListener(BrowserListener listener) {
		browserManager.removeListener(listener);
	}

	public String getURL() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public History getHistory() {
		return history;
	}

	public void reload(int method) {
		navigate(url, null);
	}

	/**
	 * Only the result is dropped here: the loader thread keeps reading until it finishes or hits
	 * its timeouts. A real browser engine aborts the network request instead.
	 */
	public void stopLoad() {
		synchronized (this) {
			loadCount++;
		}
	}

	public Canvas getCanvas() {
		return this;
	}

	public String getBrowserType() {
		return "plain";
	}

	public void setPreferredSize(int x, int y) {
		setPreferredSize(new Dimension(x, y));
	}

	public boolean isPopup() {
		return false;
	}

	public void grabFocus() {
		requestFocus();
	}

	// What follows needs the browser engine: it does nothing here.

	public String getProductName() {
		return "";
	}

	public String getVersion() {
		return "";
	}

	public String getMelraLixVersion() {
		return "";
	}

	public String getCompanyName() {
		return "";
	}

	public void copy() {
	}

	public void cut() {
	}

	public void selectAll() {
	}

	public void paste() {
	}

	/**
	 * Both always give false and goBack and goForward do nothing, even though each navigate adds a
	 * HistoryPage to history. A real browser engine steps through its history here.
	 */
	public boolean canGoBack() {
		return false;
	}

	public boolean canGoForward() {
		return false;
	}

	public void goBack() {
	}

	public void goForward() {
	}

	public void showAboutBox() {
	}

	public void enableProxy() {
	}

	public void disableProxy() {
	}

	public boolean isProxyEnabled() {
		return false;
	}

	public void disableHTTPSDialog(boolean disable) {
	}

	public boolean getHTTPSDialog() {
		return false;
	}

	public boolean getdisableHTTPSDialog() {
		return false;
	}

	public ProxySetting getProxyProtocol(int protocolFlag) {
		return null;
	}

	public void setProxyProtocol(ProxySetting ps) {
	}

	public String getProxyBypasses() {
		return null;
	}

	public void setProxyBypasses(String s) {
	}

	public void autoconfigureProxy(String address) {
	}

	public void cancelSave() {
	}

	/**
	 * Gives null, so a caller that walks the page's DOM gets nothing to work with. A real browser
	 * engine hands back the loaded page's document.
	 */
	public IDocument getDocument() {
		return null;
	}

	public void allowPopups(boolean allowPopups) {
	}

	public boolean getAllowPopups() {
		return false;
	}

	public boolean getJavascriptEnabled() {
		return false;
	}

	public void setJavascriptEnabled(boolean enabled) {
	}

	public void saveToFile(String directory) {
	}

	public void enableDefaultContextMenu(boolean enable) {
	}

	public boolean getDefaultContextMenuStatus() {
		return false;
	}

	public boolean getHTMLEditingMode() {
		return false;
	}

	public boolean getPopupParentWindow() {
		return false;
	}

	public String[] getPrinterNames() {
		return null;
	}

	public void setHTMLEditingMode(boolean enableEditing) {
	}

	public void EventsFireStatus(boolean enable) {
	}

	public boolean getStatusBar() {
		return false;
	}

	public boolean isScrollBarsVisible() {
		return false;
	}

	public void openFileWithApp(String fileName, String programName) {
	}

	public void print(int options) {
	}

	public void print(int options, String library) {
	}

	public int printPreview() {
		return 0;
	}

	public int savePageToBitmapImage(String filename, boolean saveContext) {
		return 0;
	}

	public void setPopupParentWindow(boolean popupParentWindow) {
	}

	public void showScrollBars(boolean show) {
	}

	public void useDefaultProfile(boolean profile) {
	}

	public void setPrefProperty(String pref, boolean value) {
	}

	public void setPrefProperty(String pref, int value) {
	}

	public void setPrefProperty(String pref, String value) {
	}

	public void addJavascriptListener(JavascriptListener listener) {
	}

	public void addNetworkListener(NetworkListener listener) {
	}

	/**
	 * This com.melralix MouseListener overload drops the listener, so such listeners never get
	 * events. Link clicks are handled by the AWT MouseAdapter that the constructor adds, not by
	 * this method.
	 */
	public void addMouseListener(MouseListener listener) {
	}

	public void addKeyListener(KeyListener listener) {
	}

	public void addPrintListener(PrintListener listener) {
	}

	public void addWindowListener(WindowListener listener) {
	}

	public void addPromptListener(PromptListener p) {
	}

	public void removeWindowListener(WindowListener listener) {
	}

	public void removePrintListener(PrintListener listener) {
	}

	public void removeJavascriptListener(JavascriptListener listener) {
	}

	public void removeNetworkListener(NetworkListener listener) {
	}

	public void removeMouseListener(MouseListener listener) {
	}

	public void removeKeyListener(KeyListener listener) {
	}

	public void removePromptListener(PromptListener p) {
	}

	/**
	 * The script is not run, and executeScriptWithReturn gives null rather than a result. A real
	 * browser engine evaluates the script in the page.
	 */
	public void executeScript(String scriptName) {
	}

	public String executeScriptWithReturn(String scriptName) {
		return null;
	}

	public void httpPOST(String address, String postData) {
	}

	public void httpPOST(String address, File file, String fieldName, String fileType) {
	}

	public void httpPOST(String address, File file, String fieldName) {
	}

	public boolean getBoolPrefProperty(String prefName) {
		return false;
	}

	public int getIntPrefProperty(String prefName) {
		return 0;
	}

	public String getStringPrefProperty(String prefName) {
		return null;
	}

	/**
	 * Always reports true, since enableCache and disableCache change nothing here. A real browser
	 * engine reports the cache setting actually in force.
	 */
	public boolean isCacheDisabled() {
		return true;
	}

	public void disableCache() {
	}

	public void enableCache() {
	}

	public void addBlockedURL(String address) {
	}

	public void removeBlockedURL(String address) {
	}

	public void addDOMListener(DOMListener listener) {
	}

	public void removeDOMListener(DOMListener listener) {
	}

	public String getSelectedText() {
		return null;
	}

	public void highlightSelectedText(Color highlightColor) {
	}

	public void enableJInternalFrame(JInternalFrame frame) {
	}

	public void enableCookies() {
	}

	public void disableCookies() {
	}

	public boolean isCookiesEnabled() {
		return false;
	}

	public String makeImageUrl(BufferedImage image) {
		return null;
	}

	public void removeImage(String imageURL) {
	}

	public BufferedImage saveToBufferedImage(boolean includeContext) {
		return null;
	}

	public void disableClipping(boolean disableClipping) {
	}

	public boolean isDisableClipping() {
		return false;
	}

	public String getCookie(String cookieName) {
		return null;
	}

	public String getCookie() {
		return null;
	}

	public void setCookie(String cookie) {
	}

	public void setCookie(String cookie, String address) {
	}

	public void deleteCookies() {
	}

	public void sendKeyPressToElement(int keycode, int types) {
	}

	public IElement getElementAtCaretPosition(boolean selectAll) {
		return null;
	}

	public void setPrintPageOrientation(int orientation) {
	}

	public void increaseTextZoom() {
	}

	public void decreaseTextZoom() {
	}

	public boolean setHomeDirectory(String homeDirectory) {
		return false;
	}

	public String getHomeDirectory() {
		return null;
	}

	public void insertHTML(String HTML) {
	}

	public void registerProtocol(String protocol, ProtocolListener listener) {
	}
}
