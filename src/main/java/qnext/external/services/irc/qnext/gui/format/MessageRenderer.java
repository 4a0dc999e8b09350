package qnext.external.services.irc.qnext.gui.format;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import qnext.external.services.irc.qnext.gui.format.listener.RenderListener;

/**
 * Shows chat lines in a text pane in their mIRC colours and styles, each on a line of its own,
 * optionally after a time stamp; keeps at most the line limit, and follows the newest line when
 * scrolling automatically.
 */
public class MessageRenderer {
	private final JTextPane pane;
	private final List listeners = new ArrayList();
	private boolean autoScroll = true;
	private int lineLimit;

	public MessageRenderer(JTextPane pane) {
		this.pane = pane;
	}

	public FormattedMessage parse(String text) {
		return FormattedMessage.parse(text);
	}

	/** Appends the message; a line of its own when newLine is set. */
	public void append(FormattedMessage message, boolean bold, boolean newLine) {
		append(message, -1, bold, newLine);
	}

	/** Appends the message after a time stamp in the colour of that number (none for -1). */
	public void append(FormattedMessage message, int timestampColor, boolean bold, boolean newLine) {
		Document doc = pane.getDocument();
		try {
			if (newLine && doc.getLength() > 0) {
				doc.insertString(doc.getLength(), "\n", null);
			}
			if (timestampColor >= 0) {
				SimpleAttributeSet stamp = new SimpleAttributeSet();
				Color color = IrcColors.get(timestampColor);
				if (color != null) {
					StyleConstants.setForeground(stamp, color);
				}
				doc.insertString(doc.getLength(), new SimpleDateFormat("[HH:mm] ").format(new Date()), stamp);
			}
			for (int i = 0; i < message.size(); i++) {
				FormattedMessage.Run run = message.get(i);
				SimpleAttributeSet style = new SimpleAttributeSet();
				StyleConstants.setBold(style, run.bold);
				StyleConstants.setUnderline(style, run.underline);
				StyleConstants.setItalic(style, run.italic);
				Color fg = IrcColors.get(run.foreground);
				Color bg = IrcColors.get(run.background);
				if (run.reverse) {
					Color swap = fg == null ? pane.getForeground() : fg;
					fg = bg == null ? pane.getBackground() : bg;
					bg = swap;
				}
				if (fg != null) {
					StyleConstants.setForeground(style, fg);
				}
				if (bg != null) {
					StyleConstants.setBackground(style, bg);
				}
				doc.insertString(doc.getLength(), run.text, style);
			}
			trim(doc);
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
		if (autoScroll) {
			pane.setCaretPosition(doc.getLength());
		}
		for (int i = 0; i < listeners.size(); i++) {
			((RenderListener) listeners.get(i)).lineRendered(message.getText());
		}
	}

	private void trim(Document doc) throws BadLocationException {
		Element root = doc.getDefaultRootElement();
		if (lineLimit > 0 && root.getElementCount() > lineLimit) {
			int end = root.getElement(root.getElementCount() - lineLimit - 1).getEndOffset();
			doc.remove(0, end);
		}
	}

	public void clear() {
		pane.setText("");
	}

	public void setAutoScroll(boolean autoScroll) {
		this.autoScroll = autoScroll;
	}

	public void addListener(RenderListener listener) {
		listeners.add(listener);
	}

	/** At most this many lines stay; 0 keeps all. */
	public void setLineLimit(int lineLimit) {
		this.lineLimit = lineLimit;
	}
}
