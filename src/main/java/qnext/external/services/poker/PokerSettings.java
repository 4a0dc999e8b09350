package qnext.external.services.poker;

import java.util.StringTokenizer;

/**
 * Serialized form, with a comma after every field: enabled, playerCount, gameType, smallBlind,
 * bigBlind, eight seat types, then eight seat names. The defaults give
 * "true,3,1,0.5,1.0,2,5,2,6,2,5,2,5,1,1,1,1,1,1,1,1,".
 */
public class PokerSettings {
	//! Default control value
	public static final String DEFAULT_VALUE = "1";

	//! Poker settings members
	public boolean enabled = true;
	public int playerCount = 3;
	public int gameType = 1;
	public double smallBlind = 0.5;
	public double bigBlind = 1.0;
	public int[] seatTypes = new int[] { 2, 5, 2, 6,
		2, 5, 2, 5 };
	public String[] seatNames = new String[] { DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE,
		DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE };

	//! Serialized object
	public String serialized;

	/*! Constructor for deserialization - create members **/
	public PokerSettings( String serialized ) {
		// An empty string keeps the defaults. A null string goes to load.
		if ( !"".equals( serialized ) )
			load( serialized );
		else
			this.serialized = toString( ); 
	}

	/*! Default constructor - create members **/
	public PokerSettings( ) {
		this.serialized = toString( ); 
	}

	/*! Get enabled flag **/
	public boolean isEnabled( ) {
		return enabled;
	};
	
	/*! Set enabled state **/
	public void setEnabled( boolean state ) {
		this.enabled = state;
	};
	
	/*! Get maximum number of players **/
	public int getPlayerCount( ) {
		return playerCount;
	};
	
	/*! Set maximum number of players **/
	public void setPlayerCount( int count ) {
		this.playerCount = count;
	}

	/*! Get game type **/
	public int getGameType( ) {
		return gameType;
	};

	/*! Get small blind **/
	public double getSmallBlind( ) {
		return smallBlind;
	};
	
	/*! Set small blind **/
	public void setSmallBlind( double smallBlind ) {
		this.smallBlind = smallBlind;
	};

	/*! Get big blind **/
	public double getBigBlind( ) {
		return bigBlind;
	};
	
	/*! Set big blind **/
	public void setBigBlind( double bigBlind ) {
		this.bigBlind = bigBlind;
	};

	/*! Get a seat type **/
	public int getSeatType( int seat ) {
		return seatTypes[seat];
	};
	
	/*! Set a seat type **/
	public void setSeatType( int seat, int seatType ) {
		seatTypes[seat] = seatType;
	};

	/*! Get a seat name **/
	public String getSeatName( int seat ) {
		return seatNames[seat];
	};

	/*! Set a game type **/
	public void setGameType( int inGame) {
		gameType = inGame;
	}

	/*! Set a seat name **/
	public void setSeatName( int seat, String uid ) {
		// Names never stay empty, because an empty field would vanish when tokenized and shift the
		// later fields.
		if ( uid != null && uid.compareTo( "" ) != 0 )
			seatNames[seat] = uid;
		else
			seatNames[seat] = PokerSettings.DEFAULT_VALUE;
	};
	
	/*! Update the serialized data **/
	public void updateSerialized( ) {
		this.serialized = toString( ); 
	}

	/*! Load serialized data **/
	public void load( String serializedString ) {
		this.serialized = serializedString;
		// StringTokenizer merges adjacent commas and ignores the trailing one. Too few tokens or a
		// bad number throws after earlier fields were already overwritten.
		StringTokenizer tokenizer = new StringTokenizer( this.serialized, "," );
		this.enabled = Boolean.valueOf( tokenizer.nextToken( ) ).booleanValue( );
		this.playerCount = Integer.valueOf( tokenizer.nextToken( ) ).intValue( );
		this.gameType = Integer.valueOf( tokenizer.nextToken( ) ).intValue( );
		this.smallBlind = Double.valueOf( tokenizer.nextToken( ) ).doubleValue( );
		this.bigBlind = Double.valueOf( tokenizer.nextToken( ) ).doubleValue( );

		for ( int i = 0; i < 8; i++ )
			this.seatTypes[i] = Integer.valueOf( tokenizer.nextToken( ) ).intValue( );

		for ( int i = 0; i < 8; i++ )
			this.seatNames[i] = tokenizer.nextToken( ).toString( );
	};

	/*! Convert to serialized string **/
	public String toString( ) {
		// Seat names must not contain commas, or loading splits them into extra fields.
		String serial = Boolean.toString( enabled ) + "," + Integer.toString( playerCount ) + "," + Integer.toString( gameType ) + "," +
			Double.toString( smallBlind ) + "," + Double.toString( bigBlind ) + ",";
		
		for ( int i = 0; i < 8; i++ )
			serial += Integer.toString( seatTypes[i] ) + ",";

		for ( int i = 0; i < 8; i++ )
			serial += seatNames[i] + ",";

		return serial;
	}
}
