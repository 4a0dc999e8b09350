package qnext.external.services.sphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static qnext.external.services.sphoto.PhotoFriendTest.find;
import static qnext.external.services.sphoto.PhotoFriendTest.waitFor;

import com.zalrelix.skin.InstanceLabel;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;
import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import qnext.external.services.common.gui.filetransferdialog.rows.TransferRow;

/**
 * A friend in a photo zone saves the album's photos to a folder from the viewer's Save button, and
 * prints the focused thumbnail's photo from its Print button, as the user does.
 */
public class PhotoSaveAndPrintTest {
    private final PhotoFriendTest zone = new PhotoFriendTest();

    @Rule
    public RuleChain rules = zone.rules;

    @After
    public void leaveTheZone() {
        zone.leaveTheZone();
    }

    /** The friend's viewer, showing the album's first photo, with the install's common dialogs. */
    private void openTheViewer() throws Exception {
        zone.joinTheZone();
        Files.copy(new File("target/install/services/commondialogs.jar").toPath(),
            new File(zone.folder.getRoot(), "guest/services/commondialogs.jar").toPath());
        assertNotNull(waitFor(() -> find(zone.window, InstanceLabel.class, name -> "beach.png".equals(name.getText()))));
    }

    @Test(timeout = 300000)
    public void theFriendSavesTheAlbumsPhotosToAFolder() throws Exception {
        openTheViewer();
        File saved = zone.folder.newFolder("saved");
        zone.click("Save the view or the photos");
        JMenuItem savePhotos = waitFor(() -> showing(JMenuItem.class, "Save Photos..."));
        assertNotNull(savePhotos);
        SwingUtilities.invokeLater(savePhotos::doClick);
        chooseTheFolder(saved);
        // each photo is written as a JPEG of the reduced size: the large one at 800 x 600
        BufferedImage beach = waitFor(() -> image(new File(saved, "beach.jpg")));
        BufferedImage hills = waitFor(() -> image(new File(saved, "hills.jpg")));
        assertNotNull(beach);
        assertNotNull(hills);
        assertEquals(800, beach.getWidth());
        assertEquals(600, beach.getHeight());
        assertEquals(200, hills.getWidth());
        assertEquals(100, hills.getHeight());
        // the save dialog lists both, each done once its file is written
        JTable list = waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w != zone.window && w.isShowing() && null != find(w, JTable.class, t -> 2 == t.getRowCount()))
                    return find(w, JTable.class, t -> 2 == t.getRowCount());
            return null;
        });
        assertNotNull(list);
        assertNotNull(waitFor(() -> (11 == state(list, 0) && 11 == state(list, 1)) ? list : null));
    }

    @Test(timeout = 300000)
    public void theFriendDownloadsTheOriginals() throws Exception {
        openTheViewer();
        File saved = zone.folder.newFolder("originals");
        zone.click("Save the view or the photos");
        JMenuItem download = waitFor(() -> showing(JMenuItem.class, "Download Originals..."));
        assertNotNull(download);
        SwingUtilities.invokeLater(download::doClick);
        chooseTheFolder(saved);
        // the download dialog lists both photos
        assertNotNull(waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w != zone.window && w.isShowing() && null != find(w, JTable.class, t -> 2 == t.getRowCount()))
                    return w;
            return null;
        }));
        // the owner's file transfer offers each original file, into the folder that the friend
        // chose (the transfer plug-in's classes are one per process, so the file is taken no further here)
        Object owners = zone.host.findNodeMenuByName("File Transfer").getPeerNodeAPI();
        Object friends = zone.guest.findNodeMenuByName("File Transfer").getPeerNodeAPI();
        for (String name : new String[] {"beach.png", "hills.png"}) {
            String original = new File(zone.folder.getRoot(), name).getPath();
            Object offer = waitFor(() -> owners.getClass().getMethod("findAbsoluteEvent", int.class, String.class, boolean.class)
                .invoke(owners, zone.guest.getActiveUid(), original, false));
            assertNotNull(offer);
            String tag = ((String) offer.getClass().getMethod("getDestinationPath").invoke(offer)).replaceAll("/$", "");
            assertEquals(saved.getPath(), friends.getClass().getMethod("getVirtual", int.class, String.class)
                .invoke(friends, zone.host.getActiveUid(), tag));
        }
    }

    @Test(timeout = 300000)
    public void theFriendPrintsTheFocusedPhoto() throws Exception {
        ByteArrayOutputStream printed = printer();
        openTheViewer();
        zone.focusTheFirstThumbnail();
        zone.click("Print the photo");
        // one page, the photo three times on it
        String page = waitFor(() -> {
            String text = printed.toString("ISO-8859-1");
            return text.contains("%%EOF") ? text : null;
        });
        assertNotNull(page);
        assertTrue(page.startsWith("%!PS"));
        assertEquals(1, page.split("showpage", -1).length - 1);
    }

    @Test(timeout = 300000)
    public void aSecondPrintOfThePhotoGivesAPageToo() throws Exception {
        openTheViewer();
        zone.focusTheFirstThumbnail();
        for (int i = 0; i < 2; i++) {
            ByteArrayOutputStream printed = printer();
            zone.click("Print the photo");
            // a page each time, the photo three times on it and nowhere else
            String page = waitFor(() -> printed.toString("ISO-8859-1").contains("%%EOF") ? printed.toString("ISO-8859-1") : null);
            assertNotNull(page);
            assertEquals(3, page.split("colorimage", -1).length - 1);
        }
    }

    /** The machine's printer from now on, one that writes its pages as PostScript into the stream: no real printer is ever printed to. */
    private static ByteArrayOutputStream printer() {
        assumeTrue(null == PrintServiceLookup.lookupDefaultPrintService() || null != FilePrinter.printer);
        if (null == FilePrinter.printer)
            PrintServiceLookup.registerServiceProvider(new FilePrinter());
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        FilePrinter.printer = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
            DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript")[0].getPrintService(printed);
        return printed;
    }

    /** The printer of the machine: one that writes its pages as PostScript into a stream. */
    static class FilePrinter extends PrintServiceLookup {
        static PrintService printer;

        public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
            return (null == printer) ? new PrintService[0] : new PrintService[] {printer};
        }

        public PrintService[] getPrintServices() {
            return getPrintServices(null, null);
        }

        public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
            return new MultiDocPrintService[0];
        }

        public PrintService getDefaultPrintService() {
            return printer;
        }
    }

    /** The folder dialog: the user opens the folders down to the one chosen, then OK. */
    private void chooseTheFolder(File saved) throws Exception {
        Window chooser = waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w != zone.window && w.isShowing() && null != find(w, JTree.class, tree -> true))
                    return w;
            return null;
        });
        assertNotNull(chooser);
        SwingUtilities.invokeAndWait(() -> {
            JTree tree = find(chooser, JTree.class, t -> true);
            TreePath path = new TreePath(tree.getModel().getRoot());
            path = child(tree, path, "/");
            for (Path name : saved.toPath())
                path = child(tree, path, name.toString());
            tree.setSelectionPath(path);
        });
        AbstractButton ok = find(chooser, AbstractButton.class, b -> "OK".equals(b.getText()) && b.isShowing());
        SwingUtilities.invokeLater(ok::doClick);
    }

    private static TreePath child(JTree tree, TreePath path, String name) {
        Object node = path.getLastPathComponent();
        for (int i = 0; i < tree.getModel().getChildCount(node); i++) {
            if (name.equals(tree.getModel().getChild(node, i).toString())) {
                TreePath child = path.pathByAddingChild(tree.getModel().getChild(node, i));
                tree.expandPath(child);
                return child;
            }
        }
        throw new AssertionError("no folder " + name + " in " + path);
    }

    private static <T> T showing(Class<T> type, String text) {
        for (Window w : Window.getWindows()) {
            T found = find(w, type, c -> text.equals(((AbstractButton) c).getText()) && ((AbstractButton) c).isShowing());
            if (null != found)
                return found;
        }
        return null;
    }

    /** The state of the row's transfer (its status cell is the plug-in's class, so it is asked by name). */
    private static int state(JTable list, int row) throws Exception {
        Object cell = list.getModel().getValueAt(row, TransferRow.COL_PROGRESS);
        return (Integer) cell.getClass().getMethod("getState").invoke(cell);
    }

    /** The image of the file once it is whole, else null. */
    private static BufferedImage image(File file) {
        try {
            return file.isFile() ? ImageIO.read(file) : null;
        } catch (Exception notYet) {
            return null;
        }
    }
}
