package qnext.external.services.sphoto.common.tiles;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import qnext.external.services.common.cache.NodeStoreKey;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.PropertySet;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.interf.Visitable;
import qnext.external.services.common.data.node.NodeContext;
import qnext.external.services.common.data.node.NodeFactory;
import qnext.external.services.common.data.send.listener.FileSendListener;
import qnext.external.services.common.data.send.listener.ListenerOwner;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.io.persist.Listener;
import qnext.external.services.lib.io.persist.Persistable;
import qnext.external.services.lib.io.persist.StreamReader;
import qnext.external.services.lib.image.ImagePyramid;
import qnext.external.services.lib.image.TileId;
import qnext.external.services.sphoto.common.PhotoSettings;
import qnext.external.services.sphoto.common.PhotoShareConfig;
import qnext.external.services.sphoto.common.tree.ImageTreeRoot;
import qnext.external.services.sphoto.sharer.PhotoImageLoader;

public class ImageRectUniTile extends ImageRectBase implements Persistable, ListenerOwner, Visitable {
    private static final Listener listener = null;
    /** Prototype used to create the node type. */
    private static final ImageRectUniTile prototype = new ImageRectUniTile(new NodeContext(null, null, null, null));
    public static final Tuid imageRectType = NodeFactory.createNode(ImageRectUniTile.prototype, new Tuid.Serial(0L), PhotoShareConfig.getInstance());
    public static final int EXPECTED_CHILDREN = 5;

    private static final Class ownerClass = new PhotoImageLoader().getClass();
    /**
     * Tile grid of the tile hierarchy.
     */
    private ImagePyramid tileGrid;
    /**
     * Associate TileId with Duid of the assigned child.
     */
    private transient HashMap tileToId;
    private transient HashMap idToTile;
    private transient FileSendListener visitor;
    private static final String className = "ImageRectUniTile";

    public ImageRectUniTile(NodeContext context) {
        super(context);
        this.tileToId = new HashMap();
        this.idToTile = new HashMap();
    }

    @Override
    public Object getKind() {
        return className;
    }

    @Override
    public Tuid getType() {
        return imageRectType;
    }

    /**
     * @return  send visitor attached to this image (if any)
     */
    public FileSendListener getVisitor() {
        return this.visitor;
    }

    /**
     * Return listener for image.
     */
    @Override
    public FileSendListener getListener() {
        return super.getListener();
    }

    @Override
    public void onDataEvent(FileSendListener fields) {
        super.onDataEvent(fields);

        // Only for particular class.
        if (fields.getClass().getDeclaringClass() == ImageRectUniTile.ownerClass) {
            // Bind with the fields.
            this.visitor = fields;
        }
    }

    public ImagePyramid getTileGrid() {
        return this.tileGrid;
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
        if (0 == this.getIndex()) {
            // Create the corresponding tileGrid.
            this.tileGrid = ImageRectUniTile.createTileGrid(this);
            // Assign Tiles to children number
            this.assignChildren();
        }
        this.getDataTree().updateSubscription(getTuid(), false);
    }

    /** Associate the children with the tiles in ImagePyramid.
     *  When the last child is a TileContainer, only the first EXPECTED_CHILDREN
     *  tiles are assigned here.
     * */
    private void assignChildren() {
        ChildList children = this.getChildren();
        // In this case the number of children should match the number of tiles.
        int numberChildren = children.size();
        boolean usingContainer = children.getTypeAt(numberChildren - 1).equals(TileContainer.containerType);
        Collection tiles = this.tileGrid.getAllTiles();
        int numberTiles = tiles.size();
        int index = 0;
        Iterator iterator = tiles.iterator();
        while (iterator.hasNext()) {
            if (numberChildren <= index) {
                // Cannot assign all children.
                DebugLog.log("ImageRectUniTile: Not exact children count "
                    + numberTiles + "!=" + numberChildren + ". "
                    , DebugLog.LogLevel.WARNING, false);
                return;
            }
            Duid childId = children.getNode(index);
            TileId tileId = (TileId)iterator.next();
            this.tileToId.put(tileId, childId);

            // Hash: Also reverse index from Node id to Tile.
            this.idToTile.put(childId, tileId);

            ++index;
            if (true == usingContainer && (ImageRectUniTile.EXPECTED_CHILDREN - 1) < index) {
                if ((ImageRectUniTile.EXPECTED_CHILDREN + 1) != numberChildren) {
                    DebugLog.log("ImageRectUniTile: Not exact immediate children count "
                        + numberChildren + "!=" + (ImageRectUniTile.EXPECTED_CHILDREN + 1) + ". "
                        , DebugLog.LogLevel.WARNING, false);
                }
                return;    // The remaining tiles are assigned by the Tile Container.
            }
        }
        if (numberChildren > index) {
            DebugLog.log("ImageRectUniTile: Not enough tile ids to assign "
                + numberTiles + "<" + numberChildren + ". "
                , DebugLog.LogLevel.WARNING, false);
        }
    }

    /**
     * Create tile grid for image rect of matching size.
     * @param imageRect Node representing the image [of specific size].
     * @return  ImagePyramid    tile pyramid for the size
     */
    public static ImagePyramid createTileGrid(ImageRectUniTile imageRect) {
        PropertySet props = imageRect.getProperties();
        int maxWidth;
        int maxHeight;
        if (PhotoSettings.hackedPhotoClient && imageRect.isDoMode()) {
            maxWidth = -1;
            maxHeight = -1;
        } else {
            maxWidth = props.getInt("MaxAllowedHorizontalResolution", -1);
            maxHeight = props.getInt("MaxAllowedVerticalResolution", -1);
        }
        if (-1 == maxWidth) {
            maxWidth = props.getInt("Width [Pixels]");
        }
        if (-1 == maxHeight) {
            maxHeight = props.getInt("Height [Pixels]");
        }
        // Use pyramid created specifically for image size.
        return ImagePyramid.forSize(maxWidth, maxHeight);
    }

    @Override
    public boolean isCacheable() {
        return (0 == this.getIndex()) ? true : false;
    }

    @Override
    public NodeStoreKey getCacheItem() {
        return ImageTreeRoot.getImageRootFor(this.getDataTree()).getRootNode();
    }

    /**
     * Translate collection of tiles to the collection of node ids assigned to them.
     * Tiles without an assigned node id are skipped.
     * @param tileToId map from tile Ids to their node ids
     * @param collection of tile Ids to translate
     * @return collection of node ids
     */
    public static Collection mapToValues(Map tileToId, Collection collection) {
        Collection nodeIds = new Vector(collection.size());
        Iterator iterator = collection.iterator();
        while (iterator.hasNext()) {
            Object key = iterator.next();
            Duid tupid = (Duid)tileToId.get(key);
            if (null != tupid) {
                nodeIds.add(tupid);
            }
        }
        return nodeIds;
    }
    /**
     * Translate collection of tiles to the collection of node ids assigned to them.
     * @param tiles of requested tiles
     * @return collection of requested node ids
     */
    public Collection lookupTileIds(Collection tiles) {
        return ImageRectUniTile.mapToValues(this.tileToId, tiles);
    }

    public TileId findTile(Duid tupid) {
        return (TileId)this.idToTile.get(tupid);
    }

    @Override
    protected void writeFields(DataOutputStream stream) throws IOException {
        super.writeFields(stream);
    }

    @Override
    protected void readFields(qnext.external.services.lib.io.serial.DataReader stream) throws IOException {
        super.readFields(stream);
    }
    /**
     * @return index of the last child, or -1 if there is no tile grid.
     */
    public int getMaxChildIndex() {
        int maxChildlIndex = -1;
        if (null != this.tileGrid) {
            maxChildlIndex = (this.children.size() - 1);
        }
        return maxChildlIndex;
    }
}
