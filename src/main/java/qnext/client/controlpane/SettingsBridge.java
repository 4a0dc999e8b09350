/*
 * Backs the settings pane: a warning checkbox tied to the warning flag in userSettings, a command
 * that opens ServerCloseDialog, and a command that purges the cache. initialize loads the checkbox
 * from the settings and fails without it. parseAction writes the checkbox state back on "warning",
 * shows the dialog and then requests focus for the panel on "closer", and purges on "clear". show
 * calls activate, which clears the status line.
 */
package qnext.client.controlpane;

import com.zalrelix.skin.FrameTemplate;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinControlPanel;

import qnext.client.ServerCloseDialog;
import qnext.client.server.QNextServer;

/**
 * An action implementation for the settings pane.
 */

public class SettingsBridge extends DefaultControlPaneBridge
{
    private QNextServer server = null;
    private SkinControlPanel panel = null;
	private InstanceCheckBox warningBox = null;

    public SettingsBridge(QNextServer server)
    {
        this.server = server;
    }
    
	public boolean initialize(SkinControlPanel panel,
		FrameTemplate	template)
	{
		this.panel = panel;
		warningBox = (InstanceCheckBox) panel.findComponent(template,
			"SETTINGS.warning", InstanceCheckBox.class);

		if (warningBox != null) {
			warningBox.setSelected(server.getAccounts().getSettings().
				userSettings.isWarningEnabled());
		}

		// The "warning" command reads warningBox without a check, so a missing checkbox fails
		// initialization.
		return (warningBox != null);
	}

    public void parseAction(InstanceQuery source, String args[], int start)
    {
        if (start <= 2)
            return;

        if (args[2].equalsIgnoreCase("closer")) {
            new ServerCloseDialog(server, panel.getFrame()).display();
            panel.requestFocus();
        }
        else if (args[2].equalsIgnoreCase("warning")) {
            // Each toggle is stored in the settings immediately; there is no separate apply step.
            server.getAccounts().getSettings().userSettings.setWarningEnabled(
                warningBox.isSelected());
        }
        else if (args[2].equalsIgnoreCase("clear")) {
            purgeCache();
        }
    }
    
    private void purgeCache()
    {
        // The cursor is swapped for the duration of the purge, which runs on the calling thread,
        // and is restored before the status message is posted.
        server.qnextClient.setCursor(server.handCursor);
        server.cacheManager.purge();
        server.qnextClient.setCursor(server.defaultCursor);
        
        panel.getStatusControl().setStatus(server.skin.
            findStringTableEntry("controlpanel.settings.purged"));
	}

    /**
     * @see qnext.client.controlpane.DefaultControlPaneBridge#activate()
     */
    public void activate()
    {
        // activate can be reached through show, so it returns quietly if initialize never stored a
        // panel.
        if (panel == null)
            return;
            
        panel.getStatusControl().setStatus("");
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
        activate();
    }
}
