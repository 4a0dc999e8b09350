package qnext.peernode.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.zalrelix.dependent.NativeLink;
import com.zalrelix.skin.SkinDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.implement.PeerNodeAPI;
import qnext.client.server.InstanceDataMonitor;
import qnext.client.server.QNextServer;
import qnext.client.zone.PeerCores;

/**
 * The question before a received file opens, through the plug-in's API that other services get:
 * cleared "Ask every time" and Open, and that type opens without asking, also once the saved
 * choices are read again; another type still asks, and "Ask for all types" asks again.
 */
public class ConfirmViewTest {
    private TemporaryFolder folder = new TemporaryFolder();
    private PeerCores cores = new PeerCores(folder);

    @Rule
    public RuleChain rules = RuleChain.outerRule(folder).around(cores);

    private List<String> opened = new CopyOnWriteArrayList<String>();

    @After
    public void closeDialogs() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w instanceof SkinDialog) w.dispose();
        });
    }

    @Test
    public void aTypeOpenedWithoutAskingIsKeptAndOtherTypesStillAsk() throws Exception {
        QNextServer alice = cores.start("alice", "transfer.jar");
        // the system's file opener: what it is asked to open is noted
        alice.nativeLink = new NativeLink(alice.utilityThreads, false) {
            public boolean activateResource(String resource) {
                opened.add(resource);
                return true;
            }
        };
        // the plug-in's own class, as its jar's loader made it
        Object api = PeerNodeAPI.accessPeerNodeAPI(alice, "File Transfer");

        SkinDialog asked = view(api, "one.txt", 0);
        assertNotNull("a file asks first", asked);
        SwingUtilities.invokeAndWait(() -> {
            button(asked, "CONFIRM_VIEW.ask").doClick();
            button(asked, "CONFIRM_VIEW.open").doClick();
        });
        assertEquals(new File(folder.getRoot(), "one.txt").getAbsolutePath(), opened.get(0));
        assertNull("the type opens without asking", view(api, "two.txt", 1));
        SkinDialog other = view(api, "three.png", 2);
        assertNotNull("another type still asks", other);
        SwingUtilities.invokeAndWait(() -> other.dispose());

        // the saved choices, read again as the start reads them
        Field store = QNextServer.class.getDeclaredField("resourceStore");
        store.setAccessible(true);
        InstanceDataMonitor reloaded = new InstanceDataMonitor(alice);
        Method restore = InstanceDataMonitor.class.getDeclaredMethod("startWaiter");
        restore.setAccessible(true);
        restore.invoke(reloaded);
        store.set(alice, reloaded);
        assertNull("the type opens without asking after a restart", view(api, "four.txt", 2));

        SkinDialog reset = view(api, "five.png", 3);
        SwingUtilities.invokeAndWait(() -> {
            button(reset, "CONFIRM_VIEW.reset").doClick();
            reset.dispose();
        });
        assertNotNull("after Ask for all types the type asks again", view(api, "six.txt", 3));
    }

    /** Asks to view the file; the question that shows, or null once the opener has that many files. */
    private SkinDialog view(Object api, String name, int openedBefore) throws Exception {
        Method confirm = api.getClass().getMethod("confirmView", File.class);
        SwingUtilities.invokeLater(() -> {
            try {
                confirm.invoke(api, new File(folder.getRoot(), name));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        for (int i = 0; i < 600 && opened.size() == openedBefore; i++) {
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w instanceof SkinDialog && w.isShowing() && ((SkinDialog) w).getSkinContentPane().findComponent("CONFIRM_VIEW.open") != null)
                    return (SkinDialog) w;
            Thread.sleep(100);
        }
        assertEquals(new File(folder.getRoot(), name).getAbsolutePath(), opened.get(openedBefore));
        return null;
    }

    private static AbstractButton button(SkinDialog dialog, String id) {
        return (AbstractButton) dialog.getSkinContentPane().findComponent(id).getBaseComponent();
    }
}
