/*
 * Models a leaf node that carries the raw bytes of one image tile and ties them to a TileId in the
 * tile pyramid of an ImageRectUniTile. The owning rect is found from the node's single parent,
 * either directly or through a TileContainer. The TileId is then looked up in whichever of those
 * two holds the tile map. Bytes persist as an int length followed by the data. An empty or missing
 * payload sets the node index to ERROR_CODE, which makes the node non-cacheable.
 */
package qnext.external.services.sphoto.common.tiles;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.exception.NodeLoadException;
import qnext.external.services.common.data.node.NodeContext;
import qnext.external.services.common.data.node.NodeFactory;
import qnext.external.services.common.data.node.DataNode;
import qnext.external.services.common.data.send.listener.FileSendListener;
import qnext.external.services.common.cache.NodeStoreKey;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.io.persist.Listener;
import qnext.external.services.lib.io.persist.Persistable;
import qnext.external.services.lib.io.persist.StreamReader;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;
import qnext.external.services.lib.image.ImageBuffer;
import qnext.external.services.lib.image.TileId;
import qnext.external.services.sphoto.common.PhotoShareConfig;
import qnext.external.services.sphoto.sharer.PhotoImageLoader;

/** Tile node holding the binary data of one tile. */
public class BinaryTileBase extends DataNode implements Persistable {
    private static final Listener listener = null;
    /** Prototype used to create the node type. */
    private static final BinaryTileBase prototype = new BinaryTileBase(new NodeContext(null, null, null, null));
    /**
     * The prototype is declared above, so it is already built when createNode runs; moving it
     * below would pass null.
     */
    public static final Tuid tileType = NodeFactory.createNode(BinaryTileBase.prototype, new Tuid.Serial(0L), PhotoShareConfig.getInstance());
    /**
     * Binary data of the tile.
     */
    private byte[] data;

    /**
     * Index value stored by setData for missing data; isCacheable treats any index other than 0 as
     * not cacheable.
     */
    public static final int ERROR_CODE = 1;
    /** Size of the chunks in which the binary data is read. */
    private static final int READ_CHUNK_SIZE = 8192;
    private static final Class ownerClass = new PhotoImageLoader().getClass();
    private transient FileSendListener visitor;
    /** Tile Id. */
    private transient TileId tileId;
    /**
     * Cached parent image rect.
     */
    private transient ImageRectUniTile imageRect;
    /**
     * Set only by getParentRect when the direct parent is a TileContainer; getTileId then searches
     * the container's map instead of the rect's.
     */
    private transient TileContainer tileWrapper;

    private static final String className = "BinaryTileBase";

    public BinaryTileBase(NodeContext context) {
        super(context);
        // Prototype instances have no parent and skip the lookup; real nodes cache their rect
        // here, and getCacheItem relies on it.
        if (null != context.getParent()) {
            this.imageRect = this.getParentRect();
        }
    }

    @Override
    public Object getKind() {
        return className;
    }

    public ImageRectUniTile getParentRect() {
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

            // In case of tile wrapper parent.
            if (true == parentType.equals(TileContainer.containerType)) {
                this.tileWrapper = (TileContainer)grandParent;
                grandParent = this.tileWrapper.getImageRect();
                parentType = grandParent.getType();
            }
            // Any other parent type raises IllegalStateException; null is returned only when the
            // parent fails to load.
            if (false == parentType.equals(ImageRectUniTile.imageRectType)) {
                throw new IllegalStateException("Unsupported BinaryTileBase Parent: " + grandParent);
            } else {
                parent = (ImageRectUniTile)grandParent;
            }
        }
        return parent;
    }

    public TileId getTileId() {
        // Computed on first call and kept in a transient field, so after deserialization it is
        // looked up again on the next call.
        if (null == this.tileId) {
            if (null != this.tileWrapper) {
                this.tileId = this.tileWrapper.findTile(this.getTuid());
            } else {
                this.tileId = this.getParentRect().findTile(this.getTuid());
            }
            if (null == this.tileId) {
                throw new NullPointerException("TileId is null");
            }
        }
        return this.tileId;
    }

    /**
     * Set binary data. Null or empty data marks the tile with ERROR_CODE.
     * @param data  binary data
     */
    public void setData(byte[] data) {
        // Null and zero-length input both set ERROR_CODE, yet the value is still stored, so
        // getData can return null or an empty array.
        if (null == data || 0 == data.length) {
            this.setIndex(ERROR_CODE);
        }
        this.data = data;
    }

    /**
     * Return the binary data of the tile.
     * @return  binary data or null if not set.
     */
    protected byte[] getData() {
        return this.data;
    }

    public ImageBuffer getDataBuffer() {
        // Builds a new ImageBuffer around the stored array on every call and throws
        // NullPointerException while no data is set.
        byte[] data = this.getData();
        if (null != data) {
            ImageBuffer buffer = new ImageBuffer();
            buffer.setBuffer(data);
            return buffer;
        } else {
            throw new NullPointerException("The binary data is not set.");
        }
    }

    @Override
    public Tuid getType() {
        return tileType;
    }

    @Override
    public void onDataEvent(FileSendListener fields) {
        super.onDataEvent(fields);

        // Only for particular class.
        if (fields.getClass().getDeclaringClass() == BinaryTileBase.ownerClass) {
            // Bind with the fields.
            this.visitor = fields;
        }
    }

    @Override
    public void onCleanup() {
        super.onCleanup();

        this.isSent(this.visitor);

        this.visitor.notifyFilter(new ValueHolder(this));
    }

    @Override
    public boolean isCacheable() {
        // Cacheable only if it has normal content (index 0), e.g. not error (index ERROR_CODE).
        return (0 == this.getIndex());
    }

    /**
     * The parent image rect is the cache item.
     */
    @Override
    public NodeStoreKey getCacheItem() {
        // Uses the rect cached by the constructor, so all tiles of one image share the same cache
        // item.
        return this.imageRect.getTuid();
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
        getDataTree().updateSubscription(getTuid(), false);
    }

    @Override
    protected void writeFields(DataOutputStream stream) throws IOException {
        super.writeFields(stream);

        if (null == this.data) {
            // A null array is written as length 0, so after a round trip readFields yields an
            // empty array instead of null.
            stream.writeInt(0);
        } else {
            stream.writeInt(this.data.length);
            stream.write(this.data);
        }
    }

    @Override
    protected void readFields(qnext.external.services.lib.io.serial.DataReader stream) throws IOException {
        super.readFields(stream);

        int length = stream.readInt();
        // Zero is accepted and gives an empty array; a negative length fails with IOException.
        if (0 <= length) {
            // Example: length 20000 reads chunks of 8192 and 8192, then a chunk reallocated to the
            // remaining 3616 bytes, so no read reaches past the record.
            int initialSize = Math.min(length, READ_CHUNK_SIZE);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(initialSize);
            byte[] chunk = new byte[initialSize];
            int read = 0;
            while (read < length) {
                if (length - read < chunk.length) {
                    chunk = new byte[length - read];
                }
                int count = stream.read(chunk);
                // A read of zero or fewer bytes ends the loop early; the shortfall is logged below
                // and the partial bytes are kept.
                if (count <= 0) {
                    break;
                }
                buffer.write(chunk, 0, count);
                read += count;
            }
            if (read != length) {
                DebugLog.log("Read less bytes than expected in BinaryTileBase " + read + " != " + length);
            }
            this.data = buffer.toByteArray();
        } else {
            throw new IOException("length = " + length);
        }
    }
}
