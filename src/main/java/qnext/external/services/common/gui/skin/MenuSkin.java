/*
 * Builds the lookup keys a service skin uses. The constructor picks the small, medium or large
 * prefix from the subclass's ServiceConstants and appends getSkinName() to form the base key. It
 * also stores the base key plus a dot as the prefix, and a menu item key. getSkinProvider and
 * getSkinName run inside this constructor, before subclass fields are initialized.
 */
package qnext.external.services.common.gui.skin;

import qnext.external.services.common.ServiceConstants;

/**
 * Sub-class this "MenuSkin" to provide information for look-up by string-key on
 * a particular Service.
 * 
 */
public abstract class MenuSkin extends SkinBase
{

    public static final int TYPE_SMALL = 1;

    public static final int TYPE_MEDIUM = 2;

    public static final int TYPE_LARGE = 3;

    private static final String MENU_ITEM_PREFIX = "MenuItem.";

    private final int skinType;

    private final String baseKey;

    private final String prefixKey;

    private final String menuItemKey;

    protected MenuSkin(int type)
    {
        skinType = type;
        // Any type other than TYPE_MEDIUM or TYPE_SMALL, including TYPE_LARGE, falls to the large
        // prefix.
        if (TYPE_MEDIUM == skinType)
        {
            baseKey = getSkinProvider().getMediumSkinPrefix() + getSkinName();
        }
        else if (TYPE_SMALL == skinType)
        {
            baseKey = getSkinProvider().getSmallSkinPrefix() + getSkinName();
        }
        else
        {
            baseKey = getSkinProvider().getLargeSkinPrefix() + getSkinName();
        }
        prefixKey = baseKey + ".";
        // This key does not depend on skin type: it is the menu prefix, a dot, then MenuItem.
        menuItemKey = getSkinProvider().getMenuSkinPrefix() + "." + MENU_ITEM_PREFIX;
    }

    protected abstract ServiceConstants getSkinProvider();

    protected String getSkinName()
    {
        return "";
    }

    public int getSkinType()
    {
        return skinType;
    }

    public String getBaseKey()
    {
        return baseKey;
    }

    public String getPrefix()
    {
        return prefixKey;
    }

    protected String getMenuItemKey()
    {
        return menuItemKey;
    }

}
