/*
 * Pans the photo view by mouse. onPress records the start point and marks a drag. Each onMove
 * turns the distance from the last recorded point into a frame through ZoomController.panBy, hands
 * that frame to the owning panel, then moves the recorded point, so panning is incremental. onDrag
 * ends the drag and notifies the view model and its history. Every handler runs under the instance
 * lock.
 */
package qnext.external.services.sphoto.viewer.gui.canvas;

import java.awt.Point;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.image.FrameRequest;
import qnext.external.services.sphoto.common.gui.BasePhotoPanel;

public class PanTool implements PointerHandler, Disposable {
  public static final double SAFETY_BORDER_X = DebugLog.getDouble("PhotoPanSafetyBorderX", 0);
  public static final double SAFETY_BORDER_Y = DebugLog.getDouble("PhotoPanSafetyBorderY", 0);
  private BasePhotoPanel owner;
  protected Point panOrigin = new Point();
  private boolean dragging;
  private ZoomController viewModel;

  public boolean isDragging() {
    return this.dragging;
  }

  public PanTool(BasePhotoPanel owner, ZoomController viewModel) {
    this.viewModel = viewModel;
    this.owner = owner;
  }

  public synchronized boolean onPress(int x, int y) {
    this.dragging = true;
    this.panOrigin.x = x;
    this.panOrigin.y = y;
    return true;
  }

  public synchronized boolean onDrag(int x, int y) {
    this.dragging = false;
    this.viewModel.notifyChanged();
    this.viewModel.pushHistory();
    return true;
  }

  public synchronized boolean onRelease(int x, int y) {
    return true;
  }

  public synchronized boolean onMove(int x, int y) {
    FrameRequest request = this.imageAt(x, y);
    this.owner.setImageIfChanged(request);
    // Press at (10,10) then move to (15,12) pans by (5,2). With the origin now (15,12), a move to
    // (18,12) pans by (3,0).
    this.panOrigin.x = x;
    this.panOrigin.y = y;
    return true;
  }

  protected Point offsetFrom(int x, int y) {
    Point offset = new Point();
    offset.x = x - this.panOrigin.x;
    offset.y = y - this.panOrigin.y;
    return offset;
  }

  protected FrameRequest imageAt(int x, int y) {
    Point offset = this.offsetFrom(x, y);
    return this.viewModel.panBy(offset.x, offset.y);
  }

  public void destroy() {
    Disposer.dispose(this.panOrigin);

    this.panOrigin = null;
    this.owner = null;
    this.viewModel = null;
  }
}
