/*
 * Gives an HTTPApplication that handles nothing: every request hook returns false, and the
 * remaining hooks are empty or return fixed identity values. A subclass overrides only the hooks
 * it needs. setAPI stores the HTTPAPI in the protected api field, where subclasses can reach it.
 */
package qnext.services;

import java.awt.event.ActionEvent;
import java.net.Socket;

import javax.swing.JComponent;

import qnext.client.http.HTTPConnect;
import qnext.client.implement.HTTPApplication;
import qnext.services.api.HTTPAPI;

public class DefaultHTTPApplication implements HTTPApplication {
    protected HTTPAPI api = null;

    /**
     * This is final and delegates to getName, so a subclass changes its display text by overriding
     * getName alone.
     */
    public final String toString() {
        return getName();
    }

    public String getName() {
        return "Default HTPP Application";
    }

    public String getIdentification() {
        return "DEFAULTHTTPAPPL";
    }

    public String getVersion() {
        return "1.00.00";
    }

    public final void setAPI(HTTPAPI api) {
        this.api = api;
    }

    /**
     * Returns false, as processPost and processValidationFailure do. A subclass overrides these to
     * act on the connection.
     */
    public boolean processGet(HTTPConnect connect) {
        return false;
    }

    public boolean processPost(HTTPConnect connect) {
        return false;
    }

    public boolean processValidationFailure(HTTPConnect connect) {
        return false;
    }

    public void processChildConnection(HTTPConnect parent, int port, Socket data) {
    }

    public boolean isActive() {
        return false;
    }

    public boolean isPublic() {
        return false;
    }

    /**
     * Returns 0 for any name and key, including null.
     */
    public long serverAuthenticationRequest(String name,
                                            String key) {
        return 0;
    }

    public void createMenu(JComponent menu) {
    }

    public void actionPerformed(ActionEvent event) {
    }

    public void initialize(String data) {
    }

    public String getConfigurationData() {
        return null;
    }

    public void close() {
    }
}
