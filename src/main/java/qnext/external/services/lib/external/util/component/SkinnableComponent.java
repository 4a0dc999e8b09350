package qnext.external.services.lib.external.util.component;

import qnext.external.services.common.gui.skin.SkinNode;

/**
 * A component of the settings that its skinned forms show: it moves its values into them
 * (enabled false) or takes them from them (true), for one form or for every one.
 */
public interface SkinnableComponent {
	void setEnabled(boolean enabled);

	void applySkin(boolean newSkin, SkinNode skin);
}
