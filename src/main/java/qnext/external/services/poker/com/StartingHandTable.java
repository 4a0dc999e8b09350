/*
 * Holds scripted card layouts for a table: five board cards and four card slots for each of eight
 * seats, where -1 marks an empty slot after clear. loadPreset chooses one of twelve fixed deals
 * from the game state's handNumber, writing only seats 0 and 1 and the board. Calling clear
 * beforehand therefore keeps cards from an earlier layout out of the other seats. loadFixed writes
 * a four-seat deal spelled in rank-suit text through parseCard. dumpCards prints to stderr the
 * cards held by the game state itself, not these arrays.
 */
package qnext.external.services.poker.com;

public class StartingHandTable
{
	/**
	 * Five community-card slots; clear sets each to -1.
	 */
	public int[] boardCards;

	public int[] playerIndices;

	public int[][] playerCards;

	PokerGameState table;

	public StartingHandTable(PokerGameState _table)
	{
		table	=_table;

		boardCards	=new int[5];
		playerIndices	=new int[8];
		// Indexed as [seat][slot]; the layouts here fill only the first two slots of a seat.
		playerCards	=new int[8][4];
	}

	void clear()
	{
		for(byte i=0; i<8; i++) playerIndices[i]=-1;
		for(byte i=0; i<5; i++) boardCards[i]=-1;

		for(byte i=0; i<8; i++)
		{
			for(byte j=0; j<4; j++)
			{
				playerCards[i][j]	=-1;
			}
		}
	}

	/**
	 * Hands 1 to 10 write card indices directly, and 11 and 12 use parseCard text. Any other
	 * handNumber leaves the arrays unchanged. Each branch overwrites the same slots, so only the
	 * layout matching the current hand remains.
	 */
	void loadPreset()
	{
		if(table.handNumber==1)
		{
			playerCards[1][0]	=12;
			playerCards[1][1]	=11;
			playerCards[0][0]	=24;
			playerCards[0][1]	=23;
			boardCards[0]		=8;
			boardCards[1]		=20;
			boardCards[2]		=28;
			boardCards[3]		=42;
			boardCards[4]		=45;
		}
		if(table.handNumber==2)
		{
			playerCards[1][0]	=7;
			playerCards[1][1]	=21;
			playerCards[0][0]	=35;
			playerCards[0][1]	=33;
			boardCards[0]		=11;
			boardCards[1]		=10;
			boardCards[2]		=9;
			boardCards[3]		=8;
			boardCards[4]		=23;
		}
		if(table.handNumber==3)
		{
			playerCards[1][0]	=0;
			playerCards[1][1]	=36;
			playerCards[0][0]	=35;
			playerCards[0][1]	=33;
			boardCards[0]		=10;
			boardCards[1]		=23;
			boardCards[2]		=6;
			boardCards[3]		=8;
			boardCards[4]		=24;
		}
		if(table.handNumber==4)
		{
			playerCards[1][0]	=12;
			playerCards[1][1]	=25;
			playerCards[0][0]	=11;
			playerCards[0][1]	=24;
			boardCards[0]		=38;
			boardCards[1]		=51;
			boardCards[2]		=37;
			boardCards[3]		=50;
			boardCards[4]		=40;
		}
		if(table.handNumber==5)
		{
			playerCards[1][0]	=12;
			playerCards[1][1]	=25;
			playerCards[0][0]	=11;
			playerCards[0][1]	=24;
			boardCards[0]		=38;
			boardCards[1]		=37;
			boardCards[2]		=21;
			boardCards[3]		=34;
			boardCards[4]		=47;
		}
		if(table.handNumber==6)
		{
			playerCards[1][0]	=12;
			playerCards[1][1]	=25;
			playerCards[0][0]	=11;
			playerCards[0][1]	=24;
			boardCards[0]		=38;
			boardCards[1]		=37;
			boardCards[2]		=22;
			boardCards[3]		=34;
			boardCards[4]		=47;
		}
		if(table.handNumber==7)
		{
			playerCards[1][0]	=12;
			playerCards[1][1]	=25;
			playerCards[0][0]	=11;
			playerCards[0][1]	=24;
			boardCards[0]		=23;
			boardCards[1]		=36;
			boardCards[2]		=35;
			boardCards[3]		=33;
			boardCards[4]		=45;
		}
		if(table.handNumber==8)
		{
			playerCards[1][0]	=12;
			playerCards[1][1]	=25;
			playerCards[0][0]	=11;
			playerCards[0][1]	=24;
			boardCards[0]		=23;
			boardCards[1]		=30;
			boardCards[2]		=35;
			boardCards[3]		=33;
			boardCards[4]		=45;
		}
		if(table.handNumber==9)
		{
			playerCards[1][0]	=13;
			playerCards[1][1]	=7;
			playerCards[0][0]	=35;
			playerCards[0][1]	=33;
			boardCards[0]		=12;
			boardCards[1]		=11;
			boardCards[2]		=10;
			boardCards[3]		=8;
			boardCards[4]		=23;
		}
		if(table.handNumber==10)
		{
			playerCards[1][0]	=13;
			playerCards[1][1]	=8;
			playerCards[0][0]	=35;
			playerCards[0][1]	=33;
			boardCards[0]		=12;
			boardCards[1]		=11;
			boardCards[2]		=10;
			boardCards[3]		=9;
			boardCards[4]		=23;
		}
		if(table.handNumber==11)
		{
			playerCards[1][0]	=parseCard("7h");
			playerCards[1][1]	=parseCard("8h");

			playerCards[0][0]	=parseCard("5h");
			playerCards[0][1]	=parseCard("6h");

			boardCards[0]		=parseCard("Th");
			boardCards[1]		=parseCard("3h");
			boardCards[2]		=parseCard("4h");
			boardCards[3]		=parseCard("7d");
			boardCards[4]		=parseCard("6d");
		}
		if(table.handNumber==12)
		{
			playerCards[1][0]	=parseCard("Ah");
			playerCards[1][1]	=parseCard("2d");

			playerCards[0][0]	=parseCard("6h");
			playerCards[0][1]	=parseCard("3d");

			boardCards[0]		=parseCard("Tc");
			boardCards[1]		=parseCard("2h");
			boardCards[2]		=parseCard("3h");
			boardCards[3]		=parseCard("4d");
			boardCards[4]		=parseCard("5c");
		}
	}

	// Card index: rank offset (2..A = 0..12) plus suit base (h 0, d 13, c 26, s 39)
	int parseCard(String card)
	{
		// Compares the first character as the rank and everything after it as the suit; e.g. "Qc"
		// gives base 26 plus rank 10 = 36. An unknown suit falls back to base 0, and an unknown
		// rank leaves rc at 0 whatever the suit. An empty string throws on substring.
		int rc=0;
		int base=0;
		String suite=card.substring(1);
		String value=card.substring(0, 1);

		if(suite.compareTo("d")==0) base=13;
		if(suite.compareTo("c")==0) base=26;
		if(suite.compareTo("s")==0) base=39;

		//Values
		if(value.compareTo("2")==0) rc=0+base;
		if(value.compareTo("3")==0) rc=1+base;
		if(value.compareTo("4")==0) rc=2+base;
		if(value.compareTo("5")==0) rc=3+base;
		if(value.compareTo("6")==0) rc=4+base;
		if(value.compareTo("7")==0) rc=5+base;
		if(value.compareTo("8")==0) rc=6+base;
		if(value.compareTo("9")==0) rc=7+base;
		if(value.compareTo("T")==0) rc=8+base;
		if(value.compareTo("J")==0) rc=9+base;
		if(value.compareTo("Q")==0) rc=10+base;
		if(value.compareTo("K")==0) rc=11+base;
		if(value.compareTo("A")==0) rc=12+base;

		return rc;
	}

	/**
	 * Fills seats 0 to 3 and the whole board with thirteen distinct cards. Slots of seats 4 to 7
	 * keep whatever they held before.
	 */
	void loadFixed()
	{
		playerCards[3][0]	=parseCard("7h");
		playerCards[3][1]	=parseCard("Ad");

		playerCards[2][0]	=parseCard("7d");
		playerCards[2][1]	=parseCard("Kh");

		playerCards[1][0]	=parseCard("8d");
		playerCards[1][1]	=parseCard("9c");

		playerCards[0][0]	=parseCard("8h");
		playerCards[0][1]	=parseCard("Tc");

		boardCards[0]		=parseCard("Kd");
		boardCards[1]		=parseCard("Qh");
		boardCards[2]		=parseCard("5d");
		boardCards[3]		=parseCard("Ac");
		boardCards[4]		=parseCard("Ah");
	}

	/**
	 * The board list skips negative entries. A seat is printed only when it is not checked and
	 * isPhaseOne is true, listing each of its counters below the game state's seatCount that holds
	 * a non-negative card.
	 */
	public void dumpCards()
	{
		System.err.println("----- Dupming cards-----");
		String out;
		int i;
		int i2;

		out="Comunity Cards - ";

		for(i=0; i<5; i++)
		{
			if(table.boardCards[i]>=0)
 {
				out=new StringBuffer().append(out).append(table.bettingEngine.cardName(table.boardCards[i])).append(", ").toString();
 }
		}
		System.err.println(out);

		for(i=0; i<8; i++)
		{
			if(table.table.seats[i].checked==false&&table.table.seats[i].isPhaseOne())
			{
				out="("+table.table.seats[i].getText()+") ";

				for(i2=0; i2<table.seatCount; i2++)
				{
					if(table.table.seats[i].counters[i2]>=0)
 {
						out=new StringBuffer().append(out).append(table.bettingEngine.cardName(table.table.seats[i].counters[i2])).append(", ").toString();
 }
				}
				System.err.println(out);
			}
		}
	}
}
