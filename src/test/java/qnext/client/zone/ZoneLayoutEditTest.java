/*
 * The test checks a ZoneContext editing an own zone of two services: selections are moved, removed
 * and hidden, and REVERT undoes each change made since the last SAVE, which makes the current
 * layout the new baseline.
 */
package qnext.client.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.security.PublicKey;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import qnext.client.dialog2.InstanceContentPane;
import qnext.client.server.QNextServer;
import qnext.client.user.ServiceConnection;
import qnext.client.user.Zone;

/**
 * The layout of an own zone: its services are moved, removed and hidden, and saved or reverted.
 */
public class ZoneLayoutEditTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Adds a named service with its anchor rectangle to the zone and returns it so the test can
     * read its anchor later.
     */
    private static ServiceConnection addService(QNextServer core, Zone zone, String name, int id, Rectangle anchor) {
        ServiceConnection service = new ServiceConnection(core, zone);
        service.setName(name);
        service.setLocalId(id);
        service.setAnchor(anchor);
        zone.addService(service);
        return service;
    }

    @Test
    public void movesAndRemovalsAreRevertedUntilSaved() throws Exception {
        // A core that is only constructed, never started, with its home in the temporary folder.
        QNextServer core = new QNextServer(null, new PublicKey[0], folder.getRoot().getPath() + "/", new File("classes").getPath());
        Zone zone = new Zone();
        zone.setName("Games");
        zone.setUid(100);
        ServiceConnection board = addService(core, zone, "Board", 1, new Rectangle(0, 0, 70, 100));
        ServiceConnection chat = addService(core, zone, "Chat", 2, new Rectangle(70, 0, 30, 100));

        ZoneContext layout = new ZoneContext(core, zone);
        // The content panel holds one pane per service, in the order the services were added.
        InstanceContentPane boardPane = (InstanceContentPane) layout.getContentPanel().getComponent(0);
        InstanceContentPane chatPane = (InstanceContentPane) layout.getContentPanel().getComponent(1);
        assertEquals(board, boardPane.getConfigurationData());

        layout.select(boardPane, false);
        // false replaces the selection and true adds to it, so both panes are selected.
        layout.select(chatPane, true);
        assertEquals(2, layout.getSelection().getSelectedCount());
        // A move keeps every selected service inside the zone.
        layout.moveSelection(10, 0);
        // Board's x goes from 0 to 10, while Chat stays at x 70, its right edge at 70 + 30 = 100.
        assertEquals(new Rectangle(10, 0, 70, 100), board.getAnchor());
        assertEquals(new Rectangle(70, 0, 30, 100), chat.getAnchor());
        assertTrue(layout.isModified());

        // Replaces the selection with Chat alone, so the removal below removes only Chat.
        layout.select(chatPane, false);
        layout.performAction(ZoneContext.ACTION_REMOVE);
        assertEquals(1, zone.getServiceCount());
        assertEquals(1, layout.getContentPanel().getComponentCount());

        // Brings back the removed Chat and Board's anchor at x 0, and clears the modified flag.
        layout.performAction(ZoneContext.ACTION_REVERT);
        assertEquals(2, zone.getServiceCount());
        assertEquals(new Rectangle(0, 0, 70, 100), board.getAnchor());
        assertFalse(layout.isModified());

        layout.select(boardPane, false);
        layout.moveSelection(20, 0);
        // After the save, x 20 is the state that later reverts return to.
        layout.performAction(ZoneContext.ACTION_SAVE);
        assertFalse(layout.isModified());
        layout.performAction(ZoneContext.ACTION_HIDE);
        assertEquals(1, layout.getSelection().getHiddenCount());
        // Revert unhides the service and leaves the saved x 20 in place.
        layout.performAction(ZoneContext.ACTION_REVERT);
        assertEquals(new Rectangle(20, 0, 70, 100), board.getAnchor());
        assertEquals(0, layout.getSelection().getHiddenCount());
    }
}
