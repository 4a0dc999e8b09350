package qnext.external.services.games.go.common.config;

/**
 * Gives the zone host the profile of its zone's settings string.
 */
public class ProfileStore {

	public Profile load(String data) {
		return new ProfileSerializer().deserialize(data);
	}
}
