package com.zalrelix.skin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * A modal dialog of the frame WIZARD that shows one WizardPane at a time. The frame holds the
 * panel WIZARD.container, where each pane's frame template goes, the buttons WIZARD.cancel,
 * WIZARD.back, WIZARD.next and WIZARD.finish (actions callback:WIZARD:cancel and so on, answered
 * by the current pane) and the status label WIZARD.status. Component ids of a pane's frame are
 * found through convertComponentForChild.
 */
public class Wizard implements ApplicationCallback
{
	/** The instance number the panes' frame templates are realized with. */
	private static final int CHILD_INSTANCE = 0;

	/** Status identity of error messages. */
	private static final int ERROR = 2;

	public Skin skin = null;

	private SkinDialog dialog = null;

	private WizardPane pane = null;

	private Hashtable userObjects = new Hashtable();

	private StatusControl status = null;

	public Wizard(Skin skin, JFrame parent, String title, Dimension size)
	{
		this.skin = skin;
		try
		{
			dialog = new SkinDialog(skin, this, parent, "WIZARD", true, size);
		}
		catch (SkinException e)
		{
			throw new IllegalStateException("Wizard frame not available: " + e.getMessage());
		}
		dialog.setTitle(title);
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				if (pane != null)
					pane.processClose();
				else
					hide();
			}
		});
		status = new StatusControl((InstanceLabel) dialog.getSkinContentPane().findComponent("WIZARD.status", InstanceLabel.class));
		status.registerIdentity(ERROR, "error", skin.resolveColor("ControlPanel.Status.Error.Color", new Color(128, 0, 0)));
	}

	/**
	 * Returns the id a component of a pane's frame has in the wizard.
	 */
	public static String convertComponentForChild(String id)
	{
		return id + "." + CHILD_INSTANCE;
	}

	public SkinFrame getSkinFrame()
	{
		return dialog;
	}

	private JPanel getContainer()
	{
		InstanceQuery container = dialog.getSkinContentPane().findComponent("WIZARD.container");
		if (container != null && container.getBaseComponent() instanceof JPanel)
			return (JPanel) container.getBaseComponent();
		return dialog.getSkinContentPane().getContentContainer();
	}

	/**
	 * Shows the frame template of a pane in the wizard, in place of the current pane; the
	 * actions of its components go to the pane.
	 */
	public void setWizardPane(String frameName, WizardPane newPane)
	{
		if (pane != null && pane != newPane)
			pane.deactivate();
		JPanel container = getContainer();
		skin.utility.removeChildTemplate(dialog, container, true);
		skin.utility.addChildTemplate(dialog, newPane, frameName, container, CHILD_INSTANCE);
		pane = newPane;
		setStatus("");
	}

	/**
	 * Enables or disables the wizard's buttons.
	 */
	public void setControlStates(boolean cancel, boolean back, boolean next, boolean finish)
	{
		enable("WIZARD.cancel", cancel);
		enable("WIZARD.back", back);
		enable("WIZARD.next", next);
		enable("WIZARD.finish", finish);
	}

	private void enable(String id, boolean enabled)
	{
		InstanceQuery button = dialog.getSkinContentPane().findComponent(id);
		if (button != null)
			button.getBaseComponent().setEnabled(enabled);
	}

	public Object getUserObject(String key)
	{
		return userObjects.get(key);
	}

	public void putUserObject(String key, Object value)
	{
		userObjects.put(key, value);
	}

	public void setStatus(String text)
	{
		status.setStatus(text);
	}

	public void setError(String text)
	{
		status.setTimedStatus(ERROR, text);
	}

	public void show()
	{
		dialog.setVisible(true);
	}

	public void hide()
	{
		dialog.setVisible(false);
	}

	public void dispose()
	{
		dialog.dispose();
	}

	/**
	 * Answers the wizard's buttons through the current pane.
	 */
	public void parseAction(InstanceQuery query, String[] tokens, int count)
	{
		if (count < 3 || pane == null)
			return;
		if (tokens[2].equalsIgnoreCase("next"))
			pane.processNext();
		else if (tokens[2].equalsIgnoreCase("back"))
			pane.processBack();
		else if (tokens[2].equalsIgnoreCase("finish"))
			pane.processFinish();
		else if (tokens[2].equalsIgnoreCase("cancel"))
			pane.processCancel();
		else if (tokens[2].equalsIgnoreCase("close"))
			pane.processClose();
	}
}
