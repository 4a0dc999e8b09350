package qnext.external.services.checkers;

/**
 *  This class holds the saved settings of the checkers game.
 *  The settings string has ten digits: soundOn, board3D, optionC, timedGame and timedMoves at
 *  positions 0 to 4, gameTime at positions 5 to 7 and moveTime at positions 8 and 9.
 */
public class GameSettings
{				
	/**
	 * One digit each for the first five, three for gameTime and two for moveTime. The defaults give
	 * "1001101005".
	 */
	public static final int SETTINGS_LENGTH = 10;
		
			/**
			 *  This is the settings String holding the
			 *  current settings.
			 */
		public String settings;
		/**
		 * These defaults are what toString produces before any settings are loaded.
		 */
		public int soundOn = 1;		
		public int board3D = 0;
		public int optionC = 0;
		public int timedGame = 1;
		public int timedMoves = 1;
		public int gameTime = 10;
		public int moveTime = 5;
		
		
			/**
			 *  This is the constructor for the GameSettings object.
			 *  @param base Settings String to load; if it does not have
			 *  the settings length, the defaults are used.
			 */
		public GameSettings (String base)
		{
			// != compares references. Any base other than the literal itself goes on to the length
			// check, and a wrong length also falls back to the defaults.
			if ( base != "")
			{
				if (base.length() == SETTINGS_LENGTH)
				{
					// A ten-character string with a non-digit where a number is read makes
					// parseInt throw a NumberFormatException.
					loadSettings(base);
				}
				else
					settings = this.toString();
			}
			else
				settings = this.toString();
		}

			/**
			 *  This constructor is for the object when using the 
			 *  default settings.
			 */
		public GameSettings()
		{
			settings = this.toString();
		}
		
			/**
			 *  This method is for resetting the settings to the 
			 *  object's values.
			 */
		public void resetSettings()
		{
			settings = this.toString();
		}
			/**
			 *  This method is for loading the settings string into
			 *  the internal values of the object.
			 */
		public void loadSettings (String base)
		{
			// The four flags become 1 only when their digit is 1, and any other digit gives 0.
			// optionC, gameTime and moveTime keep their numeric value.
			settings = base;
			boolean temp;
			temp = isSoundOn();
			if (temp)
				setSoundOn(1);
			else
				setSoundOn(0);
			temp = isBoard3D();
			if (temp)
				setBoard3D(1);
			else
				setBoard3D(0);
			temp = isTimedMoves();
			if (temp)
				setTimedMoves(1);
			else
				setTimedMoves(0);
			temp = isTimedGame();
			if (temp)
				setTimedGame(1);
			else
				setTimedGame(0);
			setOptionC(getOptionC());
			setGameTime(getGameTime());
			setMoveTime(getMoveTime());
		}
		
		// Get Methods
			/**
			 *  Reads the sound digit from the settings string.
			 */
		public boolean isSoundOn()
		{
			return Integer.parseInt(settings.substring(0,1),10) == 1;
		}

	 	public void setSoundOn(int i)
	 	{
			soundOn = i;
	 	}
		
			/**
			 *  Reads the 3D board digit from the settings string.
			 */
		public boolean isBoard3D()
		{
			return Integer.parseInt(settings.substring(1,2),10) == 1;
		}

	 	public void setBoard3D(int i)
	 	{			
			board3D = i;
	 	}
		
			/**
			 *  Reads option C from the settings string.
			 */
		public int getOptionC()
		{
			return Integer.parseInt(settings.substring(2,3),10);
		}

	 	public void setOptionC(int i)
	 	{	
			optionC = i;
	 	}
		
			/**
			 *  Reads the timed game digit from the settings string.
			 */
		public boolean isTimedGame()
		{
			return Integer.parseInt(settings.substring(3,4),10) == 1;
		}

	 	public void setTimedGame(int i)
	 	{	
			timedGame = i;
	 	}
		
			/**
			 *  Reads the timed moves digit from the settings string.
			 */
		public boolean isTimedMoves()
		{
			return Integer.parseInt(settings.substring(4,5),10) == 1;
		}

	 	public void setTimedMoves(int i)
	 	{
			timedMoves = i;
	 	}
		
			/**
			 *  Reads the game time (minutes) from the settings string.
			 */
		public int getGameTime()
		{
			return Integer.parseInt(settings.substring(5,8),10);
		}

	 	public void setGameTime(int i)
	 	{
			gameTime = i;
	 	}
		
			/**
			 *  Reads the move time (seconds) from the settings string.
			 */
		public int getMoveTime()
		{
			return Integer.parseInt(settings.substring(8,10),10);
		}

	 	public void setMoveTime(int i)
	 	{
			moveTime = i;
	 	}
		
			/**
			 *  This is used to write the settings from the
			 *  object to a string.
			 */		
		public String toString ()
		{
			String A =  Integer.toString ( soundOn, 10 );
			String B =  Integer.toString ( board3D, 10 );
			String D =  Integer.toString ( timedGame, 10 );
			String E =  Integer.toString ( timedMoves, 10 );
			String C;

			// C outside 0 to 9 is reset to 0, and the field itself is changed.
			if (optionC > 9 || optionC < 0)
				optionC = 0;

			C =  Integer.toString ( optionC, 10 );

			String F =  Integer.toString ( gameTime, 10 );
			// F is padded to three digits, so 10 becomes "010". It must stay between 0 and 999, G
			// between 0 and 99, and A to E single digits, for the result to keep ten characters.
			if (F.length() == 1)
				F = "00" + F;
			else if (F.length() ==2)
				F = "0" + F;
			String G =  Integer.toString ( moveTime, 10 );
			if (G.length() == 1)
				G = "0" + G;
			// The fields are joined in position order A, B, C, D, E, F, G, which is the order the
			// readers expect.
			return (A+B+C+D+E+F+G);
		}
}
