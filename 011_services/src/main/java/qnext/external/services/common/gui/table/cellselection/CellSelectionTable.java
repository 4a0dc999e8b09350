package qnext.external.services.common.gui.table.cellselection;

import com.zalrelix.skin.ComponentTable;
import com.zalrelix.skin.FrameTable;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinFrame;

import java.awt.Container;
import java.awt.Insets;

import javax.swing.JViewport;
import javax.swing.table.DefaultTableModel;

import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.services.api.SkinAPI;

/**
 * A skin table whose owner releases it with dispose (or destroy) when its view closes. create
 * builds one in place of a table the skin frame made.
 */
public class CellSelectionTable extends InstanceTable implements Disposable {

	public CellSelectionTable(SkinFrame skinFrame, ComponentTable template, FrameTable component, Insets insets) {
		super(skinFrame, template, component, insets);
	}

	/** A table of the skin of the API, from the template and frame component of the given table. */
	public CellSelectionTable(SkinAPI skinApi, InstanceTable table) {
		super(skinApi.getSkin(), (ComponentTable) table.getComponentTemplate(), (FrameTable) table.getFrameComponent(),
				table.getInsets());
	}

	/**
	 * Builds a table from the template and frame component of the skin's table and puts it where
	 * that table was; null for a missing table.
	 */
	public static CellSelectionTable create(SkinContext context, InstanceTable table) {
		if (null == table) {
			return null;
		}
		CellSelectionTable result = new CellSelectionTable(context.getSkinFrame(),
				(ComponentTable) table.getComponentTemplate(), (FrameTable) table.getFrameComponent(), table.getInsets());
		Container parent = table.getParent();
		if (parent instanceof JViewport) {
			((JViewport) parent).setView(result);
		} else if (null != parent) {
			int index = parent.getComponentZOrder(table);
			result.setBounds(table.getBounds());
			parent.remove(index);
			parent.add(result, index);
		}
		return result;
	}

	/** Ends an edit and lets go of the owner's model and transfer handler. */
	public void destroy() {
		removeEditor();
		setTransferHandler(null);
		setModel(new DefaultTableModel());
	}
}
