package qnext.external.services.common.gui.configuration.panel;

import qnext.external.services.common.gui.skinsupport.MenuItemBase;

/**
 *This class presents a product skin structure to store configuration
 *panel info (display name, description, title, tree icon).
 *
 */
public abstract class ConfigurationNodeBase extends MenuItemBase {

    /**
     * These keys are built during base initialization; a subclass getSuffix must not read subclass
     * fields.
     */
    public final String descriptionKey = getDottedPrefix() + "Description";
    public final String titleKey = getDottedPrefix() + "Title";
    public final String displayNameKey = getDottedPrefix() + "DisplayName";
    /**
     * Uses the item prefix rather than the dotted prefix.
     */
    public final String cfgTreeKey = getItemPrefix() + "CfgTree." + getSuffix();

    protected ConfigurationNodeBase() {
        super(1);
    }
}
