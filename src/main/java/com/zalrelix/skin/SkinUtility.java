package com.zalrelix.skin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * Builds skinned widgets that stand alone (from the component templates Default.*), skinned
 * dialogs, and child frame templates inside a window's panels. Nothing here throws a checked
 * exception: a dialog whose frame cannot be built is returned as null, after the error is
 * printed.
 */
public class SkinUtility
{
	private Skin skin = null;

	public SkinUtility(Skin skin)
	{
		this.skin = skin;
	}

	public Skin getSkin()
	{
		return skin;
	}

	public SkinMenu getSkinMenu()
	{
		return skin.skinMenu;
	}

	public boolean frameExists(String frameName)
	{
		return skin.frameExists(frameName);
	}

	/**
	 * Returns the skin's template of the given id when it is of the given kind, else a default
	 * template of that kind.
	 */
	private ComponentTemplate template(String id, Class type)
	{
		ComponentTemplate template = skin.findTemplate(id);
		if (type.isInstance(template))
			return template;
		try
		{
			return (ComponentTemplate) type.newInstance();
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Cannot create template " + type.getName());
		}
	}

	/**
	 * Gives a standalone widget the border of its template.
	 */
	private Object realize(InstanceQuery instance)
	{
		instance.getFrameComponent().realizeComponent(skin, instance, instance.getComponentTemplate());
		return instance;
	}

	private Insets insets(FrameComponent component, ComponentTemplate template)
	{
		return component.getBorderInsets(skin, template);
	}

	public InstanceLabel createTemplateLabel()
	{
		return createTemplateLabel("Default.Static");
	}

	public InstanceLabel createTemplateLabel(String templateName)
	{
		ComponentTemplate t = template(templateName, ComponentTemplate.class);
		FrameLabel c = new FrameLabel();
		c.setText("");
		return (InstanceLabel) realize(new InstanceLabel(skin, t, c, insets(c, t)));
	}

	public InstanceImage createTemplateImage()
	{
		ComponentTemplate t = template("Default.Image", ComponentTemplate.class);
		FrameImage c = new FrameImage();
		return (InstanceImage) realize(new InstanceImage(skin, t, c, insets(c, t)));
	}

	public InstanceButton createTemplateButton()
	{
		return createTemplateButton("Default.Button");
	}

	public InstanceButton createTemplateButton(String templateName)
	{
		ComponentTemplate t = template(templateName, ComponentTemplate.class);
		FrameButton c = new FrameButton();
		return (InstanceButton) realize(new InstanceButton(skin, t, c, insets(c, t)));
	}

	public InstanceCheckBox createTemplateCheckBox()
	{
		ComponentTemplate t = template("Default.CheckBox", ComponentTemplate.class);
		FrameCheckBox c = new FrameCheckBox();
		return (InstanceCheckBox) realize(new InstanceCheckBox(skin, t, c, insets(c, t)));
	}

	public InstanceRadioButton createTemplateRadioButton()
	{
		ComponentTemplate t = template("Default.RadioButton", ComponentTemplate.class);
		FrameCheckBox c = new FrameCheckBox();
		return (InstanceRadioButton) realize(new InstanceRadioButton(skin, t, c, insets(c, t)));
	}

	public InstanceToggleButton createTemplateToggleButton()
	{
		ComponentTemplate t = template("Default.ToggleButton", ComponentTemplate.class);
		FrameCheckBox c = new FrameCheckBox();
		return (InstanceToggleButton) realize(new InstanceToggleButton(skin, t, c, insets(c, t)));
	}

	public InstanceTextField createTemplateTextField()
	{
		ComponentTextEdit t = (ComponentTextEdit) template("Default.TextField", ComponentTextEdit.class);
		FrameTextEdit c = new FrameTextEdit();
		c.setTextField(true);
		return (InstanceTextField) realize(new InstanceTextField(skin, t, c, insets(c, t)));
	}

	public InstanceComboBox createTemplateComboBox()
	{
		ComponentComboBox t = (ComponentComboBox) template("Default.ComboBox", ComponentComboBox.class);
		FrameComboBox c = new FrameComboBox();
		FrameBorder popupBorder = (t.getBorder() != null) ? skin.findBorder(t.getBorder()) : null;
		return (InstanceComboBox) realize(new InstanceComboBox(skin, t, c, insets(c, t), popupBorder));
	}

	/**
	 * Builds a scroll pane of the given template; without scroll bars when scrollBars is false.
	 */
	public InstanceScrollPane createTemplateScrollPane(String templateName, boolean scrollBars)
	{
		ComponentScrollPane t = (ComponentScrollPane) template(templateName, ComponentScrollPane.class);
		FrameScrollPane c = new FrameScrollPane();
		InstanceScrollPane pane = new InstanceScrollPane(skin, null, t, c, insets(c, t));
		if (!scrollBars)
		{
			pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		}
		c.realizeComponent(skin, (JScrollPane) pane, t);
		return pane;
	}

	/**
	 * Puts a widget into a new Default.ScrollPane when scroll is set.
	 */
	private JComponent scrolled(InstanceQuery view, boolean scroll)
	{
		if (!scroll)
			return view.getBaseComponent();
		InstanceScrollPane pane = createTemplateScrollPane("Default.ScrollPane", true);
		pane.setViewportView(view.getBaseComponent());
		return pane;
	}

	/**
	 * Builds a table, inside a scroll pane when scroll is set.
	 */
	public JComponent createTemplateTable(boolean scroll)
	{
		ComponentTable t = (ComponentTable) template("Default.Table", ComponentTable.class);
		FrameTable c = new FrameTable();
		return scrolled((InstanceQuery) realize(new InstanceTable(skin, t, c, insets(c, t))), scroll);
	}

	/**
	 * Builds a tree, inside a scroll pane when scroll is set.
	 */
	public JComponent createTemplateTree(boolean scroll)
	{
		ComponentTree t = (ComponentTree) template("Default.Tree", ComponentTree.class);
		FrameTree c = new FrameTree();
		return scrolled((InstanceQuery) realize(new InstanceTree(skin, t, c, insets(c, t))), scroll);
	}

	/**
	 * Builds a text pane (pane set) or a text area, inside a scroll pane when scroll is set.
	 */
	public JComponent createTemplateTextEdit(boolean scroll, boolean pane)
	{
		ComponentTextEdit t = (ComponentTextEdit) template("Default.TextEdit", ComponentTextEdit.class);
		FrameTextEdit c = new FrameTextEdit();
		c.setTextPane(pane);
		InstanceQuery text = pane ? (InstanceQuery) new InstanceTextPane(skin, t, c, insets(c, t))
				: (InstanceQuery) new InstanceTextEdit(skin, t, c, insets(c, t));
		return scrolled((InstanceQuery) realize(text), scroll);
	}

	/**
	 * Builds a dialog of the named frame template; null (after printing the error) when it
	 * cannot be built.
	 */
	public SkinDialog createSkinDialog(ApplicationCallback callback, JFrame parent, String frameName, boolean modal, Dimension size)
	{
		try
		{
			return new SkinDialog(skin, callback, parent, frameName, modal, size);
		}
		catch (SkinException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public SkinDialog createTemplateSkinFrame(String titleRow, String title, boolean anchored, Dimension size, JFrame parent)
	{
		return createTemplateFrame(titleRow, title, anchored, size, null, parent);
	}

	public SkinDialog createTemplateSkinFrame(String titleRow, String title, boolean anchored, Dimension size, JDialog parent)
	{
		return createTemplateFrame(titleRow, title, anchored, size, null, parent);
	}

	public SkinDialog createTemplateSkinFrame(String titleRow, String title, boolean anchored, JComponent content, JFrame parent)
	{
		return createTemplateFrame(titleRow, title, anchored, null, content, parent);
	}

	public SkinDialog createTemplateSkinFrame(String titleRow, String title, boolean anchored, JComponent content, JDialog parent)
	{
		return createTemplateFrame(titleRow, title, anchored, null, content, parent);
	}

	/**
	 * Builds a dialog that has only the frame of the title row template: its content container
	 * is empty and of the given size, or holds the given content filling it (the container then
	 * takes the content's preferred size). An anchored dialog may be resized.
	 */
	private SkinDialog createTemplateFrame(String titleRow, String title, boolean anchored, Dimension size, JComponent content, Window parent)
	{
		FrameTemplate rowTemplate = skin.findFrameTemplate(titleRow);
		FrameTemplate frameTemplate = new FrameTemplate(null, null, null, null, false);
		frameTemplate.setName(titleRow);
		frameTemplate.setSizeable(anchored);
		if (rowTemplate != null)
		{
			frameTemplate.setBackground(rowTemplate.getBackground());
			frameTemplate.setFrameBackground(rowTemplate.getFrameBackground());
			frameTemplate.setBorder(rowTemplate.getBorder());
		}
		// the container gets the size asked for (CommonDialog measures the frame so) or the
		// content's preferred size; the window is larger by its frame: the title row's margins and
		// border. Sized before it is built, the window is not resized while its peer exists.
		Dimension start = new Dimension((size != null) ? size : content.getPreferredSize());
		if (rowTemplate != null)
		{
			int[] margins = rowTemplate.getMargins();
			start.width += margins[0] + margins[2];
			start.height += margins[1] + margins[3];
			FrameBorder border = (rowTemplate.getBorder() != null) ? skin.findBorder(rowTemplate.getBorder()) : null;
			if (border != null)
			{
				start.width += border.getInsets().left + border.getInsets().right;
				start.height += border.getInsets().top + border.getInsets().bottom;
			}
		}
		SkinDialog dialog = null;
		try
		{
			dialog = new SkinDialog(skin, null, parent, frameTemplate, titleRow, false, start);
		}
		catch (SkinException e)
		{
			e.printStackTrace();
			return null;
		}
		dialog.setTitle(title);
		if (content != null)
		{
			JPanel container = dialog.getSkinContentPane().getContentContainer();
			container.setLayout(new BorderLayout());
			container.add(content, BorderLayout.CENTER);
			container.validate();
		}
		return dialog;
	}

	/**
	 * Realizes a frame template inside a panel of a window: copy number instance of it (ids get
	 * the suffix ".instance") when the template allows several, else a plain copy. The actions
	 * of its components go to callback (when not null). False when the frame is unknown or
	 * cannot be built.
	 */
	public boolean addChildTemplate(SkinFrame frame, ApplicationCallback callback, String frameName, JPanel panel, int instance)
	{
		FrameTemplate frameTemplate = skin.findFrameTemplate(frameName);
		if (frame == null || frameTemplate == null)
			return false;
		FrameTemplate child = frameTemplate.copy(instance);
		if (child == null)
			child = skin.prepareTemplate(frameTemplate);
		SkinWindow window = frame.getSkinContentPane();
		// the template places its components itself, also when the panel gets its size only
		// while or after it is built (a zone lays out its clients on the event thread
		// while they build theirs on their connection thread)
		if (panel.getClientProperty(SkinWindow.class) == null)
		{
			panel.setLayout(null);
			panel.putClientProperty(SkinWindow.class, window);
			panel.addComponentListener(new java.awt.event.ComponentAdapter()
			{
				public void componentResized(java.awt.event.ComponentEvent e)
				{
					((SkinWindow) ((JComponent) e.getComponent()).getClientProperty(SkinWindow.class)).resizeComponents(e.getComponent());
				}
			});
		}
		window.addChild(panel, callback, child);
		try
		{
			child.realizeWindow(frame, null, null, panel);
		}
		catch (SkinException e)
		{
			e.printStackTrace();
			window.removeChildren(panel);
			return false;
		}
		window.resizeComponents(panel);
		// a client's template is built off the event thread (a zone's clients connect on their
		// own threads) while the event thread may size the panel: laid out again there
		if (!javax.swing.SwingUtilities.isEventDispatchThread())
		{
			final SkinWindow target = window;
			javax.swing.SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					target.resizeComponents(panel);
				}
			});
		}
		skin.refreshPanel(frame);
		return true;
	}

	public void removeChildTemplate(SkinFrame frame, JPanel panel)
	{
		removeChildTemplate(frame, panel, true);
	}

	/**
	 * Removes every component from a panel that holds child templates, closing the instances;
	 * with refresh set, the panel is laid out and repainted afterwards.
	 */
	public void removeChildTemplate(SkinFrame frame, JPanel panel, boolean refresh)
	{
		if (frame != null && frame.getSkinContentPane() != null)
			frame.getSkinContentPane().removeChildren(panel);
		ArrayList instances = new ArrayList();
		SkinWindow.collectInstances(panel.getComponents(), instances);
		for (int i = 0; i < instances.size(); i++)
			((InstanceQuery) instances.get(i)).close();
		panel.removeAll();
		if (refresh)
		{
			panel.revalidate();
			panel.repaint();
		}
	}

	/**
	 * Opens the application's file dialog.
	 */
	public String[] getOpenFileName(int flags, JFrame frame, String title, String initialPath, String captions, String[] fileTypes,
			int defaultTypeIndex, boolean promptForOverwrite, boolean promptForFileCreate)
	{
		return skin.getBridge().getOpenFileName(flags, frame, title, initialPath, captions, fileTypes, defaultTypeIndex,
				promptForOverwrite, promptForFileCreate);
	}

	public static ImageIcon createImageIcon(Image image)
	{
		return (image != null) ? new ImageIcon(image) : null;
	}

	/**
	 * Sizes a popup menu again after its items changed.
	 */
	public static void resetPopup(JPopupMenu popup)
	{
		popup.pack();
		popup.repaint();
	}
}
