package com.zalrelix.common.dialog.choosers.folder;

import com.zalrelix.common.dialog.base.BasicSkinDialog;
import com.zalrelix.common.dialog.base.IHideListener;
import com.zalrelix.common.dialog.choosers.base.BasicChooserDialog;
import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.common.dialog.util.FileUtils;
import com.zalrelix.common.dialog.util.PathUtils;
import com.zalrelix.utility.Toolbox;

import java.awt.Component;
import java.io.File;

import javax.swing.JFrame;

import qnext.services.api.SkinAPI;

/**
 * A subclass of {@link BasicChooserDialog} that allows the user to select only folders.
 * <p>
 * <b>Note:</b> When issuing static calls (showDialog), be sure to NOT call them from
 * an Event Dispatch Thread. Create them on the default application thread.
 */
public class FolderChooserDialog extends BasicChooserDialog {

	//the last selected folders picked
	private static File [] lastSelected = {PathUtils.getDefaultDirectory()};
	/**
	 * Set once in the constructor. lastSelected above is static, so it is shared by every dialog
	 * and overwritten whenever any of them is confirmed.
	 */
	private final FolderChooser chooser;

	/**
	 * Same as {@link #FolderChooserDialog(SkinAPI, Component, File, boolean, boolean, boolean, boolean, File[], boolean)}
	 */
	public FolderChooserDialog(SkinAPI skinAPI, JFrame theOwner, File theRootFolder, boolean theIsRootVisible, boolean theFileHidingEnabled, boolean theShowFiles, boolean theIsMultiSelectionEnabled, File [] theSelectedFolders, boolean theSpecialFolderSelectionEnabled) {
		// The cast picks the Component constructor. Without it, overload resolution would pick
		// this same JFrame constructor and recurse forever.
		this(skinAPI, (Component) theOwner, theRootFolder, theIsRootVisible, theFileHidingEnabled, theShowFiles, theIsMultiSelectionEnabled, theSelectedFolders, theSpecialFolderSelectionEnabled);
	}

	/**
	 * Same as {@link #FolderChooserDialog(SkinAPI, Component, File, boolean, boolean, boolean, boolean, File[], boolean)} -- uses
	 * the hidden file setting from {@link FileUtils#getShowHiddenFiles()}.
	 */
	public FolderChooserDialog(SkinAPI skinAPI, Component theOwner, File theRootFolder, boolean theIsRootVisible, boolean theShowFiles, boolean theIsMultiSelectionEnabled, File [] theSelectedFolders, boolean theSpecialFolderSelectionEnabled) {
		// File hiding is the inverse of the global setting: if hidden files are shown, hiding is
		// off.
		this(skinAPI, theOwner, theRootFolder, theIsRootVisible, !FileUtils.getShowHiddenFiles(), theShowFiles, theIsMultiSelectionEnabled, theSelectedFolders, theSpecialFolderSelectionEnabled);
	}
	
	/**
	 * Constructs a chooser dialog with the specified owner and root.
	 * @param theOwner the parent component
	 * @param theRootFolder the root folder, or null if multiple roots
	 * @param theIsRootVisible true if the root should be visible, false otherwise.
	 * @param theFileHidingEnabled true to allow the user to hide files
	 * @param theShowFiles if used, show files in the UI
	 * @param theIsMultiSelectionEnabled true if multi-selection is enabled on construction
	 * @param theSelectedFolders the folders to select, or null to select the last chosen folders
	 * @param theSpecialFolderSelectionEnabled if true, special folders can be selected
	 */
	public FolderChooserDialog(SkinAPI skinAPI, Component theOwner, File theRootFolder, boolean theIsRootVisible, boolean theFileHidingEnabled, boolean theShowFiles, boolean theIsMultiSelectionEnabled, File [] theSelectedFolders, boolean theSpecialFolderSelectionEnabled) {
		// The super constructor must run first, because the chooser below is built inside
		// chooserPanel from the base class.
		super(skinAPI, theOwner, CommonResourceLoader.getDimension(skinAPI, "FolderChooserDialog", 400, 450));
		
		//establish the chooser and register as a confirmation listener
		chooser = new FolderChooser(skinAPI, chooserPanel);
		// Confirmations reach confirmed() below, which records lastSelected. Next, the root is
		// reset only when file hiding, file display or the root differ from the chooser's current
		// state, and all three are passed together. A null root counts as a match when the
		// chooser's root is already logical.
		chooser.setConfirmationListener(this);

		//modify the systems root
		if (theFileHidingEnabled != chooser.isFileHidingEnabled() ||
			theShowFiles != chooser.getShowFiles() ||
			(theRootFolder == null ? !chooser.isRootLogical() : !theRootFolder.equals(chooser.getRootFolder()))) {

			//modify the root
			chooser.setRootFolder(theRootFolder, theFileHidingEnabled, theShowFiles);
		}
		
		//check for root visibility
		if (theIsRootVisible != chooser.isRootVisible()) {
			// Like the other setters here, this is called only when the value differs from the
			// chooser's current state.
			chooser.setRootVisible(theIsRootVisible);
		}
		
		//check for multi-selection mode
		if (theIsMultiSelectionEnabled != chooser.isMultiSelectionEnabled()) {
			chooser.setMultiSelectionEnabled(theIsMultiSelectionEnabled);
		}
		
		//check for special folder selection
		if (theSpecialFolderSelectionEnabled != chooser.isChoosingSpecialFoldersAllowed()) {
			// The selection is applied last, after the root and the selection mode are set. A null
			// argument falls back to lastSelected, which starts as the default directory.
			chooser.setChoosingSpecialFoldersAllowed(theSpecialFolderSelectionEnabled);
		}
		
		// set the selected folder
		chooser.setSelectedFolders(theSelectedFolders == null ? lastSelected : theSelectedFolders);
	}

	/**
	 * Remembers the selected folders for later dialogs, then confirms the dialog.
	 */
	@Override
	public void confirmed() {

		//remember the selection for later dialogs
		lastSelected = chooser.getSelectedFolders();
		
		//call the super class's version
		super.confirmed();
	}

	/**
	 * Return the folder chooser
	 * 
	 * @return the chooser
	 */
	public FolderChooser getChooser() {
		return chooser;
	}

	/**
	 * Disposes the chooser dialog. Overridden so the chooser can be properly
	 * cleaned up.
	 */
	@Override
	public void dispose() {
		// The chooser is disposed before the dialog itself.
		chooser.dispose();
		super.dispose();
	}

	/**
	 * Shows a folder chooser dialog with the specified owner. This
	 * dialog does the following:
	 * <ul>
	 * <li>No root folder is set, the root is hidden and file hiding is off</li>
	 * <li>Files are not shown.</li>
	 * <li>Single selection is on</li>
	 * </ul>
	 * @param theOwner the parent frame
	 * @return the File selected, or null if the user cancels
	 */
	public static File showDialog(SkinAPI skinAPI, JFrame theOwner) {
		// A null folder selects the last confirmed folders. Only the first selected folder is
		// returned.
		return showDialog(skinAPI, theOwner, null);
	}

	/**
	 * Shows a folder chooser dialog with the specified owner and a pre-selected folder.
	 * The user will be presented with a single-mode selection operation.
	 * @param theOwner the parent frame
	 * @param theSelectedFolder the folder to select, or null to select the last chosen folders
	 * @return the File selected, or null if the user cancels
	 */
	public static File showDialog(SkinAPI skinAPI, JFrame theOwner, File theSelectedFolder) {
		
		//show the dialog
		File [] selectedFolders = showDialog(skinAPI, theOwner, null, false, false, false, false, theSelectedFolder == null ? null : new File[]{theSelectedFolder}, false);
		
		//check result
		return selectedFolders == null ? null : selectedFolders[0];
	}

	/**
	 * Same as {@link #showDialog(SkinAPI, Component, File, boolean, boolean, boolean, boolean, File[], boolean, int)}, except modality is set to
	 * 1
	 */
	public static File [] showDialog(SkinAPI skinAPI, JFrame theOwner, File theRootFolder, boolean theIsRootVisible, boolean theFileHidingEnabled, boolean theShowFiles, boolean theIsMultiSelectionEnabled, File [] theSelectedFolders, boolean theSpecialFolderSelectionEnabled) {
		// Passes modality 1 to the ten-argument version. The trailing int selects that overload,
		// so this does not call itself.
		return FolderChooserDialog.showDialog(skinAPI, theOwner, theRootFolder, theIsRootVisible, theFileHidingEnabled, theShowFiles, theIsMultiSelectionEnabled, theSelectedFolders, theSpecialFolderSelectionEnabled, 1);
	}

	/**
	 * Same as {@link #showDialog(SkinAPI, Component, File, boolean, boolean, boolean, boolean, File[], boolean, int)} -- uses
	 * the hidden file setting from {@link FileUtils#getShowHiddenFiles()}.
	 */
	public static File [] showDialog(SkinAPI skinAPI, Component theOwner, File theRootFolder, boolean theIsRootVisible, boolean theShowFiles, boolean theIsMultiSelectionEnabled, File [] theSelectedFolders, boolean theSpecialFolderSelectionEnabled, int theModality) {
		// Hiding is the inverse of the global show-hidden setting.
		return FolderChooserDialog.showDialog(skinAPI, theOwner, theRootFolder, theIsRootVisible, !FileUtils.getShowHiddenFiles(), theShowFiles, theIsMultiSelectionEnabled, theSelectedFolders, theSpecialFolderSelectionEnabled, theModality);
	}

	/**
	 * Displays a folder chooser dialog with the specified owner and root.
	 * @param theOwner the parent component
	 * @param theRootFolder the root folder, or null if multiple roots
	 * @param theIsRootVisible true if the root should be visible, false otherwise.
	 * @param theFileHidingEnabled true to allow the user to hide files
	 * @param theShowFiles if used, show files in the UI
	 * @param theIsMultiSelectionEnabled true if multi-selection is enabled on construction
	 * @param theSelectedFolders the folders to select, or null to select the last chosen folders
	 * @param theSpecialFolderSelectionEnabled if true, special folders can be selected
	 * @param theModality the modality for the dialog
	 * @return the folders selected, or null if the user cancels
	 */
	public static File [] showDialog(SkinAPI skinAPI, Component theOwner, final File theRootFolder, final boolean theIsRootVisible, final boolean theFileHidingEnabled, final boolean theShowFiles, final boolean theIsMultiSelectionEnabled, final File [] theSelectedFolders, final boolean theSpecialFolderSelectionEnabled, int theModality) {
		
		//establish the folder chooser -- this has to be done in the main event thread
		final FolderChooserDialog [] dialogHolder = {null};
		
		//references for the inner class
		final SkinAPI skinAPIFinal = skinAPI;
		// The anonymous classes can only capture final locals. The one-element arrays let them
		// hand results back to this thread.
		final Component theOwnerFinal = theOwner;
		
		//load the dialog
		Toolbox.invokeAndWait(new Runnable() {
			// dialogHolder[0] is read right after this call, so this relies on invokeAndWait
			// returning only once run() has finished.
			public void run() {
				dialogHolder[0] = new FolderChooserDialog(skinAPIFinal, theOwnerFinal, theRootFolder, theIsRootVisible, theFileHidingEnabled, theShowFiles, theIsMultiSelectionEnabled, theSelectedFolders, theSpecialFolderSelectionEnabled);
			}
		});

		//show the dialog
		dialogHolder[0].show(theModality);
		
		//grab the selected folders
		final File [] [] holder = {null};
		Toolbox.invokeAndWait(new Runnable() {
			public void run() {
				// A confirmed dialog yields its folders, a cancelled one yields null. The
				// selection must be read before dispose() below, which also disposes the chooser.
				holder[0] = dialogHolder[0].isConfirmed()? dialogHolder[0].chooser.getSelectedFolders() : null;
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
	 * @param theRootFolder the root folder, or null if multiple roots
	 * @param theIsRootVisible true if the root should be visible, false otherwise.
	 * @param theShowFiles if used, show files in the UI
	 * @param theIsMultiSelectionEnabled true if multi-selection is enabled on construction
	 * @param theSpecialFolderSelectionEnabled if true, special folders can be selected
	 * @param theModality the modality for the dialog
	 * @param theHideListener the listener to store the information the user selected and to fire up another method. If the
	 * dialog is cancelled, the hide listener is called and simply does nothing.
	 */
	public static void showDialog(SkinAPI skinAPI, Component theOwner, File theRootFolder, boolean theIsRootVisible, boolean theShowFiles, boolean theIsMultiSelectionEnabled, File [] theSelectedFolders, boolean theSpecialFolderSelectionEnabled, int theModality, IHideListener theHideListener) {
		// Hiding is the inverse of the global show-hidden setting.
		showDialog(skinAPI, theOwner, theRootFolder, theIsRootVisible, !FileUtils.getShowHiddenFiles(), theShowFiles, theIsMultiSelectionEnabled, theSelectedFolders, theSpecialFolderSelectionEnabled, theModality, theHideListener);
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
	 * @param theRootFolder the root folder, or null if multiple roots
	 * @param theIsRootVisible true if the root should be visible, false otherwise.
	 * @param theFileHidingEnabled true to allow the user to hide files
	 * @param theShowFiles if used, show files in the UI
	 * @param theIsMultiSelectionEnabled true if multi-selection is enabled on construction
	 * @param theSpecialFolderSelectionEnabled if true, special folders can be selected
	 * @param theModality the modality for the dialog
	 * @param theHideListener the listener to store the information the user selected and to fire up another method. If the
	 * dialog is cancelled, the hide listener is called and simply does nothing.
	 */
	public static void showDialog(final SkinAPI skinAPI, final Component theOwner, final File theRootFolder, final boolean theIsRootVisible, final boolean theFileHidingEnabled, final boolean theShowFiles, final boolean theIsMultiSelectionEnabled, final File [] theSelectedFolders, final boolean theSpecialFolderSelectionEnabled, final int theModality, final IHideListener theHideListener) {

		//create it on the other thread, we don't need it to return like other versions
		Toolbox.invokeLater(new Runnable() {
			// This method returns before the dialog is even built. The result reaches the caller
			// only through the hide listener, and lastSelected changes only on confirm.
			public void run() {
				
				//wire up the dialog and show it -- auto dispose when done
				new FolderChooserDialog(skinAPI, theOwner, theRootFolder, theIsRootVisible, theFileHidingEnabled, theShowFiles, theIsMultiSelectionEnabled, theSelectedFolders, theSpecialFolderSelectionEnabled).show(theModality, new BasicSkinDialog.AutoDisposeHideListener(theHideListener));
			}
		});
	}
}
