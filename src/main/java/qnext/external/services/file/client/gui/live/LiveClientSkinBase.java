package qnext.external.services.file.client.gui.live;

import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceSplitter;
import com.zalrelix.skin.InstanceTable;

import qnext.external.services.common.gui.skin.SkinToolbarBase;
import qnext.external.services.common.gui.table.cellselection.CellSelectionTable;

/**
 * Base class of the Client File Transfer LIVE skin
 */
public abstract class LiveClientSkinBase extends SkinToolbarBase
{
    // COMPONENTS
    protected InstanceSplitter mainSplitter;

    /**
     * These fields stay null until a subclass assigns them. LiveClientSkin does so in
     * initComponents, and the getters below return null before that.
     */
    protected InstanceSplitter localRemoteSplitter;
     
    /**
     * LiveClientSkin fills this with the table built by CellSelectionTable.create for the queue
     * panel.
     */
    protected InstanceTable queueTable;
    
    /**
     * The local and remote selection tables are built over the LocalTable and RemoteTable skin
     * tables.
     */
    protected CellSelectionTable localCellSelection;
    
    protected CellSelectionTable remoteCellSelection;

    protected InstanceImage logoImage;

    /**
     * @return Returns the mainSplitter.
     */
    public InstanceSplitter getMainSplitter()
    {
        return mainSplitter;
    }

    /**
     * @return Returns the localRemoteSplitter.
     */
    public InstanceSplitter getLocalRemoteSplitter()
    {
        return localRemoteSplitter;
    }

    /**
     * @return Returns the queueTable.
     */
    public InstanceTable getQueueTable()
    {
        return queueTable;
    }

    /**
     * @return Returns the localCellSelection.
     */
    public CellSelectionTable getLocalCellSelection()
    {
        return localCellSelection;
    }

    /**
     * @return Returns the remoteCellSelection.
     */
    public CellSelectionTable getRemoteCellSelection()
    {
        return remoteCellSelection;
    }

    
    /**
     * Returns Local ComboBox.
     * 
     * @return the local comboBox
     */
    public abstract InstanceComboBox getLocalComboBox(); 
    
    /**
     * Returns Remote ComboBox
     * 
     * @return the remote comboBox
     */
    public abstract InstanceComboBox getRemoteComboBox();
    
    /**
     * Local zone Up button
     * 
     * @return the local up button
     */
    public abstract InstanceButton getLocalUpButton();
    
    /**
     * Remote zone Up button
     * 
     * @return the remote up button
     */
    public abstract InstanceButton getRemoteUpButton();
        
}
