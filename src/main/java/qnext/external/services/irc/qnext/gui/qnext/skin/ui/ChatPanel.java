package qnext.external.services.irc.qnext.gui.qnext.skin.ui;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinFrame;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.skin.SkinThreads;
import qnext.external.services.irc.core.IrcContext;
import qnext.external.services.irc.core.IrcTarget;
import qnext.external.services.irc.qnext.gui.ChatContext;
import qnext.external.services.irc.qnext.gui.ChatView;
import qnext.services.api.SkinAPI;

/**
 * The panel of an IRC zone's client, the frame "PLIRCCLNT" of the skin: the windows of the client
 * (status, channels, queries, DCC chats) one at a time, chosen in the Windows box, a status line
 * showing the connection and the latest activity, and the buttons Settings, Notify and
 * Transfers, whose actions go to the listener.
 */
public class ChatPanel implements IrcContext.Application, ApplicationCallback {

	/** Hears the buttons of the panel. */
	public interface Listener {
		void panelAction(String action);
	}

	private static int counter = 1;
	private final int id = counter++;
	private final SkinAPI skinApi;
	private final SkinFrame frame;
	private final Listener listener;
	private final InstanceComboBox windows;
	private final InstancePanel views;
	private final InstanceLabel connectionStatus;
	private final InstanceLabel activityStatus;
	private final JPanel cards = new JPanel(new CardLayout());
	private final List open = new ArrayList();
	private ChatContext context;

	public ChatPanel(SkinAPI skinApi, SkinFrame frame, JPanel component, Listener listener) {
		this.skinApi = skinApi;
		this.frame = frame;
		this.listener = listener;
		skinApi.getUtility().addChildTemplate(frame, this, "PLIRCCLNT", component, id);
		windows = (InstanceComboBox) find("Windows", InstanceComboBox.class);
		views = (InstancePanel) find("Views", InstancePanel.class);
		connectionStatus = (InstanceLabel) find("Connection", InstanceLabel.class);
		activityStatus = (InstanceLabel) find("Activity", InstanceLabel.class);
		views.setLayout(new BorderLayout());
		views.add(cards, BorderLayout.CENTER);
		windows.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ChatView view = (ChatView) windows.getSelectedItem();
				if (view != null && view.isDocked()) {
					((CardLayout) cards.getLayout()).show(cards, key(view));
					view.getInput().getTextComponent().requestFocusInWindow();
				}
			}
		});
	}

	private static String key(ChatView view) {
		return "view" + System.identityHashCode(view);
	}

	private InstanceQuery find(String tag, Class type) {
		return frame.getSkinContentPane().findComponent("PLIRCCLNT." + tag + "." + id, type);
	}

	public void setContext(ChatContext context) {
		this.context = context;
	}

	public void parseAction(InstanceQuery query, String[] tokens, int count) {
		if (count > 1 && listener != null) {
			listener.panelAction(tokens[1]);
		}
	}

	// IrcContext.Application, called on the IRC thread

	public IrcContext.Window getActiveWindow() {
		return (IrcContext.Window) windows.getSelectedItem();
	}

	/** Opens the target's window and shows it; waits until it hears its target. */
	public void open(final IrcTarget target) {
		SkinThreads.invoke(new Runnable() {
			public void run() {
				ChatView view = context.createView(target, counter++);
				open.add(view);
				cards.add(view.getPanel(), key(view));
				windows.addItem(view);
				windows.setSelectedItem(view);
			}
		});
	}

	public void close(final IrcTarget target) {
		SkinThreads.invokeLater(new Runnable() {
			public void run() {
				ChatView view = getView(target);
				if (view != null) {
					windows.removeItem(view);
					open.remove(view);
					cards.remove(view.getPanel());
					view.close();
				}
			}
		});
	}

	/** The window of the target, or null. */
	public ChatView getView(IrcTarget target) {
		for (int i = 0; i < open.size(); i++) {
			if (((ChatView) open.get(i)).getChannel() == target) {
				return (ChatView) open.get(i);
			}
		}
		return null;
	}

	/** The windows, in the order they opened. */
	public ChatView[] getViews() {
		return (ChatView[]) open.toArray(new ChatView[open.size()]);
	}

	/** Shows that window. */
	public void select(ChatView view) {
		windows.setSelectedItem(view);
	}

	/** Takes an undocked window's panel back. */
	public void dock(ChatView view) {
		cards.add(view.getPanel(), key(view));
		windows.setSelectedItem(view);
		revalidate();
	}

	/** Lets a window's panel go to a frame of its own. */
	public void undock(ChatView view) {
		cards.remove(view.getPanel());
		revalidate();
	}

	public void revalidate() {
		cards.revalidate();
	}

	public void repaint() {
		cards.repaint();
	}

	public void setConnectionStatus(String text) {
		connectionStatus.setText(text);
	}

	public void setActivityStatus(String text) {
		activityStatus.setText(text);
	}

	public String getConnectionStatus() {
		return connectionStatus.getText();
	}

	/** Takes the panel's windows away. */
	public void dispose(JPanel component) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ChatView[] all = getViews();
				for (int i = 0; i < all.length; i++) {
					all[i].close();
				}
				open.clear();
			}
		});
		skinApi.getUtility().removeChildTemplate(frame, component);
	}
}
