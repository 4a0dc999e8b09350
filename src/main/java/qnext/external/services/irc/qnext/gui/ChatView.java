/*
 * Builds a chat window from the skin's "PLIRCCLNT.View" template and ties it to one IRC target.
 * The constructor adds the template under the view's id and looks up its Output, Input and Nicks
 * components by tag and id; start() then registers the view as the target's ChannelListener. Each
 * callback formats a line and hands it to show(), which logs it and appends it on the skin thread,
 * while typed lines go back through send() to target.sendString. setDockedState moves the panel
 * between the client's panel and an UndockableWindow, and close() undoes the registration and the
 * template. start is kept apart from construction, so no event reaches the view before its
 * components exist.
 */
package qnext.external.services.irc.qnext.gui;

import com.zalrelix.common.dialog.find.FindDlg;
import com.zalrelix.common.dialog.find.FindDlgAnswer;
import com.zalrelix.common.dialog.find.IFindDlgAnswerListener;
import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.skin.SkinThreads;
import qnext.external.services.irc.core.ChannelListener;
import qnext.external.services.irc.core.IrcChannel;
import qnext.external.services.irc.core.IrcContext;
import qnext.external.services.irc.core.IrcSession;
import qnext.external.services.irc.core.IrcTarget;
import qnext.external.services.irc.qnext.find.swing.TextSearch;
import qnext.external.services.irc.qnext.gui.qnext.components.ChatInputPane;
import qnext.external.services.irc.qnext.gui.qnext.components.LineListener;
import qnext.external.services.irc.qnext.gui.qnext.components.TextPaneController;
import qnext.external.services.irc.qnext.messages.MessageResources;
import qnext.external.services.irc.qnext.messages.ModeFlags;

/**
 * The window of one target of the engine (status, query, DCC chat; a channel's is a
 * ClientContext): the frame "PLIRCCLNT.View" of the skin, placed in the client's panel or undocked
 * into a frame of its own, with the output of the target's lines and the input line whose lines
 * run in the target.
 */
public class ChatView implements ChannelListener, IrcContext.Window {

	/** Hears the view asked to dock or undock. */
	public interface ChatViewListener {
		void setDocked(boolean docked);
	}

	public final ChatContext services;
	protected final IrcTarget target;
	/**
	 * The number the template was added under; every component tag ends with it, so two views
	 * built from the same template find their own components.
	 */
	protected final int id;
	private final JPanel panel = new JPanel();
	private final List viewListeners = new ArrayList();
	private TextPaneController output;
	private ChatInputPane input;
	private InstanceList nicks;
	private UndockableWindow window;
	private UndockMenu undockMenu;
	/**
	 * Starts true, so isDocked answers true until setDockedState is first called.
	 */
	private boolean docked = true;
	/**
	 * Both are created on the first find request and then reused, so the dialog keeps its text and
	 * options, and the search keeps its last match position between requests.
	 */
	private FindDlg findDialog;
	private TextSearch search;

	ChatView(ChatContext context, IrcTarget target, int id) {
		this.services = context;
		this.target = target;
		this.id = id;
		// Adds the template's components into the frame under this id; this must come before the
		// find() calls below, which look them up by the same tag and id.
		context.getSkinApi().getUtility().addChildTemplate(context.getFrame(), null, "PLIRCCLNT.View", panel, id);
		output = TextPaneController.createPlain((InstanceTextPane) find("Output", InstanceTextPane.class));
		output.setLineLimit(1000);
		input = ChatInputPane.createUnwrapped(context.getSkinApi().getSkin(), (InstanceTextPane) find("Input", InstanceTextPane.class));
		input.setSkinApi(context.getSkinApi());
		// The program API may be null; the input then gets no spell checker.
		input.setSpellChecker(context.getBaseApi() == null ? null : context.getBaseApi().getSpellChecker());
		input.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The field is cleared before send(), so it ends up empty even when send() drops a
				// blank line.
				String line = input.getTextComponent().getText();
				input.getTextComponent().setText("");
				send(line);
			}
		});
		// When the input reports several lines at once, each goes through send() in turn, and the
		// blank ones among them are skipped.
		input.addChangeListener(new LineListener() {
			public void notifyLines(String[] lines) {
				for (int i = 0; i < lines.length; i++) {
					send(lines[i]);
				}
			}
		});
		nicks = (InstanceList) find("Nicks", InstanceList.class);
		window = new UndockableWindow(this, id);
		// Only the find request is acted on; dock and focus changes of the window need nothing
		// from the view.
		window.addListener(new UndockableWindow.UndockListener() {
			public void onDockChanged(UndockableWindow frame) {
			}

			public void onFocusChanged(UndockableWindow frame, int focus) {
			}

			public void onFindRequested(UndockableWindow frame) {
				showFindDialog();
			}
		});
		undockMenu = new UndockMenu(context.getSkinApi());
		// Both press and release are checked because Swing reports the popup trigger on press on
		// some platforms and on release on others.
		output.getTextComponent().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				popup(e);
			}

			public void mouseReleased(MouseEvent e) {
				popup(e);
			}
		});
	}

	/** The view starts to show what happens in its target. */
	void start() {
		target.addChannelListener(this);
	}

	private void popup(MouseEvent e) {
		if (e.isPopupTrigger()) {
			undockMenu.showMenu(window, e);
		}
	}

	/**
	 * Builds the full tag, e.g. "PLIRCCLNT.View.Output.3" for tag Output and id 3, and looks it up
	 * in the frame's content pane as the given type.
	 */
	private InstanceQuery find(String tag, Class type) {
		return services.getFrame().getSkinContentPane().findComponent("PLIRCCLNT.View." + tag + "." + id, type);
	}

	/**
	 * Trimming only decides whether to send: "  " is dropped, but " hi " goes into the history and
	 * is sent as typed, spaces included.
	 */
	private void send(String line) {
		if (line.trim().length() > 0) {
			input.addToHistory(line);
			target.sendString(line);
		}
	}

	/** The panel of the view. */
	public JPanel getPanel() {
		return panel;
	}

	public IrcTarget getChannel() {
		return target;
	}

	public IrcSession getOutput() {
		return target;
	}

	public TextPaneController getTextOutput() {
		return output;
	}

	public ChatInputPane getInput() {
		return input;
	}

	/** The nick list of the view's frame. */
	InstanceList getNickList() {
		return nicks;
	}

	public String toString() {
		return getTitle();
	}

	public String getTitle() {
		return target.getName();
	}

	public ImageIcon getIcon() {
		return null;
	}

	/**
	 * False only for the status target.
	 */
	public boolean isDockable() {
		return !target.isStatus();
	}

	public boolean isDocked() {
		return docked;
	}

	public void addViewListener(ChatViewListener listener) {
		viewListeners.add(listener);
	}

	public void removeViewListener(ChatViewListener listener) {
		viewListeners.remove(listener);
	}

	/** Moves the view into the client's panel (true) or into its own frame. */
	public void setDockedState(boolean docked) {
		// Stored before the panel moves, so isDocked already answers the new state while the move
		// is under way.
		this.docked = docked;
		if (docked) {
			window.hide(false);
			services.getView().dock(this);
		} else {
			services.getView().undock(this);
			// the client's panel showed it as one of its cards, and hid it when it went
			panel.setVisible(true);
			window.setContent(panel);
			window.show();
		}
	}

	/** Lays the client's panel out again. */
	public void updateLayout() {
		services.getView().revalidate();
		services.getView().repaint();
	}

	/** Closes the view: it stops hearing its target and its frame goes. */
	public void close() {
		// The listener goes first, so the target stops calling show() and clear() before the
		// window, input and template are disposed.
		target.removeChannelListener(this);
		window.close();
		input.dispose();
		// The dialog exists only if find was requested at least once.
		if (findDialog != null) {
			findDialog.dispose();
		}
		// The template is removed last, after the pieces built on its components have been
		// disposed.
		services.getSkinApi().getUtility().removeChildTemplate(services.getFrame(), panel);
	}

	/** Shows a line in the output, on the skin's thread, and logs it. */
	protected void show(final String text) {
		// show is called on the IRC thread, so the log is written there at once; the pane is only
		// touched inside the runnable posted to the skin thread.
		services.log(target, text);
		SkinThreads.invokeLater(new Runnable() {
			public void run() {
				output.sendText(text, false);
			}
		});
	}

	/** The skin's text of a code with its arguments, or the fallback. */
	protected static String text(int code, String[] args, String fallback) {
		// getInstance may give null and format may give null for a code without text; either way
		// the fallback is used, e.g. "bob has joined #chan" for HAS_JOINED with bob and #chan.
		MessageResources messages = MessageResources.getInstance();
		String text = messages == null ? null : messages.format(code, args);
		return text == null ? fallback : text;
	}

	/** The find dialog, over the view's frame (Ctrl+Shift+F there), searches the view's output. */
	private void showFindDialog() {
		// The first request builds the search over the output's text component and the dialog,
		// owned by the window the panel is in at that moment; later requests only show the dialog
		// again.
		if (findDialog == null) {
			search = new TextSearch(output.getTextComponent());
			findDialog = new FindDlg(services.getSkinApi(), SwingUtilities.getWindowAncestor(panel), "", null, false, false, false,
					FindDlg.DIRECTION_FORWARD);
			// The dialog stays open after Find Next, so the user can step from match to match.
			findDialog.setHideOnFindNext(false);
			findDialog.setAnswerListener(new IFindDlgAnswerListener() {
				public void performFindDlgAnswer(FindDlgAnswer answer) {
					findNext(answer);
				}
			});
		}
		findDialog.show();
	}

	/** On Find Next (result 0), selects the next match of the dialog's text in the output. */
	private void findNext(FindDlgAnswer answer) {
		if (answer.getResult() != 0) {
			return;
		}
		// setFindText resets the position only when the text changed, so searching the same text
		// again continues from the last match; the direction is read from the dialog on every
		// request.
		search.setFindText(answer.getText());
		search.setDirection(findDialog.getDirection());
		// In regular-expression mode the whole-word option is not passed; only case sensitivity
		// is.
		boolean found = findDialog.isRegularExpressions() ? search.searchFromStart(findDialog.isCaseSensitive())
				: search.find(findDialog.isWholeWords(), findDialog.isCaseSensitive());
		// When no match is found nothing is selected or cleared, so the previous selection stays.
		if (found) {
			search.select();
		}
	}

	// ChannelListener, on the IRC thread

	public void reportReceived(String text, IrcTarget source) {
		show(text);
	}

	/**
	 * Messages, notices and actions use fixed forms such as "<bob> hi", "-bob- hi" and "* bob
	 * waves"; only the join, part, mode and similar events below go through skin texts.
	 */
	public void messageReceived(String sender, String message, IrcTarget source) {
		show("<" + sender + "> " + message);
	}

	public void noticeReceived(String sender, String notice, IrcTarget source) {
		show("-" + sender + "- " + notice);
	}

	public void action(String sender, String action, IrcTarget source) {
		show("* " + sender + " " + action);
	}

	/**
	 * Posted to the skin thread, as the pane updates of show() are; the log is left as it is.
	 */
	public void clear(IrcTarget source) {
		SkinThreads.invokeLater(new Runnable() {
			public void run() {
				output.clear();
			}
		});
	}

	/**
	 * Nick list and whois updates leave a plain view unchanged.
	 */
	public void nickSet(String[] nicks, String[] modes, IrcChannel theChan) {
	}

	public void nickJoin(String sender, String channelOrId, IrcChannel theChan) {
		show(text(ModeFlags.HAS_JOINED, new String[] { sender, channelOrId }, sender + " has joined " + channelOrId));
	}

	public void nickQuit(String sender, String reason, IrcChannel theChan) {
		show(text(ModeFlags.HAS_QUIT, new String[] { sender, reason }, sender + " has quit (" + reason + ")"));
	}

	public void nickPart(String sender, String reason, IrcChannel theChan) {
		// reason is given to the skin text but left out of the fallback, e.g. "bob has left
		// #chan".
		show(text(ModeFlags.HAS_LEFT, new String[] { sender, theChan.getName(), reason }, sender + " has left " + theChan.getName()));
	}

	public void nickKick(String sender, String recipient, String reason, IrcChannel theChan) {
		// The recipient comes first among the arguments; the fallback reads e.g. "carol has been
		// kicked by bob", without the reason.
		show(text(ModeFlags.HAS_BEEN_KICKED_BY, new String[] { recipient, sender, reason }, recipient + " has been kicked by " + sender));
	}

	public void modeApply(String sender, String mode, IrcChannel theChan) {
		show(text(ModeFlags.CHANNEL_MODE, new String[] { sender, mode }, sender + " sets mode " + mode));
	}

	public void nickChanged(String before, String after, IrcChannel theChan) {
		show(text(ModeFlags.KNOWN_AS, new String[] { before, after }, before + " is now known as " + after));
	}

	/**
	 * Here target is the parameter, the nick given the mode, which hides the view's own target
	 * field.
	 */
	public void nickModeApply(String target, String mode, String setter, IrcChannel theChan) {
		show(text(ModeFlags.USER_MODE, new String[] { setter, mode, target }, setter + " sets mode " + mode + " " + target));
	}

	public void nickWhoisUpdated(String sender, String mode, IrcChannel theChan) {
	}

	public void topicChanged(String newTopic, String oldTopic, IrcChannel theChan) {
		// An empty old topic picks TOPIC_IS and any other picks CHANGED_TOPIC; either way the only
		// argument is the new topic and the fallback is "Topic: " plus it. A null oldTopic would
		// throw here.
		show(text(oldTopic.length() == 0 ? ModeFlags.TOPIC_IS : ModeFlags.CHANGED_TOPIC, new String[] { newTopic },
				"Topic: " + newTopic));
	}

	public void nickInvited(String sender, String reason, IrcChannel theChan) {
		// reason takes the place of the channel in the fallback, e.g. "bob invites you to #chan".
		show(text(ModeFlags.YOU_INVITED, new String[] { sender, reason }, sender + " invites you to " + reason));
	}
}
