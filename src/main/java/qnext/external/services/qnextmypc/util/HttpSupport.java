/*
 * Fills HTML templates for HTTP responses. sendPage replaces %...% placeholders with the screen
 * size, ports, session and destination ids, domain and locale, while sendRedirect fills a redirect
 * page and sets a Location header. Both finish in writeHtml, which writes the body and adds
 * no-cache UTF-8 HTML headers. On the request side, collectRequestParams merges headers, query
 * values and form params into one map, and getSessionId reads the session id.
 */
package qnext.external.services.qnextmypc.util;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import qnext.client.http.HTTPConnect;
import qnext.client.http.Request;
import qnext.external.services.debug.Debug;
import qnext.external.services.qnextmypc.MyPCTrace;
import qnext.external.services.qnextmypc.wwwroot.applet.data.ResourceIds;

public class HttpSupport
{
  private static final int redirectStatus = 307;
  private static final String httpVersionPrefix = "HTTP/1.1 ";
  private static final String locationHeader = "Location";

 
  public static void sendPage(String templatePage, String urlDomain, HTTPConnect httpContext, int sessionId) {
    String htmlTemplate = templatePage;
    int destinationId = httpContext.getDestinationUID();
    int[] listenerPorts = httpContext.getListenerPorts();

    // Fallback size used when the screen size can't be read; any exception there is only traced.
    int width = 1280;
    int height = 960;

    try {
      Toolkit toolKit = Toolkit.getDefaultToolkit();
      Dimension screenSize = toolKit.getScreenSize();

      width = screenSize.width;
      height = screenSize.height;
    }
    catch(Exception err) {
      MyPCTrace.logException(err);
    }

    // The size is padded before use: with the fallback 1280x960, width becomes 1290 and height
    // 1027, and %HEIGHT% then receives height + 5, i.e. 1032.
    height += 32;
    height += 35;
    width += 10;

    ResourceBundle resources = ResourceBundle.getBundle("qnext.external.services.qnextmypc.wwwroot.applet.data.ResourceStrings",
                                                        Locale.getDefault());

    // Lists the request port first, then each listener port, each followed by a colon: port 80
    // with listeners 5000 and 5001 gives "80:5000:5001:".
    String ports = "" + Integer.toString(httpContext.request.getPort()) + ':';

    for(int i = 0; i < listenerPorts.length; i++) {
      ports = ports + Integer.toString(listenerPorts[i]) + ':';
    }
    
    String html = htmlTemplate.replaceAll("%WIDTH%", Integer.toString(width));
    html = html.replaceAll("%HEIGHT%", Integer.toString(height + 5));
    html = html.replaceAll("%PORT%", ports);
    html = html.replaceAll("%SESSIONID%", Integer.toString(sessionId));
    html = html.replaceAll("%DESTINATIONID%", Integer.toString(destinationId));
    html = html.replaceAll("%URL_DOMAIN%", urlDomain);
    // Language and country come from the locale the bundle was actually resolved to, which is
    // empty when only the base bundle is found and can differ from Locale.getDefault().
    html = html.replaceAll("%LANG%", resources.getLocale().getLanguage());
    html = html.replaceAll("%COUNTRY%", resources.getLocale().getCountry());
    writeHtml(httpContext, html);
  }

  
  public static String sendRedirect(String htmlTemplate, int webPort,
                                    String urlDescription, HTTPConnect httpContext) {
    // The URL is always built with "us" and "en", whatever the request locale.
    String redirectUrl = ResourceIds.buildUrl(urlDescription, webPort, "us", "en");
    String html = htmlTemplate.replaceAll("%URL_REDIRECT%", redirectUrl);
    html = html.replaceAll("%URL_DESCR%", urlDescription);

    httpContext.response.addHeader(locationHeader, redirectUrl);
    writeHtml(httpContext, html);

    // Returns the status line prefix "HTTP/1.1 307 " for the caller to use; this method does not
    // set the status itself.
    return httpVersionPrefix + String.valueOf(redirectStatus) + " ";
  }

  private static final void writeHtml(HTTPConnect httpContext, String coded) {
    httpContext.response.out(coded);
    httpContext.response.addHeader("Content-Type", "text/html;charset=UTF-8");
    httpContext.response.addHeader("Cache-Control", "no-cache");
  }

  private static void copyHeaders(Request httpRequest, Map map) {
    int headers = httpRequest.countHeaders();

    for(int i = 0; i < headers; i++) {
      String key = httpRequest.getHeaderKey(i);
      String value = httpRequest.getHeader(key);

      map.put(key, value);
    }
  }

  private static void copyQuery(Request httpRequest, Map map) {
    int values = httpRequest.countQuery();

    for(int i = 0; i < values; i++) {
      String key = httpRequest.getQueryKey(i);
      String value = httpRequest.getQuery(key);

      map.put(key, value);
    }
  }

  private static void copyParams(Request httpRequest, Map map) {
    int params = httpRequest.countParams();

    for(int i = 0; i < params; i++) {
      String key = httpRequest.getParamKey(i);
      String value = httpRequest.getParam(key);

      map.put(key, value);
    }
  }

  /**
   * Later copies overwrite earlier ones with the same key, so form params win over query values,
   * which in turn win over headers.
   */
  public static final java.util.Map collectRequestParams(HTTPConnect httpContext) {
    Map attMap = new HashMap();

    copyHeaders(httpContext.request, attMap);
    copyQuery(httpContext.request, attMap);
    copyParams(httpContext.request, attMap);

    return attMap;
  }

  /**
   * Returns 0 when the session id cannot be parsed; when MyPCTrace.traceApi is set, the full
   * request map is printed first.
   */
  public static final int getSessionId(HTTPConnect httpContext) {
    if(true == MyPCTrace.traceApi) {
      Map requestMap = collectRequestParams(httpContext);
      String text = Debug.formatMap("Http Request: ", requestMap, 1);

      Debug.print(text);
    }

    int sessionId = 0;

    try {
      sessionId = httpContext.getSessionID();
    }
    catch(NumberFormatException x) {
      Debug.logExceptionAt(x, Debug.ErrorLevel.INFO);
    }

    return sessionId;
  }
  
}
