package qnext.external.services.common.gui.listdialog;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.common.gui.skin.SkinComponent;
import qnext.external.services.common.gui.skin.SkinHandler;
import qnext.external.services.lib.external.util.release.Releasable;

/**
 * Dispatches the OK and Cancel actions to the target skin component.
 */
class ListDialogActions extends SkinHandler implements Releasable
{
    private static final boolean DEBUG = false;

    /**
     * Performs an event response.
     * Dispatches the first event name to the matching action of the target.
     * @param component the skin component
     * @param events the emitted event names
     */
    @Override
    protected void handleAction(InstanceQuery component, Collection events)
    {
        // Once clearTarget has run, every event is dropped here.
        if (m_target == null)
        {
            return;
        }
        SkinComponent dialog = (SkinComponent)m_target;

        String name = "";

        Iterator it = events.iterator();
        try
        {
            // Only the first event is dispatched. An empty collection is caught below as
            // NoSuchElementException, and names other than "OK" and "Cancel" are ignored.
            Object eventName = it.next();
            if (eventName.equals("OK"))
            {
                dialog.onOk();
            }
            else if (eventName.equals("Cancel"))
            {
                dialog.onCancel();
            }
        }
        catch (NoSuchElementException e)
        {
        }
    }

    /**
     * Detaches the handler from its dialog; handleAction ignores any events that arrive
     * afterwards.
     */
    public void clearTarget()
    {
        m_target = null;
    }

    /**
     * Retrieves the skin path
     * @return skin path
     */
    @Override
    protected String getSkinPath()
    {
        return ListDialogSkin.getInstance().getSkinPath();
    }
}
