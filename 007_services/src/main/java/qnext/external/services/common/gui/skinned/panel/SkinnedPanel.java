package qnext.external.services.common.gui.skinned.panel;

import com.zalrelix.skin.Skin;

import qnext.external.services.common.gui.skin.AbstractSkin;
import qnext.external.services.common.gui.skin.SkinResource;

/**
 * A skin layout under the names its panels use: the layout's resource keys come from
 * createResources(), and bindSkin() looks the components up (AbstractSkin's initComponents).
 */
public abstract class SkinnedPanel extends AbstractSkin
{
	/** The keys of the panel's components, set from createResources() before bindSkin() runs. */
	protected SkinResource resources;

	protected abstract SkinResource createResources();

	/** True for a panel that lays its components out itself. */
	public abstract boolean isCustomLayout();

	@Override
	protected void initComponents()
	{
		resources = createResources();
		bindSkin();
	}

	/** Looks the panel's components up; subclasses call it first. */
	protected void bindSkin()
	{
		super.initComponents();
	}

	/** The skin the panel's window is drawn with. */
	public Skin getSkin()
	{
		return getSkinContext().getSkin();
	}

	protected String getSkinFolder()
	{
		return getSkinPath();
	}

	/** Sets the option as a state of the window when its value changes; true when it did. */
	protected boolean putOption(String key, String value)
	{
		return setSkinProperty(key, value);
	}

	/** Applies the options set to the window. */
	protected void applyChanges()
	{
		refreshView();
	}
}
