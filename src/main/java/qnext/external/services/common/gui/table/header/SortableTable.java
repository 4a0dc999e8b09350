/*
 * A selection table whose header sorts on click. Construction builds one AlignedCellRenderer from
 * the skin and makes it the header's default renderer. The same renderer is shared with a
 * HeaderClickHandler registered as the header's mouse listener, so the sort state the handler
 * changes is what the header draws. destroy removes that listener once and then hands off to the
 * superclass.
 */
package qnext.external.services.common.gui.table.header;

import com.zalrelix.skin.ComponentTable;
import com.zalrelix.skin.FrameTable;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinFrame;

import java.awt.Insets;

import javax.swing.table.JTableHeader;

import qnext.external.services.common.gui.skin.SkinPanelBase;
import qnext.external.services.common.gui.table.AlignedCellRenderer;
import qnext.external.services.common.gui.table.cellselection.CellSelectionTable;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.services.api.SkinAPI;

public class SortableTable extends CellSelectionTable implements Destroyable  {
    
    // ivars
    private SkinPanelBase skin;
    private HeaderClickHandler headerHandler;
    private AlignedCellRenderer headerModel;
    // 0 = alive, 1 = destroying
    private int destroyState = 0;
    
    public SortableTable(SkinFrame frame, ComponentTable table, 
            FrameTable frameTable, Insets pad, SkinPanelBase skin) {
        super(frame, table, frameTable, pad);
        this.skin = skin;
        // The skin field has to be set before initHeader because the renderer is built from it,
        // and both constructors keep that order.
        initHeader();
    }
    
    public SortableTable(SkinAPI skinAPI, InstanceTable table, SkinPanelBase theSkin) {
        super(skinAPI, table);
        skin = theSkin;
        initHeader();
    }
    
    /**
     * Only replaces the field, so the header renderer keeps the skin it was built with.
     */
    public void setSkin(SkinPanelBase skin) {
        this.skin = skin;
    }

    public SkinPanelBase getSkin() {
        return skin;
    }
    
    private void initHeader() {
        JTableHeader thisHeader = getTableHeader();
        headerModel = new AlignedCellRenderer(skin);
        headerHandler = new HeaderClickHandler(thisHeader, headerModel);
        thisHeader.addMouseListener(headerHandler);
        thisHeader.setDefaultRenderer(headerModel);
    }
    
    // sets the alignment of a header column
    public void sortByColumns(int column, int alignment) {
        headerModel.setAlignment(column, alignment);
    }

    public HeaderClickHandler getHeaderHandler() {
        return headerHandler;
    }
    
    @Override
    public void destroy() {
        // The outer check skips the lock once destroy has started. The inner check, under the
        // lock, lets only one caller move the state from 0 to 1 and go on to clean up.
        if (destroyState == 0) {
            synchronized(this) {
                if (destroyState == 0) {
                    // start cleanup
                    destroyState = 1;
                } else {
                    return;
                }
            }
        }
        else if (destroyState == 1) {
            return;
        }

        // clean up
        getTableHeader().removeMouseListener(headerHandler);
                
        super.destroy();
    }
}
