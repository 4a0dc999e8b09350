package qnext.external.services.games.go.common.config;

/**
 * The settings string of a Go zone: board size, komi, handicap, rules, first player and game type
 * separated by ';', for example "9;6.5;0;1;0;1".
 */
public class ProfileSerializer {

	private static final String SEPARATOR = ";";

	public String serialize(Profile profile) {
		if (null == profile) {
			return null;
		}
		return profile.getBoardSize() + SEPARATOR + profile.getKomi() + SEPARATOR + profile.getHandicap() + SEPARATOR
				+ profile.getRules() + SEPARATOR + profile.getFirstPlayer() + SEPARATOR + profile.getGameType();
	}

	/** The profile of the string; a malformed string throws. */
	public Profile deserialize(String data) {
		String[] fields = data.split(SEPARATOR);
		Profile profile = new Profile();
		profile.setBoardSize(Integer.parseInt(fields[0].trim()));
		profile.setKomi(Double.parseDouble(fields[1].trim()));
		profile.setHandicap(Integer.parseInt(fields[2].trim()));
		profile.setRules(Integer.parseInt(fields[3].trim()));
		profile.setFirstPlayer(Integer.parseInt(fields[4].trim()));
		profile.setGameType(Integer.parseInt(fields[5].trim()));
		return profile;
	}
}
