/*
 * Renders the row of a group or section: a 2-pixel spacer on top, then one label with an open or
 * closed folder image and the node's name, followed by its online and total counts. The counts are
 * computed again from the node's direct children on each call to configureRenderer.
 * configureEditor reuses that row and swaps the label for the editor beside a copy of its icon.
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

import qnext.client.user.ClientTreeNode;

/**
 * The row of a group of contacts, or of a section of the tree: its name and how many of the
 * contacts under it are online, as "Friends (2/5)".
 */
public class GroupRenderer extends BaseNodeRenderer
{
	private ContactTreeUI parent;
	private JLabel label = new JLabel();

	public GroupRenderer(ContactTreeUI parent)
	{
		this.parent = parent;
		applySkin(parent.getAccount().skin);
		InstanceLabel template = parent.getAccount().skin.utility.createTemplateLabel("MAIN.friends.template.group");
		label.setForeground(template.getForeground());
		label.setFont(template.getFont());
		label.setOpaque(false);
		label.setIconTextGap(2);
		setLayout(new BorderLayout());
		setOpaque(false);
		JPanel spacer = new JPanel();
		spacer.setOpaque(false);
		spacer.setPreferredSize(new Dimension(2, 2));
		add(spacer, BorderLayout.NORTH);
		add(label, BorderLayout.CENTER);
	}

	public Dimension getPreferredSize()
	{
		return parent.fitWidth(super.getPreferredSize());
	}

	protected Component configureRenderer(DefaultMutableTreeNode node, boolean selected, boolean expanded)
	{
		int online = 0, total = 0;
		// Only direct children count, and group nodes among them are skipped, so contacts that sit
		// inside a subgroup are not added to this group's totals.
		for (int i = 0; i < node.getChildCount(); i++)
		{
			Object child = ((DefaultMutableTreeNode)node.getChildAt(i)).getUserObject();
			if (child instanceof ClientTreeNode && !((ClientTreeNode)child).isGroupNode())
			{
				total++;
				if (((ClientTreeNode)child).isPresent())
					online++;
			}
		}
		// With 5 contacts of which 2 are present, "Friends" shows "Friends (2/5)"; a group holding
		// no contacts shows just "Friends", with no "(0/0)".
		label.setText(total > 0 ? node.toString() + " (" + online + "/" + total + ")" : node.toString());
		// The folder image follows the expanded state; the tree UI's setNodeIcon is then given the
		// label last, after the default has been set.
		label.setIcon(Skin.findImage(expanded ? "Image.Friends.Group.Open" : "Image.Friends.Group.Closed"));
		parent.setNodeIcon(node, label);
		return this;
	}

	/** The group's name is edited in place of its label. */
	protected Component configureEditor(Object value, boolean selected, boolean expanded, Component editor)
	{
		setEditMode(parent.getTree(), true);
		// The row is filled as unselected while it is edited, whatever the selected argument says.
		configureRenderer((DefaultMutableTreeNode)value, false, expanded);
		Container holder = label.getParent();
		holder.remove(label);
		JPanel row = new JPanel(new BorderLayout());
		row.setOpaque(false);
		row.add(new JLabel(label.getIcon()), BorderLayout.WEST);
		row.add(editor, BorderLayout.CENTER);
		holder.add(row, BorderLayout.CENTER);
		editor.setFont(label.getFont());
		editor.setForeground(label.getForeground());
		return this;
	}
}
