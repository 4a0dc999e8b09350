/*
 * Builds a photo server's node set over one stored album and checks that fetch requests deliver
 * its root, album, image and tile nodes, and that the image codec reads a requested region at the
 * right pixel size. Each node-set test calls share, which writes a blank PNG, puts it in the
 * album, round-trips the configuration through an XML element and wraps the result in a
 * SendNodeSet filtered by a SharerFilter. fetch then dispatches a FetchRequest and waits on the
 * shared received list until a node with the asked DUID shows up. The sink and fetch both lock
 * that list, so each delivery wakes a waiting fetch.
 */
package qnext.external.services.sphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.FetchRequest;
import qnext.external.services.common.data.interf.FilterSink;
import qnext.external.services.common.data.interf.PropertiesHolder;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.RootNode;
import qnext.external.services.common.data.node.DataNode;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.lib.file.core.xml.XmlHelper;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;
import qnext.external.services.lib.image.FrameRequest;
import qnext.external.services.lib.image.ImageBuffer;
import qnext.external.services.lib.image.decode.ImageCodecRegistry;
import qnext.external.services.sphoto.common.tiles.ImageRectUniTile;
import qnext.external.services.sphoto.common.tiles.TileContainer;
import qnext.external.services.sphoto.common.tiles.TileRegistry;
import qnext.external.services.sphoto.sharer.data.SharerConfiguration;
import qnext.external.services.sphoto.sharer.data.SharerFilter;
import qnext.external.services.sphoto.sharer.data.media.Album;
import qnext.external.services.sphoto.sharer.data.media.ImageItem;
import qnext.external.services.sphoto.sharer.gui.album.drm.DrmSettings;

/**
 * The node set of a photo zone's server, as PhotoService makes it: the root, an album and an image
 * of the zone's stored albums, and a tile of the image with its pixels, are sent on request.
 */
public class PhotoServerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every value the sink has received, in arrival order; nodes are never removed, so a later
     * fetch can also match a node delivered for an earlier request.
     */
    private final List received = new ArrayList();

    /**
     * Adds each delivered value and calls notifyAll under the list's lock, so a fetch blocked in
     * wait(100) rechecks at once instead of waiting out its interval.
     */
    private final FilterSink sink = new FilterSink() {
        public void receive(ValueHolder value) {
            synchronized (received) {
                received.add(value.getValue());
                received.notifyAll();
            }
        }
    };

    /** The node set of a zone that shares one album holding one photo of that size. */
    private SendNodeSet share(Album album, int width, int height) throws Exception {
        // The pixels are all black; only the photo's width and height matter to the checks.
        File photo = folder.newFile();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", photo);
        new TileRegistry();
        SharerConfiguration stored = new SharerConfiguration();
        // The configuration is written to XML and read into a fresh SharerConfiguration, so the
        // filter works on albums as they come back from their stored form rather than on the
        // objects built here.
        album.addItem(new ImageItem(album.getName(), photo.getPath()));
        stored.getRootAlbum().addItem(album);
        Element element = XmlHelper.createElement("Configuration");
        stored.writeTo(element);
        SharerConfiguration config = new SharerConfiguration();
        config.readFrom(element);
        // the node set of the service, as PhotoService.initNodeSet makes it
        SendNodeSet set = new SendNodeSet(null);
        set.init();
        set.setFilter(new SharerFilter(config.getRootAlbum(), new DrmSettings()));
        return set;
    }

    /**
     * Sends one request, then rechecks the received list at least every 100 ms for up to 10
     * seconds, returning the first node whose DUID equals the asked one; if none arrives in time
     * it fails with an AssertionError naming the DUID.
     */
    private Object fetch(SendNodeSet set, Duid duid) throws InterruptedException {
        set.dispatchEvent(new FetchRequest(duid, sink, true));
        synchronized (received) {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                for (Object node : received) {
                    // Each received value is taken to be a DataNode.
                    if (((DataNode) node).getDuid().equals(duid)) return node;
                }
                received.wait(100);
            }
            throw new AssertionError("no node " + duid);
        }
    }

    @Test
    public void serverSendsTheAlbumsOfItsStoredConfiguration() throws Exception {
        Album trips = new Album("Trips");
        SendNodeSet set = share(trips, 300, 200);
        // The stored root album holds only Trips, so the root's first child must be that album's
        // DUID.
        assertEquals(trips.getDuid(), ((RootNode) fetch(set, RootNode.rootDuid)).getChildren().getNode(0));
        PropertiesHolder album = (PropertiesHolder) fetch(set, trips.getDuid());
        assertEquals("Trips", album.getProperties().getString("Name"));
        Duid beach = trips.getAllPhotos().get(0).getDuid();
        ImageRectUniTile image = (ImageRectUniTile) fetch(set, beach);
        // The width comes from the PNG on disk, 300 here, not from anything set on the album.
        assertEquals(300, image.getProperties().getInt("Width [Pixels]", 0));
        assertTrue(((DataNode) fetch(set, image.getChildren().getNode(0))).isInitialized());
    }

    @Test
    public void theTilesPastAnImagesFifthComeThroughItsContainer() throws Exception {
        Album trips = new Album("Trips");
        // At 3000 x 2000 the image is large enough that its last child is expected to be a
        // TileContainer; that container's first child is then fetched in turn and must be
        // initialized.
        SendNodeSet set = share(trips, 3000, 2000);
        fetch(set, RootNode.rootDuid);
        fetch(set, trips.getDuid());
        ImageRectUniTile image = (ImageRectUniTile) fetch(set, trips.getAllPhotos().get(0).getDuid());
        int last = image.getChildren().size() - 1;
        NodeContainer container = (NodeContainer) fetch(set, image.getChildren().getNode(last));
        assertTrue(container instanceof TileContainer);
        assertTrue(((DataNode) fetch(set, container.getChildren().getNode(0))).isInitialized());
    }

    @Test
    public void aTileOfAPhotoComesAtItsSizeAtTheAskedResolution() throws Exception {
        File photo = folder.newFile();
        ImageIO.write(new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB), "png", photo);
        // the lower right tile of level 1: a quarter of the photo, 256 pixels a side at 512
        FrameRequest tile = new FrameRequest(new Rectangle2D.Double(0.5, 0.5, 0.5, 0.5), 512);
        // One region is asked for, with a one-element int array beside it; frames[0] holds that
        // region's encoded bytes, which ImageIO decodes below to check the size.
        ImageBuffer[] frames = ImageCodecRegistry.getInstance().getCodec(photo.getPath())
                .readRegions(new FrameRequest[] {tile}, new int[1], null);
        BufferedImage read = ImageIO.read(new ByteArrayInputStream((byte[]) frames[0].getBuffer()));
        assertEquals(256, read.getWidth());
        assertEquals(256, read.getHeight());
    }
}
