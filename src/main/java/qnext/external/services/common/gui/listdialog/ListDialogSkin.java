package qnext.external.services.common.gui.listdialog;

import qnext.external.services.common.CommonService;
import qnext.external.services.common.ServiceBase;
import qnext.external.services.common.gui.skin.BaseSkin;

/**
 * Singleton for a ListDialog skin.
 */
class ListDialogSkin extends BaseSkin
{
    // the path for the label component
    public final String labelKey = getKeyPrefix() + "Label";
    // the path for the list component
    public final String listKey   = getKeyPrefix() + "List";

    /**
     * Created on first use by getInstance.
     */
    private static ListDialogSkin m_instance;
    /**
     * Private, so getInstance is the only way to create the skin.
     */
    private ListDialogSkin()
    {
        super(3);
    }
    
   
    /**
     * Retrieves the singleton object.
     * @return the ListDialogSkin object
     */
    static synchronized ListDialogSkin getInstance()
    {
        // The synchronized method makes this check and the creation one step, so concurrent
        // callers all receive one instance.
        if (null == m_instance)
        {
            m_instance = new ListDialogSkin();
        }
        return m_instance;
    }

    /**
     * Returns the resource provider for the list dialog.
     * @return the resource provider.
     */
    @Override
    protected ServiceBase getResourceProvider()
    {
        return CommonService.getInstance();
    }

    /**
     * Retrieves the extended name for the skin, used to create keys for this skin.
     * @return the name of the skin
     */
    @Override
    protected String getDialogName()
    {
        return "ListDialog";
    }
}
