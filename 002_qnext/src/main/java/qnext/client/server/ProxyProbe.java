package qnext.client.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Listens on the probe port while the central server tests whether this client can be reached
 * from outside (QNextServerLayer.proxyRequired): each connection that comes in is answered with
 * the test's id, one line, and closed. When the port cannot be opened the client simply cannot
 * be reached there.
 */
public class ProxyProbe extends Thread {
    private int port;
    private int id;
    private ServerSocket socket = null;
    private volatile boolean finished = false;

    public ProxyProbe(int port, int id) {
        super("Proxy Probe - " + port);
        setDaemon(true);
        this.port = port;
        this.id = id;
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
                    OutputStream out = incoming.getOutputStream();
                    out.write((id + "\r\n").getBytes("US-ASCII"));
                    out.flush();
                } finally {
                    incoming.close();
                }
            } catch (SocketTimeoutException e) {
            } catch (IOException e) {
                break;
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
