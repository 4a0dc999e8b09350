/*
 * Shows a skinned dialog for editing timed-game settings and reports the outcome to an
 * ActionListener. The constructor parses a settings code into GameSettings, loads and wires the
 * dialog, then shows it. The checkboxes only flip timedGameEnabled/timedMovesEnabled and refresh
 * the controls, and nothing reaches settings until OK. OK validates the text fields in
 * applySettings, sends the resulting settings code as the action command and hides the dialog.
 * Cancel sends an empty command and restores every control from propertiesName, the last confirmed
 * code. With timed game off, the timed-moves checkbox and field are disabled and clicks on that
 * checkbox are ignored.
 */
package qnext.external.services.chess;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameAdapter;
import com.zalrelix.skin.SkinParser;
import com.zalrelix.skin.StatusControl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;

import javax.swing.JFrame;

import qnext.services.api.SkinAPI;

// Chess properties dialog that reports the chosen settings to its listener
public class ChessPropertiesDialog implements ApplicationCallback {
	/**
	 * Upper limits that applySettings clamps the game-time and moves fields to.
	 */
	protected static final int MAX_GAME_TIME = 300;
	protected static final int MAX_TIME_MOVES = 300;
	protected static final String RESOURCE_PACKAGE = "qnext/external/services/chess";
	protected static final ActionEvent EMPTY_EVENT = null;
	public GameSettings settings = null;
	private InstanceTextField timeTextField = null;
	private InstanceTextField movesTextField = null;
	public boolean timedGameEnabled;
	public boolean timedMovesEnabled;
	public boolean modal;
	private InstanceCheckBox timedMovesCheck = null;
	private InstanceCheckBox timedGameCheck = null;
	private InstanceButton okButton = null;
	private InstanceLabel infoLabel = null;
	private InstanceButton cancelButton = null;
	/**
	 * Settings code last confirmed with OK, or the one given to the constructor; Cancel reloads
	 * settings from it.
	 */
	public String propertiesName;
	public Skin skin;
	protected JFrame frame;
	protected SkinDialog dialog = null;
	private StatusControl statusControl = null;
	SkinAPI api = null;
	ActionListener listener;
	/**
	 * Stored from the constructor and set false when the dialog window reports being hidden.
	 */
	boolean dialogOpen;
	/**
	 * Class objects passed to findComponent; each is resolved once through classForName and then
	 * reused by later lookups and dialogs.
	 */
	static Class instanceCheckBoxClass;
	static Class instanceTextFieldClass;
	static Class instanceButtonClass;

	public ChessPropertiesDialog(ActionListener listener, SkinAPI api, String cPropertiesName, boolean cDialogOpen, JFrame frame, boolean modal) {

		skin = api.getSkin();
		this.api = api;
		this.frame = frame;
		this.listener = listener;
		this.dialogOpen = cDialogOpen;
		this.modal = modal;
		settings = new GameSettings(cPropertiesName);
		// An empty code is replaced by the code of the freshly built settings, so propertiesName
		// is not left empty.
		if (cPropertiesName.compareTo("") == 0) {
			cPropertiesName = settings.toString();
		}
		propertiesName = cPropertiesName;
		WeakReference weakSettings = new WeakReference(settings);
		WeakReference weakThis = new WeakReference(this); 
		
		// A failure while loading is printed and construction goes on; showDialog then does
		// nothing if dialog was never created.
		try {
			loadDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
		showDialog();
	}

	public void showDialog() {
		if (dialog != null) {
			dialog.show();
		}
	}

	public void hideDialog() {
		if (dialog != null) {
			dialog.hide();
		}
	}

	public void disposeDialog() {
		if (dialog != null) {
			dialog.dispose();
		}
	}

	public void parseAction(InstanceQuery iq, String[] params, int keyCode) {
	}

	private void loadDialog() throws Exception {
		Object propertyLoader = null;
		SkinParser tempLoader = null;

		// The skin extension is loaded only when no CHESS_PROPERTY frame exists yet. If loading
		// returns null, dialog stays null, and the later show, hide and dispose calls do nothing.
		if (!api.getUtility().frameExists("CHESS_PROPERTY")) {
			tempLoader = api.loadSkinExtension(this, RESOURCE_PACKAGE + "/property.xml", RESOURCE_PACKAGE);
			if (tempLoader == null) {
				return;
			}
			WeakReference weakLoader = new WeakReference(tempLoader);

		}
		dialog = new SkinDialog(skin, this, frame, "CHESS_PROPERTY", "Default.Title", false,  null);
		WeakReference weakDialog = new WeakReference(dialog);
		dialog.setResizable(false);
		// visual components
		timedMovesCheck = ((InstanceCheckBox) dialog.getSkinContentPane().findComponent("CHESS_PROPERTY.TimedMoves.enabled", instanceCheckBoxClass == null ? (instanceCheckBoxClass = classForName("com.zalrelix.skin.InstanceCheckBox")) : instanceCheckBoxClass));
		timedGameCheck = ((InstanceCheckBox) dialog.getSkinContentPane().findComponent("CHESS_PROPERTY.TimedGame.enabled", instanceCheckBoxClass == null ? (instanceCheckBoxClass = classForName("com.zalrelix.skin.InstanceCheckBox")) : instanceCheckBoxClass));
		timeTextField = ((InstanceTextField) dialog.getSkinContentPane().findComponent("CHESS_PROPERTY.TextGameTime", instanceTextFieldClass == null ? (instanceTextFieldClass = classForName("com.zalrelix.skin.InstanceTextField")) : instanceTextFieldClass));
		movesTextField = ((InstanceTextField) dialog.getSkinContentPane().findComponent("CHESS_PROPERTY.TextTimeMoves", instanceTextFieldClass == null ? (instanceTextFieldClass = classForName("com.zalrelix.skin.InstanceTextField")) : instanceTextFieldClass));
		okButton = ((InstanceButton) dialog.getSkinContentPane().findComponent("CHESS_PROPERTY.Button.Ok", instanceButtonClass == null ? (instanceButtonClass = classForName("com.zalrelix.skin.InstanceButton")) : instanceButtonClass));
		cancelButton = ((InstanceButton) dialog.getSkinContentPane().findComponent("CHESS_PROPERTY.Button.Cancel", instanceButtonClass == null ? (instanceButtonClass = classForName("com.zalrelix.skin.InstanceButton")) : instanceButtonClass));
		// set states and add listeners
		timeTextField.setText(Integer.toString(settings.getGameTime()));
		movesTextField.setText(Integer.toString(settings.getTimeMoves()));
		timedGameEnabled = settings.isTimedGame();
		timedMovesEnabled = settings.isTimedMoves();

		// set visual checkbox states E.G. selected, enabled...
		refreshControls();

		// add listeners.
		okButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				applySettings();
				// The local propertiesName shadows the field, so the field is updated explicitly;
				// a later Cancel restores from this code.
				String propertiesName = settings.toString();
				ChessPropertiesDialog.this.propertiesName = propertiesName;
				// The command carries the new settings code.
				listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, propertiesName));
				closeDialog();
			}
		});
		cancelButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				// The listener gets an empty command first; afterwards settings and every control
				// are reset from the last confirmed code, so discarded edits do not reappear when
				// the dialog is shown again.
				listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
				settings.loadCode(propertiesName);
				timeTextField.setText(Integer.toString(settings.getGameTime()));
				movesTextField.setText(Integer.toString(settings.getTimeMoves()));
				timedGameEnabled = settings.isTimedGame();
				timedMovesEnabled = settings.isTimedMoves();
				refreshControls();
				closeDialog();

			}
		});
		timedGameCheck.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				toggleTimedGame();
			}
		});
		timedMovesCheck.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				toggleTimedMoves();
			}
		});

		dialog.addSkinFrameListener(new SkinFrameAdapter() {
			public void windowHide() {
				dialogOpen = false;
			};
		});
	}

	/**
	 * The moves checkbox is enabled only with timed game on, and the moves field needs both flags;
	 * the checked states themselves are shown as stored even when a control is disabled.
	 */
	public void refreshControls() {
		timedGameCheck.setSelected(timedGameEnabled);
		timedMovesCheck.setSelected(this.timedMovesEnabled);
		timedMovesCheck.setEnabled(this.timedGameEnabled);
		this.timeTextField.setEnabled(this.timedGameEnabled);
		movesTextField.setEnabled(this.timedMovesEnabled && this.timedGameEnabled);
	}

	public void toggleTimedMoves() {
		if (!this.timedGameEnabled) {
			return;
		} // no toggling the time moves with no time game
		this.timedMovesEnabled = !(this.timedMovesEnabled);
		this.refreshControls();
	}

	/**
	 * Turning timed game off keeps timedMovesEnabled as it was; the moves controls are only
	 * disabled, and applySettings still stores the moves flag.
	 */
	public void toggleTimedGame() {
		this.timedGameEnabled = !(this.timedGameEnabled);
		this.refreshControls();
	}

	public void onAction(ActionEvent ae) {
	}

	public void closeDialog() {
		hideDialog();
	}

	/**
	 * Numbers above the maximum are clamped to 300 and written back to the field. Text that does
	 * not parse, or a negative number, restores the field from the current settings and leaves
	 * that setting unchanged.
	 */
	public void applySettings() {
		// integer values
		int intValue;
		// Both fields are parsed even when their checkbox is off, so the value in a disabled field
		// is still saved.
		String timeString = timeTextField.getText();
		String movesString = movesTextField.getText();
		try {
			// Example: "450" becomes 300 and the field then shows 300, while "abc" or "-5" puts
			// the current game time back into the field.
			intValue = Integer.parseInt(timeString, 10);
			if (intValue < 0) throw new NumberFormatException(timeString);
			if (intValue > MAX_GAME_TIME) {
				intValue = MAX_GAME_TIME;
				timeTextField.setText(Integer.toString(intValue));
			}
			settings.setGameTime(intValue);
		} catch (NumberFormatException nfe) {
			timeTextField.setText(Integer.toString(settings.getGameTime()));
		}
		try {
			intValue = Integer.parseInt(movesString, 10);
			if (intValue < 0) throw new NumberFormatException(movesString);
			if (intValue > MAX_TIME_MOVES) {
				intValue = MAX_TIME_MOVES;
				movesTextField.setText(Integer.toString(intValue));
			}
			settings.setTimeMoves(intValue);
		} catch (NumberFormatException nfe) {
			movesTextField.setText(Integer.toString(settings.getTimeMoves()));
		}
		// The flags are stored as 1 or 0 whether or not the numbers parsed.
		if (timedGameEnabled) {
			settings.setTimedGame(1);
		} else {
			settings.setTimedGame(0);
		}

		if (timedMovesEnabled) {
			settings.setTimedMoves(1);
		} else {
			settings.setTimedMoves(0);
		}

	}

	/**
	 * Resolves a class by name and turns a ClassNotFoundException into NoClassDefFoundError, an
	 * Error that the constructor's catch of Exception does not stop.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
