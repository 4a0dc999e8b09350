package qnext.external.services.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.server.QNextServer;
import qnext.client.zone.PeerCores;
import qnext.external.services.file.common.data.config.VirtualFolders;

/**
 * A member of a file sharing zone opens it in the explorer window: the remote pane lists the folder
 * the host shares and opens it, and a file of it is downloaded into the folder the local pane shows.
 * The transfer waits in the queue while the host hands the file to its file transfer plug-in; a
 * file the host no longer has is refused. (The
 * transfer plug-in's data registry is one for the JVM, so the bytes themselves don't pass between
 * two cores of one JVM.)
 */
public class FileShareZoneTest {
    private TemporaryFolder folder = new TemporaryFolder();
    private PeerCores cores = new PeerCores(folder);

    @Rule
    public RuleChain rules = RuleChain.outerRule(folder).around(cores);

    @Test
    public void aMemberBrowsesTheSharedFolderAndDownloadsAFile() throws Exception {
        File docs = folder.newFolder("shared");
        Files.write(new File(docs, "hello.txt").toPath(), "hello from the host".getBytes("UTF-8"));
        VirtualFolders shared = new VirtualFolders();
        shared.addFolder("Docs", docs.getPath(), true, true, false, false);
        QNextServer host = FileZone.start(cores, "host");
        QNextServer member = FileZone.start(cores, "member");
        FileZone.join(cores, host, member, shared.toXml());

        JTable remote = FileZone.table(member, "RemoteTable");
        assertEquals("Docs", FileZone.waitForNames(remote, "Docs"));
        FileZone.click(remote, "Docs", MouseEvent.BUTTON1, 2);
        assertEquals("hello.txt", FileZone.waitForNames(remote, "hello.txt"));
        FileZone.press(member, "Remote.UpButton");
        assertEquals("Docs", FileZone.waitForNames(remote, "Docs"));
        FileZone.click(remote, "Docs", MouseEvent.BUTTON1, 2);
        assertEquals("hello.txt", FileZone.waitForNames(remote, "hello.txt"));

        File downloads = folder.newFolder("downloads");
        JTable local = FileZone.table(member, "LocalTable");
        FileZone.open(local, downloads);
        assertEquals("", FileZone.waitForNames(local, ""));
        FileZone.click(remote, "hello.txt", MouseEvent.BUTTON1, 1);
        FileZone.click(remote, "hello.txt", MouseEvent.BUTTON3, 1);
        FileZone.choose("FileShare.MenuItem.Explorer.Download");
        String target = new File(downloads, "hello.txt").getPath();
        assertEquals(target, FileZone.waitForNames(FileZone.table(member, "QueuePanel"), target));
        assertNotNull(FileZone.sending(host, member, new File(docs, "hello.txt")));

        // a file the host no longer has is refused, and the status line says so
        new File(docs, "hello.txt").delete();
        FileZone.click(remote, "hello.txt", MouseEvent.BUTTON3, 1);
        FileZone.choose("FileShare.MenuItem.Explorer.Download");
        String refused = "%%/Docs/hello.txt does not exist in the shared folders.";
        assertEquals(refused, FileZone.waitForText(member, "StatusLineMessage", refused));
    }
}
