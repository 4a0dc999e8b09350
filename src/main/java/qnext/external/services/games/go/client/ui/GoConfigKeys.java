/*
 * Defines the PLGOCFG-prefixed IDs of the four game setup combo boxes that GoConfigPanel looks up.
 * getPrefix returns the prefix with its trailing dot.
 */
package qnext.external.services.games.go.client.ui;

import qnext.external.services.base.ui.skin.ConfigKeys;

public class GoConfigKeys extends ConfigKeys {

	public static final String prefix = "PLGOCFG";
	protected static final String prefixWithDot = prefix + '.';
	
	/** komi combo box */
	public final String komiKey = prefixWithDot + "ComboBox.Komi";

	/** board size combo box */
	public final String boardSizeKey = prefixWithDot + "ComboBox.Board.Size";

	/** handicap combo box */
	public final String handicapKey = prefixWithDot + "ComboBox.Handicap";

	public final String rulesKey = prefixWithDot + "ComboBox.Rules";
	
	protected String getPrefix() {return prefixWithDot;}

}
