package qnext.external.services.common.gui.listdialog;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameListener;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import qnext.external.services.common.gui.skin.SkinComponent;
import qnext.external.services.common.gui.skin.SkinDialogComponent;
import qnext.external.services.common.gui.skin.SkinHandler;
import qnext.external.services.common.gui.skin.SkinThreads;
import qnext.services.api.SkinAPI;

/**
 * The ListDialog component.
 * It shows a list of items with OK and Cancel actions.
 * OK returns the selected items, Cancel returns no selection.
 * The parent dialog is disabled while the list dialog is shown.
 */
public class ListDialog extends SkinDialogComponent implements SkinComponent
{
    // the List UI Component
    private InstanceList list;

    // the Label UI Component
    private InstanceLabel label;

    // the selected items in the list
    private Object[] selectedValues;

    // the list content
    private Object[] listData;

    // Listeners
    private MouseAdapter mouseListener;
    private SkinFrameListener frameListener;

    // the callback component
    private SkinComponent callback;

    private SkinDialog dialog;

    // true while the dialog is being hidden after a double click was accepted as OK
    private boolean hiddenByOk;

    /**
     * Constructs a ListDialog object.
     * @param skinAPI the skin API
     * @param dialog the parent dialog
     * @param callback the component notified on OK and Cancel
     */
    public ListDialog(SkinAPI skinAPI, SkinDialog dialog, SkinComponent callback)
    {
        this.dialog = dialog;
        // creates the viewing component
        m_viewComp = new ListDialogView().createContainer();
        m_viewComp.setSkinApi(skinAPI);
        // dialog must be non-null; its frame becomes the parent of this view.
        m_viewComp.setParentFrame(dialog.getFrame());

        // creates the handler component
        SkinHandler handler = new ListDialogActions();
        // The handler sends events to this object, which re-enables the parent and then forwards
        // them to callback.
        this.callback = callback;
        handler.setTarget(this);
        m_viewComp.setHandler(handler);

        initListeners();
    }

    /**
     * Builds the view first, because the list and label are read from the view only after build(),
     * and the mouse listener needs the list.
     */
    protected void initListeners() {
        // initializes the view
        m_viewComp.getView().build();

        // Installs the FrameListener
        frameListener = new SkinFrameListener()
        {
            public void windowShow()
            {
            }

            public void windowShown()
            {
            }

            public void windowHide()
            {
            }

            public void windowHidden()
            {
                // Hiding the window, other than after a double click accepted as OK, counts as
                // Cancel: the parent is re-enabled, the selection is cleared and the callback is told.
                if (hiddenByOk)
                {
                    hiddenByOk = false;
                    return;
                }
                onCancel();
            }
        };
        m_viewComp.getSkinFrame().addSkinFrameListener(frameListener);

        // gets the handles to the UI components
        list = ((ListDialogView) m_viewComp.getView()).getList();
        label = ((ListDialogView) m_viewComp.getView()).getLabel();
        // Adds a Mouse Listener
        mouseListener = new MouseAdapter()
        {
            public void mouseClicked(MouseEvent event)
            {
                // response on double click
                if (event.getClickCount() == 2)
                {
                    // A double click acts as OK and then hides the dialog.
                    onOk();
                    hiddenByOk = true;
                    setDialogVisible(false);
                }
            }
        };
        list.addMouseListener(mouseListener);
    }

    /**
     * Sets the dialog title.
     * @param title the title
     */
    public void setDialogTitle(String title)
    {
        m_viewComp.getSkinFrame().getSkinContentPane().setTitle(title);
    }

    /**
     * Sets the size of the dialog.
     * @param size the size of the dialog, specified as a width and height.
     */
    public void setDialogSize(Dimension size)
    {
        if (size != null)
        {
            Rectangle bounds = m_viewComp.getParentComponent().getBounds();

            // Centers the dialog over the parent. For example, parent x 100 and width 800 with a
            // dialog width of 400 gives 100 + (800 - 400) / 2 = 300. A dialog wider than the
            // parent starts left of it.
            int x = (int)(bounds.getX() + (bounds.getWidth() - size.getWidth()) / 2);
            int y = (int)(bounds.getY() + (bounds.getHeight() - size.getHeight()) / 2);

            ((SkinDialog)m_viewComp.getSkinFrame()).setBounds(x, y, (int)size.getWidth(), (int)size.getHeight());
        }
    }

    /**
     * Specifies whether the dialog can be resized.
     * @param minSize dialog's minimum size
     * @param maxSize dialog's maximum size
     * @param canBeResized true if the dialog can be resized.
     */
    public void setSizeLimits(Dimension minSize, Dimension maxSize, boolean canBeResized)
    {
        // Both limits are required. If either one is null, nothing changes, not even the resizable
        // flag.
        if (minSize != null && maxSize != null)
        {
            m_viewComp.getSkinFrame().getSkinContentPane().setSizeable(
                    canBeResized,
                    (int)minSize.getWidth(),
                    (int)minSize.getHeight(),
                    (int)maxSize.getWidth(),
                    (int)maxSize.getHeight());
            ((SkinDialog)m_viewComp.getSkinFrame()).setResizable(canBeResized);
        }
    }

    /**
     * Sets the message displayed on the label.
     * @param message the message
     */
    public void setMessage(String message)
    {
        updateLabel(message);
    }

    /**
     * Sets the items that should be displayed in list.
     * @param items the items to display
     */
    public void setItems(Object[] items)
    {
        // The array is kept by reference and reaches the list only on the next show(), so changes
        // made before then are shown.
        listData = items;
    }

    /**
     * Shows the dialog.
     */
    public void show()
    {
        // sets the list content and displays
        // the dialog
        list.setListData(listData);
        // The parent stays disabled until onOk or onCancel re-enables it.
        dialog.setEnabled(false);
        hiddenByOk = false;
        setDialogVisible(true);
    }

    /**
     * Called when the dialog is opened.
     */
    public void onOpened()
    {
    }

    /**
     * Called when Ok button clicked. Notifies the callback.
     */
    public void onOk()
    {
        // re-enables the parent, stores the selected values
        // and notifies the callback
        dialog.setEnabled(true);
        // The selection is captured before the callback runs, so the callback can read it through
        // getSelectedValues.
        selectedValues = list.getSelectedValues();
        callback.onOk();
    }

    /**
     * Called when Cancel button clicked.
     */
    public void onCancel()
    {
        dialog.setEnabled(true);
        // no selected values are returned
        selectedValues = null;
        // selectedValues is already null here, so getSelectedValues returns null inside the
        // callback.
        callback.onCancel();
    }

    /**
     * Gets the selected values of the list
     * @return the selected values
     */
    public Object[] getSelectedValues()
    {
        return selectedValues;
    }

    @Override
    public void dispose()
    {
        // Listener removal and list clearing are passed as a Runnable to SkinThreads.invokeLater,
        // while super.dispose() is called directly below.
        SkinThreads.invokeLater(new Runnable()
        {
            public void run()
            {
                m_viewComp.getSkinFrame().removeSkinFrameListener(frameListener);
                list.removeMouseListener(mouseListener);
                list.setListData(new Object[0]);
            }
        });

        super.dispose();
    }

    /**
     *
     * @return the list component
     */
    protected InstanceList getListComponent()
    {
        return list;
    }

    /**
     *
     * @return the label component
     */
    protected InstanceLabel getLabelComponent()
    {
        return label;
    }

    /**
     * Updates the text in the label
     * @param text the text
     */
    protected void updateLabel(String text)
    {
        // Null text does not clear the label; it keeps its current text and only its bounds are
        // reset.
        if (null != text)
            label.setText(text);
        else
        {
            // automatically resizes the label
            label.getComponentBounds().setWidth("-1");
            label.getComponentBounds().setHeight("-1");
        }
    }

}
