package qnext.external.services.common.gui.panel;

import qnext.external.services.common.gui.configpanel.ConfigItemBase;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.common.gui.wizard.ConfigurationPanel;
import qnext.services.api.SkinAPI;

/**
 * A page of a service's configuration: it holds the skin, the page's title bar and the stored
 * configuration it edits, which init takes from the configuration set on the page. Its skin page
 * is the layout of the context a subclass gives it.
 */
public abstract class ConfigPanel extends ConfigurationPanel {

	protected SkinAPI skin;
	protected TitleBar titleBar;
	protected GuiConfiguration configStorage;
	private boolean modified;

	public ConfigPanel(SkinAPI skin) {
		super(skin);
		this.skin = skin;
	}

	/** The skin page: the layout of the page's context. */
	private void adoptModel() {
		if ((null == panelModel) && (null != context) && (context.getLayout() instanceof ConfigItemBase)) {
			panelModel = (ConfigItemBase) context.getLayout();
		}
	}

	@Override
	public String getName() {
		adoptModel();
		return super.getName();
	}

	@Override
	public SkinComponentBase getSkinLayout() {
		adoptModel();
		return super.getSkinLayout();
	}

	@Override
	public void init() throws Exception {
		adoptModel();
		if ((null != context) && (null == context.getSkinApi())) {
			context.setSkinApi(skin);
		}
		if (null != panelModel) {
			super.init();
		}
		configStorage = (null != guiConfig) ? guiConfig : getConfiguration();
	}

	/** True when the page shares its configuration with other pages; false here. */
	public boolean supportsSharing() {
		return false;
	}

	/** The page's weight among the pages; a page that is not complete throws. */
	public int getPriority() throws ConfigException {
		return 0;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public void dispose() {
		titleBar = null;
		configStorage = null;
	}
}
