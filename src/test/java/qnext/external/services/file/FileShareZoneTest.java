/*
 * Tests drive the friend's explorer window in the owner's file sharing zone, with both cores
 * running in this JVM, through the FileZone helpers, which find skin components by id and poll
 * each condition up to 600 times at 100 ms. Each test calls joined first: it fills docs, starts
 * the owner, runs the wizard, starts the friend, joins the zone and opens docs in the remote
 * table. It sets the owner, friend, docs, zone and remote fields that every later step reads, so
 * nothing may use them before it runs. Transfers are checked through the sending plug-in's events
 * with sending, sent, progress and paused.
 */
package qnext.external.services.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.concurrent.Callable;

import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.server.QNextServer;
import qnext.client.user.Zone;
import qnext.client.zone.PeerCores;
import qnext.client.zone.ZoneContext;
import qnext.services.extension.ExtensionMenuBuilder;

/**
 * A friend joins the owner's file sharing zone, made with the new-zone wizard, and works in it with
 * the explorer window. (The transfer plug-in's classes are the JVM's as well as each core's, so the
 * bytes themselves don't pass between two cores of one JVM: a transfer is checked in the queue and
 * in the sending plug-in, which sends the file into the folder the receiving plug-in names by the tag.)
 */
public class FileShareZoneTest {
    private TemporaryFolder folder = new TemporaryFolder();
    private PeerCores cores = new PeerCores(folder);

    /**
     * The temporary folder is the outer rule, so it exists before the cores start and is deleted
     * only after they stop.
     */
    @Rule
    public RuleChain rules = RuleChain.outerRule(folder).around(cores);

    /**
     * Set by joined, once per test; remote is the friend's RemoteTable, the pane that lists the
     * owner's share.
     */
    private QNextServer owner;
    private QNextServer friend;
    private File docs;
    private Zone zone;
    private JTable remote;

    private ZoneContext joined(boolean upload, boolean overwrite) throws Exception {
        // By default the window is 900x640 and shown at once.
        return joined(upload, overwrite, new Dimension(900, 640), true);
    }

    /**
     * The owner shares docs (with a subfolder and files) with the rights given, and the friend joins
     * in a window of that size (shown at once or not) and opens docs.
     */
    private ZoneContext joined(boolean upload, boolean overwrite, Dimension size, boolean shown) throws Exception {
        // TemporaryFolder.newFolder throws when the folder already exists, so joined can run only
        // once in a test.
        docs = folder.newFolder("docs");
        new File(docs, "sub").mkdir();
        Files.write(new File(docs, "sub/notes.txt").toPath(), "the notes".getBytes("UTF-8"));
        Files.write(new File(docs, "report.txt").toPath(), "the report".getBytes("UTF-8"));
        // The expected listings put the folder first, then photo.bin, then report.txt; every later
        // name string keeps that order.
        Files.write(new File(docs, "photo.bin").toPath(), new byte[300000]);
        owner = FileZone.start(cores, "owner");
        // the owner's wizard runs before the friend's core starts, whose skin becomes the current one
        zone = FileZone.create(owner, "Files", docs, upload, overwrite);
        friend = FileZone.start(cores, "friend");
        ZoneContext context = FileZone.join(cores, owner, friend, zone, size, shown);
        remote = FileZone.table(friend, "RemoteTable");
        // waitForNames returns the last listing it read, so on a timeout the assertion reports
        // what the table really showed. At first the remote pane lists only the share root; the
        // double click opens it.
        assertEquals("docs", FileZone.waitForNames(remote, "docs"));
        FileZone.click(remote, "docs", MouseEvent.BUTTON1, 2);
        assertEquals("sub photo.bin report.txt", FileZone.waitForNames(remote, "sub photo.bin report.txt"));
        return context;
    }

    @Test
    public void theFriendBrowsesTheShareAndItsSubfolderAndSearchesItByName() throws Exception {
        ZoneContext context = joined(false, false);
        // A double click sends two press, release and click sequences, with click counts 1 and 2.
        FileZone.click(remote, "sub", MouseEvent.BUTTON1, 2);
        assertEquals("notes.txt", FileZone.waitForNames(remote, "notes.txt"));
        FileZone.press(friend, "Remote.UpButton");
        assertEquals("sub photo.bin report.txt", FileZone.waitForNames(remote, "sub photo.bin report.txt"));

        // the live window's search field
        Hashtable request = new Hashtable();
        request.put("search", "notes");
        ExtensionMenuBuilder.sendRequest(context, request);
        assertEquals("notes.txt", FileZone.waitForNames(remote, "notes.txt"));

        // the zone closed and opened again shows its explorers as they were
        Integer divider = FileZone.divider(friend, "LocalRemoteSplitter", null);
        FileZone.reopen(owner, friend, zone, context);
        assertEquals(divider, FileZone.divider(friend, "LocalRemoteSplitter", divider));
    }

    @Test
    public void theFriendDownloadsTwoFilesThroughTheQueue() throws Exception {
        joined(false, false);
        File photo = new File(docs, "photo.bin"), report = new File(docs, "report.txt");
        File downloads = folder.newFolder("downloads");
        // Opens downloads in the local pane by double-clicking each path element, walking down
        // from the root.
        FileZone.open(FileZone.table(friend, "LocalTable"), downloads);

        // photo.bin is clicked and report.txt control-clicked; right-clicking report.txt keeps
        // both selected, so the menu item queues both files.
        FileZone.select(remote, "photo.bin", "report.txt");
        FileZone.click(remote, "report.txt", MouseEvent.BUTTON3, 1);
        FileZone.choose("FileShare.MenuItem.Explorer.Download");
        // The queue lists each destination path inside downloads, space separated, in the order
        // the files were selected.
        String queued = new File(downloads, "photo.bin").getPath() + " " + new File(downloads, "report.txt").getPath();
        assertEquals(queued, FileZone.waitForNames(FileZone.table(friend, "QueuePanel"), queued));
        // the owner's plug-in sends them into the folder that the friend's plug-in names by the tag
        String into = FileZone.sending(owner, friend, photo, report);
        assertEquals(downloads.getPath(), FileZone.virtual(friend, owner, into));

        // a file the owner no longer has is refused, and the status line says so
        FileZone.click(remote, "sub", MouseEvent.BUTTON1, 2);
        assertEquals("notes.txt", FileZone.waitForNames(remote, "notes.txt"));
        // The remote listing still shows notes.txt after the delete, so the download is asked for
        // and the owner refuses it.
        new File(docs, "sub/notes.txt").delete();
        FileZone.click(remote, "notes.txt", MouseEvent.BUTTON1, 1);
        FileZone.click(remote, "notes.txt", MouseEvent.BUTTON3, 1);
        FileZone.choose("FileShare.MenuItem.Explorer.Download");
        String refused = "%%/docs/sub/notes.txt does not exist in the shared folders.";
        assertEquals(refused, FileZone.waitForText(friend, "StatusLineMessage", refused));
    }

    @Test
    public void atTheProgramsFirstWindowSizeTheQueueShowsADownloadsRowBelowTheExplorers() throws Exception {
        // the zone's page in the program's first window (720x520), shown once the explorer is built
        joined(false, false, new Dimension(471, 284), false);
        // shown was false, so the window first becomes visible here, after the explorer was built
        // and docs opened, and its first layout is at this size.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                friend.qnextClient.setVisible(true);
            }
        });
        File downloads = folder.newFolder("downloads");
        FileZone.open(FileZone.table(friend, "LocalTable"), downloads);
        FileZone.click(remote, "report.txt", MouseEvent.BUTTON1, 1);
        FileZone.click(remote, "report.txt", MouseEvent.BUTTON3, 1);
        FileZone.choose("FileShare.MenuItem.Explorer.Download");
        final JTable queue = FileZone.table(friend, "QueuePanel");
        String queued = new File(downloads, "report.txt").getPath();
        assertEquals(queued, FileZone.waitForNames(queue, queued));

        // the explorers take 0.7 of the page, and the queue shows its table's header and the row whole
        assertEquals("0.7 header row", PeerCores.edt(new Callable<String>() {
            public String call() {
                JSplitPane main = (JSplitPane) SwingUtilities.getAncestorOfClass(JSplitPane.class, queue);
                return Math.round(10.0 * main.getDividerLocation() / (main.getHeight() - main.getDividerSize())) / 10.0
                        + (queue.getTableHeader().getVisibleRect().height == queue.getTableHeader().getHeight() ? " header" : "")
                        + (queue.getVisibleRect().contains(queue.getCellRect(0, 0, true)) ? " row" : "");
            }
        }));
    }

    /** The friend opens a folder of one file in the local pane and right-clicks the file. */
    private File rightClickedUpload() throws Exception {
        // Needs joined to have run, since it reads the friend's local table; the caller picks the
        // menu item.
        File up = folder.newFolder("up");
        File file = new File(up, "upload.bin");
        Files.write(file.toPath(), new byte[20000]);
        JTable local = FileZone.table(friend, "LocalTable");
        FileZone.open(local, up);
        assertEquals("upload.bin", FileZone.waitForNames(local, "upload.bin"));
        FileZone.click(local, "upload.bin", MouseEvent.BUTTON1, 1);
        FileZone.click(local, "upload.bin", MouseEvent.BUTTON3, 1);
        return file;
    }

    @Test
    public void theFriendUploadsAFileWhereThePermissionAllowsIt() throws Exception {
        // Upload is allowed and overwrite refused.
        joined(true, false);
        File file = rightClickedUpload();
        FileZone.choose("FileShare.MenuItem.Explorer.Upload");

        assertEquals(file.getPath(), FileZone.waitForNames(FileZone.table(friend, "QueuePanel"), file.getPath()));
        // The event's destination names the share root by the tag, and virtual on the owner's side
        // maps the tag back to docs.
        assertEquals("%%/docs", FileZone.sending(friend, owner, file));
        assertEquals(docs.getPath(), FileZone.virtual(owner, friend, "%%/docs"));
        // once the friend's plug-in has sent it, the file shows in the owner's folder
        FileZone.sent(friend, owner, file, 11);
        assertEquals("sub photo.bin report.txt upload.bin", FileZone.waitForNames(remote, "sub photo.bin report.txt upload.bin"));
    }

    @Test
    public void aRunningUploadsRowShowsItsPercentAndSpeedAndTheStatusLineItsSpeed() throws Exception {
        joined(true, false);
        File file = rightClickedUpload();
        FileZone.choose("FileShare.MenuItem.Explorer.Upload");
        assertEquals("%%/docs", FileZone.sending(friend, owner, file));

        // the friend's plug-in has sent half of the file, at 2000 KB/s
        FileZone.progress(friend, owner, file, 10000, 2048000);
        JTable queue = FileZone.table(friend, "QueuePanel");
        // Column 3 of the queue holds the percent and column 4 the speed.
        assertEquals("50%", FileZone.waitForCell(queue, 3, "50%"));
        assertEquals("2000 KB/s", FileZone.waitForCell(queue, 4, "2000 KB/s"));
        assertEquals("0 B/s down, 1.95 MB/s up", FileZone.waitForText(friend, "StatusLineQueue", "0 B/s down, 1.95 MB/s up"));
        FileZone.sent(friend, owner, file, 11);
        assertEquals("100%", FileZone.waitForCell(queue, 3, "100%"));
    }

    @Test
    public void theQueuesPauseButtonHoldsARunningUploadAndItsStartButtonLetsItGoOn() throws Exception {
        joined(true, false);
        File file = rightClickedUpload();
        FileZone.choose("FileShare.MenuItem.Explorer.Upload");
        assertEquals("%%/docs", FileZone.sending(friend, owner, file));
        FileZone.progress(friend, owner, file, 10000, 2048000);
        JTable queue = FileZone.table(friend, "QueuePanel");
        assertEquals("50%", FileZone.waitForCell(queue, 3, "50%"));

        // The queue's name column shows the file's path, so the row is clicked by that path.
        FileZone.click(queue, file.getPath(), MouseEvent.BUTTON1, 1);
        FileZone.press(friend, "Pause");
        assertEquals("paused", FileZone.waitForCell(queue, 3, "paused"));
        assertTrue(FileZone.paused(friend, owner, file));
        FileZone.press(friend, "Start");
        // Start brings back the 50% the row had before the pause, and the host's event is no
        // longer held.
        assertEquals("50%", FileZone.waitForCell(queue, 3, "50%"));
        assertFalse(FileZone.paused(friend, owner, file));
    }

    @Test
    public void aWaitingUploadPausedWithTheQueuesPauseButtonStaysQueuedWhileAnotherEnds() throws Exception {
        joined(true, false);
        File up = folder.newFolder("up");
        File[] files = new File[4];
        String queued = "";
        for (int i = 0; i < files.length; i++) {
            Files.write((files[i] = new File(up, "w" + i + ".bin")).toPath(), new byte[20000]);
            // trim drops the leading space the first pass adds, so queued is the four paths joined
            // by single spaces, in order.
            queued = (queued + " " + files[i].getPath()).trim();
        }
        JTable local = FileZone.table(friend, "LocalTable");
        FileZone.open(local, up);
        assertEquals("w0.bin w1.bin w2.bin w3.bin", FileZone.waitForNames(local, "w0.bin w1.bin w2.bin w3.bin"));
        FileZone.select(local, "w0.bin", "w1.bin", "w2.bin");
        FileZone.click(local, "w2.bin", MouseEvent.BUTTON3, 1);
        FileZone.choose("FileShare.MenuItem.Explorer.Upload");
        // The first three go into docs, the folder the remote pane lists at that moment.
        assertEquals("%%/docs", FileZone.sending(friend, owner, files[0]));
        // the fourth goes into the subfolder, and waits
        FileZone.click(remote, "sub", MouseEvent.BUTTON1, 2);
        assertEquals("notes.txt", FileZone.waitForNames(remote, "notes.txt"));
        FileZone.click(local, "w3.bin", MouseEvent.BUTTON1, 1);
        FileZone.click(local, "w3.bin", MouseEvent.BUTTON3, 1);
        FileZone.choose("FileShare.MenuItem.Explorer.Upload");
        JTable queue = FileZone.table(friend, "QueuePanel");
        assertEquals(queued, FileZone.waitForNames(queue, queued));

        FileZone.click(queue, files[3].getPath(), MouseEvent.BUTTON1, 1);
        FileZone.press(friend, "Pause");
        // The paused file, w3.bin, is the fourth row of the queue.
        assertEquals("paused", FileZone.waitForCell(queue, 3, 3, "paused"));
        FileZone.sent(friend, owner, files[0], 11);
        assertEquals("100%", FileZone.waitForCell(queue, 0, 3, "100%"));
        // the owner has answered what was asked before once the refreshed list shows: the paused one was not sent
        new File(docs, "sub/new.txt").createNewFile();
        FileZone.press(friend, "Remote.RefreshButton");
        assertEquals("new.txt notes.txt", FileZone.waitForNames(remote, "new.txt notes.txt"));
        // sending tries files[3] before files[1] in each round, so the result would be %%/docs/sub
        // had w3.bin been sent; %%/docs shows the event found is w1.bin's.
        assertEquals("%%/docs", FileZone.sending(friend, owner, files[3], files[1]));

        FileZone.click(queue, files[3].getPath(), MouseEvent.BUTTON1, 1);
        FileZone.press(friend, "Start");
        // Once started again, w3.bin goes into the subfolder that was open when it was queued.
        assertEquals("%%/docs/sub", FileZone.sending(friend, owner, files[3]));
    }

    @Test
    public void anUploadCutOffByTheZonesCloseResumesIntoItsSubfolder() throws Exception {
        // The context is kept so that the zone can be closed and opened again.
        ZoneContext context = joined(true, false);
        FileZone.click(remote, "sub", MouseEvent.BUTTON1, 2);
        assertEquals("notes.txt", FileZone.waitForNames(remote, "notes.txt"));
        File file = rightClickedUpload();
        FileZone.choose("FileShare.MenuItem.Explorer.Upload");
        // The remote pane lists sub when the upload is chosen, so the destination is the
        // subfolder's tag.
        assertEquals("%%/docs/sub", FileZone.sending(friend, owner, file));

        // the send is cut off and the zone closed; opened again, the zone's queue sends the file anew
        FileZone.sent(friend, owner, file, 10);
        FileZone.reopen(owner, friend, zone, context);
        assertEquals("%%/docs/sub", FileZone.sending(friend, owner, file));
    }

    @Test
    public void anUploadTheOwnersEditZoneNoLongerAllowsEndsAsRefused() throws Exception {
        joined(true, false);
        // the owner's Edit Zone, while the friend is in the zone, turns Upload off
        zone = FileZone.edit(owner, zone, false, false);
        rightClickedUpload();
        // The friend's menu still offers Upload here, so the owner's side must refuse the request.
        FileZone.choose("FileShare.MenuItem.Explorer.Upload");

        String refused = "No permission to upload: %%/docs/upload.bin";
        assertEquals(refused, FileZone.waitForText(friend, "StatusLineMessage", refused));
        JTable queue = FileZone.table(friend, "QueuePanel");
        // The refused upload's row in the queue ends as failed.
        assertEquals("failed", FileZone.waitForCell(queue, 3, "failed"));
    }

    @Test
    public void theFriendIsOfferedNoUploadWhereThePermissionRefusesIt() throws Exception {
        joined(false, false);
        rightClickedUpload();
        // offers waits until the popup shows Rename, then requires Upload to be present, enabled
        // and visible; the assertion holds if it is missing, disabled or hidden.
        assertFalse(FileZone.offers("FileShare.MenuItem.Explorer.Rename", "FileShare.MenuItem.Explorer.Upload"));
    }

    @Test
    public void eachPanesNewFolderButtonMakesTheFolderInItsOwnPane() throws Exception {
        joined(true, false);
        File mine = folder.newFolder("mine");
        new File(mine, "a.txt").createNewFile();
        JTable local = FileZone.table(friend, "LocalTable");
        FileZone.open(local, mine);
        // the local pane has the focus when the remote pane's button is pressed
        FileZone.press(friend, "Remote.NewFolderButton");
        // typeName waits until the table opens its editor, sets the text and stops editing.
        FileZone.typeName(remote, "made");
        assertEquals("made sub photo.bin report.txt", FileZone.waitForNames(remote, "made sub photo.bin report.txt"));
        assertTrue(new File(docs, "made").isDirectory());

        FileZone.press(friend, "Local.NewFolderButton");
        FileZone.typeName(local, "own");
        assertEquals("own a.txt", FileZone.waitForNames(local, "own a.txt"));
        assertTrue(new File(mine, "own").isDirectory());
        // Only a.txt and own are in mine, so the remote pane's button made nothing in the local
        // folder.
        assertEquals(2, mine.list().length);
    }

    @Test
    public void theNewFolderButtonMakesTheFolderInAnEmptyFolder() throws Exception {
        joined(false, false);
        File empty = folder.newFolder("empty");
        JTable local = FileZone.table(friend, "LocalTable");
        FileZone.open(local, empty);
        // With no rows the names string is empty, so this waits for the local pane to open the
        // empty folder.
        assertEquals("", FileZone.waitForNames(local, ""));
        FileZone.press(friend, "Local.NewFolderButton");
        FileZone.typeName(local, "own");
        assertEquals("own", FileZone.waitForNames(local, "own"));
        assertTrue(new File(empty, "own").isDirectory());
    }

    @Test
    public void eachPanesRefreshRenameAndDeleteButtonsActOnTheirOwnPane() throws Exception {
        joined(true, true);
        File mine = folder.newFolder("mine");
        new File(mine, "a.txt").createNewFile();
        // new.txt exists on disk but shows in the remote pane only after its refresh.
        new File(docs, "new.txt").createNewFile();
        JTable local = FileZone.table(friend, "LocalTable");
        FileZone.open(local, mine);
        // each button is pressed with the other pane clicked last
        FileZone.press(friend, "Remote.RefreshButton");
        assertEquals("sub new.txt photo.bin report.txt", FileZone.waitForNames(remote, "sub new.txt photo.bin report.txt"));
        FileZone.click(remote, "new.txt", MouseEvent.BUTTON1, 1);
        // The local pane is clicked last, so the remote pane's buttons must act on the remote
        // selection and not on the pane clicked last.
        FileZone.click(local, "a.txt", MouseEvent.BUTTON1, 1);
        FileZone.press(friend, "Remote.RenameButton");
        FileZone.typeName(remote, "old.txt");
        assertEquals("sub old.txt photo.bin report.txt", FileZone.waitForNames(remote, "sub old.txt photo.bin report.txt"));
        FileZone.click(remote, "old.txt", MouseEvent.BUTTON1, 1);
        FileZone.click(local, "a.txt", MouseEvent.BUTTON1, 1);
        FileZone.press(friend, "Remote.DeleteButton");
        FileZone.answer("Yes");
        assertEquals("sub photo.bin report.txt", FileZone.waitForNames(remote, "sub photo.bin report.txt"));

        FileZone.click(remote, "report.txt", MouseEvent.BUTTON1, 1);
        FileZone.press(friend, "Local.RenameButton");
        FileZone.typeName(local, "b.txt");
        assertEquals("b.txt", FileZone.waitForNames(local, "b.txt"));
        FileZone.click(local, "b.txt", MouseEvent.BUTTON1, 1);
        // Now the remote pane is clicked last before the local pane's delete.
        FileZone.click(remote, "report.txt", MouseEvent.BUTTON1, 1);
        FileZone.press(friend, "Local.DeleteButton");
        FileZone.answer("Yes");
        assertEquals("", FileZone.waitForNames(local, ""));
        // docs is left with sub, photo.bin and report.txt, so the local rename and delete did not
        // touch report.txt.
        assertEquals(3, docs.list().length);
    }

    @Test
    public void inTheLargeIconsViewTheButtonsFollowTheSelection() throws Exception {
        joined(true, true);
        FileZone.press(friend, "Remote.ViewsButton");
        FileZone.choose("FileShare.MenuItem.Explorer.ViewLargeIcons");
        // the files lie in a grid of three columns, so the first row starts with the folder
        assertEquals("sub", FileZone.waitForNames(remote, "sub"));
        FileZone.click(remote, "sub", MouseEvent.BUTTON1, 1);
        // The Delete button turns on only once the selection in the icon view reaches it.
        assertTrue(FileZone.waitForEnabled(friend, "Remote.DeleteButton"));
    }

    @Test
    public void theFriendMakesRenamesAndDeletesAFolderWhereThePermissionAllowsIt() throws Exception {
        joined(true, true);
        FileZone.press(friend, "Remote.NewFolderButton");
        FileZone.typeName(remote, "made");
        assertEquals("made sub photo.bin report.txt", FileZone.waitForNames(remote, "made sub photo.bin report.txt"));
        // The remote folder is made in docs, the folder the remote pane lists.
        assertTrue(new File(docs, "made").isDirectory());

        FileZone.select(remote, "made");
        FileZone.press(friend, "Remote.RenameButton");
        FileZone.typeName(remote, "renamed");
        assertEquals("renamed sub photo.bin report.txt", FileZone.waitForNames(remote, "renamed sub photo.bin report.txt"));
        assertTrue(new File(docs, "renamed").isDirectory());
        assertFalse(new File(docs, "made").exists());

        FileZone.select(remote, "renamed");
        FileZone.press(friend, "Remote.DeleteButton");
        FileZone.answer("Yes");
        assertEquals("sub photo.bin report.txt", FileZone.waitForNames(remote, "sub photo.bin report.txt"));
        assertFalse(new File(docs, "renamed").exists());
    }
}
