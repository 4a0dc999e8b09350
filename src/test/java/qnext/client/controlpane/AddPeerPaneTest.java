/*
 * Builds bob's control panel on the Add friend page and checks two things. First, a refused,
 * wrongly formatted ID leaves Add usable, even when the adding thread re-enables the button while
 * the event thread handles a state change. Second, alice's numeric ID then adds her as bob's
 * friend. Two latches on the button's enabled property force the timing, and the event thread
 * itself stays blocked until the adding thread is held.
 */
package qnext.client.controlpane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.SkinControlPanel;
import com.zalrelix.skin.SkinWindow;

import java.awt.GraphicsEnvironment;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.DefaultButtonModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.Qnext;
import qnext.client.server.QNextServer;
import qnext.client.zone.PeerCores;

/** Friends, Add friend: after a wrongly formatted ID, Add can be pressed again and adds the friend. */
public class AddPeerPaneTest {
    private TemporaryFolder folder = new TemporaryFolder();
    private PeerCores cores = new PeerCores(folder);

    /**
     * The folder rule sits outside the cores' rule, so it is set up first and torn down last.
     */
    @Rule
    public RuleChain rules = RuleChain.outerRule(folder).around(cores);

    @Test
    public void afterAWronglyFormattedIdTheRightOneAddsTheFriend() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        QNextServer alice = cores.start("alice");
        QNextServer bob = cores.start("bob");
        // Sets the private user tree of bob's client to his contact list by reflection before the
        // panel is built.
        java.lang.reflect.Field users = Qnext.class.getDeclaredField("userTree");
        users.setAccessible(true);
        users.set(bob.client, PeerCores.contactList(bob));
        SkinControlPanel panel = PeerCores.edt(() -> {
            SkinControlPanel p = new SkinControlPanel(bob.skin, null, "CONTROL.PANEL", false, null);
            p.initialize();
            p.setAccessibleState(8);
            assertTrue(p.activateRequest("ADD_PEER"));
            return p;
        });
        SkinWindow pane = panel.getSkinContentPane();
        JTextComponent id = (JTextComponent) pane.findComponent("ADD_PEER.account").getBaseComponent();
        AbstractButton add = (AbstractButton) pane.findComponent("ADD_PEER.add").getBaseComponent();
        InstanceLabel status = (InstanceLabel) pane.findComponent("ControlPanel.Status");

        // The event thread's state change of the clicked button runs while the ended add, when it
        // gives Add back from its own thread, has enabled the button but not yet its model.
        CountDownLatch between = new CountDownLatch(1), disabled = new CountDownLatch(1);
        Thread[] adder = new Thread[1];
        add.addPropertyChangeListener("enabled", e -> {
            try {
                // The first enabled change off the event thread is the ended add. It is recorded
                // and held for up to five seconds.
                if (!SwingUtilities.isEventDispatchThread() && adder[0] == null) {
                    adder[0] = Thread.currentThread();
                    between.countDown();
                    disabled.await(5, TimeUnit.SECONDS);
                } else if (SwingUtilities.isEventDispatchThread() && between.getCount() == 0 && disabled.getCount() == 1) {
                    disabled.countDown();
                    adder[0].join(5000);
                }
            } catch (InterruptedException x) {
                throw new RuntimeException(x);
            }
        });
        // Typing, clicking, waiting for the add to be held and firing the model's change listeners
        // all run in one event-thread task. The state change therefore runs only after the add is
        // held, unless the two-second wait runs out.
        PeerCores.edt(() -> {
            id.setText("abc");
            add.doClick();
            between.await(2, TimeUnit.SECONDS);
            for (ChangeListener l : ((DefaultButtonModel) add.getModel()).getChangeListeners())
                l.stateChanged(new ChangeEvent(add.getModel()));
            return null;
        });
        // Polls up to about five seconds for Add to be enabled again.
        for (int i = 0; i < 50 && !add.isEnabled(); i++) Thread.sleep(100);
        assertTrue(add.isEnabled());
        assertEquals("Invalid format for an account name.", status.getText());

        PeerCores.edt(() -> {
            // alice's active uid is a correctly formatted ID.
            id.setText(Integer.toString(alice.getActiveUid()));
            add.doClick();
            return null;
        });
        // Polls up to about 30 seconds until PeerCores.nodeOf(bob, alice) returns a node.
        for (int i = 0; i < 300 && PeerCores.nodeOf(bob, alice) == null; i++) Thread.sleep(100);
        assertNotNull(PeerCores.nodeOf(bob, alice));
        SwingUtilities.invokeAndWait(() -> panel.dispose());
    }
}
