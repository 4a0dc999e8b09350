/*
 * Shows a tiled, zoomable photo on a Swing component and routes mouse input to zoom, pan and
 * region tools. Loaded tiles go through onImageLoaded into a TreeMap keyed by TileId. renderView
 * draws the visible tiles into an offscreen image sized by the zoom model and centers it on the
 * component, or only returns it when given no Graphics. Mouse events reach handleMouse and
 * handleMouseDrag, which pick ZoomController, PanTool or PanDragHandler by the current ZoomMode
 * and then set the cursor. Registered views, the drag handler among them, paint over the image.
 */
package qnext.external.services.sphoto.viewer.gui.canvas;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

import qnext.external.services.common.data.ref.DataReference;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;
import qnext.external.services.lib.image.FrameRequest;
import qnext.external.services.lib.image.ImageGeometry;
import qnext.external.services.lib.image.ImagePyramid;
import qnext.external.services.lib.image.ImageSlot;
import qnext.external.services.lib.image.PaintableImage;
import qnext.external.services.lib.image.TileId;
import qnext.external.services.sphoto.common.imaging.TileCursor;
import qnext.external.services.sphoto.common.imaging.TileRange;
import qnext.external.services.sphoto.common.album.PhotoItem;
import qnext.external.services.sphoto.common.gui.BasePhotoPanel;
import qnext.external.services.sphoto.common.gui.PaintableView;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoViewSkin;
import qnext.external.services.sphoto.viewer.Roi2DRepresenter.BoolPair;
import qnext.external.services.sphoto.viewer.model.DetailViewModel;
import qnext.external.services.sphoto.viewer.model.ViewModel;

public class PhotoViewPanel extends BasePhotoPanel implements PaintableView, Disposable {
  private ListenerSet listeners;
  private PanTool panTool;
  private PanDragHandler dragHandler;
  private ZoomController viewModel;
  private CursorManager toolController;
  private Dimension viewSize = new Dimension(0, 0);
  private FrameRequest cachedImage;
  private static final boolean debugOverlay = false;
  private long frameCount;
  private long lastFpsTime;
  /**
   * Tiles by TileId, each wrapped in a DataReference. Writers build a new map and swap it in under
   * the instance lock, so renderView can iterate its snapshot without holding the lock.
   */
  private Map tileCache = new TreeMap();
  /**
   * Layer of the most recently loaded tile; drawTile draws tiles of other nonzero layers only
   * while they are still loading.
   */
  private byte currentLayer;
  /**
   * Grid layout source taken from the first loaded tile that offers one; later tiles do not
   * replace it.
   */
  private ImagePyramid tileSource;
  private static final boolean debugSave = false;
  private static int saveCounter;
  private int destroyState = 0;

  public void addListener(PaintableView view) {
    this.listeners.add(view);
  }

  public void removeListener(PaintableView view) {
    this.listeners.remove(view);
  }

  /**
   * The view model is built first because the drag handler and pan tool take it, and the listener
   * set must exist before initComponents adds the drag handler to it. A failure in initComponents
   * is printed and the panel is still constructed.
   */
  public PhotoViewPanel(PhotoViewSkin skin, PhotoItem album) {
    super(skin, album);
    this.viewModel = new ZoomController(this);
    this.dragHandler = new PanDragHandler(this, this.viewModel);
    this.listeners = new ListenerSet();
    this.panTool = new PanTool(this, this.viewModel);
    try {
      this.initComponents();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void initComponents() {
    this.toolController = new CursorManager(this);
    this.addListener(this.dragHandler);
    this.getComponent().addMouseListener(new MyMouseListener());
    this.getComponent().addMouseMotionListener(new MyMouseMotionListener());
  }

  @Override
  protected void onResize(Dimension size) {
    // A zero width or height, as during layout, leaves the zoom untouched; any real size resets
    // it.
    if (0.0D != size.getWidth() && 0.0D != size.getHeight()) {
      this.viewModel.resetZoom();
    }
  }

  /**
   * Only ViewModel tiles report progress. The tile's cursor gets the request's level and the
   * view's maximum dimension as base, then goes to the renderer, and its range goes to the
   * progress view, each only if present.
   */
  private void updateTileProgress(ImageSlot tile, FrameRequest request) {
    if (tile instanceof ViewModel) {
      ViewModel tileController = (ViewModel) tile;
      TileCursor cursor = tileController.getSource();
      cursor.setLevel(request.getLevel());
      cursor.setBase(this.viewState.getMaxDimension());
      TileRange range = tileController.getSettings();
      if (null != this.renderer) {
        this.renderer.setCursor(cursor);
      }

      if (null != this.progressView) {
        this.progressView.updateProgress(range);
      }
    }
  }

  private void updateFps() {
    ++this.frameCount;
    long time = System.currentTimeMillis();
    long diffSec = (time - this.lastFpsTime) / 1000L;
    // Logs only in the first 10 ms of a wall-clock second and after more than one whole second.
    // For example, a last time of 1000 and a current time of 3005 give diffSec 2 and log
    // frameCount / 2. The first pass only sets the baseline.
    if (10L > time % 1000L && 1L < diffSec) {
      if (0L != this.lastFpsTime) {
        DebugLog.log("diffSec: " + diffSec + "   fps: " + this.frameCount / diffSec);
      }

      this.lastFpsTime = time;
      this.frameCount = 0L;
    }
  }

  /**
   * A null Graphics means the image is only built and returned, not centered or drawn. Without a
   * cached tile the view model is notified and null is returned.
   */
  protected BufferedImage renderView(Graphics grc) {
    ImageSlot tile = super.getCachedImage();
    JComponent comp = this.getComponent();
    int compWidth = comp.getWidth();
    int compHeight = comp.getHeight();
    if (tile == null) {
      BufferedImage image = null;
      this.viewModel.notifyChanged();
      return null;
    } else {
      FrameRequest imageRequest = tile.getTile();
      FrameRequest windowRequest = this.viewModel.getVisibleImage();
      Rectangle2D.Double viewPort = ImageGeometry.toRect(this.viewModel.getViewport().getBounds());
      FrameRequest mappedRequest = new FrameRequest();
      // Fills mappedRequest from the visible frame, the viewport bounds and the tile's frame; the
      // result becomes the current image and drives the progress update.
      ImageGeometry.mapRegion(windowRequest, viewPort, imageRequest, mappedRequest);
      this.setCurrentImage(mappedRequest);
      this.updateTileProgress(tile, mappedRequest);
      Rectangle2D.Double source = mappedRequest.getRect();
      ViewTransform zoom = this.viewModel.getZoomModel();
      int targetSize = zoom.getContentSize();
      // Output size is the source rectangle times the content size, e.g. width 0.5 with content
      // size 800 gives 400 px.
      int outerWidth = (int) Math.round(source.getWidth() * (double) targetSize);
      int outerHeight = (int) Math.round(source.getHeight() * (double) targetSize);
      int xPos = 0;
      int yPos = 0;
      boolean isSaving = null == grc;
      BufferedImage image = new BufferedImage(outerWidth, outerHeight, 1);
      Graphics imageGrc = image.getGraphics();
      if (false == isSaving) {
        // Shift binds looser than minus, so this is half the free space: a component 1000 wide and
        // an image 400 wide give 300. A larger image gives a negative offset.
        xPos = compWidth - outerWidth >> 1;
        yPos = compHeight - outerHeight >> 1;
      }

      Map tiles;
      synchronized (this) {
        // Snapshot only; onImageLoaded swaps in a new map rather than changing this one.
        tiles = this.tileCache;
      }

      Iterator iter = tiles.entrySet().iterator();

      while (iter.hasNext()) {
        Map.Entry entry = (Map.Entry) iter.next();
        DataReference ensemble = (DataReference) entry.getValue();
        if (null != ensemble) {
          DetailViewModel controller = (DetailViewModel) ensemble.get();
          if (null != controller) {
            this.drawTile(imageGrc, controller, ensemble);
          }
        }
      }

      imageGrc.dispose();
      // The drag handler gets the same offset the image is drawn at.
      this.dragHandler.setDragOffset(xPos, yPos);
      if (false == isSaving) {
        grc.drawImage(image, xPos, yPos, null);
      }

      return image;
    }
  }

  /**
   * Marks each tile's reference with whether it was drawn for the current layer. Tiles outside
   * the requested frame are never drawn.
   */
  private void drawTile(Graphics imageGrc, DetailViewModel config, DataReference ensemble) {
    ImageSlot tile = config;
    if (tile != null) {
      PaintableImage image = tile.getBuffer().toPaintable();
      FrameRequest imageRequest = tile.getTile();
      Rectangle2D.Double drawnRect = imageRequest.getRect();
      FrameRequest reqFrame = this.viewModel.getVisibleImage();
      Rectangle2D.Double reqRect = reqFrame.getRect();
      TileId id = config.getImage();
      boolean isVisible = true == reqFrame.getRect().intersects(imageRequest.getRect());
      if (!isVisible) {
        ensemble.setActive(false);
        return;
      }

      byte layer = id.getLayer();
      // Layer 0 always draws and stays active. A tile from another layer is marked inactive and is
      // skipped once its range is finished (end equals current); while it is still loading it is
      // drawn.
      if (0 != layer && layer != this.currentLayer) {
        ensemble.setActive(false);
        boolean isPreRender = false;
        if (tile instanceof ViewModel) {
          ViewModel tiler = (ViewModel) tile;
          TileRange progress = tiler.getSettings();
          boolean loadActive = progress.getEnd() != progress.getCurrent();
          isPreRender = false == loadActive;
        }

        if (isPreRender) {
          return;
        }
      } else {
        ensemble.setActive(true);
      }

      ViewTransform zoom = this.viewModel.getZoomModel();
      int targetSize = zoom.getContentSize();
      int fitLevel = imageRequest.getLevel();
      int imageWidth = (int) Math.round(drawnRect.getWidth() * (double) fitLevel);
      int imageHeight = (int) Math.round(drawnRect.getHeight() * (double) fitLevel);
      byte countH = this.tileSource.getParams().getColumnCount(id.getLayer());
      byte countV = this.tileSource.getParams().getRowCount(id.getLayer());
      // Fit size is the longer side times the tile count along that side. For example, 200 by 150
      // px with 4 columns gives 800; a content size of 800 then yields scale 1.0 and cells of 200
      // by 150.
      int fitSize = imageHeight < imageWidth ? imageWidth * countH : imageHeight * countV;
      double scale = (double) targetSize / (double) fitSize;
      int xSize = (int) Math.round((double) imageWidth * scale);
      int ySize = (int) Math.round((double) imageHeight * scale);
      // Shifts the grid so the requested frame's corner lands at 0,0; the int cast truncates
      // toward zero.
      int startX = -((int) (reqRect.getX() * (double) fitLevel * scale));
      int startY = -((int) (reqRect.getY() * (double) fitLevel * scale));
      byte column = id.getTileX();
      byte row = id.getTileY();
      // Offset the tile by its grid position, taking the view rotation into account
      switch (this.viewState.getRotation()) {
        case 0:
          startX += xSize * column;
          startY += ySize * row;
          break;
        case 90:
          startX += xSize * (countV - row - 1);
          startY += ySize * column;
          break;
        // At 180 degrees both axes reverse, e.g. column 0 of 4 columns moves to slot 3.
        case 180:
          startX += xSize * (countH - column - 1);
          startY += ySize * (countV - row - 1);
          break;
        case 270:
          startX += xSize * row;
          startY += ySize * (countH - column - 1);
      }

      // The whole tile buffer is scaled into its xSize by ySize cell at startX, startY. A rotation
      // other than the four cases adds no grid offset.
      image.drawSubImage(imageGrc, 0, 0, image.toBufferedImage().getWidth(), image.toBufferedImage().getHeight(), startX, startY, xSize, ySize, null);
    }

  }

  /**
   * Passing null selects the build-only path; the result is null while no tile is cached.
   */
  public BufferedImage renderToImage() {
    return this.renderView((Graphics) null);
  }

  @Override
  public void paintContent(Graphics grc) {
    // A fit width of -1, or a view state without size, skips painting, listeners included.
    // Otherwise the image is drawn, the stored view size is refreshed, and then the listeners
    // paint on top.
    if (-1.0D != this.viewModel.getZoomModel().getFitWidth() && false != this.viewState.hasSize()) {
      this.renderView(grc);
      JComponent comp = this.getComponent();
      int compWidth = comp.getWidth();
      int compHeight = comp.getHeight();
      this.viewSize.setSize(compWidth, compHeight);
      this.listeners.paintAll(grc);
    }
  }

  @Override
  public void onImageLoaded(ImageSlot tile) {
    // Other tile types only trigger a repaint. A tile with an existing TileId replaces the earlier
    // entry, and currentLayer follows the latest tile.
    if (tile instanceof DetailViewModel) {
      DetailViewModel controller = (DetailViewModel) tile;
      ImagePyramid tileSource = controller.getOverlay();
      if (null != tileSource && null == this.tileSource) {
        this.tileSource = tileSource;
      }

      TileId id = controller.getImage();
      this.currentLayer = id.getLayer();
      DataReference ensemble = new DataReference(controller);
      ensemble.setActive(true);
      synchronized (this) {
        TreeMap tiles = new TreeMap(this.tileCache);
        tiles.put(id, ensemble);
        this.tileCache = tiles;
      }
    }

    this.requestRepaint();
  }

  /**
   * Writes the tile as JPEG to a fixed path numbered by saveCounter; an IOException is logged and
   * the counter still advances.
   */
  private void saveTileToFile(DetailViewModel controller) {
    BufferedImage bufImage = controller.getBuffer().toPaintable().toBufferedImage();

    try {
      File file = new File("s:\\test\\pic" + saveCounter + ".jpg");
      ImageIO.write(bufImage, "jpeg", file);
    } catch (IOException e) {
      DebugLog.log(e);
    }

    ++saveCounter;
  }

  @Override
  public void destroy() {
    // Only the first call tears the panel down
    if (this.destroyState == 0) {
      synchronized (this) {
        if (this.destroyState == 0) {
          this.destroyState = 1;
        }
      }
    } else if (this.destroyState == 1) {
      return;
    }

    // The parent is destroyed first, then the five owned helpers are disposed together before
    // their references are dropped; tileCache and tileSource are left as they are.
    super.destroy();
    Disposer.dispose(new Object[]{this.toolController, this.listeners, this.panTool, this.viewModel, this.dragHandler});
    this.toolController = null;
    this.listeners = null;
    this.panTool = null;
    this.viewModel = null;
    this.dragHandler = null;
    this.viewSize = null;
    this.cachedImage = null;
  }

  public void paintLayer(Graphics grc) {
    this.getComponent().paint(grc);
  }

  public void setChild(PaintableView layer) {
  }

  public boolean isActive() {
    return true;
  }

  public void setPaused(boolean isPaused) {
  }

  public void setTool(ZoomMode tool) {
    this.toolController.setMode(tool);
  }

  public ZoomMode getTool() {
    return this.toolController.getMode();
  }

  /**
   * Ignored until ready and while a redraw is pending. Left button (1): a press (501) zooms at the
   * point or starts a pan or region, by tool, and a release (502) calls the pan tool's or drag
   * handler's onDrag. Right button (3): a press with one click goes to the drag handler's
   * onRelease, two step history forward, three step back. A triple click also passes through the
   * two-click step.
   */
  public void handleMouse(MouseEvent e) {
    if (false == this.isReady()) {
      return;
    }

    if (true == this.needsRedraw()) {
      return;
    }

    int eventType = e.getID();
    int x = e.getX();
    int y = e.getY();
    ViewTransform zoom = this.viewModel.getZoomModel();
    ZoomMode tool = this.toolController.getMode();
    int button = e.getButton();
    switch (button) {
      case 1:
        switch (eventType) {
          case 501:
            if (ZoomMode.ZOOM_IN == tool) {
              this.viewModel.zoomInAt(x, y);
            } else if (ZoomMode.ZOOM_OUT == tool) {
              this.viewModel.zoomOutAt(x, y);
            } else if (ZoomMode.PAN == tool) {
              this.panTool.onPress(x, y);
              // The select view is told a pan began with (true, false); the release sends (false,
              // true).
              this.getSelectView().notifyFilter(new ValueHolder(new BoolPair(true, false)));
            } else if (ZoomMode.ZOOM_REGION == tool) {
              this.dragHandler.onPress(x, y);
            }
            break;
          case 502:
            if (ZoomMode.ZOOM_IN != tool && ZoomMode.ZOOM_OUT != tool) {
              if (ZoomMode.PAN == tool) {
                this.panTool.onDrag(x, y);
                this.getSelectView().notifyFilter(new ValueHolder(new BoolPair(false, true)));
              } else if (ZoomMode.ZOOM_REGION == tool) {
                this.dragHandler.onDrag(x, y);
              }
            }
        }
        break;
      case 3:
        switch (eventType) {
          case 501:
            switch (e.getClickCount()) {
              case 1:
                this.dragHandler.onRelease(x, y);
                break;
              case 2:
                this.viewModel.navigateHistory(1);
                break;
              case 3:
                this.viewModel.navigateHistory(-1);
            }
        }
    }

    ZoomMode currentTool = this.toolController.getMode();
    double contentFitWidth = zoom.getFitWidth();
    // The cursor reverts to default when zoom in or region zoom allows no further step, or when
    // zoom out is already at fit width 1.0. Otherwise a left-button event or an enter (504) sets
    // the cursor, unless a pan is in progress; an enter is shown as a release (502).
    boolean outOfLimits = (ZoomMode.ZOOM_IN == currentTool || ZoomMode.ZOOM_REGION == currentTool) && false == this.viewModel.isZoomAllowed(this.viewModel.getZoomStepFactor(false));
    boolean atMinLimit = ZoomMode.ZOOM_OUT == currentTool && contentFitWidth == 1.0D;
    if (outOfLimits || atMinLimit) {
      this.toolController.applyDefaultCursor();
    } else if (1 == button || 504 == eventType) {
      if (false == this.panTool.isDragging()) {
        if (504 == eventType) {
          eventType = 502;
        }

        this.toolController.applyCursor(eventType);
      }
    }

  }

  /**
   * Only drags (506) act; plain moves arrive here too and are ignored. A pan in progress gets the
   * pressed cursor and pans, and a region drag moves the drag handler.
   */
  public void handleMouseDrag(MouseEvent e) {
    if (false == this.isReady()) {
      return;
    }

    if (true == this.needsRedraw()) {
      return;
    }

    int x = e.getX();
    int y = e.getY();
    int eventType = e.getID();
    ZoomMode tool = this.toolController.getMode();
    if (506 == eventType) {
      if (ZoomMode.PAN == tool) {
        if (true == this.panTool.isDragging()) {
          this.toolController.applyCursor(501);
          this.panTool.onMove(x, y);
        }
      } else if (ZoomMode.ZOOM_REGION == tool && true == this.dragHandler.isDragging()) {
        this.dragHandler.onMove(x, y);
      }
    }

  }

  private void setCurrentImage(FrameRequest frame) {
    boolean isFiltered = true;
    if (null != this.cachedImage) {
      // The first frame is always kept. Later frames replace it only when sameAs says they differ,
      // so an equal frame keeps the older object.
      isFiltered = false == frame.sameAs((Object) this.cachedImage);
    }

    if (true == isFiltered) {
      this.cachedImage = frame;
    }

  }

  protected double getScale() {
    double factor = this.viewState.getScaleUnit();
    double contentAspect = this.getAspectRatio();
    return contentAspect / factor;
  }

  public ZoomController getViewModel() {
    return this.viewModel;
  }

  public PanTool getPanTool() {
    return this.panTool;
  }

  /**
   * Every access locks the underlying set, and paintAll holds the lock while the views paint, so
   * add and remove wait until painting ends. A view added twice is kept once, and paint order
   * follows the hash set, not insertion.
   */
  protected class ListenerSet {
    private HashSet listeners = new HashSet();

    public void add(PaintableView item) {
      synchronized (this.listeners) {
        this.listeners.add(item);
      }
    }

    public void remove(PaintableView item) {
      synchronized (this.listeners) {
        this.listeners.remove(item);
      }
    }

    public void clear() {
      synchronized (this.listeners) {
        this.listeners.clear();
      }

      this.listeners = null;
    }

    public void paintAll(Graphics grc) {
      synchronized (this.listeners) {
        Iterator i = this.listeners.iterator();

        while (true == i.hasNext()) {
          PaintableView layer = (PaintableView) i.next();
          layer.paintLayer(grc);
        }
      }

    }
  }

  /**
   * Both drags and moves go to handleMouseDrag, which filters by event id.
   */
  class MyMouseMotionListener implements MouseMotionListener {
    MyMouseMotionListener() {
    }

    public void mouseDragged(MouseEvent e) {
      PhotoViewPanel.this.handleMouseDrag(e);
    }

    public void mouseMoved(MouseEvent e) {
      PhotoViewPanel.this.handleMouseDrag(e);
    }
  }

  /**
   * All five events go to handleMouse; enter and exit carry no button, so they reach only the
   * cursor step.
   */
  class MyMouseListener implements MouseListener {
    MyMouseListener() {
    }

    public void mouseClicked(MouseEvent e) {
      PhotoViewPanel.this.handleMouse(e);
    }

    public void mousePressed(MouseEvent e) {
      PhotoViewPanel.this.handleMouse(e);
    }

    public void mouseReleased(MouseEvent e) {
      PhotoViewPanel.this.handleMouse(e);
    }

    public void mouseEntered(MouseEvent e) {
      PhotoViewPanel.this.handleMouse(e);
    }

    public void mouseExited(MouseEvent e) {
      PhotoViewPanel.this.handleMouse(e);
    }
  }
}
