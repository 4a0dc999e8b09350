package qnext.external.services.file.configurator.sharing.view;

import com.zalrelix.skin.Skin;

import qnext.external.services.file.configurator.sharing.context.ConfigContext;

/**
 * The context of the shared folders page in the service's skin: its title bar links sit in the
 * page's action panel, and its button texts are the skin's texts of the page's menu items.
 */
public class DefaultConfigContext extends ConfigContext {

	private static final String LABEL_PREFIX = "FileShare.MenuItem.Config.";

	public Object getLabels() {
		return new ConfigLabels(text("FolderShare"), text("FolderUnshare"), text("Rename"));
	}

	private String text(String name) {
		String key = LABEL_PREFIX + name;
		Skin skin = (null != getSkinApi()) ? getSkinApi().getSkin() : getSkinManager().getSkin();
		String text = (null == skin) ? null : skin.findStringTableEntry(key, true);
		return (null == text) ? key : text;
	}
}
