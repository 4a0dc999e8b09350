package com.melralix.dom.windows;

import com.melralix.IBrowserCanvas;
import com.melralix.IIEBrowserCanvas;
import com.melralix.dom.IDocument;
import com.melralix.dom.IElement;
import com.melralix.dom.IElementCollection;
import com.melralix.dom.IRange;
import com.melralix.dom.IStyleSheet;
import com.melralix.dom.xPlatform.StyleSheet;
import com.melralix.event.ScrollEvent;
import com.melralix.event.ScrollPositionListener;
import com.melralix.event.SizeEvent;
import com.melralix.event.internal.ScrollManager;
import com.melralix.event.internal.SizeManager;
import com.melralix.linux.MozillaBrowserCanvas;
import com.melralix.windows.BrowserFactory;
import com.melralix.windows.NativeBrowserCanvas;

/**
 * <h3>About Document:</h3> This class allows the user to access the currently
 * loaded document's properties. The get-Property methods read a property and
 * the put-Property methods set the value of the property specified by them.
 */
public final class Document implements IDocument {
	private int Pointer = 0;

	private int groupID = 0;

	/**
	 * Constructor not meant to be called by the user
	 * 
	 * @param Pointer
	 *            pointer to the underlying DOM object
	 */
	protected Document(int Pointer, int groupID) {
		this.Pointer = Pointer;

		this.groupID = groupID;
		if (skipFlag)
			MozillaBrowserCanvas.instanceCount++;
	}

	/**
	 * This call stores a reference to the browser that created this document.
	 */
	public void setOwningBrowser(IBrowserCanvas browser) {
		owningBrowser = browser;
	}

	private IBrowserCanvas owningBrowser;

	/**
	 * Default constructor.
	 */
	public Document() {
	}

	/**
	 * @return Returns the activeInnerHTML.
	 */
	public synchronized native String getActiveInnerHTML();

	/**
	 * @param activeInnerHTML
	 *            The activeInnerHTML to set.
	 */
	public synchronized native void setActiveInnerHTML(String activeInnerHTML);

	/**
	 * @return Returns the activeOuterHTML.
	 */
	public synchronized native String getActiveOuterHTML();

	/**
	 * @param activeOuterHTML
	 *            The activeOuterHTML to set.
	 */
	public synchronized native void setActiveOuterHTML(String activeOuterHTML);

	/**
	 * @return Returns the activeElement.
	 */
	public native IElement getActiveElement();

	/**
	 * @return Returns the alinkColour.
	 */
	public native String getAlinkColour();

	/**
	 * @param alinkColour
	 *            The alinkColour to set.
	 */
	public native void putAlinkColour(String alinkColour);

	/**
	 * @return Returns the all.
	 */
	public native IElementCollection getAll();

	/**
	 * @return Returns the anchors.
	 */
	public native IElementCollection getAnchors();

	/**
	 * @return Returns the applets.
	 */
	public native IElementCollection getApplets();

	/**
	 * @return Returns the bgColour.
	 */
	public native String getBgColour();

	/**
	 * @param bgColour
	 *            The bgColour to set.
	 */
	public native void putBgColour(String bgColour);

	/**
	 * @return Returns the body.
	 */
	public native IElement getBody();

	/**
	 * @return Returns the charSet.
	 */
	public native String getCharSet();

	/**
	 * @param charSet
	 *            The charSet to set.
	 */
	public native void putCharSet(String charSet);

	public native void close();

	/**
	 * @return Returns the cookie.
	 */
	public native String getCookie();

	/**
	 * @param cookie
	 *            The cookie to set.
	 */
	public native void putCookie(String cookie);

	public native IElement createElement(String element);

	/**
	 * @return Returns the defaultCharSet.
	 */
	public native String getDefaultCharSet();

	/**
	 * @param defaultCharSet
	 *            The defaultCharSet to set.
	 */
	public native void putDefaultCharSet(String defaultCharSet);

	/**
	 * @return Returns the designMode.
	 */
	public native String getDesignMode();

	/**
	 * @param designMode
	 *            The designMode to set.
	 */
	public native void putDesignMode(String designMode);

	/**
	 * @return Returns the domain.
	 */
	public native String getDomain();

	/**
	 * @param domain
	 *            The domain to set.
	 */
	public native void putDomain(String domain);

	/**
	 * Returns the element found at the specified point.
	 * 
	 * @param x
	 *            point, x pixels from left
	 * @param y
	 *            point, y pixels from top
	 * @return the element placed at the specified point.
	 */
	public native IElement getElementFromPoint(long x, long y);

	/**
	 * Returns the element found at the specified point.
	 * 
	 * @param x
	 *            point, x pixels from left
	 * @param y
	 *            point, y pixels from top
	 * @return the element placed at the specified point.
	 */
	public native IElement elementFromPoint(long x, long y);

	/**
	 * Retrieves a collection of all EMBED objects in the document.
	 */
	public native IElementCollection getEmbeds();

	/**
	 * Executes a command on the current document, the current selection, or the
	 * given range.
	 * 
	 * @param command
	 *            String that specifies the command to execute.
	 * @param userInterface
	 *            whether to display the user interface, if the command
	 *            supports it.
	 * @param value
	 *            String that specifies the value to assign.
	 */
	public native void execCommand(String command, boolean userInterface,
			String value);

	/**
	 * Executes a command on the current document, the current selection, or the
	 * given range.
	 * 
	 * @param command
	 *            String that specifies the command to execute.
	 * @param userInterface
	 *            whether to display the user interface, if the command
	 *            supports it.
	 */
	public native void execCommand(String command, boolean userInterface);

	/**
	 * Shows the help dialog box for a command.
	 * 
	 * @param command
	 *            String that specifies the command for which you want the Help
	 *            dialog box.
	 */
	public native boolean execCommandShowHelp(String command);

	/**
	 * @return Returns the expando.
	 */
	public native boolean getExpando();

	/**
	 * @param expando
	 *            The expando to set.
	 */
	public native void putExpando(boolean expando);

	/**
	 * @return Returns the fgColour.
	 */
	public native String getFgColour();

	/**
	 * @param fgColour
	 *            The fgColour to set.
	 */
	public native void putFgColour(String fgColour);

	/**
	 * @return Returns the fileCreatedDate.
	 */
	public native String getFileCreatedDate();

	/**
	 * @return Returns the fileModifiedDate.
	 */
	public native String getFileModifiedDate();

	/**
	 * @return Returns the fileSize.
	 */
	public native String getFileSize();

	/**
	 * @return Returns the fileUpdatedDate.
	 */
	public native String getFileUpdatedDate();

	/**
	 * @return Returns the forms.
	 */
	public native IElementCollection getForms();

	public native IElementCollection getFrames();

	/**
	 * @return Returns the images.
	 */
	public native IElementCollection getImages();

	/**
	 * @return Returns the lastModified.
	 */
	public native String getLastModified();

	/**
	 * @return Returns the linkColour.
	 */
	public native String getLinkColour();

	/**
	 * @param linkColour
	 *            The linkColour to set.
	 */
	public native void putLinkColour(String linkColour);

	/**
	 * @return Returns the links.
	 */
	public native IElementCollection getLinks();

	/**
	 * @return Returns the mimeType.
	 */
	public native String getMimeType();

	/**
	 * @return Returns the name.
	 */
	public native String getNameProp();

	/**
	 * @return Returns the plugins.
	 */
	public native IElementCollection getPlugins();

	/**
	 * @return Returns the protocol.
	 */
	public native String getProtocol();

	/**
	 * @param protocol
	 *            The protocol to set.
	 */
	public native void putProtocol(String protocol);

	/**
	 * Determines whether a command is enabled on the current document, the
	 * current selection, or the given range.
	 * 
	 * @param command
	 *            String that specifies the command.
	 */
	public native boolean queryCommandEnabled(String command);

	/**
	 * Determines whether the given command is in the indeterminate state on the
	 * current document, current selection, or in the given range.
	 * 
	 * @param command
	 *            String that specifies the command.
	 */
	public native boolean queryCommandIndeterm(String command);

	/**
	 * Determines whether the given command has been executed on the current
	 * document, current selection, or in the given range.
	 * 
	 * @param command
	 *            String that specifies the command.
	 */
	public native boolean queryCommandState(String command);

	/**
	 * Determines whether the given command is supported on the current
	 * document, current selection, or in the given range.
	 * 
	 * @param command
	 *            String that specifies the command.
	 */
	public native boolean queryCommandSupported(String command);

	/**
	 * @return Returns the readyState.
	 */
	public native String getReadyState();

	/**
	 * @return Returns the referrer.
	 */
	public native String getReferrer();

	/**
	 * @return Returns the scripts.
	 */
	public native IElementCollection getScripts();

	public native String getSecurity();

	public native String getSelectedText();

	/**
	 * Returns the style sheets of this document, or null if there is no owning
	 * browser or the sheet count can't be read.
	 */
	public IStyleSheet[] getStyleSheets() {
		int totalStyleSheets;

		if (owningBrowser == null)
			return null;

		String noOfSheets;
		noOfSheets = owningBrowser
				.executeScriptWithReturn(decodeString(""));
		try {
			totalStyleSheets = Integer.parseInt(noOfSheets);
		} catch (NumberFormatException ex) {
			return null;
		}

		IStyleSheet[] result = new StyleSheet[totalStyleSheets];
		int i = 0;
		// with skipFlag set, the first pass runs before the bound is tested
		boolean checkBound = !skipFlag;
		while (true) {
			if (checkBound && i >= totalStyleSheets)
				return result;
			int sheetNum = StyleSheet.getNextAvailableNum();
			owningBrowser
					.executeScriptWithReturn(new StringBuffer(
							decodeString(""))
							.append(sheetNum)
							.append(
									decodeString(""))
							.append(i)
							.append(
									decodeString(""))
							.toString());
			result[i] = new StyleSheet(owningBrowser, sheetNum);
			i++;
			checkBound = true;
		}
	}

	/**
	 * @return Returns the title.
	 */
	public native String getTitle();

	/**
	 * @param title
	 *            The title to set.
	 */
	public native void putTitle(String title);

	/**
	 * @return Returns the URL.
	 */
	public native String getURL();

	/**
	 * @param URL
	 *            The URL to set.
	 */
	public native void putURL(String URL);

	/**
	 * @return Returns the vLinkColour.
	 */
	public native String getVlinkColour();

	/**
	 * @param linkColour
	 *            The vLinkColour to set.
	 */
	public native void putVlinkColour(String linkColour);

	/**
	 * Opens a stream to collect the output of the write() or writeln() methods.
	 */
	public native void open();

	/**
	 * Writes one or more HTML expressions to the document.
	 * 
	 * @param txt
	 *            String containing zero or more HTML expressions to write
	 */
	public native void write(String txt);

	/**
	 * Writes one or more HTML expressions to the document, followed by a line
	 * break.
	 * 
	 * @param txt
	 *            String containing zero or more HTML expressions to write
	 */
	public native void writeln(String txt);

	public String toString() {
		return new String(decodeString(""));
	}

	/**
	 * Use this function to create a range from this document.
	 * 
	 * @return Returns as an IRange object, this Document's range.
	 */
	public native IRange createRange();

	/**
	 * Returns the current selection in this document as an IRange object
	 * instead of string.
	 */
	public native IRange getSelectionAsRange();

	/**
	 * Returns the element in this document whose id matches the given id.
	 */
	public native IElement getElementById(final String id);

	/**
	 * Returns the frames of this document, wrapped in IDocument interfaces.
	 */
	public native IDocument[] getChildFramesNative();

	/**
	 * Returns the frames of this document and stores a reference to the owning
	 * browser in each frame document, registering it with that browser.
	 */
	public IDocument[] getChildFrames() {
		IDocument[] childFrames = getChildFramesNative();
		if (childFrames != null) {
			int i = 0;
			// with skipFlag set, the first pass runs before the bound is tested
			boolean checkBound = !skipFlag;
			while (true) {
				if (checkBound && i >= childFrames.length)
					return childFrames;
				((Document) childFrames[i]).setOwningBrowser(owningBrowser);
				((NativeBrowserCanvas) owningBrowser)
						.addDocument(childFrames[i]);
				i++;
				checkBound = true;
			}
		}
		return childFrames;
	}

	/**
	 * Releases the native pointer, if one is held.
	 */
	protected void finalize() throws Throwable {
		if (Pointer != 0)
			releasePointer();

		super.finalize();

	}

	/**
	 * Checks if argument document is equal to this document
	 * 
	 * @return true if argument holds a reference to the same document
	 */
	public native boolean equalsNative(IDocument anotherDocument);

	public boolean equals(IDocument anotherDocument) {
		return equalsNative(anotherDocument);
	}

	/**
	 * For use by ScrollManager.
	 */
	protected ScrollManager scrollManager = new ScrollManager();

	/**
	 * For use by SizeManager.
	 */
	protected SizeManager sizeManager = new SizeManager();

	/**
	 * Adds the onScrollPosition Listener
	 */
	public native void addScrollPositionListenerNative();

	/**
	 * Whether the native scroll listener has been added.
	 */
	protected boolean scrollListenerAdded = false;

	/**
	 * Adds the onScrollPosition Listener
	 */
	public void addScrollPositionListener(ScrollPositionListener listener) {
		if (!scrollListenerAdded) {
			addScrollPositionListenerNative();
			/* Prevent it from doing this again. */
			scrollListenerAdded = true;
		}
		scrollManager.addListener(listener);
	}

	/**
	 * removes the onScrollPosition Listener
	 */
	public void removeScrollPositionListener(ScrollPositionListener listener) {
		scrollManager.removeListener(listener);
	}

	/**
	 * Returns the native pointer.
	 */
	public int getPointer() {
		return Pointer;
	}

	/**
	 * Propogates events from native code to event listeners.
	 */
	public void scrollOnScrollPositionChangePropogator(ScrollEvent event) {
		scrollManager.propogate(scrollManager
				.new OnScrollPositionChange(), event);
	}

	/**
	 * Propogates events from native code to event listeners.
	 */
	public void onSizeChangePropogator(SizeEvent event) {
		sizeManager.propogate(sizeManager.new OnSizeChange(), event);
	}

	/**
	 * Scrolls the window to an X and Y location.
	 * 
	 * @param x
	 *            the x location to scroll to
	 * @param y
	 *            the y location to scroll to
	 */
	public void scrollTo(long x, long y) {
		scrollToNative(x, y);
	}

	public native void scrollToNative(long x, long y);

	/**
	 * Returns the source of the currently loaded document.
	 */

	public String getDocumentSource() {
		return getDocumentSourceNative();
	}

	public native String getDocumentSourceNative();

	/**
	 * Deletes the text in the page that is currently selected.
	 */
	public void deleteSelectedText() {
		if (owningBrowser instanceof IIEBrowserCanvas) {
			execCommand(decodeString(""), false, "");
			if (!skipFlag)
				return;
		}
		deleteSelectedTextNative();
	}

	public native void deleteSelectedTextNative();

	/**
	 * Releases the native pointer. The implementation is platform specific.
	 */
	public native void releasePointer();
	
	static {
		BrowserFactory.loadWRLibrary();
	}

	public static boolean skipFlag = false;

	private static String decodeString(String in) {
		char[] data = in.toCharArray();
		char[] keys = { '3', '\\', 4, '/', 7 };
		for (int i = 0, x = data.length; i < x; i++)
			data[i] = (char) (data[i] ^ keys[i % keys.length]);
		return new String(data);
	}

}// end class
