package qnext.external.services.file;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.server.QNextServer;
import qnext.client.user.Zone;
import qnext.client.zone.PeerCores;
import qnext.external.services.file.common.data.config.KFSFolderVirtual;
import qnext.external.services.file.common.data.config.VirtualFolders;

/**
 * The owner makes a file sharing zone with the new-zone wizard: its page shares a folder picked in
 * the folder tree, with the rights set in the table, and the zone's server shares it so.
 */
public class FileShareWizardTest {
    private TemporaryFolder folder = new TemporaryFolder();
    private PeerCores cores = new PeerCores(folder);

    @Rule
    public RuleChain rules = RuleChain.outerRule(folder).around(cores);

    @Test
    public void theWizardPageSharesAFolderWithItsRights() throws Exception {
        File docs = folder.newFolder("docs", "sub");
        docs = docs.getParentFile();
        QNextServer owner = FileZone.start(cores, "owner");
        Zone zone = FileZone.create(owner, "Files", docs, true, false);

        VirtualFolders shared = new VirtualFolders();
        shared.loadFromString(zone.findMainService(owner).getServerData());
        KFSFolderVirtual share = (KFSFolderVirtual) shared.elements().nextElement();
        assertEquals(docs.getPath(), share.getPathSystem().getFullName());
        assertEquals(true, share.getPermission().canUpload());
    }
}
