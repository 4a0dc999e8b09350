/*
 * Replaces a cache store's root so that its cache lives under a named image root, and keeps a
 * static registry of image roots per node manager. attachTo copies the base path from the store's
 * current root, installs this root and creates a cache named base path plus root name.
 * setNamespace and setBasePath recreate that cache whenever both parts are known.
 */
package qnext.external.services.sphoto.common.tree;

import java.util.Hashtable;

import qnext.external.services.common.cache.CacheStore;
import qnext.external.services.common.cache.NodeStoreKey;
import qnext.external.services.common.data.node.NodeManager;
import qnext.external.services.sphoto.common.PhotoSettings;

public class ImageTreeRoot extends CacheStore.Root
{
    private static final int DEFAULT_SIZE_PX = 1366;

    private String basePath;
    private static final String DEFAULT_ROOT_NAME = "ImageRoot";
    private String rootName = DEFAULT_ROOT_NAME;
    private CacheStore owner;

    /**
     * Root key whose name tracks rootName, so setNamespace changes the key it reports without
     * replacing this object.
     */
    public final NodeStoreKey rootNodeRef = new NodeStoreKey()
    {
        public String getKeyName()
        {
            return (rootName);
        }

        public int compareTo(Object other)
        {
            return (rootName.compareTo((String)other));
        }
    };

    /**
     * Keyed by node manager. Values must be ImageTreeRoot instances because getImageRootFor casts
     * them, and as a Hashtable it rejects null keys and values.
     */
    private static Hashtable cacheFactories = new Hashtable();

    /**
     * Attaches this root to the given cache store.
     */
    public void attachTo(CacheStore treeCache)
    {
        owner = treeCache;
        // Read before setRoot, because afterwards getRoot returns this root, whose base path is
        // still unset.
        basePath = treeCache.getRoot().getBasePath();
        treeCache.setRoot(this);
        refreshPath();
        treeCache.getRoot().setSize(DEFAULT_SIZE_PX);
    }

    /**
     * Prefixes the root name with the given namespace.
     */
    public void setNamespace(String nameSpace)
    {
        // e.g. namespace "work" gives "workImageRoot", and with base path "/cache/" the cache
        // becomes "/cache/workImageRoot".
        rootName = nameSpace + DEFAULT_ROOT_NAME;
        refreshPath();
    }

    @Override
    public String getBasePath()
    {
        return (basePath);
    }

    public NodeStoreKey getRootNode()
    {
        return (rootNodeRef);
    }

    @Override
    public NodeStoreKey getRootKey()
    {
        return (getRootNode());
    }

    @Override
    public void setBasePath(String path)
    {
        basePath = path;
        refreshPath();
    }
    
    
    private void refreshPath()
      {
        if ((null != basePath) && (null != rootName))
          {
            owner.createCache(basePath + rootName, PhotoSettings.MAX_CACHE_ENTRIES);
          }
      }


    /**
     * Registers the image root for the given node manager.
     */
    public static void putNodeSetCacheFactory(NodeManager model, Object imageCacheFactory)
    {
        cacheFactories.put(model, imageCacheFactory);
    }

    /**
     * Removes the image root registered for the given node manager.
     */
    public static void removeNodeSetCacheFactory(NodeManager model)
    {
        cacheFactories.remove(model);
    }

    /**
     * Returns the image root registered for the given node manager, or null.
     */
    public static ImageTreeRoot getImageRootFor(NodeManager model)
    {
        return ((ImageTreeRoot)cacheFactories.get(model));
    }
}
