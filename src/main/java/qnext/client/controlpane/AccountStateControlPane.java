/*
 * Edits four settings of the current account (link, sorting, highlighting, idle time) through skin
 * widgets found by id. The widgets are filled from the account on initialize, on activation and on
 * reset. Apply copies them into the account, reloads them from it and has the server context write
 * its configuration, while cancel hides the panel.
 */
package qnext.client.controlpane;

import com.zalrelix.skin.FrameTemplate;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinControlPanel;

import qnext.client.server.QNextServer;
import qnext.client.user.Account;

public class AccountStateControlPane extends DefaultControlPaneBridge
{
	private QNextServer context = null;

	private InstanceCheckBox linkCheckBox = null;

	private InstanceCheckBox sortCheckBox = null;

	private InstanceCheckBox hilightCheckBox = null;

	private InstanceTextField idleField = null;

	private SkinControlPanel controlPanel = null;

	public AccountStateControlPane(QNextServer context)
	{
		this.context = context;
	}

	public boolean initialize(SkinControlPanel panel, FrameTemplate base)
    {
		this.controlPanel = panel;
		this.linkCheckBox = (InstanceCheckBox) panel.findComponent(base, "ACCOUNT_STATE.link", com.zalrelix.skin.InstanceCheckBox.class);
		this.sortCheckBox = (InstanceCheckBox) panel.findComponent(base, "ACCOUNT_STATE.sort", com.zalrelix.skin.InstanceCheckBox.class);
		this.hilightCheckBox = (InstanceCheckBox) panel.findComponent(base, "ACCOUNT_STATE.hilight", com.zalrelix.skin.InstanceCheckBox.class);
		this.idleField = (InstanceTextField) panel.findComponent(base, "ACCOUNT_STATE.idle", com.zalrelix.skin.InstanceTextField.class);
		this.loadSettings();
		// True only when all four widgets were found in the skin template.
		return((this.linkCheckBox!=null)&&(this.sortCheckBox!=null)&&(this.hilightCheckBox!=null)&&(this.idleField!=null));
    }

	private void applySettings()
	{
		Account acc = this.context.getAccounts().getCurrentAccount();
		acc.setLink(this.linkCheckBox.isSelected());
		acc.setSortEnabled(this.sortCheckBox.isSelected());
		acc.setHilite(this.hilightCheckBox.isSelected());
		String idleText = this.idleField.getText();
		// Idle text such as "abc" makes parseInt throw; the error is swallowed, the idle time
		// stays unchanged, and the reload below puts the stored number back in the field.
		try {
			acc.setIdleTime(Integer.parseInt(idleText));
		} catch (Throwable ignore){}
		this.loadSettings();
		// Saving comes after the account is updated, so the written configuration holds the new
		// values.
		this.context.writeConfig();
	}

	private void loadSettings()
	{
		Account acc = this.context.getAccounts().getCurrentAccount();
		this.linkCheckBox.setSelected(acc.isLink());
		this.sortCheckBox.setSelected(acc.isSortEnabled());
		this.hilightCheckBox.setSelected(acc.isHilite());
		this.idleField.setText(Integer.toString(acc.getIdleTime()));
	}

	public void parseAction(InstanceQuery targetComponent, String[] idTokens, int idTokenCount)
    {
		// Only the third token names the action; shorter ids and unknown words are ignored.
		if(idTokenCount > 2)
		{
			if(idTokens[2].equalsIgnoreCase("apply"))
				this.applySettings();
			else if(idTokens[2].equalsIgnoreCase("reset"))
				this.loadSettings();
			else if(idTokens[2].equalsIgnoreCase("cancel"))
				this.controlPanel.setVisible(false);
		}
    }

	public InstanceQuery getInitialFocus()
	{
		return(this.idleField);
	}

	public void activate()
    {
		// Returns quietly if initialize has not yet stored a panel; otherwise clears the status
		// line and drops unapplied edits by reloading from the account.
		if(this.controlPanel == null)
			return;
		this.controlPanel.getStatusControl().setStatus("");
		this.loadSettings();
    }

	public void hide()
    {
		if(this.controlPanel != null)
			this.controlPanel.releaseModal();    
    }

	public void show()
    {
		this.activate();
    }
}
