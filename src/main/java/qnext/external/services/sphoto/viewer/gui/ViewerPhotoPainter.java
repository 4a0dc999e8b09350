/*
 * Paints one photo cell in the viewer. paintContent(Graphics) draws the frame or full image first,
 * then error text, loading text or the rotated photo depending on the cached slot, and finally the
 * overlays, movie icon and label. The sized overload fits the cached tile into a box while keeping
 * its aspect ratio. onImageLoaded requests a repaint and onReady applies the stored rotation.
 * repaintPending marks that the content size still has to be passed to updateImageSize on the next
 * ready paint.
 */
package qnext.external.services.sphoto.viewer.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import qnext.external.services.common.gui.skin.SkinStrings;
import qnext.external.services.lib.image.ImageGeometry;
import qnext.external.services.lib.image.ImageSlot;
import qnext.external.services.lib.image.PaintableImage;
import qnext.external.services.sphoto.common.gui.AbstractThumbnailView;
import qnext.external.services.sphoto.common.gui.ThumbnailGridView;
import qnext.external.services.sphoto.common.gui.ThumbnailSize;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoLocaleSkin;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoViewSkin;
import qnext.external.services.sphoto.common.imaging.ImageBuffer;
import qnext.external.services.sphoto.common.imaging.TileRange;
import qnext.external.services.sphoto.common.album.PhotoItem;
import qnext.external.services.sphoto.viewer.gui.expanded.ExpandedViewerSkin;
import qnext.external.services.sphoto.viewer.model.ViewModel;

public class ViewerPhotoPainter extends AbstractThumbnailView
{
  private static final boolean DEBUG_PAINT = false;
  /**
   * Starts true so the first ready paint reports the content size.
   */
  private boolean repaintPending = true;


  public ViewerPhotoPainter(PhotoViewSkin skinFactory, PhotoItem item, ThumbnailGridView panel)
  {
    super(skinFactory, panel, item);

    // Expanded skins show the photo without its text.
    if (skinFactory instanceof ExpandedViewerSkin)
    {
      setTextHidden(true);
    }
  }

  @Override
  public void setThumbnailSize(ThumbnailSize size)
  {
    super.setThumbnailSize(size);

    // A size change with an image already cached makes the next ready paint report the new content
    // size.
    if (null != getCachedImage())
    {
      repaintPending = true;
    }
  }

  /**
   * True until the first onReady, which adopts the stored rotation directly instead of rotating to
   * it.
   */
  private boolean firstRotationPending = true;

  @Override
  public void paintContent(Graphics g)
  {
    boolean readyState = isReady();

    if (false == borderless)
    {
      paintCachedFrame(g);
    }
    else
    {
      paintFullImage(g);
    }

    // check if we have any content to draw
    int noImage = 0;
    int waitPartial = 0;
    ImageBuffer img = null;

    ImageSlot slot = getCachedImage();
    // For a ViewModel slot, waitPartial is 1 while the tile range's current position has not
    // reached its end, and noImage is 1 for any page number other than 0.
    if (slot instanceof ViewModel)
    {
      TileRange settings = ((ViewModel) slot).getSettings();
      waitPartial = (settings.getEnd() != settings.getCurrent()) ? 1 : 0;
      noImage = (0 != ((ViewModel) slot).getPageNumber()) ? 1 : 0;
      img = (ImageBuffer) slot.getBuffer().getBuffer();
    }

    if (true == readyState && true == needsRedraw())
    {
      noImage = 1;
      repaintPending = false;
    }

    // get convenience vars
    Rectangle bounds = getContentBounds();
    int contentX = bounds.x;
    int contentY = bounds.y;

    int contentWidth = bounds.width;
    int contentHeight = bounds.height;

    // check content
    if (1 == noImage)
    {
      // Error text takes precedence; loading text shows while there is no slot or a partial load
      // is still running.
      paintErrorText(g);
    }
    else if (null == slot || 1 == waitPartial)
    {
      paintPendingText(g);
      // With no slot, repaintPending is raised so the content size is reported on a ready paint.
      if (0 == waitPartial)
      {
        repaintPending = true;
      }
    }
    else
    {
      paintRotated((Graphics2D) g, contentX, contentY, contentWidth, contentHeight);
    }

    if (true == borderless)
    {
      paintThumbnailImage(g);
    }

    if (true == isMovie())
    {
      paintIcon(g);
    }

    paintLabel(g, super.getPhotoName());

    // set fixed size of full image
    if (true == readyState && true == repaintPending)
    {
      // Reports the content bounds size once per pending request, and only when the view is ready.
      repaintPending = false;
      updateImageSize(new Dimension(contentWidth, contentHeight));
    }
  }

  @Override
  public void paintContent(Graphics2D g, int x, int y, int width, int height)
  {
    // Fits the cached tile into the box: the long side gets the target resolution, the short side
    // is scaled by the aspect ratio and rounded up, and the result is centred. E.g. a 400x200
    // photo in a 300x200 box with a target of 240 draws 240x120 at x+30, y+40.
    ImageSlot slot = getCachedImage();
    if (null == slot)
    {
      return;
    }

    PaintableImage img = slot.getBuffer().toPaintable();

    // get adjusted dimensions
    int imageWidth = viewState.getWidth();
    int imageHeight = viewState.getHeight();
    double aspect = (double) imageWidth / imageHeight;

    int target = ImageGeometry.resolutionFor(width, height, imageWidth, imageHeight);
    // Nothing is drawn when no resolution fits.
    if (0 == target) return;

    int tw = target;
    int th = target;
    if (1 < aspect)
    // landscape mode
    {
      double divisor = 1 / aspect;
      th = (int) Math.ceil((double) target * divisor);
      if (target < width) x += (width - target) / 2;
      y += (height - th) / 2;
    }
    else
    {
      // Aspect 1 or less, e.g. a 300x600 photo with a target of 100 in a 200x100 box draws 50x100
      // at x+75 with y unchanged.
      tw = (int) Math.ceil((double) target * aspect);
      if (target < height) y += (height - target) / 2;
      x += (width - tw) / 2;
    }

    img.drawTile(slot.getTile(), false, g, x, y, tw, th, null);
  }

  /**
   * Centred horizontally by measured string width, with its baseline at half the frame height, and
   * skipped for borderless cells; e.g. a 40-pixel text in a 120-pixel frame starts at x 40.
   */
  public void paintPendingText(Graphics g)
  {
    if (true == borderless)
    {
      return;
    }

    g.setFont(skin.getDefaultFont());
    String text = photoPresenter.getSkin().getString(PhotoLocaleSkin.loadingId);
    int width = g.getFontMetrics().stringWidth(text);
    g.drawString(text, (getFrameWidth() - width) / 2, getFrameHeight() / 2);
  }

  /**
   * Same layout as paintPendingText, using the skin's error string.
   */
  public void paintErrorText(Graphics g)
  {
    if (true == borderless)
    {
      return;
    }

    g.setFont(skin.getDefaultFont());
    String text = photoPresenter.getSkin().getString(SkinStrings.ERROR_ID);
    int width = g.getFontMetrics().stringWidth(text);
    g.drawString(text, (getFrameWidth() - width) / 2, getFrameHeight() / 2);
  }

  @Override
  public void onImageLoaded(ImageSlot slot)
  {
    // force another paint operation to occur
    requestRepaint();
  }

  @Override
  public void onReady()
  {
    super.onReady();

    int rotation = photo.getInt("RotationDegree", 0);
    // The first call sets target, current and offset to the stored angle without calling rotate;
    // later calls rotate only when the stored angle differs from the target, and otherwise just
    // repaint.
    if (true == firstRotationPending)
    {
      firstRotationPending = false;
      targetRotation = rotation;
      currentRotation = targetRotation;
      rotationOffset = targetRotation;
    }
    if (rotation != targetRotation)
    {
      rotate(rotation);
    }
    else
    {
      getComponent().repaint();
    }
  }
}
