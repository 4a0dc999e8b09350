/*
 * Holds the skin identifiers for the Go client: component IDs that GoBoardPanel.loadComponents
 * looks up, popup menu and command names, message keys, board panel property names and skin layout
 * properties. Component and command names are built from prefixes supplied by the ComponentKeys
 * base, while property and message names are fixed strings. One shared instance is created lazily
 * by getInstance. GoBoardPanel.getDefaultKeys returns it, and GoCommandListener takes its listener
 * prefix from it.
 */
package qnext.external.services.games.go.client.ui;

import qnext.external.services.base.ServiceBase;
import qnext.external.services.base.ui.skin.ComponentKeys;
import qnext.external.services.games.go.common.GoGameInfo;

public class GoClientKeys extends ComponentKeys {

    /**
     * These field initializers run after super(2) returns, so getComponentPrefix is called on a
     * finished base object. Each result is the component ID that GoBoardPanel passes to
     * findComponent and casts to the label, table, panel, text field or image type it expects.
     */
    final String komiLabel = getComponentPrefix() + "Label.Komi";
    final String rulesLabel = getComponentPrefix() + "Label.Rules";
    final String whitePlayerNameLabel = getComponentPrefix() + "Label.WhitePlayerName";
    final String blackPlayerNameLabel = getComponentPrefix() + "Label.BlackPlayerName";
    final String whitePlayerPointsLabel = getComponentPrefix() + "Label.WhitePlayerPoints";
    final String blackPlayerPointsLabel = getComponentPrefix() + "Label.BlackPlayerPoints";
    final String statusLabel = getComponentPrefix() + "Label.Status";

    final String observersTable = getComponentPrefix() + "Table.Observers";
    final String moveHistoryTable = getComponentPrefix() + "Table.MoveHistory";
    final String boardPanel = getComponentPrefix() + "Panel.Board";
    final String boardFrameImage = getComponentPrefix() + "Image.BoardFrame";
    final String gridPanel = getComponentPrefix() + "Panel.Grid";
    final String paintPanel = getComponentPrefix() + "Panel.Paint";
    final String vCoordinatesPanel = getComponentPrefix() + "Panel.VCoordinates";
    final String hCoordinatesPanel = getComponentPrefix() + "Panel.HCoordinates";
    final String notificationsField = getComponentPrefix() + "TextField.Notifications";
	/**
	 * Unlike the IDs above, these have no type segment such as Image. The text must match the
	 * skin's component names exactly as written, because GoBoardPanel casts each lookup straight
	 * to InstanceImage.
	 */
	final String blackTerritoryImage = getComponentPrefix() + "BlackTeritory";
	final String whiteTerritoryImage = getComponentPrefix() + "WhiteTeritory";
	
	final String blackStoneImage = getComponentPrefix() + "BlackStone";
	final String whiteStoneImage = getComponentPrefix() + "WhiteStone";
	
	final String blackStoneDeadImage = getComponentPrefix() + "BlackStoneDead";
	final String whiteStoneDeadImage = getComponentPrefix() + "WhiteStoneDead";

	final String blackStoneLastImage = getComponentPrefix() + "BlackStoneLast";
	final String whiteStoneLastImage = getComponentPrefix() + "WhiteStoneLast";

	/**
	 * GoBoardPanel keeps only the icon of this image, read once during loadComponents.
	 */
	final String avatarImage = getComponentPrefix() + "Avatar";
	
    // items of the board's popup menu
    public final String clickMove = getComponentPrefix() + "Menu.ClickMove";
    public final String markPoint = getComponentPrefix() + "Menu.MarkPoint";
    public final String invertMarker = getComponentPrefix() + "Menu.InvertMarker";
    public final String pass = getComponentPrefix() + "Menu.Pass";
    public final String undo = getComponentPrefix() + "Menu.Undo";
    public final String hint = getComponentPrefix() + "Menu.Hint";
    public final String score = getComponentPrefix() + "Menu.Score";
    public final String showMarks = getComponentPrefix() + "Menu.ShowMarks";

    // commands
    public final String placeStoneCommand = getCommandPrefix() + "PlaceStone";

    public final String markDeadCommand = getCommandPrefix() + "MarkDead";

    public final String markAliveCommand = getCommandPrefix() + "MarkAlive";

    public final String passCommand = getCommandPrefix() + "Pass";
    
    public final String giveUpCommand = getCommandPrefix() + "GiveUp";
    
    public final String startNewGameCommand = getCommandPrefix() + "StartNewGame";
    
    public final String finishGameCommand = getCommandPrefix() + "FinishGame";
    
    public final String soundToggleCommand = getCommandPrefix() + "SoundToggle";
    
    public static final String winMessage = "Go.Win";
    public static final String loseMessage = "Go.Lose";
    public static final String illegalMoveMessage = "Go.IllegalMove";
    public static final String buttonClickMessage = "Go.ButtonClick";
    public static final String setStoneMessage = "Go.SetStone";
    
    // board panel properties
    public static final String playerOnMoveProperty = "PlayerOnMove";
    public static final String blackValue = "Black";
    public static final String whiteValue = "White";
    public static final String noneValue = "None";
    /**
     * The button properties are written as the strings "true" or "false" through String.valueOf in
     * GoBoardPanel.setPropertyAndRefresh. The sound selected state is read back with
     * Boolean.valueOf, so any other text reads as false.
     */
    public static final String passButtonEnabledProperty = "PassButtonEnabled";
    public static final String soundToggleButtonEnabledProperty = "SoundToggleButtonEnabled";
    public static final String soundToggleButtonSelectedProperty = "SoundToggleButtonSelected";
    public static final String finishGameButtonEnabledProperty = "FinishGameButtonEnabled";
    public static final String resignButtonEnabledProperty = "ResignButtonEnabled";
    public static final String playButtonEnabledProperty = "PlayButtonEnabled";
    
    // skin properties
    static final String hgewWidthProperty = "Go.Client.Prop.Board.HGEW.Width";
    static final String hgewHeightProperty = "Go.Client.Prop.Board.HGEW.Height";
    static final String hgewXProperty = "Go.Client.Prop.Board.HGEW.X";
    static final String hgewYProperty = "Go.Client.Prop.Board.HGEW.Y";
    static final String wghWidthProperty = "Go.Client.Prop.Board.WGH.Width";
    static final String wghHeightProperty = "Go.Client.Prop.Board.WGH.Height";
    static final String wghXProperty = "Go.Client.Prop.Board.WGH.X";
    static final String wghYProperty = "Go.Client.Prop.Board.WGH.Y";
    
    /**
     * This value is read by getMoveNumColumnWidth and parsed with Integer.parseInt, so the skin
     * must hold a plain integer or a NumberFormatException is thrown.
     */
    static final String moveNumColumnWidthProperty = "Go.Client.Prop.MoveNumColumnWidth";
    
    private static GoClientKeys instance;

    /**
     * The constructor is private so that instances come only from getInstance.
     */
    private GoClientKeys() {
		super(2);
	}

    /**
     * Synchronized so that two threads making the first call at the same time cannot create two
     * instances.
     */
    public synchronized static GoClientKeys getInstance() {
        if (null == instance) {
            instance = new GoClientKeys();
        }
        return instance;
    }

    @Override
    protected ServiceBase getService() {
        return GoGameInfo.getInstance();
    }
}
