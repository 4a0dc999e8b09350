package qnext.external.services.checkers;

/**
 *  This class holds the saved settings of the checkers game.
 *  The settings string has ten digits: options A to E at positions
 *  0 to 4, option F at positions 5 to 7 and option G at positions 8 and 9.
 */
public class GameSettings
{				
	/**
	 * One digit each for A to E, three for F and two for G. The defaults give "1001101005".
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
		public int optionA = 1;		
		public int optionB = 0;
		public int optionC = 0;
		public int optionD = 1;
		public int optionE = 1;
		public int optionF = 10;
		public int optionG = 5;
		
		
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
			// A, B, D and E become 1 only when their digit is 1, and any other digit gives 0. C, F
			// and G keep their numeric value.
			settings = base;
			boolean temp;
			temp = isOptionA();
			if (temp)
				setOptionA(1);
			else
				setOptionA(0);
			temp = isOptionB();
			if (temp)
				setOptionB(1);
			else
				setOptionB(0);
			temp = isOptionE();
			if (temp)
				setOptionE(1);
			else
				setOptionE(0);
			temp = isOptionD();
			if (temp)
				setOptionD(1);
			else
				setOptionD(0);
			setOptionC(getOptionC());
			setOptionF(getOptionF());
			setOptionG(getOptionG());
		}
		
		// Get Methods
			/**
			 *  Reads option A from the settings string.
			 */
		public boolean isOptionA()
		{
			return Integer.parseInt(settings.substring(0,1),10) == 1;
		}

	 	public void setOptionA(int i)
	 	{
			optionA = i;
	 	}
		
			/**
			 *  Reads option B from the settings string.
			 */
		public boolean isOptionB()
		{
			return Integer.parseInt(settings.substring(1,2),10) == 1;
		}

	 	public void setOptionB(int i)
	 	{			
			optionB = i;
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
			 *  Reads option D from the settings string.
			 */
		public boolean isOptionD()
		{
			return Integer.parseInt(settings.substring(3,4),10) == 1;
		}

	 	public void setOptionD(int i)
	 	{	
			optionD = i;
	 	}
		
			/**
			 *  Reads option E from the settings string.
			 */
		public boolean isOptionE()
		{
			return Integer.parseInt(settings.substring(4,5),10) == 1;
		}

	 	public void setOptionE(int i)
	 	{
			optionE = i;
	 	}
		
			/**
			 *  Reads option F from the settings string.
			 */
		public int getOptionF()
		{
			return Integer.parseInt(settings.substring(5,8),10);
		}

	 	public void setOptionF(int i)
	 	{
			optionF = i;
	 	}
		
			/**
			 *  Reads option G from the settings string.
			 */
		public int getOptionG()
		{
			return Integer.parseInt(settings.substring(8,10),10);
		}

	 	public void setOptionG(int i)
	 	{
			optionG = i;
	 	}
		
			/**
			 *  This is used to write the settings from the
			 *  object to a string.
			 */		
		public String toString ()
		{
			String A =  Integer.toString ( optionA, 10 );
			String B =  Integer.toString ( optionB, 10 );
			String D =  Integer.toString ( optionD, 10 );
			String E =  Integer.toString ( optionE, 10 );
			String C;

			// C outside 0 to 9 is reset to 0, and the field itself is changed.
			if (optionC > 9 || optionC < 0)
				optionC = 0;

			C =  Integer.toString ( optionC, 10 );

			String F =  Integer.toString ( optionF, 10 );
			// F is padded to three digits, so 10 becomes "010". It must stay between 0 and 999, G
			// between 0 and 99, and A to E single digits, for the result to keep ten characters.
			if (F.length() == 1)
				F = "00" + F;
			else if (F.length() ==2)
				F = "0" + F;
			String G =  Integer.toString ( optionG, 10 );
			if (G.length() == 1)
				G = "0" + G;
			// The fields are joined in position order A, B, C, D, E, F, G, which is the order the
			// readers expect.
			return (A+B+C+D+E+F+G);
		}
}
