/*
 * Declares the operations that skin actions can trigger on a callback: view and filter popups,
 * folder navigation and edits in the local and remote panes, and control of the transfer queue.
 */
package qnext.external.services.file.client.gui.live;

import javax.swing.JComponent;

import qnext.external.services.common.gui.skin.SkinCallback;

/**
 * Action callbacks for the Client File Transfer LIVE skin.
 */
public interface LiveActionCallbacks extends SkinCallback 
{   
    void showViewPopup(JComponent button);
    
    void showFilterPopup(JComponent button);
    
    void refreshList();
    
    void showContextMenu(JComponent invoker);
    
    void createFolder();
    
    void deleteSelected();
    
    void renameSelected();
    
    void raisePriority();
    
    void lowerPriority();
    
    void startTransfer();
    
    void startAllTransfers();
    
    void pauseTransfer();
    
    void pauseAllTransfers();
    
    void deleteTransfer();
    
    void deleteAllTransfers();
    
    void selectAll();
    
    void selectQueueItem();
    
    /**
     * LiveActionDispatcher passes 0 for large icons, 1 for small icons, 2 for list and 3 for
     * details.
     */
    void setViewMode(Integer viewMode);
    
    void enterSubFolder();
    
    void goUpFolder(); 
    
    void toggleFocus();
    
    /**
     * The dispatcher passes a pane token such as "local" or "remote" here, before the pane action
     * that follows it.
     */
    void selectItem(String isLocal);
    
    void viewItem();
    
    void selectAllQueueItems();
}
