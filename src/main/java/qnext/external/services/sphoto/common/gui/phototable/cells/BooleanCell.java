/*
 * Holds a checked or unchecked flag in one of two shared immutable instances, and provides a
 * renderer that draws it as a centered check box. The renderer lets the standard base renderer
 * work out selection and focus styling, then copies that border and those colors onto its own
 * panel.
 */
package qnext.external.services.sphoto.common.gui.phototable.cells;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.model.cells.TableCell;
import qnext.external.services.common.gui.table.renderer.BaseCellRenderer;
import qnext.external.services.common.gui.table.enhanced.EnhancedTable;

/**
 * A checked or unchecked boolean cell.
 * 
 */

public class BooleanCell implements TableCell
{
	/**
	 * The constructor is private, so these are the only two instances.
	 */
	public static final BooleanCell CHECKED = new BooleanCell(true);
	public static final BooleanCell UNCHECKED = new BooleanCell(false);

	private final boolean checked;

	private BooleanCell(boolean checked)
	{
		this.checked = checked;
	}

	/**
	 * Unchecked sorts before checked: comparing CHECKED with UNCHECKED gives 1, and equal states
	 * give 0.
	 */
	public int compareTo(TableCell o)
	{
		int result = 0;
		BooleanCell bc = (BooleanCell) o;
		if( bc.checked != checked )
		{
			result = checked ? 1 : -1;
		}
		return result;
	}

	/**
	 * The state is held only by which instance is used, so getValue returns null and setValue does
	 * nothing.
	 */
	public Object getValue()
	{
		return null;
	}

	public void setValue(Object value)
	{
	}

	/**
	 * Each call returns a new renderer with its own check box and panel, which are reused across
	 * every cell it paints.
	 */
	public static TableCellRenderer newRenderObject()
	{
		return new BaseCellRenderer()
		{
			private JCheckBox checkBox;
			private JPanel panel;

			@Override
			public Component getTableCellRendererComponent(
				JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int column)
			{
				if(null == checkBox)
				{
					// Created on first use because it needs the table, which must be an
					// EnhancedTable to supply the skin's template check box.
					checkBox = ((EnhancedTable) table).getSkin().getSkinAPI().getUtility().createTemplateCheckBox();

					panel = new JPanel(new GridBagLayout());
					GridBagConstraints drawConditions = new GridBagConstraints();
					drawConditions.anchor = GridBagConstraints.CENTER;
					panel.add(checkBox, drawConditions);
				}

				// The base renderer's component is used only as a source of border and colors for
				// the panel, and the panel is what is returned.
				JComponent comp = (JComponent) super.getTableCellRendererComponent(
					table,
					value,
					isSelected,
					hasFocus,
					row,
					column);
				
				// Now replicate the bordering and colors.

				panel.setBorder( comp.getBorder() );
				panel.setBackground( comp.getBackground() );
				panel.setForeground( comp.getForeground() );

				BooleanCell b = (BooleanCell) value;
				// The value must be a BooleanCell, or this cast throws.
				checkBox.setSelected(b.checked);
				
				return panel;
			}
		};
	}
}
