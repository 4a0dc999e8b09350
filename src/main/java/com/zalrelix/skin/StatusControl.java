package com.zalrelix.skin;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Shows status messages in a label: a lasting status, and timed messages of registered
 * identities (such as errors) in their own colour, which give way to the lasting status again
 * after a while.
 */
public class StatusControl
{
	/** How long a timed message stays, in milliseconds. */
	private static final int TIMED_DELAY = 5000;

	private InstanceLabel label = null;

	private Color normalColor = null;

	/** The lasting status. */
	private String status = "";

	/** Colours of the registered identities, by identity. */
	private Hashtable colors = new Hashtable();

	private Timer timer = null;

	public StatusControl(InstanceLabel label)
	{
		this.label = label;
		if (label != null)
			normalColor = label.getForeground();
		timer = new Timer(TIMED_DELAY, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				show(status, normalColor);
			}
		});
		timer.setRepeats(false);
	}

	/**
	 * Registers an identity of timed messages, shown in the given colour.
	 */
	public void registerIdentity(int identity, String name, Color color)
	{
		colors.put(Integer.valueOf(identity), color);
	}

	/**
	 * Sets the lasting status; it shows at once unless a timed message is showing.
	 */
	public void setStatus(String text)
	{
		status = (text != null) ? text : "";
		if (!timer.isRunning())
			show(status, normalColor);
	}

	/**
	 * Shows a message of the given identity for a while.
	 */
	public void setTimedStatus(int identity, String text)
	{
		Color color = (Color) colors.get(Integer.valueOf(identity));
		show((text != null) ? text : "", (color != null) ? color : normalColor);
		timer.restart();
	}

	private void show(final String text, final Color color)
	{
		if (label == null)
			return;
		Runnable update = new Runnable()
		{
			public void run()
			{
				label.setForeground(color);
				label.setText(text);
			}
		};
		if (SwingUtilities.isEventDispatchThread())
			update.run();
		else
			SwingUtilities.invokeLater(update);
	}
}
