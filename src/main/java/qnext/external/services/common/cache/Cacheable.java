package qnext.external.services.common.cache;

import java.io.IOException;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.external.services.lib.base.errors.LibraryException;
import qnext.external.services.lib.io.error.ContentException;

/**
 * A cache that stores nodes of the data tree under keys of their own, besides the Duid of each
 * node.
 */
public interface Cacheable extends CacheEntry
{
	/**
	 * The handle of the cache: the key its nodes are pushed under.
	 */
	public interface CacheHandle
	{
		ContentType getKey();
	}

	Object getHandle();

	void put(ContentType key, DataTreeNode node) throws IOException, ContentException;

	boolean get(ContentType key, DataTreeNode node) throws IOException, ContentException;

	boolean compare(Duid key, Duid data) throws IOException, LibraryException;

	void storeWithDuid(ContentType key, Duid duid) throws IOException, ContentException;

	void storeNode(ContentType key, DataTreeNode node) throws IOException, ContentException;

	boolean containsContent(ContentType key, Duid duid) throws IOException, ContentException;

	AssetCache.Options getOptions();

	/** The content type that names this cache; its name is the source id of the nodes in it. */
	ContentType getCacheRoot();

	/** Registers the node that tells the expiry and weight of the assets of its content type. */
	void registerNode(Base node);

	/** Sets the largest number of entries kept under that name. */
	void putEntry(String name, int maxEntries);

	/**
	 * A node of a cache: the assets of one content type, their expiry and weight, stored under the
	 * source id of the cache they are attached to.
	 */
	abstract class Base {

		public abstract String getSourceId();

		public abstract void setSourceId(String sourceId);

		public abstract ContentType getContentType();

		public abstract long getExpiration(CacheableAsset asset);

		public abstract int getWeight(CacheableAsset asset);

		public abstract void setNodeName(String nodeName);

		public abstract String getNodeName();

		/** The name of the node for assets of that content type; null for none. */
		public abstract String getNameFor(ContentType type);
	}
}
