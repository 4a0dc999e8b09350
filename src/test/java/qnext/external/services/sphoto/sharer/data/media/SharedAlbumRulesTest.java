/*
 * Covers three rules of shared albums. First, merging a cloned and extended copy back into the
 * original album: new items are reported in one ItemGroups, items found in both in another, and
 * the result tells whether anything changed. Second, photo rotation: it adds up, and it is written
 * to XML only once it has been set. Third, a file named as a JPEG that holds no image: the codec
 * registry rejects it, and the ImageItem ends in the failed state. Loading is asynchronous, so the
 * last test waits on a load listener with a latch.
 */
package qnext.external.services.sphoto.sharer.data.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

import qnext.external.services.common.data.interf.DataItemListener;
import qnext.external.services.lib.image.ImageException;
import qnext.external.services.lib.image.decode.ImageCodecRegistry;
import qnext.external.services.sphoto.common.album.ItemGroups;

/** The rules a shared album rests on: refreshing from a newer copy, rotation, unreadable files. */
public class SharedAlbumRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aRefreshedCopyReportsTheAddedAndTheKeptItemsAndUpgradesTheVersion() throws Exception {
        Album root = new Album("Shared");
        Album holiday = new Album("Holiday");
        root.addItem(holiday);
        ImageItem beach = new ImageItem("beach.jpg", "/photos/beach.jpg");
        holiday.addItem(beach);
        // The version is saved as a string before the merge, so the final assertion can show that
        // a merge that adds an item replaces it.
        String version = root.getIdentity().getVersion().toString();

        // Holiday and beach are found in the clone as well, so they end up in merged; only the sea
        // photo, added to the clone alone, counts as added.
        Album copy = (Album) root.clone();
        ImageItem sea = new ImageItem("sea.jpg", "/photos/sea.jpg");
        ((Album) copy.getSubAlbums().get(0)).addItem(sea);

        ItemGroups added = new ItemGroups("added");
        ItemGroups merged = new ItemGroups("merged");
        assertTrue(root.mergeWith(copy, added, merged));
        assertEquals(1, added.getAllItems().size());
        assertTrue(added.containsItem(sea));
        assertTrue(merged.containsItem(holiday));
        assertTrue(merged.containsItem(beach));
        assertFalse(version.equals(root.getIdentity().getVersion().toString()));

        // an unchanged copy changes nothing, a set cover included
        holiday.setCover(beach.getDuid());
        // A fresh group, so the count below reflects only the second merge.
        added = new ItemGroups("added");
        // A clone taken after setting the cover matches the album, so the merge reports no change.
        assertFalse(root.mergeWith((Album) root.clone(), added, new ItemGroups("merged")));
        assertEquals(0, added.getAllItems().size());
    }

    @Test
    public void aRotationAccumulatesAndIsStoredOnlyWhenSet() throws Exception {
        ImageItem photo = new ImageItem("beach.jpg", "/photos/beach.jpg");
        Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("Image");
        photo.buildXml(element);
        // A fresh photo has no rotation, so buildXml writes no rotation attribute.
        assertFalse(element.hasAttribute("rotation-degree"));

        // 90 and then -180 sum to -90, which is kept as 270; adding 450 then gives 720, which is
        // kept as 0.
        photo.rotate(90);
        photo.rotate(-180);
        assertEquals(270, photo.getInt("RotationDegree", -1));
        photo.rotate(450);
        assertEquals(0, photo.getInt("RotationDegree", -1));
        // From 0, a turn of -90 gives 270, which is now written to the element and read back by a
        // new ImageItem.
        photo.rotate(-90);
        photo.buildXml(element);
        ImageItem restored = new ImageItem();
        restored.initFromXml(element);
        assertEquals(270, restored.getInt("RotationDegree", -1));
    }

    @Test
    public void aFileThatIsNoImageFailsToLoad() throws Exception {
        File text = folder.newFile("notes.jpg");
        Files.write(text.toPath(), "no image".getBytes("UTF-8"));
        try {
            // The codec lookup itself rejects the file, with the file's path as the exception
            // message.
            ImageCodecRegistry.getInstance().getCodec(text.getPath());
            fail();
        } catch (ImageException e) {
            assertEquals(text.getPath(), e.getMessage());
        }

        final ImageItem photo = new ImageItem("notes.jpg", text.getPath());
        final CountDownLatch done = new CountDownLatch(1);
        photo.addLoadListener(new DataItemListener() {
            public void itemChanged(Object item) {
                // Any state above path-only means loading has ended, whether loaded or failed.
                // Extra countDown calls on a released latch do nothing, so repeated notifications
                // are harmless.
                if (ImageItem.STATE_PATH_ONLY < photo.getState()) done.countDown();
            }
        });
        // Waits at most 20 seconds for the background load.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(ImageItem.STATE_FAILED, photo.getState());
        // A failed photo has no display text, where a loaded one gives its size.
        assertNull(photo.getDisplayText(""));
    }
}
