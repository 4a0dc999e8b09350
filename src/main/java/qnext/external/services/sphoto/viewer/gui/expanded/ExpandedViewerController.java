/*
 * Carries out the expanded photo viewer's actions: handing photos to the save or share managers,
 * opening the focused photo in the zoom view, zooming, paging, printing, rotating and saving. It
 * does each one by delegating to the host GUI, the zoom-view viewer and the owner view inherited
 * from PhotoActions. setHost and setPhotoBrowser must be called before any action that reaches
 * those objects, because each method dereferences the stored field directly. The zoom, save and
 * fit methods first fetch the viewer's current PhotoViewPanel and do nothing while it is missing
 * or, for zooming and fitting, not ready. destroy runs its teardown once and then drops both
 * references.
 */
package qnext.external.services.sphoto.viewer.gui.expanded;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JSplitPane;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.gui.FileTransferManager;
import qnext.external.services.lib.filesystem.ShellFile;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoActions;
import qnext.external.services.sphoto.viewer.print.PrintLauncher;
import qnext.external.services.sphoto.viewer.gui.ViewerGui;
import qnext.external.services.sphoto.viewer.gui.ImageMetrics;
import qnext.external.services.sphoto.viewer.gui.PhotoViewer;
import qnext.external.services.sphoto.viewer.gui.ViewerMenuButton;
import qnext.external.services.sphoto.viewer.gui.ViewerPhotoImage;
import qnext.external.services.sphoto.viewer.gui.ViewerPhotoPainter;
import qnext.external.services.sphoto.viewer.gui.canvas.PhotoViewPanel;
import qnext.external.services.sphoto.viewer.gui.canvas.ZoomController;
import qnext.external.services.sphoto.viewer.saver.ImageFileSaver;

public class ExpandedViewerController extends PhotoActions

{
    // 0 = not destroyed, 1 = destroyed
    private int destroyState = 0;

    /**
     * Supplies the share manager, image save manager, skin API, frame and top splitter used by the
     * actions; null until setHost and again after destroy.
     */
    private ViewerGui host;
    /**
     * Zoom-view viewer that opens and pages photos and supplies the panel the zoom, save and fit
     * methods act on; null until set and after destroy.
     */
    private PhotoViewer photoBrowser;

    public void setHost(ViewerGui host) {
        this.host = host;
    }

    public void setPhotoBrowser(PhotoViewer photoBrowser) {
        this.photoBrowser = photoBrowser;
    }

    /**
     *
     * @param photos   List of ViewerPhotoImage objects, null
     */
    public void loadPhotos(List photos, boolean isZoomView) {
        // Records whether every photo was selected here only to build the list, so that temporary
        // selection can be cleared at the end.
        boolean wasEmpty = false;
        if (null == photos) {
            // With no list given, the photos come from the owner view's selection; a null or empty
            // selection is widened to all photos first.
            List selected = this.getOwner().getView().getSelectedPhotos();
            int numSelected = (null != selected ? selected.size() : 0);
            if (0 == numSelected) {
                this.selectAll();
                wasEmpty = true;
            }
            // Read again after a possible selectAll, so the list holds the widened selection.
            photos = this.getOwner().getView().getSelectedPhotos();
        }
        if (true == isZoomView)
            populateZoomView(photos);
        else
            setPhotoList(photos);

        // Undoes only the temporary select-all, even when the share dialog was cancelled; a
        // selection the user made is left as it was.
        if (wasEmpty)
            this.selectNone();
    }


    /**
     *
     * @param photos List of ViewerPhotoImage objects, null
     */
    public void setPhotoList(List photos) {
        // update the internal list
        host.getImageSaveManager().saveItems(photos);
    }

    /**
     * Hands the photos to the share manager and shows its dialog.
     *
     * @param photos List of ViewerPhotoImage objects, possibly empty.
     */
    private void populateZoomView(List photos) {
        FileTransferManager ftm = host.getShareManager();
        // Asks for a destination first; cancelling returns before any file is queued or the dialog
        // is shown.
        ShellFile selectedDestination = ftm.chooseDestination();
        if (null == selectedDestination)
            return;
        ftm.addFile(selectedDestination);
        Iterator it = photos.iterator();
        // Position sent with each request, counting from 0 for the first photo, then 1, 2 and so
        // on.
        int i = 0;
        // Any exception, such as a ClassCastException from an element that is not a
        // ViewerPhotoImage, stops queuing the rest and is printed; the dialog is still shown with
        // the files queued so far.
        try {
            while (it.hasNext()) {
                ViewerPhotoImage photo = (ViewerPhotoImage) it.next();
                Duid fileURI = photo.getPhotoInfo().getDuid();
                ftm.onFileRequest(fileURI, i++);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ftm.showDialog();
    }


    public void savePhoto() {
        PhotoViewPanel view = photoBrowser.getViewFilter();
        // Nothing to save until the viewer has a panel.
        if (null == view)
            return;

        ImageFileSaver saver = new ImageFileSaver(host.getSkinApi());
        saver.setParentFrame(host.getFrame());
        // The name comes from the viewer's current photo, not from the owner view's focus.
        saver.chooseAndSave(view, photoBrowser.getPhotoFilter().getPhotoInfo().getName());
    }

    public void showInZoomView() {
        // Acts on the focused item of the owner's current view, not on the selection.
        Object selectedObj = this.getOwner().getView().getCurrentView().getFocusedItem();
        if (null == selectedObj)
            return; // no item selected
        // restore slider divider
        restoreDivider();

        // The focused item and its view must be a ViewerPhotoImage and a ViewerPhotoPainter, or
        // these casts throw ClassCastException.
        ViewerPhotoImage selectedPhoto = (ViewerPhotoImage)selectedObj;
        ViewerPhotoPainter painter = (ViewerPhotoPainter)selectedPhoto.getView();
        // load this photo into the zoom view
        photoBrowser.openPhoto(painter.getPhotoData().getIdentity());
        // update the current list of photos in zoom view
        List photos = new LinkedList();
        // Built after openPhoto, from every photo in the owner view rather than only the selected
        // ones, in the view's iteration order.
        Iterator it = this.getOwner().getView().getPhotos().iterator();
        while (it.hasNext()) {
            ViewerPhotoImage photo = (ViewerPhotoImage)it.next();
            photos.add(photo.getPhotoInfo().getIdentity());
        }
        photoBrowser.setPhotoList(photos);
    }

    /**
     * If the divider sits at either inset, push it back to its last location
     */
    public void restoreDivider() {
        JSplitPane mainSplitPane = host.getTopSplitter();
        Insets insets = mainSplitPane.getInsets();
        int j = mainSplitPane.getDividerLocation();
        // Example: with a left inset of 0 and the divider at 0, the pane goes back to its last
        // location, say 240; any position strictly between the insets is left alone.
        if ((j == insets.left) || (j == insets.right))
            mainSplitPane.setDividerLocation(mainSplitPane.getLastDividerLocation());
    }

    /**
     * If x or y are -1, zoom centered at the center of the image
     *
     * @param x    x location in component to zoom (in local coordinates)
     * @param y    y location in component to zoom (in local coordinates)
     */
    public void zoomInAt(int x, int y) {
        PhotoViewPanel view = photoBrowser.getViewFilter();
        if (null == view || false == view.isReady())
            return;
        Dimension d = view.getComponent().getSize();
        // Only the exact value -1 means centre: on an 800x600 component, (-1, -1) becomes (400,
        // 300) by integer division, and other negative values pass through unchanged.
        if (-1 == x)
            x = d.width / 2;
        if (-1 == y)
            y = d.height / 2;
        ZoomController zoomController = view.getViewModel();
        zoomController.zoomInAt(x, y);
    }

    /**
     * If x or y are -1, zoom centered at the center of the image
     *
     * @param x    x location in component to zoom (in local coordinates)
     * @param y    y location in component to zoom (in local coordinates)
     */
    public void zoomOutAt(int x, int y) {
        PhotoViewPanel view = photoBrowser.getViewFilter();
        if (null == view || false == view.isReady())
            return;
        Dimension d = view.getComponent().getSize();
        // Same centring as zoomInAt; an odd width of 801 gives x = 400.
        if (-1 == x)
            x = d.width / 2;
        if (-1 == y)
            y = d.height / 2;
        ZoomController zoomController = view.getViewModel();
        zoomController.zoomOutAt(x, y);
    }

    /**
     *
     * @param zoom  zoom amount, where 1.0 is actual size, 0.25 is 25%, etc
     */
    public void zoomToScale(double zoom) {
        PhotoViewPanel view = photoBrowser.getViewFilter();
        if (null == view || false == view.isReady())
            return;
        ZoomController zoomController = view.getViewModel();
        ImageMetrics metrics = view.getViewState();
        int width = metrics.getWidth();
        int height = metrics.getHeight();
        int maxHorizontalResolution = metrics.getMaxHorizontalResolution();
        int maxVerticalResolution = metrics.getMaxVerticalResolution();
        // The metrics' size is replaced by the max resolutions only when both are known, that is,
        // when neither is -1.
        if (-1 != maxHorizontalResolution && -1 != maxVerticalResolution) {
            width = maxHorizontalResolution;
            height = maxVerticalResolution;
        }
        // The scale is taken relative to the zoom model's content size along the longer side.
        // Example: a 3000x2000 image with a content size of 600 gives 3000 / 600 = 5.0, so zoom
        // 1.0 becomes zoomAtCenter(5.0) and 0.25 becomes 1.25.
        int minBound = zoomController.getZoomModel().getContentSize();
        double sizeAdjustment = 1;
        // A square image takes the else branch; width and height are equal there, so the result is
        // the same.
        if (width < height)
            sizeAdjustment = (double)height / (double)minBound;
        else
            sizeAdjustment = (double)width / (double)minBound;
        zoomController.zoomAtCenter(zoom * sizeAdjustment); // 1 is actual size
    }

    public void nextPhoto() {
        // Paging needs an open view; the divider is restored before the photo changes, so a
        // collapsed side is shown again.
        if (false == photoBrowser.hasView())
            return;
        restoreDivider();
        photoBrowser.showNextPhoto();
    }

    public void previousPhoto() {
        if (false == photoBrowser.hasView())
            return;
        restoreDivider();
        photoBrowser.showPreviousPhoto();
    }

    public void printPhoto() {
        // Prints the owner view's focused item, which must be a ViewerPhotoImage; a new
        // PrintLauncher is created for each request.
        Object selectedObj = this.getOwner().getView().getCurrentView().getFocusedItem();
        if (null == selectedObj)
            return; // no item selected

        PrintLauncher printLauncher = new PrintLauncher();
        printLauncher.startPrinting((ViewerPhotoImage)selectedObj);
    }

    public void bestFit() {
        PhotoViewPanel view = photoBrowser.getViewFilter();
        if (null == view || false == view.isReady())
            return;
        ZoomController controller = view.getViewModel();
        // The zoom passed is the reciprocal of the model's fit width: a fit width of 0.5 gives
        // 2.0, and a fit width of 4.0 gives 0.25.
        controller.zoomAtCenter(1.0 / controller.getZoomModel().getFitWidth());
    }

    /**
     * Rotation goes through the owner, which must be a ViewerMenuButton, and turns the selected
     * photos by 90; the counter-clockwise action below passes -90.
     */
    @Override
    public void rotateClockwise() {
        ((ViewerMenuButton)this.getOwner()).getViewerMenu().rotateSelected(90);
    }

    @Override
    public void rotateCounterClockwise() {
        ((ViewerMenuButton)this.getOwner()).getViewerMenu().rotateSelected(-90);
    }

    @Override
    public void destroy() {
        // The unlocked check skips the lock once destroyed. The check repeated inside the lock
        // lets only the first of several concurrent callers continue, so the references are
        // cleared and super.destroy runs once.
        if (destroyState == 0) {
            synchronized (this) {
                if (destroyState == 0)
                    destroyState = 1;
                else
                    return;
            }
        } else if (destroyState == 1) {
            return;
        }

        // After this, no action may be called, since each one dereferences these fields.
        host = null;
        photoBrowser = null;

        super.destroy();
    }
}
