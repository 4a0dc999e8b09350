package qnext.external.services.games.go.common.support;

import qnext.external.services.games.go.common.config.Profile;

/**
 * Told the settings chosen in the new-game dialog.
 */
public interface ProfileListener {
	void updateProfile(Profile profile);
}
