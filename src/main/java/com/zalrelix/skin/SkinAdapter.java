package com.zalrelix.skin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Connects a realized component to its frame: the component's action string (FrameComponent
 * getAction) is performed by the frame when a button, check box or toggle fires, when Enter is
 * pressed in a text field, when a combo box selection is made, and when any other component is
 * clicked.
 */
public class SkinAdapter extends MouseAdapter implements ActionListener
{
	private SkinFrame frame = null;

	private JComponent component = null;

	private FrameComponent frameComponent = null;

	public SkinAdapter(SkinFrame frame, JComponent component, FrameComponent frameComponent)
	{
		this.frame = frame;
		this.component = component;
		this.frameComponent = frameComponent;

		if (component instanceof AbstractButton)
			((AbstractButton) component).addActionListener(this);
		else if (component instanceof JTextField)
			((JTextField) component).addActionListener(this);
		else if (component instanceof JComboBox)
			((JComboBox) component).addActionListener(this);
		else if (frameComponent.getAction() != null)
			component.addMouseListener(this);
	}

	public void actionPerformed(ActionEvent e)
	{
		perform(null);
	}

	public void mouseClicked(MouseEvent e)
	{
		if (component.isEnabled())
			perform(e);
	}

	private void perform(MouseEvent e)
	{
		String action = frameComponent.getAction();
		if (action != null && component instanceof InstanceQuery)
			frame.performAction((InstanceQuery) component, action, e);
	}
}
