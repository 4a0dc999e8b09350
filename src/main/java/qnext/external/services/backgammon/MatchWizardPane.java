/*
 * Presents the wizard page where a new match's points, game type and computer skill are chosen.
 * initialize decodes the wizard's current settings string, finds the page's text field and two
 * combo boxes, fills the combos and selects the stored values. processNext and processBack read
 * the form back into the settings and write the encoded string to the wizard before moving.
 * initialize must run before readForm, since the controls stay null until it finds them.
 */
package qnext.external.services.backgammon;

import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.Wizard;
import com.zalrelix.skin.WizardPane;

import java.lang.ref.WeakReference;

import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

public class MatchWizardPane extends WizardPane
{
	/**
	 * 128 still fits the three-digit match point field of MatchSettings, so a clamped value keeps
	 * the encoding five characters long.
	 */
	protected static final int MAX_MATCH_POINTS = 128;
	protected static final int MIN_MATCH_POINTS = 1;

	private InstanceTextField matchPointsField = null;
	private InstanceComboBox gameTypeCombo = null;
	private InstanceComboBox skillCombo = null;
	private MatchSettings settings = null;

	private Wizard wizard;
	private CreateWizard createWizard;

	public Skin skin;

	public MatchWizardPane(Wizard wizard, CreateWizard create, SkinAPI api)
	{
		super(wizard);
		this.wizard = wizard;
		createWizard = create;
		skin = api.getSkin();
	}

	public void initialize()
	{
		String val = createWizard.getData();
		settings = new MatchSettings(val);
		@SuppressWarnings("unused")
		WeakReference<MatchSettings> settingsRef = new WeakReference<MatchSettings>(settings);

		wizard.setWizardPane("PLBACKGAMMONCLNT_WIZARD", this);
		wizard.setControlStates(true, true, true, false);

		matchPointsField = (InstanceTextField) wizard.getSkinFrame().getSkinContentPane()
				.findComponent(Wizard.convertComponentForChild("PLBACKGAMMON_WIZARD.MatchPoints"), InstanceTextField.class);
		gameTypeCombo = (InstanceComboBox) wizard.getSkinFrame().getSkinContentPane().findComponent(
				Wizard.convertComponentForChild("PLBACKGAMMON_WIZARD.ComboBox.GameType"), InstanceComboBox.class);
		skillCombo = (InstanceComboBox) wizard.getSkinFrame().getSkinContentPane().findComponent(
				Wizard.convertComponentForChild("PLBACKGAMMON_WIZARD.ComboBox.ComputerSkill"), InstanceComboBox.class);
		matchPointsField.setText(Integer.toString(settings.getMatchPoints()));

		skillCombo.addItem(skin.findStringTableEntry("IDS_BACKGAMMON_EASY"));
		skillCombo.addItem(skin.findStringTableEntry("IDS_BACKGAMMON_MEDIUM"));
		skillCombo.addItem(skin.findStringTableEntry("IDS_BACKGAMMON_HARD"));

		gameTypeCombo.addItem(skin.findStringTableEntry("IDS_BACKGAMMON_GAME_BACKGAMMON"));
		gameTypeCombo.addItem(skin.findStringTableEntry("IDS_BACKGAMMON_GAME_NACKGAMMON"));
		gameTypeCombo.addItem(skin.findStringTableEntry("IDS_BACKGAMMON_GAME_HYPERGAMMON"));
		gameTypeCombo.addItem(skin.findStringTableEntry("IDS_BACKGAMMON_GAME_HOME"));

		// Game type codes map to combo indices as 1 to 0, 2 to 1, 3 to 2 and 5 to 3 (Home). Any
		// other code clears the selection. readForm maps the indices back the same way.
		if (settings.getGameType() == 1)
			gameTypeCombo.setSelectedIndex(0);
		else if (settings.getGameType() == 2)
			gameTypeCombo.setSelectedIndex(1);
		else if (settings.getGameType() == 3)
			gameTypeCombo.setSelectedIndex(2);
		else if (settings.getGameType() == 5)
			gameTypeCombo.setSelectedIndex(3);
		else
			gameTypeCombo.setSelectedIndex(-1);

		// Skill codes select combo index 0 for 3, 1 for 2 and 2 for anything else; readForm
		// inverts this, so code 1 makes the round trip unchanged.
		if (settings.getComputerSkill() == 3)
			skillCombo.setSelectedIndex(0);
		else if (settings.getComputerSkill() == 2)
			skillCombo.setSelectedIndex(1);
		else
			skillCombo.setSelectedIndex(2);

	}

	public void processNext()
	{
		// The form is read before the data is written so the wizard carries the user's edits when
		// it moves on.
		readForm();
		createWizard.setData(settings.toString());
		createWizard.performNext();
	}

	public void processBack()
	{
		readForm();
		createWizard.setData(settings.toString());
		createWizard.performBack();
	}

	public void parseAction(InstanceQuery query, String[] tokens, int length)
	{
		// Only actions with at least three tokens are examined, and only a third token of
		// backgammon, in any case, has an effect, which is a log line.
		if (length <= 2)
			return;

		if (tokens[2].equalsIgnoreCase("backgammon"))
		{
			System.err.println("Custom handler via skin signal: backgammon");
			return;
		}
	}

	/**
	 * Copies the form values into the settings, clamping the match points.
	 */
	public void readForm()
	{
		String val = matchPointsField.getText();

		try
		{
			// Non-numeric text throws here and skips the clamp; the handler restores the field
			// from the stored settings, which stay unchanged.
			int mp = Integer.parseInt(val, 10);
			// Out-of-range points are clamped and written back to the field, so 200 becomes 128
			// and 0 becomes 1.
			if (mp > MAX_MATCH_POINTS)
			{
				mp = MAX_MATCH_POINTS;
				matchPointsField.setText(Integer.toString(mp));
			}
			if (mp < MIN_MATCH_POINTS)
			{
				mp = MIN_MATCH_POINTS;
				matchPointsField.setText(Integer.toString(mp));
			}
			settings.setMatchPoints(mp);
		}
		catch (NumberFormatException e)
		{
			// invalid number, reset to what it was before user changed it.
			matchPointsField.setText(Integer.toString(settings.getMatchPoints()));
		}

		// No selection, index -1, encodes as game type 4, which initialize maps back to no
		// selection.
		if (gameTypeCombo.getSelectedIndex() == 0)
			settings.setGameType(1);
		else if (gameTypeCombo.getSelectedIndex() == 1)
			settings.setGameType(2);
		else if (gameTypeCombo.getSelectedIndex() == 2)
			settings.setGameType(3);
		else if (gameTypeCombo.getSelectedIndex() == 3)
			settings.setGameType(5); // Home
		else
			settings.setGameType(4);

		if (skillCombo.getSelectedIndex() == 0)
			settings.setComputerSkill(3);
		else if (skillCombo.getSelectedIndex() == 1)
			settings.setComputerSkill(2);
		else
			settings.setComputerSkill(1);
	}
}
