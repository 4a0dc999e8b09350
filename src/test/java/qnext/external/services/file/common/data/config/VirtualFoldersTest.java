/*
 * Shares two nested folders, docs and docs/music, and checks three things. It checks which folders
 * addFolder refuses, and how the PathMapper maps between virtual paths under "%%/" and system
 * paths. It also checks how uniqueVirtualPath numbers a name that is already taken.
 */
package qnext.external.services.file.common.data.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import qnext.external.services.file.common.data.path.PathMapper;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.lib.external.util.path.SystemPath;

/** The shared folders' paths: virtual paths map through the deepest shared folder that holds them. */
public class VirtualFoldersTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pathsMapThroughTheDeepestSharedFolder() throws Exception {
        File docs = folder.newFolder("docs");
        File music = new File(docs, "music");
        music.mkdir();
        VirtualFolders shared = new VirtualFolders();
        assertTrue(shared.addFolder("Docs", docs.getPath(), true, true, false, false));
        assertTrue(shared.addFolder("Music", music.getPath(), true, false, false, false));
        // A virtual name already in use is refused even when the folder on disk is a different
        // one.
        assertFalse("one virtual name once", shared.addFolder("Docs", music.getPath(), true, true, false, false));
        assertFalse("a missing folder", shared.addFolder("Gone", new File(docs, "gone").getPath(), true, true, false, false));
        PathMapper paths = shared.getPathTree();

        // The mapping is done by path alone; the file a/b.txt does not exist on disk.
        assertEquals(new File(docs, "a/b.txt").getPath(), paths.toSystemPath(new VirtualPath2("Docs/a/b.txt")).getFullName());
        assertEquals(music.getPath(), paths.toSystemPath(new VirtualPath2("Music")).getFullName());
        assertNull(paths.toSystemPath(new VirtualPath2("Other/c.txt")));
        // The file lies under both shared folders, and it maps through the deeper one, Music, not
        // Docs/music.
        assertEquals("%%/Music/x.mp3", paths.toVirtualPath(new SystemPath(new File(music, "x.mp3"))).getFullName());
        // The temporary root lies above every shared folder, so it has no virtual path.
        assertNull(paths.toVirtualPath(new SystemPath(folder.getRoot())));

        // "Docs" is taken, so the first free variant "Docs(1)" is expected.
        assertEquals("%%/Docs(1)", shared.uniqueVirtualPath(new VirtualPath2("Docs")).getFullName());
        assertTrue("a child path stays virtual", new VirtualPath2("Docs").getWithChild("a") instanceof VirtualPath2);
    }
}
