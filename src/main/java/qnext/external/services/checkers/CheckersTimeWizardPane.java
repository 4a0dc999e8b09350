package qnext.external.services.checkers;

import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.Wizard;
import com.zalrelix.skin.WizardPane;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;

import qnext.wizard.newzone.CreateWizard;

/**
 * Handles parameters for check with timed game
 *
 */
public class CheckersTimeWizardPane extends WizardPane 
{
    /** The maximum amount of time to display for the game */
    protected static final int MAX_GAME_TIME = 300;

    /** The maximum amount of time to display for a move */
    protected static final int MAX_MOVE_TIME = 300;


	/** Holds the game setting information */
	private GameSettings settings = null;
	/** The text field to hold the game time value */
	private InstanceTextField gameTimeField = null;
	/** The text field to hold the move time value */
	private InstanceTextField moveTimeField = null;
	/** Flag to track if the game time has been enabled */
	public boolean timedGameEnabled;
	/** Flag to track if the move time has been enabled */
	public boolean timedMovesEnabled;

	private InstanceCheckBox timedMovesCheckBox = null;
	private InstanceCheckBox timedGameCheckBox = null;
	
	/** Current Create wizard maintaining data */
	private CreateWizard createWizard;
	
    // Cached class lookups for component searches
    static Class checkBoxClass;
    /**
     * Both class caches are filled lazily on the first lookup that needs them and then shared by
     * every instance.
     */
    static Class textFieldClass;


    /**
     * Construct the timed game wizard pane
     *
     * @param wizard The API to the skin frame maintaining the view
     * @param createWizard The create wizard holding the settings data
     */
    public CheckersTimeWizardPane(Wizard wizard, CreateWizard createWizard)
    {
    	// This class keeps its own copy of the wizard because its private field hides any
    	// inherited one.
    	super(wizard);
    	this.wizard = wizard;
    	this.createWizard = createWizard;
    }


	public int pendingIndex;
	private Wizard wizard;
    
    public void initialize() 
    {
		String CheckersSettings = createWizard.getData();
		settings = new GameSettings(CheckersSettings);
		new WeakReference<>(settings);

		// The pane is registered under PLCHECKCLNT_WIZARD before the lookups below resolve names
		// under that same prefix.
		wizard.setWizardPane("PLCHECKCLNT_WIZARD", this);
		wizard.setControlStates(true, true, true, false);

		// A missing skin class surfaces here as NoClassDefFoundError, not as a checked exception.
		timedMovesCheckBox = (InstanceCheckBox)(wizard.getSkinFrame().getSkinContentPane().findComponent(
			wizard.convertComponentForChild("PLCHECKCLNT_WIZARD.TimedMoves.enabled"),
				checkBoxClass==null ? checkBoxClass = loadClass("com.zalrelix.skin.InstanceCheckBox") : checkBoxClass));
		timedGameCheckBox = (InstanceCheckBox)(wizard.getSkinFrame().getSkinContentPane().findComponent(
			wizard.convertComponentForChild("PLCHECKCLNT_WIZARD.TimedGame.enabled"),
				checkBoxClass==null ? checkBoxClass = loadClass("com.zalrelix.skin.InstanceCheckBox") : checkBoxClass));
		gameTimeField = (InstanceTextField)(wizard.getSkinFrame().getSkinContentPane().findComponent(
			wizard.convertComponentForChild("PLCHECKCLNT_WIZARD.TextGameTime"),
				textFieldClass==null ? textFieldClass = loadClass("com.zalrelix.skin.InstanceTextField") : textFieldClass));
		moveTimeField = (InstanceTextField)(wizard.getSkinFrame().getSkinContentPane().findComponent(
			wizard.convertComponentForChild("PLCHECKCLNT_WIZARD.TextTimeMoves"),
				textFieldClass==null ? textFieldClass = loadClass("com.zalrelix.skin.InstanceTextField") : textFieldClass));


		// saveValues writes these four back.
		gameTimeField.setText(Integer.toString(settings.getGameTime()));
		moveTimeField.setText(Integer.toString(settings.getMoveTime()));

		timedGameEnabled = settings.isTimedGame();
		timedMovesEnabled = settings.isTimedMoves();		

		// This has to run after both flags are read, so the check boxes mirror the stored
		// settings.
		updateControls();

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
    }


	/**
	 * The move controls depend on the game flag: the move check box works only while timed game is
	 * on, and the move field needs both flags.
	 */
	public void updateControls()
		{
			timedGameCheckBox.setSelected(timedGameEnabled);
			timedMovesCheckBox.setSelected(timedMovesEnabled);

			timedMovesCheckBox.setEnabled(timedGameEnabled);
			gameTimeField.setEnabled(timedGameEnabled);
			moveTimeField.setEnabled(timedGameEnabled && timedMovesEnabled);
		}

	public void toggleTimedMoves()
	{
		// This is ignored while timed game is off, so the flag never changes behind a disabled
		// check box.
		if(!timedGameEnabled) return;

		timedMovesEnabled = !timedMovesEnabled;
		updateControls();
	}


	public void toggleTimedGame()
	{
		// The move flag is left as it is, so turning timed game back on restores the earlier move
		// choice.
		timedGameEnabled = !timedGameEnabled;
		updateControls();
	}

	/**
	 * Process the next button
	 */
	public void processNext()
	{
		// Values must be saved before the settings are serialized, or the next pane receives stale
		// data; processBack keeps the same order.
		saveValues();
		createWizard.setData(settings.toString());
		createWizard.performNext();
	}
	
	/**
	 * Process the back button
	 */
	public void processBack()
	{
		saveValues();
		createWizard.setData(settings.toString());
		createWizard.performBack();
	}
	
	/**
	 * Parse an action from a skin frame
	 * 
	 * @param component The target component
	 * @param actions The actions
	 * @param actionsLength The length of valid actions
	 */
	public void parseAction(InstanceQuery component, String[] actions,
			int actionsLength)
	{
		// The length check keeps actions[2] from being read when the array holds fewer than three
		// valid entries.
		if ( (actionsLength > 2) && actions[2].equalsIgnoreCase("checkers") )
		{
			System.err.println("Custom handler via skin signal: checkers");
		}
	}


	/**
	 * Text is parsed in base 10, and anything above 300 is cut to 300 and written back, so "450"
	 * becomes 300; empty or non-numeric text restores the stored value and leaves the settings
	 * unchanged.
	 */
	public void saveValues()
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

		// The flags are stored as 1 or 0.
		if(timedGameEnabled)
			settings.setTimedGame(1);
		else
			settings.setTimedGame(0);

		if(timedMovesEnabled)
			settings.setTimedMoves(1);
		else
			settings.setTimedMoves(0);
	}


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
