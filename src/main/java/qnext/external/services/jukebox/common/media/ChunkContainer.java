/*
 * Tree node between a MediaNode and its chunks that carries seek and audio info for one quality
 * variant. Its quality is its position among the parent MediaNode's children, mapped through
 * QualityLevel indices. During extraction it captures two sender kinds, told apart by the class
 * that declares each sender's class; the audio sender drives onReset. A null seek or audio info is
 * recorded as an error code in the node's position and leaves the current info in place. Only
 * position 0 counts as cacheable.
 */
package qnext.external.services.jukebox.common.media;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.cache.ContentType;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.send.callback.SendCallback;
import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.external.services.common.data.treemodel.NodeContainer;
import qnext.external.services.common.data.treemodel.NodeFactory;
import qnext.external.services.common.data.treemodel.TreeEntry;
import qnext.external.services.common.data.wrapper.DataException;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.audio.chunk.SeekExtractorFilter;
import qnext.external.services.jukebox.audio.chunk.SubTreeSender;
import qnext.external.services.jukebox.common.JukeboxService;
import qnext.external.services.jukebox.common.media2.QualityLevel;
import qnext.external.services.lib.audio.file.KAudioInfo;
import qnext.external.services.lib.audio.file.KSeekInfo;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;
import qnext.external.services.lib.io.serial.DataReader;
import qnext.external.services.lib.serial.io.ByteStreamable;
import qnext.external.services.lib.serial.io.StreamContext;

public class ChunkContainer extends NodeContainer implements ByteStreamable {

	private static final String CONTAINER_NAME = "ChunkContainer";
	private static final StreamContext NULL_CONTEXT = (StreamContext) null;

	/**
	 * The prototype has null entry parts and serves only to derive TUID; it is declared first so
	 * that it exists when TUID is built.
	 */
	private static final ChunkContainer EMPTY_CONTAINER = new ChunkContainer (
			new TreeEntry (null, null, null, null));

	public static final Tuid TUID = NodeFactory.createTuid (EMPTY_CONTAINER, new Tuid.Serial (
			(long) 0), JukeboxService.getInstance ());

	private transient SendCallback seekSender;
	private static final Class SEEK_SENDER_CLASS = new SubTreeSender().getClass();
	private transient SendCallback audioSender;
	private static final Class AUDIO_SENDER_CLASS = new SeekExtractorFilter().getClass();
	private MediaNode chunk;
	private KSeekInfo seekInfo = new KSeekInfo();
	private KAudioInfo audioInfo = new KAudioInfo();

	/**
	 * Both codes are nonzero, so a node holding either fails the position-0 test in isCacheable.
	 */
	public static final int SEEK_INFO_ERROR_CODE = 3;
	public static final int AUDIO_INFO_ERROR_CODE = 4;

	public ChunkContainer(TreeEntry treeEntry) {
		super(treeEntry);
		// Null-key prototypes skip the parent lookup; keyed nodes resolve and store their
		// MediaNode here.
		if (null != treeEntry.getKey()) {
			chunk = getChunk();
		}
	}
	
	public Object getTypeName() {
		return CONTAINER_NAME;
	}


	public Tuid getTuid() {
		return TUID;
	}
	
	/**
	 * returns the parent media node
	 */
	public MediaNode getChunk() {
		// Returns the cached parent first. Otherwise it uses the single tree parent, returns null
		// if that lookup fails, and throws if the parent is not a MediaNode.
		if (null != chunk) {
			return chunk;
		}
		DataTreeNode parent;
		try {
			parent = getSingleParent();
		} catch (DataException e) {
			DebugLog.logThrowableAt(e, DebugLog.ErrorLevel.DEBUG);
			return null;
		}
		if (false == parent.getTuid ().equals (MediaNode.tuid)) {
			throw new IllegalStateException ("Unsupported Chunk Parent: " + parent);
		} // end if

		return (MediaNode) parent;
	}
	
	/**
	 * gets the quality for this container
	 */
	public QualityLevel getQuality () {
		// The child index picks the level: 0 LOW, 1 MEDIUM, 2 HIGH, 3 BEST. Any index outside 0 to
		// 3 makes the array access in getByIndex throw.
		int index = getChunk().getChildren().indexOf(getDuid());
		return QualityLevel.getByIndex(index);
    }
	
	public void onExtractionEvent(SendCallback sender) {
		super.onExtractionEvent(sender);
		// Only senders whose classes are nested in SeekExtractorFilter or SubTreeSender are kept,
		// stored as the audio and seek sender respectively; others are ignored.
		Class declaring = sender.getClass().getDeclaringClass();
		if (declaring == AUDIO_SENDER_CLASS) {
			this.audioSender = sender;
		}
		if (declaring == SEEK_SENDER_CLASS) {
			this.seekSender = sender;
		}
	}

	/**
	 * Uses the audio sender, so onExtractionEvent must have stored one first.
	 */
	public void onReset() {
		super.onReset();
		isAccepted(audioSender);
		audioSender.onNull(new FilterMessage(this));
	}

	/**
	 * Cacheable only while the position is 0, which the error codes set by the info setters
	 * prevent.
	 */
	public boolean isCacheable() {
		return 0 == getPosition();
	}
	
	/**
	 * Chunks return this same id from their getCacheRef.
	 */
	public ContentType getCacheRef() {
		return getDuid();
	}
	
	protected void onInitialized() {
		super.onInitialized();
		getDataTree().unsubscribe(getDuid(), false);
	}
	
	public KSeekInfo getSeekInfo(){
		return this.seekInfo;
	}
	
	public KAudioInfo getAudioInfo(){
		return this.audioInfo;
	}
	
	public void setSeekInfo( KSeekInfo seekInfo ) {
		// A null argument keeps the previous seek info and records SEEK_INFO_ERROR_CODE (3) as the
		// position.
		if( null == seekInfo ) {
			this.setPosition( SEEK_INFO_ERROR_CODE );
		} else {
			this.seekInfo = seekInfo;
		}
	}
	
	public void setAudioInfo( KAudioInfo audioInfo ) {
		// A null argument keeps the previous audio info and records AUDIO_INFO_ERROR_CODE (4) as
		// the position.
		if( null == audioInfo ) {
			this.setPosition( AUDIO_INFO_ERROR_CODE );
		} else {
			this.audioInfo = audioInfo;
		}
	}
	
	public SendCallback getSeekSender(){
		return this.seekSender;
	}
	
	protected void writeNodeFields( DataOutputStream stream )
		throws IOException 
	{
		// Seek info and then audio info follow the base fields; readNodeFields reads them back in
		// this order into the existing objects.
		super.writeNodeFields( stream );
		seekInfo.toByteStream( stream);
		audioInfo.toByteStream( stream);
	}
	
	protected void readNodeFields( DataReader stream )
	throws IOException 
	{
		super.readNodeFields( stream );
		seekInfo.fromByteStream( stream);
		audioInfo.fromByteStream( stream);
	}

}
