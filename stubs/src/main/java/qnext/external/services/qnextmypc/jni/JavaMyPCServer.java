/*
 * STAND-IN for QnextMyPCServerDll, the native remote-desktop server behind KMyPCNativeServer (a
 * Windows library that is not in the tree). It keeps the library's contract in Java: the same
 * property and event ids, the same XML in and out, and each viewer's connection driven through
 * the private read, write, flush and close of its KMyPCNativeSocket, as the library did through
 * JNI. The screen is captured, and the viewer's keys and mouse played, with java.awt.Robot; the
 * windows it can share are this program's own windows. The viewer protocol it speaks is the one
 * ServerConnection, the viewer's end, describes: it sends surfaces (the whole screen, or each
 * shared window) in raw pixels, 32 or 8 bits, tile by tile where they changed since the last
 * round; a shared window is sent as it paints itself, without the windows over it. It has no
 * disk cache, no window shading and no frame-on-drag drawing: the cache folder and those switches
 * are kept and not used.
 */
package qnext.external.services.qnextmypc.jni;

import java.awt.AWTException;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JavaMyPCServer extends KMyPCNativeServer
{
    private static final int[] EVENTS = { EVENT_ID_NEW_CLIENT, EVENT_ID_REMOVE_CLIENT, EVENT_ID_DELETE_SHARED_ITEM,
            EVENT_ID_SERVER_CHANGE_STATE };
    private static final String VERSION = "MyPC 001.000";
    private static final int TILE = 64;
    /** ControlRights code of an account that may use the keys and the mouse. */
    private static final int CONTROL_FULL = 2;

    private final Map listeners = new HashMap();
    private final Map properties = new HashMap();
    private final List clients = new ArrayList();
    private volatile boolean started = false;
    private Robot robot;
    private String cacheDirectory;

    public synchronized int startServer()
    {
        if (started)
            return 0;
        if (GraphicsEnvironment.isHeadless())
            return 1;
        try
        {
            robot = new Robot();
        }
        catch (AWTException e)
        {
            return 1;
        }
        started = true;
        fire(EVENT_ID_SERVER_CHANGE_STATE, "<ServerState><State>" + SERVER_STATE_START + "</State></ServerState>");
        return 0;
    }

    public void stopServer()
    {
        synchronized (this)
        {
            if (false == started)
                return;
            started = false;
        }
        killClients(ID_ALL_CLIENTS);
        fire(EVENT_ID_SERVER_CHANGE_STATE, "<ServerState><State>" + SERVER_STATE_STOP + "</State></ServerState>");
    }

    public boolean isServerStarted()
    {
        return started;
    }

    public synchronized int getProperty(int id)
    {
        Integer value = (Integer) properties.get(new Integer(id));
        return null == value ? 0 : value.intValue();
    }

    public synchronized int setProperty(int id, int value)
    {
        properties.put(new Integer(id), new Integer(value));
        return 0;
    }

    public void killClients(int uid)
    {
        Client[] all;
        synchronized (clients)
        {
            all = (Client[]) clients.toArray(new Client[clients.size()]);
        }
        for (int i = 0; i < all.length; i++)
        {
            if (ID_ALL_CLIENTS == uid || all[i].uid == uid)
                all[i].close();
        }
    }

    /**
     * 11 sets the cache folder, 13 the rights of a connected viewer (its ClientID in them).
     */
    public int serverSetPropertyString(int id, String value)
    {
        if (SET_ID_STR_CACHE_DIR == id)
        {
            if (null == value || false == new File(value).isDirectory())
                return 11;
            cacheDirectory = value;
            return 0;
        }
        if (SET_ID_CLIENT_PERMISSION == id)
        {
            Rights rights;
            try
            {
                rights = new Rights(value);
            }
            catch (Exception e)
            {
                return 4;
            }
            Client client = findClient(rights.clientId);
            if (null == client)
                return 12;
            client.setRights(rights);
            return 0;
        }
        return 3;
    }

    /**
     * 22 lists the windows that can be shared, those of this program that show a title, each an
     * application window (type 2; type 1 is the desktop itself, which the owner chooses otherwise).
     */
    public String serverGetPropertyString(int id)
    {
        if (GET_ID_APP_MANAGER != id)
            return null;
        StringBuffer xml = new StringBuffer("<AppList>");
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++)
        {
            String title = titleOf(windows[i]);
            if (windows[i].isShowing() && title.length() > 0)
            {
                xml.append("<App><Title>").append(escape(title)).append("</Title><ExecPath>").append(escape(execPath()))
                        .append("</ExecPath><ProcessID>").append(processId()).append("</ProcessID><WindowID>")
                        .append(windowId(windows[i])).append("</WindowID><Name>").append(escape(title))
                        .append("</Name><Type>2</Type><CustomProperty>1</CustomProperty></App>");
            }
        }
        return xml.append("</AppList>").toString();
    }

    public int addClient(KMyPCNativeSocket clientSocket, String rightsXml)
    {
        if (false == started)
            return 16;
        Client client;
        try
        {
            client = new Client(clientSocket, new Rights(rightsXml));
        }
        catch (Exception e)
        {
            return 4;
        }
        synchronized (clients)
        {
            clients.add(client);
        }
        Thread thread = new Thread(client, "MyPC viewer " + client.uid);
        thread.setDaemon(true);
        thread.start();
        return 0;
    }

    public void chekForNativeEvent(int id) throws IdException
    {
        for (int i = 0; i < EVENTS.length; i++)
            if (EVENTS[i] == id)
                return;
        throw new IdException(12);
    }

    public void addListener(int id, NativeEventListener listener) throws IdException
    {
        chekForNativeEvent(id);
        synchronized (listeners)
        {
            List list = (List) listeners.get(new Integer(id));
            if (null == list)
                listeners.put(new Integer(id), list = new ArrayList());
            if (false == list.contains(listener))
                list.add(listener);
        }
    }

    public void removeListener(int id, NativeEventListener listener) throws IdException
    {
        chekForNativeEvent(id);
        synchronized (listeners)
        {
            List list = (List) listeners.get(new Integer(id));
            if (null != list)
                list.remove(listener);
        }
    }

    /** Tells the listeners of the event; the answer of the last one is returned. */
    private String fire(int id, String xml)
    {
        Object[] targets;
        synchronized (listeners)
        {
            List list = (List) listeners.get(new Integer(id));
            targets = (null == list) ? new Object[0] : list.toArray();
        }
        String answer = null;
        for (int i = 0; i < targets.length; i++)
            answer = ((NativeEventListener) targets[i]).onCallNative(id, xml);
        return answer;
    }

    private Client findClient(int uid)
    {
        synchronized (clients)
        {
            for (Iterator it = clients.iterator(); it.hasNext();)
            {
                Client client = (Client) it.next();
                if (client.uid == uid)
                    return client;
            }
        }
        return null;
    }

    private static Element parse(String xml) throws Exception
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
    }

    private static String text(Element parent, String tag, String defaultValue)
    {
        NodeList list = parent.getElementsByTagName(tag);
        return (0 == list.getLength()) ? defaultValue : list.item(0).getTextContent().trim();
    }

    private static int number(Element parent, String tag)
    {
        try
        {
            return Integer.parseInt(text(parent, tag, "0"));
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    private static String escape(String text)
    {
        return text.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
    }

    private static String titleOf(Window window)
    {
        String title = (window instanceof Frame) ? ((Frame) window).getTitle()
                : (window instanceof java.awt.Dialog) ? ((java.awt.Dialog) window).getTitle() : null;
        return null == title ? "" : title;
    }

    static int windowId(Window window)
    {
        return System.identityHashCode(window) & 0x7FFFFFFF;
    }

    private static String execPath()
    {
        return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    }

    private static int processId()
    {
        String name = java.lang.management.ManagementFactory.getRuntimeMXBean().getName();
        try
        {
            return Integer.parseInt(name.substring(0, name.indexOf('@')));
        }
        catch (RuntimeException e)
        {
            return 0;
        }
    }

    /**
     * The rights of a viewer: its ClientID, whether it may control, and what it may see.
     */
    private static class Rights
    {
        final int clientId;
        final boolean control;
        final boolean desktop;
        final List items = new ArrayList();

        Rights(String xml) throws Exception
        {
            Element root = parse(xml);
            clientId = number(root, "ClientID");
            control = CONTROL_FULL == number(root, "ControlRights");
            boolean whole = false;
            NodeList shared = root.getElementsByTagName("SharedItem");
            for (int i = 0; i < shared.getLength(); i++)
            {
                Element item = (Element) shared.item(i);
                if (1 == number(item, "Type") && 0 == number(item, "WindowID") && 0 == number(item, "ProcessID"))
                    whole = true;
                else
                    items.add(item);
            }
            desktop = whole;
        }

        /**
         * Whether the window is one of the shared items: the item names the window's id, or it
         * shares the whole application (shared type 1) this window belongs to.
         */
        boolean shares(Window window)
        {
            int id = windowId(window);
            for (int i = 0; i < items.size(); i++)
            {
                Element item = (Element) items.get(i);
                if (id == number(item, "WindowID") || id == number(item, "ProcessID")
                        || (1 == number(item, "SharedType") && execPath().equals(text(item, "ExecPath", ""))))
                    return true;
            }
            return false;
        }
    }

    /** A shared area as the viewer knows it. */
    private static class Surface
    {
        final int id;
        Rectangle bounds;
        final String title;
        /** The shared window, or null for the screen. */
        final Window window;
        int[] pixels;
        /** What it shows now. */
        BufferedImage shot;

        Surface(int id, Rectangle bounds, String title, Window window)
        {
            this.id = id;
            this.bounds = bounds;
            this.title = title;
            this.window = window;
        }
    }

    /**
     * One viewer: its connection, read through the native socket's private calls, and the thread
     * that sends it the screen when it asks for it.
     */
    private class Client implements Runnable
    {
        final KMyPCNativeSocket socket;
        final int uid;
        private volatile Rights rights;
        private final Method read;
        private final Method write;
        private final Method flush;
        private final byte[] bufIn;
        private final byte[] bufOut;
        private DataOutputStream out;
        private final Map surfaces = new HashMap();
        private volatile boolean open = true;
        /** Set once the viewer is accepted and has its status. */
        private volatile boolean accepted = false;
        private boolean requested;
        private boolean full;
        private int bytesPerPixel = 4;
        private int buttons;
        private String clipboard;

        Client(KMyPCNativeSocket socket, Rights rights) throws Exception
        {
            this.socket = socket;
            this.rights = rights;
            this.uid = rights.clientId;
            read = method("read", Integer.TYPE);
            write = method("write", Integer.TYPE);
            flush = method("flush");
            bufIn = (byte[]) field("bufIn").get(socket);
            bufOut = (byte[]) field("bufOut").get(socket);
        }

        private Method method(String name, Class... types) throws Exception
        {
            Method m = KMyPCNativeSocket.class.getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m;
        }

        private Field field(String name) throws Exception
        {
            Field f = KMyPCNativeSocket.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        }

        private final InputStream input = new InputStream()
        {
            public int read() throws IOException
            {
                byte[] one = new byte[1];
                return (1 == read(one, 0, 1)) ? one[0] & 0xFF : -1;
            }

            public int read(byte[] b, int off, int len) throws IOException
            {
                int count;
                try
                {
                    count = ((Integer) read.invoke(socket, new Integer(Math.min(len, bufIn.length)))).intValue();
                }
                catch (Exception e)
                {
                    throw new IOException(e.toString());
                }
                if (count <= 0)
                    return -1;
                System.arraycopy(bufIn, 0, b, off, count);
                return count;
            }
        };

        private final OutputStream output = new OutputStream()
        {
            public void write(int b) throws IOException
            {
                write(new byte[] { (byte) b }, 0, 1);
            }

            public void write(byte[] b, int off, int len) throws IOException
            {
                while (len > 0)
                {
                    int count = Math.min(len, bufOut.length);
                    System.arraycopy(b, off, bufOut, 0, count);
                    try
                    {
                        if (false == ((Boolean) write.invoke(socket, new Integer(count))).booleanValue())
                            throw new IOException("The viewer is gone");
                    }
                    catch (IOException e)
                    {
                        throw e;
                    }
                    catch (Exception e)
                    {
                        throw new IOException(e.toString());
                    }
                    off += count;
                    len -= count;
                }
            }

            public void flush() throws IOException
            {
                try
                {
                    flush.invoke(socket);
                }
                catch (Exception e)
                {
                    throw new IOException(e.toString());
                }
            }
        };

        private String describe()
        {
            return "<Client><UID>" + uid + "</UID><IP>" + socket.getInetAddress() + "</IP><CustomData></CustomData></Client>";
        }

        public void run()
        {
            try
            {
                DataInputStream in = new DataInputStream(input);
                out = new DataOutputStream(new BufferedOutputStream(output, bufOut.length));
                out.write(VERSION.getBytes("US-ASCII"));
                out.flush();
                in.readFully(new byte[12]);
                in.readUnsignedByte();
                int error = errorOf(fire(EVENT_ID_NEW_CLIENT, describe()));
                if (0 != error)
                {
                    synchronized (out)
                    {
                        out.writeByte(5);
                        out.writeInt(error);
                        out.flush();
                    }
                    return;
                }
                sendStatus();
                accepted = true;
                Rectangle screen = screenBounds();
                byte[] name = InetAddress.getLocalHost().getHostName().getBytes("UTF-8");
                synchronized (out)
                {
                    out.writeShort(screen.width);
                    out.writeShort(screen.height);
                    out.writeShort(name.length);
                    out.write(name);
                    out.flush();
                }
                Thread updater = new Thread(new Runnable()
                {
                    public void run()
                    {
                        sendUpdates();
                    }
                }, "MyPC updates " + uid);
                updater.setDaemon(true);
                updater.start();
                while (open)
                    readMessage(in);
            }
            catch (IOException e)
            {
                // the viewer went away
            }
            finally
            {
                close();
                synchronized (clients)
                {
                    clients.remove(this);
                }
                fire(EVENT_ID_REMOVE_CLIENT, describe());
            }
        }

        private int errorOf(String answer)
        {
            if (null == answer)
                return 3004;
            try
            {
                return number(parse(answer), "ErrorCode");
            }
            catch (Exception e)
            {
                return 3004;
            }
        }

        private void sendStatus() throws IOException
        {
            Rights current = rights;
            synchronized (out)
            {
                out.writeByte(6);
                out.writeByte(current.items.isEmpty() ? 0 : 1);
                out.writeByte(current.control ? 0 : 1);
                out.flush();
            }
        }

        void setRights(Rights newRights)
        {
            rights = newRights;
            if (accepted)
            {
                try
                {
                    sendStatus();
                }
                catch (IOException e)
                {
                    close();
                }
                request(false);
            }
        }

        private synchronized void request(boolean incremental)
        {
            requested = true;
            full |= false == incremental;
            notifyAll();
        }

        private void readMessage(DataInputStream in) throws IOException
        {
            int type = in.readUnsignedByte();
            boolean control = rights.control;
            switch (type)
            {
                case 0:
                    bytesPerPixel = (1 == in.readUnsignedByte()) ? 1 : 4;
                    break;
                case 3:
                    request(0 != in.readUnsignedByte());
                    break;
                case 4:
                {
                    boolean down = 0 != in.readUnsignedByte();
                    int code = in.readInt();
                    in.readUnsignedShort();
                    if (control)
                        key(down, code);
                    break;
                }
                case 5:
                {
                    int mask = in.readUnsignedByte();
                    int x = in.readUnsignedShort();
                    int y = in.readUnsignedShort();
                    int wheel = in.readByte();
                    if (control)
                        pointer(mask, x, y, wheel);
                    break;
                }
                case 6:
                {
                    byte[] text = new byte[in.readInt()];
                    in.readFully(text);
                    if (control)
                    {
                        clipboard = new String(text, "UTF-8");
                        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(clipboard), null);
                    }
                    break;
                }
                case 7:
                {
                    final int id = in.readInt();
                    if (control)
                        EventQueue.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                Window window = findWindow(id);
                                if (null != window)
                                    window.toFront();
                            }
                        });
                    break;
                }
                default:
                    throw new IOException("Unknown message: " + type);
            }
        }

        private void key(boolean down, int code)
        {
            try
            {
                if (down)
                    robot.keyPress(code);
                else
                    robot.keyRelease(code);
            }
            catch (IllegalArgumentException e)
            {
                // a key this screen has no code for
            }
        }

        private void pointer(int mask, int x, int y, int wheel)
        {
            robot.mouseMove(x, y);
            int[] bits = { 1, 2, 4 };
            int[] robotMasks = { InputEvent.BUTTON1_DOWN_MASK, InputEvent.BUTTON2_DOWN_MASK, InputEvent.BUTTON3_DOWN_MASK };
            for (int i = 0; i < bits.length; i++)
            {
                if (0 != (mask & bits[i]) && 0 == (buttons & bits[i]))
                    robot.mousePress(robotMasks[i]);
                else if (0 == (mask & bits[i]) && 0 != (buttons & bits[i]))
                    robot.mouseRelease(robotMasks[i]);
            }
            buttons = mask;
            if (0 != wheel)
                robot.mouseWheel(wheel);
        }

        private Rectangle screenBounds()
        {
            return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration()
                    .getBounds();
        }

        private Window findWindow(int id)
        {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++)
                if (windowId(windows[i]) == id)
                    return windows[i];
            return null;
        }

        /** The areas the viewer may see now: the screen, or each shared window that shows. */
        private Map currentSurfaces()
        {
            Map result = new HashMap();
            Rights current = rights;
            if (current.desktop)
                result.put(new Integer(0), new Surface(0, screenBounds(), "Desktop", null));
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++)
            {
                if (windows[i].isShowing() && current.shares(windows[i]))
                {
                    int id = windowId(windows[i]);
                    result.put(new Integer(id), new Surface(id, new Rectangle(windows[i].getLocationOnScreen(),
                            windows[i].getSize()), titleOf(windows[i]), windows[i]));
                }
            }
            return result;
        }

        private void sendUpdates()
        {
            try
            {
                while (open)
                {
                    boolean fullRound;
                    synchronized (this)
                    {
                        while (open && false == requested)
                            wait();
                        fullRound = full;
                        full = false;
                    }
                    if (sendRound(fullRound))
                    {
                        synchronized (this)
                        {
                            requested = false;
                        }
                    }
                    else
                    {
                        Thread.sleep(100);
                    }
                }
            }
            catch (Exception e)
            {
                close();
            }
        }

        /** Sends what changed since the last round; false when nothing did. */
        private boolean sendRound(boolean fullRound) throws IOException
        {
            boolean sent = fullRound;
            Map now = currentSurfaces();
            for (Iterator it = now.values().iterator(); it.hasNext();)
                capture((Surface) it.next());
            synchronized (out)
            {
                for (Iterator it = new ArrayList(surfaces.keySet()).iterator(); it.hasNext();)
                {
                    Integer id = (Integer) it.next();
                    if (false == now.containsKey(id))
                    {
                        surfaces.remove(id);
                        out.writeByte(2);
                        out.writeInt(id.intValue());
                        sent = true;
                        if (0 != id.intValue())
                            fire(EVENT_ID_DELETE_SHARED_ITEM, "<SharedItemDelete><WindowID>" + Integer.toHexString(id.intValue())
                                    + "</WindowID></SharedItemDelete>");
                    }
                }
                for (Iterator it = now.values().iterator(); it.hasNext();)
                {
                    Surface surface = (Surface) it.next();
                    Surface known = (Surface) surfaces.get(new Integer(surface.id));
                    if (null == known)
                    {
                        byte[] title = surface.title.getBytes("UTF-8");
                        out.writeByte(1);
                        out.writeInt(surface.id);
                        writeRectangle(surface.bounds);
                        out.writeShort(title.length);
                        out.write(title);
                        surfaces.put(new Integer(surface.id), known = surface);
                        sent = true;
                    }
                    else if (false == known.bounds.equals(surface.bounds))
                    {
                        known.bounds = surface.bounds;
                        known.pixels = null;
                        out.writeByte(3);
                        out.writeInt(surface.id);
                        writeRectangle(surface.bounds);
                        sent = true;
                    }
                    sent |= sendPixels(known, surface.shot, fullRound);
                }
                if (rights.control)
                    sent |= sendClipboard();
                if (sent)
                {
                    out.writeByte(8);
                    out.flush();
                }
            }
            return sent;
        }

        private void writeRectangle(Rectangle r) throws IOException
        {
            out.writeShort(r.x);
            out.writeShort(r.y);
            out.writeShort(r.width);
            out.writeShort(r.height);
        }

        /**
         * Takes what the surface shows: the screen as it is, or a shared window as it paints
         * itself, without the windows that lie over it.
         */
        private void capture(final Surface surface) throws IOException
        {
            final Rectangle r = surface.bounds;
            if (r.width <= 0 || r.height <= 0)
                return;
            if (null == surface.window)
            {
                surface.shot = robot.createScreenCapture(r);
                return;
            }
            surface.shot = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_RGB);
            try
            {
                EventQueue.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        Graphics g = surface.shot.getGraphics();
                        surface.window.printAll(g);
                        g.dispose();
                    }
                });
            }
            catch (Exception e)
            {
                throw new IOException(e.toString());
            }
        }

        /** Sends the tiles of the image that changed, or all of them in a full round. */
        private boolean sendPixels(Surface surface, BufferedImage image, boolean fullRound) throws IOException
        {
            Rectangle r = surface.bounds;
            if (null == image)
                return false;
            int[] pixels = image.getRGB(0, 0, r.width, r.height, null, 0, r.width);
            int[] before = fullRound ? null : surface.pixels;
            boolean sent = false;
            for (int ty = 0; ty < r.height; ty += TILE)
            {
                for (int tx = 0; tx < r.width; tx += TILE)
                {
                    int w = Math.min(TILE, r.width - tx);
                    int h = Math.min(TILE, r.height - ty);
                    if (null != before && same(pixels, before, r.width, tx, ty, w, h))
                        continue;
                    out.writeByte(0);
                    out.writeInt(surface.id);
                    writeRectangle(new Rectangle(r.x + tx, r.y + ty, w, h));
                    byte[] data = new byte[w * h * bytesPerPixel];
                    int i = 0;
                    for (int y = ty; y < ty + h; y++)
                    {
                        for (int x = tx; x < tx + w; x++)
                        {
                            int p = pixels[y * r.width + x];
                            if (1 == bytesPerPixel)
                            {
                                data[i++] = (byte) ((((p >> 16) & 0xFF) >> 5) << 5 | (((p >> 8) & 0xFF) >> 5) << 2 | (p & 0xFF) >> 6);
                            }
                            else
                            {
                                data[i++] = 0;
                                data[i++] = (byte) (p >> 16);
                                data[i++] = (byte) (p >> 8);
                                data[i++] = (byte) p;
                            }
                        }
                    }
                    out.write(data);
                    sent = true;
                }
            }
            surface.pixels = pixels;
            return sent;
        }

        private boolean same(int[] a, int[] b, int width, int tx, int ty, int w, int h)
        {
            for (int y = ty; y < ty + h; y++)
                for (int x = tx; x < tx + w; x++)
                    if (a[y * width + x] != b[y * width + x])
                        return false;
            return true;
        }

        /** Sends the text of this PC's clipboard when it changed. */
        private boolean sendClipboard() throws IOException
        {
            String text;
            try
            {
                text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
            }
            catch (Exception e)
            {
                return false;
            }
            if (null == text || text.equals(clipboard))
                return false;
            clipboard = text;
            byte[] data = text.getBytes("UTF-8");
            out.writeByte(4);
            out.writeInt(data.length);
            out.write(data);
            return true;
        }

        void close()
        {
            synchronized (this)
            {
                if (false == open)
                    return;
                open = false;
                notifyAll();
            }
            socket.close();
        }
    }
}
