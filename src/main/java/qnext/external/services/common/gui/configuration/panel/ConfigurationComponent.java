package qnext.external.services.common.gui.configuration.panel;

import com.zalrelix.skin.Skin;

import javax.swing.ImageIcon;

import qnext.external.services.common.gui.skinsupport.MenuItemBase;
import qnext.external.services.common.gui.skinsupport.SkinPage;
import qnext.external.services.debug.Debug;
import qnext.external.services.debug.Debug.ErrorLevel;

/**
 *This class presents a skin product class to store tree
 *node data (title, icon, description)
 *
 */
public abstract class ConfigurationComponent extends SkinPage {

    /**
     * Field initializers run after the SkinPage constructor, so this reads the layout that
     * constructor left in skinLayout.
     */
    protected ConfigurationNodeBase config = (ConfigurationNodeBase)super.skinLayout;

    /**
     * Maps null, "" and "null" in any case (e.g. "NULL") to null; other text, including " ", is
     * returned unchanged.
     */
    static public String nullIfEmpty(String token) {
        if ((null == token) || (0 == token.length()) || token.equalsIgnoreCase("null")) {
            return null;
        }
        return token;
    }

    protected ConfigurationComponent() {
    }

    /**
     * The icon lookup has its own try block, so a failure in findImage does not stop the text
     * lookups. An icon failure is logged at WARN; a text lookup failure is logged only at TRACE.
     */
    protected void bindComponents() {
        super.bindComponents();
        try {
            icon = Skin.findImage(config.cfgTreeKey);
        } catch (Exception e) {
            Debug.logExceptionAt(e, ErrorLevel.WARN);
        }
        try {
            Skin skin = getSkinApi().getSkin();
            displayName = nullIfEmpty(skin.getProperty(config.displayNameKey));
            description = nullIfEmpty(skin.getProperty(config.descriptionKey));
            title = nullIfEmpty(skin.getProperty(config.titleKey));
        } catch (Exception e) {
            Debug.logExceptionAt(e, ErrorLevel.TRACE);
        }
    }

    public ImageIcon getIcon() {
        return icon;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Sends "true" or "false" as the state value.
     */
    protected void setBooleanState(String state, boolean value) {
        setStateValue(state, String.valueOf(value));
    }

    /**
     * Builds prefix + state + "=" + value, e.g. state "Open" and value "true" give
     * "<prefix>Open=true". A failure is logged at WARN and not rethrown.
     */
    protected void setStateValue(String state, String value) {

        String actionState = ((MenuItemBase)getLayoutItem()).getPrefix() + state + "=" + value;

        Skin skin = getSkinApi().getSkin();

        try {
            skin.performStateAction(actionState);
        } catch (Exception e) {
            Debug.log("Exception:" + e + e.getMessage() + "when try to fire state: " + actionState + ":",
                ErrorLevel.WARN, false);
            Debug.logExceptionAt(e, ErrorLevel.WARN);
        }
    }

    private ImageIcon icon;
    private String displayName;
    private String description;
    private String title;
}
