/*
 * Binds three skin controls, looked up by template name, to the transfer node's settings.
 * initialize finds the controls and fills them, activate and show reload them, and parseAction
 * routes the "apply" and "reset" commands. Applying writes the controls back, reloads them and
 * persists the configuration. Visitors and sound live on the node's active settings object, while
 * the transfer limit is static on TransferSettings.
 */
package qnext.peernode.transfer;

import com.zalrelix.skin.FrameTemplate;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinControlPanel;

import qnext.client.controlpane.DefaultControlPaneBridge;

public class TransferSettingsPane extends DefaultControlPaneBridge {

	private SkinControlPanel controlPanel = null;
	private TransferNode transferNode = null;
	private InstanceCheckBox allowVisitorsBox = null;
	private InstanceCheckBox soundBox = null;
	private InstanceTextField limitField = null;
	
	//-------------------------------------------------------------------------
	public TransferSettingsPane(TransferNode transferNode) {
		this.transferNode = transferNode;
	}


	//-------------------------------------------------------------------------
	public boolean initialize(SkinControlPanel controlPanel, FrameTemplate frameTemplate) {
		this.controlPanel = controlPanel;
		this.allowVisitorsBox = (InstanceCheckBox)controlPanel.findComponent(frameTemplate, "FT_CONTROLPANE.allowvisitors", InstanceCheckBox.class);
		this.soundBox = (InstanceCheckBox)controlPanel.findComponent(frameTemplate, "FT_CONTROLPANE.sound", InstanceCheckBox.class);
		this.limitField = (InstanceTextField)controlPanel.findComponent(frameTemplate, "FT_CONTROLPANE.limit", InstanceTextField.class);
		// Reports success only when all three controls were found. loadSettings still runs either
		// way, because it checks each control for null.
		boolean controlState = (this.allowVisitorsBox != null && this.limitField != null)&&(this.soundBox != null);
		loadSettings();
		return(controlState);
	}


	//-------------------------------------------------------------------------
	private void applySettings() {
		// Unlike loadSettings, this method does not check for null, so initialize must have found
		// all three controls or a NullPointerException follows.
		TransferSettings transferSettings = transferNode.getActiveConfigurationParameters();

		transferSettings.setVisitors(allowVisitorsBox.isSelected());
		transferSettings.setSound(soundBox.isSelected());
		// Text such as "abc" throws here and is ignored, which leaves the limit unchanged. The
		// reload below then puts the stored value back into the field.
		try { TransferSettings.setMaxTransfers(Integer.parseInt(limitField.getText())); }
		catch (Exception ignore) {}

		loadSettings();
		// Persisted only after the new values are set and shown again.
		transferNode.getPeerMenuAPI().writeConfiguration();
	}


	//-------------------------------------------------------------------------
	private void loadSettings() {
		TransferSettings transferSettings = transferNode.getActiveConfigurationParameters();

		if (allowVisitorsBox != null) {
			allowVisitorsBox.setSelected(transferSettings.isVisitors());
		}
		
		
		if (soundBox != null) {
			soundBox.setSelected(transferSettings.isSound());
		}

		if (limitField != null) {
			limitField.setText(Integer.toString(TransferSettings.getMaxTransfers()));
		}
	}


	//-------------------------------------------------------------------------
	public void parseAction(InstanceQuery query, String[] parameters, int paramIndex) {
		// The command sits at parameters[2]. For example, {…, …, "apply"} with paramIndex 3
		// applies the settings, and unmatched commands do nothing.
		if (paramIndex > 2) {
			if (parameters[2].equalsIgnoreCase("apply")) {
				applySettings();
			}
			
			else if (parameters[2].equalsIgnoreCase("reset")) {
				loadSettings();
			}
		}
	}


	//-------------------------------------------------------------------------
	public InstanceQuery getInitialFocus() {
		// Null if initialize did not find the checkbox.
		return(allowVisitorsBox);
	}


	//-------------------------------------------------------------------------
	public void activate() {
		if (controlPanel != null) {
			// Clears any earlier status message before the settings are reloaded.
			controlPanel.getStatusControl().setStatus("");
		}
		
		loadSettings();
	}


	//-------------------------------------------------------------------------
	public void hide() {
	}


	//-------------------------------------------------------------------------
	public void show() {
		// Showing the pane reloads the stored settings, which discards any unapplied edits.
		activate();
	}
}
