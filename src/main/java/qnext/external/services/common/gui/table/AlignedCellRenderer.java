/*
 * Renders each table cell as a panel holding a skinned text label and an optional sort icon,
 * placed by hand with a null layout. The constructor copies colors, font and border from the
 * skin's default table template and sets every column to centered alignment.
 * getTableCellRendererComponent measures the text, then truncates it or aligns it within the
 * column width, and returns the same shared panel for every cell. setSortedColumn, toggleSortState
 * and resetSortState keep one sort column and a three-way state that picks which state icon that
 * column shows.
 */
package qnext.external.services.common.gui.table;

import com.zalrelix.skin.ComponentTable;
import com.zalrelix.skin.ComponentTemplate;
import com.zalrelix.skin.FrameLabel;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinTableCellRenderer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.skin.SkinPanelBase;
import qnext.external.services.common.gui.skin.SkinTextLabel;

/**
 * This class renderers the table cell with the proper alignment.
 */
public class AlignedCellRenderer
    extends JPanel
    implements TableCellRenderer
{
	protected static final int iconGap = 5;
  public static final int STATE_NORMAL = 0;
  public static final int STATE_ACTIVE = 1;
  public static final int STATE_HOVER = 2;
  private int sortedColumn = -1;
  /**
   * Index into stateIcons; it only takes effect for the column held in sortedColumn.
   */
  int sortState = STATE_NORMAL;
  private ImageIcon [] stateIcons = new ImageIcon[3];

	private int rowHeight;
	private SkinTextLabel textLabel;
	private JLabel iconLabel;
	/**
	 * Holds one alignment per view column index from 0 to 15; setAlignment and rendering need the
	 * column to be in that range.
	 */
	private int alignments[] = new int[16];
	private SkinTableCellRenderer skinRenderer;
	private Insets insets = new Insets(0, 0, 0, 0);
	private FrameLabel labelFrame = new FrameLabel();

	/**
	 * Fills only the ACTIVE and HOVER slots, so the NORMAL slot stays null unless an override sets
	 * it, and a sorted column in the normal state gets no icon.
	 */
	protected void loadStateIcons(SkinPanelBase panel)
	{
    stateIcons[STATE_ACTIVE] = panel.getNewImage();
    stateIcons[STATE_HOVER] = panel.getLongImage();
	}


	public AlignedCellRenderer(SkinPanelBase panel)
	{
    super();
		Skin skin = panel.getSkinApi().getSkin();

		ComponentTable compTable = 
			(ComponentTable)skin.findTemplate("Default.Table");

		// initialize skin defaults
		skinRenderer = new SkinTableCellRenderer(skin, compTable);

    setBackground(skinRenderer.getBackground());
    setForeground(skinRenderer.getForeground());
    setFont(skinRenderer.getFont());
    setBorder(skinRenderer.getBorder());
    loadStateIcons(panel);

    setLayout(null);
    ComponentTemplate font = panel.getSkinApi().getUtility().getSkin().findTemplate("Service.Font.Friend");
    textLabel = new SkinTextLabel(panel.getSkinFrame(), font, labelFrame, insets);
    textLabel.setTextAlignment(SwingConstants.LEFT);
    add(textLabel);
    iconLabel = new JLabel();
    add(iconLabel);

		// One line of the label font sets the height of every label and icon and the fallback
		// preferred height.
		rowHeight = 
			textLabel.getFontMetrics(textLabel.getFont()).getHeight();
    Dimension cellSize = getPreferredSize();

    // With no layout and possibly an empty border the panel can report no height, so the text
    // height is used to keep rows from collapsing.
    if (cellSize.height <= 0)
    {
    	cellSize.height = rowHeight;
      setPreferredSize(cellSize);
    }

    // initialize to default alignment
    for (int i = 0; i < alignments.length; i++)
    	alignments[i] = SwingConstants.CENTER;
	}

	public void setAlignment(int column, int alignment)
	{
		alignments[column] = alignment;
	}

	// set up the label to be in correct position within the cell
	// as well as setting up the correct string from the model.
	public Component getTableCellRendererComponent(
	                  JTable table, 
		              Object   value, 
		              boolean  isSelected, 
		              boolean  hasFocus, 
		              int      row, 
		              int      column)
	{
	   final String textValue = (value == null) ? "" : value.toString();

		ImageIcon iconValue = null;
		int iconWidth = 0;
		int labelX = 0;
		int iconX = 0;

		// the sorted column is kept as a model index
		final int modelColumn = table.convertColumnIndexToModel(column);
		// Only the sorted column gets an icon; for both ACTIVE and HOVER its width is taken from
		// the ACTIVE icon.
		if ((modelColumn >= 0) && (modelColumn == sortedColumn))
		{
			iconValue = stateIcons[sortState];
			if (STATE_NORMAL != sortState)
				iconWidth = stateIcons[STATE_ACTIVE].getIconWidth();
		}

		final FontMetrics metrics = textLabel.getFontMetrics(textLabel.getFont());
		int labelWidth = metrics.stringWidth(textValue);
		final int columnWidth =  table.getColumnModel().getColumn(column).getWidth();
		// Text needs its width plus a gap on each side, and an icon adds its width plus one more
		// gap; text 40 wide with a 12-pixel icon needs 40 + 10 + 17 = 67.
		int valueWidth = labelWidth + 2 * iconGap;
		if (null != iconValue)
			valueWidth += iconWidth + iconGap;

		iconLabel.setIcon(iconValue);
    textLabel.setText(textValue);

		// Example: a 40-pixel column with 60-pixel text and no icon puts the label at x 5 with
		// width 30.
		if (columnWidth < valueWidth)
		{	// need to truncate the string...
			if (null == iconValue)
			{	// no icon to place
				iconX = 0;
				labelX = iconGap;
				labelWidth = columnWidth - 2 * iconGap;
			}
			else
			{	// got icon, put icon at right, label is
				// contained within and truncated.
				iconX = columnWidth - iconGap - iconWidth;
				labelX = iconGap;
				labelWidth = iconX - 2 * iconGap;
			}
		}
		else
		{	// cell width is bigger than the string
			// Example for CENTER with a 100-pixel column and 40-pixel text: without an icon labelX
			// = 30 and iconX = 75; with a 12-pixel icon labelX = (100 - 57) / 2 = 21 and iconX =
			// 66. Other alignment values leave both at x 0.
			switch (alignments[column])
			{
			case SwingConstants.CENTER :
				if (null == iconValue)
				{	// no icon, simple stringWidth
					labelX = (columnWidth - labelWidth) / 2;
				}
				else
				{
					labelX = (columnWidth - (labelWidth + iconGap + iconWidth)) / 2;
				}
				iconX = labelX + labelWidth + iconGap;
				break;

			case SwingConstants.LEFT :
				labelX = iconGap;
				iconX = labelX + labelWidth + iconGap;
				break;

			case SwingConstants.RIGHT :
				if (null == iconValue)
				{
					iconX = columnWidth;
				}
				else
				{
					iconX = columnWidth - iconGap - iconWidth;
				}
				labelX = iconX - labelWidth - iconGap;
				break;

			default :
				break;
			}
		}

		final Rectangle labelPosition = new Rectangle();
		final int textHeight = rowHeight;
		final int topY = 0;
		if (0 == labelWidth)
		{	// if no room left for the label, position off the screen
			labelPosition.setBounds(labelX, topY, -1, textHeight);
		}
		else
		{	// else use the calculated position
			labelPosition.setBounds(labelX, topY, labelWidth, textHeight);
		}
		textLabel.setBounds(labelPosition);

		final Rectangle iconPosition = new Rectangle();
		iconPosition.setBounds(iconX, topY, iconWidth, textHeight);
		iconLabel.setBounds(iconPosition);

    // The one panel serves every cell, so each call has to set all text, icon and bounds itself.
    return this;
	}

  /**
   * Moving the sort to another column restarts the state at NORMAL; setting the same column again
   * keeps it.
   */
  public void setSortedColumn(int column)
  {
    if (column != sortedColumn)
      sortState = STATE_NORMAL;
    sortedColumn = column;
  }

	/**
	 * Toggles sort state for specified column
	 *
	 * @param column       Column index
	 */
	public void toggleSortState(
	              int column)
	{
		// Cycles NORMAL to HOVER to ACTIVE and back to NORMAL; any other column is ignored.
		if ((column >= 0) && (column == sortedColumn))
		{
			switch (sortState)
			{
			case STATE_NORMAL :
				sortState = STATE_HOVER;
				break;

			case STATE_ACTIVE :
				sortState = STATE_NORMAL;
				break;

			case STATE_HOVER :
				sortState = STATE_ACTIVE;
				break;
			}
		}
	}

	/**
	 * Any column other than the sorted one reports NORMAL.
	 */
	public int getSortState(int column)
	{
		if ((column >= 0) && (column == sortedColumn))
			return sortState;
		return STATE_NORMAL;
	}
	
	public void resetSortState()
	{
		sortState = STATE_NORMAL;
	}

  /**
   * Drops the child labels and skin objects, so the renderer can't render afterwards; call it only
   * once the table no longer uses it.
   */
  public void dispose()
  {
		remove(textLabel);
		remove(iconLabel);
		textLabel = null;
		iconLabel = null;
		skinRenderer = null;
		insets = null;
		labelFrame = null;
  }
}
