package qnext.external.services.irc.qnext.gui.qnext.common;

import qnext.external.services.common.gui.skin.SkinNode;

/**
 * A section of the IRC settings with the forms that show it: setEnabled(true) takes the values of
 * the section's forms into it, false shows its values in them again; applySkin does the same for
 * one form.
 */
public abstract class BaseConfiguration implements Cloneable {

	public abstract void setEnabled(boolean enabled);

	public abstract void applySkin(boolean newSkin, SkinNode skin);

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
