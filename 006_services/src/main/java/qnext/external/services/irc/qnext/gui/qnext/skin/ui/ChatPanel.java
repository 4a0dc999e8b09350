package qnext.external.services.irc.qnext.gui.qnext.skin.ui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

/**
 * The view of one IRC conversation (channel, query or status): its text, the line the user types,
 * and a status line showing the connection and the latest activity.
 */
public class ChatPanel extends JPanel {

	private final JTextPane transcript = new JTextPane();
	private final JTextField entry = new JTextField();
	private final JLabel connectionStatus = new JLabel(" ");
	private final JLabel activityStatus = new JLabel(" ");

	public ChatPanel() {
		super(new BorderLayout());
		transcript.setEditable(false);
		add(new JScrollPane(transcript), BorderLayout.CENTER);
		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(entry, BorderLayout.CENTER);
		JPanel status = new JPanel(new BorderLayout());
		status.add(connectionStatus, BorderLayout.WEST);
		status.add(activityStatus, BorderLayout.EAST);
		bottom.add(status, BorderLayout.SOUTH);
		add(bottom, BorderLayout.SOUTH);
	}

	public JTextPane getTranscript() {
		return transcript;
	}

	public JTextField getEntryField() {
		return entry;
	}

	public void setConnectionStatus(String text) {
		connectionStatus.setText(text);
	}

	public void setActivityStatus(String text) {
		activityStatus.setText(text);
	}
}
