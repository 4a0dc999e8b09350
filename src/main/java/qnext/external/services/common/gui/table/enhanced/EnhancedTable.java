package qnext.external.services.common.gui.table.enhanced;

import java.awt.Container;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import qnext.external.services.common.gui.dnd.PointSource;
import qnext.external.services.common.gui.skin.AbstractSkin;
import qnext.external.services.common.gui.table.cellselection.CellSelectable;
import qnext.external.services.common.gui.table.renderer.DateCellRenderer;
import qnext.external.services.common.gui.table.value.DateValue;
import qnext.services.api.SkinAPI;

/**
 * A table that takes the place of a skin's table in its scroll pane, keeping the skin table's
 * look, and adds column layouts: which columns the user may resize, the column that takes the
 * spare width (the anchor), and a width weight per column. Its selection belongs to its owner, the
 * view that shows the table, which drag and drop reach through it; a drop lands where the mouse is.
 */
public class EnhancedTable extends JTable implements CellSelectable, PointSource {

	private final SkinAPI api;
	private final JTable source;
	private final AbstractSkin skin;
	private final Set resizable = new HashSet();
	private final Set selectionState = new HashSet();
	private final Set renderedClasses = new HashSet();
	private Object owner;
	private int anchorColumn = -1;

	public EnhancedTable(SkinAPI api, JTable source, AbstractSkin skin) {
		this.api = api;
		this.source = source;
		this.skin = skin;
	}

	/** Takes the skin table's place and look. */
	public void initialize() {
		setFont(source.getFont());
		setForeground(source.getForeground());
		setBackground(source.getBackground());
		setSelectionForeground(source.getSelectionForeground());
		setSelectionBackground(source.getSelectionBackground());
		setRowHeight(source.getRowHeight());
		setShowGrid(source.getShowHorizontalLines() || source.getShowVerticalLines());
		setGridColor(source.getGridColor());
		Container parent = source.getParent();
		if (parent instanceof JViewport) {
			((JViewport) parent).setView(this);
		}
	}

	/**
	 * The cells of a column are drawn by the renderer their class makes (its static
	 * newRenderObject()), dates by the date renderer; other cells by the table's own.
	 */
	@Override
	public TableCellRenderer getDefaultRenderer(Class columnClass) {
		if (null != columnClass && false == renderedClasses.contains(columnClass)) {
			renderedClasses.add(columnClass);
			TableCellRenderer renderer = null;
			if (DateValue.class == columnClass) {
				renderer = new DateCellRenderer();
			} else {
				try {
					renderer = (TableCellRenderer) columnClass.getMethod("newRenderObject").invoke(null);
				} catch (Exception e) {
					// the class draws itself through toString()
				}
			}
			if (null != renderer) {
				setDefaultRenderer(columnClass, renderer);
			}
		}
		return super.getDefaultRenderer(columnClass);
	}

	public AbstractSkin getSkin() {
		return skin;
	}

	public SkinAPI getSkinApi() {
		return api;
	}

	public void setOwner(Object owner) {
		this.owner = owner;
	}

	public Object getOwner() {
		return owner;
	}

	public Object getSelectedCells() {
		return owner;
	}

	public Point getLastPoint() {
		PointerInfo pointer = MouseInfo.getPointerInfo();
		if (null == pointer || false == isShowing()) {
			return null;
		}
		Point p = pointer.getLocation();
		SwingUtilities.convertPointFromScreen(p, this);
		return p;
	}

	/** The ids the owner keeps of the selected items. */
	public Set getSelectionState() {
		return selectionState;
	}

	public void setResizableColumns(int[] columns) {
		resizable.clear();
		for (int i = 0; i < columns.length; i++) {
			resizable.add(new Integer(columns[i]));
		}
	}

	/** Lets the user resize only the resizable columns. */
	public void applyColumnSettings() {
		TableColumnModel model = getColumnModel();
		for (int i = 0; i < model.getColumnCount(); i++) {
			model.getColumn(i).setResizable(resizable.contains(new Integer(i)));
		}
	}

	public void setAnchorColumn(int column) {
		anchorColumn = column;
	}

	public int getAnchorColumn() {
		return anchorColumn;
	}

	/** Sizes the column by weight: its preferred width becomes weight times the row height. */
	public void setColumnLayout(int column, int weight) {
		if (column < 0 || column >= getColumnModel().getColumnCount()) {
			return;
		}
		TableColumn c = getColumnModel().getColumn(column);
		c.setPreferredWidth(weight * getRowHeight() * 2);
		if (column == anchorColumn) {
			c.setMinWidth(weight * getRowHeight());
		}
	}

	public void destroy() {
		selectionState.clear();
		owner = null;
	}
}
