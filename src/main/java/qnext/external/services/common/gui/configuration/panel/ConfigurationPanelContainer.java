/*
 * Layout singleton holding the skin keys that ConfigurationPanel uses to find its wrapper panel,
 * title and info labels, hand image and separator.
 */
package qnext.external.services.common.gui.configuration.panel;

import qnext.external.services.common.CommonService;
import qnext.external.services.common.ServiceBase;
import qnext.external.services.common.gui.skinsupport.MenuItemBase;

/**
 *This class presents a product skin structure to store configuration panels.
 *
 */
public class ConfigurationPanelContainer extends MenuItemBase {

    /**
     * Protected, unlike its subclasses' constructors, so NoSubtitlePanelContainer and
     * SeparatedPanelContainer can extend it.
     */
    protected ConfigurationPanelContainer() {
        super(1);
    }

    static public synchronized ConfigurationPanelContainer getInstance() {
        if (null == instance) {
            instance = new ConfigurationPanelContainer();
        }
        return instance;
    }

    protected ServiceBase getServices() {
        return CommonService.getInstance();
    }

    protected String getSuffix() {
        return "ConfigurationPanelContainer";
    }

    /**
     * Built per instance through getDottedPrefix, so subclass singletons get their own copies of
     * these keys.
     */
    public final String wrapperKey = getDottedPrefix() + "Panel.Wrapper";
    public final String titleLabelKey = getDottedPrefix() + "Label.Title";
    public final String infoLabelKey = getDottedPrefix() + "Label.Info";
    public final String handKey = getDottedPrefix() + "Hand";
    public final String separatorKey = getDottedPrefix() + "Separator";

    static private ConfigurationPanelContainer instance = null;
}
