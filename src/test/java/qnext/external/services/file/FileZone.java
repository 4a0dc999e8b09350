package qnext.external.services.file;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import com.zalrelix.common.dialog.util.FileInfo;

import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinApplication;
import com.zalrelix.skin.SkinWindow;

import qnext.client.implement.PeerService;

import qnext.client.Qnext;
import qnext.client.server.QNextServer;
import qnext.client.user.ServiceConnection;
import qnext.client.user.Zone;
import qnext.client.zone.PeerCores;
import qnext.client.zone.ZoneContext;
import qnext.gui.ZoneTree;
import qnext.external.services.file.configurator.table.VirtualFolderRow;
import qnext.wizard.newzone.NewZoneWizard;

/**
 * File sharing zones between cores on this machine: each core loads the build's file.jar (the
 * zone's server, client and configuration plug-ins) and transfer.jar, each through its own loader
 * as the program loads its plug-ins. The member's explorer window is found by its skin ids.
 */
public class FileZone {
    static QNextServer start(PeerCores cores, String name) throws Exception {
        return cores.start(name, "file.jar", "transfer.jar", "commondialogs.jar");
    }

    /**
     * The folder on the member's side that the host's file transfer plug-in sends one of the files
     * into; null when it sends none.
     */
    static String sending(QNextServer host, QNextServer member, File... files) throws Exception {
        Object transfer = host.findNodeMenuByName("File Transfer").getPeerNodeAPI();
        Object event = null;
        for (int i = 0; i < 600 && event == null; i++, Thread.sleep(100))
            for (File file : files)
                if (event == null)
                    event = transfer.getClass().getMethod("findAbsoluteEvent", int.class, String.class, boolean.class)
                            .invoke(transfer, member.getActiveUid(), file.getPath(), false);
        return event == null ? null : (String) event.getClass().getMethod("getDestinationPath").invoke(event);
    }

    /** The host's plug-in ends its send of the file to the member with the status (11 done, 10 failed). */
    static void sent(QNextServer host, QNextServer member, File file, int status) throws Exception {
        Object transfer = host.findNodeMenuByName("File Transfer").getPeerNodeAPI();
        Object event = transfer.getClass().getMethod("findAbsoluteEvent", int.class, String.class, boolean.class)
                .invoke(transfer, member.getActiveUid(), file.getPath(), false);
        event.getClass().getMethod("setStatus", int.class).invoke(event, status);
    }

    /** The host's plug-in has sent bytes of the file to the member, at bps bytes a second, as its sending worker reports each part. */
    static void progress(QNextServer host, QNextServer member, File file, long bytes, int bps) throws Exception {
        Object transfer = host.findNodeMenuByName("File Transfer").getPeerNodeAPI();
        Object event = transfer.getClass().getMethod("findAbsoluteEvent", int.class, String.class, boolean.class)
                .invoke(transfer, member.getActiveUid(), file.getPath(), false);
        java.lang.reflect.Method progress = event.getClass().getDeclaredMethod("setProgress", long.class, int.class);
        progress.setAccessible(true);
        progress.invoke(event, bytes, bps);
    }

    /** Whether the host's plug-in holds its send of the file to the member (paused on the host's side). */
    static boolean paused(QNextServer host, QNextServer member, File file) throws Exception {
        Object transfer = host.findNodeMenuByName("File Transfer").getPeerNodeAPI();
        Object event = transfer.getClass().getMethod("findAbsoluteEvent", int.class, String.class, boolean.class)
                .invoke(transfer, member.getActiveUid(), file.getPath(), false);
        return (Boolean) event.getClass().getMethod("getLocalPause").invoke(event);
    }

    /** The folder that the tag names in the paths of the files the core's plug-in receives from the peer. */
    static String virtual(QNextServer core, QNextServer peer, String tag) throws Exception {
        Object transfer = core.findNodeMenuByName("File Transfer").getPeerNodeAPI();
        return (String) transfer.getClass().getMethod("getVirtual", int.class, String.class)
                .invoke(transfer, peer.getActiveUid(), tag);
    }

    /**
     * The owner makes a zone of that name with File > New Zone: the wizard's file sharing page shares
     * the folder, picked in its folder tree, with upload and overwrite allowed or not.
     */
    static Zone create(QNextServer owner, String name, File shared, boolean upload, boolean overwrite) throws Exception {
        window(owner);
        return wizard(owner, null, name, shared, upload, overwrite);
    }

    /** The owner's File > Edit Zone: the wizard's file sharing page gives the shared folder its rights anew. */
    static Zone edit(QNextServer owner, Zone zone, boolean upload, boolean overwrite) throws Exception {
        // the owner's skin is the current one while its wizard runs, as in the owner's program
        java.lang.reflect.Field current = com.zalrelix.skin.Skin.class.getDeclaredField("currentSkin");
        current.setAccessible(true);
        Object before = current.get(null);
        current.set(null, owner.skin);
        try {
            return wizard(owner, zone, zone.getName(), null, upload, overwrite);
        } finally {
            current.set(null, before);
        }
    }

    private static Zone wizard(final QNextServer owner, final Zone editing, final String name, File shared, boolean upload, boolean overwrite) throws Exception {
        final NewZoneWizard[] wizard = new NewZoneWizard[1];
        // as the main menu's File > New Zone and File > Edit Zone do
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                wizard[0] = new NewZoneWizard(owner, owner.skin, null, editing);
                wizard[0].show();
                wizard[0].dispose();
            }
        });
        for (int i = 0; i < 600 && wizard[0] == null; i++) Thread.sleep(100);
        final SkinWindow steps = wizard[0].getSkinFrame().getSkinContentPane();
        final JList services = (JList) find(steps, "ZONE_WIZARD.main.0");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // the zone edited keeps its service selected
                for (int i = 0; i < services.getModel().getSize() && null == editing; i++)
                    if ("PLFTSRV".equals(((PeerService) services.getModel().getElementAt(i)).getIdentification()))
                        services.setSelectedIndex(i);
            }
        });
        press(steps, "WIZARD.next");
        final JTable table = (JTable) find(steps, "FileShare.Config.Table.0");
        if (null != shared) {
            select((JTree) descendant((Container) find(steps, "FileShare.Config.FolderPanel.0"), JTree.class), shared);
            press(steps, "FileShare.Config.Share.0");
        }
        final Boolean allowed = Boolean.valueOf(upload), replace = Boolean.valueOf(overwrite);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                table.setValueAt(allowed, 0, table.convertColumnIndexToView(VirtualFolderRow.COLUMN_UPLOAD));
                table.setValueAt(replace, 0, table.convertColumnIndexToView(VirtualFolderRow.COLUMN_OVERWRITE));
            }
        });
        press(steps, "WIZARD.next");
        find(steps, "ZONE_WIZARD.support.0");
        press(steps, "WIZARD.next");
        final JTextComponent zoneName = (JTextComponent) find(steps, "ZONE_WIZARD.name.0");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                zoneName.setText(name);
            }
        });
        press(steps, "WIZARD.next");
        find(steps, "ZONE_WIZARD.friends.0");
        press(steps, "WIZARD.finish");
        return owner.getAccounts().getActiveAccount().getZoneList().getZoneByName(name);
    }

    /** The main window of the core, with the zone tree it makes where its skin shows none. */
    private static Qnext window(final QNextServer core) throws Exception {
        final Qnext window = (Qnext) sun.reflect.ReflectionFactory.getReflectionFactory()
                .newConstructorForSerialization(Qnext.class, SkinApplication.class.getConstructor()).newInstance();
        final java.lang.reflect.Field tree = Qnext.class.getDeclaredField("localZoneTree");
        final java.lang.reflect.Field contacts = Qnext.class.getDeclaredField("userTree");
        tree.setAccessible(true);
        contacts.setAccessible(true);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    window.initializeSkin(core.skin, null, "Default.Sample", false, false);
                    tree.set(window, new ZoneTree(core, null, null, null, null));
                    // the contact list of a window with no skin tree names its friends plainly
                    contacts.set(window, new qnext.gui.contacts.ContactTree(core, null, null, null, null) {
                        public String getToolTip(qnext.client.user.ClientTreeNode node) {
                            return node.getName();
                        }
                    });
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        java.lang.reflect.Field server = Qnext.class.getDeclaredField("core");
        server.setAccessible(true);
        server.set(window, core);
        core.qnextClient = window;
        return window;
    }

    /** The user's clicks down the folder tree to the folder. */
    private static void select(final JTree tree, final File target) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                TreePath path = new TreePath(tree.getModel().getRoot());
                for (boolean found = true; found; ) {
                    found = false;
                    Object node = path.getLastPathComponent();
                    for (int i = 0; i < tree.getModel().getChildCount(node) && !found; i++) {
                        Object child = tree.getModel().getChild(node, i);
                        File file = ((FileInfo) ((DefaultMutableTreeNode) child).getUserObject()).getFile();
                        if (target.toPath().startsWith(file.toPath())) {
                            path = path.pathByAddingChild(child);
                            found = !target.equals(file);
                            tree.expandPath(path);
                        }
                    }
                }
                tree.setSelectionPath(path);
            }
        });
    }

    /** The component of the window with that id, once it shows enabled. */
    private static Component find(final SkinWindow window, final String id) throws Exception {
        Component found = null;
        for (int i = 0; i < 600 && found == null; i++) {
            found = PeerCores.edt(new Callable<Component>() {
                public Component call() {
                    InstanceQuery query = window.findComponent(id);
                    return query != null && query.getBaseComponent().isShowing() && query.getBaseComponent().isEnabled() ? query.getBaseComponent() : null;
                }
            });
            if (found == null) Thread.sleep(100);
        }
        if (found == null) throw new AssertionError(id + " does not show");
        return found;
    }

    private static Component descendant(Container parent, Class type) {
        for (Component child : parent.getComponents()) {
            if (type.isInstance(child)) return child;
            Component found = child instanceof Container ? descendant((Container) child, type) : null;
            if (found != null) return found;
        }
        return null;
    }

    private static void press(SkinWindow window, String id) throws Exception {
        final AbstractButton button = (AbstractButton) find(window, id);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /**
     * The member, made the host's friend, is given the zone (as the wizard's friends page does) and
     * joins it in a window of that size, shown at once or (as the program shows a zone's page once
     * its services are ready) left for the caller to show.
     */
    static ZoneContext join(PeerCores cores, QNextServer host, QNextServer member, Zone zone, Dimension size, boolean shown) throws Exception {
        cores.befriend(host, member);
        PeerCores.nodeOf(host, member).details.addId(zone.getUid(), false);
        return open(window(member), host, member, zone, size, shown);
    }

    /**
     * The member closes the zone, as its tab in the live window does, and opens it again once the
     * host's service has let the closed connection go.
     */
    static void reopen(QNextServer host, QNextServer member, Zone zone, final ZoneContext context) throws Exception {
        final Qnext window = (Qnext) member.qnextClient;
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window.getContentPane().remove(context.getZonePanel());
                context.close();
            }
        });
        ServiceConnection service = (ServiceConnection) zone.getServiceArray()[0];
        for (int i = 0; i < 600 && service.getThreadCount() > 0; i++) Thread.sleep(100);
        open(window, host, member, zone, window.getSize(), true);
    }

    /** The member's window shows the zone it joins. */
    private static ZoneContext open(final Qnext window, QNextServer host, QNextServer member, Zone zone, final Dimension size, final boolean shown) throws Exception {
        final ZoneContext context = new ZoneContext(member, host.getActiveUid(), zone.getUid(), zone.getName(), null);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window.getContentPane().add(context.getZonePanel(), 0);
                context.getZonePanel().setBounds(0, 0, size.width, size.height);
                window.setSize(size);
                window.setVisible(shown);
            }
        });
        context.initialize(true, null);
        return context;
    }

    /** The table of the member's explorer with the tag, once the window shows it. */
    static JTable table(QNextServer member, String tag) throws Exception {
        Component table = null;
        for (int i = 0; i < 600 && table == null; i++, Thread.sleep(100))
            table = component(member, tag);
        return (JTable) table;
    }

    /** The member's explorer opens the folder from the root of its file system down, as the user's double clicks do. */
    static void open(JTable local, File folder) throws Exception {
        for (String name : folder.getPath().substring(1).split("/")) {
            for (int i = 0; i < 600 && row(local, name) < 0; i++) Thread.sleep(100);
            click(local, name, MouseEvent.BUTTON1, 2);
        }
    }

    /** Presses the button of the member's explorer with the tag (a question it asks waits for its answer). */
    static void press(QNextServer member, String tag) throws Exception {
        final javax.swing.AbstractButton button = (javax.swing.AbstractButton) component(member, tag);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /** Clicks the item of the shown popup menu with the action command (the item's name in the skin's menus). */
    static void choose(String command) throws Exception {
        javax.swing.JMenuItem item = null;
        for (int i = 0; i < 600 && item == null; i++, Thread.sleep(100))
            item = menuItem(command);
        final javax.swing.JMenuItem found = item;
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                found.doClick();
            }
        });
    }

    /** Types the name into the name editor that the explorer table opens, and presses Enter. */
    static void typeName(final JTable table, final String name) throws Exception {
        for (int i = 0; i < 600 && !PeerCores.edt(new Callable<Boolean>() {
            public Boolean call() {
                return table.isEditing();
            }
        }); i++) Thread.sleep(100);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Component editor = table.getEditorComponent();
                JTextComponent field = (JTextComponent) (editor instanceof JTextComponent ? editor : descendant((Container) editor, JTextComponent.class));
                field.setText(name);
                table.getCellEditor().stopCellEditing();
            }
        });
    }

    /** Clicks the button with the label in the question the program shows. */
    static void answer(final String label) throws Exception {
        AbstractButton button = null;
        for (int i = 0; i < 600 && button == null; i++, Thread.sleep(100))
            button = PeerCores.edt(new Callable<AbstractButton>() {
                public AbstractButton call() {
                    for (java.awt.Window window : java.awt.Window.getWindows())
                        if (window instanceof javax.swing.JDialog && window.isShowing()) {
                            AbstractButton found = labelled(window, label);
                            if (found != null) return found;
                        }
                    return null;
                }
            });
        final AbstractButton found = button;
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                found.doClick();
            }
        });
    }

    private static AbstractButton labelled(Container parent, String label) {
        for (Component child : parent.getComponents()) {
            if (child instanceof AbstractButton && label.equals(((AbstractButton) child).getText())) return (AbstractButton) child;
            AbstractButton found = child instanceof Container ? labelled((Container) child, label) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** Waits until the text component or label of the member's explorer with the tag shows the text. */
    static String waitForText(QNextServer member, String tag, String text) throws Exception {
        String shown = null;
        for (int i = 0; i < 600 && !text.equals(shown); i++, Thread.sleep(100)) {
            Component field = component(member, tag);
            shown = field == null ? null : field instanceof JTextComponent ? ((JTextComponent) field).getText() : ((com.zalrelix.skin.InstanceLabel) field).getText();
        }
        return shown;
    }

    /** Waits until the button of the member's explorer with the tag is enabled; whether it is. */
    static boolean waitForEnabled(QNextServer member, String tag) throws Exception {
        boolean enabled = false;
        for (int i = 0; i < 600 && !enabled; i++, Thread.sleep(100))
            enabled = component(member, tag).isEnabled();
        return enabled;
    }

    /** The component of the member's explorer with the tag (PLFTCLNT_LIVE.tag of any numbered copy). */
    private static Component component(final QNextServer member, final String tag) throws Exception {
        return PeerCores.edt(new Callable<Component>() {
            public Component call() {
                for (SkinWindow window : SkinWindow.getWindows())
                    for (Object instance : window.getInstances()) {
                        InstanceQuery query = (InstanceQuery) instance;
                        String id = query.getFrameComponent().getID();
                        if (id != null && id.startsWith("PLFTCLNT_LIVE." + tag + ".")
                                && javax.swing.SwingUtilities.getWindowAncestor(query.getBaseComponent()) == member.qnextClient)
                            return query.getBaseComponent();
                    }
                return null;
            }
        });
    }

    /**
     * Waits until the divider of the member's explorer splitter with the tag stands at the
     * location (null: reads where it stands now, once the splitter shows).
     */
    static Integer divider(QNextServer member, String tag, Integer location) throws Exception {
        Integer shown = null;
        for (int i = 0; i < 600 && (null == shown || (null != location && !location.equals(shown))); i++, Thread.sleep(100)) {
            Component splitter = component(member, tag);
            shown = null == splitter ? null : Integer.valueOf(((javax.swing.JSplitPane) splitter).getDividerLocation());
        }
        return shown;
    }

    /** The names an explorer table shows, row by row. */
    private static String names(final JTable table) throws Exception {
        return PeerCores.edt(new Callable<String>() {
            public String call() {
                StringBuilder names = new StringBuilder();
                for (int row = 0; row < table.getRowCount(); row++) {
                    Object value = table.getValueAt(row, 0);
                    names.append(value instanceof JLabel ? ((JLabel) value).getText() : String.valueOf(value)).append(' ');
                }
                return names.toString().trim();
            }
        });
    }

    /** The row of the table that shows the name, or -1. */
    private static int row(final JTable table, final String name) throws Exception {
        return PeerCores.edt(new Callable<Integer>() {
            public Integer call() {
                for (int row = 0; row < table.getRowCount(); row++) {
                    Object value = table.getValueAt(row, 0);
                    if (name.equals(value instanceof JLabel ? ((JLabel) value).getText() : String.valueOf(value)))
                        return row;
                }
                return -1;
            }
        });
    }

    /** The user's hand on the name's row of an explorer table: a press and release with the button, clicks times. */
    static void click(final JTable table, String name, final int button, final int clicks) throws Exception {
        final int row = row(table, name);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                java.awt.Rectangle cell = table.getCellRect(row, 0, true);
                int x = cell.x + 5, y = cell.y + cell.height / 2;
                int down = button == MouseEvent.BUTTON1 ? MouseEvent.BUTTON1_DOWN_MASK : MouseEvent.BUTTON3_DOWN_MASK;
                for (int count = 1; count <= clicks; count++) {
                    table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), down, x, y, count, button == MouseEvent.BUTTON3, button));
                    table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y, count, false, button));
                    table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, count, false, button));
                }
            }
        });
    }

    /** The user's click on the first name's row and control-clicks on the others'. */
    static void select(final JTable table, String... names) throws Exception {
        final int[] rows = new int[names.length];
        for (int i = 0; i < names.length; i++) rows[i] = row(table, names[i]);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (int i = 0; i < rows.length; i++) table.changeSelection(rows[i], 0, i > 0, false);
            }
        });
    }

    /** Waits until the table shows these names. */
    static String waitForNames(JTable table, String names) throws Exception {
        String shown = null;
        for (int i = 0; i < 600 && !names.equals(shown); i++, Thread.sleep(100))
            shown = names(table);
        return shown;
    }

    /** Waits until the table's first row shows the text in the column. */
    static String waitForCell(JTable table, int column, String text) throws Exception {
        return waitForCell(table, 0, column, text);
    }

    /** Waits until the table's row shows the text in the column. */
    static String waitForCell(final JTable table, final int row, final int column, String text) throws Exception {
        String shown = null;
        for (int i = 0; i < 600 && !text.equals(shown); i++, Thread.sleep(100))
            shown = PeerCores.edt(new Callable<String>() {
                public String call() {
                    return row >= table.getRowCount() ? null : String.valueOf(table.getValueAt(row, column));
                }
            });
        return shown;
    }

    /** Whether the popup menu, once it shows the item shown, offers the item command enabled. */
    static boolean offers(String shown, String command) throws Exception {
        for (int i = 0; i < 600 && menuItem(shown) == null; i++) Thread.sleep(100);
        javax.swing.JMenuItem item = menuItem(command);
        return item != null && item.isEnabled() && item.isVisible();
    }

    private static javax.swing.JMenuItem menuItem(final String command) throws Exception {
        return PeerCores.edt(new Callable<javax.swing.JMenuItem>() {
            public javax.swing.JMenuItem call() {
                for (javax.swing.MenuElement popup : javax.swing.MenuSelectionManager.defaultManager().getSelectedPath())
                    for (javax.swing.MenuElement item : popup.getSubElements())
                        if (item instanceof javax.swing.JMenuItem && command.equals(((javax.swing.JMenuItem) item).getActionCommand()))
                            return (javax.swing.JMenuItem) item;
                return null;
            }
        });
    }
}
