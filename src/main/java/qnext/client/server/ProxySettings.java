package qnext.client.server;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * The proxy through which this client reaches the network (the PROXY pane), kept in config.xml.
 * Type 0 is an HTTP proxy, 1 a SOCKS proxy. Once applied, the Java networking uses it.
 */
public class ProxySettings {
    private static ProxySettings instance = new ProxySettings();

    private boolean enabled = false;
    private String host = "";
    private int port = 8080;
    private int type = 0;
    private boolean authenticate = false;
    private String username = "";
    private String password = "";

    public static ProxySettings getInstance() {
        return instance;
    }

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public boolean isAuthenticate() { return authenticate; }
    public void setAuthenticate(boolean authenticate) { this.authenticate = authenticate; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    /** Makes the Java networking use the proxy, when one is enabled. */
    public void apply() {
        if (!enabled || host.length() == 0) return;
        String prefix = type == 1 ? "socksProxy" : "http.proxy";
        System.setProperty(prefix + "Host", host);
        System.setProperty(prefix + "Port", Integer.toString(port));
        if (authenticate) {
            Authenticator.setDefault(new Authenticator() {
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(username, password.toCharArray());
                }
            });
        }
    }
}
