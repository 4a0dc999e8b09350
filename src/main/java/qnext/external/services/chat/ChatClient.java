/*
 * Client side of a group text chat. It builds a chat panel inside the host skin, sends typed lines
 * through the broadcast node, and shows the lines that come back from ChatService. Each incoming
 * string starts with a style character. Plain lines are appended to the transcript in the matching
 * "codeN" style, and lines carrying the server command prefix update the sorted user list. Typed
 * input is split into lines, sent, and kept in a bounded history that the Up and Down keys browse.
 * initializeClient must run first, because every other method reads the chatPanel and settings it
 * creates.
 */
package qnext.external.services.chat;

import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.utility.Toolbox;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import qnext.client.user.PeerServiceDescriptor;
import qnext.services.DefaultClient;
import qnext.services.api.BroadcastNode;

/**
 * Implementation of a sample chat client service plugin.
 */
public class ChatClient extends DefaultClient implements ActionListener {
	private static final int MAX_HISTORY = 50;

	/**
	 * Holds history in a synchronizable list.
	 */
	List history = Collections.synchronizedList(new ArrayList());

	/**
	 * The index for history access.
	 */
	int historyIndex = -1;

	/**
	 * Holds the users in a synchronizable set.
	 */
	Set users = Collections.synchronizedSet(new TreeSet());

	/**
	 * Component used for displaying the chat.
	 */
	ChatPanel chatPanel = null;

	/**
	 * Settings used for global client responses.
	 */
	ChatSkinParser.ChatSettings settings = null;

	public String getName() {
		return "Chat Client";
	}

	public String getIdentification() {
		return "PLCHTCLNT";
	}

	public String getVersion() {
		return "1.00.00";
	}

	public Dimension getMinimumSize() {
		return new Dimension(300, 80);
	}

	public boolean initializeClient(BroadcastNode broadcastNode, JPanel parent, PeerServiceDescriptor descriptor) {
		super.initializeClient(broadcastNode, parent, descriptor);
		// Settings must exist before the panel is built, because setupStyles reads
		// settings.textForeground. A null parse, or any exception while building the panel, makes
		// the client return false.
		settings = (new ChatSkinParser()).parse(descriptor.getData());
		if (settings == null) {
			return false;
		} else {
			try {
				chatPanel = new ChatPanel(api.skin.getSkinFrame(1), parent, api.skin);
				initializePanel();
				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}
	}

	public void closeClient() {
		super.closeClient();
		api.skin.getUtility().removeChildTemplate(api.skin.getSkinFrame(1), component);
	}

	/**
	 * Each string is one style character followed by text, in the form ChatService.send builds
	 * with style + 32. For example, a chat line with STYLE_CHAT 11 arrives prefixed with character
	 * 43 and is shown in style code11. Data that is not a String is declined by returning false.
	 */
	public boolean parseData(BroadcastNode broadcastNode, Object data) {
		if (data instanceof String) {
			String str = (String) data;
			if (isCommand(str)) {
				handleCommand(str.substring(1));
			} else {
				// A one-character string, which the server sends for empty spacer lines, reaches
				// this call with empty text and appends a blank line.
				appendLine(str.substring(1), str.charAt(0));
			}
			return true;
		} else {
			return false;
		}
	}

	private void initializePanel() {
		setupStyles();
		chatPanel.inputField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				sendText(chatPanel.inputField.getText());
				chatPanel.inputField.setText("");
			}
		});
		chatPanel.inputField.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent keyEvent) {
			}

			public void keyReleased(KeyEvent keyEvent) {
			}

			public void keyPressed(KeyEvent keyEvent) {
				handleKey(keyEvent);
			}
		});
		chatPanel.userList.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		chatPanel.userList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent mouseEvent) {
				handleClick(mouseEvent);
			}
		});
		component.requestFocus();
		chatPanel.inputField.requestFocus();
		// Both press and release are checked, because platforms differ in which of the two events
		// reports isPopupTrigger.
		chatPanel.transcript.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent mouseEvent) {
				if (mouseEvent.isPopupTrigger()) {
					showPopup(mouseEvent);
				}
			}

			public void mouseReleased(MouseEvent mouseEvent) {
				if (mouseEvent.isPopupTrigger()) {
					showPopup(mouseEvent);
				}
			}
		});
	}

	public void actionPerformed(ActionEvent evt) {
		InstanceMenuItem menuItem = (InstanceMenuItem) evt.getSource();
		System.err.println("Menu item: " + api.skin.getSkin().skinMenu.getMenuItemID(menuItem));
	}

	private InstanceMenuItem createMenuItem(JComponent popupParent, String name, int id) {
		return api.skin.getSkin().skinMenu.constructMenuItem(name, "???", this, popupParent, id);
	}

	private void showPopup(MouseEvent mouseEvent) {
	}

	/**
	 * Empty text and an exact repeat of the newest entry are ignored. When the size then exceeds
	 * MAX_HISTORY, the oldest entry is dropped. Browsing restarts at -1, so the next Up shows the
	 * newest line.
	 */
	private void addToHistory(String text) {
		if (text.length() > 0) {
			if (history.size() > 0) {
				if (text.compareTo((String) history.get(history.size() - 1)) == 0) {
					return;
				}
			}
			history.add(text);
			if (history.size() > MAX_HISTORY) {
				history.remove(0);
			}

			historyIndex = -1;
		}
	}

	/**
	 * historyIndex counts back from the newest entry. -1 means not browsing and shows an empty
	 * field, 0 is the newest entry, and history.size() is one step past the oldest and also shows
	 * an empty field. With history [a, b, c], Up gives c, b, a, then empty and stays there; Down
	 * then gives a, b, c, then empty at -1.
	 */
	private void handleKey(KeyEvent keyEvent) {
		switch (keyEvent.getKeyCode()) {
			case KeyEvent.VK_ESCAPE:
				chatPanel.inputField.setText("");
				break;

			case KeyEvent.VK_UP:
				if (historyIndex < history.size()) {
					historyIndex++;
				}
				if (historyIndex == history.size()) {
					chatPanel.inputField.setText("");
				} else {
					// Converts the backward count to a list position: index 0 reads the last
					// element and size-1 reads element 0.
					chatPanel.inputField.setText((String) history.get(history.size() - historyIndex - 1));
				}
				break;

			case KeyEvent.VK_DOWN:
				if (historyIndex >= 0) {
					historyIndex--;
				}
				if (historyIndex == -1) {
					chatPanel.inputField.setText("");
				} else {
					chatPanel.inputField.setText((String) history.get(history.size() - historyIndex - 1));
				}
				break;
		}
	}

	/**
	 * Each newline-separated piece is broadcast as its own message and recorded in history, and
	 * empty pieces are skipped. For example, "hi\n\nyo" sends "hi" and then "yo". The text after
	 * the last newline is sent after the loop.
	 */
	private void sendText(String message) {
		int index = message.indexOf("\n");
		String send;
		while (index >= 0) {
			send = message.substring(0, index);
			if (send.length() > 0) {
				broadcastNode.broadcast(send);
				addToHistory(send);
			}
			if (message.length() > index) {
				message = message.substring(index + 1);
			} else {
				return;
			}
			index = message.indexOf("\n");
		}
		if (message.length() > 0) {
			broadcastNode.broadcast(message);
			addToHistory(message);
		}
	}

	/**
	 * The style name is "code" plus the style character minus 32, which undoes the offset
	 * ChatService adds. The insert runs through Toolbox.invokeAndWait. A BadLocationException is
	 * ignored, so that line is dropped.
	 */
	private void appendLine(final String text, final int style) {
		Toolbox.invokeAndWait(new Runnable() {
			public void run() {
				try {
					Document doc = chatPanel.transcript.getDocument();
					doc.insertString(doc.getLength(), text + "\n", chatPanel.transcript.getStyle("code" + (style - 32)));
				} catch (BadLocationException ex) {
				}
			}
		});
	}

	/**
	 * A double click prefills the input with "/msg name ", the whisper command the server parses.
	 * The clicked row indexes a fresh array from users, and the list rows were also filled from
	 * users.toArray in the same sorted order. locationToIndex gives -1 for an empty list, and then
	 * nothing is prefilled.
	 */
	private void handleClick(MouseEvent mouseEvent) {
		if (mouseEvent.getClickCount() == 2) {
			int index = chatPanel.userList.locationToIndex(mouseEvent.getPoint());
			if (index >= 0) {
				String[] strings;
				strings = new String[users.size()];
				strings = (String[]) users.toArray(strings);
				chatPanel.inputField.setText("/msg " + strings[index] + " ");
				chatPanel.focusTarget.transferFocus();
			}
		}
	}

	/**
	 * Styles code0 to code11 match ChatService's STYLE_ constants 0 to 11, so the server picks
	 * each line's look by number. code0 and code9 keep the plain base font, and code11, the chat
	 * line style, takes its colour from settings. All of them inherit the shared default style of
	 * Swing's default StyleContext, whose font is changed here.
	 */
	private void setupStyles() {
		Style def;
		Style style;

		def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
		StyleConstants.setFontFamily(def, "SansSerif");
		StyleConstants.setFontSize(def, 11);

		style = chatPanel.transcript.addStyle("code0", def);
		style = chatPanel.transcript.addStyle("code1", def);
		StyleConstants.setItalic(style, true);
		StyleConstants.setForeground(style, Color.blue);
		style = chatPanel.transcript.addStyle("code2", def);
		StyleConstants.setItalic(style, true);
		StyleConstants.setForeground(style, Color.blue);
		style = chatPanel.transcript.addStyle("code3", def);
		StyleConstants.setItalic(style, true);
		StyleConstants.setForeground(style, Color.darkGray);
		style = chatPanel.transcript.addStyle("code4", def);
		StyleConstants.setForeground(style, new Color(0, 128, 0));
		style = chatPanel.transcript.addStyle("code5", def);
		StyleConstants.setForeground(style, new Color(0, 128, 0));
		style = chatPanel.transcript.addStyle("code6", def);
		StyleConstants.setForeground(style, new Color(128, 0, 128));
		style = chatPanel.transcript.addStyle("code7", def);
		StyleConstants.setForeground(style, new Color(0, 128, 0));
		style = chatPanel.transcript.addStyle("code8", def);
		StyleConstants.setForeground(style, new Color(0, 128, 0));
		style = chatPanel.transcript.addStyle("code9", def);
		style = chatPanel.transcript.addStyle("code10", def);
		StyleConstants.setForeground(style, Color.red);
		style = chatPanel.transcript.addStyle("code11", def);
		StyleConstants.setForeground(style, settings.textForeground);
	}

	/**
	 * Adds or removes the user in the sorted set, where adding a name already present changes
	 * nothing. It then replaces the whole list through Toolbox.invokeAndWait. The selection is
	 * read before the change and set again afterwards with scrolling, so it survives the refresh
	 * unless that user was removed.
	 */
	private void updateUsers(final int action, final String user) {
		final Object selected = chatPanel.userList.getSelectedValue();

		switch (action) {
			case ChatService.ACTION_ADD:
				users.add(user);
				break;

			case ChatService.ACTION_REMOVE:
				users.remove(user);
				break;
		}
		Toolbox.invokeAndWait(new Runnable() {
			public void run() {
				chatPanel.userList.setListData(users.toArray());
				if (selected != null) {
					chatPanel.userList.setSelectedValue(selected, true);
				}
			}
		});
	}

	/**
	 * Parses a string for determining whether it is a command.
	 *
	 * @param command The command string.
	 *
	 * @return True if it's a server command, false if not.
	 */
	private boolean isCommand(String command) {
		if (command.length() < 2) {
			return false;
		}
		return command.substring(1).startsWith(ChatService.COMMAND_PREFIX);
	}

	/**
	 * Parses a server command and processes it.
	 *
	 * @param command The command string.
	 */
	private void handleCommand(String command) {
		// The matched position is used as the action, because SERVER_COMMANDS holds ADD at
		// ACTION_ADD and REMOVE at ACTION_REMOVE. The trimmed rest is the user name, so "///ADD
		// alice" adds "alice". An unmatched command leaves index -1 and has no effect.
		int index = -1;

		for (int loop = 0; loop < ChatService.SERVER_COMMANDS.length; loop++) {
			if (command.startsWith(ChatService.SERVER_COMMANDS[loop])) {
				index = loop;
				command = command.substring(ChatService.SERVER_COMMANDS[loop].length()).trim();
				break;
			}
		}
		switch (index) {
			case ChatService.ACTION_ADD:
			case ChatService.ACTION_REMOVE:
				updateUsers(index, command);
				break;

		}
	}

}
