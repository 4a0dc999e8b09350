/*
 * Swaps a table's selection background between two skin colors as focus changes: the accent color
 * while the table holds focus, the dimmed color after it loses focus.
 */
package qnext.external.services.file.common.gui.tableview;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTable;

import qnext.external.services.file.client.gui.live.LiveClientSkin;

/**
 * File Table focus listener implementation.
 */
public class TableFocusHandler extends FocusAdapter {

    private Color selectionBackground, unfocusedBackground;
    private JTable table;

    /* constructors */
    public TableFocusHandler(LiveClientSkin context, JTable table) {

        // Both colors are read once, when the handler is built, and are reused on every focus
        // event.
        this.selectionBackground = context.getAccentColor();
        this.unfocusedBackground = context.getDimmedColor();
        this.table = table;
    }

    @Override
    public void focusGained(FocusEvent e) {
        table.setSelectionBackground(selectionBackground);
    }

    @Override
    public void focusLost(FocusEvent e) {
        table.setSelectionBackground(unfocusedBackground);
    }
}
