/*
 * Shows text and icons in named skin components of a status bar, either at once or through a
 * per-component message queue played back with a blink animation. Public show methods format their
 * input and pass it to displaySafely, which moves the work onto the Swing event thread, then to
 * display, which either sets the component directly or enqueues a Message for that component's
 * BlinkListener. Each blinking component keeps its own Swing Timer as a client property, and the
 * timer's listener owns the queue. Queue and timer state is guarded by the shared lock, and
 * stopAll halts the timers and makes later display calls do nothing.
 */
package qnext.external.services.common.gui;

import com.zalrelix.audio.SoundEffects;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinFrame;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import qnext.external.services.support.log.Logger2;
import qnext.external.services.shared.ui.status.format.NumberFormatter;
import qnext.external.services.common.gui.skin.SkinContext;

public abstract class StatusBar extends NamedComponentGroup {
	/**
	 * Bit flags combined with OR for the show methods; display tests each bit separately, and
	 * FLAG_NO_HISTORY is the only one whose presence turns a feature off.
	 */
	public static final int FLAG_NONE = 0x0000;
	public static final int FLAG_HIGHLIGHT = 0x0001;
	public static final int FLAG_BLINK = 0x0002;
	public static final int FLAG_REPLACE = 0x0004;
	public static final int FLAG_KEEP_QUEUE = 0x0008;
	public static final int FLAG_FRONT = 0x0010;
	public static final int FLAG_SOUND = 0x0020;
	public static final int FLAG_NO_HISTORY = 0x0040;
	public static final int FLAG_RESIZE = 0x0080;

	private static final String SOUND_ERROR = "error";
	/**
	 * Number of hide/show cycles per queued message; zero skips blinking, so each message is
	 * simply held for idleDelay.
	 */
	private int blinkCount = 2;
	/**
	 * Milliseconds a message stays steady after its blinks before the next queued message is
	 * shown.
	 */
	private int idleDelay = 5000;
	/**
	 * Caps how many already shown messages stay in the queue as history, and how many entries past
	 * the history the tooltip lists.
	 */
	private int queueLimit = 5;
	private boolean tooltipsEnabled = true;
	private static final String BLINK_TIMER_KEY = "TextBlinkTimer";

	private final Object lock = new Object();
	private Color normalColor;
	private Color highlightColor;

	/**
	 * Set by stopAll; once true, displayNamed drops every request, and no code here clears it.
	 */
	private boolean disabled = false;

	public StatusBar(SkinContext context, String names[], Color normalColor, Color highlightColor) {
		super(context, names);
		this.normalColor = normalColor;
		this.highlightColor = highlightColor;
	}

	public StatusBar(SkinFrame skin, String names[], Color normalColor, Color highlightColor) {
		super(skin, names);
		this.normalColor = normalColor;
		this.highlightColor = highlightColor;
	}

	public void setBlinkCount(int count) {
		blinkCount = count;
	}

	public void setQueueLimit(int limit) {
		queueLimit = limit;
	}

	public void setIdleDelay(int delay) {
		idleDelay = delay;
	}

	public void setTooltipsEnabled(boolean state) {
		tooltipsEnabled = state;
	}

	/**
	 * Runs the resize inline when already on the event thread, otherwise posts it there, so Swing
	 * layout is only touched from that thread.
	 */
	protected final void relayout() {
		if (SwingUtilities.isEventDispatchThread()) {
			skinFrame.getSkinContentPane().resizeComponents();
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					skinFrame.getSkinContentPane().resizeComponents();
				}
			});
		}
	}

	/**
	 * A null color keeps the current foreground; for text fields the caret is moved to 0 so the
	 * start of long text stays visible.
	 */
	private static void setComponentText(JComponent component, String text, Color color) {
		if (component instanceof InstanceLabel) {
			((InstanceLabel) component).setText(text);
			if (null != color) {
				component.setForeground(color);
			}
		} else if (component instanceof InstanceTextField) {
			((InstanceTextField) component).setText(text);
			if (null != color) {
				component.setForeground(color);
			}
			((InstanceTextField) component).setCaretPosition(0);
		} else {
			Logger2.log("KStatusBar allows only InstanceLabel and InstanceTextField", Logger2.LogLevel.ERROR, false);
		}
	}

	private static String getComponentText(JComponent component) {
		if (component instanceof InstanceLabel) {
			return ((InstanceLabel) component).getText();
		} else if (component instanceof InstanceTextField) {
			return ((InstanceTextField) component).getText();
		} else {
			Logger2.log("KStatusBar allows only InstanceLabel and InstanceTextField", Logger2.LogLevel.ERROR, false);
			return null;
		}
	}
	
	private static void setComponentIcon(JComponent component, ImageIcon image) {
		// A null component or image is ignored without logging, unlike a component of the wrong
		// type.
		if (null == component || null == image) return;
		if (component instanceof InstanceImage) {
			((InstanceImage) component).setIcon(image);
		} else {
			Logger2.log("KStatusBar allows only InstanceImage for images", Logger2.LogLevel.ERROR, false);
		}
	}

	private static ImageIcon getComponentIcon(JComponent component) {
		if (null == component) return null;
		if (component instanceof InstanceImage) {
			return ((InstanceImage) component).getIcon();
		} else {
			Logger2.log("KStatusBar allows only InstanceImage for images", Logger2.LogLevel.ERROR, false);
			return null;
		}
	}

	/**
	 * The non-blink path changes the component only when the content differs, so repeated
	 * identical calls cause no relayout; the blink path hands the message to the component's queue
	 * instead.
	 */
	private void display(final JComponent component, Object text, int flags) {
		boolean highlight = (flags & FLAG_HIGHLIGHT) != 0;
		boolean blink = (flags & FLAG_BLINK) != 0;
		boolean replace = (flags & FLAG_REPLACE) != 0;
		boolean persistent = (flags & FLAG_KEEP_QUEUE) != 0;
		boolean front = (flags & FLAG_FRONT) != 0;
		boolean sound = (flags & FLAG_SOUND) != 0;
		boolean history = (flags & FLAG_NO_HISTORY) == 0;
		boolean resize = (flags & FLAG_RESIZE) != 0;
		synchronized (lock) {
			if (blink) {
				Timer timer = (Timer) component.getClientProperty(BLINK_TIMER_KEY);
				if (null == timer) {
					BlinkListener listener = new BlinkListener();
					// This delay is only the first setting: startBlink sets the initial delay to 0
					// and actionPerformed sets every later delay.
					timer = new Timer(0 == blinkCount ? idleDelay : 500, listener);
					timer.setCoalesce(false);
					component.putClientProperty(BLINK_TIMER_KEY, timer);
					listener.setTarget(component);
				}
				// The timer is created with just this BlinkListener, so index 0 is always it.
				BlinkListener listener = (BlinkListener) timer.getActionListeners()[0]; 
				listener.enqueue(new Message(text, highlight, persistent, history, resize), replace, front, sound);
				// A timer that is already running picks up the new message when the current one
				// finishes, so the queue is not restarted.
				if (false == timer.isRunning()) {
					listener.startBlink();
				}
			} else {
				if (text instanceof String) {
					String currentText = getComponentText(component);					
					if (null == currentText || false == currentText.equals(text)) {
						Color textColor = highlight ? normalColor : highlightColor;
						setComponentText(component, (String) text, textColor);
						if (resize) {
							relayout();
						}
					}
				} else if (text instanceof ImageIcon) {
					ImageIcon currentIcon = getComponentIcon(component);
					ImageIcon icon = (ImageIcon) text;
					if (null == currentIcon || false == currentIcon.equals(icon)) {
						setComponentIcon(component, icon);
						// Relayout happens only for a first icon or one whose width or height
						// differs from the old one.
						if (resize && (null == currentIcon || currentIcon.getIconHeight() != icon.getIconHeight() ||
								currentIcon.getIconWidth() != icon.getIconWidth())) {
							relayout();
						}
					}
				}
			}
		}
	}

	private void displayNamed(String fieldName, Object text, int flags) {
		if (false == disabled) {
			display(findComponent(fieldName), text, flags);
		}
	}

	/**
	 * Calls made off the event thread are posted with invokeLater, so they run in the order they
	 * were posted.
	 */
	private void displaySafely(final String fieldName, final Object text, final int flags) {
		if (SwingUtilities.isEventDispatchThread()) {
			displayNamed(fieldName, text, flags);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					displayNamed(fieldName, text, flags);
				}
			});
		}
	}

	public void showIcon(String name, ImageIcon icon, int flags) {
		displaySafely(name, icon, flags);
	}

	public void showText(String name, String text, String prefix, String suffix, int flags) {
		// Plain string concatenation, so a null text, prefix or suffix shows up as the word null.
		displaySafely(name, prefix + text + suffix, flags);
	}

	public void showNumber(String name, Integer number, int flags) {
		showNumberWith(name, number, "", "", flags);
	}

	public void showNumberWith(String name, Integer number, String delimiterLeft, String delimiterRight, int flags) {
		showText(name, formatNumber(number), delimiterLeft, delimiterRight, flags);
	}

	public final void showNumberFormatted(String name, Integer number, String delimiterLeft, String delimiterRight, String prefix, String suffix, int flags) {
		showText(name, NumberFormatter.combine(formatNumber(number), delimiterLeft, delimiterRight), prefix, suffix, flags);
	}

	public final void showRangeNumber(String name, Integer feed, String delimiter, Integer limit, String prefix, String suffix, int flags) {
		showText(name, NumberFormatter.combine(formatNumber(feed), delimiter, formatNumber(limit)), prefix, suffix, flags); 
	}

	public final void setTooltip(String name, String tooltip) {
		findComponent(name).setToolTipText(tooltip);
	}

	/**
	 * Used by every number-showing method, so subclasses decide how all numbers are rendered.
	 */
	public abstract String formatNumber(Integer number);

	/**
	 * Holding the lock keeps a timer tick from running halfway through; queued messages stay in
	 * their queues but are no longer shown.
	 */
	public void stopAll() {
		synchronized (lock) {
			for (int i = 0; i < components.size(); i++) {
				Timer timer = (Timer) ((JComponent) components.get(i)).getClientProperty(BLINK_TIMER_KEY);
				if (null != timer && timer.isRunning()) {
					timer.stop();
				}
			}
			disabled = true;
		}
	}

	/**
	 * Drives one component through show, blink and idle phases with a step counter, and keeps that
	 * component's queue: entries before queueIndex are history, entries from queueIndex on are
	 * pending.
	 */
	private class BlinkListener implements ActionListener {
		private int step;
		private JComponent target;
		private LinkedList queue = new LinkedList();
		private int queueIndex = 0;
		private boolean keepText = false;

		public BlinkListener() {
			//nothing to do
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			//the timer is re-armed manually for every step
			synchronized (lock) {
				Timer blinkTimer = (Timer) target.getClientProperty(BLINK_TIMER_KEY);
				blinkTimer.setRepeats(false);
				// Example with blinkCount 2: the message is shown for 500 ms, step 1 hides it for
				// 250 ms, step 2 shows it for 500 ms, step 3 hides it for 250 ms, step 4 shows it
				// for idleDelay, and step 5 moves on to the next message.
				if (step / 2 < blinkCount) { //each blink has 2 steps (off -> on)
					if (1 == (step % 2)) {
						target.setVisible(false);
						blinkTimer.setDelay(250);
						blinkTimer.setInitialDelay(250);
					} else {
						target.setVisible(true);
						blinkTimer.setDelay(500);
						blinkTimer.setInitialDelay(500);
					}
					blinkTimer.start();
				} else if (step == blinkCount * 2) {
					target.setVisible(true);
					blinkTimer.setDelay(idleDelay);
					blinkTimer.setInitialDelay(idleDelay);
					blinkTimer.start();
				} else {
					// With nothing pending, the timer stops and the text is cleared unless the
					// last shown message asked to keep it.
					if (queueIndex == queue.size()) {
						blinkTimer.stop();
						if (false == keepText) {
							setComponentText(target, "", null);
						}
					} else {
						//display the next queued message
						Message message = (Message) queue.get(queueIndex);
						keepText = message.persistent;
						boolean dropped = false;
						// If the same message already sits in history, the old copy is removed;
						// that shifts the current message down into history, so queueIndex stays
						// put.
						for (int i = 0; i < queueIndex; i++) {
							if (message.matches((Message) queue.get(i))) {
								queue.remove(i); //drop the earlier copy of the same message
								dropped = true;
								break;
							}
						}
						// Otherwise queueIndex advances until history holds queueLimit entries;
						// after that the oldest entry is dropped. Example with queueLimit 5:
						// showing a sixth message removes entry 0 and leaves history at five.
						if (false == dropped) {
							if (queueIndex < queueLimit) {
								queueIndex++;
							} else if (queue.size() > queueLimit) {
								queue.remove(0);
							}
						}
						if (message.text instanceof String) {
							String text = getComponentText(target);
							if (null == text || false == text.equals(message.text)) {
								Color color = message.highlight ? normalColor : highlightColor; 
								setComponentText(target, (String) message.text, color);
								if (message.resize) {
									relayout();
								}
							}
							if (tooltipsEnabled) {
								updateTooltip();
							}
						} else if (message.text instanceof ImageIcon) {
							ImageIcon currentIcon = getComponentIcon(target);
							ImageIcon icon = (ImageIcon) message.text;
							if (null == currentIcon || false == currentIcon.equals(icon)) {
								setComponentIcon(target, icon);
								if (message.resize && (null == currentIcon || currentIcon.getIconHeight() != icon.getIconHeight() ||
										currentIcon.getIconWidth() != icon.getIconWidth())) {
									relayout();
								}
							}							
						}
						if (message.highlight) {
							//only playing error sound
							SoundEffects.play(SOUND_ERROR);
						}
						// Step 1 starts the blink sequence for the new message; with blinkCount 0
						// the next tick comes after idleDelay and goes straight back to this
						// branch.
						step = 1;
						int delay = 0 == blinkCount ? idleDelay : 500;
						blinkTimer.setDelay(delay);
						blinkTimer.setInitialDelay(delay);
						blinkTimer.start();
						return; //prevent step increase
					}
				}
				step++;
			}
		}

		public void setTarget(JComponent target) {
			this.target = target;
		}

		/**
		 * Front drops all pending messages and appends this one; replace drops pending copies and
		 * puts it next in line; otherwise it is appended, skipping a pending copy unless
		 * allowDuplicate is true.
		 */
		public void enqueue(Message message, boolean replace, boolean front, boolean allowDuplicate) {
			if (front) {
				for (int i = queueIndex; i < queue.size();) {
					queue.remove(i);
				}
				queue.add(message);
			} else if (replace) {
				for (int i = queueIndex; i < queue.size();) {
					if (message.matches((Message) queue.get(i))) {
						queue.remove(i);
					} else {
						i++;
					}
				}
				queue.add(queueIndex, message);
			} else {
				if (false == allowDuplicate) {
					boolean contains = false;
					for (int i = queueIndex; i < queue.size(); i++) {
						if (message.matches((Message) queue.get(i))) {
							contains = true;
							break;
						}
					}
					if (false == contains) {
						queue.add(message);
					}
				} else {
					queue.add(message);
				}
			}
		}

		//immediately
		public void startBlink() {
			//skip the blink steps so the first tick shows the next queued message
			step = blinkCount * 2 + 1;
			Timer blinkTimer = (Timer) target.getClientProperty(BLINK_TIMER_KEY);
			// A zero initial delay makes the first tick fire at once; every later tick uses the
			// delays that actionPerformed sets.
			blinkTimer.setInitialDelay(0);
			blinkTimer.start();
		}

		private void updateTooltip() {
			StringBuffer buffer = new StringBuffer(0);
			int last = queue.size() - 1;
			// Lists at most queueLimit pending entries beyond the history, newest first.
			if (last >= queueIndex + queueLimit) {
				last = queueIndex + queueLimit - 1;
			}
			for (int i = last; i >= 0; i--) {
				Message message = (Message) queue.get(i);
				if (message.history) {
					if (message.text instanceof String) {
						if (((String) message.text).length() > 0) {
							// History entries, including the message just shown, are marked with
							// an asterisk; pending entries are listed plain. Icons, empty strings
							// and FLAG_NO_HISTORY messages are left out.
							if (i >= queueIndex) {
								buffer.append(message.text).append("\n");
							} else {
								buffer.append("* ").append(message.text).append("\n");
							}
						}
					}
				}
			}
			//omit last newline
			if (buffer.length() > 1) {
				buffer.deleteCharAt(buffer.length() - 1);
				target.setToolTipText(buffer.toString());
			}
		}
	}

	private class Message {
		public Object text;
		boolean highlight;
		boolean persistent;
		boolean history;
		boolean resize;

		public Message(Object text, boolean highlight, boolean persistent, boolean history, boolean resize) {
			this.text = text;
			this.highlight = highlight;
			this.persistent = persistent;
			this.history = history;
			this.resize = resize;
		}

		/**
		 * Strings match by equal content and icons by equals; a string never matches an icon.
		 */
		public boolean matches(Message message) {
			if (message.text instanceof String && text instanceof String) {
				return 0 == ((String) text).compareTo((String) (message.text));
			} else if (message.text instanceof ImageIcon && text instanceof ImageIcon) {
				return text.equals(message.text);
			}
			return false;
		}
	}
}
