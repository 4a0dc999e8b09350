package qnext.external.services.sphoto.viewer.gui.expanded;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.sphoto.common.gui.photoskin.PhotoActionDispatcher;

/**
 * Maps key-binding action names to ExpandedViewerController calls.
 */
public class ExpandedViewerKeyHandler
    extends PhotoActionDispatcher

{
    private static final boolean caseFlag = false;

    /**
     *  Dispatches the first action name of the collection to the controller.
     */
    @Override
    protected void dispatchAction(InstanceQuery mapSpecList, Collection keyMapList)
    {
        // Base handling runs first. Dispatch below happens only when a callback is set.
        super.dispatchAction(mapSpecList, keyMapList);
        if (null == this.callback)
            return; // no callback

        // The callback must be an ExpandedViewerController, or the cast fails.
        ExpandedViewerController controller = (ExpandedViewerController)this.callback;
        String querySpec = "";
        Iterator allIterator = keyMapList.iterator();
        try {
            // Only the first action name is used. Matching is exact and case-sensitive, and
            // unknown names are ignored. An empty collection is caught below.
            Object object = allIterator.next();
            if (object.equals("SaveView")) {
                controller.savePhoto();
            } else if (object.equals("ShowInZoomView")) {
                controller.showInZoomView();
            } else if (object.equals("InstantZoomIn")) {
                controller.zoomInAt(-1, -1);  // -1 is automagically centered
            } else if (object.equals("InstantZoomOut")) {
                controller.zoomOutAt(-1, -1);  // -1 is automagically centered
            } else if (object.equals("NextPhoto")) {
                controller.nextPhoto();
            } else if (object.equals("PreviousPhoto")) {
                controller.previousPhoto();
            } else if (object.equals("PrintPhoto")) {
                controller.printPhoto();
            } else if (object.equals("ActualSize")) {
                // 1.0 requests actual size.
                controller.zoomToScale(1.0);
            } else if (object.equals("BestFit")) {
                controller.bestFit();
            } else if (object.equals("Rotate.Clockwise")) {
                controller.rotateClockwise();
            } else if (object.equals("Rotate.CounterClockwise")) {
                controller.rotateCounterClockwise();
            }
        } catch (NoSuchElementException except) {
            // empty collection: nothing to dispatch
        }
    }

    @Override
    protected String getSkinName()
    {
        return ExpandedViewerSkinIds.ROOT_KEY;
    }
}
