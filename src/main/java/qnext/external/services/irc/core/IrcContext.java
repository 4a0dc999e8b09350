package qnext.external.services.irc.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import qnext.external.services.irc.core.module.IrcModule;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.DccRequestHandler;

/**
 * One IRC client: its settings, its server connections and windows, the modules plugged into it,
 * its DCC transfers, and the program around it (the application that shows the windows, the
 * services that hear its events, the notifier that alerts the user).
 */
public class IrcContext {

	/** Alerts the user, as a finished transfer does. */
	public interface Notifier {
		void alert();
	}

	/** Hears named events of the client, such as "Irc.NotifyOffline". */
	public interface EventNotifier {
		void fire(String name);
	}

	public interface Services {
		EventNotifier getEventNotifier();
	}

	/** A window as the application shows it. */
	public interface Window {
		IrcSession getOutput();
	}

	/** The program that shows the client's windows. */
	public interface Application {
		/** The window the user works in, or null. */
		Window getActiveWindow();

		/** Shows a window the engine opened. */
		void open(IrcTarget target);

		/** Takes a window away. */
		void close(IrcTarget target);
	}

	private final Properties properties = new Properties();
	private final List modules = new ArrayList();
	private final List connections = new ArrayList();
	private final List targets = new ArrayList();
	private final TransferManager transferManager = new TransferManager();
	private final Set notifyNicks = new TreeSet(String.CASE_INSENSITIVE_ORDER);
	private volatile boolean notifyListEnabled;
	private Notifier notifier;
	private Application application;
	private Services services;
	private MessageSource messages;
	private DccRequestHandler dccRequestHandler;

	public IrcContext(Notifier notifier, Application application, Services services) {
		this.notifier = notifier;
		this.application = application;
		this.services = services;
	}

	public String getProperty(String name) {
		String value = properties.getProperty(name);
		return value == null ? "" : value;
	}

	public void setProperty(String name, String value) {
		properties.setProperty(name, value == null ? "" : value);
	}

	public Notifier getNotifier() {
		return notifier;
	}

	public Application getApplication() {
		return application;
	}

	public Services getServices() {
		return services;
	}

	public void setMessageSource(MessageSource messages) {
		this.messages = messages;
	}

	/** The text of a message code; the code itself while no texts are set. */
	public String getText(int code) {
		String text = (messages == null) ? null : messages.get(code);
		return text == null ? "[" + code + "]" : text;
	}

	/** The text of a message code with its argument put in. */
	public String formatText(int code, String argument) {
		String text = (messages == null) ? null : messages.format(code, argument);
		return text == null ? "[" + code + "] " + argument : text;
	}

	public TransferManager getTransferManager() {
		return transferManager;
	}

	public DccRequestHandler getDccRequestHandler() {
		return dccRequestHandler;
	}

	public void setDccRequestHandler(DccRequestHandler handler) {
		this.dccRequestHandler = handler;
	}

	/** The nicks of the notify list, as the user popup menu asks about them. */
	public void setNotifyList(Set nicks, boolean enabled) {
		synchronized (notifyNicks) {
			notifyNicks.clear();
			notifyNicks.addAll(nicks);
		}
		notifyListEnabled = enabled;
	}

	boolean isNotifyListEnabled() {
		return notifyListEnabled;
	}

	boolean isOnNotifyList(String nick) {
		synchronized (notifyNicks) {
			return notifyNicks.contains(nick);
		}
	}

	// modules

	/** Plugs a module in: it starts, and hears every connection and window from now on. */
	public void addModule(final IrcModule module) {
		ReflectionUtil.run(new Runnable() {
			public void run() {
				modules.add(module);
				module.start();
				for (int i = 0; i < connections.size(); i++) {
					module.attach((IrcEvent) connections.get(i));
				}
				for (int i = 0; i < targets.size(); i++) {
					IrcTarget target = (IrcTarget) targets.get(i);
					module.register(target, Boolean.valueOf(target.isStatus()));
				}
			}
		});
	}

	private IrcModule[] modules() {
		return (IrcModule[]) modules.toArray(new IrcModule[modules.size()]);
	}

	// connections

	/**
	 * Opens a new server connection; it connects on its own thread and registers with the nick,
	 * then joins the channels (comma separated).
	 */
	public IrcConnection connect(String host, int port, String password, String nick, String alternateNick, String userName,
			String realName, boolean invisible, String channels, String encoding) {
		IrcConnection connection = new IrcConnection(this, host, port, password, nick, alternateNick, userName, realName,
				invisible, channels, encoding);
		connections.add(connection);
		IrcModule[] list = modules();
		for (int i = 0; i < list.length; i++) {
			list[i].attach(connection);
		}
		connection.start();
		return connection;
	}

	public IrcConnection[] getConnections() {
		return (IrcConnection[]) connections.toArray(new IrcConnection[connections.size()]);
	}

	void established(IrcConnection connection) {
		IrcModule[] list = modules();
		for (int i = 0; i < list.length; i++) {
			list[i].onMessage(connection);
		}
	}

	void signedOff(IrcConnection connection) {
		IrcModule[] list = modules();
		for (int i = 0; i < list.length; i++) {
			list[i].onSignOff(connection);
		}
	}

	void removed(IrcConnection connection) {
		connections.remove(connection);
		IrcModule[] list = modules();
		for (int i = 0; i < list.length; i++) {
			list[i].detach(connection);
		}
	}

	// windows

	/** A new window: the modules register their commands in it and the application shows it. */
	public void opened(IrcTarget target) {
		targets.add(target);
		IrcModule[] list = modules();
		for (int i = 0; i < list.length; i++) {
			list[i].register(target, Boolean.valueOf(target.isStatus()));
		}
		if (application != null) {
			application.open(target);
		}
	}

	void closed(IrcTarget target) {
		targets.remove(target);
		if (application != null) {
			application.close(target);
		}
	}

	/** Closes every connection and transfer and stops the modules. */
	public void shutdown() {
		ReflectionUtil.run(new Runnable() {
			public void run() {
				IrcConnection[] list = getConnections();
				for (int i = 0; i < list.length; i++) {
					list[i].quit("");
				}
				transferManager.closeAll();
				IrcModule[] all = modules();
				for (int i = 0; i < all.length; i++) {
					all[i].stop();
				}
				modules.clear();
			}
		});
	}
}
