/*
 * A Linux-side IDocument that exposes a browser page's DOM by handing each request to the native
 * side as a GetDomDoc command. Each command carries the browser canvas, this document's integer
 * handle, a numeric operation code and any arguments. The command is scheduled on the shared
 * ControlQueue, and getters then read its result and cast it to the expected type. Stylesheets are
 * fetched by running scripts directly on the browser instead. Scroll listeners are kept locally in
 * a ScrollManager, and the native scroll hook is requested only once per document.
 */
package com.melralix.dom.linux;

import com.melralix.dom.IDocument;
import com.melralix.dom.IElement;
import com.melralix.dom.IElementCollection;
import com.melralix.dom.IRange;
import com.melralix.dom.IStyleSheet;
import com.melralix.dom.xPlatform.StyleSheet;
import com.melralix.event.ScrollEvent;
import com.melralix.event.ScrollPositionListener;
import com.melralix.event.internal.ScrollManager;
import com.melralix.linux.ControlQueue;
import com.melralix.linux.GetDomDoc;
import com.melralix.linux.MozillaBrowserCanvas;

/**
 * Final wrapper, so identity is carried by the integer handle rather than by subclassing; equality
 * between wrappers is decided by that handle alone.
 */
public final class Document
    implements IDocument {
  
  /**
   * Native handle for this document, passed unchanged into every GetDomDoc command and compared by
   * equals.
   */
  private int Pointer;
  /**
   * Queue shared with the rest of the platform layer; every native DOM command goes through it.
   */
  protected ControlQueue controls;
  /**
   * Canvas that owns the page; it receives each command and also runs the stylesheet scripts
   * directly.
   */
  protected MozillaBrowserCanvas browser;
  
  /**
   * Holds the registered scroll listeners and fans scroll events out to them.
   */
  protected ScrollManager scrollManager = new ScrollManager();
  /**
   * Becomes true after the native scroll hook command is sent, so it is sent at most once per
   * instance.
   */
  protected boolean scrollListenerAdded = false;
  
  /**
   * The browser is told about the wrapper during construction, so the browser argument must not be
   * null or construction fails before the object is usable.
   */
  public Document(int k, ControlQueue controlqueue, MozillaBrowserCanvas mozillabrowsercanvas) {
    Pointer = k;
    controls = controlqueue;
    browser = mozillabrowsercanvas;
    browser.addDocument(this);
  }

  public void setActiveInnerHTML(String s) {}
  public void setActiveOuterHTML(String s) {}
  public String getActiveInnerHTML() {
    return new String(Document.unscramble(""));
  }
  
  public String getActiveOuterHTML() {
    return new String(Document.unscramble(""));
  }
  
  public IElement getActiveElement() {
    // Operation code 10 with no arguments; the result is cast straight to IElement, so the command
    // must yield an element or null.
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 10);
    controls.schedule(icommandcontrol);
    return (IElement)icommandcontrol.getResult();
  }
  
  public String getAlinkColour() {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 1);
    controls.schedule(icommandcontrol);
    return (String)icommandcontrol.getResult();
  }
  
  /**
   * Setter commands only schedule and never read a result, so callers get no confirmation that the
   * value was applied.
   */
  public void putAlinkColour(String s) {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 13, s);
    controls.schedule(icommandcontrol);
  }
  
  /**
   * Collection getters expect an Element[] from the command and wrap it; a result of any other
   * array type throws ClassCastException here.
   */
  public IElementCollection getAll() {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 8);
    controls.schedule(icommandcontrol);
    Element aelement[] = (Element[])icommandcontrol.getResult();
    return new ElementCollection(aelement);
  }
  
  public IElementCollection getAnchors() {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 11);
    controls.schedule(icommandcontrol);
    Element aelement[] = (Element[])icommandcontrol.getResult();
    return new ElementCollection(aelement);
  }
  
  public IElementCollection getApplets() {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 14);
    controls.schedule(icommandcontrol);
    Element aelement[] = (Element[])icommandcontrol.getResult();
    return new ElementCollection(aelement);
  }
  
  public String getBgColour() {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 0);
    controls.schedule(icommandcontrol);
    return (String)icommandcontrol.getResult();
  }

  public void putBgColour(String s) {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 9, s);
    controls.schedule(icommandcontrol);
  }
  
  /**
   * Cast to the concrete linux Element rather than IElement, unlike getActiveElement, so the
   * command must return this package's Element type.
   */
  public IElement getBody() {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 12);
    controls.schedule(icommandcontrol);
    return (Element)icommandcontrol.getResult();
  }
  
  public String getCharSet() {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 2);
    controls.schedule(icommandcontrol);
    return (String)icommandcontrol.getResult();
  }
  
  public void putCharSet(String s) {}
  /**
   * Code 22 is sent with no arguments; pairs with open, which sends code 21.
   */
  public void close() {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 22);
    controls.schedule(icommandcontrol);
  }
  
  public String getCookie() {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 3);
    controls.schedule(icommandcontrol);
    return (String)icommandcontrol.getResult();
  }

  public void putCookie(String s) {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 16, s);
    controls.schedule(icommandcontrol);
  }
  
  /**
   * The tag name is passed as the command argument and the new element comes back as the command
   * result.
   */
  public IElement createElement(String s) {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 17, s);
    controls.schedule(icommandcontrol);
    return (IElement)icommandcontrol.getResult();
  }
  
  public String getDefaultCharSet() {
    return new String(Document.unscramble(""));
  }
  
  public void putDefaultCharSet(String s) {}
  public String getDesignMode() {
    return new String(Document.unscramble(""));
  }
  
  public void putDesignMode(String s) {}
  public String getDomain() {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 4);
    controls.schedule(icommandcontrol);
    return (String)icommandcontrol.getResult();
  }
  
  public void putDomain(String s) {}
  
  /**
   * Coordinates are passed as longs to the command unchanged, with no range checks on this side.
   */
  public IElement elementFromPoint(long x, long y) {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 26, x, y);
    controls.schedule(icommandcontrol);
    return (IElement)icommandcontrol.getResult();
  }
  
  public IElementCollection getEmbeds() {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 18);
    controls.schedule(icommandcontrol);
    Element aelement[] = (Element[])icommandcontrol.getResult();
    return new ElementCollection(aelement);
  }
  
  public boolean execCommand(String s, boolean flag, Object obj) {
    return false;
  }
  public boolean execCommandShowHelp(String s) {
    return false;
  }
  public boolean getExpando() {
    return false;
  }
  
  public void putExpando(boolean flag) {}
  public String getFgColour() {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 5);
    controls.schedule(icommandcontrol);
    return (String)icommandcontrol.getResult();
  }
  
  public void putFgColour(String s) {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 23, s);
    controls.schedule(icommandcontrol);
  }
  
  public String getFileCreatedDate() {
    return new String(Document.unscramble(""));
  }
  
  public String getFileModifiedDate() {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 6);
    controls.schedule(icommandcontrol);
    return (String)icommandcontrol.getResult();
  }
  
  public String getFileSize() {
    return new String(Document.unscramble(""));
  }
  
  public String getFileUpdatedDate() {
    return new String(Document.unscramble(""));
  }
  
  public IElementCollection getForms() {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 27);
    controls.schedule(icommandcontrol);
    Element aelement[] = (Element[])icommandcontrol.getResult();
    return new ElementCollection(aelement);
  }
  
  public IElementCollection getFrames() {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 28);
    controls.schedule(icommandcontrol);
    Element aelement[] = (Element[])icommandcontrol.getResult();
    return new ElementCollection(aelement);
  }
  
  public IElementCollection getImages() {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 29);
    controls.schedule(icommandcontrol);
    Element aelement[] = (Element[])icommandcontrol.getResult();
    return new ElementCollection(aelement);
  }
  
  public String getLastModified() {
    return new String(Document.unscramble(""));
  }
  
  public String getLinkColour() {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 7);
    controls.schedule(icommandcontrol);
    return (String)icommandcontrol.getResult();
  }
  
  public void putLinkColour(String s) {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 30, s);
    controls.schedule(icommandcontrol);
  }
  
  public IElementCollection getLinks() {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 31);
    controls.schedule(icommandcontrol);
    Element aelement[] = (Element[])icommandcontrol.getResult();
    return new ElementCollection(aelement);
  }
  
  public String getMimeType() {
    return new String(Document.unscramble(""));
  }
  
  public String getNameProp() {
    return new String(Document.unscramble(""));
  }
  
  public IElementCollection getPlugins() {
    return null;
  }
  
  public String getProtocol() {
    return new String(Document.unscramble(""));
  }
  
  public boolean queryCommandEnabled(String s) {
    return false;
  }
  public boolean queryCommandIndeterm(String s) {
    return false;
  }
  public boolean queryCommandState(String s) {
    return false;
  }
  public boolean queryCommandSupported(String s) {
    return false;
  }
  
  public String queryCommandText(String s) {
    return new String(Document.unscramble(""));
  }
  
  public Object queryCommandValue(String s) {
    return new Object();
  }
  
  public String getReadyState() {
    return new String(Document.unscramble(""));
  }
  
  public String getReferrer() {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 24);
    controls.schedule(icommandcontrol);
    return (String)icommandcontrol.getResult();
  }
  
  public IElementCollection getScripts() {
    return null;
  }
  
  public String getSecurity() {
    return new String(Document.unscramble(""));
  }
  
  public IStyleSheet[] getStyleSheets() {
    // Builds wrappers by running scripts on the browser rather than going through the control
    // queue.
    StyleSheet astylesheet[];
    // Without a browser there is nothing to query, so null is returned instead of an empty array.
    if(browser == null)
      return null;
    // The first script's return text is parsed as the number of stylesheets on the page.
    String s = browser.executeScriptWithReturn(Document.unscramble(""));
    int i;
    // Any reply that is not a decimal integer gives null; for example, a reply of "3" allocates
    // three wrappers, and "0" gives an empty array.
    try {
      i = Integer.parseInt(s);
    }
    catch(NumberFormatException _ex) {
      return null;
    }
    astylesheet = new StyleSheet[i];
    // For each index j a fresh number k is reserved, a script built from k and j is run, and a
    // StyleSheet wrapper is bound to k; with a count of 2 this runs two scripts, for j = 0 and j =
    // 1, each with its own k.
    for(int j = 0; j < i; j++) {
      // Taking the number before running the script ties the script and the new wrapper to the
      // same k.
      int k = StyleSheet.getNextAvailableNum();
      // The script's return value is discarded; only its effect matters before the wrapper is
      // created.
      browser.executeScriptWithReturn((new StringBuffer()).append(Document.unscramble("")).append(k).append(Document.unscramble("")).append(j).append(Document.unscramble("")).toString());
      astylesheet[j] = new StyleSheet(browser, k);
    }

    return astylesheet;
  }
  
  public String getTitle() {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 15);
    controls.schedule(icommandcontrol);
    return (String)icommandcontrol.getResult();
  }
  
  public void putTitle(String s) {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 35, s);
    controls.schedule(icommandcontrol);
  }
  
  public String toString() {
    return new String(Document.unscramble(""));
  }
  
  public String getURL() {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 34);
    controls.schedule(icommandcontrol);
    return (String)icommandcontrol.getResult();
  }

  public void putURL(String s) {}
  
  public String getVlinkColour() {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 32);
    controls.schedule(icommandcontrol);
    return (String)icommandcontrol.getResult();
  }
  
  public void putVlinkColour(String s) {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 33, s);
    controls.schedule(icommandcontrol);
  }
  
  public void open() {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 21);
    controls.schedule(icommandcontrol);
  }
  
  public void write(String s) {
    // write and writeln send the text under different codes, 19 and 20, and read no result.
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 19, s);
    controls.schedule(icommandcontrol);
  }
  
  public void writeln(String s) {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 20, s);
    controls.schedule(icommandcontrol);
  }
  
  public String getSelectedText() {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 36);
    controls.schedule(icommandcontrol);
    return (String)icommandcontrol.getResult();
  }
  
  public IRange createRange() {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 37);
    controls.schedule(icommandcontrol);
    return (IRange)icommandcontrol.getResult();
  }
  
  public IRange getSelectionAsRange() {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 38);
    controls.schedule(icommandcontrol);
    return (IRange)icommandcontrol.getResult();
  }
  
  public IElement getElementById(String s) {
    // The id string is the only argument; the command result is returned as an IElement.
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 39, s);
    controls.schedule(icommandcontrol);
    return (IElement)icommandcontrol.getResult();
  }
  
  /**
   * The command must return an IDocument[]; any other result type throws ClassCastException.
   */
  public IDocument[] getChildFrames() {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 40);
    controls.schedule(icommandcontrol);
    return (IDocument[])icommandcontrol.getResult();
  }
  
  /**
   * Two wrappers are equal when they share a native handle, even if they are different objects;
   * the argument is cast to Document, so another IDocument implementation throws
   * ClassCastException and null throws NullPointerException.
   */
  public boolean equals(IDocument idocument) {
    if(Pointer == ((Document)idocument).Pointer)
      return true;
    else
      return false;
    
  }
  
  /**
   * The native hook, code 41, is sent only on the first call; every later listener is just added
   * to the local manager.
   */
  public void addScrollPositionListener(ScrollPositionListener scrollpositionlistener) {
    if(!scrollListenerAdded) {
      GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 41);
      controls.schedule(icommandcontrol);
      scrollListenerAdded = true;
    }
    scrollManager.addListener(scrollpositionlistener);
  }
  
  /**
   * Only the local list changes; scrollListenerAdded stays true, so adding a listener again does
   * not resend the native hook.
   */
  public void removeScrollPositionListener(ScrollPositionListener scrollpositionlistener) {
    scrollManager.removeListener(scrollpositionlistener);
  }
  
  /**
   * Exposes the native handle so other code can tell which document a native object belongs to.
   */
  public int getPointer() {
    return Pointer;
  }
  
  /**
   * Entry point for scroll events aimed at this document; a new OnScrollPositionChange instance of
   * the manager's inner class is created for each event and passed along with it.
   */
  public void scrollOnScrollPositionChangePropogator(ScrollEvent scrollevent) {
    scrollManager.propogate(scrollManager.new OnScrollPositionChange(), scrollevent);
  }
  
  public void scrollTo(long x, long y) {
    // Code 42 with the target coordinates; nothing is read back.
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 42, x, y);
    controls.schedule(icommandcontrol);
  }
  
  public void execCommand(String s, boolean flag, String s1) {
    // This overload takes a String value and sends the command name, flag and value as code 45,
    // unlike the Object overload above.
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 45, s, flag, s1);
    controls.schedule(icommandcontrol);
    Integer integer = (Integer)icommandcontrol.getResult();
  }

  public String getDocumentSource() {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 43);
    controls.schedule(icommandcontrol);
    return (String)icommandcontrol.getResult();
  }
  
  public void deleteSelectedText() {
    GetDomDoc icommandcontrol = new GetDomDoc(browser, Pointer, 44);
    controls.schedule(icommandcontrol);
  }
  
  /**
   * XORs each character with a key chosen by its position modulo 5, so the keys repeat every five
   * characters; a seven-character input uses the keys for positions 0 to 4 and then the ones for
   * positions 0 and 1 again.
   */
  private static String unscramble(String key){
     char[] c = key.toCharArray();
     int x = 0;
     // Working on a copied char array leaves the argument string untouched, and because XOR undoes
     // itself, applying the method twice gives back the input.
     for (int i = 0, len = c.length; i < len; i++){
      switch(i%5){
          case 0: x = 9; break;
          case 1: x = 2; break;
          case 2: x = 98; break;
          case 3: x = 47; break;
          default:x = 122;break;
      }
       c[i] = (char)(c[i] ^ x);
     }
     return new String(c);
   }
}
