/*
 * STAND-IN for the part of a web browser that runs the remote PC viewer, an applet (no browser
 * here runs applets). It loads a page of the owner's client's web server (following redirects,
 * as from the portal's log-on), and runs the applet that the page names, its classes loaded from
 * that server, in a window of its own with an applet stub and context. Where the applet sends the
 * browser to another page, it prints that address and leaves the page, as a browser does.
 *
 * Start: java -cp target/classes qnext.external.services.qnextmypc.browser.AppletBrowser URL
 */
package qnext.external.services.qnextmypc.browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletBrowser implements AppletStub, AppletContext
{
    /** The address of the page, after its redirects. */
    public final URL base;
    public final String page;
    /** The pages the applet sent the browser to. */
    public final List shown = new CopyOnWriteArrayList();
    public final Applet applet;
    public Frame window;
    private final Map params = new HashMap();
    private final int width;
    private final int height;
    private boolean left;

    /** Loads the page and the classes of its applet. */
    public AppletBrowser(URL address) throws Exception
    {
        URLConnection connection = address.openConnection();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;)
            all.write(buffer, 0, n);
        in.close();
        base = connection.getURL();
        page = all.toString("UTF-8");
        Matcher param = Pattern.compile("<param name=\"([^\"]+)\" value=\"([^\"]*)\">").matcher(page);
        while (param.find())
            params.put(param.group(1), param.group(2));
        Matcher tag = Pattern.compile("<applet code=\"([^\"]+)\\.class\" width=\"(\\d+)\" height=\"(\\d+)\">").matcher(page);
        if (false == tag.find())
            throw new IllegalArgumentException("No applet on the page " + base + ": " + page);
        width = Integer.parseInt(tag.group(2));
        height = Integer.parseInt(tag.group(3));
        URLClassLoader web = new URLClassLoader(new URL[] { base }, ClassLoader.getSystemClassLoader().getParent());
        applet = (Applet) web.loadClass(tag.group(1)).getDeclaredConstructor().newInstance();
        applet.setStub(this);
    }

    /** Shows the applet in a window of that place and size (the page's size where 0) and starts it. */
    public void open(final int x, final int y, final int w, final int h) throws Exception
    {
        EventQueue.invokeAndWait(new Runnable()
        {
            public void run()
            {
                window = new Frame(base.toString());
                window.add(applet);
                window.setBounds(x, y, w > 0 ? w : width, h > 0 ? h : height);
                window.addWindowListener(new WindowAdapter()
                {
                    public void windowClosing(WindowEvent e)
                    {
                        close();
                    }
                });
                window.setVisible(true);
            }
        });
        applet.init();
        applet.start();
    }

    /** Leaves the page: the applet stops and its window goes. */
    public synchronized void close()
    {
        if (left)
            return;
        left = true;
        applet.stop();
        applet.destroy();
        window.dispose();
    }

    public boolean isActive()
    {
        return false == left;
    }

    public URL getDocumentBase()
    {
        return base;
    }

    public URL getCodeBase()
    {
        return base;
    }

    public String getParameter(String name)
    {
        return (String) params.get(name);
    }

    public AppletContext getAppletContext()
    {
        return this;
    }

    public void appletResize(int w, int h)
    {
    }

    public AudioClip getAudioClip(URL url)
    {
        return null;
    }

    public Image getImage(URL url)
    {
        return Toolkit.getDefaultToolkit().createImage(url);
    }

    public Applet getApplet(String name)
    {
        return null;
    }

    public Enumeration getApplets()
    {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    public void showDocument(URL url)
    {
        shown.add(url);
        System.out.println("Sent to " + url);
        new Thread("leave the page")
        {
            public void run()
            {
                close();
            }
        }.start();
    }

    public void showDocument(URL url, String target)
    {
        showDocument(url);
    }

    public void showStatus(String status)
    {
    }

    public void setStream(String key, InputStream stream)
    {
    }

    public InputStream getStream(String key)
    {
        return null;
    }

    public Iterator getStreamKeys()
    {
        return Collections.emptyIterator();
    }

    public static void main(String[] args) throws Exception
    {
        AppletBrowser browser = new AppletBrowser(new URL(args[0]));
        browser.open(0, 0, 0, 0);
        browser.window.addWindowListener(new WindowAdapter()
        {
            public void windowClosed(WindowEvent e)
            {
                System.exit(0);
            }
        });
    }
}
