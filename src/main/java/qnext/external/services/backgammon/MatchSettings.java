/*
 * Holds match settings and converts them to and from a five-character digit string: three digits
 * of match points, one of game type, one of computer skill.
 */
package qnext.external.services.backgammon;

public class MatchSettings
{
	public static final int ENCODED_LENGTH = 5;

	public int matchPoints = 3;
	public int gameType = 1;
	public int computerSkill = 1;

	public String encoded;

	/**
	 * The parameter must be non-null; only a five-character string is parsed, and any other
	 * length, including empty, keeps the defaults and encodes them as 00311.
	 */
	public MatchSettings(String encodedParam)
	{
		if (encodedParam.compareTo("") != 0)
		{
			if (encodedParam.length() == 5)
				load(encodedParam);
			else
				encoded = toString();
		}
		else
			encoded = toString();
	}

	public MatchSettings()
	{
		encoded = toString();
	}

	public void refresh()
	{
		encoded = toString();
	} // make sure it's up to date

	public void load(String val)
	{
		encoded = val;
		setMatchPoints(getMatchPoints());
		setGameType(getGameType());
		setComputerSkill(getComputerSkill());
	}

	public int getMatchPoints()
	{
		return Integer.parseInt(encoded.substring(0, 3), 10);
	}

	public int getComputerSkill()
	{
		return Integer.parseInt(encoded.substring(4, 5), 10);
	}

	public void setComputerSkill(int value)
	{
		computerSkill = value;
	}

	public int getGameType()
	{
		return Integer.parseInt(encoded.substring(3, 4), 10);
	}

	public void setGameType(int value)
	{
		gameType = value;
	}

	public void setMatchPoints(int value)
	{
		matchPoints = value;
	}

	public String toString()
	{
		String matchPts = Integer.toString(matchPoints, 10);
		String gameTyp = Integer.toString(gameType, 10);
		String cpuSkill = Integer.toString(computerSkill, 10);

		// match points are padded to be 3 long
		if (matchPoints < 100)
			matchPts = "0" + matchPts;
		if (matchPoints < 10)
			matchPts = "0" + matchPts;
		return matchPts + gameTyp + cpuSkill;
	}
}
