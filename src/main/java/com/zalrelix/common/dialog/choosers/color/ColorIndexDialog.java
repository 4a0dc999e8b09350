package com.zalrelix.common.dialog.choosers.color;

import com.zalrelix.common.dialog.base.BasicSkinDialog;
import com.zalrelix.skin.InstancePanel;

import java.awt.Color;
import java.awt.Component;

import qnext.services.api.SkinAPI;

/**
 * A dialog box which enables the user to select a predefined color (from a palette of predefined
 * colors).
 *
 */
public class ColorIndexDialog extends BasicSkinDialog {
    /** The layout file for the color index dialog box. */
    private static final String LAYOUT_FILE = "color_index_dialog.xml";

    /** The panel ID for the color index dialog box. */
    private static final String PANEL_ID = "IDF_COLOR_INDEX_DIALOG";

    /**
     * Constructs a <code>ColorIndexDialog</code>.
     *
     * @param api An instance of the <code>SkinAPI</code> service
     * @param frame The parent of this <code>ColorIndexDialog</code>
     * @param colors The color list to display
     * @param maxColumns The maximum number of columns to use in displaying the palette
     * @param listener Gets notified of color selection events in this palette
     */
    public ColorIndexDialog(SkinAPI api, Component frame, final Color[] colors,
                            final int maxColumns, final ColorIndexListener listener) {
        super(api, frame, null, LAYOUT_FILE, PANEL_ID);

        //add color index to panel
        InstancePanel colorPanel =
            (InstancePanel)getSkinDialog().getSkinContentPane().findComponent(PANEL_ID + ".Panel.Palette");

        // maxColumns passes straight through. ColorIndex treats values below 1 or above the color
        // count as a single row and throws for a null or empty colors array.
        ColorIndex ci = new ColorIndex(api, colorPanel, colors, maxColumns);
        ci.setColorIndexListener(new ColorIndexListener() {
            public void colorSelected(Color color, int index) {
                // The listener is optional; the dialog hides after any pick, even when no one is
                // notified.
                if (listener != null)
                    listener.colorSelected(color, index);

                // Hidden after notifying, so the listener runs while the dialog is still showing.
                hide();
            }

        });
    }
}
