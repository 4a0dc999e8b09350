/*
 * Adapts a native browser view to an AWT Canvas by turning each browser operation into a task
 * object scheduled on a shared ControlQueue. Commands such as loading, navigating and printing are
 * scheduled and return at once. Queries build a result-bearing task, schedule it and then read its
 * result. The native view handle in `safari` comes from the constructor or is created lazily by
 * createNSView, and bounds reach the native side through sendMessage only once that handle is
 * nonzero. The first paint sends a one-time initialisation message, and the static image map and
 * counter are shared by every instance.
 */
package com.melralix.osx;

import com.melralix.History;
import com.melralix.ISafariBrowserCanvas;
import com.melralix.ProxySetting;
import com.melralix.dom.IDocument;
import com.melralix.dom.osx.Document;
import com.melralix.event.HistoryListener;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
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

/**
 * Many interface methods here have empty bodies or return fixed defaults; only the methods that
 * schedule tasks or send messages reach the native view.
 */
public class SafariBrowserCanvas extends NativeBrowserCanvas
  implements ISafariBrowserCanvas, HierarchyBoundsListener
{
  /**
   * Every task is scheduled on this queue; the constructor stores the same queue it passes to the
   * superclass.
   */
  ControlQueue controlQueue;
  /**
   * Set by the constructor and cleared by the first paint that finishes sending message 20, so the
   * initialisation block runs at most once per canvas.
   */
  boolean initPending;
  protected boolean popupsEnabled;
  protected History browseHistory = new History();

  int getSafari()
  {
    return this.safari;
  }

  /**
   * Native view handle; zero means no view exists yet, which setBounds and createNSView both test.
   */
  protected int safari = 0;
  protected int safari_browser = 0;

  /**
   * Static, so image ids and images are shared across all canvases; entries are added by
   * makeImageUrl and dropped by removeImage.
   */
  protected static HashMap imgmap = new HashMap();
  /**
   * Next id handed out by makeImageUrl; it is only incremented, so ids are not reused while the
   * class stays loaded.
   */
  protected static int nextImageId = 0;
  /**
   * Cached across instances after the first successful Class.forName in paint, so the lookup
   * happens once.
   */
  static Class loaderClass;

  int getSafariView() {
    return this.safari;
  }

  int getSafariBrowser() {
    return this.safari_browser;
  }

  public void destroyMe()
  {
  }

  public void allowPopups(boolean allow) {
    // The field is updated before scheduling, so getAllowPopups reflects the new value even before
    // the queued task has run.
    this.popupsEnabled = allow;
    this.controlQueue.schedule(new AllowPopupsTask(this, allow));
  }

  public void autoconfigureProxy(String url)
  {
  }

  public void cancelSave()
  {
  }

  public boolean canGoBack() {
    // tells the task whether the caller already runs on the queue's own thread
    boolean onQueueThread = Thread.currentThread().getName().startsWith(decodeString(""));
    CanGoBackTask canGoBackTask = new CanGoBackTask(this, onQueueThread);
    this.controlQueue.schedule(canGoBackTask);
    // The task's result is an Integer; only the value 1 gives true.
    return ((Integer)canGoBackTask.getResult()).intValue() == 1;
  }

  public boolean canGoForward() {
    boolean onQueueThread = Thread.currentThread().getName().startsWith(decodeString(""));
    CanGoForwardTask canGoForwardTask = new CanGoForwardTask(this, onQueueThread);
    this.controlQueue.schedule(canGoForwardTask);
    return ((Integer)canGoForwardTask.getResult()).intValue() == 1;
  }

  public void copy()
  {
  }

  public void cut()
  {
  }

  public void disableCookies()
  {
  }

  public void disableHTTPSDialog(boolean disable)
  {
  }

  public void disableProxy()
  {
  }

  public void enableCookies()
  {
  }

  public void enableProxy()
  {
  }

  public void EventsFireStatus(boolean status)
  {
  }

  public void executeScript(String script) {
    this.controlQueue.schedule(new ExecuteScriptTask(this, script));
  }

  public boolean getAllowPopups()
  {
    return this.popupsEnabled;
  }

  public String getBrowserType() {
    return decodeString("");
  }

  public String getCompanyName() {
    return decodeString("");
  }

  public IDocument getDocument() {
    boolean onQueueThread = Thread.currentThread().getName().startsWith(decodeString(""));
    GetDomTask getDomTask = new GetDomTask(this, onQueueThread);
    this.controlQueue.schedule(getDomTask);
    // The result is cast to the concrete Document type before being returned as an IDocument.
    return (Document)getDomTask.getResult();
  }

  public byte[] getFullBinaryPOSTData()
  {
    return null;
  }

  public History getHistory() {
    return this.browseHistory;
  }

  public boolean getHTMLEditingMode()
  {
    return false;
  }

  public boolean getHTTPSDialog()
  {
    return false;
  }

  public boolean getPopupParentWindow()
  {
    return false;
  }

  public String[] getPrinterNames()
  {
    return null;
  }

  public String getProductName() {
    return decodeString("");
  }

  public String getProxyBypasses()
  {
    return null;
  }

  public ProxySetting getProxyProtocol(int protocol)
  {
    return null;
  }

  public boolean getStatusBar()
  {
    return false;
  }

  public String getTitle()
  {
    boolean onQueueThread = Thread.currentThread().getName().startsWith(decodeString(""));
    GetTitleTask getTitleTask = new GetTitleTask(this, onQueueThread);
    this.controlQueue.schedule(getTitleTask);
    return (String)getTitleTask.getResult();
  }

  public String getURL() {
    boolean onQueueThread = Thread.currentThread().getName().startsWith(decodeString(""));
    GetUrlTask getUrlTask = new GetUrlTask(this, onQueueThread);
    this.controlQueue.schedule(getUrlTask);
    return (String)getUrlTask.getResult();
  }

  public String getVersion() {
    return decodeString("");
  }

  public String getMelraLixVersion() {
    StringBuffer versionBuffer = new StringBuffer(decodeString(""));
    versionBuffer.append(getVersion());
    return versionBuffer.toString();
  }

  public void goBack() {
    this.controlQueue.schedule(new GoBackTask(this));
  }

  public void goForward() {
    this.controlQueue.schedule(new GoForwardTask(this));
  }

  public boolean isCookiesEnabled()
  {
    return true;
  }

  public boolean isDebugMessages()
  {
    return false;
  }

  public boolean isPopup() {
    return false;
  }

  public boolean isProxyEnabled()
  {
    return false;
  }

  public boolean isScrollBarsVisible()
  {
    return false;
  }

  public void loadHTML(byte[] html, String baseUrl) {
    try {
      // Bytes are decoded with the platform default charset; any exception is swallowed, so a
      // failed load gives no signal to the caller.
      loadHTML(new String(html), identity(baseUrl));
    }
    catch (Exception e) {
    }
  }

  public void loadHTML(InputStream stream, String baseUrl) {
    try {
      ByteArrayOutputStream html = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      // Reads 4096-byte chunks until read returns -1, accumulating the whole page in memory; the
      // caller's stream is left open.
      for (int n; (n = stream.read(buffer)) != -1;)
        html.write(buffer, 0, n);
      loadHTML(html.toByteArray(), identity(baseUrl));
    }
    catch (Exception e) {
    }
  }

  public void loadURL(int mode, String url, byte[] postData, String targetFrame, String headers)
  {
    // A null body becomes a zero-length array, so LoadUrlTask never receives null post data.
    if (postData == null) {
      postData = "".getBytes();
    }
    this.controlQueue.schedule(new LoadUrlTask(this, url, postData, headers, targetFrame));
  }

  public void openFileWithApp(String file, String app)
  {
  }

  public void paste()
  {
  }

  public void print(int mode, String printer)
  {
  }

  public void print(int mode) {
    this.controlQueue.schedule(new PrintTask(this));
  }

  public int printPreview()
  {
    return 0;
  }

  public void reload(int mode) {
    this.controlQueue.schedule(new ReloadTask(this, mode));
  }

  public int savePageToBitmapImage(String path, boolean option) {
    boolean onQueueThread = Thread.currentThread().getName().startsWith(decodeString(""));
    this.controlQueue.schedule(new SetStringBoolTask(this, identity(path), option, onQueueThread));
    // The return value is fixed at 1; it does not come from the scheduled task.
    return 1;
  }

  public void saveToFile(String path, String type, boolean option)
  {
  }

  public void saveToFile(String path)
  {
  }

  public void selectAll() {
    this.controlQueue.schedule(new SelectAllTask(this));
  }

  public void setDebugMessages(boolean enabled)
  {
  }

  public void setHTMLEditingMode(boolean enabled)
  {
  }

  public void setLicense(String user, String key) {
    BrowserFactory.setLicenseData(user, key);
  }

  public void setPopupParentWindow(boolean enabled)
  {
  }

  public void setPrefProperty(String name, boolean value)
  {
    // Only one property name, compared case-insensitively, has any effect. With value true the
    // true-task is scheduled, and the false-task follows only when safariActive is set; with value
    // false only the false-task is scheduled.
    if (decodeString("").equalsIgnoreCase(name)) {
      if (value) {
        this.controlQueue.schedule(new SetPrefTrueTask(this, this));
        if (!NativeMozillaLibrary.safariActive) {
          return;
        }
      }
      this.controlQueue.schedule(new SetPrefFalseTask(this, this));
    }
  }

  public void setPrefProperty(String name, int value)
  {
  }

  public void setPrefProperty(String name, String value)
  {
  }

  public void setProxyBypasses(String bypasses)
  {
  }

  public void setProxyProtocol(ProxySetting setting)
  {
  }

  public void setStatusBar(boolean visible)
  {
  }

  public void showAboutBox() {
    this.controlQueue.schedule(new ShowAboutBoxTask(this));
  }

  public void showScrollBars(boolean visible)
  {
  }

  public void stopLoad() {
    this.controlQueue.schedule(new StopLoadTask(this));
  }

  public void useDefaultProfile(boolean useDefault)
  {
  }

  public void paint(Graphics graphics) {
    boolean active = NativeMozillaLibrary.safariActive;
    // Message 5 is sent on every paint, including repaints triggered by ancestorResized.
    sendMessage(5, this);

    if (this.initPending) {
      boolean inApplet = false;
      // walk up to the enclosing applet, if any
      Container container = getParent();
      // When safariActive is true, `check` starts at 0 and the exit test is skipped on the first
      // pass, so one step up the tree is always taken; otherwise the walk stops at the direct
      // parent if it is null or an Applet.
      int check = active ? 0 : 1;
      while (true) {
        if ((check != 0) && ((container == null) || (container instanceof Applet))) {
          break;
        }
        container = container.getParent();
        check = 1;
      }
      if (container instanceof Applet) {
        inApplet = true;
      }

      Object[] initArgs = new Object[4];
      initArgs[0] = this;
      initArgs[1] = new NativeMozillaLibrary();
      // If the class cannot be found the NoClassDefFoundError leaves initPending true, so
      // initialisation is attempted again on the next paint.
      if (loaderClass == null) {
        try {
          loaderClass = Class.forName(decodeString(""));
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
      }
      initArgs[2] = loaderClass.getClassLoader();
      // The last argument encodes whether an enclosing Applet was found, as 1 or 0.
      initArgs[3] = new Integer(inApplet ? 1 : 0);

      sendMessage(20, initArgs);
      // Cleared only after the init message has been sent, so a throw before this point keeps
      // initialisation pending.
      this.initPending = false;

      // walk up to the top-level window
      Container ancestor = getParent();
      check = active ? 0 : 1;
      while (true) {
        if ((check != 0) && ((ancestor == null) || (ancestor.getParent() == null) || (ancestor instanceof Window))) {
          break;
        }
        ancestor = ancestor.getParent();
        check = 1;
      }
      // The focus listener is added only when the walk ends on a Window; a null or parentless top
      // ancestor gets no listener.
      if (ancestor instanceof Window) {
        ((Window)ancestor).addWindowFocusListener(new FocusRestoreListener(this));
      }
    }
  }

  SafariBrowserCanvas(ControlQueue queue)
  {
    super(queue);
    this.safari = 0;
    // The first paint will perform native initialisation.
    this.initPending = true;
    this.browseHistory = new History();
    this.controlQueue = queue;
    this.popupsEnabled = true;
    this.javascriptEnabled = true;
    // The History object is created before the listener that records into it, and getHistory
    // returns the same instance.
    addBrowserListener(new HistoryListener(this.browseHistory));
    addHierarchyBoundsListener(this);
  }

  SafariBrowserCanvas(ControlQueue queue, int safari, int safariBrowser, int x, int y)
  {
    this(queue);

    // These handles overwrite the zero set by the delegated constructor, so a nonzero `safari`
    // here makes setBounds forward bounds immediately.
    this.safari = safari;
    this.safari_browser = safariBrowser;
  }

  public void setBounds(int x, int y, int width, int height) {
    super.setBounds(x, y, width, height);
    Rectangle bounds = new Rectangle(x, y, width, height);
    // Before the native view exists only the AWT bounds change; message 10 is sent once `safari`
    // is nonzero.
    if (this.safari != 0) {
      sendMessage(10, bounds);
    }
  }

  public int createNSView()
  {
    // Spawns a native view only once; later calls return the stored handle.
    if (this.safari == 0) {
      this.safari = NativeMozillaLibrary.spawnSafari();
    }

    return this.safari;
  }

  public void loadURL(String url) {
    // A constant prefix is prepended when the marker substring is absent, and every space is then
    // replaced by a constant before the task is scheduled.
    if (url.indexOf("") == -1) {
      StringBuffer urlBuffer = new StringBuffer(decodeString(""));
      url = urlBuffer.append(url).toString();
    }

    url = url.replaceAll(" ", decodeString(""));
    this.controlQueue.schedule(new LoadUrlTask(this, url));
  }

  public void loadHTML(String html, String baseUrl) {
    this.controlQueue.schedule(new LoadHtmlTask(this, html, baseUrl));
  }

  public Canvas getCanvas() {
    return this;
  }

  public boolean findInPage(String text, boolean searchForward, boolean matchCase, boolean wrapAround) {
    boolean onQueueThread = Thread.currentThread().getName().startsWith(decodeString(""));
    FindInPageTask findInPageTask = new FindInPageTask(this, onQueueThread, text, searchForward, matchCase, wrapAround);
    this.controlQueue.schedule(findInPageTask);
    return ((Integer)findInPageTask.getResult()).intValue() == 1;
  }

  private static String identity(String value) {
    return value;
  }

  public void addNotify() {
    super.addNotify();
  }

  public boolean getJavascriptEnabled() {
    return this.javascriptEnabled;
  }

  public void setJavascriptEnabled(boolean javascriptEnabled) {
    // As with allowPopups, the field is set before the task runs, so the getter reads the
    // requested value at once.
    this.javascriptEnabled = javascriptEnabled;
    this.controlQueue.schedule(new SetJavascriptEnabledTask(this, javascriptEnabled));
  }

  public void httpPOST(String url, String postData)
  {
    try {
      loadURL(0, url, postData.getBytes(), "", decodeString(""));
    } catch (Exception e) {
      System.out.println(decodeString(""));
    }
  }

  public void httpPOST(String url, File file, String fieldName) {
    httpPOST(url, file, identity(fieldName), "");
  }

  public void httpPOST(String url, File file, String fieldName, String extraField)
  {
    boolean active = NativeMozillaLibrary.safariActive;
    try {
      // Builds a multipart body in memory: an optional extra-field part, a file part whose header
      // carries the field name and file name, the raw file bytes, then a closing trailer.
      String boundary = decodeString("");
      String header = new String();
      // The extra-field part is written only for a non-empty extraField; passing an empty one, as
      // the three-argument overload does, leaves only the file part.
      if (extraField.length() != 0) {
        header = new StringBuffer(String.valueOf(header)).append(decodeString("")).append(boundary).toString();
        header = new StringBuffer(String.valueOf(header)).append(decodeString("")).toString();
        header = new StringBuffer(String.valueOf(header)).append(extraField).toString();
      }
      header = new StringBuffer(String.valueOf(header)).append(decodeString("")).append(boundary).toString();
      header = new StringBuffer(String.valueOf(header)).append(decodeString("")).toString();
      header = new StringBuffer(String.valueOf(header)).append(identity(fieldName)).toString();
      header = new StringBuffer(String.valueOf(header)).append(decodeString("")).append(file.getName()).append(decodeString("")).toString();

      header = new StringBuffer(String.valueOf(header)).append(decodeString("")).toString();
      // The header is encoded with a named charset, so its byte length, not its char length, sets
      // where the file bytes begin.
      byte[] headerBytes = header.getBytes(decodeString(""));

      FileInputStream fileStream = new FileInputStream(file);
      BufferedInputStream bufferedStream = new BufferedInputStream(fileStream);
      // The buffer size comes from available() on the freshly opened stream, and readFully then
      // fills exactly that many bytes.
      int fileLength = bufferedStream.available();
      DataInputStream dataStream = new DataInputStream(bufferedStream);

      byte[] fileBytes = new byte[fileLength];
      dataStream.readFully(fileBytes);
      dataStream.close();
      bufferedStream.close();
      fileStream.close();

      String trailer = decodeString("");
      // Example: a 100-byte header, a 50-byte file and a 10-char trailer give a 160-byte body,
      // with the file at 100 to 149 and the trailer at 150 to 159.
      int total = fileLength + headerBytes.length + trailer.length();
      byte[] body = new byte[total];

      // body = header, then file content, then trailer
      int index = 0;
      // The same `check` pattern as in paint: with safariActive true, the first copy happens
      // before the bound test.
      int check = active ? 0 : 1;
      while (true) {
        if ((check != 0) && (index >= headerBytes.length)) break;
        body[index] = headerBytes[index];
        index++;
        check = 1;
      }

      index = 0;
      int pos = headerBytes.length;
      check = active ? 0 : 1;
      while (true) {
        // The file region ends where the trailer begins, at total minus the trailer length.
        if ((check != 0) && (pos >= total - trailer.length())) break;
        body[pos] = fileBytes[index];
        index++;
        pos++;
        check = 1;
      }

      index = 0;
      byte[] trailerBytes = trailer.getBytes(decodeString(""));

      pos = fileLength + headerBytes.length;
      check = active ? 0 : 1;
      while (true) {
        if ((check != 0) && (pos >= total)) break;
        body[pos] = trailerBytes[index];
        index++;
        pos++;
        check = 1;
      }

      String contentType = new String(decodeString(""));

      // The content-type header is formed by appending the same boundary used in the body, so the
      // server can split the parts.
      loadURL(0, url, body, "", new StringBuffer(String.valueOf(contentType)).append(boundary).toString());
    }
    catch (Exception e)
    {
      System.out.println(decodeString(""));
    }
  }

  public void addBlockedURL(String url)
  {
  }

  public void removeBlockedURL(String url)
  {
  }

  public void highlightSelectedText(Color color)
  {
  }

  public void disableCache()
  {
  }

  public void enableCache()
  {
  }

  public String executeScriptWithReturn(String script) {
    boolean onQueueThread = Thread.currentThread().getName().startsWith(decodeString(""));
    ExecuteScriptWithReturn scriptTask = new ExecuteScriptWithReturn(this, script, onQueueThread);
    this.controlQueue.schedule(scriptTask);
    return (String)scriptTask.getResult();
  }

  public void ancestorMoved(HierarchyEvent event)
  {
  }

  public void ancestorResized(HierarchyEvent event) {
    // Each repaint leads to paint, which resends message 5 with the current canvas.
    repaint();
    repaint();
  }

  public void sendKeyPressToElement(int keyCode, int modifiers)
  {
  }

  public BufferedImage saveToBufferedImage(boolean option)
  {
    boolean onQueueThread = Thread.currentThread().getName().startsWith(decodeString(""));
    ResultTask imageTask = new SetBoolTask(this, option, onQueueThread);
    this.controlQueue.schedule(imageTask);
    return (BufferedImage)imageTask.getResult();
  }

  public Dimension getMaximumSize()
  {
    // Both dimensions equal Short.MAX_VALUE, letting layout managers stretch the canvas.
    return new Dimension(32767, 32767);
  }

  public String makeImageUrl(BufferedImage image) {
    // The id is taken and the counter advanced in one expression; the returned string is the
    // decimal form of that id, which removeImage parses back.
    Integer imageId = new Integer(nextImageId++);
    imgmap.put(imageId, image);
    this.controlQueue.schedule(new MakeImageTask(this, image, imageId));
    return imageId.toString();
  }

  public void removeImage(String id) {
    // A non-numeric id makes the Integer constructor throw NumberFormatException before the map or
    // queue is touched.
    Integer imageId = new Integer(id);
    imgmap.remove(imageId);
    this.controlQueue.schedule(new RemoveImageTask(this, imageId));
  }

  private static String decodeString(String value)
  {
    char[] chars = value.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      // Each char is XORed with one of five key values chosen by its position modulo 5, so
      // applying the method twice returns the input.
      switch ((i + 0) % 5) {
      case 0:
        chars[i] = (char)(chars[i] ^ 0x2D);
        break;
      case 1:
        chars[i] = (char)(chars[i] ^ 0x36);
        break;
      case 2:
        chars[i] = (char)(chars[i] ^ 0x1);
        break;
      case 3:
        chars[i] = (char)(chars[i] ^ 0x62);
        break;
      default:
        chars[i] = (char)(chars[i] ^ 0x7F);
      }
    }
    return new String(chars);
  }
}
