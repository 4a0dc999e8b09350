package com.zalrelix.common.dialog.choosers.font;

import com.zalrelix.common.dialog.base.BasicSkinDialog;
import com.zalrelix.common.dialog.base.IHideListener;
import com.zalrelix.common.dialog.choosers.base.BasicChooserDialog;
import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.utility.Toolbox;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JFrame;

import qnext.services.api.SkinAPI;

/**
 * A chooser dialog that allows the user to select a font type. Users can enter a particular
 * size and have it sampled.
 * <p>
 * <b>Note:</b> When issuing static calls (showDialog), be sure to NOT call them from
 * an Event Dispatch Thread. Create them on the default application thread.
 */
public class FontChooserDialog extends BasicChooserDialog {
    
    //holds the state of the last solid font choice to pre-load the selection
    private static Font lastFont = null;

    //the font chooser component
    private final FontChooser chooser;

    /**
     * Constructs a font chooser dialog with the specified parent and a pre-selected
     * font. Passing in null sets this dialog to remember the last font used (from
     * previous app calls).
     * @param theOwner the owner frame
     * @param theFont the font to select
     */
    public FontChooserDialog(SkinAPI skinAPI, JFrame theOwner, Font theFont) {
        // The cast picks the Component constructor. Without it, this constructor would call
        // itself.
        this(skinAPI, (Component)theOwner, theFont);
    }
    
    /**
     * Same as {@link #FontChooserDialog(SkinAPI, JFrame, Font)}, except a component can be used.
     */
    public FontChooserDialog(SkinAPI skinAPI, Component theOwner, Font theFont) {
    	// The super constructor must run first, because the chooser is built inside the inherited
    	// chooserPanel.
    	super(skinAPI, theOwner, CommonResourceLoader.getDimension(skinAPI, "FontChooserDialog", 540, 385));
    	
    	//set the title
    	setTitle(CommonResourceLoader.getString(skinAPI, "IDS_FONT_CHOOSER_DIALOG_TITLE"));
    	
    	//set up the chooser and register for confirmation event
    	chooser = new FontChooser(skinAPI, chooserPanel);
    	// Confirmations reach confirmed(), which stores lastFont. A null font falls back to
    	// lastFont. If that is also null, the chooser's selection is cleared.
    	chooser.setConfirmationListener(this);
    	
    	//set the selected font in the chooser
    	chooser.setSelectedFont(theFont == null ? lastFont : theFont);
    }
    
    /**
     * Alternate version that pre-selects the last confirmed font.
     * @param theOwner the owner frame
     */
    public FontChooserDialog(SkinAPI skinAPI, JFrame theOwner) {
        // lastFont is read when this constructor is called. Passing null to the other constructor
        // gives the same result.
        this(skinAPI, (Component)theOwner, lastFont);
    }
    
    /**
     * Returns the font chooser
     * @return the chooser
     */
    public FontChooser getChooser() {
    	return chooser;
    }
    
    /**
     * Disposes the chooser dialog.
     */
    @Override
    public void dispose() {
    	// The chooser is disposed before the dialog itself.
    	chooser.dispose();
    	super.dispose();
    }

    /**
     * Remembers the selected font for later dialogs, then confirms the dialog.
     */
    @Override
    public void confirmed() {
    	
        //remember the font for later dialogs
        lastFont = chooser.getSelectedFont();
        
        //call the super class's version
        super.confirmed();
    }

    /**
     * Shows a font chooser dialog with the specified parent, pre-selecting the last confirmed font.
     * This dialog blocks -- meaning a null value may be returned to the calling thread
     * if the user cancels the operation.
     * @param theOwner the parent frame
     * @return the Font selected or null if the user cancels
     */
    public static Font showDialog(SkinAPI skinAPI, JFrame theOwner) {
        // Pre-selects lastFont with modality 1.
        return showDialog(skinAPI, theOwner, lastFont, 1);
    }
    
    /**
     * Same as {@link #showDialog(SkinAPI, Component, Font, int)}, except modality is 1
     */
    public static Font showDialog(SkinAPI skinAPI, JFrame theOwner, Font theFont) {
    	// The trailing int selects the four-argument overload, so this does not call itself.
    	return showDialog(skinAPI, theOwner, theFont, 1);
    }
    
    /**
     * This dialog blocks -- meaning a null value may be returned to the calling thread
     * if the user cancels the operation.
     * @param theOwner the parent component
     * @param theFont the font to set initially
     * @param theModality the modality for the dialog
     * @return the Font selected or null if the use cancels
     */
    public static Font showDialog(SkinAPI skinAPI, Component theOwner, final Font theFont, int theModality) {
    	
    	//establish the font chooser -- this has to be done in the main event thread
    	final FontChooserDialog [] dialogHolder = {null};
    	
    	//references for the inner class
    	final SkinAPI skinAPIFinal = skinAPI;
    	// The anonymous classes can only capture final locals. The one-element arrays carry
    	// results back to this thread.
    	final Component theOwnerFinal = theOwner;
    	
    	//load the dialog
    	Toolbox.invokeAndWait(new Runnable() {
    		// dialogHolder[0] is used right after this call, so this relies on invokeAndWait
    		// returning only once run() has finished.
    		public void run() {
               	dialogHolder[0] = new FontChooserDialog(skinAPIFinal, theOwnerFinal, theFont);
            }
        });
    	
    	//show
    	dialogHolder[0].show(theModality);
    	
    	//grab the fonts
    	final Font [] holder = {null};
    	Toolbox.invokeAndWait(new Runnable() {
    		public void run() {
    			// A confirmed dialog yields the font at its chosen size, a cancelled one yields
    			// null. The font is read before dispose() disposes the chooser.
    			holder[0] = dialogHolder[0].isConfirmed()? dialogHolder[0].getChooser().getSelectedFont() : null;
            	dialogHolder[0].dispose();
            }
        });

    	//return the holder
    	return holder[0];
    }
    
    /**
     * This is the version of show dialog that avoids application style-multi-threading
     * weirdness by allowing the code to store the result and continue execution. The hide
     * listener is notified who then might load the information and set up new objects. These
     * objects should carefully use the invokeXXX methods.
     * <p>
     * The dimensions for the dialog are pulled from the resource properties (autoresize
     * support)
     * @param theOwner the owning dialog -- may be null
     * @param theFont the font to set initially
     * @param theModality the modality for the dialog
     * @param theHideListener the listener to store the information the user selected and to fire up another method. If the
     * dialog is cancelled, the hide listener is called and simply does nothing.
     */
    public static void showDialog(final SkinAPI skinAPI, final Component theOwner, final Font theFont, final int theModality, final IHideListener theHideListener) {
    	
    	//create it on the other thread, we don't need it to return like other versions
    	Toolbox.invokeLater(new Runnable() {
    		// This method returns at once. The font reaches the caller only through the hide
    		// listener, and lastFont changes only on confirm.
    		public void run() {
    			
    			//wire up the dialog and show it -- auto dispose when done
    			new FontChooserDialog(skinAPI, theOwner, theFont).show(theModality, new BasicSkinDialog.AutoDisposeHideListener(theHideListener));
            }
        });
    }
}
