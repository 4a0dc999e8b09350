package qnext.external.services.qnextmypc;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import qnext.client.server.QNextServer;
import qnext.external.services.qnextmypc.browser.AppletBrowser;

/**
 * A remote browser: it logs on to a PC's remote access through the portal page of the central
 * stand-in, and runs the viewer applet of the page it is sent to with the project's
 * AppletBrowser, in a window of its own.
 */
class RemoteViewer {
    final AppletBrowser browser;

    private RemoteViewer(AppletBrowser browser) {
        this.browser = browser;
    }

    /** Where a web server sends a browser that asks for the page, or posts the form to it. */
    static URL redirect(URL page, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) page.openConnection();
        connection.setInstanceFollowRedirects(false);
        if (form != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes("UTF-8"));
        }
        String location = connection.getHeaderField("Location");
        connection.getInputStream().close();
        return location == null ? null : new URL(page, location);
    }

    /** Where the central stand-in's portal sends a browser that logs on to the owner's PC. */
    static URL portalLogOn(int owner, String user, String password) throws Exception {
        URL portal = new URL(new URL(System.getProperty(QNextServer.CENTRAL_SERVER_SETTING)), "/mypc.php");
        return redirect(portal, "owner=" + owner + "&account=" + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
    }

    /** A browser that logged on through the portal and runs the viewer, its window away from the screen's top left. */
    static RemoteViewer logOn(int uid, String user, String password) throws Exception {
        RemoteViewer viewer = new RemoteViewer(new AppletBrowser(portalLogOn(uid, user, password)));
        viewer.browser.open(400, 300, 600, 440);
        return viewer;
    }

    /** The applet's picture of the remote desktop, once it is up. */
    Component desktop() throws Exception {
        for (int i = 0; i < 300; i++) {
            Component found = find(browser.applet, "ChatPanel", null);
            if (found != null && found.isShowing()) return found;
            if (!browser.shown.isEmpty()) throw new AssertionError("the viewer gave up: " + browser.shown);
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

    /** The applications the viewer's task bar lists, once it is connected. */
    List<String> sharedApplications() throws Exception {
        List<String> labels = new ArrayList<String>();
        Component bar = find(browser.applet, "TaskBar", null);
        if (desktop() != null && bar != null) collectLabels((Container) bar, labels);
        return labels;
    }

    private static void collectLabels(Container c, List<String> labels) throws Exception {
        for (Component child : c.getComponents()) {
            if (child.getClass().getSimpleName().equals("ImageButton")) {
                // the scroll arrows have no label
                Object label = labelOf(child);
                if (label != null) labels.add((String) label);
            } else if (child instanceof Container)
                collectLabels((Container) child, labels);
        }
    }

    /** The viewer's user presses its Disconnect button. */
    void disconnect() throws Exception {
        final Component button = find(browser.applet, "ImageButton", "Disconnect");
        final long now = System.currentTimeMillis();
        SwingUtilities.invokeAndWait(() -> {
            button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_MASK, 1, 1, 1, false, MouseEvent.BUTTON1));
            button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, now, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
        });
    }

    /** Whether the viewer sent the browser to the error page of that message, within a while. */
    boolean redirectedWith(int messageId) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Object url : browser.shown)
                if (url.toString().contains("messageId=" + messageId + "&")) return true;
            Thread.sleep(100);
        }
        return false;
    }

    void close() throws Exception {
        browser.close();
    }

    /** The first component of that class, and of that label where one is given. */
    private static Component find(Container c, String simpleName, String label) throws Exception {
        for (Component child : c.getComponents()) {
            if (child.getClass().getSimpleName().equals(simpleName) && (label == null || label.equals(labelOf(child)))) return child;
            if (child instanceof Container) {
                Component found = find((Container) child, simpleName, label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The label of one of the viewer's image buttons. */
    private static Object labelOf(Component button) throws Exception {
        return button.getClass().getMethod("getLabel").invoke(button);
    }
}
