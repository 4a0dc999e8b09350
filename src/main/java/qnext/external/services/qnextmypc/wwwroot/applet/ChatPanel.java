package qnext.external.services.qnextmypc.wwwroot.applet;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.IOException;

import qnext.external.services.qnextmypc.wwwroot.applet.cache.ServerConnection;
import qnext.external.services.qnextmypc.wwwroot.applet.gui.AppSelectListener;
import qnext.external.services.qnextmypc.wwwroot.applet.gui.MouseWheelSupport;

/**
 * The viewer's picture of the remote desktop, at the desktop's size: it paints the surfaces the
 * connection keeps, and passes the mouse, the wheel and the keys to the remote PC while it is
 * active. A click on the task bar brings that application forward on the remote PC.
 */
public class ChatPanel extends Panel implements AppSelectListener, ServerConnection.StatusListener {

	private final Applet applet;
	private ServerConnection connection;
	private MouseWheelSupport wheel;
	private int buttons;
	private boolean active;

	public ChatPanel(Applet applet) {
		this.applet = applet;
		if (applet instanceof KMyPCApplet)
			connection = ((KMyPCApplet) applet).connection;
	}

	public Applet getApplet() {
		return applet;
	}

	public Dimension getPreferredSize() {
		if (null == connection)
			return super.getPreferredSize();
		return new Dimension(connection.desktopWidth, connection.desktopHeight);
	}

	/** Starts the session's drawing and takes input: the panel takes the focus and the wheel. */
	public void activate() throws IOException, AppletErrorException {
		if (null == connection || false == connection.ready)
			throw new AppletErrorException(30004);
		active = true;
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
		wheel = new MouseWheelSupport(this);
		wheel.setMouseWheelEnabled(true);
		connection.start(this, ((KMyPCApplet) applet).listPanel);
		requestFocus();
	}

	public boolean isActive() {
		return active;
	}

	/** Stops taking input. */
	public void release() {
		active = false;
		if (null != wheel)
			wheel.setMouseWheelEnabled(false);
	}

	public void onAppSelected(long appId) {
		try {
			if (active)
				connection.selectApp(appId);
		} catch (IOException e) {
			Log.printError(e);
		}
	}

	/** A status or rights change of the session: the task bar follows it. */
	public void onStatus(int status, int rights) {
		KMyPCApplet viewer = (KMyPCApplet) applet;
		viewer.userStatus = (byte) status;
		viewer.userRights = (byte) rights;
		viewer.updateButtons();
	}

	public void handleMouseWheel(int modifiers, int id, int x, int y, int rotation, boolean consumed) {
		if (active && MouseWheelEvent.MOUSE_WHEEL == id && !consumed)
			sendPointer(x, y, rotation);
	}

	protected void processMouseEvent(MouseEvent e) {
		int mask = (MouseEvent.BUTTON1 == e.getButton()) ? 1 : (MouseEvent.BUTTON2 == e.getButton()) ? 2
				: (MouseEvent.BUTTON3 == e.getButton()) ? 4 : 0;
		if (MouseEvent.MOUSE_PRESSED == e.getID()) {
			buttons |= mask;
			requestFocus();
			sendPointer(e.getX(), e.getY(), 0);
		} else if (MouseEvent.MOUSE_RELEASED == e.getID()) {
			buttons &= ~mask;
			sendPointer(e.getX(), e.getY(), 0);
		}
		super.processMouseEvent(e);
	}

	protected void processMouseMotionEvent(MouseEvent e) {
		sendPointer(e.getX(), e.getY(), 0);
		super.processMouseMotionEvent(e);
	}

	protected void processKeyEvent(KeyEvent e) {
		if (active && (KeyEvent.KEY_PRESSED == e.getID() || KeyEvent.KEY_RELEASED == e.getID())) {
			try {
				connection.sendKey(KeyEvent.KEY_PRESSED == e.getID(), e.getKeyCode(), e.getKeyChar());
			} catch (IOException x) {
				Log.printError(x);
			}
			e.consume();
		}
		super.processKeyEvent(e);
	}

	private void sendPointer(int x, int y, int rotation) {
		if (false == active)
			return;
		try {
			connection.sendPointer(buttons, x, y, rotation);
		} catch (IOException e) {
			Log.printError(e);
		}
	}

	public boolean isFocusable() {
		return true;
	}

	public void update(Graphics g) {
		paint(g);
	}

	public void paint(Graphics g) {
		if (null != connection)
			connection.paintSurfaces(g, getWidth(), getHeight());
	}
}
