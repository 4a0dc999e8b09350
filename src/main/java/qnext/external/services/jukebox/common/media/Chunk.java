/*
 * Leaf tree node that holds one byte array with its chunk id and estimated end time, below a
 * ChunkContainer parent. For keyed entries the parent is looked up once at construction and
 * cached; nodes built with a null key, such as registration prototypes, skip that lookup. Both the
 * caching decision and the cache reference go through the container. writeNodeFields produces the
 * byte layout that readNodeFields expects.
 */
package qnext.external.services.jukebox.common.media;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.cache.ContentType;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.send.callback.SendCallback;
import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.external.services.common.data.treemodel.NodeFactory;
import qnext.external.services.common.data.treemodel.TreeEntry;
import qnext.external.services.common.data.wrapper.DataException;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.audio.chunk.SubTreeSender;
import qnext.external.services.jukebox.common.JukeboxService;
import qnext.external.services.jukebox.common.media2.QualityLevel;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;
import qnext.external.services.lib.io.serial.DataReader;
import qnext.external.services.lib.serial.io.ByteStreamable;
import qnext.external.services.lib.serial.io.StreamContext;

public class Chunk extends DataTreeNode implements ByteStreamable {

	private static final String CHUNK_NAME = "Chunk";
	private static final StreamContext NO_CONTEXT = (StreamContext) null;
	
	
	private static final Chunk EMPTY_CHUNK = new Chunk (new TreeEntry (null, null, null,null));
	public static final Tuid TUID = NodeFactory.createTuid(EMPTY_CHUNK, 
		new Tuid.Serial ((long) 0), 
		JukeboxService.getInstance());
	
	public Object getTypeName() {
		return CHUNK_NAME;
	}
	
	/**
	 * returns the parent container of this chunk
	 */
	public ChunkContainer getContainer() {
		// Returns the cached parent when set. Otherwise it asks the tree for the single parent,
		// returns null when that lookup fails, and throws if the parent is not a ChunkContainer.
		if( null != container ) {
			return container;
		}
		DataTreeNode parent;
		try {
			parent = getSingleParent(); 
		} catch (DataException e) {
			DebugLog.logThrowableAt( e, DebugLog.ErrorLevel.DEBUG);
			return null;
		}
		if (false == parent.getTuid ().equals (ChunkContainer.TUID)) {
			throw new IllegalStateException ("Unsupported Chunk Parent: " + parent);
		} // end if

		return (ChunkContainer) parent;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
	public byte[] getData() {
		return this.data;
	}
	
	private static final Class SENDER_CLASS = new SubTreeSender().getClass();
	private transient SendCallback sender;
	private byte data[];
	private long chunkId;
	private long estimatedEndTime;
	private ChunkContainer container;
	
    public Chunk(TreeEntry treeEntry) {
        super(treeEntry);
        // A null key marks a prototype with no place in the tree, so no parent lookup is tried.
        if (null != treeEntry.getKey()) {
	    	container = getContainer();
        }
    }
	
	public Tuid getTuid () {
		return TUID;
	}
	
	/**
	 * Keeps the sender only when its class is nested inside SubTreeSender; onReset uses it
	 * afterwards.
	 */
	public void onExtractionEvent (SendCallback sender) {
		super.onExtractionEvent (sender);
		Class declaring = sender.getClass().getDeclaringClass();
		if (declaring == SENDER_CLASS) {
			this.sender = sender;
		}
	}
	
	/**
	 * Needs a stored sender, which is passed to isAccepted and then notified with a null message
	 * for this chunk.
	 */
	public void onReset() {
		super.onReset();
		isAccepted(sender);
		sender.onNull(new FilterMessage(this));
	}
	
	/**
	 * Cacheable unless this node is on the sender side and its container holds BEST quality; for
	 * example, a sender chunk under its media's fourth container is not cached.
	 */
	public boolean isCacheable () {
		return !isSender() || getContainer().getQuality() != QualityLevel.BEST;
	}
	
	/**
	 * Returns the container's id, so a chunk and its container report the same cache reference.
	 */
	public ContentType getCacheRef () {
		return getContainer().getDuid();
	}
	
	/**
	 * After base initialization, the node's own id is unsubscribed from the data tree, with false
	 * as the second argument.
	 */
	protected void onInitialized () {
		super.onInitialized();
		getDataTree().unsubscribe(getDuid (), false);
	}
	
	/**
	 * Layout after the base fields: int length, the bytes, chunk id, end time. Three bytes of data
	 * add 4+3+8+8 = 23 bytes.
	 */
	protected void writeNodeFields (DataOutputStream stream)
			throws IOException {
		super.writeNodeFields(stream);
		if( null != data ){
			stream.writeInt( data.length);
			stream.write( data);
		} else {
			// Null data is written as length 0, so it reads back as an empty array, not null.
			stream.writeInt( 0 );
		}
		stream.writeLong( chunkId);
		stream.writeLong( estimatedEndTime);
	}
	
	protected void readNodeFields (DataReader stream)
			throws IOException {
		super.readNodeFields(stream);
		// Fields are read in write order, and a negative length is rejected before any allocation.
		int size = stream.readInt();
		if ( size < 0) {
			throw new IOException( "Invalid chunk data length: " + size);
		} // end if
		byte[] data = new byte[size];
		stream.read( data);
		chunkId = stream.readLong();
		estimatedEndTime = stream.readLong();
		// Assigned last, so the old data array stays in place if an earlier read throws.
		this.data = data;
	}
	
	public void setChunkId(long id){
		this.chunkId = id;
	}
	
	public long getChunkId(){
		return this.chunkId;
	}
	
	public long getEstimatedEndTime() {
		return this.estimatedEndTime;
	} // getEstimatedEndTime
	
	public void setEstimatedEndTime( long time) {
		// Negative times are rejected; zero is allowed.
		if ( time < 0) {
			throw new IllegalArgumentException( "estimatedEndTime=" + time );
		} // end if
		this.estimatedEndTime = time;
	} // end setEstimatedEndTime
	
}
