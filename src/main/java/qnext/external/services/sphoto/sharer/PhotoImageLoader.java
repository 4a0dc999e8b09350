/*
 * Serves image data for the tiles of one photo. Tiles arriving through the send listener are
 * checked to belong to the root photo, then filled from a soft-reference cache or requested in
 * batches. A session start fetches the root node, whose tile grid becomes the ImagePyramid that
 * maps tile ids to frame requests, and attaches the tile filter upstream; stopping the session
 * detaches it. Requests go out through the notifier as one batch per pyramid layer. Loaded slots
 * come back through ImageBatchListener, which fills the waiting tile or caches the slot, and
 * destroy marks the loader so that late results are dropped.
 */
package qnext.external.services.sphoto.sharer;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.FetchRequest;
import qnext.external.services.common.data.interf.DataCallback;
import qnext.external.services.common.data.interf.FilterSink;
import qnext.external.services.common.data.interf.TreeListener;
import qnext.external.services.common.data.node.NodeManager;
import qnext.external.services.common.data.node.DataNode;
import qnext.external.services.common.data.send.DataSender;
import qnext.external.services.common.data.send.listener.FileSendListener;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.develop.measure.NativeCpuMeasure;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.framework.filter.Filter;
import qnext.external.services.lib.framework.filter.FilterResult;
import qnext.external.services.lib.framework.filter.SessionFilter;
import qnext.external.services.lib.framework.filter.ValueFilter;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;
import qnext.external.services.lib.image.FrameRequest;
import qnext.external.services.lib.image.ImagePyramid;
import qnext.external.services.lib.image.ImageSlot;
import qnext.external.services.lib.image.PyramidParams;
import qnext.external.services.lib.image.TileId;
import qnext.external.services.sphoto.common.listeners.FilterListener;
import qnext.external.services.sphoto.common.listeners.FilterNotifier;
import qnext.external.services.sphoto.common.tiles.BinaryTileBase;
import qnext.external.services.sphoto.common.tiles.ImageRectUniTile;

/*
 * manages the loading of photo images. it is responsible for loading the image file
 * at the right resolution level.
 */
public class PhotoImageLoader extends DataSender
{
   /**
    * Set by nodeListener from the first fetched node; a tile arriving before that throws inside
    * requestTile, and tileFilter's catch prints the trace.
    */
   private ImagePyramid imageCache;

   // request, tile
   private HashMap pendingTiles = new HashMap();

   // request, soft reference to image slot
   private HashMap cachedImages = new HashMap();

   private FilterNotifier notifier;
   private ImageBatchListener callback = new ImageBatchListener();
   private ImageLoaderListener listener = new ImageLoaderListener();
   private NodeManager dataSource;

   /**
    * When true, the start and end times of each tile load are written to the log opened in the
    * static block; loadStartTimes exists only then.
    */
   public static final boolean measureEnabled = DebugLog.isEnabled("MeasurePhotoImageLoad", false);
   public static final String MEASURE_KEY = "MeasurePhotoImageLoad";
   public static final String SEPARATOR = ", ";
   private HashMap loadStartTimes = measureEnabled ? new HashMap() : null;

   private static HashMap sharedMap = null;
   static
   {     
	   if(true == measureEnabled) {
		   DebugLog.openLog(MEASURE_KEY, "./services/KDbg_" + MEASURE_KEY + ".log", 0);
	   }
   }

   public void setDataSource(NodeManager dataSource)
   {
      this.dataSource = dataSource;
   }

   @Override
   protected SessionFilter createSessionFilter()
   {
      return new LoadingSession(this);
   }

   private class LoadingSession extends DataSender.Session
   {
      public LoadingSession(Filter root)
      {
         super(root);
      }

      @Override
      public FilterResult startSession()
      {
         FilterResult d = super.startSession();
         // The fetch result goes to nodeListener, which takes the image pyramid from it.
         FetchRequest request = new FetchRequest(PhotoImageLoader.this.rootUid, PhotoImageLoader.this.nodeListener, true);
         PhotoImageLoader.this.dataSource.dispatchEvent(request);
         PhotoImageLoader.this.upstream.addFilter(PhotoImageLoader.this.tileFilter);
         return d;
      }

      @Override
      public FilterResult stopSession()
      {
         // The tile filter is removed before the base session stops, the reverse of the start
         // order.
         PhotoImageLoader.this.upstream.removeFilter(PhotoImageLoader.this.tileFilter);
         return super.stopSession();
      }
   };

   protected void requestTile(BinaryTileBase node)
   {
      TileId tid = node.getTileId();
      PyramidParams p = imageCache.getParams();

      // check the image cache
      FrameRequest request = p.getTileInfo(tid);
      ImageSlot slot = null;
      // A hit removes the entry, so each cached slot fills one tile, and a cleared soft reference
      // counts as a miss. Lookups rely on FrameRequest equality, since getTileInfo is called anew
      // for each tile.
      Reference ref = (Reference) cachedImages.remove(request);
      if (null != ref) {
         slot = (ImageSlot) ref.get();
      }
     		 	
      if (null != slot) {
         applyImage(slot, node);
      }
      // request tile
      else {
         // Validity is checked only on a cache miss, before anything is queued.
         if (false == tid.isValid()) {
            return;
         }

         Duid id = node.getDuid();
         Collection levelTiles = p.getLevelTiles(tid.getLayer());         
         // Every tile in the requested tile's layer is asked for in one batch, but only the
         // requested tile waits in pendingTiles. For a layer of 4 tiles, 4 requests go out, and
         // the other 3 slots land in the soft cache when loaded. A second request for the same
         // tile before the batch returns replaces the earlier node.
         FrameRequest[] batch= new FrameRequest[levelTiles.size()];
         int j = 0;
         
         // TODO: make a request for the complete level
         for (Iterator it = levelTiles.iterator(); it.hasNext();)
         {
            TileId tid2 = (TileId) it.next();
            batch[j] = p.getTileInfo(tid2);
            if (true == tid.equals(tid2))
            {
               // put to the queue waiting for the loading to complete
            	pendingTiles.put(batch[j], node); 
            }
            j ++;
         }
         
         notifier.notifyFilter(new ValueHolder(batch));
      }
   }

   private void applyImage(ImageSlot slot, BinaryTileBase node)
   {
      Duid id = node.getDuid();

      if(true == measureEnabled) {
         // The start time is recorded in ImageLoaderListener.notifyFilter; a tile without that
         // entry logs null in its place. Each log line holds the id, start and end times.
         Long l = (Long) loadStartTimes.remove(id);
         DebugLog.logTo(MEASURE_KEY, "" + id + SEPARATOR + l + SEPARATOR + NativeCpuMeasure.currentTicksMillis());
      }
      node.setData(slot.getBuffer().toBytes());
      // Marks the node sent through this loader's own send listener.
      node.setSent(getListener(), true);
      
   }

   /**
    * tile requests
    */
   private ValueFilter tileFilter = new ValueFilter(this)
   {
      public void handleValue(ValueHolder value)
      {
         DataNode node = (DataNode) (value.getValue());
	
         if (false == node instanceof BinaryTileBase)
         {
            System.out.println("Error in " + getClass().getName() + ":addNode : node:" + node + " is not an instance of BinaryTileBase.");
            return;
         }
         BinaryTileBase tile = (BinaryTileBase) node;
         try {
            // Only tiles whose parent rectangle is the current root photo are loaded; rootUid is
            // set by notifyUid.
            if (false == tile.getParentRect().getDuid().equals(PhotoImageLoader.this.rootUid))
            {
               System.out.println("Error in " + getClass().getName() + ":addNode : node:" + node + " is not part of the sub Tree.");
               return;
            }
            requestTile(tile);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   };

   /**
    * fetch listener, takes the image pyramid from the fetched node
    */
   private FilterSink nodeListener = new FilterSink()
   {
    public void receive(ValueHolder value)
      {
    	   synchronized(PhotoImageLoader.this)
    	   {
    		   // Fetch results arriving after destroy are ignored.
    		   if(destroyState == 1)
    		   {
    			   return;
    		   }

			   // Only the first fetched node sets the pyramid; later ones leave it unchanged.
			   if (null == imageCache)
			   {
				   ImageRectUniTile tile = (ImageRectUniTile) value.getValue();
				   imageCache = tile.getTileGrid();
			   }
			   return;
    	   }
      }
   };

   @Override
   public void setTreeListener(TreeListener filter)
   {
      notifier = (FilterNotifier) filter;
   }

   @Override
   public DataCallback getCallback()
   {
      return callback;
   }

   @Override
   public FileSendListener getListener()
   {
      return listener;
   }

   /**
    * Listener upon load completion.
    */
   class ImageBatchListener implements FilterListener
   {
      public void applyFilter(ValueHolder value)
      {
    	   // Runs under the loader's lock and does nothing after destroy, for a null value or for
    	   // a null slot array.
    	   synchronized(PhotoImageLoader.this)
    	   {
    		   if(destroyState == 1)
    		   {
    			   return;
    		   }

    		   if (null == value) {
    			   return;
    		   }

    		   ImageSlot[] slots = (ImageSlot[]) value.getValue();
    		   if (null == slots) {
    			   return;
    		   }

    		   for (int i=0; i<slots.length; i++) {
    			   ImageSlot slot = slots[i];
    			   FrameRequest request = slot.getTile();

    			   // check the items waiting for the loaded image
    			   DataNode node = (DataNode) pendingTiles.remove(request);
    			   // A slot that a tile is waiting for is applied at once and not cached. Any
    			   // other slot is held only softly, so memory pressure may drop it and force a
    			   // new request.
    			   if (null != node) {
    				   applyImage(slot, (BinaryTileBase) node);
    			   }
    			   // no tile is waiting for this image, put it into cache.
    			   else {
    				   cachedImages.put(request, new SoftReference(slot));
    			   }
    		   }

    		   return;
    	   }
      }
   }

   /**
    * receives the nodes to send and passes them to the tile filter
    */
   private class ImageLoaderListener implements FileSendListener
   {  
      public void notifyFilter(ValueHolder value)
      {
    	  if(destroyState == 1)
		   {
			   return;
		   }

    	  if(true == measureEnabled)
  		{
             DataNode node = (DataNode) value.getValue();
             Duid id = node.getDuid();  
             // Keyed by node id and taken out again in applyImage.
             loadStartTimes.put(id, new Long(NativeCpuMeasure.currentTicksMillis()));
  		  }
         tileFilter.submit(value);
      }

      public void notifyUid(Duid uid)
      {
         // The new root changes which tiles tileFilter accepts, and is passed on to the notifier.
         rootUid = uid;
         notifier.notifyUid(uid);
      }
   }
   
   private Map emptyMap =  (HashMap) null;
   
   /**
    * 0 until destroy first runs, then 1 for good; the listeners read it to drop work after
    * destroy.
    */
   private int destroyState = 0;
   @Override
   public synchronized void destroy()
   {
	   // The method is synchronized, so the inner check passes on the first call, and repeat calls
	   // return at the else branch.
	   if(destroyState == 0)
	   {
		   synchronized(this)
		   {
			   if(destroyState == 0)
			   {   	   
				   destroyState = 1;
			   }
		   }
	   }
	   else if(destroyState == 1)
	   {
		   return;
	   }
	   
      // The base class is destroyed first; then the pending map and listeners are disposed and
      // their references dropped.
      super.destroy();
      Disposer.disposeAll(new Object[] { pendingTiles, callback, nodeListener, tileFilter, listener});

      pendingTiles = null;
      callback = null;
      nodeListener = null;
      tileFilter = null;
      listener = null;
      
      notifier = null;
      imageCache = (ImagePyramid)null;
      dataSource = null;   
   }
}
