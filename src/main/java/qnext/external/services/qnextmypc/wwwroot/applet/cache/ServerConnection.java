package qnext.external.services.qnextmypc.wwwroot.applet.cache;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

import qnext.external.services.qnextmypc.wwwroot.applet.KMyPCApplet;
import qnext.external.services.qnextmypc.wwwroot.applet.data.AppStyle;
import qnext.external.services.qnextmypc.wwwroot.applet.data.ViewState;
import qnext.external.services.qnextmypc.wwwroot.applet.gui.TaskBar;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.net.ProtocolException;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.net.SecureSocket;

/**
 * The viewer's end of the remote PC protocol. The socket opens with the child-connect line
 * "QNHTTPAPPL:destination:PLQNEXTMYPCHTTPAPPL:session", that hands it to the remote PC's
 * application; then the secure channel is negotiated (this side in MODE_SERVER) and everything
 * below travels in it, big-endian:
 * <pre>
 * server: version "MyPC 001.000" (12 bytes)      viewer: its version, the same way
 * viewer: ClientInit u8 1                         server asks its user, then sends
 *   5 Error  u32 code                             refused, or
 *   6 Status u8 status, u8 rights                 status 1: applications shared, 0: desktop;
 *                                                 rights 0: view and control, 1: view only
 * server: ServerInit u16 width, u16 height, u16 length, name (UTF-8)
 * viewer:  0 SetViewState u8 bytes per pixel (1: 3-3-2 colour, 4: true colour)
 *          3 UpdateRequest u8 incremental     4 Key u8 down, u32 key code, u16 key char
 *          5 Pointer u8 buttons (1 left, 2 middle, 4 right), u16 x, u16 y, s8 wheel
 *          6 CutText u32 length, text          7 SelectApp u32 surface
 * server:  0 SurfaceData u32 surface, u16 x, u16 y, u16 w, u16 h, w*h pixels row by row
 *          1 SurfaceAdd u32 surface, u16 x, u16 y, u16 w, u16 h, u16 length, title
 *          2 SurfaceRemove u32 surface         3 SurfaceMove u32 surface, u16 x, y, w, h
 *          4 CutText u32 length, text          5 Error u32 code
 *          6 Status u8 status, u8 rights       8 UpdateEnd: the round of an UpdateRequest is over
 * </pre>
 * Surface rectangles are in the coordinates of the remote desktop. Each UpdateEnd is answered with
 * the next request, incremental unless the view asked for a refresh.
 */
public class ServerConnection implements Runnable
{
	public static final String VERSION = "MyPC 001.000";

	public int versionMajor;
	public int versionMinor;
	public String serverName;
	public int desktopWidth;
	public int desktopHeight;
	public volatile boolean ready = false;
	public DataInputStream inStream;

	private final KMyPCApplet applet;
	private final Socket socket;
	private final SecureSocket secureSocket;
	private final DataOutputStream outStream;
	private final SurfaceCache cache = new SurfaceCache();
	private final Vector surfaces = new Vector();
	private BufferedImage decoded;
	private Component view;
	private TaskBar taskBar;
	private int bytesPerPixel;
	private volatile boolean closed = false;

	public ServerConnection(KMyPCApplet applet, Socket socket) throws IOException
	{
		this.applet = applet;
		this.socket = socket;
		OutputStream raw = socket.getOutputStream();
		raw.write((AppStyle.SHORT_HTTP_KEY + ":" + applet.getDestinationId() + ":" + AppStyle.HTTP_APPLET_KEY
				+ ":" + applet.getSessionId() + "\n").getBytes("US-ASCII"));
		raw.flush();
		secureSocket = new SecureSocket(socket);
		try
		{
			secureSocket.setMode(SecureSocket.MODE_SERVER);
		}
		catch (ProtocolException e)
		{
			throw new IOException(e.getMessage());
		}
		inStream = new DataInputStream(new BufferedInputStream(secureSocket.getInputStream(), 32 * 1024));
		outStream = new DataOutputStream(new BufferedOutputStream(secureSocket.getOutputStream(), 8 * 1024));
	}

	public void readVersion() throws IOException
	{
		byte[] version = new byte[12];
		inStream.readFully(version);
		String text = new String(version, "US-ASCII");
		if (false == text.startsWith("MyPC ") || text.charAt(8) != '.')
			throw new IOException("Not a remote PC server: " + text);
		versionMajor = Integer.parseInt(text.substring(5, 8));
		versionMinor = Integer.parseInt(text.substring(9, 12));
	}

	public void sendVersion() throws IOException
	{
		outStream.write(VERSION.getBytes("US-ASCII"));
		outStream.flush();
	}

	public void initSession() throws IOException
	{
		outStream.writeByte(1);
		outStream.flush();
	}

	public int readPacketType() throws IOException
	{
		return inStream.readUnsignedByte();
	}

	public int readErrorCode() throws IOException
	{
		return inStream.readInt();
	}

	public void readServerInit() throws IOException
	{
		desktopWidth = inStream.readUnsignedShort();
		desktopHeight = inStream.readUnsignedShort();
		byte[] name = new byte[inStream.readUnsignedShort()];
		inStream.readFully(name);
		serverName = new String(name, "UTF-8");
		ready = true;
	}

	/**
	 * Starts drawing into the view: the desktop surfaces go on it, their titles on the task bar,
	 * and the first full update is asked for.
	 */
	public void start(Component view, TaskBar taskBar) throws IOException
	{
		this.view = view;
		this.taskBar = taskBar;
		decoded = new BufferedImage(Math.max(1, desktopWidth), Math.max(1, desktopHeight), BufferedImage.TYPE_INT_RGB);
		requestUpdate(false);
		Thread reader = new Thread(this, "MyPC viewer");
		reader.setDaemon(true);
		reader.start();
	}

	/** Sends the clipboard text given to the remote PC. */
	public void send(String text) throws IOException
	{
		byte[] data = text.getBytes("UTF-8");
		synchronized (outStream)
		{
			outStream.writeByte(6);
			outStream.writeInt(data.length);
			outStream.write(data);
			outStream.flush();
		}
	}

	public void sendPointer(int buttons, int x, int y, int wheel) throws IOException
	{
		synchronized (outStream)
		{
			outStream.writeByte(5);
			outStream.writeByte(buttons);
			outStream.writeShort(Math.max(0, x));
			outStream.writeShort(Math.max(0, y));
			outStream.writeByte(wheel);
			outStream.flush();
		}
	}

	public void sendKey(boolean down, int keyCode, char keyChar) throws IOException
	{
		synchronized (outStream)
		{
			outStream.writeByte(4);
			outStream.writeByte(down ? 1 : 0);
			outStream.writeInt(keyCode);
			outStream.writeShort(keyChar);
			outStream.flush();
		}
	}

	public void selectApp(long surface) throws IOException
	{
		synchronized (outStream)
		{
			outStream.writeByte(7);
			outStream.writeInt((int) surface);
			outStream.flush();
		}
	}

	/**
	 * Asks for the next update; a change of the view's colour depth, or a refresh it asked for,
	 * makes it a full one.
	 */
	private void requestUpdate(boolean incremental) throws IOException
	{
		ViewState state = applet.getDataStore();
		int depth = (null != state) ? state.getStage() : 4;
		if (null != state && state.ready)
		{
			state.ready = false;
			incremental = false;
		}
		synchronized (outStream)
		{
			if (depth != bytesPerPixel)
			{
				bytesPerPixel = depth;
				incremental = false;
				outStream.writeByte(0);
				outStream.writeByte(depth);
			}
			outStream.writeByte(3);
			outStream.writeByte(incremental ? 1 : 0);
			outStream.flush();
		}
		if (null != state)
			state.resetChanges();
	}

	public void run()
	{
		try
		{
			while (false == closed)
			{
				int type = inStream.readUnsignedByte();
				switch (type)
				{
					case 0:
						readSurfaceData();
						break;
					case 1:
						addSurface();
						break;
					case 2:
						removeSurface(inStream.readInt());
						break;
					case 3:
						moveSurface();
						break;
					case 4:
					{
						byte[] text = new byte[inStream.readInt()];
						inStream.readFully(text);
						applet.actionBar.showText(new String(text, "UTF-8"));
						break;
					}
					case 5:
						applet.handleError(inStream.readInt(), new IOException("Remote PC error"));
						return;
					case 6:
						onStatus(inStream.readUnsignedByte(), inStream.readUnsignedByte());
						break;
					case 8:
						view.repaint();
						requestUpdate(true);
						break;
					default:
						throw new IOException("Unknown message: " + type);
				}
			}
		}
		catch (IOException e)
		{
			// a session the viewer's user stopped goes to the page of that (handleError)
			if (false == closed || applet.isStopped())
				applet.handleError(30003, e);
		}
	}

	/**
	 * Status changes in the session go to the applet through its view.
	 */
	protected void onStatus(int status, int rights)
	{
		if (view instanceof StatusListener)
			((StatusListener) view).onStatus(status, rights);
	}

	private Rectangle readRectangle() throws IOException
	{
		return new Rectangle(inStream.readUnsignedShort(), inStream.readUnsignedShort(),
				inStream.readUnsignedShort(), inStream.readUnsignedShort());
	}

	private void addSurface() throws IOException
	{
		int id = inStream.readInt();
		CacheTypes.Config config = new CacheTypes.Config();
		config.setBounds(readRectangle());
		config.setKind(CacheTypes.Config.KIND_TWO);
		byte[] title = new byte[inStream.readUnsignedShort()];
		inStream.readFully(title);
		config.setTitle(new String(title, "UTF-8"));
		synchronized (surfaces)
		{
			if (0 == cache.addSurface(id, config, view))
			{
				surfaces.add(new Long(id));
				taskBar.addButton(id, config.getTitle());
			}
		}
	}

	private void removeSurface(long id)
	{
		synchronized (surfaces)
		{
			cache.removeSurface(id);
			surfaces.remove(new Long(id));
		}
		taskBar.removeButton(id);
		view.repaint();
	}

	private void moveSurface() throws IOException
	{
		int id = inStream.readInt();
		CacheTypes.CacheUpdate update = new CacheTypes.CacheUpdate(id, readRectangle());
		synchronized (surfaces)
		{
			cache.updateSurface(id, update, view);
		}
		view.repaint();
	}

	private void readSurfaceData() throws IOException
	{
		int id = inStream.readInt();
		Rectangle rc = readRectangle();
		int[] pixels = new int[rc.width * rc.height];
		if (1 == bytesPerPixel)
		{
			byte[] row = new byte[rc.width];
			for (int y = 0, i = 0; y < rc.height; y++)
			{
				inStream.readFully(row);
				for (int x = 0; x < rc.width; x++)
				{
					int p = row[x] & 0xFF;
					pixels[i++] = (((p >> 5) * 255 / 7) << 16) | ((((p >> 2) & 7) * 255 / 7) << 8) | ((p & 3) * 255 / 3);
				}
			}
		}
		else
		{
			for (int i = 0; i < pixels.length; i++)
				pixels[i] = inStream.readInt();
		}
		synchronized (surfaces)
		{
			CachedImage surface = cache.getSurface(id);
			Rectangle area = rc.intersection(new Rectangle(decoded.getWidth(), decoded.getHeight()));
			if (null == surface || area.isEmpty())
				return;
			decoded.setRGB(area.x, area.y, area.width, area.height, pixels, (area.y - rc.y) * rc.width + area.x - rc.x, rc.width);
			surface.drawImage(decoded, area.x, area.y, area.width, area.height, view);
		}
	}

	/**
	 * Paints every surface at its place on the desktop.
	 */
	public void paintSurfaces(Graphics g, int width, int height)
	{
		synchronized (surfaces)
		{
			for (int i = 0; i < surfaces.size(); i++)
			{
				CachedImage surface = cache.getSurface(((Long) surfaces.get(i)).longValue());
				if (null != surface)
					surface.paintTo(g, new Rectangle(0, 0, surface.bounds.width, surface.bounds.height), null, view, width, height);
			}
		}
	}

	public boolean isClosed()
	{
		return closed;
	}

	public void close()
	{
		closed = true;
		ready = false;
		try
		{
			secureSocket.close();
		}
		catch (Exception e)
		{
			try
			{
				socket.close();
			}
			catch (IOException ignored)
			{
			}
		}
		synchronized (surfaces)
		{
			cache.clear();
			surfaces.clear();
		}
	}

	/**
	 * The view that learns the session's status and rights as they change.
	 */
	public interface StatusListener
	{
		void onStatus(int status, int rights);
	}
}
