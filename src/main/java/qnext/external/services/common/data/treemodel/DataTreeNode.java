/*
 * Represents one node of a data tree that is owned by a NodeRegistry, with a life cycle that moves
 * once from uninitialized to initialized. Extractors bracket their work with isAccepted and
 * setAccepted, which hold a use on the registry. When the last active extractor finishes,
 * setInitialized caches the node, runs onInitialized and notifies the registry. Byte serialization
 * (serialize, toByteStream) requires an initialized node, while deserializeFrom, readNodeFields
 * and loadFromCache require an uninitialized one. Parent lookups ask the registry's garbage
 * handler for the duids linked to this node's duid and treat the first one as the parent.
 */
package qnext.external.services.common.data.treemodel;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import qnext.external.services.common.cache.CacheEntry;
import qnext.external.services.common.cache.CacheItem;
import qnext.external.services.common.cache.CacheableAsset;
import qnext.external.services.common.cache.Cacheable;
import qnext.external.services.common.cache.ContentType;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.send.SendTask;
import qnext.external.services.common.data.send.callback.Gate;
import qnext.external.services.common.data.send.callback.SendCallback;
import qnext.external.services.common.data.wrapper.DataException;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.develop.measure.NativeCpuMeasure;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.io.error.ContentException;
import qnext.external.services.lib.io.stream.ByteArrayReader;
import qnext.external.services.lib.io.serial.DataReader;
import qnext.external.services.lib.io.serial.Placeholder;
import qnext.external.services.lib.io.stream.StreamSerializable;

public class DataTreeNode extends TypeDataPair implements Gate, StreamSerializable, CacheItem, CacheableAsset, Destroyable {
    /**
     * Read once when the class loads, defaulting to false; when true, cacheNode writes the duid
     * and its start and end ticks to the named stream opened in the static block.
     */
    public final static boolean measureSetEnabled = DebugLog.getBoolean("MeasureServerNodeCacheSet", false);
    public final static String measureSetTag = "MeasureServerNodeCacheSet";
    private final static String listSeparator = ", ";
    /**
     * Read once when the class loads, defaulting to false; when true, loadFromCache writes the
     * duid and its start and end ticks to its own named stream.
     */
    public final static boolean measureGetEnabled = DebugLog.getBoolean("MeasureServerNodeCacheGet", false);
    public final static String measureGetTag = "MeasureServerNodeCacheGet";
    public final static String pairSeparator = ", ";
    /**
     * Fixed at construction from the TreeEntry and never changed; the isSender, isReceiver,
     * isReceiverOnly and isNotNode checks all compare against it.
     */
    private final transient NodeType kind;
    /**
     * Set from outside through setIndex; getParentIndices reads this value from the parent node.
     */
    private transient int index;
    /**
     * Goes from false to true only once, in setInitialized; it decides whether the node may be
     * serialized (true) or deserialized and loaded (false).
     */
    private transient boolean initialized = false;
    /**
     * Holds the result of the last loadFromCache; when true, setInitialized skips cacheNode
     * because the content already came from the cache.
     */
    private transient boolean loaded = false;
    /** The extractors currently working on this node; null when none is active. */
    private transient Set activeExtractors;
    public static final int KIND_NONE = 0;
    /**
     * The only field that writeNodeFields adds after the TypeDataPair fields; readNodeFields keeps
     * an already nonzero value.
     */
    private int position = 0;
    public static final transient int INVALID_POSITION = -1;
    /**
     * Assigned only once through setDataTree and cleared by destroy; isAccepted and setAccepted
     * also cast it to SendTask and lock on it.
     */
    private transient NodeRegistry dataTree;
    // 0: not destroyed, 1: destroy in progress
    private transient int disposeState = 0;
    private static final Placeholder placeholder = null;

    static {
        // Opens one log file per enabled measurement tag, at ./services/KDbg_<tag>.log.
        if (true == measureGetEnabled) {
            DebugLog.addFileStream(measureGetTag, "./services/KDbg_" + measureGetTag + ".log", 0);
        }
        if (true == measureSetEnabled) {
            DebugLog.addFileStream(measureSetTag, "./services/KDbg_" + measureSetTag + ".log", 0);
        }
    }

    /**
     * The registry reference comes from source.getOwner(); on a new object the field is still
     * null, so setDataTree assigns it.
     */
    public DataTreeNode(TreeEntry source) {
        super(source.getKey());
        this.kind = source.getKind();
        setDataTree(source.getOwner());
    }

    public Object getTypeName() {
        return "Node";
    }

    protected final boolean isSender() {
        return kind == NodeType.SENDER;
    }

    protected final boolean isReceiver() {
        return kind == NodeType.RECEIVER;
    }

    public final boolean isReceiverOnly() {
        return kind == NodeType.RECEIVER_ONLY;
    }

    protected final boolean isNotNode() {
        return kind == NodeType.NOT_NODE;
    }

    protected final NodeType getKind() {
        return kind;
    }

    public final boolean isInitialized() {
        return initialized;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Accepts only true and only once; a second call or a false argument throws before any state
     * changes.
     */
    public void setInitialized(boolean value) {
        if (false == value)
            throw new IllegalStateException("Node setInitialized to false!");
        if (true == initialized)
            throw new IllegalStateException("Node setInitialized to true is called twice!");
        this.initialized = value;
        if (true == initialized) {
            // A node already filled by loadFromCache is not written back to the cache; otherwise
            // caching happens before onInitialized and before the registry hears about the node.
            if (false == loaded) {
                cacheNode();
            }
            onInitialized();
            // The registry is told about the pair first and then about the updated node, and only
            // after the node is marked initialized.
            dataTree.notifyPair(this);
            dataTree.updateNode(this);
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int value) {
        position = value;
    }

    /**
     * Called once the node has been initialized; subclasses may override it.
     */
    protected void onInitialized() {
    }

    ;

    public final NodeRegistry getDataTree() {
        return dataTree;
    }

    /**
     * A second call keeps the first owner and only prints a message.
     */
    protected final void setDataTree(NodeRegistry owner) {
        if (null == dataTree) {
            dataTree = owner;
        } else {
            System.out.println("The node has dataTree reference already.");
        }
    }

    /**
     * Returns the duids linked to this node by the relation manager; the first one is used as the parent.
     *
     * @return duids linked to this node
     * @throws DataException no links are known for this node
     */
    public final Collection getChildDuids() throws DataException {
        return dataTree.getGarbageHandler().getChildren(getDuid());
    }

    /**
     * Returns the first parent node.
     *
     * @return parent node
     * @throws DataException node not found
     */
    public final DataTreeNode getParent() throws DataException {
        // get the duid of first parent
        Duid parentDuid = (Duid) getChildDuids().iterator().next();
        // resolve the parent duid to node
        return dataTree.findNode(parentDuid);
    }

    /**
     * single parent
     *
     * @return dataTree node
     * @throws DataException there are multiple parents
     */
    public final DataTreeNode getSingleParent() throws DataException {
        // Returns null when the link collection is null and throws when it has two or more
        // entries. Otherwise getParent fetches the links again and resolves the first one, so an
        // empty collection fails in iterator().next().
        Collection children = getChildDuids();
        if (null == children)
            return null;
        int parentCount = children.size();
        if (1 < parentCount)
            throw new DataException("More than one parent.");
        return getParent();
    }

    protected void onLoad() {
    }


    @Override
    public Tuid getTuid() {
        return Tuid.primary;
    }


    public void onReset() {
    }


    /**
     * A double-checked disposeState lets only the first caller get past the guard; later or
     * concurrent callers return at once. After destroy, dataTree is null, so every method that
     * uses the registry needs a live node.
     */
    public void destroy() {
        if (disposeState == 0) {
            synchronized (this) {
                if (disposeState == 0) {
                    disposeState = 1;
                } else {
                    return;
                }
            }
        } else if (disposeState == 1) {
            return;
        }

        dataTree = null;
    }

    /**
     * Hook for extraction events; does nothing by default.
     *
     * @param callback
     */
    public void onExtractionEvent(SendCallback callback) {
    }

    /**
     * Called by the extractor to start the process of extraction of the node data.
     *
     * @return true if the node can be extracted, false otherwise.
     */
    public boolean isAccepted(Object extractor) {
        // Extraction may only start before initialization, because the last extractor to finish is
        // what initializes the node.
        if (true == initialized)
            throw new IllegalStateException("Can't start extraction of an already initialized node: " + this);
        // The registry must also be a SendTask. Each successful beginUse here is matched by an
        // endUse, here or in setAccepted, both under the registry lock.
        SendTask starter = (SendTask) dataTree;
        // Locks the same registry object as setAccepted, so adding to and removing from
        // activeExtractors never interleave.
        synchronized (dataTree) {
            // When the registry refuses a new use, nothing is recorded and false is returned. The
            // caller must then not call setAccepted, which would find no extractor.
            boolean useStarted = starter.beginUse();
            if (true == useStarted) {
                if (null == activeExtractors)
                    activeExtractors = new HashSet();
                // A duplicate extractor is logged and its extra use is released at once. The set
                // holds it once, so a single setAccepted removes it.
                if (false == activeExtractors.add(extractor)) {
                    DebugLog.logDefault("An extractor is already started " + extractor);
                    starter.endUse();
                }
            }
            // Also returns true for a duplicate extractor, whose extra use was already released
            // above.
            return useStarted;
        }
    }

    /**
     * Called by the extractor to end the process of extraction of the node data.
     */
    public void setAccepted(Object extractor, boolean extractSucceeded) {
        // The exception is thrown and caught on the spot, so a receiver only gets a printed stack
        // trace and the method continues.
        if (true == isReceiver()) try {
            throw new IllegalStateException("updateStarted and updateFinished are designed to be used only in the server side!");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (true == initialized)
            throw new IllegalStateException("Can't finish extraction of an already initialized node: " + this);
        // A null set means no isAccepted call succeeded since the last initialization, so the call
        // is rejected.
        if (null != activeExtractors) {
            synchronized (dataTree) {
                SendTask ender = (SendTask) dataTree;
                try {
                    // With extractors A and B active, A finishing leaves {B} and only ends its
                    // use; B finishing empties the set and triggers setInitialized. Because
                    // setInitialized rejects false, a failed last extraction ends in an
                    // IllegalStateException, while endUse still runs in the finally block.
                    if (true == activeExtractors.remove(extractor)) {
                        if (0 == activeExtractors.size()) { // no other extractor is active for this node
                            setInitialized(extractSucceeded);
                            activeExtractors = null;
                        }
                    } else
                        DebugLog.logDefault("An unknown extractor has finished " + extractor);
                } finally {
                    // Runs on every path, including for an unknown extractor, so each successful
                    // beginUse in isAccepted is balanced.
                    ender.endUse();
                }
            }
        } else
            throw new IllegalStateException("updateFinished called without corresponding succesful updateStarted.");
    }

    /**
     * False by default, so cacheNode and loadFromCache do nothing unless a subclass overrides
     * this.
     */
    public boolean isCacheable() {
        return false;
    }

    public void cacheNode() {
        if (false == isCacheable())
            return;
        if (false == initialized)
            throw new IllegalStateException("Can't cache an un-initialized node: " + this);

        // Without a cache context, caching is skipped without an error.
        CacheEntry cache = getDataTree().getContext();
        if (null == cache)
            return;
        ContentType key = getCacheRef();
        long start = 0, end;
        if (true == measureSetEnabled)
            start = NativeCpuMeasure.currentTicksMillis();
        // With no cache reference, the node is stored as an asset through the context. Otherwise
        // it is put under the reference key through the Cacheable cast, and an I/O or content
        // error is printed and returns before the measurement line.
        if (null == key)
            cache.storeAsset(this);
        else {
            try {
                ((Cacheable)cache).put(key, this);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            } catch (ContentException e) {
                e.printStackTrace();
                return;
            }
        }
        if (true == measureSetEnabled) {
            end = NativeCpuMeasure.currentTicksMillis();
            DebugLog.printToNamedStreamDefault(measureSetTag, getDuid() + listSeparator + start + listSeparator + end);
        }
    }

    /**
     * Returns false when the node is not cacheable, when there is no context, or when the get
     * fails with an I/O or content error. In those early-return cases, loaded keeps its earlier
     * value.
     */
    public boolean loadFromCache() {
        if (false == isCacheable())
            return false;
        if (true == initialized)
            throw new IllegalStateException("Can't load an already initialized node: " + this);

        CacheEntry cache = getDataTree().getContext();
        if (null == cache)
            return false;
        ContentType key = getCacheRef();
        long start = 0, end;
        if (true == measureGetEnabled)
            start = NativeCpuMeasure.currentTicksMillis();
        boolean loadDone = false;
        Duid duid = getDuid();
        Tuid tuid = getTuid();
        try {
            if (null != key) {
                try {
                    loadDone = ((Cacheable)cache).get(key, this);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }    catch (ContentException e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                loadDone = cache.loadAsset(this);
            }
        } catch (IllegalStateException ise) {
            // Only this exact message leads to a dump of the asset and a log entry; any other
            // IllegalStateException is swallowed. In both cases loadDone stays false.
            if ("Invalid bit check".equals(ise.getMessage())) {
                String str = cache.dumpAssetToFile(this);
                DebugLog.logDefault("Error reading cache item for : " + duid + " " + tuid + "       dump: " + str);
            }
        }
        if (true == measureGetEnabled) {
            end = NativeCpuMeasure.currentTicksMillis();
            DebugLog.printToNamedStreamDefault(measureGetTag, getDuid() + listSeparator + start + listSeparator + end);
        }
        // Records whether the content came from the cache, which setInitialized reads to skip
        // writing it back.
        loaded = loadDone;
        return loadDone;
    }

    /**
     * Depends on serialize, so it throws for a node that is not initialized yet.
     */
    public byte[] getBytes() {
        return serialize();
    }

    /**
     * The cache key is the node's duid.
     */
    public ContentType getCacheKey() {
        return getDuid();
    }

    public ContentType getCacheRef() {
        return null;
    }

    ;

    /**
     * Restores the node from the given bytes.
     *
     * @param source serialized node
     * @return true if the stored type matches and the content could be read
     */
    public final boolean deserializeFrom(byte[] source) {
        // Content is read only if a header could be read, its Tuid equals this node's Tuid, and
        // this node's version compares less than or equal to the stored one. For example, a node
        // at version 3 reading bytes stored at version 2 returns false without reading fields.
        if (true == initialized)
            throw new IllegalStateException("Can't deserialize an already initialized node: " + this);

        DataReader deserializer = null;
        try {
            deserializer = new DataReader(new ByteArrayReader(source));
            TypeDataPair pair = null;
            try {
                // An I/O failure here leaves pair null, so the method returns false.
                pair = TypeDataPair.extractTypeDataPair(deserializer);
            } catch (IOException e) {
                e.printStackTrace();
            }
            boolean resumeContent = (null != pair);
            if (true == resumeContent) {
                resumeContent = getTuid().equals(pair.getTuid());
                if (true == resumeContent) {
                    resumeContent = getVersion().compareTo(pair.getVersion()) <= 0;
                    if (true == resumeContent) {
                        try {
                            fromByteStream(deserializer);
                            resumeContent = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                            resumeContent = false;
                        }
                    }
                }
            }
            return resumeContent;
        } finally {
            // The reader is closed on every path, and close errors are only logged.
            if (null != deserializer) {
                try {
                    deserializer.close();
                } catch (IOException ioe) {
                    DebugLog.logThrowable(ioe);
                }
            }
        }
    }

    /**
     * Returns null when toByteStream fails with an IOException, after printing the trace. Both
     * streams are closed in the finally block.
     */
    public final byte[] serialize() {
        if (false == initialized)
            throw new IllegalStateException("Can't serialize an un-initialized node: " + this);

        ByteArrayOutputStream output = null;
        DataOutputStream serializer = null;
        byte[] result = null;
        try {
            output = new ByteArrayOutputStream();
            serializer = new DataOutputStream(output);

            toByteStream(serializer);

            result = output.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != serializer) {
                try {
                    serializer.close();
                } catch (IOException ioe) {
                    DebugLog.logThrowable(ioe);
                }
            }

            if (null != output) {
                try {
                    output.close();
                } catch (IOException ioe) {
                    DebugLog.logThrowable(ioe);
                }
            }
        }
        return result;
    }

    private void logStream(Object convertible) {
        String str = null;
        if (convertible instanceof DataInputStream)
            str = "read ";
        else if (convertible instanceof DataOutputStream)
            str = "write";
        else {
            new IllegalArgumentException("convertible = " + convertible).printStackTrace();
            str = "";
        }
        TypeDataPair pair = new TypeDataPair(this);
        System.out.println(str + " " + kind + " " + pair);
    }

    /**
     * IO serialization function for write
     *
     * @param output
     */
    @Override
    public final void toByteStream(DataOutputStream output) throws IOException {
        if (false == initialized)
            throw new IllegalStateException("Can't serialize an un-initialized node: " + this);
        writeNodeFields(output);
    }

    /**
     * IO function for read
     *
     * @param input
     * @throws java.io.IOException ...
     */
    @Override
    public final void fromByteStream(DataReader input) throws IOException {
        readNodeFields(input);
    }

    /**
     * Write all the fields that defined in this DataTreeNode class or it's derivates to the output.
     *
     * @param output target
     * @throws IOException system errors
     */
    protected void writeNodeFields(DataOutputStream output) throws IOException {
        // The order, TypeDataPair fields and then position as an int, must match readNodeFields
        // exactly; subclasses that add fields must extend both methods in the same order.
        super.toByteStream(output);
        output.writeInt(position);
    }

    /**
     * Read all the fields that defined in this DataTreeNode class or it's derivates from the input.
     *
     * @param input source
     * @throws IOException system errors
     * @see #writeNodeFields
     */
    protected void readNodeFields(DataReader input) throws IOException {
        if (true == initialized)
            throw new IllegalStateException("Can't deserialize an already initialized node: " + this);
        super.fromByteStream(input);
        int source = input.readInt();
        // A position set before reading wins. For example, after setPosition(5), a stored 7 is
        // read and dropped, and the position stays 5.
        if (0 == position)
            position = source;
    }

    public final int getIndex() {
        return index;
    }

    public final void setIndex(int value) {
        index = value;
    }


    /**
     * The keys for cache files.
     */
    public ContentType[] getCacheKeyParts() {
        return null;
    }

    /**
     * Returns null when the links cannot be fetched or there is more than one. Otherwise it
     * returns an array of length 0 or 1 holding the parent's index.
     */
    public final int[] getParentIndices() {
        Collection parents = null;
        try {
            parents = getChildDuids();
        } catch (DataException e) {
            return null;
        }
        int parentCount = parents.size();
        if (1 < parentCount)
            return null;
        int[] result = new int[parentCount];
        Iterator pCount = parents.iterator();
        for (int i = 0; i < parentCount; i++) {
            Duid duid = (Duid) pCount.next();
            // The parent resolved from the registry must be a NodeContainer, or the cast throws.
            NodeContainer parent = (NodeContainer) dataTree.findNode(duid);
            result[i] = parent.getIndex();
        }
        return result;
    }
}
