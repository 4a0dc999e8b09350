/*
 * Builds the file transfer view from its skin and exposes its controls to callers. initComponents
 * looks up each control by the keys FileTransferSkin defines, keeps the buttons and the
 * auto-accept check box in one array indexed by the INDEX constants, and resets their sizes. It
 * then wraps the files table in a SkinTable with count and current-file columns, and loads the
 * file icon. The getters and repositionButton read from this array and these fields, so
 * initComponents must run before any of them.
 */
package qnext.external.services.common.gui.filetransfer;

import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.Skin;

import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

import qnext.external.services.common.gui.controls.table.SkinTable;
import qnext.external.services.common.gui.filetransfer.model.FileTransferTableModel;
import qnext.external.services.common.gui.skin.BaseSkin;
import qnext.external.services.common.gui.skin.SkinViewComponent;

public class FileTransferDialog extends SkinViewComponent
{
    public static final int INDEX_ADD = 0;
    public static final int INDEX_ACCEPT = 1;
    public static final int INDEX_REMOVE = 2;
    public static final int INDEX_PAUSE = 3;
    public static final int INDEX_VIEW = 4;
    public static final int INDEX_EXPLORE = 5;
    public static final int INDEX_OPTIONS = 6;
    public static final int INDEX_AUTO_ACCEPT = 7;
    public static final int INDEX_EXTRA = 8;

    private InstancePanel m_mainPanel = null;
    /**
     * Holds eight slots; initComponents fills indices 0 to 7, INDEX_ADD through INDEX_AUTO_ACCEPT,
     * and the getters cast each slot back to its control type.
     */
    private JComponent[] m_jcomponents = new JComponent[8];
    private AbstractButton m_closeButton = null;
    private InstanceTable m_filesTable = null;
    private ImageIcon m_icon = null;

    /**
     * Initializes the FileTransferDialog object.
     */
    @Override
    protected void initComponents()
    {
        setSkinMode(1);

        FileTransferSkin skin = (FileTransferSkin)m_skin;
        m_mainPanel = (InstancePanel)findComponent(skin.mainPanelKey);
        m_jcomponents[INDEX_REMOVE] = (InstanceButton)findComponent(skin.removeButtonKey);
        m_jcomponents[INDEX_PAUSE] = (InstanceButton)findComponent(skin.pauseButtonKey);
        m_jcomponents[INDEX_VIEW] = (InstanceButton)findComponent(skin.viewButtonKey);
        m_jcomponents[INDEX_EXPLORE] = (InstanceButton)findComponent(skin.exploreButtonKey);
        m_jcomponents[INDEX_OPTIONS] = (InstanceButton)findComponent(skin.optionsButtonKey);
        m_jcomponents[INDEX_ADD] = (InstanceButton)findComponent(skin.addButtonKey);
        m_jcomponents[INDEX_ACCEPT] = (InstanceButton)findComponent(skin.acceptButtonKey);
        m_jcomponents[INDEX_AUTO_ACCEPT] = (InstanceCheckBox)findComponent(skin.autoAcceptCheckBoxKey);
        // Runs only after every slot is assigned, so each control found by findComponent gets its
        // bounds reset.
        resetButtonSizes();

        m_filesTable = (InstanceTable)findComponent(skin.filesTableKey);
        // replaces the skin table with a wrapping table
        SkinTable wrappedTable = new SkinTable(getSkinApi(), m_filesTable);
        wrappedTable.addCountColumn();
        wrappedTable.addCurrentFileColumn();
        // From here on the field holds the wrapper, so getTable and setTableModel work on the
        // SkinTable and its added columns, not on the raw skin table.
        m_filesTable = wrappedTable;

        m_closeButton = (AbstractButton)findComponent(skin.closeButtonKey);

        // Kept for getIcon and getIcons; both return null before initComponents runs.
        m_icon = Skin.findImage(skin.fileIconKey);
    }

    public AbstractButton getRemoveButton()
    {
        return (AbstractButton)(m_jcomponents[INDEX_REMOVE]);
    }

    @Override
    protected BaseSkin getSkinDefinition()
    {
        return FileTransferSkin.getInstance();
    }

    /**
     * Performs the skin state action "flag=value" for this view.
     * @param flag the state flag name
     * @param value the flag value
     */
    public void setStateFlag(String flag, boolean value)
    {
        // Builds a key such as "paused=true" from flag "paused" and value true; the skin runs the
        // state action registered under that key for this view's instance name.
        String keyString = flag + "=" + value;
        getSkinApi().getSkin().performStateAction(getInstanceName(), keyString);
    }

    public AbstractButton getPauseButton()
    {
        return (AbstractButton)(m_jcomponents[INDEX_PAUSE]);
    }

    @Override
    public ImageIcon getIcon()
    {
        return m_icon;
    }

    public AbstractButton getViewButton()
    {
        return (AbstractButton)(m_jcomponents[INDEX_VIEW]);
    }

    public AbstractButton getExploreButton()
    {
        return (AbstractButton)(m_jcomponents[INDEX_EXPLORE]);
    }

    public AbstractButton getOptionsButton()
    {
        return (AbstractButton)(m_jcomponents[INDEX_OPTIONS]);
    }

    public void setTableModel(FileTransferTableModel dataModel)
    {
        m_filesTable.setModel(dataModel);
    }

    public AbstractButton getAcceptButton()
    {
        return (AbstractButton)(m_jcomponents[INDEX_ACCEPT]);
    }

    public InstanceCheckBox getAutoAcceptCheckBox()
    {
        // The cast through Object lets the compiler accept the JComponent-to-InstanceCheckBox
        // conversion whatever the declared types are; the runtime cast check still applies.
        return (InstanceCheckBox)(Object)(m_jcomponents[INDEX_AUTO_ACCEPT]);
    }

    public AbstractButton getCloseButton()
    {
        return m_closeButton;
    }

    public InstanceTable getTable()
    {
        return m_filesTable;
    }

    public InstancePanel getPanel()
    {
        return m_mainPanel;
    }

    public Vector getIcons()
    {
        // Creates a new one-element Vector on each call, so callers may change it without touching
        // this view.
        Vector icons = new Vector();
        icons.add(m_icon);
        return icons;
    }

    public void repositionButton(int whichButton)
    {
        // Any index outside 0 to 7 is ignored rather than throwing; for example, passing
        // INDEX_EXTRA (8) does nothing.
        if (whichButton < 0 || whichButton >= m_jcomponents.length)
        {
            return;
        }

        InstanceQuery originalJComponent = ((InstanceQuery)m_jcomponents[whichButton]);
        // Keeps the control's current X and Y from its frame bounds and passes "0" for both width
        // and height.
        setComponentBounds(originalJComponent, originalJComponent.getFrameComponent().getBounds().getX(), originalJComponent.getFrameComponent().getBounds().getY(), "0", "0");
    }

    private void resetButtonSizes()
    {
        for (int i = 0; i < m_jcomponents.length; i++)
        {
            // Skips empty slots, so a slot that holds no control is never cast or validated.
            if (m_jcomponents[i] != null)
            {
                InstanceQuery query = (InstanceQuery)m_jcomponents[i];
                query.getFrameComponent().getBounds().setWidth("-1");
                query.getFrameComponent().getBounds().setHeight("-1");
                // Calls validate so the new "-1" width and height are applied to the component's
                // layout.
                m_jcomponents[i].validate();
            }
        }
    }

    public AbstractButton getAddButton()
    {
        return (AbstractButton)(m_jcomponents[INDEX_ADD]);
    }
}
