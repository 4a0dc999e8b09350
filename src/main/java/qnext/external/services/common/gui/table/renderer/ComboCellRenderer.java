package qnext.external.services.common.gui.table.renderer;

import com.zalrelix.skin.ComponentComboBox;
import com.zalrelix.skin.FrameLabel;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.SkinUtility;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer for Table cells that shows the cell value in a {@link JComboBox}.
 */

public class ComboCellRenderer implements TableCellRenderer {
    /**
     * A single combo box is reused for every cell.
     */
    private final JComboBox comboBox;
    
    /**
     * Text justification requested at construction.
     */
    private final int justification;
    
    /**
     * Create our instance of a ComboCellRenderen that will use LEFT justification
     * @param util
     *            The utility package to use for rendering - If not specified, the rendering will be performed using
     *            standard means
     */
    public ComboCellRenderer(SkinUtility util) {
        this(util, SwingConstants.LEFT);
    }
    
    /**
     * @param skinUtility The utility package to use for rendering - If not specified, the rendering will be 
     * performed using standard means
     * @param justification Text justification - should be one of the {@link SwingConstants#LEFT}, {@link SwingConstants#CENTER} or {@link SwingConstants#RIGHT} values
     */
    public ComboCellRenderer(SkinUtility skinUtility, int justification) {
        this.justification = justification;
        // Create ourself using the utility or standard means
        if (null != skinUtility) {
            // With a skin utility the combo comes from the skin template; with null, a plain
            // JComboBox is used.
            this.comboBox = skinUtility.createTemplateComboBox();
        } else {
            this.comboBox = new JComboBox();
        }
        
        // Get the list renderer for this given <code>JComboBox</code>
        ListCellRenderer listRenderer = this.comboBox.getRenderer();
        // Justification applies only to these two renderer kinds; otherwise it is ignored.
        if (listRenderer instanceof InstanceLabel) {
            // Set the text justification
            ((FrameLabel) (Object) ((InstanceLabel) listRenderer).getFrameComponent()). setJustification(justification);
        } else if (listRenderer instanceof JLabel) {
            // Set the text justification
            ((JLabel) listRenderer).setHorizontalAlignment(justification);
        }
    }
    
    /**
     * Returns the row's standard height needed by this renderer.  The default does not include the margins.
     * This is an indication as to what the row height should be.
     * @return Preferred row height for table to this renderer
     */
    public int getPreferredHeight() {
        // Reflects the combo's current font and items, so the result can change after rendering.
        return this.comboBox.getPreferredSize().height;
    }
    
    /**
     * Returns a combo box being rendered as a table cell.
     * @param table
     *            The JTable that is asking the renderer to draw
     * @param value
     *            The value of the cell to be rendered.
     * @param isSelected
     *            True if the cell is to be rendered with the selection highlighted; otherwise false
     * @param hasFocus
     *            If true, render cell appropriately
     * @param row
     *            The row index of the cell being drawn. When drawing the header, the value of row is -1
     * @param column
     *            The column index of the cell being drawn
     * @return Combo box to be displayed for the requested cell
     * @see JComboBox
     */
    public Component getTableCellRendererComponent(
            final JTable table, 
            final Object value,
            final boolean isSelected, 
            final boolean hasFocus, 
            final int row, 
            final int column) {
        // Re-Add the value to the combo and select it
        this.comboBox.removeAllItems();
        this.comboBox.addItem(value);
        // The value is added first because a non-editable JComboBox only selects items already in
        // its model.
        this.comboBox.setSelectedItem(value);
        
        // Match the table's font
        this.comboBox.setFont(table.getFont());
        
        if (isSelected) {
            this.comboBox.setForeground(table.getSelectionForeground());
            this.comboBox.setBackground(table.getSelectionBackground());
        } else {
            this.comboBox.setForeground(table.getForeground());
            this.comboBox.setBackground(table.getBackground());
        }

        ListCellRenderer listRenderer = this.comboBox.getRenderer();
        // For a JLabel list renderer, this reapplies the constructor's justification on every call.
        if (listRenderer instanceof JLabel) {
            ((JLabel) listRenderer).setHorizontalAlignment(this.justification);
            ((JLabel) listRenderer).setHorizontalTextPosition(JLabel.CENTER);
        }        
        return this.comboBox;
    }
    
    /**
     * List Cell Renderer for Skinned Combo Boxes
     */
    private static class ComboListRenderer extends JLabel implements ListCellRenderer {
        private final ComponentComboBox comboTemplate;
        
        public ComboListRenderer(SkinUtility skinUtility, int justification) {
            super();
            // The combo box is created only to read its template.
            this.comboTemplate = (ComponentComboBox) (Object) skinUtility.createTemplateComboBox().getComponentTemplate();
            setOpaque(true);
            setFont(this.comboTemplate.getAttributes().getFont());
            setHorizontalAlignment(justification);
        }

        public Component getListCellRendererComponent(
                final JList list, 
                final Object value, 
                final int index,
                final boolean isSelected, 
                final boolean cellHasFocus) {
            // The template's drop margins become the label's padding on every call.
            Insets edgeInsets = this.comboTemplate.getDropMargins();
            // Requires a non-null value.
            setText(value.toString());
            setBackground(isSelected
                          ? this.comboTemplate.getSelectBackground()
                          : this.comboTemplate.getAttributes().getBackground());
            setForeground(isSelected
                          ? this.comboTemplate.getSelectForeground()
                          : this.comboTemplate.getAttributes().getForeground());
            setBorder(BorderFactory.createEmptyBorder(edgeInsets.top, edgeInsets.left, edgeInsets.bottom,
                                                      edgeInsets.right));
            return this;
        }
    }
    
}
