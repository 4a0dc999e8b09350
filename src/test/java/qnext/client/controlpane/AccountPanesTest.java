/*
 * Drives the Add account and Edit account pages of a real control panel built on a started core,
 * and is skipped when no display is present. Each test first makes a click that is refused. The
 * click lands in a window where the click's worker re-enables the button from its own thread while
 * the event thread handles a state change. The test checks that the button ends up enabled, then
 * does the real action and polls for its effect. The panel helper links client and core before
 * building the panel, and save reactivates the last edit page on every call before returning its
 * button.
 */
package qnext.client.controlpane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.SkinControlPanel;
import com.zalrelix.skin.SkinWindow;

import java.awt.GraphicsEnvironment;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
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
import qnext.client.user.Account;
import qnext.client.zone.PeerCores;

/** Account, Add account and Edit account: each pane's button comes back after a refused try, and an edited password stays. */
public class AccountPanesTest {
    private TemporaryFolder folder = new TemporaryFolder();
    private PeerCores cores = new PeerCores(folder);

    /**
     * Outer rule first: the temporary folder exists before PeerCores uses it and is deleted only
     * after the cores' rule has finished.
     */
    @Rule
    public RuleChain rules = RuleChain.outerRule(folder).around(cores);

    @Test
    public void afterAWronglyFormattedIdTheRightOneAddsTheAccount() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        QNextServer alice = cores.start("alice");
        // Registers a second account through the server layer and takes its numeric uid from the
        // reply's data; this is later typed in as the valid ID.
        int bob = ((Integer) alice.serverLayer.accountRegister("bob", "bob-secret").getData()).intValue();
        SkinControlPanel panel = panel(alice, "ADD_ACCOUNT");
        SkinWindow pane = panel.getSkinContentPane();
        JTextComponent id = (JTextComponent) pane.findComponent("ADD_ACCOUNT.account").getBaseComponent();
        AbstractButton add = (AbstractButton) pane.findComponent("ADD_ACCOUNT.add").getBaseComponent();

        // Three letters are not a numeric ID, so the click is refused with the format message
        // asserted below.
        PeerCores.edt(() -> { id.setText("abc"); return null; });
        clickAsTheWorkerEnds(add);
        // Whatever order the worker and the event thread ran in, the button must end up enabled.
        assertTrue(add.isEnabled());
        assertEquals("Invalid format for an account name.", ((InstanceLabel) pane.findComponent("ControlPanel.Status")).getText());

        // Typing and clicking in one event-thread task keeps them in order; the numeric uid passes
        // the format check.
        PeerCores.edt(() -> { id.setText(Integer.toString(bob)); add.doClick(); return null; });
        // Polls up to 300 times 100 ms, about 30 seconds, for the account to appear among alice's
        // accounts.
        for (int i = 0; i < 300 && alice.getAccounts().findZoneById(bob) == null; i++) Thread.sleep(100);
        assertNotNull(alice.getAccounts().findZoneById(bob));
        // Disposed on the event thread, like every other touch of the panel.
        SwingUtilities.invokeAndWait(() -> panel.dispose());
    }

    @Test
    public void anEditedPasswordStaysThroughTheNextSave() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        QNextServer alice = cores.start("alice");
        Account account = alice.getAccounts().getActiveAccount();
        // A known password is set before the panel is built, so the edit can be checked against a
        // changed one.
        account.setPassword("alice-secret");
        SkinControlPanel panel = panel(alice, "EDIT_ACCOUNT");
        SkinWindow pane = panel.getSkinContentPane();
        JTextComponent password1 = (JTextComponent) pane.findComponent("CREATE_ACCOUNT.password1").getBaseComponent();
        JTextComponent password2 = (JTextComponent) pane.findComponent("CREATE_ACCOUNT.password2").getBaseComponent();

        // a confirmation that differs is refused at once, and Save can be pressed again
        PeerCores.edt(() -> { password1.setText("changed-secret"); password2.setText("other-secret"); return null; });
        clickAsTheWorkerEnds(save(panel));
        assertTrue(save(panel).isEnabled());

        PeerCores.edt(() -> { password2.setText("changed-secret"); return null; });
        // Two saves in a row: the second must not undo the first's password. Each waits up to
        // about 30 seconds for Save to come back enabled.
        for (int saves = 0; saves < 2; saves++) {
            AbstractButton save = save(panel);
            PeerCores.edt(() -> { save.doClick(); return null; });
            for (int i = 0; i < 300 && !save.isEnabled(); i++) Thread.sleep(100);
        }
        // Logging in with the edited password through the server layer must give status 1 after
        // both saves.
        assertEquals(1, alice.serverLayer.accountLogin(account.getUid(), "changed-secret", alice.isProxyRequired(), new ArrayList(), alice.getConfigStore().getLocale()).getStatus());
        SwingUtilities.invokeAndWait(() -> panel.dispose());
    }

    /**
     * Builds and initializes the control panel on the event thread with the given page active,
     * asserting that activation succeeds. Before that it sets the core's client reference and, by
     * reflection, the client's private core field, so each side points at the other before any
     * pane code runs.
     */
    private static SkinControlPanel panel(QNextServer core, String page) throws Exception {
        core.qnextClient = core.client;
        java.lang.reflect.Field window = Qnext.class.getDeclaredField("core");
        window.setAccessible(true);
        window.set(core.client, core);
        return PeerCores.edt(() -> {
            SkinControlPanel p = new SkinControlPanel(core.skin, null, "CONTROL.PANEL", false, null);
            p.initialize();
            p.setAccessibleState(8);
            assertTrue(p.activateRequest(page));
            return p;
        });
    }

    /** The Save button of the edit pane's last page, shown. */
    private static AbstractButton save(SkinControlPanel panel) throws Exception {
        // The page is reactivated on each call, so the button returned is the one on the page now
        // shown.
        assertTrue(panel.activateRequest("EDIT_ACCOUNT_5"));
        return (AbstractButton) panel.getSkinContentPane().findComponent("CREATE_ACCOUNT.create").getBaseComponent();
    }

    /**
     * Clicks the button, whose worker ends at once. The event thread's state change of the clicked
     * button runs while the worker, giving the button back from its own thread, has enabled the
     * button but not yet its model.
     */
    private static void clickAsTheWorkerEnds(AbstractButton button) throws Exception {
        // The between latch opens once the worker has fired its enabled change; the disabled latch
        // opens once the event thread has answered with its own change.
        CountDownLatch between = new CountDownLatch(1), disabled = new CountDownLatch(1);
        Thread[] worker = new Thread[1];
        PropertyChangeListener listener = e -> {
            try {
                // Only the first enabled change from a thread other than the event thread counts.
                // It records that thread and holds it until the event thread has acted or five
                // seconds pass.
                if (!SwingUtilities.isEventDispatchThread() && worker[0] == null) {
                    worker[0] = Thread.currentThread();
                    between.countDown();
                    disabled.await(5, TimeUnit.SECONDS);
                } else if (SwingUtilities.isEventDispatchThread() && between.getCount() == 0 && disabled.getCount() == 1) {
                    disabled.countDown();
                    worker[0].join(5000);
                }
            } catch (InterruptedException x) {
                // Rethrown unchecked because a property change listener cannot throw checked
                // exceptions.
                throw new RuntimeException(x);
            }
        };
        button.addPropertyChangeListener("enabled", listener);
        // The click runs on the event thread. The test thread then waits up to three seconds for
        // the worker to be held.
        PeerCores.edt(() -> { button.doClick(); return null; });
        between.await(3, TimeUnit.SECONDS);
        // Fires each of the model's change listeners by hand on the event thread; this is the
        // state change that must land inside the window.
        PeerCores.edt(() -> {
            for (ChangeListener l : ((DefaultButtonModel) button.getModel()).getChangeListeners())
                l.stateChanged(new ChangeEvent(button.getModel()));
            return null;
        });
        // Waits up to 50 times 100 ms for the button to come back; the caller asserts the outcome.
        for (int i = 0; i < 50 && !button.isEnabled(); i++) Thread.sleep(100);
        // Removed so that later clicks on the same button are not held.
        button.removePropertyChangeListener("enabled", listener);
    }
}
