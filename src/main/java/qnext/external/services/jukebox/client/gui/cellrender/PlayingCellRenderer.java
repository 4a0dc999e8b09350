/*
 * Wraps another table cell renderer so the song table shows the playing song in bold and recolours
 * each row's text. The wrapped renderer builds the cell first. This class then reads the row's
 * SongRow from the SongTableModel, compares its Duid with the playing Duid from the owning
 * KJBClientGui, and adjusts font and colour, but only when the cell is a JLabel.
 */
package qnext.external.services.jukebox.client.gui.cellrender;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.treemodel.TypeDataPair;
import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.common.gui.table.renderer.BaseCellRenderer;
import qnext.external.services.common.gui.table.cellselection.CellSelectionTable;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.songs.SongTableModel;
import qnext.external.services.jukebox.client.gui.songs.SongRow;

public class PlayingCellRenderer extends BaseCellRenderer {
    /**
     * All base rendering comes from this wrapped renderer; this class only adjusts its output.
     */
    private BaseCellRenderer delegate;

    public PlayingCellRenderer(BaseCellRenderer delegate) {
        super();
        this.delegate = delegate;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int column) {
        Component c = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // The table must be a CellSelectionTable whose model is a SongTableModel and whose owner
        // GUI is a KJBClientGui; otherwise these casts throw ClassCastException.
        SongTableModel model = (SongTableModel)table.getModel();
        SongRow songRow = (SongRow)model.getItemAt(row);
        TypeDataPair songData = (TypeDataPair)songRow.getData();
        KJBClientGui gui = (KJBClientGui)((CellSelectionTable) table).getOwnerGui();
        Duid playingUID = gui.getPlayingUid();

        // Show the currently playing song in bold
        if ((null != playingUID) && (true == playingUID.equals(songData.getDuid()))) {
            makeBold(c);
        }

        // Unavailable songs are shown in gray
        setTextColor(c, songRow.isSelected());
        return c;
    }

    private void makeBold(Component c) {
        if (c instanceof JLabel) {
            JLabel col = (JLabel)c;
            // The bold font is derived from the font the delegate set, so it keeps that font's
            // family and size.
            Font f = col.getFont();
            col.setFont(f.deriveFont(Font.BOLD));
        }
    }

    private void setTextColor(Component c, boolean available) {
        if (c instanceof JLabel) {
            JLabel col = (JLabel)c;
            if (true == available) {
                col.setForeground(SkinComponentBase.getStandardAttributes().getForeground());
            }
            else {
                col.setForeground(Color.GRAY);
            }
        }
    }

}
