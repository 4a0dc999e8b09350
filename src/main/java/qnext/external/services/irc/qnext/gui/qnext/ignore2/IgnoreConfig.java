/*
 * Singleton form configuration for the ignore dialog, created on the first call to the
 * synchronized getInstance. Its two key fields are built once from getKeyPrefix plus a fixed
 * suffix, while the skin comes from IrcConfig under the name Ignore.
 */
package qnext.external.services.irc.qnext.gui.qnext.ignore2;

import qnext.external.services.common.ServiceBase;
import qnext.external.services.common.gui.form.base.FormConfig;
import qnext.external.services.irc.qnext.config2.IrcConfig;

public class IgnoreConfig extends FormConfig {
	private static IgnoreConfig instance;

	public final String ignoreCheckBoxEnable;
	public final String ignoreTableIgnore;

	public static final String IGNORE_CHECKBOX_SELECTED = "IgnoreCheckboxSelected";
	public static final String TABLE_ITEM_SELECTED = "TableItemSelected";

	private IgnoreConfig() {
		ignoreCheckBoxEnable = getKeyPrefix() + "CheckBox.Enable";
		ignoreTableIgnore = getKeyPrefix() + "Table.Ignore";

	}

	public static synchronized IgnoreConfig getInstance() {
		if (null == instance) {
			instance = new IgnoreConfig();
		}
		return instance;
	}

	@Override
	protected ServiceBase getSkin() {
		return IrcConfig.getInstance();
	}

	@Override
	protected String getSkinName() {
		return "Ignore";
	}
}
