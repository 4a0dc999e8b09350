/*
 * Turns lists of skin action tokens into calls on a LiveActionCallbacks. The first token picks the
 * action, and later tokens either pick a sub-action or name the pane to act on. setCallback
 * accepts only that callback type, so dispatchAction can cast it directly, and it does nothing
 * while no callback is set. Token lists that end too early stop at the next read, and the caught
 * NoSuchElementException ends the dispatch quietly.
 */
package qnext.external.services.file.client.gui.live;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.common.gui.skin.SkinCallback;
import qnext.external.services.common.gui.skin.SkinActionDispatcher;

/**
 * Handles dispatching of skin management actions.
 */
public class LiveActionDispatcher extends SkinActionDispatcher
{
    private static final boolean debugFlag = false;

    /**
     * Dispatches the action according to its type
     *
     * @param elementPath the skin element path
     * @param actionStrings list of strings representing the action type
     */
    @Override
    protected void dispatchAction(InstanceQuery elementPath, Collection actionStrings)
    {
        // No callback has been accepted yet, because setCallback ignores null and other types, so
        // the action is dropped.
        if (this.callback == null) return;
        
        // The cast holds because setCallback stores only LiveActionCallbacks instances.
        LiveActionCallbacks localCallback = (LiveActionCallbacks) callback;

        // param stays "" unless the first token is "local" or "remote"; then it keeps that pane
        // name while the second token is read.
        Object param = ""; // optional param
        Iterator it = actionStrings.iterator();
        try
        {
            // An empty token list throws here, and the catch absorbs it, so nothing is called.
            // Tokens are matched with equals, so a token that is not an equal String matches no
            // branch.
            Object action = it.next();
            if (action.equals("largeIconView"))
            {
                // View modes are numbered 0 for large icons, 1 for small icons, 2 for list and 3
                // for details.
                localCallback.setViewMode(new Integer(0));
            }
            else if (action.equals("smallIconView"))
            {
                localCallback.setViewMode(new Integer(1));
            }
            else if (action.equals("listIconView"))
            {
                localCallback.setViewMode(new Integer(2));
            }
            else if (action.equals("detailsIconView"))
            {
                localCallback.setViewMode(new Integer(3));
            }
            else if (action.equals("enterIntoSubFolder"))
            {
                localCallback.enterSubFolder();
            }
            else if (action.equals("upToParentFolder"))
            {
                localCallback.goUpFolder();
            }
            else if (action.equals("focusLocalRemote"))
            {
                localCallback.toggleFocus();
            }
            else if (action.equals("popup"))
            {
                // The second token picks the popup, which is anchored to the element's base
                // component. Any second token other than "view" or "filter" does nothing. A pane's
                // button names its pane as the third token.
                action = it.next();
                // The pane is selected before the popup opens. For example, [popup, view, remote]
                // calls selectItem("remote") and then showViewPopup. [popup] alone ends in the
                // catch.
                if (it.hasNext()) localCallback.selectItem((String) it.next());
                if (action.equals("view"))
                {
                    localCallback.showViewPopup(elementPath.getBaseComponent());
                }
                else if(action.equals("filter"))
                {                    
                    localCallback.showFilterPopup(elementPath.getBaseComponent());
                }
            }
            else if (action.equals("newfolder"))
            {
                // The pane's button names its pane, "local" or "remote", which becomes the active one
                // (so for delete, rename, refresh, view and the popups too).
                if (it.hasNext()) localCallback.selectItem((String) it.next());
                localCallback.createFolder();
            }
            else if(action.equals("delete"))
            {
                if (it.hasNext()) localCallback.selectItem((String) it.next());
                // With no pane token, selectItem is not called, so the delete applies to the
                // callback's current selection.
                localCallback.deleteSelected();
            }
            else if (action.equals("rename"))
            {
                if (it.hasNext()) localCallback.selectItem((String) it.next());
                localCallback.renameSelected();
            }
            else if(action.equals("selectall"))
            {
                if (it.hasNext()) localCallback.selectItem((String) it.next());
                localCallback.selectAll();
            }
            else if (action.equals("refresh"))
            {
                if (it.hasNext()) localCallback.selectItem((String) it.next());
            	localCallback.refreshList();
            }
            else if (action.equals("view"))
            {
                if (it.hasNext()) localCallback.selectItem((String) it.next());
            	localCallback.viewItem();
            }
            else if (action.equals("local") || action.equals("remote"))
            {
                // For [local, selected], selectItem("local") is called. Any other second token is
                // ignored, and a missing one ends in the catch.
                param = action;
                action = it.next();
                if (action.equals("selected"))
                {
                    localCallback.selectItem((String) param);
                }
            }
            else if (action.equals("queue"))
            {
                // A bare [queue] ends in the catch, and an unknown second token is ignored.
                // "selectedAll" selects all queue items, while "selected" calls selectQueueItem.
                action = it.next();
                if (action.equals("priorityup"))
                {
                    localCallback.raisePriority();
                }
                else if(action.equals("prioritydown"))
                {
                    localCallback.lowerPriority();
                }
                else if(action.equals("selectedAll"))
                {
                    localCallback.selectAllQueueItems();
                }
                else if(action.equals("start"))
                {
                    localCallback.startTransfer();
                }
                else if(action.equals("startAll"))
                {
                    localCallback.startAllTransfers();
                }
                else if(action.equals("pause"))
                {
                    localCallback.pauseTransfer();
                }
                else if(action.equals("pauseAll"))
                {
                    localCallback.pauseAllTransfers();
                }
                else if(action.equals("delete"))
                {
                    // This "delete" removes a transfer. It is separate from the top-level
                    // "delete", which deletes the selected pane items.
                    localCallback.deleteTransfer();
                }
                else if(action.equals("deleteall"))
                {
                    localCallback.deleteAllTransfers();
                }
                else if(action.equals("selected"))
                {
                    localCallback.selectQueueItem();
                }
            }
        }
        catch (NoSuchElementException ex)
        {
            // No more elements
        }
    }
    
    /**
     * @see qnext.external.services.common.gui.skin.SkinActionDispatcher#setCallback
     * (qnext.external.services.common.gui.skin.SkinCallback)
     */    
    @Override
    public void setCallback(SkinCallback callback)
    {
        // Make sure the callback is of the expected type
        if (callback != null)
        {
            // A non-null callback of any other type is ignored and the previous one stays. Null is
            // ignored too, so this method never clears a callback once one is set.
            if (callback instanceof LiveActionCallbacks)
            {
                this.callback = callback;
            }
        }
    }

    /**
     * @see qnext.external.services.common.gui.skin.SkinActionDispatcher#getSkinName()
     */
    @Override
    protected String getSkinName() 
    { 
        // This is the same name LiveSkinKeys uses as the prefix of every component tag.
        return LiveSkinKeys.SKIN_NAME; 
    }
}
