package com.zalrelix.common.dialog.choosers.color;

import com.zalrelix.common.dialog.choosers.base.BasicChooser;
import com.zalrelix.common.dialog.util.ByteDocumentFilter;
import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;

import qnext.services.api.SkinAPI;

/**
 * A color picker component, with hue/saturation and luminance selectors and red, green, and blue
 * value fields.
 *
 */
public class ColorChooser extends BasicChooser {
    /** The layout file for the color chooser panel. */
    private static final String LAYOUT_FILE = "color_chooser_panel.xml";

    /** The ID of the color chooser panel. */
    private static final String PANEL_ID = "IDF_COLOR_CHOOSER_PANEL";

    /** Listens for events from the pickers, the text fields and their documents. */
    private final ChooserEventHandler listener = new ChooserEventHandler();

    /** The hue-saturation picker. */
    private final HueSatPicker huePicker;

    /** The luminance slider. */
    private final LuminanceSlider lumSlider;

    /** The panel that displays the selected color. */
    protected final InstancePanel samplePanel;

    /** Provides a display and entry point for manually setting the hue component of the color. */
    protected final InstanceTextField hueField;

    /** Provides a display and entry point for manually setting the saturation component
        of the color. */
    protected final InstanceTextField satField;

    /** Provides a display and entry point for manually setting the luminance component of the
        color. */
    protected final InstanceTextField lumField;

    /** Provides a display and entry point for manually setting the red component of the color. */
    protected final InstanceTextField redField;

    /** Provides a display and entry point for manually setting the green component of the color. */
    protected final InstanceTextField greenField;

    /** Provides a display and entry point for manually setting the blue component of the color. */
    protected final InstanceTextField blueField;

    /** Restricts field entries to the valid range of values. */
    private final ByteDocumentFilter documentFilter = new ByteDocumentFilter();

    /**
     * Constructor which creates a hue-saturation picker, luminance slider, and RGB text fields.
     *
     * @param api An instance of the <code>SkinAPI</code> service
     * @param root The panel in which this chooser is displayed
     * @param initialColor The initial selected color.
     */
    public ColorChooser(SkinAPI api, JPanel root, Color initialColor) {
        super(api, root);

        // Loads the layout under PANEL_ID. Every findComponent lookup below depends on it, so it
        // has to come first.
        loadFrame(PANEL_ID, LAYOUT_FILE, listener);

        //hue / saturation chooser
        InstancePanel chooser = (InstancePanel)findComponent(PANEL_ID, "Panel.HueSat");
        huePicker = new HueSatPicker(api, chooser);
        // The same handler serves both pickers. stateChanged tells them apart by the event source.
        huePicker.addChangeListener(listener);

        //luminance chooser
        InstancePanel luminance = (InstancePanel)findComponent(PANEL_ID, "Panel.Lum");
        lumSlider = new LuminanceSlider(api, luminance);
        lumSlider.addChangeListener(listener);

        //current color display panel
        samplePanel = (InstancePanel)findComponent(PANEL_ID, "Panel.Sample");

        //get hue / saturation / luminance text fields and install filters
        hueField = (InstanceTextField)findComponent(PANEL_ID, "TextField.Hue");
        ((AbstractDocument)hueField.getDocument()).setDocumentFilter(documentFilter);
        // All six documents share this one documentFilter instance, so removeUpdate asks that
        // shared instance whether a replace is under way, whichever field fired.
        satField = (InstanceTextField)findComponent(PANEL_ID, "TextField.Sat");
        ((AbstractDocument)satField.getDocument()).setDocumentFilter(documentFilter);
        lumField = (InstanceTextField)findComponent(PANEL_ID, "TextField.Lum");
        ((AbstractDocument)lumField.getDocument()).setDocumentFilter(documentFilter);

        //get RGB text fields and install filters
        redField = (InstanceTextField)findComponent(PANEL_ID, "TextField.Red");
        ((AbstractDocument)redField.getDocument()).setDocumentFilter(documentFilter);
        greenField = (InstanceTextField)findComponent(PANEL_ID, "TextField.Green");
        ((AbstractDocument)greenField.getDocument()).setDocumentFilter(documentFilter);
        blueField = (InstanceTextField)findComponent(PANEL_ID, "TextField.Blue");
        ((AbstractDocument)blueField.getDocument()).setDocumentFilter(documentFilter);

        //attach listeners to document
        hueField.getDocument().addDocumentListener(listener);
        satField.getDocument().addDocumentListener(listener);
        lumField.getDocument().addDocumentListener(listener);

        redField.getDocument().addDocumentListener(listener);
        greenField.getDocument().addDocumentListener(listener);
        blueField.getDocument().addDocumentListener(listener);

        //attach listeners to text fields
        hueField.addKeyListener(listener);
        // Every field gets the key listener, so Enter confirms from any of them.
        satField.addKeyListener(listener);
        lumField.addKeyListener(listener);

        redField.addKeyListener(listener);
        greenField.addKeyListener(listener);
        blueField.addKeyListener(listener);

        //initialize selected color
        setSelectedColor(initialColor);
    }


    /**
     * Converts a floating-point fraction of the maximum color component value to an equivalent int
     * value.
     *
     * @param fraction The fraction of the maximum color component value to convert to an int.
     *
     * @return The integer value equivalent to the fraction.
     */
    private String toFieldText(float fraction) {
        // Scales a 0..1 fraction to the 0..255 field range, rounding to nearest: 0.5 gives
        // Math.round(127.5) = 128.
        return String.valueOf(Math.round(255 * fraction));
    }

    /**
     * Safely parses an integer value from a string.  If the string contains an invalid value,
     * no error is thrown, rather we print the stack trace and return 0.
     *
     * @param str The string to parse.
     *
     * @return The int value represented by the string, or 0 if the string is invalid.
     */
    private int parseIntSafe(String str) {
        // Any text Integer.parseInt rejects yields 0 after the stack trace is printed. A partly
        // edited field therefore drives its component to 0 rather than throwing out of the
        // document listener.
        try {
            return Integer.parseInt(str);
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
            //invalid values just revert to 0
        }

        return 0;
    }

    /**
     * Converts an integer value to an equivalent floating-point fraction of the maximum color
     * component value.
     *
     * @param str A String representing an integer value to convert to a float.
     *
     * @return The floating-point fraction equivalent of the parsed value.
     */
    private float parseFraction(String str) {
        // Inverse of toFieldText: 128 gives 128/255, about 0.502. No clamping is done here; field
        // values are limited only by the installed documentFilter.
        return parseIntSafe(str) / 255F;
    }

    /**
     * Returns the currently-selected color.
     *
     * @return The currently-selected color.
     */
    public Color getSelectedColor() {
        // The sample panel background is the only stored copy of the selection; stateChanged
        // rewrites it on every picker change.
        return samplePanel.getBackground();
    }

    /**
     * Sets the selected color to the specified color.
     *
     * @param color The color to select.
     */
    public final void setSelectedColor(final Color color) {
        // Nothing is set directly here. The sample, the fields and the selection event all follow
        // from the pickers' change notifications to the listener. hsl holds hue, saturation and
        // luminance, which the pickers take as 0..1 fractions.
        float[] hsl = GradientPicker.rgbToHsl(color.getRed(),
                                          color.getGreen(),
                                          color.getBlue());
        // Order matters. On a hue-picker event, stateChanged copies hue and saturation into
        // lumSlider, and lumSlider.getColor uses them, so they must be in place before the
        // luminance is set.
        huePicker.setHueSaturation(hsl[0], hsl[1]);
        lumSlider.setLuminance(hsl[2]);
    }


    /**
     * Sets the text in the given text field to the given text string.
     *
     * @param field The text field whose text is to be set.
     * @param text  The text to set.
     */
    private void setFieldText(InstanceTextField field, String text) {
        // The listener is detached while the text is set. Otherwise this programmatic update would
        // come back through changedUpdate and push the rounded value into the pickers again.
        field.getDocument().removeDocumentListener(listener);
        field.setText(text);
        field.getDocument().addDocumentListener(listener);
    }

    /**
     * Listens for changes in the hue-saturation picker, the luminance slider and the text fields.
     *
     */
    private class ChooserEventHandler
        extends KeyAdapter
        implements ApplicationCallback, ChangeListener, DocumentListener {
        /**
         * Signifies that we are updating one or more fields for R, G, or B.
         */
        boolean rgbUpdating;

        /**
         * Signifies that we are updating one or more fields for H, S, or L.
         */
        boolean hsUpdating;

        /*
         * (non-Javadoc)
         * @see com.zalrelix.skin.ApplicationCallback#parseAction(com.zalrelix.skin.InstanceQuery,
         * java.lang.String[], int)
         */
        public void parseAction(InstanceQuery query, String[] params, int count) {
            //no special handling needed
        }

        /**
         * Updates the <code>ColorChooser</code> color samples when the user adjusts the hue,
         * saturation or luminance settings.
         *
         * @param changeEvent Contains information about the adjustment that generated this
         *        method.
         */
        public void stateChanged(ChangeEvent changeEvent) {

            // lumSlider keeps its own hue and saturation for its gradient and getColor. Copying
            // them here, before reading the color, keeps the sample in step with the hue picker.
            if (changeEvent.getSource() == huePicker)
                lumSlider.setHueSaturation(huePicker.getHue(), huePicker.getSaturation());

            Color c = lumSlider.getColor();
            samplePanel.setBackground(c);

            // H, S and L fields are left alone while one of them is being typed. Swing does not
            // allow a document to be modified from inside its own listener notification and throws
            // IllegalStateException. Rewriting would also replace the user's text with a rounded
            // value.
            if (!hsUpdating) {
                if (changeEvent.getSource() == huePicker) {
                    //set hue and sat fields
                    setFieldText(hueField, toFieldText(huePicker.getHue()));
                    setFieldText(satField, toFieldText(huePicker.getSaturation()));
                }
                else {
                    //set lum field
                    setFieldText(lumField, toFieldText(lumSlider.getLuminance()));
                }
            }

            // Same guard for RGB typing. When H, S or L is typed, the RGB fields are still
            // refreshed, since they belong to other documents.
            if (!rgbUpdating) {
                setFieldText(redField, String.valueOf(c.getRed()));
                setFieldText(greenField, String.valueOf(c.getGreen()));
                setFieldText(blueField, String.valueOf(c.getBlue()));
            }

            // Fired last, after the sample and the fields reflect the new color.
            fireSelectionChangeEvent();
        }

        /**
         * Updates the specified color when the user enters in text to adjust the chosen color
         * indirectly.
         *
         * @param e Contains information about the document update that generated this method.
         */
        public void changedUpdate(DocumentEvent e) {
            // Routes by document identity. Each flag is raised only around the picker call, so it
            // suppresses field rewrites only for the notifications that happen during that call.
            Document doc = e.getDocument();

            //hue changed
            if (doc == hueField.getDocument()) {
                hsUpdating = true;
                huePicker.setHue(parseFraction(hueField.getText()));
                hsUpdating = false;
            }
            //saturation changed
            else if (doc == satField.getDocument()) {
                hsUpdating = true;
                huePicker.setSaturation(parseFraction(satField.getText()));
                hsUpdating = false;
            }
            //luminance changed
            else if (doc == lumField.getDocument()) {
                hsUpdating = true;
                lumSlider.setLuminance(parseFraction(lumField.getText()));
                hsUpdating = false;
            }
            //red, green, or blue changed
            else {
                // Any other document is one of R, G or B, so all three are reparsed and the color
                // is rebuilt. A field that fails to parse contributes 0. new Color rejects values
                // outside 0..255 with IllegalArgumentException, so the range depends on
                // documentFilter.
                rgbUpdating = true;
                setSelectedColor(new Color(parseIntSafe(redField.getText()),
                                                           parseIntSafe(greenField.getText()),
                                                           parseIntSafe(blueField.getText())));
                rgbUpdating = false;
            }
        }


        /**
         * Updates the specified color when the user enters in text to indirectly adjust the chosen
         * color.
         *
         * @param e Contains information about the document update that generated this method.
         */
        public void insertUpdate(DocumentEvent e) {
            // An insert is handled the same as a change: reparse and push the value to the
            // pickers.
            changedUpdate(e);
        }

        /**
         * Updates the specified color when the user enters in text to indirectly adjust the chosen
         * color.
         *
         * @param e Contains information about the document update that generated this method.
         */
        public void removeUpdate(DocumentEvent e) {
            // While the shared documentFilter reports a replace, the removal half is skipped so
            // the intermediate text is not parsed. The insert that follows carries the final
            // value.
            if (!documentFilter.isReplacing())
                changedUpdate(e);
        }

        /* (non-Javadoc)
         * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
         */
        @Override
        public void keyPressed(KeyEvent e) {

            // Enter confirms the chooser; consuming it stops further handling of the same key
            // press.
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                fireConfirmationEvent();
                e.consume();
            }
        }
    }
}
