/*
 * Builds the Go settings page of the zone-creation wizard from a Profile and writes the user's
 * choices back. setProfile must run first: it loads the skin form if needed, finds the four combo
 * boxes, fills them from the Profile arrays and selects the profile's current values. processNext
 * and processBack then copy the selected indexes back into that same profile, serialize it, and
 * hand the string to the CreateWizard before moving the wizard on.
 */
package qnext.external.services.games.go.setup.ui;

import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.Wizard;
import com.zalrelix.skin.WizardPane;

import qnext.external.services.games.go.client.ui.GoConfigKeys;
import qnext.external.services.games.go.client.ui.GoConfigPanel;
import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.common.config.ProfileSerializer;
import qnext.external.services.games.go.common.support.GoStrings;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;
import qnext.external.services.util.logging.ErrorLogger;

/**
 * The page of the zone-creation wizard with the Go settings (the form "PLGOCFG_WIZARD"): Next and Back
 * keep the chosen settings as the zone's settings string.
 */
public class WizardPanel extends WizardPane {

	private final Wizard wizard;
	private final CreateWizard createWizard;
	private final SkinAPI skinApi;
	private final GoConfigKeys keys = new GoConfigKeys();
	private Profile profile;
	private InstanceComboBox boardSizeBox, komiBox, handicapBox, rulesBox;

	public WizardPanel(Wizard wizard, CreateWizard createWizard, SkinAPI skinApi) {
		super(wizard);
		this.wizard = wizard;
		this.createWizard = createWizard;
		this.skinApi = skinApi;
	}

	/** Shows the page with the profile's settings. */
	public void setProfile(Profile profile) {
		this.profile = profile;
		GoConfigPanel form = new GoConfigPanel();
		String path = form.getResourcePath();
		// The form is loaded only when no frame with the prefix exists yet. If that load returns
		// null, the page is not installed and the four boxes stay null.
		if (!skinApi.getUtility().frameExists(GoConfigKeys.prefix)
				&& null == skinApi.loadSkinExtension(this, path + "/" + form.getConfigFileName(), path)) {
			return;
		}
		wizard.setWizardPane(GoConfigKeys.prefix + "_WIZARD", this);
		wizard.setControlStates(true, true, true, false);
		boardSizeBox = find(keys.boardSizeKey);
		komiBox = find(keys.komiKey);
		handicapBox = find(keys.handicapKey);
		rulesBox = find(keys.rulesKey);
		// Items are added in array order, so box index i always stands for BOARD_SIZES[i], and
		// keepSettings relies on this. If no entry equals the profile's size, the selection is
		// left as the box sets it.
		for (int i = 0; i < Profile.BOARD_SIZES.length; i++) {
			boardSizeBox.addItem(Profile.BOARD_SIZES[i] + "x" + Profile.BOARD_SIZES[i]);
			if (Profile.BOARD_SIZES[i] == profile.getBoardSize()) {
				boardSizeBox.setSelectedIndex(i);
			}
		}
		for (int i = 0; i < Profile.KOMI_VALUES.length; i++) {
			komiBox.addItem("" + Profile.KOMI_VALUES[i]);
			if (Profile.KOMI_VALUES[i] == profile.getKomi()) {
				komiBox.setSelectedIndex(i);
			}
		}
		for (int i = 0; i < Profile.HANDICAPS.length; i++) {
			handicapBox.addItem("" + Profile.HANDICAPS[i]);
			if (Profile.HANDICAPS[i] == profile.getHandicap()) {
				handicapBox.setSelectedIndex(i);
			}
		}
		rulesBox.addItem(GoStrings.get(skinApi, GoStrings.CHINESE_RULES_NAME));
		rulesBox.addItem(GoStrings.get(skinApi, GoStrings.JAPANESE_RULES_NAME));
		// Index 0 is rules 1 and index 1 is rules 2, the same mapping that keepSettings undoes
		// with +1. Any rules value other than 2 shows as index 0.
		rulesBox.setSelectedIndex(profile.getRules() == 2 ? 1 : 0);
	}

	private InstanceComboBox find(String key) {
		return (InstanceComboBox) wizard.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild(key));
	}

	private void keepSettings() {
		try {
			profile.setBoardSize(Profile.BOARD_SIZES[boardSizeBox.getSelectedIndex()]);
			profile.setKomi(Profile.KOMI_VALUES[komiBox.getSelectedIndex()]);
			profile.setHandicap(Profile.HANDICAPS[handicapBox.getSelectedIndex()]);
			profile.setRules(rulesBox.getSelectedIndex() + 1);
			createWizard.setData(new ProfileSerializer().serialize(profile));
		} catch (RuntimeException e) {
			ErrorLogger.log(e);
		}
	}

	public void processNext() {
		keepSettings();
		createWizard.performNext();
	}

	public void processBack() {
		keepSettings();
		createWizard.performBack();
	}
}
