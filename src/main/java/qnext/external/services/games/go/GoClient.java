/*
 * Connects the service's broadcast node to the go game. initializeClient builds the Profile from
 * the service data and creates the board panel. parseData moves every incoming message onto the
 * Swing event thread and decodes it. Then it dispatches on the command string to the game or its
 * network controller, or applies a received Profile. gameController and game are assigned only in
 * initializeGame, so the commands that use them assume an INIT has already been handled, and
 * closeClient closes the board panel.
 */
package qnext.external.services.games.go;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import qnext.client.user.PeerServiceDescriptor;
import qnext.external.services.games.go.common.GoGameInfo;
import qnext.external.services.games.go.common.SeatRole;
import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.common.config.ProfileSerializer;
import qnext.external.services.games.go.common.data.Message;
import qnext.external.services.games.go.common.data.MessageDecoder;
import qnext.external.services.games.go.game.BaseGame;
import qnext.external.services.games.go.game.LocalGame;
import qnext.external.services.games.go.game.NetworkPlayer;
import qnext.external.services.games.go.game.RandomPlayer;
import qnext.external.services.games.go.board.GoBoardPanel;
import qnext.external.services.games.go.ui.table.MoveListView;
import qnext.external.services.util.log.Logger;
import qnext.services.DefaultClient;
import qnext.services.api.BroadcastNode;

/**
 * Main go client class. Acts as a bridge between the service API and the go
 * game classes and objects: handles the messages received on the broadcast
 * node, game initialization, game finalization etc.
 */
public class GoClient extends DefaultClient implements SeatRole
{
    /**
     * true if this client is used locally.
     */
    public final static boolean LOCAL_USAGE = false ;

    /**
     * Service name - obtained from the go service info.
     * 
     * @return Name of the service.
     */
    public String getName()
    {
        // The name is the entry at index 2 of the service id list kept by the shared GoGameInfo
        // instance.
        return GoGameInfo.getInstance().getServiceIdAt( 2 );
    }

    /**
     * @return Unique ID of the service.
     */
    public String getIdentification()
    {
        return GoGameInfo.getInstance().getClientName();
    }

    /**
     * @return Current version of the service.
     */
    public String getVersion()
    {
        return GoGameInfo.getInstance().getVersion();
    }

    /**
     * @return Minimum required area for this service.
     */
    public Dimension getMinimumSize()
    {
        // The minimum size is the preferred size reported by GoGameInfo, so the service never asks
        // for less than that.
        return GoGameInfo.getInstance().getPreferredSize();
    }

    /**
     * Built in initializeClient. It supplies the board controller, dialog manager and move history
     * to each game created in initializeGame, and it is closed by closeClient.
     */
    private GoBoardPanel         boardPanel ;

    /**
     * Debug flag.
     */
    private final static boolean DEBUG_MODE     = false;

    /**
     * Node used to send/receive messages between remote peers.
     */
    private BroadcastNode broadcastNode ;

    /**
     * Reads profile settings and deserializes them into a Profile instance.
     */
    private ProfileSerializer profileReader ;

    /**
     * Current game instance: a local game or a network game.
     */
    private BaseGame             game ;

    /**
     * Game controller: the network player that plays against the game.
     */
    private NetworkPlayer        gameController ;

    /**
     * Current profile settings.
     */
    private Profile              profile ;

    /**
     * profile content as read during initialization.
     */
    private Profile              initialProfile ;

    /**
     * Observers panel component. Need this reference for observers info
     * refreshing.
     */
    private MoveListView          observersPanel ;
    
    @Override
    public boolean initializeClient( BroadcastNode node , JPanel panel , PeerServiceDescriptor service )
    {
        super.initializeClient( node , panel , service );

        // Kept so that initializeGame can give the node to every controller it creates.
        broadcastNode = node;
        profileReader = new ProfileSerializer();
        Profile prof = null;
        try
        {
            // Only non-empty service data is deserialized. Null or empty data leaves prof null,
            // which gives a fresh Profile.
            if ( null != service.getData() && service.getData().length() > 0 )
                prof = profileReader.deserialize( service.getData() );
            if ( null != prof )
            {
                if ( prof instanceof Profile )
                {
                    profile = prof;
                }
                else
                {
                    profile = new Profile();
                }
            }
            else
            {
                profile = new Profile();
            }
            // The skin is set before the profile is recorded as initialProfile and handed to the
            // board panel.
            profile.setSkinApi( api.skin );
            // Both fields refer to the same object here. profile can later be replaced when a new
            // game is accepted, but initialProfile stays and is put back on the game after INIT
            // and GIVE_UP.
            initialProfile = profile ;

            // An exception here is printed and the method returns false, leaving
            // boardPanel and observersPanel null if the panel could not be built.
            boardPanel = new GoBoardPanel( panel  , api.skin , 10 , profile );
            // The board view doubles as the observers list that OBSERVERS messages refill.
            observersPanel = boardPanel.getBoardView();
        }
        catch( Exception e )
        {
            e.printStackTrace();
            return false ;
        }

        return true ;
    }

    /**
     * Handle messages received on this service.
     * 
     * @param node
     *            Source peer.
     * @param msg
     *            Message received.
     */
    public boolean parseData( final BroadcastNode node , final Object msg )
    {
        // Off the event thread, the call posts itself with the same arguments and returns true at
        // once. The posted run passes this check and does the work, so game and Swing state are
        // touched on one thread only. The return value therefore says nothing about whether
        // handling succeeded.
        if ( false == SwingUtilities.isEventDispatchThread() )
        {
            try
            {
                SwingUtilities.invokeLater( new Runnable() 
                {
                    public void run()
                    {
                        try
                        {
                            parseData( node , msg );
                        }
                        catch( Exception ex )
                        {
                            ex.printStackTrace();
                        }
                    }
                });
            }
            catch( Exception ex )
            {
                ex.printStackTrace();
            }
            return true ;
        }
        
        try
        {
            // Profile / Message extraction.
            Object data = new MessageDecoder( node ).decode( msg );

            // Custom messages
            if ( data instanceof Message )
            {
                Message dataMsg = (Message) data;

                // Field 0 of a Message is the command. The later fields are arguments whose
                // meaning depends on the command.
                String com = dataMsg.get( 0 );
                if ( com.equals( "CO-ORD" ) )
                {
                    // CO-ORD carries x and y as separate decimal fields. A field that is not a
                    // number throws NumberFormatException, which reaches the outer catch.
                    int x = Integer.parseInt( dataMsg.get( 1 ) );
                    int y = Integer.parseInt( dataMsg.get( 2 ) );

                    gameController.tryPlaceStone( x , y );
                    return true ;
                }

                if ( com.equals( "PASS" ) )
                {
                    gameController.startTurn();
                    return true ;
                }

                if ( com.equals( "GIVE_UP" ) )
                {
                    gameController.sendMove( dataMsg.get( 1 ) );
                    // After the give-up is passed on, the game goes back to the profile read at
                    // initialization.
                    game.setCurrentProfile( initialProfile );
                    return true ;
                }
                if ( com.equals( "ACCEPT_NEW_GAME" ) )
                {
                    gameController.reloadProfile();
                    // The client's profile follows the one the game now holds, so the next INIT
                    // builds its game with it.
                    profile = game.getProfile();

                    return true ;
                }
                if ( com.equals( "DECLINE_NEW_GAME" ) )
                {
                    gameController.answerUndo();
                    return true ;
                }
                if ( com.equals( "FINISH_GAME" ) )
                {
                    gameController.stop();
                    return true ;
                }
                if ( com.equals( "DECLINE_FINISH_GAME" ) )
                {
                    gameController.requestUndo();
                    return true ;
                }

                if ( com.equals( "ACCEPT_FINISH_GAME" ) )
                {
                    gameController.endGame();
                    return true ;
                }

                if ( com.equals( "DEAD_CO-ORDINATES" ) )
                {
                    int x = Integer.parseInt( dataMsg.get( 1 ) );
                    int y = Integer.parseInt( dataMsg.get( 2 ) );
                    gameController.propagateMove( x , y );
                    return true ;
                }

                if ( com.equals( "BLACK_LEAVE" ) )
                {
                    game.reset();
                    return true ;
                }

                // Either side leaving resets the game in the same way.
                if ( com.equals( "WHITE_LEAVE" ) )
                {
                    game.reset();
                    return true ;
                }

                if ( com.equals( "OBSERVERS" ) )
                {
                    observersPanel.refresh();
                    // Fields after the command come in pairs: a name, then a peer id. The ++i
                    // inside the try consumes the id in the same pass, even when parsing fails.
                    // Example: "n1","7","n2","x" adds n1 with the avatar of peer 7, and n2 with a
                    // null image after the parse error is logged.
                    for( int i = 1; i < dataMsg.size(); i++ )
                    {
                        String observerName = dataMsg.get( i );

                        ImageIcon observerImage = null;
                        try
                        {
                            int peerId = Integer.parseInt( dataMsg.get( ++i ) );
                            observerImage = api.getPeerAvatar( peerId );
                        }
                        catch( NumberFormatException nfe )
                        {
                            Logger.log( nfe );
                        }
                        observersPanel.addEntry( observerName , observerImage );
                    }
                    return true ;
                }

                if ( com.equals( "MADE_MOVES" ) )
                {
                    applyMadeMoves( dataMsg );
                    return true ;
                }
                
                if ( com.equals( "INIT" ) )
                {
                    initializeGame( dataMsg );
                    return true ;
                }

                // A command not matched above is ignored but still reported as handled.
                return true ;
            }

            // Profile has been received on this peer...
            if ( data instanceof Profile )
            {
                // this will trigger refresh of the actual gridded board on the
                // remotely connected client.
                ( (Profile) data ).setSkinApi( api.skin );
                // A received Profile goes only to the controller, so neither profile nor
                // initialProfile changes here.
                gameController.applyProfile( (Profile) data );
                return true;
            }
            // Decoded data that is neither a Message nor a Profile is ignored.
            return true ;
        }
        catch( Exception e )
        {
            // Every failure is printed and still returns true, so this branch never returns false.
            e.printStackTrace();
            return true ;
        }
    }

    /**
     * Set up the game and its controller from an initialization message.
     * 
     * @param dataMsg
     *            Initialization message.
     */
    private void initializeGame( final Message dataMsg )
    {
                // Field 1 is the color code. It chooses the game type and is given to the game
                // and, in the first branch, to the controller.
                int color = Integer.parseInt( dataMsg.get( 1 ) );

                if ( color == 3 )
                {
                    // A new LocalGame is built on every INIT with this code, replacing any
                    // existing game. Fields 2 and 3 supply the local and remote names.
                    game = new LocalGame( profile , boardPanel.getBoardController() ,  boardPanel.getDialogManager() , boardPanel.getMoveHistory() );
                    boardPanel.setController( game );
                    game.setColor( color );
                    gameController = new NetworkPlayer();
                    gameController.setColor( color );
                    gameController.setOpponent( game );
                    gameController.setNode( broadcastNode );
                    
                    ( (LocalGame) game ).setLocalName( dataMsg.get( 2 ) );
                    ( (LocalGame) game ).setRemoteName( dataMsg.get( 3 ) );
                    game.setCurrentProfile( initialProfile );
                    // The game and controller are wired as each other's opponents, so moves can
                    // pass in both directions.
                    game.setOpponent( gameController );
                }
                else
                {
                    // in the net version we need a network player that is a
                    // mirror of the local player, so one can be
                    // differenced from the other.
                    if ( null == game || game instanceof LocalGame )
                    {
                        // A new BaseGame is built only when there is none or the current one is a
                        // LocalGame. Otherwise the existing BaseGame is kept and only its color
                        // and name are updated.
                        game = new BaseGame( profile , boardPanel.getBoardController()  , boardPanel.getDialogManager() , boardPanel.getMoveHistory() );
                        boardPanel.setController( game );
                    }

                    game.setColor( color );
                    game.setName( api.getClientName() );

                    // Only the exact string "true" in field 2 counts. Any other value, including
                    // "TRUE", is false.
                    boolean burn = dataMsg.get( 2 ).equals( "true" );

                    if ( 0 != 0 )
                    {
                        gameController = new RandomPlayer( profile );
                        gameController.setColor( 2 );
                        gameController.setName( "AI" );
                        gameController.setNode( broadcastNode );
                        gameController.setOpponent( game );
                    }
                    else
                    { // network game
                        // When the flag is false, no controller is created, and gameController
                        // keeps whatever an earlier INIT assigned.
                        if ( burn )
                        {
                            // The controller takes the opposite color to the game: game color 1
                            // gives 2, and any other value gives 1. For example, color 2 gives 1.
                            int localColor = ( game.getColor() == 1 ) ? 2 : 1;
                            gameController = new NetworkPlayer();
                            gameController.setColor( localColor );
                            gameController.setOpponent( game );
                            gameController.setName( dataMsg.get( 3 ) );
                            gameController.setNode( broadcastNode );
                            game.setCurrentProfile( initialProfile );
                            game.setOpponent( gameController );
                        }
                    }
                }
    }

    /**
     * A number of moves have been received for playing. Apply each of them.
     * 
     * @param dataMsg
     *            Move items message.
     */
    private void applyMadeMoves( final Message dataMsg )
    {
        System.currentTimeMillis();
        // The dialog manager is updated both before and after the batch, so its state reflects the
        // moves applied between the two calls.
        boardPanel.getDialogManager().update();
        // Fields after the command form a token sequence. A token that needs an argument takes the
        // next field through ++i, and an unrecognized token is skipped on its own.
        for( int i = 1; i < dataMsg.size(); i++ )
        {
            String com = dataMsg.get( i );
            if ( com.equals( "GIVE_UP" ) )
            {
                gameController.sendMove( dataMsg.get( ++i ) );
            }
            else if ( com.equals( "PASS" ) )
            {
                gameController.startTurn();
            }
            else if ( com.equals( "ACCEPT_FINISH_GAME" ) )
            {
                gameController.endGame();
            }
            else if ( com.equals( "DEAD_CO-ORDINATES" ) )
            {
                String xy = dataMsg.get( ++i );
                // Coordinates are packed as four characters, two digits for x then two for y. For
                // example, "0312" gives left 3 and top 12. Any other length is ignored, but the
                // field is still consumed.
                if ( xy.length() == 4 )
                {
                    String x = "" + xy.charAt( 0 ) + xy.charAt( 1 );
                    String y = "" + xy.charAt( 2 ) + xy.charAt( 3 );
                    int left = Integer.parseInt( x );
                    int top = Integer.parseInt( y );
                    gameController.propagateMove( left , top );
                }
            }
            else if ( com.equals( "CO-ORD" ) )
            {
                String xy = dataMsg.get( ++i );
                if ( xy.length() == 4 )
                {
                    String x = "" + xy.charAt( 0 ) + xy.charAt( 1 );
                    String y = "" + xy.charAt( 2 ) + xy.charAt( 3 );
                    int left = Integer.parseInt( x );
                    int top = Integer.parseInt( y );
                    // The flag is true only when the coordinate is the last field of the message.
                    // For example, in "MADE_MOVES","CO-ORD","0101","CO-ORD","0202", the first
                    // stone gets false and the second gets true, because i = 4 = size − 1.
                    if ( dataMsg.size() - 1 == i )
                    {
                        gameController.tryPlaceStoneWithCheck( left , top , true );
                    }
                    else
                    {
                        gameController.tryPlaceStoneWithCheck( left , top , false );
                    }
                }
            }
        }
        boardPanel.getDialogManager().update();
    }

    /**
     * Unload the current go service.
     */
    @Override
    public void closeClient()
    {
        try
        {
            // If initializeClient failed before the panel was built, boardPanel is null. The
            // resulting NullPointerException is caught and printed like any other close failure.
            boardPanel.close();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }
}
