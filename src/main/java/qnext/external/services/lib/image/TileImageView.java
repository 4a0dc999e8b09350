/*
 * Draws an image from an ImageSource, scaled and centred in a rectangle, and renders new images in
 * the background through a TaskPool. Each draw asks the source for the region it needs. When
 * nothing is cached, or the needed region has a larger scale than the cached one, a LoadTask is
 * submitted that replaces any pending task. The image is held softly, so the collector may drop it
 * and the next draw requests it again. Without setCache nothing is loaded, so nothing is drawn.
 */
package qnext.external.services.lib.image;

import java.awt.Graphics;
import java.awt.Image;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

import qnext.external.services.lib.file.core.task.TaskPool;
import qnext.external.services.lib.file.core.task.TaskPoolException;
import qnext.external.services.lib.common.util.task.filter.TaskFilter;
import qnext.external.services.lib.common.util.task.filter.TaskFilterAdapter;
import qnext.external.services.lib.image.decode.ImageSource;

/**
 * Image view with a caching policy...
 */
public class TileImageView
{
    private FrameRequest currentTile;
    /**
     * Soft, so memory pressure can clear it; a null image makes draw request a load and paint
     * nothing.
     */
    private Reference imageRef;
    private final ImageSource tileProvider;
    private final Object lock = new Object();
    private TaskPool cache;
    private LoadListener listener = null;
    private LoadTask pendingLoad;
    /**
     * LoadTask does not override equals, so this matches only the very task object stored in
     * pendingLoad.
     */
    private TaskFilter pendingMatcher = new TaskFilterAdapter()
    {
        public boolean matches(Object obj)
        {
            return obj.equals(pendingLoad);
        }
    };

    public interface LoadListener
    {
        public void onLoadFailed(ImageException e);

        public void onLoaded();
    }

    public TileImageView(ImageSource tileProvider)
    {
        this.tileProvider = tileProvider;
        imageRef = new SoftReference(null);
        currentTile = new FrameRequest();
        // With scale 0, the first loaded region with a positive scale counts as more detailed.
        currentTile.setScale(0);
    }

    public FrameRequest getTile()
    {
        return currentTile;
    }

    public void draw(Graphics g, int x, int y, int width, int height)
    {
        Image img = (Image) imageRef.get();
        FrameRequest requiredTile = tileProvider.createRegion(width, height);
        if (img == null)
        {
            // Submit new Loader task even if an older pending request exists.
            // The older one is removed from the queue and the new one added.
            requestLoad(requiredTile);
        }
        else
        {
            // While the sharper region loads, the cached image is still drawn at the required
            // size.
            if (requiredTile.getScale() > currentTile.getScale())
            {
                // the requiredTile is more detailed than the current
                requestLoad(requiredTile);
            }
            // For example, scale 0.5 on an 800x600 region gives 400x300, which in a 500x500 box at
            // (0,0) lands at (50,100); a result larger than the box is pinned to the top-left
            // corner.
            int w = (int) (requiredTile.getScale() * requiredTile.getSize().width);
            int h = (int) (requiredTile.getScale() * requiredTile.getSize().height);
            int calcX = x + (width - w) / 2;
            int calcY = y + (height - h) / 2;
            if (calcY < y)
                calcY = y;
            if (calcX < x)
                calcX = x;
            g.drawImage(img, calcX, calcY, w, h, null);
        }
    }

    public void setListener(LoadListener listener)
    {
        this.listener = listener;
    }

    public void setCache(TaskPool cache)
    {
        this.cache = cache;
    }

    private void requestLoad(FrameRequest requiredTile)
    {
        if (null == cache)
            return;
        try
        {
            // Removing the old task and storing the new one happen under one lock, so concurrent
            // draws replace pendingLoad one at a time.
            synchronized (this.lock)
            {
                if (pendingLoad != null)
                {
                  cache.removeMatching(pendingMatcher);
                }
                pendingLoad = new LoadTask(requiredTile);
                cache.submit(pendingLoad, 2, true);
            }
        }
        catch (TaskPoolException e)
        {
            // A submit failure is only printed; draw keeps showing whatever is cached.
            e.printStackTrace();
        }
    }

    private class LoadTask implements Runnable
    {
        private final FrameRequest tile;

        LoadTask(FrameRequest tile)
        {
          this.tile = tile;
        }

        /**
         * Runs on a pool thread: it renders the tile, publishes the image and its region, and then
         * tells the listener; a render failure goes to the listener, or is printed if there is
         * none.
         */
        public void run()
        {
            try
            {
                Image image = tileProvider.renderImage(tile, null);
                imageRef = new SoftReference(image);
                currentTile = tile;
                if (listener != null)
                {
                    listener.onLoaded();
                }
            }
            catch (ImageException e)
            {
                if (listener != null)
                {
                    listener.onLoadFailed(e);
                }
                else
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
