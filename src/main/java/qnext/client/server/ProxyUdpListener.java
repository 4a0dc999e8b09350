/*
 * Registers with the connection monitor under a fixed test message and, for each session that
 * reports type 1, starts a thread that releases that session after 20 seconds.
 */
package qnext.client.server;

import qnext.services.api.UDPInterface;

public class ProxyUdpListener implements UDPInterface {
  private QNextServer server = null;
  private static final String testMessage = "qnext UDP test connect";
  
  /**
   * Creates, linked and initializes this listener.
   */
  public ProxyUdpListener(QNextServer server) {
    this.server = server;
    server.connectionMonitor.addClient(testMessage, this);
  }

  @Override
  public void sessionClosed(int sessionId) {
  }

  @Override
  public void sessionCallback(int sessionId, int type) {
    // Other callback types are ignored; the delay runs on its own thread, so the callback returns
    // at once.
    if (type == 1) {
      
      if (server.isDebugToken("udp")) {
        System.out.println("Session: " + sessionId + " reports READY in interface");
      }
      
      (new ReadyWaiter(sessionId)).start();
    }
  }

  @Override
  public void parseUDPData(int sessionId, byte[] data) {    
  }
  
  public void sendTestMessage(int sessionId) {
    server.connectionMonitor.sendTracking(sessionId, testMessage, false);
  }
  
  /**
   * Always accepts, whatever the argument.
   */
  public boolean acceptUser(boolean check) {
    return true;
  }

  private class ReadyWaiter extends Thread {
    private int sessionId = 0;
    
    public ReadyWaiter(int sessionId) {
      this.sessionId = sessionId;
    }
    
    public synchronized void run() {
      try { wait(1000 * 20); } catch (InterruptedException err) {
      }
      
      server.connectionMonitor.releaseSession(sessionId);
    }
  }
}
