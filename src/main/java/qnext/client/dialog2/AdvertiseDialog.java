/*
 * Loads a zone's advertisement settings into the widgets of the ADVERTISEMENT skin dialog and
 * writes them back when the user presses ok. The constructor builds the dialog and looks up its
 * widgets, then setZone fills them from the zone's Advertisement. parseAction receives the button
 * actions; on ok it copies each widget's value onto the zone's Advertisement, writes the
 * configuration and schedules a public update of the active account. Any widget the skin lacks is
 * skipped both when filling and when storing.
 */
package qnext.client.dialog2;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextEdit;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinDialog;

import qnext.client.server.QNextServer;
import qnext.client.user.Advertisement;
import qnext.client.user.Zone;

/**
 * Edits how a zone is advertised (frame ADVERTISEMENT): whether it is advertised at all
 * ("ADVERTISEMENT.active"), whether its services' content may be searched too
 * ("ADVERTISEMENT.content"), its description ("ADVERTISEMENT.description") and keywords
 * ("ADVERTISEMENT.keywords"). The zone's name shows in "ADVERTISEMENT.zone".
 */
public class AdvertiseDialog implements ApplicationCallback
{
	private QNextServer server;
	private Zone zone = null;
	private SkinDialog dialog;
	private InstanceLabel zoneLabel;
	private InstanceCheckBox activeBox;
	private InstanceCheckBox contentBox;
	private InstanceTextEdit descriptionField;
	private InstanceTextField keywordsField;

	public AdvertiseDialog(QNextServer server, Zone zone)
	{
		this.server = server;
		// When createSkinDialog returns null, the widget lookups below are skipped and all widget
		// fields stay null.
		dialog = server.skin.utility.createSkinDialog(this, server.getMainFrame(), "ADVERTISEMENT", false, null);
		if (dialog != null)
		{
			zoneLabel = (InstanceLabel)dialog.getSkinContentPane().findComponent("ADVERTISEMENT.zone", InstanceLabel.class);
			activeBox = (InstanceCheckBox)dialog.getSkinContentPane().findComponent("ADVERTISEMENT.active", InstanceCheckBox.class);
			contentBox = (InstanceCheckBox)dialog.getSkinContentPane().findComponent("ADVERTISEMENT.content", InstanceCheckBox.class);
			descriptionField = (InstanceTextEdit)dialog.getSkinContentPane().findComponent("ADVERTISEMENT.description", InstanceTextEdit.class);
			keywordsField = (InstanceTextField)dialog.getSkinContentPane().findComponent("ADVERTISEMENT.keywords", InstanceTextField.class);
		}
		// setZone runs even without a dialog, so the zone is still stored before its early return.
		setZone(zone);
	}

	/** Shows the advertisement of another zone; with none, nothing can be edited. */
	public void setZone(Zone zone)
	{
		this.zone = zone;
		if (dialog == null)
			return;
		// With no zone, a fresh Advertisement supplies the values shown, and each control is
		// disabled below so nothing can be edited.
		Advertisement advertisement = zone != null ? zone.getDescription() : new Advertisement();
		if (zoneLabel != null)
			zoneLabel.setText(zone != null ? zone.getName() : "");
		if (activeBox != null)
		{
			activeBox.setSelected(advertisement.isActive());
			activeBox.setEnabled(zone != null);
		}
		if (contentBox != null)
		{
			contentBox.setSelected(advertisement.isContent());
			contentBox.setEnabled(zone != null);
		}
		if (descriptionField != null)
		{
			descriptionField.setText(advertisement.getDescription());
			descriptionField.setEnabled(zone != null);
		}
		if (keywordsField != null)
		{
			keywordsField.setText(advertisement.getKeywords());
			keywordsField.setEnabled(zone != null);
		}
	}

	public void showDialog()
	{
		if (dialog != null)
		{
			dialog.setVisible(true);
			dialog.toFront();
		}
	}

	public void parseAction(InstanceQuery query, String[] tokens, int count)
	{
		// The button name is read from the third token; actions with fewer tokens are ignored.
		if (count <= 2)
			return;
		if (tokens[2].equalsIgnoreCase("ok"))
		{
			// With no zone, ok only hides the dialog and stores nothing.
			if (zone != null)
			{
				Advertisement advertisement = zone.getDescription();
				if (activeBox != null)
					advertisement.setActive(activeBox.isSelected());
				if (contentBox != null)
					advertisement.setContent(contentBox.isSelected());
				if (descriptionField != null)
					advertisement.setDescription(descriptionField.getText());
				if (keywordsField != null)
					advertisement.setKeywords(keywordsField.getText());
				// The configuration is written only after all fields are set, then a public update
				// of the active account is scheduled.
				server.writeConfig();
				server.getAccounts().getActiveAccount().schedulePublicUpdate();
			}
			dialog.setVisible(false);
		}
		else if (tokens[2].equalsIgnoreCase("cancel"))
			dialog.setVisible(false);
	}
}
