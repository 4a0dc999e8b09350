package qnext.client.server;

import com.zalrelix.sax.Utility;

import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * The settings of this install that config.xml keeps beside the accounts: the port of the peer
 * listener, the skin, the dictionary, the local netmask, the throttles and the proxy.
 */
public class ConfigStore {
    /** The version of the config.xml layout; a file of another version is written anew. */
    public static final int VERSION = 1;

    private QNextServer server;
    private int port = 0;
    private String skin = "brockton";
    private String originalSkin = "brockton";
    /** The word list of dictionaries/ that spelling follows; the install ships english.dic. */
    private String dictionary = "english.dic";
    private String netmask = "255.255.255.0";
    private boolean confirmDisabled = false;

    public ConfigStore(QNextServer server) {
        this.server = server;
    }

    /** The port of the peer listener: the configured one, else 5235 (5335 in test mode). */
    public int getPort() {
        return port > 0 ? port : (QNextServer.isTestMode() ? 5335 : 5235);
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * The log on option: the listener port, which tags this instance's requests to the central
     * server (its address is "ip-port").
     */
    public int getLocale() {
        return getPort();
    }

    public int getMode() {
        return getPort();
    }

    /** The listener of the local user's session is the one on the configured port. */
    public int getLocalUserId() {
        return getPort();
    }

    public int getSessionKey() {
        return getPort();
    }

    /** The port of the running session, or 0 before the listener has started. */
    public int getSessionState() {
        return server.isSessionReady(getPort()) ? getPort() : 0;
    }

    public String getSkin() { return skin; }
    public void setSkin(String skin) { this.skin = skin; }
    public String getOriginalSkin() { return originalSkin; }
    public void setOriginalSkin(String skin) { originalSkin = skin; }
    public String getDictionary() { return dictionary; }
    public void setDictionary(String dictionary) { this.dictionary = dictionary; }
    public String getNetmask() { return netmask; }
    public void setNetmask(String netmask) { this.netmask = netmask; }
    public boolean isConfirmDisabled() { return confirmDisabled; }
    public void setConfirmDisabled(boolean disabled) { confirmDisabled = disabled; }

    /** Applies the loaded settings: the dictionary and the proxy. */
    public void reload() {
        if (dictionary.length() > 0) server.loadDictionary(dictionary);
        ProxySettings.getInstance().apply();
    }

    /** Writes everything to config.xml. */
    public void flush() {
        server.writeConfig();
    }

    public void writeXml(QNextServer server, OutputStreamWriter writer, int tabs) throws IOException {
        ProxySettings proxy = ProxySettings.getInstance();
        server.writeLine(writer, tabs, "<version>" + VERSION + "</version>");
        server.writeLine(writer, tabs++, "<settings>");
        server.writeLine(writer, tabs, "<port>" + port + "</port>");
        server.writeLine(writer, tabs, "<skin>" + Utility.xmlEncode(skin) + "</skin>");
        server.writeLine(writer, tabs, "<originalskin>" + Utility.xmlEncode(originalSkin) + "</originalskin>");
        server.writeLine(writer, tabs, "<dictionary>" + Utility.xmlEncode(dictionary) + "</dictionary>");
        server.writeLine(writer, tabs, "<netmask>" + netmask + "</netmask>");
        server.writeLine(writer, tabs, "<confirm>" + !confirmDisabled + "</confirm>");
        server.writeLine(writer, tabs, "<selected>" + server.getAccounts().getLastAccountIndex() + "</selected>");
        for (int i = 1; i <= 3; i++) {
            ThrottledWriter throttle = server.getThrottle(i);
            server.writeLine(writer, tabs, "<throttle><enabled>" + throttle.isEnabled() + "</enabled><limit>" + throttle.getLimit() + "</limit></throttle>");
        }
        server.writeLine(writer, tabs++, "<proxy>");
        server.writeLine(writer, tabs, "<enabled>" + proxy.isEnabled() + "</enabled>");
        server.writeLine(writer, tabs, "<host>" + Utility.xmlEncode(proxy.getHost()) + "</host>");
        server.writeLine(writer, tabs, "<port>" + proxy.getPort() + "</port>");
        server.writeLine(writer, tabs, "<type>" + proxy.getType() + "</type>");
        server.writeLine(writer, tabs, "<authenticate>" + proxy.isAuthenticate() + "</authenticate>");
        server.writeLine(writer, tabs, "<user>" + Utility.xmlEncode(proxy.getUsername()) + "</user>");
        server.writeLine(writer, tabs, "<password>" + Utility.xmlEncode(proxy.getPassword()) + "</password>");
        server.writeLine(writer, --tabs, "</proxy>");
        server.writeLine(writer, --tabs, "</settings>");
        server.writeLine(writer, 0, "");
    }
}
