/*
 * Tree node for one album, or for the root when it holds no album, that builds a cover thumbnail
 * for the tree. loadThumbnail resolves the album's cover photo to an image source and starts a
 * tiled load. When loading finishes, it composes the photo, rotated by its stored degree, between
 * the panel's default cover underlay and template overlay. The icon is stored on the node, and the
 * model is told on the Swing event thread that the node changed. The latest loader is remembered
 * so that an older load finishing late is discarded.
 */
package qnext.external.services.sphoto.sharer.gui.album;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import qnext.external.services.common.data.Duid;
import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.image.ImageException;
import qnext.external.services.lib.image.ImageTransforms;
import qnext.external.services.lib.image.TileImageView;
import qnext.external.services.lib.image.decode.ImageCodecRegistry;
import qnext.external.services.lib.image.decode.ImageSource;
import qnext.external.services.sphoto.sharer.data.media.Album;
import qnext.external.services.sphoto.sharer.data.media.ImageItem;

public class AlbumNode extends DefaultMutableTreeNode
{

    /**
     * A null album marks the root node; see isRoot.
     */
    private Album				album;

    /**
     * Composed cover icon, null until a load completes and again after clearThumbnail.
     */
    private ImageIcon			thumbnail;

    /**
     * Loader of the most recent request; onLoaded compares itself against this to drop results
     * from superseded loads.
     */
    private TileImageView		thumbnailLoader;

    private boolean				selected;

    public AlbumNode()
    {
        this(null);
    }

    public AlbumNode(Album album)
    {
        this.album = album;
    }

    public String getTitle()
    {
        if(null == album)
        {
            return null;
        }
        return album.getName();
    }

    @Override
    public String toString()
    {
        return getTitle();
    }

    /**
     * The album must be non-null, so this is not called on the root. The node is marked selected
     * before anything else, even when a missing cover, a missing photo, a codec error or a null
     * source then clears the thumbnail and returns.
     */
    public void loadThumbnail(final int size, final DefaultTreeModel model, final AlbumPanel panel)
    {
        selected = true;
        Duid coverDuid = album.getCover();
        if(null == coverDuid)
        {
            clearThumbnail();
            return;
        }
        final ImageItem photo = (ImageItem) album.findPhotoByDuid(coverDuid);
        if(null == photo)
        {
            clearThumbnail();
            return;
        }

        final ImageSource imageSource;
        try
        {
            imageSource = ImageCodecRegistry.getInstance().getCodec(photo.getPath());
        }
        catch(ImageException e)
        {
            ErrorLog.log(e);
            clearThumbnail();
            return;
        }

        if(null == imageSource)
        {
            clearThumbnail();
            return;
        }

        // Storing the new loader here makes any earlier pending loader stale.
        final TileImageView loader = new TileImageView(imageSource);
        thumbnailLoader = loader;
        loader.setCache(ImageItem.loadPool);
        loader.setListener(new TileImageView.LoadListener()
        {

            public void onLoaded()
            {
                // Layers from bottom to top: the default cover scaled to size, the photo inside
                // the margin, and the template overlay scaled to size. Bicubic interpolation is
                // set only for the two skin images and is reset to nearest neighbour after each
                // one.
                BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_4BYTE_ABGR);
                ImageIcon overlay = panel.getTemplateAlbumCover();
                ImageIcon underlay = panel.getDefaultAlbumCover();

                Graphics2D g = (Graphics2D) img.getGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                g.drawImage(underlay.getImage(), 0, 0, size, size, null);
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);

                int margin = 2;
                int px = margin;
                int py = margin;
                // For size 64 the photo area is 60 by 60, leaving 2 pixels on each side.
                int pw = size - 2 * margin;
                int ph = size - 2 * margin;
                // Rotation comes from the photo's stored RotationDegree, 0 when absent; a null
                // transform leaves the photo unrotated.
                int rotateDegree = photo.getInt("RotationDegree", 0);

                int originalImageWidth = imageSource.getWidth();
                int originalImageHeight = imageSource.getHeight();

                AffineTransform clipToClient = null;
                AffineTransform oldTransform = null;
                clipToClient = ImageTransforms.getInstance().createRotationTransform(rotateDegree, px, py, pw, ph,
                    originalImageWidth, originalImageHeight);
                if(null != clipToClient)
                {
                    // The previous transform is saved so that the overlay below is drawn without
                    // the rotation.
                    oldTransform = g.getTransform();
                    g.transform(clipToClient);
                }

                loader.draw(g, 0, 0, pw, ph);
                if(null != oldTransform)
                {
                    g.setTransform(oldTransform);
                }

                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                g.drawImage(overlay.getImage(), 0, 0, size, size, null);
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);

                // A later loadThumbnail or clearThumbnail has replaced this loader, so the
                // composed image is dropped.
                if(loader != thumbnailLoader)
                {
                    return;
                }
                thumbnail = new ImageIcon(img);

                // The model notification is posted to the Swing event thread with invokeLater
                // rather than made directly from this callback.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        model.nodeChanged(AlbumNode.this);
                    }
                });
            }

            // A failed load leaves the current thumbnail and loader as they are.
            public void onLoadFailed(ImageException cause)
            {
            }
        });
        loader.draw(null, 0, 0, size, size);
    }

    private void clearThumbnail()
    {
        // Clearing the loader also makes any pending onLoaded discard its result.
        thumbnailLoader = null;
        thumbnail = null;
    }

    public ImageIcon getThumbnail()
    {
        return thumbnail;
    }

    public TileImageView getThumbnailLoader()
    {
        return thumbnailLoader;
    }

    public int getPhotoCount()
    {
        return album.getPhotos().size();
    }

    /**
     * Every node that has an album is a leaf and only the album-less root is not, rather than
     * DefaultMutableTreeNode deciding from the child count.
     */
    @Override
    public boolean isLeaf()
    {
        return !isRoot();
    }

    @Override
    public boolean isRoot()
    {
        return null == album;
    }

    public Album getAlbum()
    {
        return album;
    }

    /**
     * Set to true by loadThumbnail and cleared by callers such as AlbumActions.openPhoto.
     */
    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

}
