package qnext.external.services.file;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Function;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.server.QNextServer;
import qnext.client.zone.PeerCores;
import qnext.external.services.file.common.data.config.VirtualFolders;

/**
 * A member of a file sharing zone browses the folder its host shares and downloads a file of it:
 * the host hands the file to its file transfer plug-in, to be sent into the member's folder; a file
 * that is not there is refused. (The transfer plug-in's data registry is one for the JVM, so the
 * bytes themselves don't pass between two cores of one JVM.)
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
        Function<String[], String> files = FileZone.join(cores, host, member, shared.toXml());

        assertEquals("Docs", files.apply(new String[] {"browse", "%%/"}));
        assertEquals("hello.txt", files.apply(new String[] {"browse", "%%/Docs"}));

        File downloads = folder.newFolder("downloads");
        assertEquals("", files.apply(new String[] {"download", "%%/Docs/hello.txt", downloads.getPath()}));
        assertEquals(downloads.getPath(), FileZone.sending(host, member, new File(docs, "hello.txt")));
        assertEquals("Donwload %%/Docs/gone.txt: reason=10; status=0", files.apply(new String[] {"download", "%%/Docs/gone.txt", downloads.getPath()}));
    }
}
