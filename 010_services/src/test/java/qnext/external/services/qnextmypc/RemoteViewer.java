package qnext.external.services.qnextmypc;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import qnext.client.request.MessageBuffer;

/**
 * A remote browser: it logs on to a PC's remote access as the web portal relays it (the
 * WEBAPP_AUTH query), opens the page the PC's web server gives, and runs the viewer applet that
 * page names, its classes loaded from that server, in a window of its own.
 */
class RemoteViewer {
    final int port;
    final String page;
    final URL base;
    final Map<String, String> params = new HashMap<String, String>();
    final List<URL> shown = new CopyOnWriteArrayList<URL>();
    private Applet applet;
    private Frame window;

    private RemoteViewer(int port, String page, URL base) {
        this.port = port;
        this.page = page;
        this.base = base;
        Matcher m = Pattern.compile("<param name=\"([^\"]+)\" value=\"([^\"]*)\">").matcher(page);
        while (m.find()) params.put(m.group(1), m.group(2));
    }

    /** The answer of the PC's web server to a request. */
    static byte[] http(int port, String request, byte[] body) throws Exception {
        try (Socket s = new Socket("localhost", port)) {
            OutputStream out = s.getOutputStream();
            out.write(request.getBytes("ISO-8859-1"));
            if (body != null) out.write(body);
            out.flush();
            s.setSoTimeout(20000);
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            InputStream in = s.getInputStream();
            byte[] buf = new byte[4096];
            try {
                for (int n; (n = in.read(buf)) > 0;) all.write(buf, 0, n);
            } catch (SocketTimeoutException e) {
            }
            return all.toByteArray();
        }
    }

    static String get(int port, String path) throws Exception {
        return new String(http(port, "GET " + path + " HTTP/1.1\r\nHost: localhost:" + port + "\r\nConnection: close\r\n\r\n", null), "UTF-8");
    }

    /** The answer to the portal's log-on query: a session, or a negated error. */
    static long authenticate(int port, int uid, String user, String password) throws Exception {
        MessageBuffer query = new MessageBuffer();
        query.put("SET_WEBAPP", "NAME", "PLQNEXTMYPCHTTPAPPL");
        query.put("WEBAPP_AUTH", "USER", user);
        query.put("WEBAPP_AUTH", "PASS", password);
        byte[] body = query.encode(query.createKey(uid, 192));
        byte[] answer = http(port, "POST /QNQUERY.0." + uid + ".0/ HTTP/1.1\r\nHost: localhost:" + port
                + "\r\nContent-Type: application/octet-stream\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n", body);
        int split = new String(answer, "ISO-8859-1").indexOf("\r\n\r\n") + 4;
        MessageBuffer reply = new MessageBuffer();
        reply.decode(Arrays.copyOfRange(answer, split, answer.length), reply.createKey(uid, 192));
        return Long.parseLong(reply.getValue("WEBAPP_AUTH", user));
    }

    static RemoteViewer logOn(int port, int uid, String user, String password) throws Exception {
        long session = authenticate(port, uid, user, password);
        String path = "/PLQNEXTMYPCHTTPAPPL.7." + uid + "." + session + "/";
        return new RemoteViewer(port, get(port, path), new URL("http://localhost:" + port + path));
    }

    /** Runs the page's applet; its classes come from the PC's web server. */
    void open() throws Exception {
        URLClassLoader web = new URLClassLoader(new URL[] { base }, ClassLoader.getPlatformClassLoader());
        Matcher code = Pattern.compile("code=\"([^\"]+)\\.class\"").matcher(page);
        if (!code.find()) throw new AssertionError("no applet on the page: " + page);
        applet = (Applet) web.loadClass(code.group(1)).getDeclaredConstructor().newInstance();
        final AppletContext context = new AppletContext() {
            public AudioClip getAudioClip(URL url) { return null; }
            public Image getImage(URL url) { return Toolkit.getDefaultToolkit().createImage(url); }
            public Applet getApplet(String name) { return null; }
            public Enumeration<Applet> getApplets() { return null; }
            public void showDocument(URL url) { shown.add(url); }
            public void showDocument(URL url, String target) { shown.add(url); }
            public void showStatus(String status) { }
            public void setStream(String key, InputStream stream) { }
            public InputStream getStream(String key) { return null; }
            public Iterator<String> getStreamKeys() { return null; }
        };
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return base; }
            public URL getCodeBase() { return base; }
            public String getParameter(String name) { return params.get(name); }
            public AppletContext getAppletContext() { return context; }
            public void appletResize(int width, int height) { }
        });
        SwingUtilities.invokeAndWait(() -> {
            window = new Frame("browser");
            window.add(applet);
            window.setBounds(400, 300, 600, 440);
            window.setVisible(true);
        });
        applet.init();
        applet.start();
    }

    /** The applet's picture of the remote desktop, once it is up. */
    Component desktop() throws Exception {
        for (int i = 0; i < 300; i++) {
            Component found = find(applet, "ChatPanel");
            if (found != null && found.isShowing()) return found;
            if (!shown.isEmpty()) throw new AssertionError("the viewer gave up: " + shown);
            Thread.sleep(100);
        }
        throw new AssertionError("the viewer did not connect");
    }

    /** What the viewer shows of the remote desktop now. */
    BufferedImage picture() throws Exception {
        final Component desktop = desktop();
        // none until the desktop is laid out
        if (desktop.getWidth() <= 0 || desktop.getHeight() <= 0) return null;
        final BufferedImage image = new BufferedImage(desktop.getWidth(), desktop.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> desktop.paint(image.getGraphics()));
        return image;
    }

    /** A click of the viewer's user at a point of the remote desktop. */
    void click(int x, int y) throws Exception {
        final Component desktop = desktop();
        final long now = System.currentTimeMillis();
        SwingUtilities.invokeAndWait(() -> {
            desktop.dispatchEvent(new MouseEvent(desktop, MouseEvent.MOUSE_MOVED, now, 0, x, y, 0, false));
            desktop.dispatchEvent(new MouseEvent(desktop, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            desktop.dispatchEvent(new MouseEvent(desktop, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
        });
    }

    /** Whether the viewer sent the browser to the error page of that message, within a while. */
    boolean redirectedWith(int messageId) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (URL url : shown)
                if (url.toString().contains("messageId=" + messageId + "&")) return true;
            Thread.sleep(100);
        }
        return false;
    }

    void close() throws Exception {
        applet.stop();
        applet.destroy();
        SwingUtilities.invokeAndWait(() -> window.dispose());
    }

    private static Component find(Container c, String simpleName) {
        for (Component child : c.getComponents()) {
            if (child.getClass().getSimpleName().equals(simpleName)) return child;
            if (child instanceof Container) {
                Component found = find((Container) child, simpleName);
                if (found != null) return found;
            }
        }
        return null;
    }
}
