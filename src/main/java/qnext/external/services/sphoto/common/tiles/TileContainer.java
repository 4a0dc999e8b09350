package qnext.external.services.sphoto.common.tiles;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import qnext.external.services.common.cache.NodeStoreKey;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.exception.NodeLoadException;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.NodeContext;
import qnext.external.services.common.data.node.NodeFactory;
import qnext.external.services.common.data.node.DataNode;
import qnext.external.services.common.data.send.listener.FileSendListener;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.io.persist.Listener;
import qnext.external.services.lib.io.persist.Persistable;
import qnext.external.services.lib.image.ImagePyramid;
import qnext.external.services.lib.image.TileId;
import qnext.external.services.sphoto.common.PhotoShareConfig;
import qnext.external.services.sphoto.sharer.PhotoImageLoader;

public class TileContainer extends NodeContainer implements Persistable {
    private static final Listener listener = null;
    /** Prototype used to create the node type. */
    private static final TileContainer prototype = new TileContainer(new NodeContext(null, null, null, null));
    public static final Tuid containerType = NodeFactory.createNode(TileContainer.prototype, new Tuid.Serial(0L), PhotoShareConfig.getInstance());

    private static final Class ownerClass = new PhotoImageLoader().getClass();
    private transient FileSendListener visitor;
    private ImageRectUniTile imageRect;
    /** Tile grid of the container. */
    private ImagePyramid tileGrid;
    /**
     * Associate TileId with Duid of the assigned child.
     */
    private transient HashMap tileToId;
    private transient HashMap idToTile;
    private static final String className = "TileContainer";

    public TileContainer(NodeContext context) {
        super(context);
        this.tileToId = new HashMap();
        this.idToTile = new HashMap();
        if (null != context.getParent()) {
            this.imageRect = this.getImageRect();
        }
    }

    @Override
    public Object getKind() {
        return className;
    }

    @Override
    public Tuid getType() {
        return containerType;
    }

    public ImageRectUniTile getImageRect() {
        ImageRectUniTile parent;

        if (null != this.imageRect) {
            parent = this.imageRect;
        } else {
            DataNode grandParent;
            try {
                grandParent = this.getSingleParent();
            } catch (NodeLoadException ex) {
                DebugLog.log(ex, DebugLog.LogLevel.ERROR);
                return null;
            }
            Tuid parentType = grandParent.getType();

            if (false == parentType.equals(ImageRectUniTile.imageRectType)) {
                throw new IllegalStateException("Unsupported Tile Container Parent: " + grandParent);
            } else {
                parent = (ImageRectUniTile)grandParent;
            }
        }
        return parent;
    }

    /** The Duid of the image whose tiles this container holds. */
    public Duid getParentDuid() {
        ImageRectUniTile rect = this.getImageRect();
        return (null == rect) ? null : rect.getDuid();
    }

    @Override
    public void onDataEvent(FileSendListener fields) {
        super.onDataEvent(fields);

        // Only for particular class.
        if (fields.getClass().getDeclaringClass() == TileContainer.ownerClass) {
            // Bind with the fields.
            this.visitor = fields;
        }
    }

    @Override
    public boolean isCacheable() {
        // Cacheable only if it has normal content (index 0).
        return (0 == this.getIndex());
    }

    /**
     * The parent image rect is the cache item.
     */
    @Override
    public NodeStoreKey getCacheItem() {
        return this.imageRect.getTuid();
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
        if (0 == this.getIndex()) {
            // Create the corresponding tileGrid.
            this.tileGrid = ImageRectUniTile.createTileGrid(this.imageRect);
            // Assign Tiles to children number
            this.assignTileIds();
        }
        this.getDataTree().updateSubscription(getTuid(), false);
     }


    /** Associate the children with the tiles in the
     *  ImagePyramid that follow the first 5 tiles. */
    private void assignTileIds() {
        NodeContainer.ChildList children = this.getChildren();
        // In this case the number of children should match the number of tiles.
        int numberChildren = children.size();
        Collection tiles = this.tileGrid.getAllTiles();
        int numberTiles = tiles.size();
        int skipped = 0;
        Iterator iterator = tiles.iterator();
        // NOTE: Here skipping first 5 tiles from the ImagePyramid, these are assigned
        // by the parent ImageRectUniTile.
        int SKIP_TILES = 5;
        for (int index0 = 0; index0 < SKIP_TILES; ++index0) {
            iterator.next();
            ++skipped;
        }
        int index = 0;
        while (iterator.hasNext()) {
            if (numberChildren <= index) {
                DebugLog.log("TileContainer: Not exact children count "
                    + numberTiles + "!=" + numberChildren + ". "
                    , DebugLog.LogLevel.WARNING, false);
                // Cannot assign all children.
                return;
            }
            Duid childId = children.getNode(index);
            TileId tileId = (TileId)iterator.next();
            this.tileToId.put(tileId, childId);

            // Hash: Also reverse index from Node id to Tile.
            this.idToTile.put(childId, tileId);

            ++index;
        }
        if (numberChildren > index) {
            DebugLog.log("TileContainer: Not enough tile ids to assign "
                + numberTiles + "<" + numberChildren + ". "
                , DebugLog.LogLevel.WARNING, false);
        }
    }

    /**
     * Matching specified tiles to their node ids.
     * @see ImageRectUniTile#lookupTileIds
     * @param tiles Tiles to match
     * @return Collection   collection of Duids
     */
    public Collection translateIds(Collection tiles) {
        return ImageRectUniTile.mapToValues(this.tileToId, tiles);
    }

    public TileId findTile(Duid tupid) {
        return (TileId)this.idToTile.get(tupid);
    }
}
