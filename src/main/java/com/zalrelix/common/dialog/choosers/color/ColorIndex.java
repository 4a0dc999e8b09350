package com.zalrelix.common.dialog.choosers.color;

import com.zalrelix.skin.ComponentBounds;
import com.zalrelix.skin.FrameLabel;
import com.zalrelix.skin.InstanceLabel;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

import qnext.services.api.SkinAPI;

/**
 * A color index.  Allows the user to choose a color from a palette of predefined colors.
 *
 */
public class ColorIndex {
    /** The horizontal number of pixels between adjacent color indices. */
    private static final int SPACING = 2;

    /** The vertical number of pixels between adjacent color indices. */
    private static final int MARGIN = 3;

    /** Gets notified of color selection events in this color index. */
    private ColorIndexListener colorListener;


    /**
     * Creates a new <code>ColorIndex</code> and displays it inside a <code>JPanel</code>.
     *
     * @param api An instance of the <code>SkinAPI</code> service.
     * @param parent The parent <code>JPanel</code> for this <code>ColorIndex</code>.
     * @param colors The array of colors to use to populate the index.
     * @param columns The number of columns to display.
     */
    public ColorIndex(SkinAPI api, JPanel parent, final Color[] colors, int columns) {
        // A null or empty palette is rejected, since the row and size computations below divide by
        // the column count.
        if ((colors == null) || (colors.length==0))
            throw new IllegalArgumentException("Cannot display an empty palette.");

        //validate columns parm
        if ((columns < 1) || (columns > colors.length))
            columns = colors.length;

        //create the color indices
        int rows = 1 + (colors.length-1) / columns;

        //compute bounds expressions common to all indices
        String countX = "" + columns;
        // rows is a ceiling division: 10 colors in 4 columns gives 1 + 9/4 = 3 rows. A columns
        // value below 1 or above the palette size was already replaced by one full row.
        String countY = "" + rows;

        // Removes one 2-pixel gap per column plus one and divides the rest evenly, so 4 columns
        // take 10 pixels off the width. The 2 and 3 match SPACING and SPACING+1 in the position
        // expressions.
        String sizeX = "(Parent.Width-" + (2 * (columns + 1)) + ")/" + countX;
        String sizeY = "(Parent.Height-" + (3 * (rows + 1)) + ")/" + countY;

        //create the indices
        for (int i=0; i<colors.length; i++) {
            InstanceLabel index = api.getUtility().createTemplateLabel("Service.Font.Standard");

            //set the index's justification and text
            FrameLabel label = (FrameLabel)index.getFrameComponent();

            label.setJustification(2);
            // The label text is the same palette index later passed to colorSelected.
            index.setText(String.valueOf(i));

            //set the color and opacity of the index
            index.setBackground(colors[i]);
            // Opaque so the background color is actually painted as the sample.
            index.setOpaque(true);

            //keep the color sample within the bounds of the label
            label.setSkinBounded(true);

            //get component bounds instance and set bounds properties
            ComponentBounds bounds = index.getComponentBounds();

            //set the bounds expressions for this index
            bounds.setWidth(sizeX);
            bounds.setHeight(sizeY);
            // Column i % columns starts at (cell width + 2) * column + 2; with 20-pixel cells,
            // column 2 starts at x = 46.
            bounds.setX("(tag{this}.width+" + SPACING + ")*" + (i % columns) + "+" + SPACING);
            // Rows step by SPACING+1, which is the same 3 pixels as the top offset MARGIN; the row
            // is i / columns.
            bounds.setY("(tag{this}.height+" + (SPACING+1) + ")*" + (i / columns) + "+" + MARGIN);

            // Final copy of i for the click handler.
            final int selected = i;

            //add a mouse event listener
            index.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    // The listener is read at click time, so it may be set after construction.
                    // Clicks before that are ignored.
                    if (colorListener != null)
                        colorListener.colorSelected(colors[selected], selected);
                }
            });

            //add a 3D border to the index
            index.setBorder(new BevelBorder(BevelBorder.LOWERED, Color.LIGHT_GRAY, Color.GRAY));

            //add the color index to the parent panel
            parent.add(index);
        }
    }


    /**
     * Sets the <code>ColorIndexListener</code>.
     *
     * @param colorListener The new <code>ColorIndexListener</code>
     */
    public final void setColorIndexListener(ColorIndexListener colorListener) {
        this.colorListener = colorListener;
    }
}
