package qnext.external.services.common.gui.settings;

import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinWindow;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import qnext.external.services.common.gui.settings.form.FormContent;
import qnext.external.services.common.gui.settings.form.FormPanel;
import qnext.external.services.common.gui.settings.form.FormSkin;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.wizard.ConfigurationPanel;
import qnext.services.api.SkinAPI;

/**
 * A page of a service's configuration that shows one settings form. The subclass creates the form
 * (panel) and sets up its content; the settings it edits are given by setConfiguration and are
 * shown by applyConfig (update(false)) and read back by the configurator (update(true)). The
 * page's name, texts and image come from the form's skin section.
 */
public abstract class SettingsPage extends ConfigurationPanel
{
	protected FormPanel panel;
	protected FormContent content;
	private boolean built;

	public SettingsPage(SkinAPI modelAPI)
	{
		super(modelAPI);
	}

	public void setConfiguration(GuiConfiguration configuration)
	{
		setGuiConfiguration(configuration);
	}

	@Override
	public JPanel getPanel()
	{
		return panel;
	}

	/** Builds the form; the configurator has placed the panel in its window by then. */
	@Override
	public void init() throws Exception
	{
		if (false == built)
		{
			panel.build();
			built = true;
		}
	}

	@Override
	public boolean isReady()
	{
		return built;
	}

	@Override
	public void setLevel(int level)
	{
	}

	@Override
	public void refreshLayout()
	{
		panel.revalidate();
		panel.repaint();
	}

	/** The page's title in the skin, else the form's key prefix, so every page has a name. */
	@Override
	public String getName()
	{
		String title = property(panel.getFormSkin().getTitleKey());
		return (null == title) ? panel.getFormSkin().getKeyPrefix() : title;
	}

	@Override
	public String getAltName()
	{
		return getName();
	}

	@Override
	public String getTitle()
	{
		return getName();
	}

	@Override
	public String getSubtitle()
	{
		return getName();
	}

	@Override
	public String getDescription()
	{
		return property(panel.getFormSkin().getDescriptionKey());
	}

	@Override
	public String getHint()
	{
		return getDescription();
	}

	@Override
	public ImageIcon getIcon()
	{
		return Skin.findImage(panel.getFormSkin().getImageKey(), true);
	}

	@Override
	protected void releaseResources()
	{
		if (built)
		{
			skinApi.getUtility().removeChildTemplate(SkinWindow.getSkinFrame(panel), panel);
			built = false;
		}
	}

	private String property(String key)
	{
		String value = skinApi.getSkin().getProperty(key);
		return ((null == value) || (0 == value.length())) ? null : value;
	}
}
