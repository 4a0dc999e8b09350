/*
 * Confirms or cancels a pending peer add from the control panel. setUsers must run first, storing
 * the AddPeerBridge to report to and the two tree nodes. parseAction reads the command word at
 * args[2]: "add" hands the stored pair back to that bridge and then switches the panel to the
 * ADD_PEER request, while "cancel" only switches back. initialize keeps the panel that both
 * branches use.
 */
package qnext.client.controlpane;

import com.zalrelix.skin.FrameTemplate;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinControlPanel;

import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;

/**
 * An action implementation for the control panel peer add confirmation.
 */

public class ConfirmBridge extends DefaultControlPaneBridge
{
    private QNextServer server = null;
	private SkinControlPanel panel = null;
    private ClientTreeNode secondUser = null;
    private ClientTreeNode firstUser = null;
    private AddPeerBridge peerAction = null;

    public ConfirmBridge(QNextServer server)
    {
        this.server = server;
    }
    
	public boolean initialize(SkinControlPanel panel,
		FrameTemplate	template)
	{
		this.panel = panel;
		return true;
	}
	
	protected void setUsers(AddPeerBridge action,
	    ClientTreeNode firstUser,
	    ClientTreeNode secondUser)
	{
        this.peerAction = action;
        this.secondUser = secondUser;
        this.firstUser = firstUser;
	}

    public void parseAction(InstanceQuery source, String args[], int start)
    {
        // Nothing happens unless start is above 2; args[2] is then read as the command word.
        if (start <= 2)
            return;

		if (args[2].equalsIgnoreCase("add")) {
		    // Without a stored AddPeerBridge the add command does nothing, not even the switch
		    // back to ADD_PEER.
		    if (peerAction != null) {
		        peerAction.reportAddResult(firstUser, secondUser);
			    panel.activateRequest("ADD_PEER");
		    }
		}
        else if (args[2].equalsIgnoreCase("cancel")) {
            panel.activateRequest("ADD_PEER");
        }
    }

    public InstanceQuery getInitialFocus()
    {
        return null;
    }

    /**
     * @see qnext.client.controlpane.DefaultControlPaneBridge#hide()
     */
    public void hide()
    {
    }

    /**
     * @see qnext.client.controlpane.DefaultControlPaneBridge#show()
     */
    public void show()
    {
    }
}
