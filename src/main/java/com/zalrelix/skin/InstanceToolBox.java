package com.zalrelix.skin;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.text.JTextComponent;

/**
 * Helpers shared by the Instance* widgets.
 */
public class InstanceToolBox
{
	/**
	 * Applies the settings of the frame component and its template to a new instance; panels get
	 * the null layout the skin lays out.
	 */
	public static void initInstance(FrameComponent component, ComponentTemplate template, JComponent instance)
	{
		if (instance instanceof JPanel)
			instance.setLayout(null);
		applyComponentSettings(component, template, instance);
	}

	/**
	 * Applies font, colours, opacity and tool tip of the frame component and its template (the
	 * frame component's font wins over the template's).
	 */
	public static void applyComponentSettings(FrameComponent component, ComponentTemplate template, JComponent instance)
	{
		ComponentAttributes attributes = template.getAttributes();
		Font font = (component.getFont() != null) ? component.getFont() : attributes.getFont();
		if (font != null)
			instance.setFont(font);
		if (attributes.getForeground() != null)
			instance.setForeground(attributes.getForeground());
		if (attributes.getBackground() != null)
			instance.setBackground(attributes.getBackground());
		instance.setOpaque(attributes.getOpaque());
		if (component.getToolTip() != null)
			instance.setToolTipText(component.getToolTip());
	}

	/**
	 * Copies the bounds of the frame component into the instance's own bounds.
	 */
	public static void setInstanceBounds(SkinFrame frame, InstanceQuery instance)
	{
		instance.getComponentBounds().copy(instance.getFrameComponent().getBounds());
	}

	/**
	 * Returns the preferred size set on an instance, else the size it computes for itself.
	 */
	public static Dimension getPreferredSize(Skin skin, InstanceQuery instance, Dimension preferredSize)
	{
		if (preferredSize != null)
			return preferredSize;
		Graphics g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).getGraphics();
		try
		{
			return instance.getPreferredSize(g);
		}
		finally
		{
			g.dispose();
		}
	}

	/**
	 * Returns the size an instance computed for itself, to be used as its preferred size.
	 */
	public static Dimension adjustPreferredSize(InstanceQuery instance, Dimension size)
	{
		return size;
	}

	/**
	 * Creates a tool tip for a component.
	 */
	public static JToolTip createToolTip(JComponent component)
	{
		JToolTip tip = new JToolTip();
		tip.setComponent(component);
		return tip;
	}

	/**
	 * Gives a tool tip the look of the skin's Default.ToolTip template, when the skin has one.
	 */
	public static JToolTip setToolTip(Skin skin, JToolTip tip)
	{
		if (skin == null)
			return tip;
		ComponentTemplate template = skin.findTemplate("Default.ToolTip");
		if (template != null)
		{
			tip.setFont(template.getAttributes().getFont());
			tip.setForeground(template.getAttributes().getForeground());
			tip.setBackground(template.getAttributes().getBackground());
		}
		return tip;
	}

	/**
	 * Applies the text, editability and selection colours of a text frame component and its
	 * template.
	 */
	static void initText(JTextComponent text, ComponentTextEdit template, FrameTextEdit component)
	{
		if (component.getText() != null)
			text.setText(component.getText());
		text.setEditable(component.getEditable());
		if (template.getCaretColor() != null)
			text.setCaretColor(template.getCaretColor());
		text.setSelectedTextColor(template.getSelectForeground());
		text.setSelectionColor(template.getSelectBackground());
		text.setMargin(template.getAttributes().getMargins());
	}

	/**
	 * Adds the skin's edit context menu to a text instance, returning its listener.
	 */
	static SkinTextEditContextMenu.EditMenuListener installEditMenu(Skin skin, InstanceQuery instance)
	{
		SkinTextEditContextMenu.EditMenuListener listener = skin.getEditContextMenu().getMenuListener(instance);
		instance.getBaseComponent().addMouseListener(listener);
		return listener;
	}

	/**
	 * Returns frame number index of an image holding count frames stacked vertically, or null
	 * when the index is outside the image.
	 */
	static ImageIcon cropFrame(ImageIcon strip, int count, int index)
	{
		count = Math.max(count, 1);
		if (index < 0 || index >= count)
			return null;
		int width = strip.getIconWidth();
		int height = strip.getIconHeight() / count;
		BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.getGraphics();
		g.drawImage(strip.getImage(), 0, -index * height, null);
		g.dispose();
		return new ImageIcon(image);
	}
}
