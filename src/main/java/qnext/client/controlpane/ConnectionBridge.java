/*
 * Edits the local netmask from the control panel through the CONNECTION.mask text field.
 * initialize fails if that field is absent and otherwise fills it from the server. parseAction
 * maps "apply" to validating and storing the typed mask, "reset" to reloading the server's value,
 * and "cancel" to leaving the pane. Each load reads the netmask back from the server, so after
 * apply the field shows what was actually stored.
 */
package qnext.client.controlpane;

import com.zalrelix.skin.FrameTemplate;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinControlPanel;
import com.zalrelix.utility.NetworkHosts;

import qnext.client.server.QNextServer;

/**
 * An action implementation for connection property setup.
 */

public class ConnectionBridge extends DefaultControlPaneBridge
{
    private QNextServer server = null;
    private InstanceTextField maskField = null;
	private SkinControlPanel panel = null;

    public ConnectionBridge(QNextServer server)
    {
        this.server = server;
    }
    
	public boolean initialize(SkinControlPanel panel,
		FrameTemplate	template)
	{
		this.panel = panel;
		maskField = (InstanceTextField) panel.findComponent(template,
			"CONNECTION.mask", InstanceTextField.class);
		// The other methods use maskField without a null check, so a missing field fails
		// initialization here.
		if (maskField == null)
			return false;
			
		loadMask();
		return true;
	}

	private void applyMask()
	{
		String mask = maskField.getText();
		// A mask is stored only when ipStringToInts parses it. Otherwise the loadMask call below
		// overwrites the typed text with the old value, and the config is written either way.
		if (NetworkHosts.ipStringToInts(mask) != null)
			server.setLocalNetmask(mask);

		loadMask();
		
		server.writeConfig();
	}
	
	private void loadMask()
	{
		maskField.setText(server.getLocalNetmask());
	}

    public void parseAction(InstanceQuery source, String args[], int start)
    {
        if (start <= 2)
            return;

		if (args[2].equalsIgnoreCase("apply")) {
			applyMask();
		}
		else if (args[2].equalsIgnoreCase("reset")) {
			loadMask();
		}
		else if (args[2].equalsIgnoreCase("cancel")) {
			// When logged on, cancel hides the panel; otherwise it hands over to the LOGON
			// request.
			if (server.getAccounts().isLoggedOn())
				panel.setVisible(false);
			else
				panel.activateRequest("LOGON");
		}
    }
    
    public InstanceQuery getInitialFocus()
    {
        return maskField;
    }

    /**
     * @see qnext.client.controlpane.DefaultControlPaneBridge#activate()
     */
    public void activate()
    {
        panel.getStatusControl().setStatus("");
		// Reloading on activate discards any unsaved edit left in the field.
		loadMask();
    }

    /**
     * @see qnext.client.controlpane.DefaultControlPaneBridge#hide()
     */
    public void hide()
    {
        if (panel != null)
            panel.releaseModal();
    }

    /**
     * @see qnext.client.controlpane.DefaultControlPaneBridge#show()
     */
    public void show()
    {
    }
}
