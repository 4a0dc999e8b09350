/*
 * Builds a two-level album, writes it into an XML element and reads it back into a new Album,
 * checking the names, the nesting and that the photo keeps its duid. The restored photo then loads
 * its generated JPEG in the background and reports through a load listener. Last, the photo's
 * codec reads every tile of the pyramid's top level for a 900x600 image in one call. Each tile is
 * decoded and checked for size and for the colour of the half of the photo it was cut from.
 */
package qnext.external.services.sphoto.sharer.data.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import qnext.external.services.common.data.interf.DataItemListener;
import qnext.external.services.lib.image.FrameRequest;
import qnext.external.services.lib.image.ImageBuffer;
import qnext.external.services.lib.image.ImagePyramid;
import qnext.external.services.lib.image.PyramidParams;
import qnext.external.services.lib.image.TileId;
import qnext.external.services.lib.image.decode.ImageCodecRegistry;
import qnext.external.services.lib.image.decode.ImageSource;

/**
 * A shared album as the photo service keeps it: written to and read back from the XML of its
 * configuration, its photos loaded from disk, and a photo served as the JPEG tiles of its pyramid.
 */
public class SharedAlbumTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a generated JPEG into the temporary folder and returns its path. With an odd width
     * the right half takes the extra column, since its width is width - width / 2: 901 gives 450
     * red and 451 blue columns.
     */
    private String photo(String name, int width, int height) throws Exception {
        // the left half red, the right half blue
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(java.awt.Color.RED);
        g.fillRect(0, 0, width / 2, height);
        g.setColor(java.awt.Color.BLUE);
        g.fillRect(width / 2, 0, width - width / 2, height);
        g.dispose();
        File file = folder.newFile(name);
        ImageIO.write(image, "jpeg", file);
        return file.getPath();
    }

    @Test
    public void anAlbumIsStoredLoadedAndServedAsTiles() throws Exception {
        Album root = new Album("Shared");
        Album holiday = new Album("Holiday");
        root.addItem(holiday);
        holiday.addItem(new ImageItem("beach.jpg", photo("beach.jpg", 900, 600)));

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element element = doc.createElement(Album.ALBUM_TAG);
        doc.appendChild(element);
        // buildXml writes the whole tree, sub-albums and photos, into the element given.
        root.buildXml(element);

        // A no-argument Album gets its content only from initFromXml.
        Album restored = new Album();
        restored.initFromXml(element);
        assertEquals("Shared", restored.getName());
        assertEquals(1, restored.getAllSubAlbums().size());
        assertEquals("Holiday", restored.getAllSubAlbums().get(0).getName());
        final ImageItem beach = (ImageItem) restored.getAllPhotos().get(0);
        // The duid survives the round trip, so the restored item is the same photo as the one
        // stored.
        assertEquals(root.getAllPhotos().get(0).getDuid(), beach.getDuid());

        final CountDownLatch loaded = new CountDownLatch(1);
        beach.addLoadListener(new DataItemListener() {
            public void itemChanged(Object item) {
                // Any state above path-only means loading has ended; the assertion below then
                // tells loaded from failed.
                if (ImageItem.STATE_PATH_ONLY < beach.getState()) loaded.countDown();
            }
        });
        assertTrue(loaded.await(20, TimeUnit.SECONDS));
        assertEquals(ImageItem.STATE_LOADED, beach.getState());
        // A loaded image's display text is its width x height.
        assertEquals("900x600", beach.getDisplayText(""));
        assertEquals("JPEG", beach.getString("Encoding"));

        // The pyramid is built from the size alone, not from the ImageItem. Its top level is
        // checked below to be the full 900x600.
        ImagePyramid pyramid = ImagePyramid.forSize(900, 600);
        PyramidParams params = pyramid.getParams();
        byte level = pyramid.getTopLevel();
        List<FrameRequest> requests = new ArrayList<FrameRequest>();
        // Each tile id of the level becomes a FrameRequest carrying its region of the image.
        for (Object tile : params.getLevelTiles(level)) requests.add(params.getTileInfo((TileId) tile));
        ImageSource source = ImageCodecRegistry.getInstance().getCodec(beach.getPath());
        // One call reads all regions; the loop below pairs tiles[i] with requests.get(i).
        ImageBuffer[] tiles = source.readRegions(requests.toArray(new FrameRequest[0]), null, null);
        assertEquals(requests.size(), tiles.length);
        // the full-size level: each tile a JPEG of one tile's size, cut from its place in the photo
        assertEquals(new java.awt.Dimension(900, 600), params.getLevelSize(level));
        for (int i = 0; i < tiles.length; i++) {
            // Each buffer holds encoded JPEG bytes, which ImageIO decodes here.
            BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(tiles[i].toBytes()));
            assertEquals(params.getTileWidth(), decoded.getWidth());
            assertEquals(params.getTileHeight(), decoded.getHeight());
            java.awt.Color centre = new java.awt.Color(decoded.getRGB(decoded.getWidth() / 2, decoded.getHeight() / 2));
            // Region coordinates are fractions of the image, so a region whose centre is below 0.5
            // lies in the red half. The thresholds of 200 and 60 leave room for JPEG loss.
            boolean left = requests.get(i).getRegion().getCenterX() < 0.5;
            assertTrue(centre.toString(), left ? centre.getRed() > 200 && centre.getBlue() < 60 : centre.getBlue() > 200 && centre.getRed() < 60);
        }
    }
}
