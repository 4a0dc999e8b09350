/*
 * Declares what an HTTP-serving application plugged into the client must provide. It receives an
 * HTTPAPI through setAPI and answers GET and POST requests and validation failures on an
 * HTTPConnect. It also handles child socket connections, builds its own menu, and saves and
 * restores its configuration as a string.
 */
package qnext.client.implement;

import java.awt.event.ActionListener;
import java.net.Socket;

import javax.swing.JComponent;

import qnext.client.http.HTTPConnect;
import qnext.services.api.HTTPAPI;

public interface HTTPApplication extends ActionListener {
	public String getName();
	public String getIdentification();
	public String getVersion();
	public void setAPI(HTTPAPI api);
	public boolean processPost(HTTPConnect connect);
	public boolean processGet(HTTPConnect connect);
	public boolean processValidationFailure(HTTPConnect connect);
	public void processChildConnection(HTTPConnect connect, int req, Socket s);
	public boolean isActive();
	public boolean isPublic();
	public long serverAuthenticationRequest(String url, String resource);
	public void createMenu(JComponent mb);
	public void initialize(String configurationData);
	public String getConfigurationData();
	public void close();
}
