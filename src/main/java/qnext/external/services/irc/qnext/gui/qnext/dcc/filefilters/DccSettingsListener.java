package qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters;

import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.editor.FileFiltersSettings;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.general.GeneralDccSettings;

/**
 * Hears the DCC settings each time they are applied.
 */
public interface DccSettingsListener {
	void generalSettingsChanged(GeneralDccSettings settings);

	void fileFiltersChanged(FileFiltersSettings settings);
}
