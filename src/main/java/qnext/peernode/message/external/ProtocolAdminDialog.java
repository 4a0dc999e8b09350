/*
 * Shows a message about an external protocol in a skin dialog, with a level label set to the
 * skin's error or warning text. The constructor builds the dialog once, and show, hide and dispose
 * do nothing if creating it failed.
 */
package qnext.peernode.message.external;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;

import qnext.services.api.PeerMenuAPI;

public class ProtocolAdminDialog implements ApplicationCallback
	{
	private SkinDialog dialog = null;
	private PeerMenuAPI peerMenu = null;
	private InstanceLabel protocolLabel = null;
	private InstanceLabel levelLabel = null;
	private InstanceLabel messageLabel = null;

	public ProtocolAdminDialog(PeerMenuAPI peerMenu)
		{
		this.peerMenu = peerMenu;
		try
			{
			buildDialog();
			}
		catch (Exception e) { e.printStackTrace(); }
		}

	/**
	 * The level text comes from "protocol.admin.Error" when error is true, and from
	 * "protocol.admin.Warning" otherwise.
	 */
	public void show(String protocolName, boolean error, String message)
		{
		if (dialog != null) {
			protocolLabel.setText(protocolName);
			String level = error ? 
				peerMenu.skin.getSkin().findStringTableEntry("protocol.admin.Error") 
				: peerMenu.skin.getSkin().findStringTableEntry("protocol.admin.Warning");
			levelLabel.setText(level);
			messageLabel.setText(message);
			dialog.setVisible(true);
			}
		}
		
	public void hide()
		{
		if (dialog != null)
			dialog.setVisible(false);
		}
			
	public void dispose()
		{
		if (dialog != null)
			dialog.dispose();
		}
				
	/**
	 * No actions are handled, so the dialog reacts to none of its own controls through this
	 * callback.
	 */
	public void parseAction(InstanceQuery component, String[] instanceTree, int mouseClick)
		{
		}
		
	/**
	 * The three labels are looked up by name in the content pane; show sets text on them without a
	 * null check.
	 */
	private void buildDialog() throws Exception
		{
	  dialog = peerMenu.skin.getUtility().createSkinDialog(this, peerMenu.skin.getFrame(0), 
	  	"PROTOCOL_ADMIN", false, null);
	  protocolLabel = (InstanceLabel)
	  	dialog.getSkinContentPane().findComponent("PROTOCOL_ADMIN.protocol", InstanceLabel.class, true);
	  levelLabel = (InstanceLabel)
	  	dialog.getSkinContentPane().findComponent("PROTOCOL_ADMIN.level", InstanceLabel.class, true);
	  messageLabel = (InstanceLabel)
	  	dialog.getSkinContentPane().findComponent("PROTOCOL_ADMIN.message", InstanceLabel.class, true);
		}
	}
