package qnext.external.services.chess.dialogs;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.StatusControl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import qnext.external.services.chess.render.SpriteCropper;
import qnext.services.api.SkinAPI;

/**
 * This class creates a dialog that is used when a player is allowed to select one of several possible pieces. The dialog contains an icon for each selectable piece type.
 */
public class TransformDialog implements ApplicationCallback {
	/**
	 * Base folder of this service's skin resources. The dialog XML is loaded from beneath it, and
	 * it is also passed as the folder for that XML's own resources.
	 */
	protected static final String resourcePath = "qnext/external/services/chess";
	protected static final ActionEvent NO_EVENT=null;
	public Skin skin;
	protected JFrame frame; // The frame hosting the dialog
	protected SkinDialog dialog= null;
	private StatusControl statusControl = null;
	SkinAPI skinApi = null;
	ActionListener listener;
	boolean initialized;
	public InstanceImage[] pieceImages; // The bishop, knight, rook and queen icons
	ImageIcon[][][] pieceIcons;

	SpriteCropper iconLoader;

	int side;

	/**
	 * Creates the TransformDialog and loads the piece icons
	 *
	 * @param listener the ActionListener to register events on the dialog
	 * @param skinApi the SkinAPI object to work with
	 * @param frame the JFrame the dialog resides on
	 * @param side the side (color) of the pieces to be displayed
	 */
	public TransformDialog(final ActionListener listener, final SkinAPI skinApi, final JFrame frame, final int side){
		skin = skinApi.getSkin();
		this.skinApi = skinApi;
		this.frame = frame;
		this.listener = listener;
		this.initialized = initialized;
		this.side = side;
		// Slot 0 is never filled. Slots 1 to 4 hold the bishop, knight, rook and queen images, and
		// the same index is the command string sent to the listener on a click.
		pieceImages = new InstanceImage[5];
		// The side index must be 0 or 1 and the state index 0 (normal) or 1 (mouse over). Only
		// piece indexes 1 to 4 are filled below.
		pieceIcons = new ImageIcon[2][3][6]; // [side][pieceimageState][pieceNumber]
		iconLoader = new SpriteCropper();

		final WeakReference refPieces = new WeakReference(pieceImages);
		final WeakReference refIcons = new WeakReference(pieceIcons);
		final WeakReference refCropper = new WeakReference(iconLoader);

		// A failure here is only printed. If it happens before the SkinDialog is built, dialog
		// stays null and showDialog below does nothing.
		try { // Load the dialog and its piece icons
			loadDialog();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		// The dialog is shown as soon as it is constructed.
		showDialog();
	} // end TransformDialog(...)


	/**
		Displays the dialog.
	*/
	public void showDialog(){
		if (dialog != null) {
			dialog.show();
		}
	}

	/**
		Hides the dialog
	*/
	public void hideDialog(){
		if (dialog != null) {
			dialog.hide();
		}
	}

	/**
		Disposes the dialog
	*/
	public void disposeDialog(){
		if (dialog != null) {
			dialog.dispose();
		}
	}


	/**
	 * This is an ApplicationCallback method implementation that is used to handle events from the skin manager for this dialog
	 *
	 * @param guiLink the InstanceQuery object that represents the element that forked the event
	 * @param actionStrings array of applet defined strings
	 * @param modifiers set of modifiers from the event (like right button, CTRL, ALT etc.
	 */
	public void parseAction(InstanceQuery guiLink, String[] actionStrings, int modifiers){

	}

	/**
		Logic to initialize the dialog itself
	*/
	private void loadDialog() throws Exception{
		Object instanceFrame = null;

		final String dialogName = "CHESS_TRANSFORM_DLG";

		// First see if the dialog exists on the window manager
		if (skinApi.getUtility().frameExists(dialogName)){
			;
		} else if ( skinApi.loadSkinExtension(this,resourcePath+"/transformDlg.xml",resourcePath) == null){
			return;
		}
		dialog = new SkinDialog(skin, this, frame, dialogName, "Default.Title", true, null);
		dialog.setResizable(false);

		// These names must match the component names in the dialog's XML. A missing one leaves a
		// null slot, and setIcon below then throws.
		pieceImages[1] = (InstanceImage)dialog.getSkinContentPane().findComponent(dialogName+".Bishop3D", InstanceImage.class);
		pieceImages[2] = (InstanceImage)dialog.getSkinContentPane().findComponent(dialogName+".Knight3D", InstanceImage.class);
		pieceImages[3] = (InstanceImage)dialog.getSkinContentPane().findComponent(dialogName+".Rook3D", InstanceImage.class);
		pieceImages[4] = (InstanceImage)dialog.getSkinContentPane().findComponent(dialogName+".Queen3D", InstanceImage.class);

		// Prepare bishop icons
		pieceIcons[0][0][1] = iconLoader.cropTile(skinApi,pieceImages[1],0,4);
		pieceIcons[1][0][1] = iconLoader.cropTile(skinApi,pieceImages[1],1,4);
		pieceIcons[0][1][1] = iconLoader.cropTile(skinApi,pieceImages[1],2,4);
		pieceIcons[1][1][1] = iconLoader.cropTile(skinApi,pieceImages[1],3,4);

		// Prepare knight icons
		pieceIcons[0][0][2] = iconLoader.cropTile(skinApi,pieceImages[2],0,4);
		pieceIcons[1][0][2] = iconLoader.cropTile(skinApi,pieceImages[2],1,4);
		pieceIcons[0][1][2] = iconLoader.cropTile(skinApi,pieceImages[2],2,4);
		pieceIcons[1][1][2] = iconLoader.cropTile(skinApi,pieceImages[2],3,4);

		// Prepare rook icons
		pieceIcons[0][0][3] = iconLoader.cropTile(skinApi,pieceImages[3],0,4);
		pieceIcons[1][0][3] = iconLoader.cropTile(skinApi,pieceImages[3],1,4);
		pieceIcons[0][1][3] = iconLoader.cropTile(skinApi,pieceImages[3],2,4);
		pieceIcons[1][1][3] = iconLoader.cropTile(skinApi,pieceImages[3],3,4);

		// Prepare queen icons
		pieceIcons[0][0][4] = iconLoader.cropTile(skinApi,pieceImages[4],0,4);
		pieceIcons[1][0][4] = iconLoader.cropTile(skinApi,pieceImages[4],1,4);
		pieceIcons[0][1][4] = iconLoader.cropTile(skinApi,pieceImages[4],2,4);
		pieceIcons[1][1][4] = iconLoader.cropTile(skinApi,pieceImages[4],3,4);

		// Set non-pressed piece images
		pieceImages[4].setIcon(pieceIcons[side][0][4]);
		pieceImages[3].setIcon(pieceIcons[side][0][3]);
		pieceImages[2].setIcon(pieceIcons[side][0][2]);
		pieceImages[1].setIcon(pieceIcons[side][0][1]);

		// Add piece selection listener
		addPieceListener(4);
		addPieceListener(3);
		addPieceListener(2);
		addPieceListener(1);

	} // end loadDialog()

	public void onAction(ActionEvent evt){
	}

	/**
		Method to add listeners for the various transformation instanceImages and to dispose the dialog when one of the instanceImages has been selected
		@param pieceIndex Defines which piece instanceImage to add the listener to.
	*/
	private void addPieceListener(final int pieceIndex){
		pieceImages[pieceIndex].addMouseListener(new MouseAdapter() {
			public void mouseClicked(final MouseEvent evt){
				// The command is "1" for the bishop through "4" for the queen.
				final String index = Integer.toString(pieceIndex);
				// Inside the anonymous class, "this" is the MouseAdapter, so the event source is
				// the adapter and not the dialog. The listener is told before the dialog closes.
				listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, index));
				hideDialog();
				disposeDialog();
			} // end mouseClicked(...)
			public void mouseEntered(final MouseEvent evt) {
				// Mouse over swaps in the state-1 tile, and leaving restores the state-0 tile.
				pieceImages[pieceIndex].setIcon(pieceIcons[side][1][pieceIndex]);
			} // end mouseEntered(...)
			public void mouseExited(final MouseEvent evt){
				pieceImages[pieceIndex].setIcon(pieceIcons[side][0][pieceIndex]);
			} // end mouseExited(...)
		}); // end MouseAdapter()
	} // end addPieceListener(...) method
}
