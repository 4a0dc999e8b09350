package qnext.client.dialog2;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;

import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import qnext.client.server.QNextServer;

/**
 * Asks the user to confirm closing (frame CLOSE_LOCAL): the main window, or a window of the
 * layout when closingDialog is set. Unchecking "CLOSE_LOCAL.ask" turns these questions off.
 */
public class ConfirmDialog implements ApplicationCallback
{
	/** True once the user has pressed ok. */
	public boolean confirmed = false;

	private QNextServer server;
	private SkinDialog dialog;
	private InstanceCheckBox askBox;

	/**
	 * @param instance the component whose window asks; null for the main window
	 */
	public ConfirmDialog(QNextServer server, InstanceQuery instance, boolean closingDialog)
	{
		this.server = server;
		JFrame owner = server.getMainFrame();
		if (instance != null)
		{
			Window window = SwingUtilities.getWindowAncestor(instance.getBaseComponent());
			if (window instanceof JFrame)
				owner = (JFrame)window;
		}
		dialog = server.skin.utility.createSkinDialog(this, owner, "CLOSE_LOCAL", true, null);
		if (dialog == null)
			return;
		InstanceLabel message = (InstanceLabel)dialog.getSkinContentPane().findComponent("CLOSE_LOCAL.message", InstanceLabel.class);
		if (message != null)
			message.setText(server.skin.findStringTableEntry(closingDialog ? "closelocal.dialog" : "closelocal.window"));
		askBox = (InstanceCheckBox)dialog.getSkinContentPane().findComponent("CLOSE_LOCAL.ask", InstanceCheckBox.class);
		if (askBox != null)
			askBox.setSelected(true);
		dialog.setLocationRelativeTo(owner);
	}

	/** Shows the question and waits for the answer. */
	public void showDialog()
	{
		if (dialog == null)
		{
			confirmed = true;
			return;
		}
		dialog.setVisible(true);
		dialog.dispose();
	}

	public void parseAction(InstanceQuery query, String[] tokens, int count)
	{
		if (count <= 2)
			return;
		if (tokens[2].equalsIgnoreCase("ok"))
		{
			confirmed = true;
			if (askBox != null && !askBox.isSelected())
			{
				server.getConfirmSettings().setConfirmDisabled(true);
				server.writeConfig();
			}
			dialog.setVisible(false);
		}
		else if (tokens[2].equalsIgnoreCase("cancel"))
			dialog.setVisible(false);
	}
}
