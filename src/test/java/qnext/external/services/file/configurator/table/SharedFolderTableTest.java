/*
 * Loads one shared folder into VirtualFolderTableModel, edits it through setValueAt as the page's
 * cells would, and adds two more rows. It then saves the table into an empty VirtualFolders.
 * Reading the saved result back shows which edits and additions the table keeps.
 */
package qnext.external.services.file.configurator.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import qnext.external.services.file.common.data.config.KFSFolderVirtual;
import qnext.external.services.file.common.data.config.VirtualFolders;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.configurator.sharing.view.DefaultConfigContext;

/**
 * The table of the shared folders page: overwrite brings upload with it and holds it on, a path is
 * shared once, a second folder of the same name gets a numbered one, and the edits are what the
 * page saves.
 */
public class SharedFolderTableTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void editsFollowTheSharingRulesAndAreSaved() throws Exception {
        File docs = folder.newFolder("docs");
        // This creates other/docs: a different path whose folder name, "docs", is the same as the
        // first one.
        File other = folder.newFolder("other", "docs");
        VirtualFolders shared = new VirtualFolders();
        shared.addFolder("Docs", docs.getPath(), true, true, false, false);
        VirtualFolderTableModel table = new VirtualFolderTableModel(new DefaultConfigContext());
        table.loadFolders(shared);

        // Setting overwrite also switches upload on.
        table.setValueAt(Boolean.TRUE, 0, VirtualFolderRow.COLUMN_OVERWRITE);
        assertEquals(Boolean.TRUE, table.getValueAt(0, VirtualFolderRow.COLUMN_UPLOAD));
        // Clearing upload while overwrite is on is ignored, so the cell keeps TRUE.
        table.setValueAt(Boolean.FALSE, 0, VirtualFolderRow.COLUMN_UPLOAD);
        assertEquals("upload stays on while overwrite is", Boolean.TRUE, table.getValueAt(0, VirtualFolderRow.COLUMN_UPLOAD));

        // The same folder on disk is refused even as a new row.
        assertFalse("a path is shared once", table.addFolder(new VirtualFolderRow(new KFSFolderVirtual(docs))));
        VirtualFolderRow second = new VirtualFolderRow(new KFSFolderVirtual(other));
        // The row is put at index 1 only when addFolder accepts it.
        if (table.addFolder(second)) table.insertRow(second, 1);
        // The expected name is whatever suggestName gives for "docs" with 0, so this test does not
        // fix the numbering format itself.
        assertEquals(VirtualPath2.suggestName("docs", 0), table.getValueAt(1, VirtualFolderRow.COLUMN_NAME));

        VirtualFolders saved = new VirtualFolders();
        table.saveFolders(saved);
        // Both rows are saved: the loaded one and the one added with a suggested name.
        assertEquals(2, saved.count());
        KFSFolderVirtual first = (KFSFolderVirtual) saved.elements().nextElement();
        assertEquals(docs.getPath(), first.getPathSystem().getFullName());
        // The saved first folder keeps the overwrite edit together with the upload that came with
        // it.
        assertEquals(true, first.getPermission().canUpload() && first.getPermission().canOverwrite());
    }
}
