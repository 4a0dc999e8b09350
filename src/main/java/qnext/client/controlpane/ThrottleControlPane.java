/*
 * Edits three transfer throttles, numbered 1, 2 and 3 and bound to the local, external and proxy
 * controls. Each has an enable checkbox and a limit field shown in units of 1024. "apply" copies
 * the controls into the client's throttles, reloads the controls from the stored values and writes
 * the config. "reset", activate and show reload the controls; "cancel" hides the panel when logged
 * on, otherwise shows LOGON.
 */
package qnext.client.controlpane;

import com.zalrelix.skin.FrameTemplate;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinControlPanel;

import qnext.client.server.QNextServer;

public class ThrottleControlPane extends DefaultControlPaneBridge
{
	// References
	private QNextServer client = null;
	private InstanceCheckBox localThrottleCheck = null;
	private InstanceCheckBox externalThrottleCheck = null;
	private InstanceCheckBox proxyThrottleCheck = null;
	private InstanceTextField localLimitField = null;
	private InstanceTextField externalLimitField = null;
	private InstanceTextField proxyLimitField = null;
	private SkinControlPanel controlPane = null;

	public ThrottleControlPane(QNextServer client)
	{
		this.client = client;
	}

	/**
	 * initialize()
	 */
	public boolean	initialize (SkinControlPanel thePane, FrameTemplate frame)
	{
		controlPane = thePane;
		localThrottleCheck = (InstanceCheckBox) controlPane.findComponent(frame, "THROTTLE.local.enabled", InstanceCheckBox.class);
		externalThrottleCheck = (InstanceCheckBox) controlPane.findComponent(frame, "THROTTLE.external.enabled", InstanceCheckBox.class);
		proxyThrottleCheck = (InstanceCheckBox) controlPane.findComponent(frame, "THROTTLE.proxy.enabled", InstanceCheckBox.class);
		localLimitField = (InstanceTextField) controlPane.findComponent(frame, "THROTTLE.local", InstanceTextField.class);
		externalLimitField = (InstanceTextField) controlPane.findComponent(frame, "THROTTLE.external", InstanceTextField.class);
		proxyLimitField = (InstanceTextField) controlPane.findComponent(frame, "THROTTLE.proxy", InstanceTextField.class);
		// The controls are filled from the current throttles as soon as they are found.
		loadThrottleSettings();

		return localThrottleCheck != null && externalThrottleCheck != null && proxyThrottleCheck != null && localLimitField != null && externalLimitField != null && proxyLimitField != null;
	}

	private void saveThrottleSettings()
	{
	int		limit;
		// The enabled flags are applied even when a limit field holds bad text.
		client.getThrottle(1).setEnabled(localThrottleCheck.isSelected());
		client.getThrottle(2).setEnabled(externalThrottleCheck.isSelected());
		client.getThrottle(3).setEnabled(proxyThrottleCheck.isSelected());

		try
		{
			// Each field is parsed alone, and bad text leaves only that limit unchanged. "50"
			// stores 51200, "0" or "-3" stores the 1024 floor, and "3000000" overflows to a
			// negative product, which also yields 1024.
			limit = Integer.parseInt(localLimitField.getText());
			limit = Math.max(limit * 1024, 1024);
			client.getThrottle(1).setLimit(limit);
		}

		catch(Exception e) { }

		try
		{
			limit = Integer.parseInt(externalLimitField.getText());
			limit = Math.max(limit * 1024, 1024);
			client.getThrottle(2).setLimit(limit);
		}

		catch(Exception e) { }

		try
		{
			limit = Integer.parseInt(proxyLimitField.getText());
			limit = Math.max(limit * 1024, 1024);
			client.getThrottle(3).setLimit(limit);
		}

		catch(Exception e) { }

		loadThrottleSettings();	// Just to correct values entered that were outside valid range

		// Save current settings now
		client.writeConfig();
	}

	private void loadThrottleSettings()
	{
		localThrottleCheck.setSelected(client.getThrottle(1).isEnabled());
		externalThrottleCheck.setSelected(client.getThrottle(2).isEnabled());
		proxyThrottleCheck.setSelected(client.getThrottle(3).isEnabled());
		// Integer division drops the remainder: a stored 1500 shows as "1", and that is what apply
		// would then save.
		localLimitField.setText(Integer.toString(client.getThrottle(1).getLimit() / 1024));
		externalLimitField.setText(Integer.toString(client.getThrottle(2).getLimit() / 1024));
		proxyLimitField.setText(Integer.toString(client.getThrottle(3).getLimit() / 1024));
	}

	/**
	 * parseAction()
	 */
	public void	parseAction	(InstanceQuery source, String[] query, int offset)
	{
		if(offset > 2)
		{
			if(query[2].equalsIgnoreCase("apply"))
				saveThrottleSettings();
			else if(query[2].equalsIgnoreCase("reset"))
				loadThrottleSettings();
			else if(query[2].equalsIgnoreCase("cancel"))
			{
				if(client.getAccounts().isLoggedOn())
					controlPane.setVisible(false);
				else
					controlPane.activateRequest("LOGON");
			}
		}
	}

	public InstanceQuery	getInitialFocus	()
	{
		return localThrottleCheck;
	}

	/**
	 * activate()  Called when the requested frame displays
	 */
	public void	activate	()
	{
		// Guards calls, such as through show, that arrive before initialize has set the panel.
		if(controlPane == null) return;

		controlPane.getStatusControl().setStatus("");
		loadThrottleSettings();
	}

	public void hide()
	{
		if (controlPane != null)
		{
			// Releases the panel's modal state when the pane is hidden.
			controlPane.releaseModal();
		}
	}

	public void show()
	{
		activate();
	}
}
