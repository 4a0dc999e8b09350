/*
 * Describes the "Media" tree node, which holds a Property with name and bit-rate values and writes
 * it to the stream after the base node fields. All instances share one Tuid. As extraction
 * handlers arrive, onExtractionEvent sorts them by their declaring class and keeps the send, chunk
 * and state callbacks. onReset then builds one ChunkContainer binding per quality level and gives
 * the stored send callback a filter message for this node, so a send handler must have arrived
 * first. Initialization drops the node's data-tree subscription, and the cache filter comes from
 * MediaInfoNode's factory for the same tree.
 */
package qnext.external.services.jukebox.common.media;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.cache.ContentType;
import qnext.external.services.common.data.Property;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.interf.ModeSource;
import qnext.external.services.common.data.interf.PropertyHolder;
import qnext.external.services.common.data.presenter.BindingInfo;
import qnext.external.services.common.data.send.SendHelper;
import qnext.external.services.common.data.send.callback.SendCallback;
import qnext.external.services.common.data.send.api.SendSource;
import qnext.external.services.common.data.treemodel.NodeContainer;
import qnext.external.services.common.data.treemodel.NodeFactory;
import qnext.external.services.common.data.treemodel.TreeEntry;
import qnext.external.services.common.data.treemodel.TypeDataPair;
import qnext.external.services.jukebox.common.JukeboxService;
import qnext.external.services.jukebox.common.info.MediaInfoNode;
import qnext.external.services.jukebox.common.media2.QualityLevel;
import qnext.external.services.jukebox.audio.chunk.SeekExtractorFilter;
import qnext.external.services.jukebox.audio.chunk.SubTreeSender;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;
import qnext.external.services.lib.data.stream.StreamHandler;
import qnext.external.services.lib.io.serial.DataReader;
import qnext.external.services.lib.data.io.Streamable;

public class MediaNode extends NodeContainer
		implements PropertyHolder, Streamable, SendSource, ModeSource {

	// static fields
	private static final String mediaName = "Media";
	private static final StreamHandler emptyHandler = null;
	/**
	 * Static initializers run in textual order, so this prototype exists before tuid below is
	 * built from it.
	 */
	private static final MediaNode prototype =
			new MediaNode(new TreeEntry(null, null, null, null));
	/**
	 * Every MediaNode returns this same Tuid from getTuid; it is built from the prototype with
	 * serial 0 under the jukebox service.
	 */
	public static final Tuid tuid =
			NodeFactory.createTuid(prototype, new Tuid.Serial(0L), JukeboxService.getInstance());

	// properties

	private static final String[] propertyNames = {
			"Name", "BitRate",};

	// handlers
	protected transient SendCallback sendHandle;
	/**
	 * These classes come from throwaway instances; onExtractionEvent compares each one with the
	 * class that declares a handler's own class.
	 */
	private static final Class sendHandleClass = (new SendHelper()).getClass();
	private transient SendCallback chunkHandle;
	private static final Class chunkHandleClass = (new SubTreeSender()).getClass();
	private transient SendCallback stateHandle;
	private static final Class stateHandleClass = (new SeekExtractorFilter()).getClass();

	// members
	private Property property;

	public MediaNode(TreeEntry entry) {
		super(entry);
		property = new Property();
	}

	@Override
	public Object getTypeName() {
		return mediaName;
	}

	@Override
	public Tuid getTuid() {
		return tuid;
	}

	@Override
	public void onExtractionEvent(SendCallback handler) {
		super.onExtractionEvent(handler);
		// set the property names on handler
		Class c = handler.getClass().getDeclaringClass();
		if (c == sendHandleClass) {
			// A matching send handler must also be a SendHelper.Fields; it receives the Name and
			// BitRate property names.
			SendHelper.Fields h = (SendHelper.Fields) handler;
			h.setNames(propertyNames);
			sendHandle = handler;
		}
		if (c == stateHandleClass)
			stateHandle = handler;
		if (c == chunkHandleClass)
			chunkHandle = handler;
	}

	public int getMode() {
		return -1;
	}

	@Override
	public void onReset() {
		// create binding info for the chunk containers, one per quality level
		int qualityLevelCount = QualityLevel.getCount();
		// Example: with three quality levels this fills slots 0, 1 and 2, each bound to
		// ChunkContainer.TUID with index i and total 3.
		BindingInfo[] binding = new BindingInfo[qualityLevelCount];
		for (int i = 0; i < qualityLevelCount; i++)
			binding[i] =
					new BindingInfo(null, new TypeDataPair(ChunkContainer.TUID),
							i, qualityLevelCount);
		setHelpers(binding);
		// accept the send handle and pass it a filter message for this node
		isAccepted(sendHandle);
		// sendHandle must already have been set by onExtractionEvent; if no send handler has
		// arrived, this call throws NullPointerException.
		sendHandle.onNull(new FilterMessage(this));
	}

	@Override
	public ContentType getCacheRef() {
		return MediaInfoNode.getNodeSetCacheFactory(
				getDataTree()).getFilter();
	}

	@Override
	protected void onInitialized() {
		super.onInitialized();
		// unsubscribe this node from the data tree
		getDataTree().unsubscribe(getDuid(), false);
	}

	@Override
	public boolean isCacheable() {
		return true;
	}

	// PropertyHolder
	public Property getProperty() {
		return property;
	}

	public void setProperty(Property property) {
		this.property = property;
	}

	// packet handle accessors
	public SendCallback getStateHandle() {
		return stateHandle;
	}

	public SendCallback getChunkHandle() {
		return chunkHandle;
	}

	// SendSource
	@Override
	public SendCallback getSender() {
		return super.getSender();
	}

	// streams api
	@Override
	protected void writeNodeFields(DataOutputStream o) throws IOException {
		super.writeNodeFields(o);
		// The property bytes follow the base fields, and readNodeFields reads them in the same
		// order, so the two methods must change together.
		property.toByteStream(o);
	}

	@Override
	protected void readNodeFields(DataReader in)
			throws IOException {
		super.readNodeFields(in);
		property.fromByteStream(in);
	}

}
