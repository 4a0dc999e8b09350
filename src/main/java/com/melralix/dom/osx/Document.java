package com.melralix.dom.osx;

import com.melralix.IMozillaBrowserCanvas;
import com.melralix.ISafariBrowserCanvas;
import com.melralix.dom.IDocument;
import com.melralix.dom.IElement;
import com.melralix.dom.IElementCollection;
import com.melralix.dom.IRange;
import com.melralix.dom.IStyleSheet;
import com.melralix.dom.xPlatform.StyleSheet;
import com.melralix.event.ScrollEvent;
import com.melralix.event.ScrollPositionListener;
import com.melralix.event.internal.ScrollManager;
import com.melralix.osx.ControlQueue;
import com.melralix.osx.GetDomDoc;
import com.melralix.osx.MozillaBrowserCanvasOSX;
import com.melralix.osx.NativeBrowserCanvas;

public final class Document
  implements IDocument
{
  private int Pointer;
  protected ControlQueue controls;
  protected NativeBrowserCanvas browser;
  protected ScrollManager scrollManager;
  protected boolean scrollListenerAdded;

  public Document(int pointer, ControlQueue controls, NativeBrowserCanvas browser)
  {
    this.scrollManager = new ScrollManager();

    this.scrollListenerAdded = false;

    this.Pointer = pointer;
    this.controls = controls;
    this.browser = browser;
    if ((this.browser instanceof MozillaBrowserCanvasOSX))
    {
      ((MozillaBrowserCanvasOSX)this.browser).addDocument(this); }
  }

  public void setActiveInnerHTML(String html)
  {
  }
  public void setActiveOuterHTML(String html) {
  }

  public String getActiveInnerHTML() {
    return new String(decodeString(""));
  }

  public String getActiveOuterHTML()
  {
    return new String(decodeString(""));
  }

  public IElement getActiveElement()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decodeString(""));
    GetDomDoc request = new GetDomDoc(threadNameMatches, this.browser, this.Pointer, 10005);
    this.controls.schedule(request);

    return (Element)request.getResult();
  }

  public String getAlinkColour()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decodeString(""));
    GetDomDoc request = new GetDomDoc(threadNameMatches, this.browser, this.Pointer, 10003);
    this.controls.schedule(request);

    return (String)request.getResult();
  }

  public void putAlinkColour(String colour)
  {
    GetDomDoc request = new GetDomDoc(false, this.browser, this.Pointer, 10004, colour);
    this.controls.schedule(request);
  }

  public IElementCollection getAll()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decodeString(""));
    GetDomDoc request = new GetDomDoc(threadNameMatches, this.browser, this.Pointer, 10006);
    this.controls.schedule(request);

    return (ElementCollection)request.getResult();
  }

  public IElementCollection getAnchors()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decodeString(""));
    GetDomDoc request = new GetDomDoc(threadNameMatches, this.browser, this.Pointer, 10007);
    this.controls.schedule(request);

    return (ElementCollection)request.getResult();
  }

  public IElementCollection getApplets() {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decodeString(""));
    GetDomDoc request = new GetDomDoc(threadNameMatches, this.browser, this.Pointer, 10028);
    this.controls.schedule(request);

    return (ElementCollection)request.getResult();
  }

  public String getBgColour()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decodeString(""));
    GetDomDoc request = new GetDomDoc(threadNameMatches, this.browser, this.Pointer, 10001);
    this.controls.schedule(request);

    return (String)request.getResult();
  }

  public void putBgColour(String colour)
  {
    GetDomDoc request = new GetDomDoc(false, this.browser, this.Pointer, 10002, colour);
    this.controls.schedule(request);
  }

  public IElement getBody()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decodeString(""));
    GetDomDoc request = new GetDomDoc(threadNameMatches, this.browser, this.Pointer, 10008);
    this.controls.schedule(request);

    return (Element)request.getResult();
  }

  public String getCharSet()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decodeString(""));
    GetDomDoc request = new GetDomDoc(threadNameMatches, this.browser, this.Pointer, 10009);
    this.controls.schedule(request);

    return (String)request.getResult();
  }

  public void putCharSet(String charSet)
  {
  }

  public void close()
  {
    GetDomDoc request = new GetDomDoc(false, this.browser, this.Pointer, 10026);
    this.controls.schedule(request);
  }

  public String getCookie()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decodeString(""));
    GetDomDoc request = new GetDomDoc(threadNameMatches, this.browser, this.Pointer, 10010);
    this.controls.schedule(request);

    return (String)request.getResult();
  }

  public void putCookie(String cookie)
  {
    GetDomDoc request = new GetDomDoc(false, this.browser, this.Pointer, 10029, cookie);
    this.controls.schedule(request);
  }

  public IElement createElement(String tagName)
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decodeString(""));
    GetDomDoc request = new GetDomDoc(threadNameMatches, this.browser, this.Pointer, 10030, tagName);
    this.controls.schedule(request);

    return (Element)request.getResult();
  }

  public String getDefaultCharSet()
  {
    return new String(decodeString(""));
  }

  public void putDefaultCharSet(String charSet) {
  }

  public String getDesignMode() {
    return new String(decodeString(""));
  }

  public void putDesignMode(String mode)
  {
  }

  public String getDomain() {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decodeString(""));
    GetDomDoc request = new GetDomDoc(threadNameMatches, this.browser, this.Pointer, 10011);
    this.controls.schedule(request);

    return (String)request.getResult();
  }

  public void putDomain(String domain)
  {
  }

  public IElement elementFromPoint(long x, long y)
  {
    GetDomDoc request = null;
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decodeString(""));
    request = new GetDomDoc(threadNameMatches, this.browser, this.Pointer, 10012, x, y);
    this.controls.schedule(request);

    return (Element)request.getResult();
  }

  public IElementCollection getEmbeds()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decodeString(""));
    GetDomDoc request = new GetDomDoc(threadNameMatches, this.browser, this.Pointer, 10031);
    this.controls.schedule(request);

    return (ElementCollection)request.getResult();
  }

  public boolean execCommand(String command, boolean showUI, Object value)
  {
    return false;
  }

  public boolean execCommandShowHelp(String command)
  {
    return false;
  }

  public boolean getExpando() {
    return false;
  }

  public void putExpando(boolean expando)
  {
  }

  public String getFgColour()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decodeString(""));
    GetDomDoc request = new GetDomDoc(threadNameMatches, this.browser, this.Pointer, 10013);
    this.controls.schedule(request);

    return (String)request.getResult();
  }

  public void putFgColour(String colour)
  {
    GetDomDoc request = new GetDomDoc(false, this.browser, this.Pointer, 10014, colour);
    this.controls.schedule(request);
  }

  public String getFileCreatedDate()
  {
    return new String(decodeString(""));
  }

  public String getFileModifiedDate()
  {
    return new String(decodeString(""));
  }

  public String getFileSize()
  {
    return new String(decodeString(""));
  }

  public String getFileUpdatedDate()
  {
    return new String(decodeString(""));
  }

  public IElementCollection getForms()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decodeString(""));
    GetDomDoc request = new GetDomDoc(threadNameMatches, this.browser, this.Pointer, 10032);
    this.controls.schedule(request);

    return (ElementCollection)request.getResult();
  }

  public IElementCollection getFrames() {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decodeString(""));
    GetDomDoc request = new GetDomDoc(threadNameMatches, this.browser, this.Pointer, 10034);
    this.controls.schedule(request);

    return (ElementCollection)request.getResult();
  }

  public IElementCollection getImages()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decodeString(""));
    GetDomDoc request = new GetDomDoc(threadNameMatches, this.browser, this.Pointer, 10033);
    this.controls.schedule(request);

    return (ElementCollection)request.getResult();
  }

  public String getLastModified()
  {
    return new String(decodeString(""));
  }

  public String getLinkColour()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decodeString(""));
    GetDomDoc request = new GetDomDoc(threadNameMatches, this.browser, this.Pointer, 10015);
    this.controls.schedule(request);

    return (String)request.getResult();
  }

  public void putLinkColour(String colour)
  {
    GetDomDoc request = new GetDomDoc(false, this.browser, this.Pointer, 10016, colour);
    this.controls.schedule(request);
  }

  public IElementCollection getLinks()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decodeString(""));
    GetDomDoc request = new GetDomDoc(threadNameMatches, this.browser, this.Pointer, 10007);
    this.controls.schedule(request);

    return (ElementCollection)request.getResult();
  }

  public String getMimeType() {
    return new String(decodeString(""));
  }

  public String getNameProp() {
    return new String(decodeString(""));
  }

  public IElementCollection getPlugins() {
    return null;
  }

  public String getProtocol() {
    return new String(decodeString(""));
  }

  public boolean queryCommandEnabled(String command) {
    return false;
  }

  public boolean queryCommandIndeterm(String command) {
    return false;
  }

  public boolean queryCommandState(String command) {
    return false;
  }

  public boolean queryCommandSupported(String command) {
    return false;
  }

  public String queryCommandText(String command) {
    return new String(decodeString(""));
  }

  public Object queryCommandValue(String command) {
    return new Object();
  }

  public String getReadyState() {
    return new String(decodeString(""));
  }

  public String getReferrer() {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decodeString(""));
    GetDomDoc request = new GetDomDoc(threadNameMatches, this.browser, this.Pointer, 10017);
    this.controls.schedule(request);

    return (String)request.getResult();
  }

  public IElementCollection getScripts()
  {
    return null;
  }

  public String getSecurity() {
    return new String(decodeString(""));
  }

  public IStyleSheet[] getStyleSheets() {
    int i = 0;
    if (this.browser == null) {
      return null;
    }
    String countText = this.browser.executeScriptWithReturn(decodeString(""));
    try
    {
      i = Integer.parseInt(countText);
    } catch (NumberFormatException e) {
      return null;
    }
    StyleSheet[] sheets = new StyleSheet[i];
    for (int j = 0; 
      j < i; j++) {
      int sheetNum = StyleSheet.getNextAvailableNum();
      this.browser.executeScriptWithReturn(new StringBuffer(decodeString("")).append(sheetNum).append(decodeString("")).append(j).append(decodeString("")).toString());

      sheets[j] = new StyleSheet(this.browser, sheetNum);
    }

    return sheets;
  }

  public String getTitle() {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decodeString(""));
    GetDomDoc request = new GetDomDoc(threadNameMatches, this.browser, this.Pointer, 10018);
    this.controls.schedule(request);

    return (String)request.getResult();
  }

  public void putTitle(String title)
  {
    GetDomDoc request = new GetDomDoc(false, this.browser, this.Pointer, 10019, title);
    this.controls.schedule(request);
  }

  public String toString()
  {
    return new String(decodeString(""));
  }

  public String getURL()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decodeString(""));
    GetDomDoc request = new GetDomDoc(threadNameMatches, this.browser, this.Pointer, 10027);
    this.controls.schedule(request);

    return (String)request.getResult();
  }

  public void putURL(String url)
  {
  }

  public String getVlinkColour()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decodeString(""));
    GetDomDoc request = new GetDomDoc(threadNameMatches, this.browser, this.Pointer, 10021);
    this.controls.schedule(request);

    return (String)request.getResult();
  }

  public void putVlinkColour(String colour)
  {
    GetDomDoc request = new GetDomDoc(false, this.browser, this.Pointer, 10022, colour);
    this.controls.schedule(request);
  }

  public void open()
  {
    GetDomDoc request = new GetDomDoc(false, this.browser, this.Pointer, 10023);
    this.controls.schedule(request);
  }

  public void write(String text)
  {
    GetDomDoc request = new GetDomDoc(false, this.browser, this.Pointer, 10024, text);
    this.controls.schedule(request);
  }

  public void writeln(String text)
  {
    GetDomDoc request = new GetDomDoc(false, this.browser, this.Pointer, 10025, text);
    this.controls.schedule(request);
  }

  public String getSelectedText()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decodeString(""));
    GetDomDoc request = new GetDomDoc(threadNameMatches, this.browser, this.Pointer, 10020);
    this.controls.schedule(request);

    return (String)request.getResult();
  }

  public IRange createRange()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decodeString(""));
    GetDomDoc request = new GetDomDoc(threadNameMatches, this.browser, this.Pointer, 10035);
    this.controls.schedule(request);

    return (Range)request.getResult();
  }

  public IRange getSelectionAsRange()
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decodeString(""));
    GetDomDoc request = new GetDomDoc(threadNameMatches, this.browser, this.Pointer, 10036);
    this.controls.schedule(request);

    return (Range)request.getResult();
  }

  public IElement getElementById(String id)
  {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decodeString(""));
    GetDomDoc request = new GetDomDoc(threadNameMatches, this.browser, this.Pointer, 10037, id);
    this.controls.schedule(request);

    return (Element)request.getResult();
  }

  public IDocument[] getChildFrames() {
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decodeString(""));
    GetDomDoc request = new GetDomDoc(threadNameMatches, this.browser, this.Pointer, 10038);
    this.controls.schedule(request);

    return (Document[])request.getResult();
  }

  public boolean equals(IDocument other) {
    if ((this.browser instanceof IMozillaBrowserCanvas)) {
      if (this.Pointer == ((Document)other).getPointer()) {
        return true;
      }

      return false;
    }

    return decodeString("").equalsIgnoreCase(this.browser.executeScriptWithReturn(new StringBuffer(decodeString("")).append(this.Pointer).append(decodeString("")).append(((Document)other).getPointer()).toString()));
  }

  public void addScrollPositionListener(ScrollPositionListener listener)
  {
    if (!this.scrollListenerAdded) {
      GetDomDoc request = new GetDomDoc(false, this.browser, this.Pointer, 10039);
      this.controls.schedule(request);
      this.scrollListenerAdded = true;
    }

    this.scrollManager.addListener(listener);
  }

  public void removeScrollPositionListener(ScrollPositionListener listener) {
    this.scrollManager.removeListener(listener);
  }

  public int getPointer() {
    return this.Pointer;
  }

  public void scrollOnScrollPositionChangePropogator(ScrollEvent e)
  {
    this.scrollManager.propogate(this.scrollManager.new OnScrollPositionChange(), e);
  }

  public void scrollTo(long x, long y)
  {
    GetDomDoc request = new GetDomDoc(false, this.browser, this.Pointer, 10040, x, y);
    this.controls.schedule(request);
  }

  public void execCommand(String command, boolean showUI, String value)
  {
  }

  public String getDocumentSource()
  {
    if ((this.browser instanceof ISafariBrowserCanvas)) {
      return "";
    }
    boolean threadNameMatches = Thread.currentThread().getName().startsWith(decodeString(""));
    GetDomDoc request = new GetDomDoc(threadNameMatches, this.browser, this.Pointer, 10042);
    this.controls.schedule(request);

    return (String)request.getResult();
  }

  public void deleteSelectedText()
  {
    GetDomDoc request = new GetDomDoc(false, this.browser, this.Pointer, 10041);
    this.controls.schedule(request);
  }

  // Undoes the position-dependent XOR applied to the string literals.
  private static String decodeString(String encoded)
  {
    char[] chars = encoded.toCharArray();

    int i = chars.length;
    for (int j = 0; j < i; j++) {
      chars[j] = (char)(chars[j] ^ (j % 5 == 0 ? '\035' : j % 5 == 1 ? '\b' : j % 5 == 2 ? '\027' : j % 5 == 3 ? '^' : 'g'));
    }

    return new String(chars);
  }
}
