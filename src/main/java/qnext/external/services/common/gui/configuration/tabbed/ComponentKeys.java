package qnext.external.services.common.gui.configuration.tabbed;

import qnext.external.services.common.CommonService;
import qnext.external.services.common.ServiceBase;
import qnext.external.services.common.gui.skinsupport.MenuItemBase;

/**
 * Keys for the skin components to make a tabbed view.
 */
class ComponentKeys extends MenuItemBase {
	/**
	 * Key to the tabbed pane component.
	 */
	public final String tabKey = getDottedPrefix() + "Panel.Tab"; 
	/**
	 * Key to the container for the configuration panels.
	 */
	public final String containerKey = getDottedPrefix() + "Panel.ConfigPanelContainer";

	/**
	 * Key to the status label.
	 */
	public final String labelKey= getDottedPrefix() + "Label.Status";
	/**
	 * Key to the status text pane.
	 */
	public final String textPaneKey = getDottedPrefix() + "TextPane.Status";

	// Singleton
	private static ComponentKeys instance;
	/**
	 * Field initializers run after super(1) returns, so each key is computed once per instance
	 * from getDottedPrefix. With the single shared instance, every key string stays fixed.
	 */
	private ComponentKeys() {
		super(1);
	}
	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized ComponentKeys getInstance() {
		if(null == instance) {
			instance = new ComponentKeys();
		}
		return instance;
	}

	protected ServiceBase getServices()  {
		return CommonService.getInstance();
	}
	protected String getSuffix() {
		return "TabbedConfigurationDialog";
	}
}
