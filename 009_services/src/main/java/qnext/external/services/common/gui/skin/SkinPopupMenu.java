package qnext.external.services.common.gui.skin;

import java.awt.Component;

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
		show(invoker, x, y);
	}

	public void showAt(JComponent invoker, int x, int y) {
		show(invoker, x, y);
	}
}
