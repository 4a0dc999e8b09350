/*
 * Tree node for a media category that keeps a Property set beside the base container fields, and
 * counts its Category and MediaNode children by type id. The shared TUID is built once from an
 * empty prototype instance. During extraction it captures a field sender, tells it which field
 * names to send, and later uses that sender in onReset, so extraction must come first.
 */
package qnext.external.services.jukebox.common.media;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.Property;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.interf.PropertyHolder;
import qnext.external.services.common.data.send.SendHelper;
import qnext.external.services.common.data.send.callback.SendCallback;
import qnext.external.services.common.data.treemodel.NodeContainer;
import qnext.external.services.common.data.treemodel.NodeFactory;
import qnext.external.services.common.data.treemodel.TreeEntry;
import qnext.external.services.jukebox.common.JukeboxService;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;
import qnext.external.services.lib.io.serial.DataReader;
import qnext.external.services.lib.serial.io.ByteStreamable;
import qnext.external.services.lib.serial.io.StreamContext;

public class Category extends NodeContainer implements ByteStreamable, PropertyHolder {

	private static final String CATEGORY_NAME = "Category";

	private static final StreamContext NULL_CONTEXT = (StreamContext) null;

	/**
	 * The prototype has all-null entry parts and serves only to derive TUID; it is declared first
	 * so that it exists when TUID is built.
	 */
	private static final Category EMPTY_CATEGORY = new Category (
			new TreeEntry (null, null, null, null));

	public static final Tuid TUID = NodeFactory.createTuid (EMPTY_CATEGORY, new Tuid.Serial (
			(long) 0), JukeboxService.getInstance ());
	
	public Object getTypeName() {
		return CATEGORY_NAME;
	}
	
	public Tuid getTuid () {
		return TUID;
	}
	private static final String[] NAME_FIELDS = { "Name" };

	private static final Class SENDER_CLASS = new SendHelper ().getClass ();
	protected transient SendCallback fieldsSender;
	private Property properties = new Property ();

	public Category (TreeEntry treeEntry) {
		super (treeEntry);
	}


	/**
	 * Matches senders whose class is nested in SendHelper, gives them the single "Name" field, and
	 * keeps them for onReset.
	 */
	public void onExtractionEvent (SendCallback sender) {
		super.onExtractionEvent (sender);
		if (sender.getClass ().getDeclaringClass () == SENDER_CLASS) {
			((SendHelper.Fields)sender).setNames(NAME_FIELDS);
			this.fieldsSender = sender;
		}
	}

	/**
	 * Relies on onExtractionEvent having stored fieldsSender; that sender then gets a null
	 * notification carrying this node.
	 */
	public void onReset () {
		super.onReset ();
		isAccepted (fieldsSender);
		fieldsSender.onNull (new FilterMessage (this));
	}

	/**
	 * Category nodes are kept out of the cache.
	 */
	public boolean isCacheable () {
		return false;
	}
	
	public boolean isLoaded2 () {
		return isReceiverOnly();
	}
	
	public Property getProperty () {
		return this.properties;
	}
	
	public void setProperty (Property properties) {
		this.properties = properties;
	}
	/**
	 * Properties follow the base fields; readNodeFields must read them back in this same order.
	 */
	protected void writeNodeFields (DataOutputStream stream) throws IOException {
		super.writeNodeFields( stream );
		properties.toByteStream( stream );
	}

	protected void readNodeFields (DataReader stream) throws IOException {
		super.readNodeFields ( stream );
		properties.fromByteStream( stream );
	}

	/**
	 * returns the number of children Categories
	 */
	public int countCategories () {
		return getChildren().count(TUID);
	}

	/**
	 * returns the number of children MediaNodes
	 */
	public int countChildren () {
		return getChildren().count(MediaNode.tuid);
	}

}
