package qnext.external.services.common.gui.table.renderer;

import com.zalrelix.skin.SkinUtility;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

import qnext.external.services.common.gui.border.OpenLineBorder;
import qnext.external.services.common.gui.skinsupport.SkinScreen;

/**
 * Base table cell renderer that paints alternating row colors and the focus
 * borders of the focused row or cell.
 */
public class BaseTableRenderer extends DefaultTableCellRenderer {

    /**
     * A fixed RGB value, not resolved from the skin.
     */
    protected static final Color selectionColor = new Color(0x63, 0x82, 0xbf);
    protected Color alternateColor;
    protected boolean alternatingEnabled = true;
    
    /** Label's border template */
    protected Border cellBorder;       
    
    /** Reference to the label */
    protected JComponent component;

    /**
     * Horizontal padding in pixels. paddingInsets is (0, 4, 0, 4), the same insets the focus
     * borders use.
     */
    private static final int PADDING = 4;
    
    /** Insets for the cell */
    protected static final Insets paddingInsets = new Insets(0, PADDING, 0, PADDING);
    
    // Reference to an empty border
    protected static Border emptyBorder = new EmptyBorder(paddingInsets);

    // Color of the focus cell highlight border
    private Color focusColor;
    private OpenLineBorder firstColumnBorder;
    private OpenLineBorder middleColumnBorder;
    private OpenLineBorder lastColumnBorder;
    private OpenLineBorder selectedCellBorder;
    
    /**
     * default constructor
     * @param skinUtility
     *            for component creation
     * @param justification
     *            Text Justification - will be one of the Swing Constants
     */
    public BaseTableRenderer(SkinUtility skinUtility, int justification) {
    	// Sets the alignment of this renderer itself, not of a subclass's component.
    	this(skinUtility);
        setHorizontalAlignment(justification);
    }

    /**
     * default constructor
     * @param skinUtility
     *            for component creation
     */
    public BaseTableRenderer(SkinUtility skinUtility) {
        // Call our super's constructor
        super();
        // The cell colours come from the skin's shared attributes.
        SkinScreen.initDefaults(skinUtility);

        // Need to obtain the default border so that our can use it
        Border b = UIManager.getBorder("Table.focusCellHighlightBorder");
        // If the look and feel's focus border is not a LineBorder, focusColor stays null for all
        // four borders.
        if (b instanceof LineBorder) {
        	LineBorder lb = (LineBorder)b;
        	focusColor = lb.getLineColor();
        }

        // Retrieve the default border and use it to construct our various
        //	cell focus borders
        firstColumnBorder = new OpenLineBorder(focusColor, 0, PADDING, 0, PADDING);
        // First is open on the right, middle on both sides and last on the left, so the lead row
        // shows one box spanning its cells.
        firstColumnBorder.setRightOpen(true);
        
        middleColumnBorder = new OpenLineBorder(focusColor, 0, PADDING, 0, PADDING);
        middleColumnBorder.setLeftOpen(true);
        middleColumnBorder.setRightOpen(true);
        
        lastColumnBorder = new OpenLineBorder(focusColor, 0, PADDING, 0, PADDING);
        lastColumnBorder.setLeftOpen(true);
        
        // Closed on all sides, so it outlines a single focused cell in cell-selection mode.
        selectedCellBorder = new OpenLineBorder(focusColor, 0, PADDING, 0, PADDING);        
        
        // Get alternating rows colors
    	alternateColor = skinUtility.getSkin()
    		.resolveColor("Service.Color.List.Alternate", Color.WHITE);

    }
    
    /**
     * Sets the Cell Border
     * @param table
     *          Table that owns the cell
     * @param component
     *          Renderer component
     * @param row
     *          Row being rendered
     * @param column
     *          Column being rendered
     * @param hasFocus
     *          True if this item has the focus; otherwise false
     */
    protected void setCellBorder(JTable table, JComponent component, int row, int column, boolean hasFocus) {
        // This row has focus
        int lsi = table.getSelectionModel().getLeadSelectionIndex();
        
        // Do we have focus, and are we the row in focus?
        Border border = null;
		// Outside this branch, including a lead index of -1, the border falls back to emptyBorder.
		if ((true == table.isFocusOwner()) && (lsi == row)) {

		    // Row selection mode?
		    if (false == table.getCellSelectionEnabled()) {
		        // Okay - determine the appropriate border based upon our position
		        int columns = table.getColumnCount();
		        if (0 == column) {
		            border = firstColumnBorder;
		        } else if (columns - 1 == column) {
		            border = lastColumnBorder;
		        } else {
		            border = middleColumnBorder;
		        }
		    } else if (true == hasFocus) {
		        // Yes - but we are in cell select and we are a cell..
		        border = selectedCellBorder;
		    }
		}
		
		// No borders... use an empty border
		if (null == border) {
		    border = emptyBorder;
		}
		
		// So - what do we have?
	    component.setBorder(border);
	}

	/**
	 * Apply renderer colors
	 * @param table
	 *          JTable being rendered
	 * @param cellRenderer
	 *          The component being rendered
	 * @param isSelected
	 *        True if this value has been selected; otherwise false
	 * @param row
	 *        The row being rendered
	 * @param column
	 *        The column being renderered
	 */
    protected final void setCellColors(JTable table,JComponent cellRenderer, boolean isSelected, int row, int column) {
        // Let's select the correct colors
	    Color selectForeground = SkinScreen.getFriendAttributes().getForeground();
	    // The selection foreground comes from the skin, while the background comes from the table.
	    Color selectBackground = table.getSelectionBackground();
	
	    // Set attributes for selection
	    if (true == isSelected) {
	    	// handle selection
	        cellRenderer.setForeground(selectForeground);
	        cellRenderer.setBackground(selectBackground);
	    } else if (true == alternatingEnabled) {
	    	// handle specific formating
	    	boolean isCellSelectionEnabled = table.getCellSelectionEnabled();
	    	// Is the row odd?
	    	if ((false == isCellSelectionEnabled) && (1 == row % 2)) {
	    		// Yes
	            cellRenderer.setForeground(table.getForeground());
	            cellRenderer.setBackground(alternateColor);
	        } else if ((true == isCellSelectionEnabled) 
	        		&& (((1 == row % 2) && (1 == column %2))
	        			|| (1 != row % 2) && (1 != column % 2)) )  
	        {
	        	// We need to verify that we're on both an odd row and column or an even
	        	//	row and column.  If so, then we got the right stripping
	            cellRenderer.setForeground(table.getForeground());
	            cellRenderer.setBackground(alternateColor);
	        } else {
	        	// Use the default
	        	setDefaultColors(table, cellRenderer);
	        }
	    } else {
	    	// Default handling
	    	setDefaultColors(table, cellRenderer);
	    }
	}

	/**
	 * Apply the default 'table' colors to the renderer component.
	 * @param table
	 *          JTable being rendered
	 * @param cellRenderer
	 *          Component being rendered
	 */
	protected void setDefaultColors(JTable table,JComponent cellRenderer) {
        // Use the default table foreground and background colors for this row
        cellRenderer.setForeground(table.getForeground());
        cellRenderer.setBackground(table.getBackground());
	}

}
