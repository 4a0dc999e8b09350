package qnext.external.services.file.configurator.sharing.view;

import com.zalrelix.skin.InstanceQuery;

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.gui.configpanel.ConfigItemBase;
import qnext.external.services.common.gui.configpanel.ConfigPanelKeys;
import qnext.external.services.common.gui.skin.MenuSkin;
import qnext.external.services.file.common.FileShareConfig;
import qnext.external.services.file.configurator.sharing.context.ConfigContext;

/**
 * The skin page of the shared folders page: the frame FileShare.Config of the service's config.xml,
 * realized in the page's panel of the properties window or as the page of the new-zone wizard. Its
 * context finds the page's components through it, and hears when the page is there.
 */
public class SharedFoldersPage extends ConfigItemBase {

	public static final String FRAME = "FileShare.Config";

	private final ConfigContext owner;

	public SharedFoldersPage(ConfigContext owner) {
		this.owner = owner;
	}

	@Override
	protected MenuSkin createState() {
		return new ConfigPanelKeys() {
			@Override
			protected ServiceConstants getServiceConstants() {
				return FileShareConfig.getInstance();
			}

			@Override
			protected String getSectionName() {
				return "Config";
			}
		};
	}

	/** The frame of the page, which also names the page among the configuration's pages. */
	@Override
	public String getDescription() {
		return FRAME;
	}

	/** The folder of the skin file, in the service's jar. */
	@Override
	public String getTitle() {
		return "qnext/external/services/file";
	}

	@Override
	public String getTitleKey() {
		return "config.xml";
	}

	@Override
	protected void onInitialized() {
		super.onInitialized();
		owner.pageRealized();
	}

	/** The component of the page with that id (FileShare.Config.tag); null before the page is there. */
	public InstanceQuery find(String id) {
		return (null == getSkinFrame()) ? null : findComponent2(id);
	}
}
