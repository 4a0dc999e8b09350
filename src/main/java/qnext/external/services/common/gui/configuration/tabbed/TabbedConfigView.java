package qnext.external.services.common.gui.configuration.tabbed;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.FrameLabel;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceTab;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.InstanceTree;
import com.zalrelix.skin.SkinDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.EventListener;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import qnext.external.services.common.gui.HtmlLabel;
import qnext.external.services.common.gui.configuration.ConfigurationPanel;
import qnext.external.services.common.gui.configuration.tree.ConfigTreeModel;
import qnext.external.services.common.gui.configuration.tree.TreeController;
import qnext.external.services.debug.Debug;

/**
 * Tabbed configuration view made with tree controller. 
 */
class TabbedConfigView extends TreeController {
	/**
	 * Tabbed pane to navigate.	 
	 */
	private InstanceTab tabbedPane;
	/**
	 * Text pane to draw colored status messages.
	 */
	private InstanceTextPane statusPane;

	/**
	 * @see TreeController#TreeController(SkinDialog)
	 */
	protected TabbedConfigView(SkinDialog dialog) {
		super(dialog);
	}
	/**
	 * Nothing to do with this parameter
	 */
	public void setTree(InstanceTree tree) {
		// Nothing, TabbedPane is used
	}
	/**
	 * Set reference for the internal navigation.
	 */
	public void setTabs(InstanceTab tabs) {
		tabbedPane = tabs;
	}
	
	/** Set text pane reference (to draw colored messages). */
	public void setStatusPane(InstanceTextPane statusPane) {
		this.statusPane = statusPane;
	}
	
	/** @see TreeController#setStatusLabel(InstanceLabel). */
	public void setStatusLabel(InstanceLabel label) {
		// Depends on setStatusPane having been called first; with no status pane the label is used
		// as a plain status label.
		if(null == statusPane) {
			// If the text pane isn't set - works as the standard status label.
			super.setStatusLabel(label);
		} else {
			// If the text pane is set - construct the HTML status label.
			String colorHex = Integer.toHexString(label.getForeground().getRGB()).substring(2);
			// colorHex drops the alpha byte of the ARGB value, e.g. opaque red 0xFFFF0000 gives
			// "ffff0000" and then "ff0000".
			Font labelFont = label.getFont();

			HtmlLabel hLabel = new HtmlLabel(dialog.getSkin(), label.getComponentTemplate(), 
				new FrameLabel(), label.getInsets(), statusPane);
			hLabel.setFont(labelFont);
			hLabel.setColorHex(colorHex);
			statusLabel = hLabel;
		}
	}

	/**
	 * Adds a tab for every panel of the model.
	 */
	protected void setTreeModel(ConfigTreeModel treeModel) {
		// One tab is added per panel, in model order, until the panel identical to the last one is
		// reached. The do-while always adds at least one tab. Each tab holds the panel name, which
		// selectNode and getSelectedNodeName rely on.
		ConfigurationPanel lastElem = treeModel.getLastPanel();
		Object elem = null;
		String elemName = null;
		ConfigurationPanel current;
		do {
			current = treeModel.getNextPanel(elemName);
			elemName = current.getName();
			TabPanel tab = new TabPanel(elemName);
			tabbedPane.addTab(current.getTitle(), tab);
		} while(lastElem != current);
	}
	/**
	 * Specific listener for tab pane.
	 */
	protected void addSelectionListener(EventListener l) {
		// Any other listener type is logged and not registered, so it never receives tab changes.
		if(true == l instanceof ChangeListener) {
			tabbedPane.addChangeListener((ChangeListener)l);
		} else {
			Debug.logLine("Set wrong selection listener!");
		}
	}
	/**
	 * Removes specific listener.
	 */
	protected void removeSelectionListener(EventListener l) { 
		if(true == l instanceof ChangeListener) {
			tabbedPane.removeChangeListener((ChangeListener)l);
		} else {
			Debug.logLine("Set wrong selection listener!");
		}
	}

	/**
	 * @return Name of the selected node.
	 */
	protected String getSelectedNodeName() {
		TabPanel tab = (TabPanel)tabbedPane.getSelectedComponent();
		// The content is the panel name stored when the tab was created in setTreeModel.
		return (String)tab.getContent();
	}
	
	/**
	 * Delegates to the base implementation.
	 */
	protected void addChildTemplate(String panelToBeAdded, ApplicationCallback panelBinder) {
		super.addChildTemplate(panelToBeAdded, panelBinder);
	}
	
	/**
	 * Overriden method: select the appropriate tab.
	 * @see TreeController#selectNode(String)
	 */
	protected void selectNode(String nodeName) {
		// Remove panel from the previous holder.
		Container source = panel.getParent();
		if(null != source) {
			source.remove(panel);
		}
		// Find necessary tab by text.
		int tabsCount = tabbedPane.getComponentCount();
		// Only TabPanel children are matched, by the panel name they were created with. The panel
		// has just been detached, so a match is needed for it to be shown again.
		for(int i = 0; i < tabsCount; i++) {
			Component tab = tabbedPane.getComponent(i);
			if(!(tab instanceof TabPanel)) {
				continue;
			}
			if(true == ((TabPanel)tab).getContent().equals(nodeName)) {
				Component oldTab = tabbedPane.getSelectedComponent();
				tabbedPane.setSelectedComponent(tab);
				// Reselecting the current tab fires no change event, so listeners are called by
				// hand. Without this, onTabChanged would not run and the panel detached above
				// would stay out of the view.
				if(tab == oldTab) {
					// the selected tab event won't be triggered
					// so we start it manually
					ChangeListener[] liss = tabbedPane.getChangeListeners();
					for(int listeners = 0; listeners < liss.length; listeners++) {
						liss[listeners].stateChanged(new ChangeEvent(tabbedPane));
					}
				}
				// Only the first tab with a matching name is selected.
				break;
			}
		}
	}
	/**
	 * Button states are not used in the tabbed view.
	 */
	protected void setButtonState(int allowed)  {
		// Nothing to do
	}
	/**
	 * Listens for the tab changes: moves the panel to the newly selected holder.
	 */
	public void onTabChanged(ChangeEvent evt) {
		// The panel may already be detached, for example by selectNode, so its parent can be null.
		Container source = panel.getParent();
		if(null != source) {
			source.remove(panel);
		}
		if(false == panel.isVisible()) {
			panel.setVisible(true);
		}
		// With no tab selected, the panel stays detached but visible.
		TabPanel holder = (TabPanel)((InstanceTab)evt.getSource()).getSelectedComponent();
		if(null == holder) {
			return;
		}
		holder.add(panel);
	}
	/**
	 * Will be shown in the state label.
	 */
	protected void showTimedStatus(String info) {
		super.showTimedStatus(info);
	}
	/**
	 * Don't work with the 'empty stuff' 
	 * (if string is of 0 length, do nothing).
	 */
	protected void showStatus(String info) {
		// Empty messages are ignored and leave the current status shown.
		if(info.length() == 0) return;

		super.showStatus(info);
	}
	/**
	 * Used as a tab holder for the config panels.
	 */
	private class TabPanel extends JPanel {
		private final Object content; 
		/**
		 * Setup new layout with content.
		 */
		public TabPanel(Object content) {
			// BorderLayout makes the added config panel fill its holder; the holder is not opaque,
			// so the tabbed pane background shows through.
			super(new BorderLayout());
			this.content = content;
			setOpaque(false);
		}
		public Object getContent() {
			return content;
		}
	}
}
