package qnext.external.services.poker;

import static org.junit.Assert.assertTrue;

import com.zalrelix.skin.SkinApplication;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.rules.ExternalResource;

import qnext.client.Qnext;
import qnext.client.server.QNextServer;
import qnext.client.user.Account;
import qnext.client.user.PeerServiceDescriptor;
import qnext.client.user.ServiceConnection;
import qnext.client.user.Zone;
import qnext.client.zone.PeerCores;
import qnext.client.zone.ZoneContext;
import qnext.services.DefaultClient;
import qnext.services.api.BroadcastNode;

/**
 * Cores with the poker plug-ins of the build's poker.jar: a host whose poker zone the others join,
 * each player with a main window that shows the joined zone. The plug-in classes come from the
 * jar's own loader, so the tests use the table through its components and read what it keeps in
 * its fields.
 */
public class PokerTables extends ExternalResource {
    private PeerCores cores;
    private List<ZoneContext> joined = new ArrayList<ZoneContext>();
    private List<JFrame> windows = new ArrayList<JFrame>();

    public PokerTables(PeerCores cores) {
        this.cores = cores;
    }

    protected void after() {
        for (ZoneContext zone : joined) zone.close();
        for (JFrame window : windows) window.dispose();
    }

    public QNextServer start(String name) throws Exception {
        return cores.start(name, "poker.jar");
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

    /** A zone of the host with the poker service and these settings, shared with the others. */
    public Zone hostZone(QNextServer host, String settings, QNextServer... others) throws Exception {
        for (QNextServer other : others) cores.befriend(other, host);
        Account account = host.getAccounts().getActiveAccount();
        Zone zone = new Zone();
        zone.setName("Poker");
        zone.setUid(account.getZoneList().allocateId());
        ServiceConnection service = new ServiceConnection(host, zone);
        service.setName("Qnext Poker");
        service.setClientName("PLPOKERCLNT");
        service.setLocalId(1);
        service.setData(settings);
        service.setService(host.createPeerService("PLPOKERSRV"));
        zone.addService(service);
        account.getZoneList().addZone(zone);
        host.sessionRegistry.findSession(host.getConfigStore().getPort()).refreshPeers();
        zone.startServices();
        for (QNextServer other : others) PeerCores.nodeOf(host, other).details.addId(zone.getUid(), false);
        return zone;
    }

    /**
     * The player joins the zone, shown in its main window; returns the PokerPanel of its table
     * once the host has told it its id. A join whose connection the cores drop at once (two
     * connections of the same peers on this machine can race) is made again.
     */
    public Object join(final QNextServer player, QNextServer host, Zone zone) throws Exception {
        mainWindow(player);
        for (int attempt = 0; ; attempt++) {
            final ZoneContext context = new ZoneContext(player, host.getActiveUid(), zone.getUid(), zone.getName(), null);
            joined.add(context);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    JFrame frame = player.qnextClient;
                    frame.getContentPane().add(context.getZonePanel(), 0);
                    context.getZonePanel().setBounds(0, 0, 760, 560);
                    frame.setSize(760, 560);
                    frame.setVisible(true);
                }
            });
            context.initialize(true, null);
            final Object table = waitFor(new Callable<Object>() {
                public Object call() throws Exception {
                    List clients = (List) field(context.getHost(), "clients");
                    return clients.isEmpty() || field(clients.get(0), "game") == null ? null : field(clients.get(0), "game", "pokerTable");
                }
            });
            assertTrue(table != null);
            if (waitFor(new Callable<Object>() {
                public Object call() throws Exception {
                    return field(table, "gameState", "tableName");
                }
            }, 15) != null || attempt > 0) return table;
            context.close();
            joined.remove(context);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    player.qnextClient.getContentPane().remove(context.getZonePanel());
                }
            });
        }
    }

    /** The player leaves the zone, as closing its window does. */
    public void leave(QNextServer player) {
        for (ZoneContext zone : new ArrayList<ZoneContext>(joined)) {
            if (zone.getServer() == player) {
                zone.close();
                joined.remove(zone);
            }
        }
    }

    /** A peer in the zone that keeps every line the service sends it and says what it is told. */
    public static class Watcher extends DefaultClient {
        static List<Watcher> started = Collections.synchronizedList(new ArrayList<Watcher>());
        public List<String> heard = Collections.synchronizedList(new ArrayList<String>());

        public String getIdentification() {
            return "PLPOKERCLNT";
        }

        public boolean initializeClient(BroadcastNode node, JPanel panel, PeerServiceDescriptor descriptor) {
            super.initializeClient(node, panel, descriptor);
            started.add(this);
            return true;
        }

        public boolean parseData(BroadcastNode node, Object data) {
            heard.add((String) data);
            return true;
        }

        public void say(String text) {
            broadcastNode.broadcast(text);
        }

        /** The first line heard that starts with the prefix, waiting up to the given seconds. */
        public String await(final String prefix, int seconds) throws Exception {
            String line = waitFor(new Callable<String>() {
                public String call() {
                    synchronized (heard) {
                        for (String line : heard)
                            if (line.startsWith(prefix)) return line;
                    }
                    return null;
                }
            }, seconds);
            assertTrue(prefix + " not heard", line != null);
            return line;
        }
    }

    /** The watcher of a core that joins the zone. */
    public Watcher watch(QNextServer peer, QNextServer host, Zone zone) throws Exception {
        peer.getHostClients().add(new Watcher());
        final int count = Watcher.started.size() + 1;
        ZoneContext context = new ZoneContext(peer, host.getActiveUid(), zone.getUid(), zone.getName(), null);
        joined.add(context);
        context.initialize(true, null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Watcher.started.size() >= count;
            }
        });
        return Watcher.started.get(count - 1);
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

    /** Sends a mouse event of the first button to the component, as the user does. */
    public static void mouse(final Component component, final int id, final int x, final int y) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                component.dispatchEvent(new MouseEvent(component, id, System.currentTimeMillis(), 0, x, y, id == MouseEvent.MOUSE_CLICKED ? 1 : 0, false, MouseEvent.BUTTON1));
            }
        });
    }

    public static <T> T waitFor(Callable<T> condition) throws Exception {
        return waitFor(condition, 60);
    }

    /** Polls until the answer is neither null nor false, up to the given seconds; returns the last answer. */
    public static <T> T waitFor(Callable<T> condition, int seconds) throws Exception {
        T value = null;
        for (int i = 0; i < seconds * 10; i++) {
            value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(100);
        }
        return value;
    }
}
