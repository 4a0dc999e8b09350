/*
 * Runs a DCC chat over one socket. The connection thread reads UTF-8 lines and passes each one to
 * the DCCChat on the IRC thread through later, together with status text and the waiting, started
 * and finished events. The out field is shared between threads: run sets it once the socket is up
 * and ended clears it, so sendMessage writes only while connected. Both a read loop that ends and
 * a failed connect go through ended, which closes the sockets and fires finished.
 */
package qnext.external.services.irc.core.dcc.connection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import qnext.external.services.irc.core.CoreMessageCodes;
import qnext.external.services.irc.core.IrcContext;
import qnext.external.services.irc.core.dcc.DCCChat;

/**
 * A DCC chat: lines of text straight between the two users, ended by LF (CR LF accepted). Its
 * window opens at once and shows the state of the connection.
 */
public class DCCChatConnection extends DCCConnection {
	private final DCCChat chat;
	private volatile OutputStream out;

	public DCCChatConnection(IrcContext context, String myNick, String peerNick) {
		super(context, myNick, peerNick);
		// The chat window is created and opened before any socket exists, so status lines from
		// waiting or fail have a window to appear in.
		chat = new DCCChat(context, this, peerNick);
		context.opened(chat);
	}

	public DCCChat getChat() {
		return chat;
	}

	public void showMessage(final String text) {
		later(new Runnable() {
			public void run() {
				chat.report(text);
			}
		});
	}

	protected void waiting() {
		showMessage(context.getText(CoreMessageCodes.DCC_WAITING_INCOMING));
		later(new Runnable() {
			public void run() {
				chat.fireWaiting();
			}
		});
	}

	protected void run(Socket s) throws IOException {
		out = s.getOutputStream();
		showMessage(context.getText(CoreMessageCodes.DCC_CONNECTION_ESTABLISHED));
		later(new Runnable() {
			public void run() {
				chat.fireStarted();
			}
		});
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				final String received = line;
				later(new Runnable() {
					public void run() {
						chat.lineReceived(received);
					}
				});
			}
		} catch (IOException e) {
			// close() sets closed, so an error caused by leaving the chat on purpose is not
			// reported.
			if (!closed) {
				showMessage(context.formatText(CoreMessageCodes.DCC_ERROR, e.getMessage()));
			}
		}
		ended();
	}

	protected void fail(IOException e) {
		if (!closed) {
			showMessage(context.formatText(CoreMessageCodes.DCC_UNABLE_TO_OPEN_CONNECTION, e.getMessage()));
		}
		ended();
	}

	private void ended() {
		out = null;
		super.close();
		showMessage(context.getText(CoreMessageCodes.DCC_CONNECTION_CLOSED));
		later(new Runnable() {
			public void run() {
				chat.fireFinished();
			}
		});
	}

	/** Sends a line to the peer; the nick is the peer's anyway. */
	public void sendMessage(String nick, String text) {
		OutputStream o = out;
		if (o == null) {
			showMessage(context.getText(CoreMessageCodes.DCC_NOT_CONNECTED));
			return;
		}
		try {
			// Each write holds the stream's lock, so lines sent at the same time from different
			// threads cannot mix their bytes.
			synchronized (o) {
				o.write((text + "\n").getBytes("UTF-8"));
				o.flush();
			}
		} catch (IOException e) {
			showMessage(context.formatText(CoreMessageCodes.DCC_UNABLE_TO_SEND_TO, peerNick));
		}
	}
}
