package qnext.external.services.common.gui.skin;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import qnext.services.api.SkinAPI;

/**
 * Builds one skin component per named item and hands each the action listener of its index.
 * The components list is indexed like the items, so a state bit i stands for components.get(i).
 */
public abstract class SkinController {

	/** The skin interface of the service the components are built with. */
	protected SkinAPI skinAPI;

	/** The built components, in item order. */
	protected List components = new ArrayList();

	protected abstract int getItemCount();

	protected abstract String getItemName(int index);

	/** Creates the component of one item. */
	protected abstract JComponent createComponent(String itemName);

	/** Shows the components whose bit is set in the state. */
	public abstract void applyState(int state);

	/** The action listener of the item at the index; null leaves the item without one. */
	protected ActionListener getListener(int index) {
		return null;
	}

	/** Creates the components of every item, replacing those built before. */
	protected void initialize() {
		components.clear();
		for (int i = 0; i < getItemCount(); i++) {
			JComponent component = createComponent(getItemName(i));
			ActionListener listener = getListener(i);
			if ((null != listener) && (component instanceof AbstractButton)) {
				((AbstractButton) component).addActionListener(listener);
			}
			components.add(component);
		}
	}
}
