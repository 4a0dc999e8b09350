package qnext.external.services.poker;

import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.Wizard;
import com.zalrelix.skin.WizardPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import qnext.external.services.poker.com.NumberFormatter;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

/**
 * Wizard page for a poker zone: it maps the skin's game type, stakes, seat type and player UID
 * controls to and from a PokerSettings string kept in the create wizard.
 */
public class PokerSetupPane extends WizardPane {	
	protected static final String packagePath = "qnext/external/services/poker";
	protected static final ActionEvent nullEvent = null;
	
	public PokerSettings settings = null;

	//! Set of seat type combo boxes(SkinControl)
	private InstanceComboBox[] seatTypeBoxes = null;
	//! Set of UID labels
	private InstanceLabel[] uidLabels = null;
	//! Set of UID text fields
	private InstanceTextField[] uidFields = null;
	//! Game type combo box(SkinControl)
	private InstanceComboBox gameTypeBox = null;
	//! Stakes combo box(SkinControl)
	private InstanceComboBox stakesBox = null;

	//! Reference to parent wizard
	private Wizard wizard;
	//! Reference to create wizard
	private CreateWizard createWizard;
	//! Skin to this controls
	public Skin skin;
	//! Number formatter for stakes control
	NumberFormatter formatter = null;

	/*! Constructor - creates control arrays and formatter **/
	public PokerSetupPane( Wizard wizard, CreateWizard createWizard, SkinAPI skins ) {
		super( wizard );
		uidFields = new InstanceTextField[8];
		uidLabels = new InstanceLabel[8];
		seatTypeBoxes = new InstanceComboBox[8];
		formatter = new NumberFormatter( );

		this.wizard = wizard;
		this.createWizard = createWizard;
		this.skin = skins.getSkin();
	}

	//! Set all controls to existing states
	public void initialize( ) {
			this.settings = new PokerSettings( createWizard.getData( ) );
			wizard.setWizardPane( "PLPOKERCLNT_WIZARD", this );
			wizard.setControlStates( true, true, true, false );

			// Populate locals vars with control references
			for ( int i = 0; i < 8; i++ ) {
				// The skin names controls 1 to 8, while the arrays and settings use seats 0 to 7.
				seatTypeBoxes[i] = (InstanceComboBox)wizard.getSkinFrame().getSkinContentPane().findComponent(
					wizard.convertComponentForChild( "POKER_PROPERTY.ComboBox.SeatType" + Integer.toString( i + 1 ) ), com.zalrelix.skin.InstanceComboBox.class );
				// Name holds the seat index for the listener
				seatTypeBoxes[i].setName( Integer.toString( i ) );
			}

			for ( int i = 0; i < 8; i++ )
				uidLabels[i] = (InstanceLabel)wizard.getSkinFrame().getSkinContentPane().findComponent(
					wizard.convertComponentForChild( "POKER_PROPERTY.Label.PlayerUID" + Integer.toString( i + 1 ) ), com.zalrelix.skin.InstanceLabel.class );

			for ( int i = 0; i < 8; i++ )
				uidFields[i] = (InstanceTextField)wizard.getSkinFrame().getSkinContentPane().findComponent(
					wizard.convertComponentForChild( "POKER_PROPERTY.TextPlayerUID" + Integer.toString( i + 1 ) ), com.zalrelix.skin.InstanceTextField.class );

			// Set stakes combo box
			stakesBox = (InstanceComboBox)wizard.getSkinFrame().getSkinContentPane().findComponent(
				wizard.convertComponentForChild( "POKER_PROPERTY.ComboBox.Stakes" ), com.zalrelix.skin.InstanceComboBox.class );
			// Set game type combo box
			gameTypeBox = (InstanceComboBox)wizard.getSkinFrame().getSkinContentPane().findComponent(
				wizard.convertComponentForChild( "POKER_PROPERTY.ComboBox.GameType" ), com.zalrelix.skin.InstanceComboBox.class );

			// Populate combo box with game type strings and select current
			gameTypeBox.addItem( skin.findStringTableEntry( "IDS_POKER_GAME_TEXAS" ) );
			gameTypeBox.addItem( skin.findStringTableEntry( "IDS_POKER_GAME_OMAHA_HI" ) );

			// Populate combo box with stakes strings
			if ( settings.getGameType( ) == 1 )
			for ( int i = 0; i < 14; i++ ) {
				// The label shows small blind and big blind, the big blind being double. A stake
				// of 0.5 pairs with 1.0.
				String stakeText = "$" + formatter.formatDouble( PokerStrings.STAKES[i] ) +
					"-$" + formatter.formatDouble( PokerStrings.STAKES[i] * 2 );
				stakesBox.addItem( stakeText );
			}
			else if ( settings.getGameType( ) == 2 )
			for ( int i = 0; i < 14; i++ ) {
				String stakeText = "$" + formatter.formatDouble( PokerStrings.LIMITS[i] ) +
					"-$" + formatter.formatDouble( PokerStrings.LIMITS[i] * 2 );
				stakesBox.addItem( stakeText );
			}

			// Find stakes and mark selected
			selectStakes( );

			// Populate seat type combo boxes
			for ( int i = 0; i < 8; i++ ) {
				seatTypeBoxes[i].addItem( skin.findStringTableEntry( "IDS_POKER_HUMAN" ) );
				seatTypeBoxes[i].addItem( skin.findStringTableEntry( "IDS_POKER_COMPUTER" ) );
				seatTypeBoxes[i].addItem( skin.findStringTableEntry( "IDS_POKER_RESERVED" ) );
				// This runs before any listener is attached, so the selections it sets do not
				// trigger readControls.
				updateSeat( i );
			}

			// Enable seat type listeners
			listenerActive = true;
		
			// Add listener to each combo box
			for ( int i = 0; i < 8; i++ ) {
				// Each change first stores every control into settings, then redraws only the
				// changed seat from the stored values.
				seatTypeBoxes[i].addActionListener( new ActionListener() {
					public void actionPerformed( ActionEvent evt ) {
						//! If listener should not respond, leave immediately
						if ( !listenerActive )
							return;

						//! Update current settings, then get seat number
						readControls( );
						// This is the 0-based seat index stored as the box name during setup.
						int i = Integer.valueOf( ( (InstanceComboBox)evt.getSource() ).getName() );
						updateSeat( i );
					}
				} );
			}

	}

	//! Handle controls and move to next Wizard
	public void processNext( ) {
		// Seat listeners are muted while the controls are read, so events raised meanwhile do not
		// re-enter readControls.
		listenerActive = false;
		readControls( );
		listenerActive = true;

		//! Set wizard data and proceed
		createWizard.setData( settings.toString( ) );
		createWizard.performNext( );
	}

	//! Handle controls and move to previous Wizard
	public void processBack( ) {
		listenerActive = false;
		readControls( );
		listenerActive = true;

		//! Set wizard data and go back
		createWizard.setData( settings.toString( ) );
		createWizard.performBack( );
	}

	//! Handler
	public void parseAction( InstanceQuery queryInstance, String[] attributes, int len ) {
		// attributes[2] is read only when at least three entries exist.
		if ( len > 2 ) {
			if ( attributes[2].equalsIgnoreCase( "poker" ) )
				System.err.println( "Custom handler via skin signal: poker" );
		}
	}

	//! Update seat reference
	//! @param seat Seat number
	public void updateSeat( int seat ) {
		String name = settings.getSeatName( seat );
		uidFields[seat].setText( settings.getSeatName( seat ) );

		// Seat code 2 maps to box index 0 and code 5 to index 1, both with the UID hidden. Any
		// other code, such as the default 6, shows index 2 with the UID visible, and readControls
		// then stores it as 1.
		if ( settings.getSeatType( seat ) == 2 ) {
			uidLabels[seat].setVisible( false );
			uidFields[seat].setVisible( false );
			seatTypeBoxes[seat].setSelectedIndex( 0 );
		} else if ( settings.getSeatType( seat ) == 5 ) {
			uidLabels[seat].setVisible( false );
			uidFields[seat].setVisible( false );
			seatTypeBoxes[seat].setSelectedIndex( 1 );
		} else {
			uidLabels[seat].setVisible( true );
			uidFields[seat].setVisible( true );
			seatTypeBoxes[seat].setSelectedIndex( 2 );
		}
	}

	//! Select stakes based on settings
	public void selectStakes( ) {
		int gameType = settings.getGameType( );

		if ( gameType == 1 ) {
			gameTypeBox.setSelectedIndex( 0 );
			
			//
			// Find matching stakes
			double stakes = settings.getSmallBlind( );
			int selection = 0;
			// The last match wins, and with no match the first entry stays selected. The tolerance
			// absorbs rounding from values parsed back from text.
			for ( int i = 0; i < 14; i++ )
				if ( Math.abs( stakes - PokerStrings.STAKES[i] ) < 0.001 )
					selection = i;

			// Mark stakes for game type
			this.stakesBox.setSelectedIndex( selection );
		}
		else if ( gameType == 2 ) {
			gameTypeBox.setSelectedIndex( 1 );
			
			//
			// Find matching stakes
			double stakes = settings.getSmallBlind( );
			int selection = 0;
			for ( int i = 0; i < 14; i++ )
				if ( Math.abs( stakes - PokerStrings.LIMITS[i] ) < 0.001 )
					selection = i;

			// Mark stakes for game type
			this.stakesBox.setSelectedIndex( selection );
		}
	}

	//! Get current control settings
	public void readControls( ) {
	
		// Game type selected, update
		if ( gameTypeBox.getSelectedIndex( ) == 0 )
			settings.setGameType( 1 );
		else if ( gameTypeBox.getSelectedIndex( ) == 1 )
			settings.setGameType( 2 );

		//
		// Stake level selected, update
		int choice = stakesBox.getSelectedIndex( );
		// The big blind is always stored as twice the small blind.
		settings.setSmallBlind( PokerStrings.STAKES[choice] );
		settings.setBigBlind( PokerStrings.STAKES[choice] * 2 );

		//
		// Update all seat types
		for ( int i = 0; i < 8; i++ ) {
			//
			// Read seat
			if ( seatTypeBoxes[i].getSelectedIndex( ) == 0 )
				settings.setSeatType( i, 2 );
			else if ( seatTypeBoxes[i].getSelectedIndex( ) == 1 )
				settings.setSeatType( i, 5 );
			else
				settings.setSeatType( i, 1 );

			//
			// Read UID and check if numeric
			String text = uidFields[i].getText( );
			// A UID that is empty, non-numeric or outside int range is replaced by "1", and the
			// field shows the replacement.
			try {
				Integer.parseInt( text, 10 );
			} catch ( NumberFormatException e ) {
				text = "1";
				uidFields[i].setText( text );
			}
			settings.setSeatName( i, text );
		}

		// This refreshes the cached string after all fields have changed.
		settings.updateSerialized( );
	}

	//! Active state of listeners
	boolean listenerActive = true;
	int counter = 0;
}
