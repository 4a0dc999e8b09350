package qnext.external.services.sphoto.common.tiles;

import qnext.external.services.common.data.node.NodeContext;
import qnext.external.services.common.data.node.NodeFactory;
import qnext.external.services.common.data.node.NodeManager;
import qnext.external.services.sphoto.common.preview.ThumbnailRenderer;

/**
 * Loads the tile node classes so that their node types are created.
 */
public class TileRegistry extends NodeFactory {
    static {
        new Album(new NodeContext(null, null, null, null));
        new ImageRectUniTile(new NodeContext(null, null, null, null));
        new TileContainer(new NodeContext(null, null, null, null));
        new BinaryTileBase(new NodeContext(null, null, null, null));
        new ThumbnailRenderer();
        // Pin the parent node types.
        NodeManager.pinTuid(ImageRectUniTile.imageRectType);
        NodeManager.pinTuid(TileContainer.containerType);
    }
}
