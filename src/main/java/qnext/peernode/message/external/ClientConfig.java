/*
 * Holds one external account's login settings (protocol index, credentials, connect flags, a state
 * code and a custom message), with a validity check and a copy method that gives a separate holder
 * with the same values.
 */
package qnext.peernode.message.external;

public class ClientConfig {


  public int protocolIndex = -1;
  public String userName = null;
  public String password = null;
  public boolean autoConnect = false;
  public boolean reconnect = false;
  public int state = 1;
  public String customMessage = null;

  public ClientConfig() {
  }


  /**
   * The state and customMessage fields keep their defaults here, 1 and null.
   */
  public ClientConfig(int protocolIndex, String userName, String password, boolean autoConnect, boolean reconnect) {
    this.protocolIndex = protocolIndex;
    this.userName = userName;
    this.password = password;
    this.autoConnect = autoConnect;
    this.reconnect = reconnect;
  }


  /**
   * Both credentials must be non-null and the protocol index non-negative, so a default-built
   * config with index -1 is never valid; empty strings still pass.
   */
  public boolean isValid() {
    return (userName != null) && (password != null) && (protocolIndex >= 0);
  }


  public ClientConfig copy() {
    ClientConfig config = new ClientConfig();

    config.protocolIndex = protocolIndex;
    config.userName = userName;
    config.password = password;
    config.autoConnect = autoConnect;
    config.reconnect = reconnect;
    config.state = state;
    config.customMessage = customMessage;


    return config;
  }
}
