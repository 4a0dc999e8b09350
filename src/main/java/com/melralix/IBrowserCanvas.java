package com.melralix;

import com.melralix.dom.IDocument;
import com.melralix.dom.IElement;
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

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JInternalFrame;

public interface IBrowserCanvas {

    public String getBrowserType();

    public Canvas getCanvas();

    public String getProductName();

    public String getVersion();

    public String getMelraLixVersion();

    public String getCompanyName();

    public void copy();

    public void cut();

    public void selectAll();

    public void loadURL(String URL);

    public void loadURL(URL url);

    public void stopLoad();

    public void reload(int method);

    public void loadHTML(String HTML, String URL);

    public void loadHTML(byte[] HTML, String URL);

    public void loadHTML(InputStream htmlStream, String URL);

    public boolean canGoBack();

    public boolean canGoForward();

    public void goBack();

    public void goForward();

    public String getTitle();

    public String getURL();

    public boolean isPopup();

    public void showAboutBox();

    public void enableProxy();

    public void disableProxy();

    public boolean isProxyEnabled();

    public void disableHTTPSDialog(boolean disable);

    public boolean getHTTPSDialog();

    public boolean getdisableHTTPSDialog();

    public ProxySetting getProxyProtocol(int protocolFlag);

    public void setProxyProtocol(ProxySetting ps);

    public String getProxyBypasses();

    public void setProxyBypasses(String s);

    public void autoconfigureProxy(String url);

    public void cancelSave();

    public IDocument getDocument();

    public void allowPopups(boolean allowPopups);

    public boolean getAllowPopups();

    public boolean getJavascriptEnabled();

    public void setJavascriptEnabled(boolean enabled);

    public History getHistory();

    public void saveToFile(String directory);

    public void enableDefaultContextMenu(boolean enable);

    public boolean getDefaultContextMenuStatus();

    public boolean getHTMLEditingMode();

    public boolean getPopupParentWindow();

    public String[] getPrinterNames();

    public void setHTMLEditingMode(boolean enableEditing);

    public void EventsFireStatus(boolean enable);

    public boolean getStatusBar();

    public boolean isScrollBarsVisible();

    public void loadURL(int method, String URL, byte[] postData, String extraHeaders, String username);

    public void openFileWithApp(String fileName, String programName);

    public void paste();

    public void print(int options);

    public void print(int options, String library);

    public int printPreview();

    public int savePageToBitmapImage(String filename, boolean saveContext);

    public void setPopupParentWindow(boolean popupParentWindow);

    public void showScrollBars(boolean show);

    public void useDefaultProfile(boolean profile);

    public void setPrefProperty(String pref, boolean value);

    public void setPrefProperty(String pref, int value);

    public void setPrefProperty(String pref, String value);

    public void addBrowserListener(BrowserListener listener);

    public void addJavascriptListener(JavascriptListener listener);

    public void addNetworkListener(NetworkListener listener);

    public void addMouseListener(MouseListener listener);

    public void addKeyListener(KeyListener listener);

    public void addPrintListener(PrintListener listener);

    public void addWindowListener(WindowListener listener);

    public void addPromptListener(PromptListener p);

    public void removeWindowListener(WindowListener listener);

    public void removePrintListener(PrintListener listener);

    public void removeBrowserListener(BrowserListener listener);

    public void removeJavascriptListener(JavascriptListener listener);

    public void removeNetworkListener(NetworkListener listener);

    public void removeMouseListener(MouseListener listener);

    public void removeKeyListener(KeyListener listener);

    public void removePromptListener(PromptListener p);

    public void executeScript(String scriptName);

    public String executeScriptWithReturn(String scriptName);

    public void httpPOST(String URL, String postData);

    public void httpPOST(String address, File file, String fieldName, String fileType);

    public void httpPOST(String address, File file, String fieldName);

    public boolean getBoolPrefProperty(String prefName);

    public int getIntPrefProperty(String prefName);

    public String getStringPrefProperty(String prefName);

    public void setPreferredSize(int x, int y);

    public Dimension getPreferredSize();

    public boolean isCacheDisabled();

    public void disableCache();

    public void enableCache();

    public void addBlockedURL(String url);

    public void removeBlockedURL(String url);

    public void addDOMListener(DOMListener listener);

    public void removeDOMListener(DOMListener listener);

    public String getSelectedText();

    public void destroy();

    public void highlightSelectedText(Color highlightColor);

    public void enableJInternalFrame(JInternalFrame frame);

    public void enableCookies();

    public void disableCookies();

    public boolean isCookiesEnabled();

    public String makeImageUrl(BufferedImage image);

    public void removeImage(String imageURL);

    public BufferedImage saveToBufferedImage(boolean includeContext);

    public void disableClipping(boolean disableClipping);

    public boolean isDisableClipping();

    public void grabFocus();

    public String getCookie(String cookieName);

    public String getCookie();

    public void setCookie(String cookie);

    public void setCookie(String cookie, String URL);

    public void deleteCookies();

    public void sendKeyPressToElement(int keycode, int types);

    public IElement getElementAtCaretPosition(boolean selectAll);

    public void setPrintPageOrientation(int orientation);

    public void increaseTextZoom();

    public void decreaseTextZoom();

    public boolean setHomeDirectory(String homeDirectory);

    public String getHomeDirectory();

    public void insertHTML(String HTML);

    public void registerProtocol(String protocol, ProtocolListener listener);

    public static final int PRINT_ORIENTATION_PORTRAIT = 0;

    public static final int PRINT_ORIENTATION_LANDSCAPE = 1;

    public static final int KEY_MODIFIER_SHIFT_DOWN = 1;

    public static final int KEY_MODIFIER_CTRL_DOWN = 2;

    public static final int KEY_CODE_BACKSPACE = 8;

    public static final int KEY_CODE_TAB = 9;

    public static final int KEY_CODE_DELETE = 46;

    public static final int RELOAD_NORMAL = 0;

    public static final int RELOAD_BYPASS_CACHE = 1;

    public static final int RELOAD_BYPASS_PROXY = 2;

    public static final int RELOAD_BYPASS_PROXY_AND_CACHE = 3;

    public static final int PRINT_DEFAULT_ACTION = 0;

    public static final int PRINT_SHOW_DIALOG_BOX = 1;

    public static final int PRINT_SILENT = 2;

    public static final int PRINT_SILENT_SHOW_HELP = 3;

}
