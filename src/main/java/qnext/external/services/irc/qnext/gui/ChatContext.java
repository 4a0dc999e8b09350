package qnext.external.services.irc.qnext.gui;

import com.zalrelix.skin.SkinFrame;

import java.awt.Color;
import java.awt.Font;

import qnext.external.services.irc.qnext.core.properties.PropertyStore;
import qnext.external.services.irc.core.IrcTarget;
import qnext.external.services.irc.qnext.gui.format.IrcColors;
import qnext.external.services.irc.qnext.gui.qnext.logging.ChatLog;
import qnext.external.services.irc.qnext.gui.qnext.settings.preferences.display.DisplaySettings;
import qnext.external.services.irc.qnext.gui.qnext.skin.ui.ChatPanel;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

/**
 * What the chat windows of one IRC client share: the client's panel, the skin and program APIs,
 * the window the views are placed in, the display settings, the status line and the log.
 */
public class ChatContext {
	private final ChatPanel view;
	private final SkinAPI skinApi;
	private final BaseAPI baseApi;
	private final SkinFrame frame;
	private final PropertyStore properties;
	private final DisplaySettings settings;
	private final IrcColors colorizer = new IrcColors();
	private final StatusListener status;
	private final Font font = new Font("SansSerif", Font.PLAIN, 12);
	private ChatLog log;

	public ChatContext(ChatPanel view, SkinAPI skinApi, BaseAPI baseApi, SkinFrame frame, PropertyStore properties,
			DisplaySettings settings) {
		this.view = view;
		this.skinApi = skinApi;
		this.baseApi = baseApi;
		this.frame = frame;
		this.properties = properties;
		this.settings = settings;
		this.status = new StatusListener(this);
	}

	public void setLog(ChatLog log) {
		this.log = log;
	}

	/** Logs a line that the target's window shows. */
	public void log(IrcTarget target, String text) {
		if (log != null) {
			log.write(target, text);
		}
	}

	public ChatPanel getView() {
		return view;
	}

	public SkinAPI getSkinApi() {
		return skinApi;
	}

	public BaseAPI getBaseApi() {
		return baseApi;
	}

	/** The skin window the chat views are placed in. */
	public SkinFrame getFrame() {
		return frame;
	}

	public DisplaySettings getSettings() {
		return settings;
	}

	/** True when the option of that name is "true" in the settings. */
	public boolean isOptionSet(String name) {
		return Boolean.valueOf(properties.get(name)).booleanValue();
	}

	public boolean isShowColors() {
		return settings.getBoolean("showcolors");
	}

	public Font getFont() {
		return font;
	}

	public IrcColors getColorizer() {
		return colorizer;
	}

	/** The colour of an mIRC colour number. */
	public Color getColor(int index) {
		return IrcColors.get(index);
	}

	/** Shows on the status line whether the connection of that id is up. */
	public void connectionChanged(String cid, boolean connected) {
		status.showConnectionState(cid, connected);
	}

	/** Shows the client's activity (transfers) on the status line. */
	public StatusObserver getStatusObserver() {
		return status;
	}

	/** Opens the window of a target of the engine. */
	public ChatView createView(qnext.external.services.irc.core.IrcTarget target, int id) {
		ChatView view = (target instanceof qnext.external.services.irc.core.IrcChannel) ? new ClientContext(this, target, id)
				: new ChatView(this, target, id);
		view.start();
		return view;
	}
}
