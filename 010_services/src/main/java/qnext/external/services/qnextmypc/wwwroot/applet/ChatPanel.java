package qnext.external.services.qnextmypc.wwwroot.applet;

import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.MouseWheelEvent;

import qnext.external.services.qnextmypc.wwwroot.applet.gui.AppSelectListener;

/**
 * The viewer's picture of the remote desktop: it paints the latest screen image, scaled to its
 * size, and keeps the application chosen on the task bar and the wheel turns it receives for the
 * connection to pass on.
 */
public class ChatPanel extends Panel implements AppSelectListener {

	private final Applet applet;
	private Image screen;
	private long selectedApp = -1;
	private int pendingWheel;
	private boolean active;

	public ChatPanel(Applet applet) {
		this.applet = applet;
	}

	public Applet getApplet() {
		return applet;
	}

	/** Starts taking input: the panel takes the focus and receives wheel events. */
	public void activate() {
		active = true;
		enableEvents(java.awt.AWTEvent.MOUSE_WHEEL_EVENT_MASK | java.awt.AWTEvent.KEY_EVENT_MASK);
		requestFocus();
	}

	public boolean isActive() {
		return active;
	}

	/** Drops the screen image and stops taking input. */
	public void release() {
		active = false;
		screen = null;
		repaint();
	}

	public synchronized void setScreen(Image image) {
		screen = image;
		repaint();
	}

	public void onAppSelected(long appId) {
		selectedApp = appId;
	}

	public long getSelectedApp() {
		return selectedApp;
	}

	/** Counts the wheel turns made over the panel while it is active. */
	public synchronized void handleMouseWheel(int modifiers, int id, int x, int y, int rotation, boolean consumed) {
		if (active && MouseWheelEvent.MOUSE_WHEEL == id && !consumed) {
			pendingWheel += rotation;
		}
	}

	/** The wheel turns not yet passed on; they are cleared. */
	public synchronized int takeWheelTurns() {
		int turns = pendingWheel;
		pendingWheel = 0;
		return turns;
	}

	@Override
	public void update(Graphics g) {
		paint(g);
	}

	@Override
	public synchronized void paint(Graphics g) {
		if (null != screen) {
			g.drawImage(screen, 0, 0, getWidth(), getHeight(), this);
		} else {
			g.clearRect(0, 0, getWidth(), getHeight());
		}
	}
}
