package qnext.external.services.common.gui.listdialog;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceList;

import qnext.external.services.common.gui.skin.BaseSkin;
import qnext.external.services.common.gui.skin.SkinViewComponent;

/**
 * The view component for a ListDialog. Allows access
 * to the ListDialog's label and list components.
 */
class ListDialogView extends SkinViewComponent
{
    // the label component
    private InstanceLabel label;
    // the list component
    private InstanceList  list;


    /**
     * Retrieves the skin object for this view component.
     * @return the skin object
     */
    @Override
    protected BaseSkin getSkinDefinition()
    {
        return ListDialogSkin.getInstance();
    }

    /**
     * Initializes the label and list components.
     */
    @Override
    protected void initComponents()
    {
        // The base initialization runs before the label and list are looked up.
        super.initComponents();

        // m_skin must be a ListDialogSkin, or this cast throws ClassCastException.
        label = (InstanceLabel) findComponent(((ListDialogSkin) m_skin).labelKey);
        list = (InstanceList) findComponent(((ListDialogSkin) m_skin).listKey);
    }

    /**
     * Retrieves the list component.
     * @return the list component
     */
    InstanceList getList()
    {
        // Null until initComponents has run.
        return list;
    }

    /**
     * Retrieves the label component.
     * @return the label component
     */
    InstanceLabel getLabel()
    {
        return label;
    }
}
