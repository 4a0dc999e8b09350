package qnext.external.services.sphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.SkinApplication;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;
import qnext.client.Qnext;
import qnext.client.implement.PeerService;
import qnext.client.server.QNextServer;
import qnext.client.user.Account;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.ServiceConnection;
import qnext.client.user.Zone;
import qnext.client.zone.PeerCores;
import qnext.client.zone.ZoneContext;

/**
 * A friend joins a photo zone as the program does it: the friend's core loads the client of the
 * build's sphoto.jar (PLPHTCLNT), which asks the host's photo server for the shared albums and
 * lists them in its album list.
 */
public class PhotoFriendTest {
    TemporaryFolder folder = new TemporaryFolder();
    private PeerCores cores = new PeerCores(folder);

    @Rule
    public RuleChain rules = RuleChain.outerRule(folder).around(cores);

    Qnext window;
    /** The owner's core, hosting the zone, and the friend's. */
    QNextServer host, guest;
    private ZoneContext context;
    private Zone zone;
    private File beach, hills;
    /** The size of the zone's page: 471x284 in the program's first window (720x520). */
    private Dimension page = new Dimension(900, 640);

    private File photo(String name, int width, int height) throws Exception {
        File file = folder.newFile(name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** The host's zone shares the album Trips of two photos; the friend opens it in a window. */
    void joinTheZone() throws Exception {
        beach = photo("beach.png", 1600, 1200);
        hills = photo("hills.png", 200, 100);
        host = cores.start("host", "sphoto.jar", "transfer.jar");
        guest = cores.start("guest", "sphoto.jar", "transfer.jar");
        zone = hostZone("Photos", host.getAccounts().getActiveAccount().getZoneList().allocateId(), 40, album("Trips", 40));
        cores.befriend(host, guest);
        PeerCores.nodeOf(host, guest).details.addId(zone.getUid(), false);

        window = (Qnext) sun.reflect.ReflectionFactory.getReflectionFactory()
            .newConstructorForSerialization(Qnext.class, SkinApplication.class.getConstructor()).newInstance();
        context = new ZoneContext(guest, host.getActiveUid(), zone.getUid(), zone.getName(), null);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    window.initializeSkin(guest.skin, null, "Default.Sample", false, false);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                guest.qnextClient = window;
                window.getContentPane().add(context.getZonePanel(), 0);
                context.getZonePanel().setBounds(0, 0, page.width, page.height);
                window.setSize(900, 640);
                window.setVisible(true);
            }
        });
        context.initialize(true, null);
    }

    /** The album of the name holding the two photos, beach.png its cover; its items' DUIDs follow the id. */
    private String album(String name, int id) {
        return "<Album DUID=\"" + (id + 2) + "\" name=\"" + name + "\" cover=\"" + (id + 3) + "\" version=\"0\">"
            + "<Image DUID=\"" + (id + 3) + "\" name=\"beach.png\" url=\"" + beach.getPath() + "\" version=\"0\"/>"
            + "<Image DUID=\"" + (id + 4) + "\" name=\"hills.png\" url=\"" + hills.getPath() + "\" version=\"0\"/></Album>";
    }

    /** The owner's photo zone of the name and uid, sharing the album given, added to the owner's zones and started; its ids follow the id. */
    private Zone hostZone(String name, int uid, int id, String album) throws Exception {
        Account account = host.getAccounts().getActiveAccount();
        Zone zone = new Zone();
        zone.setName(name);
        zone.setUid(uid);
        ServiceConnection service = new ServiceConnection(host, zone);
        service.setName("Photo Sharing");
        service.setClientName("PLPHTCLNT");
        service.setLocalId(1);
        service.setServerData("<Configuration zoneSearchCacheId=\"" + (id + 38) + "\"><Album DUID=\"" + (id + 1) + "\" name=\"Shared\" version=\"0\">"
            + album + "</Album></Configuration>");
        PeerService photos = host.createPeerService("PLPHTSRV");
        service.setService(photos);
        // the version of the zone's client, as the new-zone wizard gives it
        service.setClientVersion(photos.getClientVersion());
        zone.addService(service);
        account.getZoneList().addZone(zone);
        host.sessionRegistry.findSession(host.getConfigStore().getPort()).refreshPeers();
        zone.startServices();
        return zone;
    }

    @After
    public void leaveTheZone() {
        if (null != context) {
            context.close();
        }
        if (null != window) {
            window.dispose();
        }
    }

    @Test
    public void theFriendSeesTheSharedAlbum() throws Exception {
        joinTheZone();
        // the album list names the shared album
        assertNotNull(waitFor(() -> find(window, JComboBox.class,
            albums -> 0 < albums.getItemCount() && "Trips".equals(String.valueOf(albums.getItemAt(0))))));
        // the viewer has its room (its name label lies inside it) and names the album's cover photo
        assertNotNull(waitFor(() -> find(window, InstanceLabel.class,
            name -> "beach.png".equals(name.getText()) && 0 <= name.getY())));
    }

    @Test(timeout = 300000)
    public void theFriendStepsThroughTheAlbum() throws Exception {
        joinTheZone();
        assertNotNull(waitFor(() -> find(window, InstanceLabel.class, name -> "beach.png".equals(name.getText()))));
        // Next, clicked on the event thread, shows the album's other photo; Previous comes back
        click("Next photo");
        assertNotNull(waitFor(() -> find(window, InstanceLabel.class, name -> "hills.png".equals(name.getText()))));
        click("Previous photo");
        assertNotNull(waitFor(() -> find(window, InstanceLabel.class, name -> "beach.png".equals(name.getText()))));
    }

    @Test(timeout = 300000)
    public void theFriendZoomsThePhoto() throws Exception {
        joinTheZone();
        // the photo comes smaller than its actual size; best fit fits it again to the viewer's
        // size then, which may have changed since the first display
        InstanceLabel zoom = waitFor(() -> find(window, InstanceLabel.class, label -> label.getText().matches("[1-9][0-9]?%")));
        assertNotNull(zoom);
        click("Actual size");
        assertNotNull(waitFor(() -> "100%".equals(zoom.getText()) ? zoom : null));
        click("Best fit");
        assertNotNull(waitFor(() -> zoom.getText().matches("[1-9][0-9]?%") ? zoom : null));
    }

    @Test(timeout = 300000)
    public void theFriendViewsThePhotoAlone() throws Exception {
        joinTheZone();
        focusTheFirstThumbnail();
        // the photo alone in a window of its own, the (black) photo filling its middle (near black where scaled); closed, and opened again
        for (int i = 0; i < 2; i++) {
            click("View the photo alone");
            JDialog view = waitFor(() -> shown(dialog -> null != find(dialog, InstanceLabel.class, title -> "Photo".equals(title.getText()))
                && 0 == (0xe0e0e0 & paint(dialog).getRGB(dialog.getWidth() / 2, dialog.getHeight() / 2))));
            assertNotNull(view);
            click(view, "Close");
            assertNotNull(waitFor(() -> view.isShowing() ? null : view));
        }
    }

    @Test(timeout = 300000)
    public void atTheProgramsFirstWindowSizeTheViewerShowsItsAlbumBarOverARowOfThumbnails() throws Exception {
        page = new Dimension(471, 284);
        joinTheZone();
        final JPanel thumbnails = waitFor(() -> find(window, JPanel.class,
            panel -> panel.getClass().getName().endsWith(".ThumbnailPanel") && 1 < panel.getComponentCount() && 0 < panel.getComponent(1).getHeight()));
        assertNotNull(thumbnails);
        // under the photo, the bar's label, album and buttons are whole (each as wide as its text
        // needs), and so are the thumbnails of the album's two photos
        assertEquals("Album: Trips View Show - + Thumbs Details, 2 thumbnails", PeerCores.edt(() -> {
            AbstractButton details = find(window, AbstractButton.class, button -> "Details".equals(button.getText()));
            String shown = "";
            for (Component part : details.getParent().getComponents()) {
                boolean whole = part.isShowing() && part.getBounds().getSize().equals(((JComponent) part).getVisibleRect().getSize());
                if (whole && part instanceof InstanceLabel) {
                    shown += ((InstanceLabel) part).getText() + " ";
                } else if (whole && part instanceof JComboBox) {
                    shown += ((JComboBox) part).getSelectedItem() + " ";
                } else if (whole && part instanceof AbstractButton && part.getWidth() >= part.getPreferredSize().width) {
                    shown += ((AbstractButton) part).getText() + " ";
                }
            }
            int wholeThumbnails = 0;
            for (Component thumbnail : thumbnails.getComponents()) {
                wholeThumbnails += thumbnail.getSize().equals(((JComponent) thumbnail).getVisibleRect().getSize()) ? 1 : 0;
            }
            return shown.trim() + ", " + wholeThumbnails + " thumbnails";
        }));
    }

    /** The album's thumbnails (the plug-in's own ThumbnailPanel); a press and release on the first focuses it. */
    void focusTheFirstThumbnail() throws Exception {
        final JPanel thumbnails = waitFor(() -> find(window, JPanel.class,
            panel -> panel.getClass().getName().endsWith(".ThumbnailPanel") && 1 < panel.getComponentCount()));
        assertNotNull(thumbnails);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Component first = thumbnails.getComponent(0);
                int x = first.getX() + first.getWidth() / 2, y = first.getY() + first.getHeight() / 2;
                for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                    thumbnails.dispatchEvent(new MouseEvent(thumbnails, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
                }
            }
        });
    }

    @Test(timeout = 300000)
    public void theFriendPlaysTheSlideShow() throws Exception {
        joinTheZone();
        assertNotNull(waitFor(() -> find(window, InstanceLabel.class, name -> "beach.png".equals(name.getText()))));
        click("Slide show");
        JDialog show = waitFor(() -> shown(dialog -> null != find(dialog, InstanceLabel.class, name -> "beach.png (1/2)".equals(name.getText()))));
        assertNotNull(show);
        // played, the show steps to the album's other photo by itself; paused and closed
        click(show, "Play");
        assertNotNull(waitFor(() -> find(show, InstanceLabel.class, name -> "hills.png (2/2)".equals(name.getText()))));
        click(show, "Pause");
        assertNotNull(waitFor(() -> find(show, AbstractButton.class, play -> "Play".equals(play.getText()) && play.isEnabled())));
        click(show, "Close");
        assertNotNull(waitFor(() -> show.isShowing() ? null : show));
    }

    @Test(timeout = 300000)
    public void theViewersShowStillWorksOnceAPhotosPropertiesWereOpened() throws Exception {
        joinTheZone();
        focusTheFirstThumbnail();
        // the thumbnail's menu (a right press on it): Properties, shown and closed
        JPanel thumbnails = find(window, JPanel.class, panel -> panel.getClass().getName().endsWith(".ThumbnailPanel"));
        SwingUtilities.invokeAndWait(() -> thumbnails.dispatchEvent(new MouseEvent(thumbnails, MouseEvent.MOUSE_PRESSED,
            System.currentTimeMillis(), 0, 20, 20, 1, true, MouseEvent.BUTTON3)));
        JMenuItem item = waitFor(() -> {
            for (Window shown : Window.getWindows()) {
                JMenuItem found = find(shown, JMenuItem.class, menu -> "Properties".equals(menu.getText()) && menu.isShowing());
                if (null != found) {
                    return found;
                }
            }
            return null;
        });
        assertNotNull(item);
        SwingUtilities.invokeLater(item::doClick);
        JDialog properties = waitFor(() -> shown(dialog -> null != find(dialog, JTable.class, table -> 0 < table.getRowCount())));
        assertNotNull(properties);
        // the window takes a real click, and its Close button (beside the title bar's x) closes it
        org.junit.Assert.assertTrue(properties.isEnabled());
        AbstractButton close = find(properties, AbstractButton.class, button -> "Close".equals(button.getText()));
        SwingUtilities.invokeLater(close::doClick);
        assertNotNull(waitFor(() -> properties.isShowing() ? null : properties));
        // the viewer's Show opens a slide show of its photos
        click("Slide show");
        assertNotNull(waitFor(() -> shown(dialog -> null != find(dialog, InstanceLabel.class, name -> "beach.png (1/2)".equals(name.getText())))));
    }

    @Test(timeout = 300000)
    public void theFriendSeesTheDetails() throws Exception {
        joinTheZone();
        AbstractButton details = waitFor(() -> find(window, AbstractButton.class, button -> "Details".equals(button.getText()) && button.isShowing()));
        assertNotNull(details);
        SwingUtilities.invokeLater(details::doClick);
        // the album's photos as rows, their names drawn by the table's own renderer
        assertNotNull(waitFor(() -> find(window, JTable.class, table -> table.isShowing() && 2 == table.getRowCount()
            && "beach.png".equals(((JLabel) table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0)).getText()))));
    }

    /**
     * The owner's Edit Zone (beach.png taken out, hills.png the cover) shows in the friend's open
     * window. The zone is made anew under its uid, which takes seconds in a session's first edit:
     * the window's connection, ended with the old zone, is turned away until the new one is there.
     */
    @Test(timeout = 300000)
    public void theOwnersEditReachesTheFriendsWindow() throws Exception {
        joinTheZone();
        assertNotNull(waitFor(() -> find(window, InstanceLabel.class, name -> "beach.png".equals(name.getText()))));
        // the old zone taken out, as the zone tree removes it
        ClientTreeNode root = host.getAccounts().getActiveAccount().getNodeTree().getRootNode();
        zone.stopServices();
        root.details.removeId(zone.getUid(), true);
        host.getAccounts().getActiveAccount().getZoneList().removeZone(zone);
        host.sessionRegistry.findSession(host.getConfigStore().getPort()).getPeerRegistry().findById(zone.getUid()).removeZone();
        host.applyNodeToZone(root, zone, true, false);
        Thread.sleep(3000);
        // made anew and shared with the friend again, as the wizard does it
        Zone edited = hostZone("Photos", zone.getUid(), 40, "<Album DUID=\"42\" name=\"Trips\" cover=\"44\" version=\"1\">"
            + "<Image DUID=\"44\" name=\"hills.png\" url=\"" + hills.getPath() + "\" version=\"0\"/></Album>");
        ClientTreeNode friend = PeerCores.nodeOf(host, guest);
        friend.details.setZone(edited.getUid(), false);
        host.applyNodeToZone(friend, edited, true, false);
        assertNotNull(waitFor(() -> null == find(window, InstanceLabel.class, name -> "beach.png".equals(name.getText()))
            ? find(window, InstanceLabel.class, name -> "hills.png".equals(name.getText())) : null));
    }

    @Test(timeout = 300000)
    public void aSecondPhotoZoneOpensBesideTheFirst() throws Exception {
        joinTheZone();
        assertNotNull(waitFor(() -> find(context.getZonePanel(), InstanceLabel.class, name -> "beach.png".equals(name.getText()))));
        // the owner's second photo zone, opened by the friend on a page of the same window after the first
        Zone tripB = hostZone("Trip B", host.getAccounts().getActiveAccount().getZoneList().allocateId(), 50, album("Trip B", 50));
        PeerCores.nodeOf(host, guest).details.addId(tripB.getUid(), false);
        ZoneContext second = new ZoneContext(guest, host.getActiveUid(), tripB.getUid(), tripB.getName(), null);
        SwingUtilities.invokeAndWait(() -> {
            context.getZonePanel().setVisible(false);
            window.getContentPane().add(second.getZonePanel(), 1);
            second.getZonePanel().setBounds(0, 0, 900, 640);
        });
        second.initialize(true, null);
        // its own album and cover photo; its Next steps its own viewer, not the first's
        assertNotNull(waitFor(() -> find(second.getZonePanel(), JComboBox.class,
            albums -> 0 < albums.getItemCount() && "Trip B".equals(String.valueOf(albums.getItemAt(0))))));
        assertNotNull(waitFor(() -> find(second.getZonePanel(), InstanceLabel.class, name -> "beach.png".equals(name.getText()))));
        click("Next photo");
        assertNotNull(waitFor(() -> find(second.getZonePanel(), InstanceLabel.class, name -> "hills.png".equals(name.getText()))));
        assertNotNull(find(context.getZonePanel(), InstanceLabel.class, name -> "beach.png".equals(name.getText())));
        // closed, it leaves the first one working
        second.close();
        SwingUtilities.invokeAndWait(() -> {
            window.getContentPane().remove(second.getZonePanel());
            context.getZonePanel().setVisible(true);
        });
        click("Next photo");
        assertNotNull(waitFor(() -> find(context.getZonePanel(), InstanceLabel.class, name -> "hills.png".equals(name.getText()))));
    }

    /** The shown dialog that passes the test, or null. */
    private static JDialog shown(Predicate<JDialog> test) {
        for (Window shown : Window.getWindows()) {
            if (shown instanceof JDialog && shown.isShowing() && test.test((JDialog) shown)) {
                return (JDialog) shown;
            }
        }
        return null;
    }

    /** The dialog as it is painted. */
    private static BufferedImage paint(JDialog dialog) {
        BufferedImage image = new BufferedImage(dialog.getWidth(), dialog.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        dialog.getRootPane().paint(graphics);
        graphics.dispose();
        return image;
    }

    /** Clicks the enabled button of the dialog with the tool tip or text, on the event thread. */
    private void click(JDialog dialog, String tip) throws Exception {
        final AbstractButton button = waitFor(() -> find(dialog, AbstractButton.class,
            found -> (tip.equals(found.getToolTipText()) || tip.equals(found.getText())) && found.isEnabled() && found.isShowing()));
        assertNotNull(button);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /** Clicks the enabled button of the tool tip, on the event thread. */
    void click(String tip) throws Exception {
        final AbstractButton button = waitFor(() -> find(window, AbstractButton.class,
            found -> tip.equals(found.getToolTipText()) && found.isEnabled() && found.isShowing()));
        assertNotNull(button);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /** The first component of the type in the container that passes the test. */
    static <T> T find(Container container, Class<T> type, Predicate<T> test) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The condition's answer, checked on the event thread until it has one (three minutes at most). */
    static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int i = 0; i < 1800; i++) {
            FutureTask<T> check = new FutureTask<T>(condition);
            SwingUtilities.invokeAndWait(check);
            T result = check.get();
            if (null != result) {
                return result;
            }
            Thread.sleep(100);
        }
        return null;
    }
}
