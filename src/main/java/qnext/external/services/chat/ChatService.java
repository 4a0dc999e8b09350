package qnext.external.services.chat;

import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import qnext.services.DefaultServer;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ResourceAPI;

/**
 * Implementation of a sample chat service plugin.
 */
public class ChatService extends DefaultServer {
	ImageIcon serviceIcon = null;
	ImageIcon contactIcon = null;
	ImageIcon wizardIcon = null;

	// Constants for styles.
	public static final int STYLE_COMMAND = 0;
	/**
	 * These values travel as one character (value + 32), and the client maps them to the style
	 * names "code0" to "code11". Any new style needs a matching style in the client.
	 */
	public static final int STYLE_JOIN = 1;
	public static final int STYLE_2 = 2;
	public static final int STYLE_WHISPER = 3;
	public static final int STYLE_HELP = 4;
	public static final int STYLE_5 = 5;
	public static final int STYLE_EMOTE = 6;
	public static final int STYLE_7 = 7;
	public static final int STYLE_8 = 8;
	public static final int STYLE_BLANK = 9;
	public static final int STYLE_ALERT = 10;
	public static final int STYLE_CHAT = 11;

	// Constants for message prefixes.
	private static final String NOTICE_PREFIX = "*** ";
	private static final String EMOTE_PREFIX = "* ";

	// Constants (user)
	public static final String[] USER_COMMANDS = { "help", "me", "msg" };

	// Constants (general)
	public static final int ACTION_ADD = 0;
	/**
	 * ACTION_ADD and ACTION_REMOVE double as indices into SERVER_COMMANDS, and the client relies
	 * on the same match.
	 */
	public static final int ACTION_REMOVE = 1;
	public static final int ACTION_NONE = 2;

	// Constants (command)
	public static final String COMMAND_PREFIX = "///";
	/**
	 * Commands sent to clients start with "///" so the client can tell them apart. Relayed chat
	 * text starts with "<user> " or "* " instead.
	 */
	public static final String[] SERVER_COMMANDS = {
		COMMAND_PREFIX + "ADD", // ADD
		COMMAND_PREFIX + "REMOVE", // REMOVE
	};

	// Constants (target)
	public static final int TARGET_ALL = 0;
	public static final int TARGET_ONE = 1;

	/**
	 * Each icon loads separately, so a failure leaves only that icon null.
	 */
	public ChatService() {
		try {
			serviceIcon = ResourceAPI.getImageIcon(getClass(), "service.png");
		} catch (Exception ex) {
		}
		try {
			wizardIcon = ResourceAPI.getImageIcon(getClass(), "wizard.png");
		} catch (Exception ex) {
		}
		try {
			contactIcon = ResourceAPI.getImageIcon(getClass(), "contact.png");
		} catch (Exception ex) {
		}
	}

	/**
	 * Friendly name of the service for display, in summary, to the end user.
	 */
	public String getName() {
		return "Group Text Chat";
	}

	/**
	 * Identification of the service for internal use (ID).
	 */
	public String getIdentification() {
		return "PLCHTSRV";
	}

	/**
	 * Version of the service for internal use.
	 */
	public String getVersion() {
		return "1.00.00";
	}

	public String getClientIdentification() {
		return "PLCHTCLNT";
	}

	public String getClientVersion() {
		return "1.00.00";
	}

	public String getConfigurationIdentification() {
		return "PLCHTCFG";
	}

	public String getConfigurationVersion() {
		return "1.00.00";
	}

	/**
	 * Gets the icon associated with this service in the configuration.
	 *
	 * @return The icon, or null if it could not be loaded.
	 */
	public Icon getConfigurationIcon() {
		return serviceIcon;
	}

	/**
	 * Gets the icon associated with this service in the wizard.
	 *
	 * @return The icon, or null if it could not be loaded.
	 */
	public Icon getWizardIcon() {
		return wizardIcon;
	}

	/**
	 * Gets the icon associated with this service in the contact lists.
	 *
	 * @return The icon, or null if it could not be loaded.
	 */
	public Icon getContactIcon() {
		return contactIcon;
	}

	/**
	 * Initializes the service plugin on the server.
	 *
	 * @return Always true.
	 */
	public boolean initializeService(String properties, String data) {
		super.initializeService(properties, data);
		return true;
	}

	/**
	 * Called when the service is going down.
	 */
	public void closeService() {

	}

	/**
	 * Parse the information/data sent from the clients and redistribute.
	 *
	 * @param broadcastNode The current broadcast node sending data.
	 * @param data Data object from the client.
	 *
	 * @return True if the data was processed.
	 */
	public boolean parseData(BroadcastNode broadcastNode, Object data) {
		int activeThread;
		int thread;
		boolean result = false;
		String message;

		if (data instanceof String) {
			// Input is trimmed. Blank lines are accepted but not relayed, and any String counts as
			// processed.
			message = ((String)data).trim();
			if (message.length() == 0) {
				return true;
			}
			if (isCommand(message)) {
				handleCommand(broadcastNode, message);

			} else {
				// Plain chat line: send it to every thread.
				for (int loop = 0; loop < api.threadCount(); loop++) {
					// Each thread gets its own copy. For example, "hi" from bob reaches clients as
					// "+<bob> hi", because style 11 becomes '+'.
					activeThread = api.getActiveThreadID(broadcastNode);
					thread = api.getThread(loop);
					send("<" + api.getUser(activeThread) + "> " + message, thread, -1, STYLE_CHAT);
				}
			}
			result = true;
		}
		return result;
	}

	public void threadAdded(BroadcastNode broadcastNode, int threadID) {
		// Order matters. The newcomer first gets the welcome and an ADD for each existing member.
		// Then its own ADD goes to everyone, and the join notice goes to everyone except the
		// newcomer.
		sendWelcome(threadID);
		announceExisting(threadID);
		send(SERVER_COMMANDS[ACTION_ADD] + api.getUser(threadID), -1, -1, STYLE_COMMAND);
		send(NOTICE_PREFIX + "User " + api.getUser(threadID) + " has joined the chat", -1, threadID, STYLE_JOIN);
	}

	public void threadRemoved(BroadcastNode broadcastNode, int threadID) {
		// REMOVE goes to everyone, while the leave notice excludes the thread that is leaving.
		send(SERVER_COMMANDS[ACTION_REMOVE] + api.getUser(threadID), -1, -1, STYLE_COMMAND);
		send(NOTICE_PREFIX + "User " + api.getUser(threadID) + " has left the chat", -1, threadID, STYLE_JOIN);
	}

	/**
	 * Send (broadcast) the specified data to the selected user(s).
	 *
	 * @param data Data to send (broadcast).
	 * @param threadID Target thread, or -1 for all.
	 * @param targetThreadID The thread to exclude from the broadcast, or -1 for none.
	 * @param style Style to use for the data.
	 */
	private void send(String data, int threadID, int targetThreadID, int style) {
		// One style character precedes the data, so STYLE_CHAT (11) becomes char 43 ('+'). A
		// threadID of -1 reaches all threads, and targetThreadID names one thread to leave out.
		char[] listing = new char[] {
			(char) (style + 32)
		};

		api.broadcast(new String(listing) + data, threadID, targetThreadID);
	}

	/**
	 * Send (broadcast) the specified data ONLY to the specified broadcastNode.
	 *
	 * @param data Data to send (broadcast).
	 * @param broadcastNode The node to receive the data.
	 * @param style Style to use for the data.
	 */

	private void sendTo(String data, BroadcastNode broadcastNode, int style) {
		// Uses the same style encoding as send, but reaches only the given node.
		char[] listing = new char[] {
			(char) (style + 32)
		};

		broadcastNode.broadcast(new String(listing) + data);
	}

	private void sendWelcome(int threadID) {
		send("", threadID, -1, STYLE_BLANK);
		send(EMOTE_PREFIX + "Welcome to the \"" + api.getZoneName() + "\"", threadID, -1, STYLE_ALERT);
		send(EMOTE_PREFIX + "There are currently " + api.threadCount() + " user(s) in the zone.", threadID, -1, STYLE_BLANK);
		send(EMOTE_PREFIX + "Type /help for a list of available commands.", threadID, -1, STYLE_BLANK);
		send("", threadID, -1, STYLE_BLANK);
	}

	/**
	 * Sends an add command for every other existing member to the given thread.
	 *
	 * @param exceptThreadID The thread receiving the commands, itself skipped.
	 */
	private void announceExisting(int exceptThreadID) {
		for (int loop = 0; loop < api.threadCount(); loop++) {
			int thread = api.getThread(loop);
			// The new thread is skipped because threadAdded sends its own ADD in the broadcast to
			// everyone.
			if (thread != exceptThreadID) {
				send(SERVER_COMMANDS[ACTION_ADD] + api.getUser(thread), exceptThreadID, -1, STYLE_COMMAND);
			}
		}
	}

	/**
	 * Parses a string for determining whether it is a user command.
	 *
	 * @param command The string to parse.
	 *
	 * @return True if it's a user command, false if not.
	 */
	private boolean isCommand(String command) {
		// parseData rejects empty messages before this point, since charAt(0) throws on an empty
		// string.
		return command.charAt(0) == '/';
	}

	/**
	 * Parses a user command and processes it.
	 *
	 * @param command The command string to process.
	 */
	private void handleCommand(BroadcastNode broadcastNode, String command) {
		int index = -1;

		command = command.substring(1);

		// Matching is by prefix in array order, so "/meow" runs the emote with the text "ow". Text
		// after the command is trimmed.
		for (int loop = 0; loop < USER_COMMANDS.length; loop++) {
			if (command.startsWith(USER_COMMANDS[loop])) {
				command = command.substring(USER_COMMANDS[loop].length()).trim();
				index = loop;
				break;
			}
		}
		switch (index) {
			case 0: // help
				sendTo("", broadcastNode, STYLE_CHAT);
				sendTo("/help generates this list", broadcastNode, STYLE_HELP);
				sendTo("/me performs an emote", broadcastNode, STYLE_HELP);
				sendTo("/msg XXX sends a private message to user XXX", broadcastNode, STYLE_HELP);
				sendTo("", broadcastNode, STYLE_CHAT);
				break;

			case 1: // emote
				String emote = EMOTE_PREFIX;
				// The emote goes to everyone, including the sender, as "* name text".
				emote += api.getUser(api.getActiveThreadID(broadcastNode)) + " ";
				emote += command;
				send(emote, -1, -1, STYLE_EMOTE);
				break;

			case 2: // msg
				StringTokenizer tokenizer = new StringTokenizer(command);

				if (tokenizer.hasMoreTokens() == false) {
					sendTo(EMOTE_PREFIX + "Type /help for the " + "correct format for user commands", broadcastNode, STYLE_ALERT);

				} else {
					// The user name is the first token, and whatever follows it in the trimmed
					// command is the message. An empty message sends the "sweet nothings" lines
					// instead.
					String user = tokenizer.nextToken();
					String data = command.substring(user.length()).trim();

					int target = api.findUser(user);
					// A negative result means no such user, and only the sender is told.
					if (target >= 0) {
						if (data.length() == 0) {
							sendTo("You whisper sweet " + "nothings to " + api.getUser(target), broadcastNode, STYLE_WHISPER);
							user = api.getUser(api.getActiveThreadID(broadcastNode)) + " whispers sweet " +
									   "nothings to you";
							send(user, target, -1, STYLE_WHISPER);

						} else {
							sendTo("You whisper to " + api.getUser(target) + ", " + "\"" + data + "\"", broadcastNode, STYLE_WHISPER);
							user = api.getUser(api.getActiveThreadID(broadcastNode))
									   + " whispers, \"" + data + "\"";
							send(user, target, -1, STYLE_WHISPER);
						}
					} else {
						sendTo(EMOTE_PREFIX + user + " not found in chat.", broadcastNode, STYLE_ALERT);
					}
				}
				break;

			default: // unrecognized command
				sendTo(EMOTE_PREFIX + "Unknown user command, please type /help for listing", broadcastNode, STYLE_ALERT);
				break;
		}
	}

}
