package qnext.external.services.checkers;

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

/**
 * A dialog to display the properties of a checker
 *
 */
public class CheckPropertiesDialog implements ApplicationCallback
{
	/** The maximum amount of time to display for the game */
	protected static final int MAX_GAME_TIME = 300;

	/** The maximum amount of time to display for a move */
	protected static final int MAX_MOVE_TIME = 300;

	/** The package path containing the skin components */
	protected static final String PACKAGE_PATH = "qnext/external/services/checkers";

	/** A null action event */
	protected final static ActionEvent NULL_EVENT = null;
	
	/** Holds the game setting information */
	public GameSettings settings = null;
	/** The text field to hold the game time value */
	private InstanceTextField gameTimeField = null;
	/** The text field to hold the move time value */
	private InstanceTextField moveTimeField = null;
	/** Flag to track if the game time has been enabled */
	public boolean timedGameEnabled;
	/** Flag to track if the move time has been enabled */
	public boolean timedMovesEnabled;

	/**
	 * This is only stored here.
	 */
	public boolean autoShow;

	private InstanceCheckBox timedMovesCheckBox = null;
	private InstanceCheckBox timedGameCheckBox = null;
	private InstanceButton okButton = null;
	private InstanceLabel statusLabel = null;
	private InstanceButton cancelButton = null;
	/** Current settings text */
	public String settingsText;

	/** The skin of the dialog */
	public Skin skin;
	protected JFrame parentFrame;
	/** The skinned dialog to show */
	protected SkinDialog dialog = null;
	private StatusControl statusControl = null;
	SkinAPI skinApi = null;
	
	/** The action listener */
	ActionListener listener;
	
    /** Flag to record if the dialog is open */
	boolean dialogOpen;

    // Cached class lookups for component searches
    static Class checkBoxClass;
    static Class textFieldClass;
    static Class buttonClass;

	/**
	 * Show a checkers properties dialog
	 * 
	 * @param listener The listener notified when the dialog is closed
	 * @param skinApi The skin API for the dialog
	 * @param settings The current settings text
	 * @param isDialogOpen Flag recording if the dialog is open
	 * @param parentFrame The parent frame for the dialog
	 * @param autoOpen The initial auto show flag
	 */
	public CheckPropertiesDialog(ActionListener listener, SkinAPI skinApi, 
			String settings, boolean isDialogOpen, JFrame parentFrame, boolean autoOpen)
	{
		this.skin = skinApi.getSkin();
		this.skinApi = skinApi;
		this.parentFrame = parentFrame;
		this.listener = listener;
		this.dialogOpen = isDialogOpen;
		this.autoShow = autoOpen;
		new WeakReference<>(parentFrame);

		// Obtain the settings for the game
		this.settings = new GameSettings(settings);
		new WeakReference<>(this.settings);
		// An empty settings string is replaced by the serialized defaults, so a later cancel
		// reloads a complete string.
		if ( settings.compareTo("") == 0 )
			settings = this.settings.toString();
		this.settingsText = settings;
		new WeakReference<>(this);

		// A build failure is printed and swallowed; showDialog still runs and does nothing while
		// the dialog is null.
		try
		{
			buildDialog();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		showDialog();
	}
	
	public void showDialog()
	{
        if(dialog != null) dialog.show();
	}
	
	public void hideDialog()
	{
        if(dialog != null) dialog.hide();
	}

	public void disposeDialog()
	{
        if(dialog != null) dialog.dispose();
	}

    /**
    * Handler for an action on a component of a dialog
     *
     * @param component The component that handles actions
     * @param actions The action tokens associated with the click event
     * @param actionsLength The length of the global actions array
     */
    public void parseAction(
            InstanceQuery component,
            String actions[],
            int actionsLength)
    {}

	/**
	 * Build the dialog
	 *
	 * @throws Exception
	 * 
	 */
	private void buildDialog() throws Exception
	{
		Object panel = null;

		// Locate the skinned dialog so we can attach controls to it
		if(!skinApi.getUtility().frameExists("CHECK_PROPERTY"))
		{
			// Read in the frame to show
			SkinParser parser = skinApi.loadSkinExtension(this, 
				PACKAGE_PATH + "/property.xml", PACKAGE_PATH);
			if(parser == null)
			{
				// Error loading the extension return
				return;
			}
			new WeakReference<>(parser);
		}
		// A new dialog is created on every build, even when the frame already existed.
		dialog = new SkinDialog(skin, this, parentFrame, "CHECK_PROPERTY",
				"Default.Title", false, null);
		new WeakReference<>(dialog);

		dialog.setResizable(false);
		timedMovesCheckBox = (InstanceCheckBox)(dialog.getSkinContentPane().findComponent(
			"CHECK_PROPERTY.TimedMoves.enabled",
				checkBoxClass==null ? checkBoxClass = loadClass("com.zalrelix.skin.InstanceCheckBox") : checkBoxClass));
		timedGameCheckBox = (InstanceCheckBox)(dialog.getSkinContentPane().findComponent(
			"CHECK_PROPERTY.TimedGame.enabled",
				checkBoxClass==null ? checkBoxClass = loadClass("com.zalrelix.skin.InstanceCheckBox") : checkBoxClass));
		gameTimeField = (InstanceTextField)(dialog.getSkinContentPane().findComponent(
			"CHECK_PROPERTY.TextGameTime",
				textFieldClass==null ? textFieldClass = loadClass("com.zalrelix.skin.InstanceTextField") : textFieldClass));
		moveTimeField = (InstanceTextField)(dialog.getSkinContentPane().findComponent(
			"CHECK_PROPERTY.TextTimeMoves",
				textFieldClass==null ? textFieldClass = loadClass("com.zalrelix.skin.InstanceTextField") : textFieldClass));
		okButton = (InstanceButton)(dialog.getSkinContentPane().findComponent(
			"CHECK_PROPERTY.Button.Ok",
				buttonClass==null ? buttonClass = loadClass("com.zalrelix.skin.InstanceButton") : buttonClass));
		cancelButton = (InstanceButton)(dialog.getSkinContentPane().findComponent(
			"CHECK_PROPERTY.Button.Cancel",
				buttonClass==null ? buttonClass = loadClass("com.zalrelix.skin.InstanceButton") : buttonClass));

		gameTimeField.setText(Integer.toString(settings.getGameTime()));
		moveTimeField.setText(Integer.toString(settings.getMoveTime()));
		timedGameEnabled = settings.isTimedGame();
		timedMovesEnabled = settings.isTimedMoves();

		refreshControls();

		// OK saves first, then updates settingsText so a later cancel reverts to these values, and
		// passes the settings string as the action command.
		okButton.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				saveSettings();
				String settings = CheckPropertiesDialog.this.settings.toString();
				settingsText = settings;
				// The event source is the anonymous mouse adapter, not this dialog.
				listener.actionPerformed(new ActionEvent(this, 
						ActionEvent.ACTION_PERFORMED, settings));
				closeDialog();
			}
		});
		
		cancelButton.addMouseListener(new MouseAdapter() 
		{
			public void mouseClicked(MouseEvent e)
			{
				// Cancel sends an empty command, then reloads from settingsText so unsaved edits
				// in the fields are discarded.
				listener.actionPerformed(new ActionEvent(this, 
						ActionEvent.ACTION_PERFORMED, "" ));
				settings.loadSettings(settingsText);
				gameTimeField.setText(Integer.toString(settings.getGameTime()));
				moveTimeField.setText(Integer.toString(settings.getMoveTime()));
				timedGameEnabled = settings.isTimedGame();
				timedMovesEnabled = settings.isTimedMoves();

				refreshControls();
				closeDialog();
			}
		});

		timedGameCheckBox.addMouseListener(new MouseAdapter() 
		{
		public void mouseClicked(MouseEvent e)
			{
				toggleTimedGame();
			}
		});

		timedMovesCheckBox.addMouseListener(new MouseAdapter() 
		{
		public void mouseClicked(MouseEvent e)
			{
				toggleTimedMoves();
			}
		});
        
        dialog.addSkinFrameListener(new SkinFrameAdapter()
        {
            // closeDialog only hides the dialog, so this keeps dialogOpen in step with any hide.
            public void windowHide()
            {
                dialogOpen = false;
            }
        });
	}

	/**
	 * Same enabling rule as the wizard pane: move controls need timed game on, and the move field
	 * needs both flags.
	 */
	public void refreshControls()
		{
			timedGameCheckBox.setSelected(timedGameEnabled);
			timedMovesCheckBox.setSelected(timedMovesEnabled);

			timedMovesCheckBox.setEnabled(timedGameEnabled);
      gameTimeField.setEnabled(timedGameEnabled);
      moveTimeField.setEnabled(timedMovesEnabled && timedGameEnabled);
		}

	public void toggleTimedMoves()
	{
		if(!timedGameEnabled) return;

		timedMovesEnabled = !timedMovesEnabled;
		refreshControls();
	}


	public void toggleTimedGame()
	{
		timedGameEnabled = !timedGameEnabled;
		refreshControls();
	}

	/**
	 * Handle an action
	 * @param e The action event
	 */
	 public void handleAction(ActionEvent e)
	 {
	}
	
	public void closeDialog()
		{
			hideDialog();
		}

	/**
	 * Values above 300 are cut to 300 and written back to the field; unparsable text restores the
	 * stored value and leaves the settings unchanged.
	 */
	public void saveSettings()
	{
		String gameTime = gameTimeField.getText();
		String moveTime = moveTimeField.getText();
		
		try 
		{
			int gT = Integer.parseInt(gameTime, 10);
			if(gT < 0) throw new NumberFormatException(gameTime);

			if(gT > MAX_GAME_TIME) 
			{
				gT = MAX_GAME_TIME;
				gameTimeField.setText(Integer.toString(gT));
			}

			settings.setGameTime(gT);
		} 
		catch(NumberFormatException e1)
		{
			gameTimeField.setText(Integer.toString(settings.getGameTime()));
		}

		try 
		{
			int mT = Integer.parseInt(moveTime, 10);
			if(mT < 0) throw new NumberFormatException(moveTime);

			if(mT > MAX_MOVE_TIME) 
			{
				mT = MAX_MOVE_TIME;
				moveTimeField.setText(Integer.toString(mT));
			}

			settings.setMoveTime(mT);
		} 
		catch(NumberFormatException e2)
		{
			moveTimeField.setText(Integer.toString(settings.getMoveTime()));
		}

		if(timedGameEnabled)
			settings.setTimedGame(1);
		else
			settings.setTimedGame(0);

		if(timedMovesEnabled)
			settings.setTimedMoves(1);
		else
			settings.setTimedMoves(0);
	}

  /**
   * A missing class surfaces as NoClassDefFoundError.
   */
  static Class loadClass(String className)
		{
			try{
				return Class.forName(className);
			} catch(ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
		}

	
};
