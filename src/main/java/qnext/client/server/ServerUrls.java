package qnext.client.server;

import java.util.ArrayList;
import java.util.Hashtable;

import qnext.client.QNextProperties;
import qnext.client.internal.QNextServerLayer;

public class ServerUrls {
  private static final String defaultValue = "default";
  
  private QNextServer server = null;
  private Hashtable urls = new Hashtable();

  public ServerUrls(QNextServer server) {
    this.server = server;
  }
  
  /**
   * Returns the value of a url key if present, null otherwise
   * 
   * @param what The setting key
   * @return The value or null
   */
  public String getParameter(String what) { return getRaw(what); }
  public String getSetting(String what) { return getUrl(what); }
  public String getValue(String what) { return getUrl(what); }
  public String resolveUrl(String what) { return getUrl(what); }
  public boolean isConnected() { return loadUrls(); }

  public String getRaw(String what) {
    return (String) urls.get(what);
  }
  
  /**
   * Returns a url for the given key.  If the key has not been set,
   * the URLUK url is used, and failing that a standard default
   * @param what The setting key
   * @return The url string or a standard default
   */
  public String getUrl(String what) {
    String value = (String) urls.get(what);
    if (value == null) value = (String) urls.get("URLUK");    // Last resort - global url
    if (value == null) value = "http://www.vendor.example";
    return value;
  }
  
  private void storeSetting(String key) {
    String value = QNextProperties.getProperty(key, defaultValue);
    if (!value.equalsIgnoreCase(defaultValue)) {
      urls.put(key, value);  
    }
  }
  
  public boolean loadUrls() {
    QNextServerLayer.ServerResponse response = server.serverLayer.urlList();
    if (response.getStatus() != 1) {
      return false;
    } else {
      ArrayList results = (ArrayList) response.getData();
      if (server.isDebugToken("url")) {
        System.out.println("Server URL settings");
      }
      for (int i = 0; i < results.size(); i++) {
        String entry = (String) results.get(i);
        int split = entry.indexOf("=");
        if (split < 0) return false;
        String key = entry.substring(0, split);
        String value = entry.substring(split + 1);
        if (server.isDebugToken("url")) {
          System.out.println("\t" + key + " = " + value);
        }        
        urls.put(key,  value);
      }
      if (server.isDebugToken("url")) {
        System.out.println("");
      }
    }
    
    // Locally configured URLs override the ones from the server.

    storeSetting("URLSC");
    storeSetting("URLDC");
    storeSetting("URLSU");
    storeSetting("URLQC");
    storeSetting("URLRM");
    storeSetting("URLQN");
    storeSetting("URLSA");
    storeSetting("URLUK");
    storeSetting("URLUP");
    storeSetting("URLFW");
    storeSetting("URLWL");  
    storeSetting("URLPB");
    storeSetting("URLMY");
    
    return true;
  }
}
