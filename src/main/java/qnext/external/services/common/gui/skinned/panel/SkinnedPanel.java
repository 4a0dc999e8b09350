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

	/** The panel's frame: its section's key prefix without the last dot, such as PLPHT.AlbumShare. */
	@Override
	public String getSkinId()
	{
		String prefix = createResources().getKeyPrefix();
		return prefix.substring(0, prefix.length() - 1);
	}

	@Override
	public String getSkinFile()
	{
		return createResources().getSkinFile();
	}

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
