package com.zalrelix.common.dialog.choosers.color;

import com.zalrelix.common.dialog.base.BasicSkinDialog;
import com.zalrelix.common.dialog.base.IHideListener;
import com.zalrelix.common.dialog.choosers.base.BasicChooserDialog;
import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.utility.Toolbox;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JFrame;

import qnext.services.api.SkinAPI;

/**
 * A color chooser dialog which enables the user to select a color graphically.
 *
 */
public class ColorChooserDialog extends BasicChooserDialog {
    /** The <code>ColorChooser</code> that handles color selection. */
    private final ColorChooser chooser;

    /**
     * Constructor for <code>ColorChooserDialog</code>.
     *
     * @param api An instance of the <code>SkinAPI</code> service
     * @param parent The parent of this dialog box
     * @param initialColor The initial selected color
     */
    public ColorChooserDialog(SkinAPI api, JFrame parent, Color initialColor) {
        // The cast selects the Component constructor; without it this call would resolve to
        // itself.
        this(api, (Component)parent, initialColor);
    }

    /**
     * Constructor for <code>ColorChooserDialog</code>.
     *
     * @param api An instance of the <code>SkinAPI</code> service
     * @param parent The parent of this dialog box
     * @param initialColor The initial selected color
     */
    public ColorChooserDialog(SkinAPI api, Component parent, Color initialColor) {
        super(api, parent,
            CommonResourceLoader.getDimension(api, "ColorChooserDialog", 400, 400));

        setTitle(CommonResourceLoader.getString(api, "IDS_COLOR_CHOOSER_DIALOG_TITLE"));

        //create the chooser and add it to the dialog box
        chooser = new ColorChooser(api, chooserPanel, initialColor);
        // Lets Enter in the chooser's fields confirm this dialog.
        chooser.setConfirmationListener(this);

        // OK starts enabled because the chooser always holds a color from its constructor.
        okBtn.setEnabled(true);
        okBtn.requestFocus();
    }


    /**
     * Returns the contained chooser.
     *
     * @return The contained chooser.
     */
    public ColorChooser getChooser() {
        return chooser;
    }


    /**
     * Frees up all resources used by this dialog box.
     *
     * @see com.zalrelix.common.dialog.base.BasicSkinDialog#dispose()
     */
    @Override
    public void dispose() {
        // The chooser is disposed before the dialog's own resources.
        chooser.dispose();

        super.dispose();
    }







    /**
     * Displays a <code>ColorChooserDialog</code> and returns the selected color.
     *
     * @param api An instance of the <code>SkinAPI</code> service
     * @param parent The parent of this dialog
     * @param initialColor The initial selected color
     *
     * @return The color selected by the user or <code>null</code> if the selection
     *         was cancelled.
     */
    public static Color showDialog(SkinAPI api, JFrame parent, Color initialColor) {
        // The casts in the JFrame overloads route to the Component version; this overload passes a
        // titleID of 1.
        return showDialog(api, (Component)parent, initialColor, 1);
    }

    /**
     * Displays a <code>ColorChooserDialog</code> and returns the selected color.
     *
     * @param api An instance of the <code>SkinAPI</code> service
     * @param parent The parent of this dialog
     * @param initialColor The initial selected color
     * @param titleID The value passed to the dialog's <code>show</code> method
     *
     * @return The color selected by the user or <code>null</code> if the selection
     *         was cancelled.
     */
    public static Color showDialog(SkinAPI api, JFrame parent, Color initialColor, int titleID) {
        return showDialog(api, (Component)parent, initialColor, titleID);
    }

    /**
     * Displays a <code>ColorChooserDialog</code> and returns the selected color.
     *
     * @param api An instance of the <code>SkinAPI</code> service
     * @param parent The parent of this dialog
     * @param initialColor The initial selected color
     * @param titleID The value passed to the dialog's <code>show</code> method
     *
     * @return The color selected by the user or <code>null</code> if the selection
     *         was cancelled.
     */
    public static Color showDialog(final SkinAPI api, final Component parent,
                                   final Color initialColor, final int titleID) {
        //display the dialog box
        final ColorChooserDialog[] dialog = new ColorChooserDialog[] { null };

        // One-element arrays carry results out of the anonymous Runnables, which can only capture
        // final locals. Construction runs through invokeAndWait, so dialog[0] is set before show
        // is called.
        Toolbox.invokeAndWait(new Runnable() {
            public void run() {
                dialog[0] = new ColorChooserDialog(api, parent, initialColor);
            }
        });

        // show runs on the calling thread, outside invokeAndWait; the color is read only after it
        // returns.
        dialog[0].show(titleID);

        //return the selected color
        final Color[] color = new Color[] { null };

        // The result is read and the dialog disposed in the same Runnable. An unconfirmed dialog
        // yields null.
        Toolbox.invokeAndWait(new Runnable() {
            public void run() {
                color[0] =
                    dialog[0].isConfirmed() ? dialog[0].getChooser().getSelectedColor() : null;

                // Disposed whether or not the user confirmed.
                dialog[0].dispose();
            }

        });

        return color[0];
    }

    /**
     * Displays a <code>ColorChooserDialog</code> without waiting for the selection.
     *
     * @param api An instance of the <code>SkinAPI</code> service
     * @param parent The parent of this dialog
     * @param initialColor The initial selected color
     * @param titleID The value passed to the dialog's <code>show</code> method
     * @param listener Listens for state changes to the showing of this dialog box
     */
    public static void showDialog(final SkinAPI api, final Component parent,
                                  final Color initialColor, final int titleID,
                                  final IHideListener listener) {
        // Returns at once; the dialog is built and shown later on the event thread. No reference
        // to it is kept, so the caller learns of its hiding only through listener.
        Toolbox.invokeLater(new Runnable() {
            public void run() {
                new ColorChooserDialog(api, parent, initialColor).show(titleID,
                                                                                       new BasicSkinDialog.AutoDisposeHideListener(listener));
            }
        });
    }
}
