package qnext.external.services.common.gui.configuration.tabbed;

import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;

import java.awt.Dimension;
import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.swing.JFrame;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import qnext.external.services.common.gui.configuration.tree.ConfigDialog;
import qnext.external.services.common.gui.configuration.tree.TreeController;
import qnext.external.services.common.gui.configuration.dialog.ConfigurationDialogView;
import qnext.external.services.debug.Debug;
import qnext.services.api.SkinAPI;

/**
 * Concrete ConfigDialog with tabbed interface. 
 */
public class TabbedConfigDialog extends ConfigDialog {

	/**
	 * @see ConfigDialog#ConfigDialog(SkinAPI, JFrame, String, Dimension, Dimension, Dimension, boolean)
	 */
	public TabbedConfigDialog(SkinAPI skin, JFrame parent, String title, Dimension dim, Dimension minSize, Dimension maxSize, boolean modal) {
		super(skin, parent, title, dim, minSize, maxSize, modal);
	}
	/**
	 * @see ConfigDialog#ConfigDialog(SkinAPI, JFrame, String, Dimension, boolean, boolean)
	 */
	public TabbedConfigDialog(SkinAPI skin, JFrame parent, String title, Dimension dim, boolean modal, boolean resizable) {
		super(skin, parent, title, dim, modal, resizable);
	}
	/**
	 * @see ConfigDialog#ConfigDialog(SkinAPI, JFrame, String)
	 */
	public TabbedConfigDialog(SkinAPI skin, JFrame parent, String title) {
		super(skin, parent, title);
	}
	/**
	 * @see ConfigDialog#ConfigDialog(SkinAPI, JFrame, String, boolean, boolean)
	 */
	public TabbedConfigDialog(SkinAPI skin, JFrame parent, String title, boolean modal, boolean resizable) {
		super(skin, parent, title, modal, resizable);
	}
	/**
	 * @see ConfigDialog#ConfigDialog(SkinAPI, JFrame)
	 */
	public TabbedConfigDialog(SkinAPI skin, JFrame parent) {
		super(skin, parent);
	}

	/** 
	 * Creates new TabbedConfigView controller.
	 */
	protected TreeController createTreeController(SkinDialog dialog) {
		return new TabbedConfigView(dialog);
	}

	/**
	 * @see ConfigDialog#createSelectionListener()
	 */
	protected EventListener createSelectionListener() {
		// The listener must be a ChangeListener: TabbedConfigView.addSelectionListener registers
		// only ChangeListener instances on the tabbed pane and logs and drops any other type.
		return new ChangeListener() {
				public void stateChanged(ChangeEvent evt) {
					onTreeSelectionChanged(evt);
				}
			};
	}

	/**
	 * Listens for the tab selection changes. 
	 */
	protected void onTreeSelectionChanged(EventObject evt) {
		// Base handling runs first, then the view moves the shared config panel into the newly
		// selected tab. The cast to ChangeEvent holds because the listener from
		// createSelectionListener only ever passes ChangeEvents.
		super.onTreeSelectionChanged(evt);
		((TabbedConfigView)treeController).onTabChanged((ChangeEvent)evt);
	}

	/**
	 * @see ConfigDialog#createBuilder()
	 */
	protected ConfigurationDialogView createBuilder() {
		return new ConfigPanelBinder();
	}

	/**
	 * @see ConfigDialog#onQueryResults(InstanceQuery, Collection)
	 */
	protected void onQueryResults(InstanceQuery query, Collection selections) {
		String result = "";
		Iterator iter = selections.iterator();
		try {
			// Only the first selection is checked against "Close"; any later entries are ignored.
			// An empty collection makes next() throw, which is logged and the dialog stays open.
			if(true == iter.next().equals("Close")) {
				closeDialog();
			}
		} catch (NoSuchElementException e) {
			Debug.logException(e);
		}
	}

	/**
	 * @see ConfigDialog#closeDialog()
	 */
	protected void closeDialog() {
		close();
	}

	/**
	 * @return Prefix string.
	 * @see ComponentKeys#getPrefix()
	 */
	protected String getDefaultTitle() {
		// The default title is the same prefix the skin component keys are built from.
		return ComponentKeys.getInstance().getPrefix();
	}

	/**
	 * @param pane Selects the corresponding panel, shows the specified 
	 *   pane.
	 * @see TreeController#selectNode(String)
	 */
	protected void setSelectedTab(String pane) {
		((TabbedConfigView)treeController).selectNode(pane);
	}

}
