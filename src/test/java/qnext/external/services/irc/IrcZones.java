package qnext.external.services.irc;

import static org.junit.Assert.assertTrue;

import com.zalrelix.skin.SkinApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.rules.ExternalResource;

import qnext.client.Qnext;
import qnext.client.server.QNextServer;
import qnext.client.user.Account;
import qnext.client.user.ServiceConnection;
import qnext.client.user.Zone;
import qnext.client.zone.PeerCores;
import qnext.client.zone.ZoneContext;

/**
 * Cores with the plug-ins of the build's irc.jar: a host whose IRC zone the others join, each with
 * a main window that shows the joined zone. The plug-in classes come from the jar's own loader,
 * so the tests reach them through their methods and fields by name.
 */
public class IrcZones extends ExternalResource {
	private final PeerCores cores;
	private final List<ZoneContext> joined = new ArrayList<ZoneContext>();
	private final List<JFrame> windows = new ArrayList<JFrame>();

	public IrcZones(PeerCores cores) {
		this.cores = cores;
	}

	protected void after() {
		for (ZoneContext zone : joined) {
			zone.close();
		}
		for (JFrame window : windows) {
			window.dispose();
		}
	}

	public QNextServer start(String name) throws Exception {
		return cores.start(name, "irc.jar", "commondialogs.jar");
	}

	/** The skinned main window that the services build their panels on. */
	public void mainWindow(final QNextServer core) throws Exception {
		final Qnext window = (Qnext) sun.reflect.ReflectionFactory.getReflectionFactory()
				.newConstructorForSerialization(Qnext.class, SkinApplication.class.getConstructor()).newInstance();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					window.initializeSkin(core.skin, null, "Default.Sample", false, false);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		Field server = Qnext.class.getDeclaredField("core");
		server.setAccessible(true);
		server.set(window, core);
		core.qnextClient = window;
		windows.add(window);
	}

	/** A zone of the host with the IRC service and these settings, shared with the others. */
	public Zone hostZone(QNextServer host, String data, QNextServer... others) throws Exception {
		Account account = host.getAccounts().getActiveAccount();
		Zone zone = new Zone();
		zone.setName("IRC");
		zone.setUid(account.getZoneList().allocateId());
		ServiceConnection service = new ServiceConnection(host, zone);
		service.setName("IRC");
		service.setClientName("PLIRCCLNT");
		service.setLocalId(1);
		service.setData(data);
		service.setService(host.createPeerService("PLIRCSRV"));
		zone.addService(service);
		account.getZoneList().addZone(zone);
		host.sessionRegistry.findSession(host.getConfigStore().getPort()).refreshPeers();
		zone.startServices();
		for (QNextServer other : others) {
			cores.befriend(host, other);
			PeerCores.nodeOf(host, other).details.addId(zone.getUid(), false);
		}
		return zone;
	}

	/** The user joins the zone, shown in its main window; returns its IRC client. */
	public Object join(final QNextServer user, QNextServer host, Zone zone) throws Exception {
		mainWindow(user);
		final ZoneContext context = new ZoneContext(user, host.getActiveUid(), zone.getUid(), zone.getName(), null);
		joined.add(context);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JFrame frame = user.qnextClient;
				frame.getContentPane().add(context.getZonePanel(), 0);
				context.getZonePanel().setBounds(0, 0, 700, 500);
				frame.setSize(700, 500);
				frame.setVisible(true);
			}
		});
		context.initialize(true, null);
		Object client = waitFor(new Callable<Object>() {
			public Object call() throws Exception {
				List clients = (List) field(context.getHost(), "clients");
				return clients.isEmpty() || field(clients.get(0), "irc") == null ? null : clients.get(0);
			}
		});
		assertTrue("the IRC client did not start", client != null);
		return client;
	}

	/** The user leaves the zones it joined, as closing their tabs does. */
	public void leave(QNextServer user) {
		for (ZoneContext zone : new ArrayList<ZoneContext>(joined)) {
			if (zone.getServer() == user) {
				zone.close();
				joined.remove(zone);
			}
		}
	}

	/** A field of an object, following the names from one object to the next. */
	public static Object field(Object o, String... names) throws Exception {
		for (String name : names) {
			Field f = null;
			for (Class c = o.getClass(); f == null && c != null; c = c.getSuperclass()) {
				try {
					f = c.getDeclaredField(name);
				} catch (NoSuchFieldException e) {
				}
			}
			f.setAccessible(true);
			o = f.get(o);
		}
		return o;
	}

	/** Calls the public method of that name (and number of arguments) of the object. */
	public static Object call(Object o, String name, Object... args) throws Exception {
		for (Method m : o.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(o, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	public static <T> T waitFor(Callable<T> condition) throws Exception {
		return waitFor(condition, 60);
	}

	/** The first non-null, non-false answer of the condition, asked on the event thread, or null. */
	public static <T> T waitFor(final Callable<T> condition, int seconds) throws Exception {
		final Object[] answer = new Object[1];
		for (int i = 0; i < seconds * 10; i++) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						answer[0] = condition.call();
					} catch (Exception e) {
						answer[0] = null;
					}
				}
			});
			if (answer[0] != null && !Boolean.FALSE.equals(answer[0])) {
				return (T) answer[0];
			}
			Thread.sleep(100);
		}
		return null;
	}
}
