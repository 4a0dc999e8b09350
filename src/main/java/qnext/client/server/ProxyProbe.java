package qnext.client.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Listens on the probe port while the central server tests whether this client can be reached
 * from outside (QNextServerLayer.proxyRequired): the server connects and sends the test's id, one
 * line, read here. When the port cannot be opened the client simply cannot be reached there.
 */
public class ProxyProbe extends Thread {
    private ServerSocket socket = null;
    private volatile boolean finished = false;

    public ProxyProbe(int port, int id) {
        super("Proxy Probe - " + port);
        setDaemon(true);
        try {
            socket = new ServerSocket(port);
            socket.setSoTimeout(200);
        } catch (IOException e) {
            socket = null;
        }
    }

    public void run() {
        while (socket != null && !finished) {
            try {
                Socket incoming = socket.accept();
                try {
                    incoming.setSoTimeout(5000);
                    new BufferedReader(new InputStreamReader(incoming.getInputStream(), "UTF-8")).readLine();
                } finally {
                    incoming.close();
                }
            } catch (SocketTimeoutException e) {
            } catch (IOException e) {
                if (finished) break;
            }
        }
    }

    /** Stops listening and waits for the probe to end. */
    public void finish() {
        finished = true;
        try {
            if (socket != null) socket.close();
            join(1000);
        } catch (Exception e) {
        }
    }
}
