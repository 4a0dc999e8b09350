/*
 * Holds the chess options as int fields and converts between them and a 10-digit code string.
 * loadCode copies a code into the fields, and toString packs the fields back into a code. The is
 * and get methods parse code, while the setters write only the fields, so after a setter the two
 * disagree until refreshCode or a new loadCode.
 */
package qnext.external.services.chess;

/**
 * Settings are packed into a 10-digit string: soundOn, board3D, variant, timedGame, timedMoves,
 * three digits of game time, then two of move time. The defaults encode as "1001101005".
 */
public class GameSettings
{
	public static final int CODE_LENGTH = 10;
	
	public int soundOn = 1;
	
	public int board3D = 0;
	
	public int variant = 0;
	
	public int timedGame = 1;
	
	public int timedMoves = 1;
	
	public int gameTime = 10;
	
	public int timeMoves = 5;
	
	public String code;

	/**
	 * Only a code of exactly CODE_LENGTH characters is loaded; any other length keeps the field
	 * defaults, and code becomes their encoding.
	 */
	public GameSettings(String code)
	{
		if ( code != "" )
		{
			if ( code.length() == CODE_LENGTH )
			{
				loadCode(code);
				return;
			}
		}
		this.code = toString();
	}

	public GameSettings()
	{
		code = toString();
	}

	public void refreshCode()
	{
		code = toString();
	}

	public void loadCode(String code)
	{
		// code is assigned first because every is and get call below parses it.
		this.code = code;

		// In a flag slot any digit other than 1 becomes 0, so "2" reads as off; a non-digit makes
		// parseInt throw NumberFormatException.
		if ( isSoundOn() )
		{
			setSoundOn(1);
		}
		else
		{
			setSoundOn(0);
		}

		if ( isBoard3D() )
		{
			setBoard3D(1);
		}
		else
		{
			setBoard3D(0);
		}

		if ( isTimedMoves() )
		{
			setTimedMoves(1);
		}
		else
		{
			setTimedMoves(0);
		}

		if ( isTimedGame() )
		{
			setTimedGame(1);
		}
		else
		{
			setTimedGame(0);
		}

		int temp = getVariant();
		setVariant(temp);
		temp = getGameTime();
		setGameTime(temp);
		temp = getTimeMoves();
		setTimeMoves(temp);
	}

	public boolean isSoundOn()
	{
		return Integer.parseInt(code.substring(0, 1), 10) == 1;
	}

	public void setSoundOn(int val)
	{
		soundOn = val;
	}

	public boolean isBoard3D()
	{
		return Integer.parseInt(code.substring(1, 2), 10) == 1;
	}

	public void setBoard3D(int val)
	{
		board3D = val;
	}

	public int getVariant()
	{
		return Integer.parseInt(code.substring(2, 3), 10);
	}

	public void setVariant(int variant)
	{
		this.variant = variant;
	}

	public boolean isTimedGame()
	{
		return Integer.parseInt(code.substring(3, 4), 10) == 1;
	}

	public void setTimedGame(int val)
	{
		timedGame = val;
	}

	public boolean isTimedMoves()
	{
		return Integer.parseInt(code.substring(4, 5), 10) == 1;
	}

	public void setTimedMoves(int val)
	{
		timedMoves = val;
	}

	public int getGameTime()
	{
		// Three digits with leading zeros, so "010" gives 10.
		return Integer.parseInt(code.substring(5, 8), 10);
	}

	public void setGameTime(int val)
	{
		gameTime = val;
	}

	public int getTimeMoves()
	{
		return Integer.parseInt(code.substring(8, 10), 10);
	}

	public void setTimeMoves(int val)
	{
		timeMoves = val;
	}

	public String toString()
	{
		String soundOn = Integer.toString(this.soundOn, 10);
		String board3D = Integer.toString(this.board3D, 10);
		String timedGame = Integer.toString(this.timedGame, 10);
		String timedMoves = Integer.toString(this.timedMoves, 10);

		// A variant outside 0 to 9 would take more than one digit, so it is reset to 0, and the
		// field itself is changed.
		if ( variant > 9 || variant < 0 )
		{
			variant = 0;
		}
		String variant = Integer.toString(this.variant, 10);

		String gameTime = Integer.toString(this.gameTime, 10);
		// Pads to three digits: 7 becomes "007" and 45 becomes "045".
		if ( gameTime.length() == 1 )
		{
			gameTime = "00" + gameTime;
		}
		else if ( gameTime.length() == 2 )
		{
			gameTime = "0" + gameTime;
		}

		String timeMoves = Integer.toString(this.timeMoves, 10);
		// Pads to two digits, so 5 becomes "05".
		if ( timeMoves.length() == 1 )
		{
			timeMoves = "0" + timeMoves;
		}
		String code = soundOn + board3D + variant + timedGame + timedMoves + gameTime + timeMoves;

		return code;
	}
}
