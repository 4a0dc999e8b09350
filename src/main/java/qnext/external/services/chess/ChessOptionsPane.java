/*
 * Wizard page for the chess options. initialize decodes the wizard's data string into a
 * GameSettings, finds the two checkboxes and two text fields in the skin, fills them and attaches
 * click listeners. Clicks flip the timedGame and timedMoves flags, and refreshControls redraws
 * selection and enabled states from them. processNext and processBack copy the fields and flags
 * into settings, store its encoded string in the CreateWizard and then move the wizard. initialize
 * must run before the other methods, because it creates settings and the controls they use.
 */
package qnext.external.services.chess;

import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.Wizard;
import com.zalrelix.skin.WizardPane;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;

import qnext.wizard.newzone.CreateWizard;

public class ChessOptionsPane extends WizardPane
{
	/**
	 * Cap applied to the game-time field by applyToSettings; 300 still fits the three game-time
	 * digits of the settings code.
	 */
	protected static final int MAX_GAME_TIME = 300;
	
	/**
	 * Cap applied to the move-time field by applyToSettings.
	 */
	protected static final int MAX_TIME_MOVES = 300;
	
	private GameSettings settings = null;

	private InstanceTextField gameTimeField = null;

	private InstanceTextField timeMovesField = null;

	/**
	 * Working copies of the two flags; clicks change them, and they only reach settings in
	 * applyToSettings.
	 */
	public boolean timedGame;

	public boolean timedMoves;

	private InstanceCheckBox timedMovesBox = null;

	private InstanceCheckBox timedGameBox = null;

	public int count;

	private Wizard wizard;

	private CreateWizard createWizard;

	public ChessOptionsPane(final Wizard wizard, CreateWizard createWizard)
	{
		super(wizard);

		this.wizard = wizard;
		this.createWizard = createWizard;
	}

	public void initialize()
	{
		String data = createWizard.getData();

		// A data string that is not 10 characters long gives the GameSettings defaults here.
		WeakReference ref = new WeakReference(settings = new GameSettings(data));
		wizard.setWizardPane("PLCHESSCLNT_WIZARD", this);
		wizard.setControlStates(true, true, true, false);

		// Each lookup needs a class object; the static cache is filled by the first lookup that
		// finds it null and reused by the later ones.
		timedMovesBox = (InstanceCheckBox) wizard.getSkinFrame().getSkinContentPane().findComponent(
				Wizard.convertComponentForChild("PLCHESSCLNT_WIZARD.TimedMoves.enabled"), (checkBoxClass == null ? (checkBoxClass = loadClass("com.zalrelix.skin.InstanceCheckBox"))
						: checkBoxClass));
		timedGameBox = (InstanceCheckBox) wizard.getSkinFrame().getSkinContentPane().findComponent(
				Wizard.convertComponentForChild("PLCHESSCLNT_WIZARD.TimedGame.enabled"), (checkBoxClass == null ? (checkBoxClass = loadClass("com.zalrelix.skin.InstanceCheckBox"))
						: checkBoxClass));

		gameTimeField = (InstanceTextField) wizard.getSkinFrame().getSkinContentPane().findComponent(
				Wizard.convertComponentForChild("PLCHESSCLNT_WIZARD.TextGameTime"), (textFieldClass == null ? (textFieldClass = loadClass("com.zalrelix.skin.InstanceTextField"))
						: textFieldClass));
		timeMovesField = (InstanceTextField) wizard.getSkinFrame().getSkinContentPane().findComponent(
				Wizard.convertComponentForChild("PLCHESSCLNT_WIZARD.TextTimeMoves"), (textFieldClass == null ? (textFieldClass = loadClass("com.zalrelix.skin.InstanceTextField"))
						: textFieldClass));

		// Both getters parse the code string directly, so for "1001101005" the fields show 10 and
		// 5.
		gameTimeField.setText(Integer.toString(settings.getGameTime()));
		timeMovesField.setText(Integer.toString(settings.getTimeMoves()));

		// The checkboxes are driven by the digits at index 3 and 4 of the code.
		timedGame = settings.isTimedGame();
		timedMoves = settings.isTimedMoves();

		// Selection and enabled states are synced with the flags before the listeners are
		// attached.
		refreshControls();

		timedGameBox.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent me)
			{
				onTimedGameClicked();
			}
		});
		timedMovesBox.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent me)
			{
				onTimedMovesClicked();
			}
		});
	}

	/**
	 * Move timing depends on game timing: with timedGame false, the move box and both fields are
	 * disabled, but timedMoves keeps its value and shows again once game timing is back on.
	 */
	public void refreshControls()
	{
		timedGameBox.setSelected(timedGame);
		timedMovesBox.setSelected(timedMoves);

		timedMovesBox.setEnabled(timedGame);
		gameTimeField.setEnabled(timedGame);
		timeMovesField.setEnabled(timedMoves && timedGame);
	}

	public void onTimedMovesClicked()
	{
		// A click on the disabled move box is ignored, so timedMoves stays unchanged while the
		// game is untimed.
		if ( !timedGame )
		{
			return;
		}

		timedMoves = !timedMoves;
		refreshControls();
	}

	public void onTimedGameClicked()
	{
		timedGame = !timedGame;
		refreshControls();
	}

	public void processNext()
	{
		// Apply runs before setData so the stored string includes the user's edits; processBack
		// does the same so edits survive going back.
		applyToSettings();
		createWizard.setData(settings.toString());
		createWizard.performNext();
	}

	public void processBack()
	{
		applyToSettings();
		createWizard.setData(settings.toString());
		createWizard.performBack();
	}

	public void parseAction(InstanceQuery q, String[] args, int argc)
	{
		// The keyword is read from the third argument, so shorter argument lists are skipped
		// before args[2] is touched.
		if ( argc > 2 )
		{
			if ( args[2].equalsIgnoreCase("chess") )
			{
				System.err.println("Custom handler via skin signal: chess");
			}
		}
	}

	/**
	 * Text above the maximum is cut down to the maximum and shown in the field, so "350" becomes
	 * 300. Text that does not parse, or a negative number, restores the value decoded from the
	 * code and leaves the setting unchanged.
	 */
	public void applyToSettings()
	{
		String gameTime = gameTimeField.getText();
		String timeMoves = timeMovesField.getText();

		try
		{
			int value = Integer.parseInt(gameTime, 10);
			if ( value < 0 ) throw new NumberFormatException(gameTime);

			if ( value > MAX_GAME_TIME )
			{
				value = MAX_GAME_TIME;
				gameTimeField.setText(Integer.toString(value));
			}
			settings.setGameTime(value);
		}
		catch (NumberFormatException nfe)
		{
			gameTimeField.setText(Integer.toString(settings.getGameTime()));
		}

		try
		{
			int value = Integer.parseInt(timeMoves, 10);
			if ( value < 0 ) throw new NumberFormatException(timeMoves);

			if ( value > MAX_TIME_MOVES )
			{
				value = MAX_TIME_MOVES;
				timeMovesField.setText(Integer.toString(value));
			}
			settings.setTimeMoves(value);
		}
		catch (NumberFormatException nfe)
		{
			timeMovesField.setText(Integer.toString(settings.getTimeMoves()));
		}

		// The flags are stored as the digits 1 or 0 in the settings fields.
		if ( timedGame )
		{
			settings.setTimedGame(1);
		}
		else
		{
			settings.setTimedGame(0);
		}
		if ( timedMoves )
		{
			settings.setTimedMoves(1);
		}
		else
		{
			settings.setTimedMoves(0);
		}
	}

	static Class checkBoxClass = null;

	static Class textFieldClass = null;

	/**
	 * The checked ClassNotFoundException is rethrown as NoClassDefFoundError, an unchecked error,
	 * so the lookups in initialize need no try block.
	 */
	static Class loadClass(String className)
	{
		Class clazz = null;
		try
		{
			clazz = Class.forName(className);
		}catch ( ClassNotFoundException e )
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
		return clazz;
	}
}
