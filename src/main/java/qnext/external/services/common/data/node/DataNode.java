/*
 * Holds one node of a data tree while extractors fill it, then marks it initialized, caches it and
 * hands it back to its NodeManager. isSent asks the SendNodeSet for permission under a lock on the
 * tree and records the extractor. setSent removes that extractor, and when the last one finishes
 * with success it calls setInitialized. setInitialized saves the node to the cache unless it was
 * loaded from there, runs onInitialize, then notifies and releases the node in the tree.
 * deserialize first peeks the Tuid and reads the data only when the type matches and the incoming
 * version is not older.
 */
package qnext.external.services.common.data.node;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import qnext.external.services.common.cache.CacheStore;
import qnext.external.services.common.cache.NodeStore;
import qnext.external.services.common.cache.NodeStoreKey;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.exception.NodeLoadException;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.common.data.send.listener.FileSendListener;
import qnext.external.services.common.data.send.listener.SendCallback;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.develop.measure.NativeCpuMeasure;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.io.error.ContentException;
import qnext.external.services.lib.io.serial.DataReader;
import qnext.external.services.lib.io.stream.ByteArrayReader;
import qnext.external.services.lib.io.stream.StreamLogger;
import qnext.external.services.lib.io.stream.StreamSerializable;

/**
 * Cacheable node of the data tree. This class tracks active extractors and caches the node
 * once it is initialized.
 */
public class DataNode extends TreeNode implements SendCallback, StreamSerializable, Disposable {
	// measurement switches
	public final static boolean MEASURE_SET_ENABLED = DebugLog.isEnabled("MeasureServerNodeCacheSet", false);
	public final static String MEASURE_SET_TAG = "MeasureServerNodeCacheSet";

	private final static String SEPARATOR = ", ";
	public final static boolean MEASURE_GET_ENABLED = DebugLog.isEnabled("MeasureServerNodeCacheGet", false);
	public final static String MEASURE_GET_TAG = "MeasureServerNodeCacheGet";
	/**
	 * Opens a separate log file under ./services for each measurement tag that is switched on, so
	 * the timings from saveToCache and loadFromCache go to their own files.
	 */
	static
	{
		if (true == MEASURE_GET_ENABLED)
		{
			DebugLog.enable(MEASURE_GET_TAG, "./services/KDbg_" + MEASURE_GET_TAG + ".log", 0);
		}
		if (true == MEASURE_SET_ENABLED)
		{
			DebugLog.enable(MEASURE_SET_TAG, "./services/KDbg_" + MEASURE_SET_TAG + ".log", 0);
		}
	}

	public final static String LOG_SEPARATOR = ", ";

	/**
	 * Fixed at construction from the context; the mode checks compare it by identity against the
	 * NodeType constants.
	 */
	private final transient NodeType mode;

	/*Possible values of a node dynamic state. Currently there is only initial state.*/
	public final static int STATE_NEW = 0;
	/**
	 * Position in the turn list; getChildIndices reads this value from each parent container.
	 */
	private transient int slot;

	/**
	 * Set only once, and only to true, by setInitialized; it guards serialization, deserialization
	 * and both extraction calls.
	 */
	private transient boolean initialized = false;
	/**
	 * Records whether loadFromCache succeeded, so setInitialized does not write a node straight
	 * back into the cache it came from.
	 */
	private transient boolean loaded = false;

	/**
	 * Extractors currently filling this node. Created on the first allowed isSent, set back to
	 * null when the last one finishes, and touched only under the data tree's lock.
	 */
	private transient Set activeExtractors;

	/**
	 * Zero means unset: readFields takes the streamed index only while this is still 0.
	 */
	private int index = 0;

	/**
	 * Index value for nodes that don't represent an index.
	 */
	public final static transient int NONE = -1;

	private static final StreamLogger defaultLogger = null;

	/**
	 * Creates the node from the given context.
	 */
	public DataNode(NodeContext ctx)
	{
		// Identity, mode and owning tree all come from the context; the tree reference can be set
		// only once.
		super(ctx.getTuid());
		mode = ctx.getNodeType();

		setDataTree(ctx.getNodeManager());
	}

	public Object getKind() {
		return "Node";
	}

	protected final boolean isSenderMode() {
		return (NodeType.SENDER == mode);
	}

	protected final boolean isReceiverMode() {
		return (NodeType.RECEIVER == mode);
	}

	public final boolean isReceiverOnlyMode() {
		return (NodeType.RECEIVER_ONLY == mode);
	}

	protected final boolean isNotNodeMode() {
		return (NodeType.NOT_NODE == mode);
	}

	/** Do mode: the node lives in a node set that receives its nodes. */
	protected final boolean isDoMode() {
		return isReceiverMode() || isReceiverOnlyMode();
	}

	protected final NodeType getMode() {
		return mode;
	}

	public final boolean isInitialized() {
		return initialized;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** True for a node that holds values only: one that is no container of other nodes. */
	public boolean isValuesOnly() {
		return false == (this instanceof NodeContainer);
	}
	/**
	 * Sets a flag to indicate that received data is understood and merged to a fully working data object,
	 * so it is initialized.
	 */
	public void setInitialized(boolean init) {
		// Only the single change from false to true is allowed; a false argument or a second call
		// throws before any state changes.
		if (false == init) {
			throw new IllegalStateException("Node setInitialized to false!");
		}
		if (true == initialized) {
			throw new IllegalStateException("Node setInitialized to true is called twice!");
		}
		initialized = init;

		if (true == init)
		{
			// The order matters: saveToCache throws on an uninitialized node, so the flag is set
			// first. A node that was loaded from the cache is not written back.
			if (false == loaded)
			{
				saveToCache();
			}
			onInitialize();
			dataTree.notifyListener(this);
			dataTree.releaseNode(this);
		}
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int idx) {
		index = idx;
	}

	protected void onInitialize() {}
	/**
	 * The reference of the Tree object that this Node is residing in.
	 */
	private transient NodeManager dataTree;

	public final NodeManager getDataTree() {
		return dataTree;
	}

	protected final void setDataTree(NodeManager tree) {
		// The first tree reference wins; later calls only print a message and keep the old
		// reference.
		if (null == dataTree) {
			dataTree = tree;
		}
		else {
			System.out.println("The node has dataTree reference already.");
		}
	}

	public final Collection getParentTuids() throws NodeLoadException {

		return dataTree.getNodeSet().findParents(getTuid());
	}

	public final DataNode getParent() throws NodeLoadException {

		// Takes whichever parent the collection returns first, so with several parents the result
		// depends on the collection's order.
		Duid parentTuid = (Duid) (getParentTuids().iterator().next());

		DataNode node = dataTree.findNode(parentTuid);

		return (node);
	}

	public final DataNode getSingleParent() throws NodeLoadException {

		Collection parentTuids = getParentTuids();
		// A null parent collection gives a null parent, and more than one parent throws, so any
		// result here is the sole parent.
		if (null == parentTuids) {
			return (null);
		}

		if (1 < parentTuids.size()) {
			throw new NodeLoadException("More than one parent.");
		}
		return (getParent());
	}

	protected void onLoaded() {

	}

	@Override
	public qnext.external.services.common.data.Tuid getType() {
		return qnext.external.services.common.data.Tuid.alternate;
	}

	public void onCleanup() {

	}

	//implement Disposable
	private transient int destroyState = STATE_NEW;

	public void destroy() {

		// The first call moves the state from STATE_NEW to 1 under the lock and then clears the
		// tree reference; a later call sees 1 and returns at once.
		if (destroyState == STATE_NEW) {
			synchronized (this) {
				if (destroyState == STATE_NEW) {
					destroyState = 1;
				}
			}
		} else if (destroyState == 1) {
			return;
		}
		dataTree = null;
	}

	public void onDataEvent(FileSendListener listener) {

	}

	/**
	 * Registers the extractor if the data tree allows an extraction.
	 * Returns whether the extraction may proceed.
	 */
	public boolean isSent(Object extractor) {
		if (true == initialized) {
			throw new IllegalStateException("Can't start extraction of an already initialized node: " + this);
		}
		boolean extractAllow;
		SendNodeSet receiverDatatree = (SendNodeSet) dataTree;

		// The permission check and the registration share one lock on the tree, the same lock
		// setSent takes when it removes extractors.
		synchronized (dataTree)
		{
			extractAllow = receiverDatatree.canExtract();
			if (true == extractAllow)
			{
				if (null == activeExtractors)
				{
					activeExtractors = new HashSet();
				}
				// Starting the same extractor twice only logs a message. The set keeps one entry,
				// so a single setSent call finishes it.
				if (false == activeExtractors.add(extractor))
				{
					DebugLog.log("An extractor is already started " + extractor);
				}
			}
		}

		// When this is false, nothing is recorded for the extractor.
		return extractAllow;
	}

	/**
	 * Called at the end of data setting to this node.
	 * The node is initialized once the last extractor has finished, if it finished with success.
	 */
	public void setSent(Object extractor, boolean success) {
		if (true == isReceiverMode()) {
			try {
				throw new IllegalStateException("updateStarted and updateFinished are designed to be used only in the server side!");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (true == initialized) {
			throw new IllegalStateException("Can't finish extraction of an already initialized node: " + this);
		}

		// A null set means either no isSent call succeeded or the last extractor already finished;
		// both cases throw.
		if (null != activeExtractors)
		{
			SendNodeSet sendTree;
			synchronized (dataTree)
			{
				sendTree = (SendNodeSet) dataTree;
				try
				{
					// Remove the extractor from the active list.
					if (true == activeExtractors.remove(extractor))
					{
						// If all extractors are finished, initialization is completed; a failed
						// extraction leaves the node uninitialized.
						if (0 == activeExtractors.size())
						{
							// Example: with extractors A and B active, A finishing leaves one
							// extractor and nothing else happens. B finishing with success
							// initializes the node, while B finishing with false leaves it
							// uninitialized even if A succeeded. The set is cleared in both cases.
							if (true == success)
							{
								setInitialized(success);
							}
							activeExtractors = null;
						}
					}
					else
					{
						DebugLog.log("An unknown extractor has finished " + extractor);
					}
				}
				finally
				{
					// Runs in finally, so the tree hears about every finish, known extractor or
					// not, even when setInitialized throws.
					sendTree.endExtraction();
				}
			}// end synchronize
		}
		else
		{
			throw new IllegalStateException("updateFinished called without corresponding succesful updateStarted.");
		}
	}

	/*
	 * Cache related
	 */
	public boolean isCacheable()
	{
		// Subclasses return true to take part in caching; with false, saveToCache and
		// loadFromCache return at once.
		return false;
	}

	public void saveToCache()
	{
		if (false == isCacheable())
		{
			return;
		}

		if (false == initialized)
		{
			throw new IllegalStateException("Can't cache an un-initialized node: " + this);
		}
		// The tree's owner acts as the store; with no owner the node simply stays uncached.
		NodeStore item = getDataTree().getOwner();
		if (null == item)
		{
			return;
		}
		NodeStoreKey cacheKey = getCacheItem();
		long start = 0;
		if (true == MEASURE_SET_ENABLED)
		{
			start = NativeCpuMeasure.currentTicksMillis();
		}
		// Without a key the store saves the node by itself. With a key the store is used as a
		// CacheStore, and an I/O or content error is printed and ends the save without logging a
		// timing.
		if (null == cacheKey)
		{
			item.store(this);
		}
		else
		{
			try
			{
				((CacheStore) item).saveItem(cacheKey, this);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return;
			}
			catch (ContentException e)
			{
				e.printStackTrace();
				return;
			}
		}
		if (true == MEASURE_SET_ENABLED)
		{
			long end = NativeCpuMeasure.currentTicksMillis();
			// Logs one line per save: the tuid, the start ticks and the end ticks, separated by
			// commas.
			DebugLog.logMeasurement(MEASURE_SET_TAG, getTuid() + SEPARATOR + start + SEPARATOR + end);
		}
	}

	public boolean loadFromCache()
	{
		if (false == isCacheable())
		{
			return (false);
		}
		if (true == initialized)
		{
			throw new IllegalStateException("Can't load an already initialized node: " + this);
		}
		// Kept local and copied to the field only at the end, so every failed path leaves the
		// field unchanged.
		boolean loaded = false;
		NodeStore item = getDataTree().getOwner();
		if (null == item)
		{
			return (false);
		}
		NodeStoreKey cacheKey = getCacheItem();
		long start = 0;
		if (true == MEASURE_GET_ENABLED)
		{
			start = NativeCpuMeasure.currentTicksMillis();
		}
		Duid tuid = getTuid();
		qnext.external.services.common.data.Tuid tt = getType();
		// An IllegalStateException from the store is logged rather than thrown, and the node
		// counts as not loaded. An "Invalid bit check" message also logs a dump of the stored
		// item.
		try
		{
			if (null != cacheKey)
			{
				try
				{
					loaded = ((CacheStore) item).loadItem(cacheKey, this);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					return (false);
				}
				catch (ContentException e)
				{
					e.printStackTrace();
					return (false);
				}
			}
			else
			{
				loaded = item.load(this);
			}
		}
		catch (IllegalStateException e)
		{
			String message = e.getMessage();
			if (true == "Invalid bit check".equals(message))
			{
				String dump = item.dump(this);
				DebugLog.log("Error reading cache item for : " + tuid + " " +
								tt + "       dump: " + dump);
			}
			else
			{
				DebugLog.log(e);
			}
		}
		if (true == MEASURE_GET_ENABLED)
		{
			long end = NativeCpuMeasure.currentTicksMillis();
			DebugLog.logMeasurement(MEASURE_GET_TAG, getTuid() + SEPARATOR + start + SEPARATOR + end);
		}
		this.loaded = loaded;
		return (loaded);
	}

	/** By default all nodes are cached by their tuid. The objects that will not be cached
	 * by their tuid, should override this.
	 */
	public NodeStoreKey getCacheKey()
	{
		return getTuid();
	}

	public NodeStoreKey getCacheItem()
	{
		// Null makes saveToCache and loadFromCache store and load by the node itself rather than
		// through a keyed CacheStore entry.
		return null;
	}

	/*	RECEIVE section	*/
	public final boolean deserialize(byte [] cont) {
		if (true == initialized) {
			throw new IllegalStateException("Can't deserialize an already initialized node: " + this);
		}
		DataReader dis = null;
		boolean result = false;
		try {
			// peekTuid marks this reader and resets it, so readFrom later reads the header again
			// from the start.
			dis = new DataReader(new ByteArrayReader(cont));

			Tuid peekedTuid = null;
			try
			{
				peekedTuid = Tuid.peekTuid(dis);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			// A failed peek leaves peekedTuid null and the result false.
			result = ((peekedTuid != null));

			if (true == result)
			{
				// The data is accepted only when the type matches and this node's version is not
				// newer. For example, a local version that is older than or equal to the incoming
				// one is read, and a newer local version rejects the data.
				result = (getType().equals(peekedTuid.getType()));
				if (true == result)
				{
					/*
					 * if the current node holds a newer version, then dont accept this deserialization
					 */
					result = (getVersion().compareTo(peekedTuid.getVersion()) <= 0);
					if (true == result) {
						try
						{
							readFrom(dis);
							result = true;
						}
						catch (IOException e)
						{
							e.printStackTrace();
							result = false;
						}
					}
				}
			}
		}
		finally
		{
			if (null != dis)
			{
				try
				{
					dis.close();
				}
				catch (IOException ee)
				{
					DebugLog.log(ee);
				}
			}
		}

		return result;
	}

	/*	SEND section	*/
	public final byte [] serialize() {
		// Only initialized nodes are written; an I/O error gives null instead of bytes.
		if (false == initialized) {
			throw new IllegalStateException("Can't serialize an un-initialized node: " + this);
		}
		ByteArrayOutputStream ois = null;
		DataOutputStream dos = null;
		try {
			ois = new ByteArrayOutputStream();
			dos = new DataOutputStream(ois);
			writeTo(dos);
			byte [] result = ois.toByteArray();
			return result;
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
			return null;
		}
		finally
		{
			if (null != dos)
			{
				try
				{
					dos.close();
				}
				catch (IOException ee)
				{
					DebugLog.log(ee);
				}
			}
			if (null != ois)
			{
				try
				{
					ois.close();
				}
				catch (IOException ee)
				{
					DebugLog.log(ee);
				}
			}
		}
	}

	/*
	 * Log simple tag named "Node - $TUID"
	 */
	private void logStream(Object convertible)
	{
		String Tag;
		// Labels the line by stream direction; any other argument prints a stack trace and gets an
		// empty label.
		if (convertible instanceof DataInputStream) {
			Tag = "read ";
		} else if (convertible instanceof DataOutputStream) {
			Tag = "write";
		} else {
			IllegalArgumentException e = new IllegalArgumentException("convertible = " + convertible);
			e.printStackTrace();
			Tag = "";
		}
		Tuid tuid = new Tuid(this);
		System.out.println(Tag + " " + mode + " " + tuid);
	}

	@Override
	public final void writeTo(DataOutputStream dos) throws IOException {
		if (false == initialized) {
			throw new IllegalStateException("Can't serialize an un-initialized node: " + this);
		}
		// writeTo is final, so subclasses add their data by overriding writeFields.
		writeFields(dos);
	}

	@Override
	public final void readFrom(DataReader dis) throws IOException
	{
		readFields(dis);
	}

	/**
	 * Writes the Tuid data followed by the index.
	 * Subclasses with additional data override this method.
	 */
	protected void writeFields(DataOutputStream dos) throws IOException
	{
		// The order must mirror readFields: the inherited tree-node data first, then the index as
		// a 4-byte int.
		super.writeTo(dos);
		dos.writeInt(index);
	}

	/**
	 * Reads the Tuid data followed by the index. The index is only taken if none is set yet.
	 */
	protected void readFields(DataReader dis) throws IOException {
		if (true == initialized) {
			throw new IllegalStateException("Can't deserialize an already initialized node: " + this);
		}

		super.readFrom(dis);

		// The index is always read so the stream stays aligned, but a nonzero local index wins.
		// For example, local 0 and stream 5 gives 5, while local 3 and stream 5 keeps 3.
		int idx = dis.readInt();
		if (0 == index)
		{
			index = idx;
		}
	}

	/**
	 * Returns the slot in the turn list.
	 */
	public final int getSlot() {
		return slot;
	}

	/**
	 * Sets a slot in the turn list.
	 */
	public final void setSlot(int slot) {
		this.slot = slot;
	}

	public NodeStoreKey[] getCacheItems()
	{
		return null;
	}

	public final int[] getChildIndices() {
		Collection parents;
		try
		{
			// Returns null when the parents can't be loaded.
			parents = getParentTuids();
		}
		catch (NodeLoadException e)
		{
			return null;
		}
		int size = parents.size();
		int [] parentSlotIds = null;

		if ((0 <= size))
		{
			// Holds one slot per parent, in the collection's iteration order. For example, parents
			// with slots 4 and 7 give {4, 7}. Each parent found must be a NodeContainer, or the
			// cast fails.
			parentSlotIds = new int[size];
			int idx = 0;
			Iterator it = parents.iterator();
			for (int d = 0; (d < size); d++)
			{
				Duid pTuid = (Duid)it.next();
				NodeContainer node = (NodeContainer)dataTree.findNode(pTuid);
				int slot = node.getSlot();
				parentSlotIds[idx++] = slot;
			}
		}
		return parentSlotIds;
	}
}
