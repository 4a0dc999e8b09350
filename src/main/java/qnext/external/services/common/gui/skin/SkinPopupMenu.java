package qnext.external.services.common.gui.skin;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import qnext.services.api.SkinAPI;

/**
 * A service's skinned popup menu: item i is shown when bit i of its flags is set, and the menu
 * pops up at a point of a component.
 */
public class SkinPopupMenu extends com.zalrelix.skin.SkinPopupMenu {

	protected final SkinAPI skinApi;
	protected final Component host;
	private int menuStyle;

	public SkinPopupMenu(SkinAPI skinApi) {
		this(skinApi, true);
	}

	/** lightWeight false makes the menu a heavyweight window, over native components. */
	public SkinPopupMenu(SkinAPI skinApi, boolean lightWeight) {
		this.skinApi = skinApi;
		this.host = null;
		setLightWeightPopupEnabled(lightWeight);
	}

	public SkinPopupMenu(Component host, boolean lightWeight) {
		this.skinApi = null;
		this.host = host;
		setLightWeightPopupEnabled(lightWeight);
	}

	public SkinAPI getSkinApi() {
		return skinApi;
	}

	public void setMenuStyle(int style) {
		menuStyle = style;
	}

	public int getMenuStyle() {
		return menuStyle;
	}

	/** Shows item i when bit i of flags is set, hides it otherwise. */
	public void setVisibleItems(int flags) {
		visibleItems = flags;
		for (int i = 0; i < getComponentCount() && i < 32; i++) {
			getComponent(i).setVisible(0 != (flags & (1 << i)));
		}
	}

	public void setFlags(int flags) {
		setVisibleItems(flags);
	}

	/** The bits of the items that are shown. */
	public int computeFlags() {
		int flags = 0;
		for (int i = 0; i < getComponentCount() && i < 32; i++) {
			if (getComponent(i).isVisible()) {
				flags |= 1 << i;
			}
		}
		return flags;
	}

	public void popup(Component invoker, int x, int y) {
		addItems();
		show(invoker, x, y);
	}

	public void showAt(JComponent invoker, int x, int y) {
		addItems();
		show(invoker, x, y);
	}

	/** The number of items of a menu that lists them by index; their bits follow the index. */
	protected int getItemCount() {
		return 0;
	}

	/** The text of item i, also its action command. */
	protected String getItemText(int index) {
		return null;
	}

	protected ActionListener getItemListener(int index) {
		return null;
	}

	/** Whether the item of that text stands out (in bold). */
	protected boolean isSpecialCommand(String command) {
		return false;
	}

	/** Adds the items getItemCount names, once, before the menu is first shown. */
	private void addItems() {
		if (getComponentCount() > 0 || getItemCount() == 0) {
			return;
		}
		for (int i = 0; i < getItemCount(); i++) {
			javax.swing.JMenuItem item = new javax.swing.JMenuItem(getItemText(i));
			item.setActionCommand(getItemText(i));
			item.addActionListener(getItemListener(i));
			if (isSpecialCommand(getItemText(i))) {
				item.setFont(item.getFont().deriveFont(java.awt.Font.BOLD));
			}
			item.setVisible(0 != (visibleItems & (1 << i)));
			add(item);
		}
	}

	private int visibleItems = -1;

	/** The bits of the items that setEnabledMask enables. */
	private int enabledMask = 0;

	/** The skin menu item key of item i of a menu that lists its items by key (buildMenu). */
	protected String getItemKey(int index) {
		return null;
	}

	/** The flags of the item of that key: the item is enabled when bit 0 is set. */
	protected int getItemFlags(String key) {
		return 1;
	}

	protected ActionListener createListener(int index) {
		return null;
	}

	protected boolean isItemHidden(String key) {
		return false;
	}

	/** Adds the keyed items, getItemCount of them, in the skin's look; the key is their command. */
	protected void buildMenu() {
		skinApi.getSkin().skinMenu.initializePopup(this);
		for (int i = 0; i < getItemCount(); i++) {
			String key = getItemKey(i);
			javax.swing.JMenuItem item = skinApi.getSkin().skinMenu.constructMenuItem(key, null, createListener(i), this, i);
			item.setActionCommand(key);
			item.setEnabled(0 != (getItemFlags(key) & 1));
			item.setVisible(false == isItemHidden(key));
		}
	}

	/** The number of items that build adds. */
	protected int itemCount() {
		return 0;
	}

	/** The skin menu item id of item i; its text is the skin's string of that id. */
	protected String itemLabel(int index) {
		return null;
	}

	/** The listener of item i's actions. */
	protected ActionListener itemListener(int index) {
		return null;
	}

	/** Whether the item of the label is enabled: its bit of the enabled mask. */
	protected boolean isItemEnabled(String label) {
		for (int i = 0; i < itemCount(); i++) {
			if (label.equals(itemLabel(i))) {
				return 0 != (enabledMask & (1 << i));
			}
		}
		return false;
	}

	/** Adds the items itemCount names, in the skin's look; item i has the menu item id i. */
	protected void build() {
		skinApi.getSkin().skinMenu.initializePopup(this);
		for (int i = 0; i < itemCount(); i++) {
			skinApi.getSkin().skinMenu.constructMenuItem(itemLabel(i), null, itemListener(i), this, i);
		}
	}

	/** Checks item i when bit i of mask is set, unchecks it otherwise. */
	public void setCheckedMask(int mask) {
		for (int i = 0; i < getComponentCount() && i < 32; i++) {
			if (getComponent(i) instanceof AbstractButton) {
				((AbstractButton) getComponent(i)).setSelected(0 != (mask & (1 << i)));
			}
		}
	}

	/** Enables each item that isItemEnabled allows with this mask. */
	public void setEnabledMask(int mask) {
		enabledMask = mask;
		for (int i = 0; i < getComponentCount() && i < itemCount(); i++) {
			getComponent(i).setEnabled(isItemEnabled(itemLabel(i)));
		}
	}
}
