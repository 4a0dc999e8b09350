/*
 * Paints one photo tile into the panel, centred and scaled to the panel's size using the aspect
 * ratio held in viewState. Each paint pulls the cached ImageSlot. When that slot is a ViewModel,
 * its tile level and source cursor configure the renderer, and its TileRange feeds the progress
 * view before drawing. A loaded image only requests a repaint, so all drawing happens in
 * paintContent.
 */
package qnext.external.services.sphoto.viewer.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import qnext.external.services.lib.image.FrameRequest;
import qnext.external.services.lib.image.ImageGeometry;
import qnext.external.services.lib.image.ImageSlot;
import qnext.external.services.lib.image.PaintableImage;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.sphoto.common.gui.BasePhotoPanel;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoViewSkin;
import qnext.external.services.sphoto.common.imaging.TileCursor;
import qnext.external.services.sphoto.common.imaging.TileRange;
import qnext.external.services.sphoto.common.album.PhotoItem;
import qnext.external.services.sphoto.viewer.model.ViewModel;

/**
 * Combines all the standard behavior of a photo panel when the
 * data is a ViewModel.
 */
public class ViewerImagePanel extends BasePhotoPanel implements Disposable
{
    /*
     * Guards against running the teardown more than once.
     */
    @Override
    public void destroy()
    {
        // The unsynchronized test lets later calls skip the lock once teardown has started. The
        // recheck under the lock lets only the first caller set the state to 1 and reach
        // super.destroy.
        if (destroyState == 0)
        {
            synchronized (this)
            {
                if (destroyState == 0)
                {
                    destroyState = 1;
                }
                else
                {
                    return;
                }
            }
        }
        else if (destroyState == 1)
        {
            return;
        }
        super.destroy();
    }
    
    @Override
    protected void onResize(Dimension dim)
    {
        // A zero width or height is ignored, so updateImageSize only sees an area with both sides
        // non-zero.
        if (0.0 == dim.getWidth() || 0.0 == dim.getHeight())
        {
            return;
        }
        updateImageSize(dim);
    }
    
    // Constructors
    
    public ViewerImagePanel(PhotoViewSkin skin, PhotoItem item)
    {
        super(skin, item);
    }
    
    //
    // BasePhotoPanel / ChangeListener
    //
    
    @Override
    public void onImageLoaded(ImageSlot buffer)
    {
        // Only schedules a repaint; paintContent reads the buffer later through getCachedImage.
        requestRepaint();
    }
    
    /**
     * Called when an in-memory image object becomes available
     */
    private void updateFromImage(ImageSlot item)
    {
        // Other ImageSlot types are drawn without touching the renderer or the progress state.
        if (item instanceof ViewModel)
        {
            ViewModel viewModel = (ViewModel) item;
            configureRenderer(viewModel.getTile(), viewModel.getSource());
            setProgress(viewModel.getSettings());
        }
    }
    
    private void setProgress(TileRange range)
    {
        // The range is kept even while there is no progress view to show it.
        progressModel = range;
        if (null != progressView)
        {
            progressView.updateProgress(range);
        }
    }
    
    /**
     * Creates a setting object for the renderer and passes it on when a
     * renderer is present
     */
    private void configureRenderer(FrameRequest tilePoint, TileCursor src)
    {
        // Without a renderer the cursor is left unchanged. The base is the larger side of
        // viewState, for example 1600 for a 1600 by 1200 state.
        if (renderer != null)
        {
            src.setLevel(tilePoint.getLevel());
            src.setBase(Math.max(viewState.getWidth(), viewState.getHeight()));
            renderer.setCursor(src);
        }
    }
    
    //
    // BasePhotoPanel (paintComponent)
    //
    
    @Override
    public void paintContent(Graphics g)
    {
        ImageSlot tile = super.getCachedImage();
        Component c = getComponent();
        Dimension dim = c.getSize();
        if (tile == null)
        {
            // With nothing cached, the current size goes to onPanelResized and nothing is drawn on
            // this paint.
            onPanelResized(dim);
            return;
        }
        updateFromImage(tile);
        PaintableImage img = tile.getBuffer().toPaintable();
        FrameRequest key = tile.getTile();
        boolean covered = false;
        int x = 0;
        int y = 0;
        int w = (int) dim.getWidth();
        int h = (int) dim.getHeight();
        // baseline comes from ImageGeometry.resolutionFor, given the panel size and viewState's
        // dimensions. Both branches below draw the image's longer side at that length.
        int baseline = ImageGeometry.resolutionFor(w, h, viewState.getWidth(), viewState.getHeight());
        double aspectRatio = viewState.getScale();
        // Landscape example with a 400 by 300 panel, baseline 300 and ratio 1.5: h = round(300 /
        // 1.5) = 200, x = (400 - 300) / 2 = 50, y = (300 - 200) / 2 = 50, w = 300.
        if (1.0 < aspectRatio)
        {
            /*
             * Wider than tall: landscape.
             */
            h = (int) Math.round((1.0 / aspectRatio) * baseline);
            if (baseline < w)
            {
                x += (w - baseline) / 2;
            }
            // The compound assignment narrows the double result back to int, truncating any half
            // pixel.
            y += (dim.getHeight() - h) / 2;
            w = baseline;
        }
        else
        {
            /*
             * Portrait or square
             */
            w = (int) Math.round(aspectRatio * baseline);
            if (baseline < dim.getHeight())
            {
                y += (dim.getHeight() - baseline) / 2;
            }
            x += (dim.getWidth() - w) / 2;
            h = baseline;
        }
        
        // covered is always false here, and no observer is passed.
        img.drawTile(key, covered, g, x, y, w, h, null);
    }
    
    private int destroyState = 0;
    
}
