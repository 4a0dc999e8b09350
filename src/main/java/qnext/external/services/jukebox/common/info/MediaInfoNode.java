/*
 * Cache descriptor that registers itself with a parent Cacheable, puts a cache entry keyed by
 * source id plus suffix, and answers the cache's questions about its assets. attachTo, setSuffix
 * and setSourceId each rebuild the entry through updateNode. updateNode does nothing until parent,
 * source id and suffix are all known, so the setters may run in any order. Weight and expiration
 * are chosen by asset class. A static, synchronized map links each NodeRegistry to a factory
 * object.
 */
package qnext.external.services.jukebox.common.info;

import java.util.HashMap;

import qnext.external.services.common.cache.Cacheable;
import qnext.external.services.common.cache.CacheableAsset;
import qnext.external.services.common.cache.ContentType;
import qnext.external.services.common.data.treemodel.NodeRegistry;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.common.JukeboxConfig;
import qnext.external.services.jukebox.common.media.Chunk;
import qnext.external.services.jukebox.common.media.ChunkContainer;
import qnext.external.services.jukebox.common.media.MediaNode;

public class MediaInfoNode extends Cacheable.Base {

	private String nodeName;

	private String sourceId;

	private Cacheable parentNode;

	public MediaInfoNode() {
		super();
	} // end cons

	/**
	 * The content type reads suffix at call time, so its name follows later setSuffix calls;
	 * compareTo expects a String argument.
	 */
	public final ContentType filter = new ContentType() {
		public String getName() {
			return suffix;
		}

		public int compareTo(Object obj) {
			return suffix.compareTo((String) obj);
		}
	};

	/**
	 * Order matters: the source id comes from the parent's cache root name, and the node is
	 * registered before updateNode puts the entry.
	 */
	public void attachTo(Cacheable parentNode) {
		this.parentNode = parentNode;
		sourceId = parentNode.getCacheRoot().getName();
		parentNode.registerNode(this);
		updateNode();
	} // end attachTo

	/**
	 * Starts as the bare default type; setSuffix replaces it with a prefixed form.
	 */
	private String suffix = DEFAULT_TYPE;

	private static final String DEFAULT_TYPE = "MediaInfo";

	// sets the node's suffix; the default type is appended to it.
	public void setSuffix(String suffix) {
		// Example: setSuffix("Audio") stores "AudioMediaInfo", so getNameFor then returns nodeName
		// for this node's own filter instead of null.
		this.suffix = suffix + DEFAULT_TYPE;
		updateNode();
	} // end setSuffix

	@Override
	public String getSourceId() {
		return sourceId;
	} // end getSourceId

	public ContentType getFilter() {
		return filter;
	}

	@Override
	public ContentType getContentType() {
		return getFilter();
	} // end getContentType

	@Override
	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
		updateNode();
	} // end setSourceId

	/**
	 * Puts the entry only when all three parts are set; for example, source "lib" with suffix
	 * "AudioMediaInfo" gives the key "libAudioMediaInfo", passed with maxMediaCacheEntries.
	 */
	private void updateNode() {
		if(null==sourceId) return;
		if(null==suffix) return;
		if(null==parentNode) return;
		parentNode.putEntry(sourceId + suffix, JukeboxConfig.maxMediaCacheEntries);
	} // end updateNode

	/**
	 * MediaNode assets use the media expiration; every other asset, chunks included, gets the
	 * chunk expiration.
	 */
	@Override
	public long getExpiration(CacheableAsset j) {
		if (j instanceof MediaNode) {
			long mediaExpiration = JukeboxConfig.mediaCacheExpiration;
			return mediaExpiration;
		}
		return JukeboxConfig.chunkCacheExpiration;
	} // end getExpiration

	@Override
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	} // end setNodeName

	@Override
	public String getNodeName() {
		return this.nodeName;
	} // end getNodeName

	/**
	 * A filter named exactly the default type yields null instead of the node name, as this node's
	 * own filter does before any setSuffix call.
	 */
	@Override
	public String getNameFor(ContentType filter) {
		if (filter.getName().equals(MediaInfoNode.DEFAULT_TYPE))
			return null;
		return this.nodeName;
	} // end getNameFor

	/**
	 * A chunk container weighs its seek-info size plus one, so an empty seek table still counts 1;
	 * unsupported assets are logged and weigh 0.
	 */
	@Override
	public int getWeight(CacheableAsset j) {
		if (j instanceof MediaNode) {
			return JukeboxConfig.maxMediaCacheEntries;
		} else if (j instanceof ChunkContainer) {
			return ((ChunkContainer) j).getSeekInfo().getSize() + 1;
		} else if (j instanceof Chunk) {
			return 1000;
		} else {
			DebugLog.log("Try to put in composite cache an unsuported node: "
					+ j, DebugLog.ErrorLevel.INFO, true);
			return 0;
		}
	} // end getWeight

	/**
	 * Created lazily on the first put; it is read and written only inside the synchronized static
	 * methods below.
	 */
	private static HashMap factories;

	public static synchronized void putNodeSetCacheFactory(NodeRegistry set,
			Object cacheFactory) {
		if (null == factories)
			factories = new HashMap();
		factories.put(set, cacheFactory);
	} // end putNodeSetCacheFactory

	public static synchronized void removeNodeSetCacheFactory(NodeRegistry set) {
		if (null != factories)
			factories.remove(set);
	} // end removeNodeSetCacheFactory

	/**
	 * Returns null when nothing was ever stored or the registry has no entry; the cast requires
	 * the stored factory to be a MediaInfoNode.
	 */
	public static synchronized MediaInfoNode getNodeSetCacheFactory(
			NodeRegistry set) {
		if (null == factories)
			return null;
		return (MediaInfoNode) factories.get(set);
	} // end getNodeSetCacheFactory

} // end class
