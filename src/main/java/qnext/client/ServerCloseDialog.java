package qnext.client;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceRadioButton;
import com.zalrelix.skin.SkinDialog;

import javax.swing.JFrame;

import qnext.client.server.QNextServer;

/**
 * Asks what closing the main window does (frame CLOSE_APP): close Qnext ("CLOSE_APP.close") or
 * only hide the window ("CLOSE_APP.minimize"), and whether to ask again ("CLOSE_APP.ask"). The
 * choice goes into the active account's window options when the user presses ok.
 */
public class ServerCloseDialog implements ApplicationCallback
{
	/** True once the user has pressed ok. */
	public boolean confirmed = false;

	private QNextServer server;
	private DisplayOptions options;
	private SkinDialog dialog;
	private InstanceRadioButton closeButton;
	private InstanceRadioButton minimizeButton;
	private InstanceCheckBox askBox;

	public ServerCloseDialog(QNextServer server, JFrame owner)
	{
		this.server = server;
		options = server.getAccounts().getActiveAccount().windowOptions;
		dialog = server.skin.utility.createSkinDialog(this, owner, "CLOSE_APP", true, null);
		if (dialog == null)
			return;
		closeButton = (InstanceRadioButton)dialog.getSkinContentPane().findComponent("CLOSE_APP.close", InstanceRadioButton.class);
		minimizeButton = (InstanceRadioButton)dialog.getSkinContentPane().findComponent("CLOSE_APP.minimize", InstanceRadioButton.class);
		askBox = (InstanceCheckBox)dialog.getSkinContentPane().findComponent("CLOSE_APP.ask", InstanceCheckBox.class);
		if (closeButton != null)
			closeButton.setSelected(options.getCloseAction() == DisplayOptions.MODE_ALL);
		if (minimizeButton != null)
			minimizeButton.setSelected(options.getCloseAction() == DisplayOptions.MODE_SINGLE);
		if (askBox != null)
			askBox.setSelected(options.isExitPromptEnabled());
		dialog.setLocationRelativeTo(owner);
	}

	/** Shows the question and waits for the answer. */
	public void showDialog()
	{
		if (dialog != null)
		{
			dialog.setVisible(true);
			dialog.dispose();
		}
	}

	/** From the settings pane: the same question, to change the choice. */
	public void display()
	{
		showDialog();
	}

	public void parseAction(InstanceQuery query, String[] tokens, int count)
	{
		if (count <= 2)
			return;
		if (tokens[2].equalsIgnoreCase("ok"))
		{
			if (minimizeButton != null && minimizeButton.isSelected())
				options.setAction(DisplayOptions.MODE_SINGLE);
			else if (closeButton != null && closeButton.isSelected())
				options.setAction(DisplayOptions.MODE_ALL);
			if (askBox != null)
				options.setShown(askBox.isSelected());
			server.writeConfig();
			confirmed = true;
			dialog.setVisible(false);
		}
		else if (tokens[2].equalsIgnoreCase("cancel"))
			dialog.setVisible(false);
		else if (tokens[2].equalsIgnoreCase("close") && minimizeButton != null)
			minimizeButton.setSelected(false);
		else if (tokens[2].equalsIgnoreCase("minimize") && closeButton != null)
			closeButton.setSelected(false);
	}
}
