/*
 * Renders the row of a zone from its UserEntry: a 9-pixel indent on the left, then one label with
 * the entry's icon and name. configureRenderer fills the label for each paint, and configureEditor
 * reuses that filled row but puts the editor where the label was, beside a copy of its icon.
 */
package qnext.gui.contacts;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.Skin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.user.UserEntry;

/**
 * The row of a zone that a contact shares: its icon, its name and, when others are in it, how
 * many; the tooltip is its description.
 */
public class GroupNodeRenderer extends BaseNodeRenderer
{
	private ContactTreeUI parent;
	private JLabel label = new JLabel();

	public GroupNodeRenderer(ContactTreeUI parent)
	{
		this.parent = parent;
		applySkin(parent.getAccount().skin);
		// The template label only lends its colour and font to this row's label; it is never added
		// to the row.
		InstanceLabel template = parent.getAccount().skin.utility.createTemplateLabel("MAIN.friends.template.zone");
		label.setForeground(template.getForeground());
		label.setFont(template.getFont());
		label.setOpaque(false);
		label.setIconTextGap(2);
		setLayout(new BorderLayout());
		setOpaque(false);
		JPanel indent = new JPanel();
		indent.setOpaque(false);
		indent.setPreferredSize(new Dimension(9, 1));
		add(indent, BorderLayout.WEST);
		add(label, BorderLayout.CENTER);
	}

	public Dimension getPreferredSize()
	{
		return parent.fitWidth(super.getPreferredSize());
	}

	protected Component configureRenderer(DefaultMutableTreeNode node, boolean selected)
	{
		UserEntry entry = (UserEntry)node.getUserObject();
		// A status above zero is appended as a count, so name "Work" with status 3 shows "Work
		// (3)", while status 0 shows just "Work".
		label.setText(entry.getStatus() > 0 ? entry.getName() + " (" + entry.getStatus() + ")" : entry.getName());
		// When the entry has no icon of its own, the skin's zone image is used.
		label.setIcon(entry.getIcon() != null ? entry.getIcon() : Skin.findImage("Image.Friends.Zone"));
		String description = entry.getDescription();
		// An empty description is turned into null, so the row shows no empty tooltip.
		setToolTipText(description != null && description.length() > 0 ? description : null);
		return this;
	}

	/** The zone's name is edited in place of its label. */
	protected Component configureEditor(Object value, boolean selected, Component editor)
	{
		setEditMode(parent.getTree(), true);
		configureRenderer((DefaultMutableTreeNode)value, false);
		// The label's holder is this panel; the label is taken out so the editor can fill the
		// centre, with a plain copy of the icon at its left.
		Container holder = label.getParent();
		holder.remove(label);
		JPanel row = new JPanel(new BorderLayout());
		row.setOpaque(false);
		row.add(new JLabel(label.getIcon()), BorderLayout.WEST);
		row.add(editor, BorderLayout.CENTER);
		holder.add(row, BorderLayout.CENTER);
		// The editor takes the label's font and colour, so the name keeps its look while it is
		// edited.
		editor.setFont(label.getFont());
		editor.setForeground(label.getForeground());
		return this;
	}
}
