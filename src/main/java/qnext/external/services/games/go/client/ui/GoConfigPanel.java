/*
 * Skin panel for game setup that exposes the board size, komi, handicap and rules combo boxes,
 * found by their GoConfigKeys IDs during loadComponents. isRoot reports that it is not a root
 * panel, and dispose only defers to the base class.
 */
package qnext.external.services.games.go.client.ui;

import com.zalrelix.skin.InstanceComboBox;

import qnext.external.services.base.ui.skin.ConfigKeys;
import qnext.external.services.base.ui.skin.ConfigPanel;

public class GoConfigPanel extends ConfigPanel {

	protected static final String resourcePath = "qnext/external/services/games/go";
	protected static final String configFileName = "config.xml";
	
	protected GoConfigKeys keys;

	protected InstanceComboBox boardSizeBox;
	protected InstanceComboBox komiBox;
	protected InstanceComboBox handicapBox;
	protected InstanceComboBox rulesBox;

	public String getResourcePath() {return resourcePath;}
	public String getConfigFileName() {return configFileName;}
	
	@Override
	protected void loadComponents() {
		super.loadComponents();
		// keys is created here, after the base components load. getConfigKeys therefore returns
		// null until loadComponents has run, and each later call replaces keys with a new
		// instance.
		keys = new GoConfigKeys();

		boardSizeBox = (InstanceComboBox) findComponent(keys.boardSizeKey);
		komiBox = (InstanceComboBox) findComponent(keys.komiKey);
		handicapBox = (InstanceComboBox) findComponent(keys.handicapKey);
		rulesBox = (InstanceComboBox) findComponent(keys.rulesKey);
	}
	
	public String getPrefix() {
		return GoConfigKeys.prefix;
	}
	
	public InstanceComboBox getBoardSizeBox() {
		return boardSizeBox;
	}

	public InstanceComboBox getHandicapBox() {
		return handicapBox;
	}

	public InstanceComboBox getKomiBox() {
		return komiBox;
	}

	public InstanceComboBox getRulesBox() {
		return rulesBox;
	}

	@Override
	public boolean isRoot() {
		return false;
	}

	@Override
	public ConfigKeys getConfigKeys() {
		return keys;
	}

	@Override
	public void dispose() {
		super.dispose();
	}
}
