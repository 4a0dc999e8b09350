/*
 * Runs one chess session inside a skinned frame. It finds the frame's components by name, crops
 * sprite strips into icons, turns board clicks into move commands for the peer, and applies moves
 * to a board state. The constructor looks up each widget under a name plus the instance id and
 * starts three Swing timers. attach then builds the 2D or 3D board, the control listeners, the
 * GameController and a fresh BoardState with its MoveListController. Incoming peer messages go
 * through forwardMessage into controller.incomingMessages, and the 50 ms timer dispatches them one
 * at a time. Other code sets flags such as pendingMessage, pendingDrawOffer or needsMoveRefresh,
 * and the 100 ms timer carries them out later.
 */
package qnext.external.services.chess;

import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinUtility;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.lang.ref.WeakReference;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.Timer;

import qnext.external.services.chess.render.BoardView;
import qnext.external.services.chess.render.BoardView2D;
import qnext.external.services.chess.render.GameController;
import qnext.external.services.chess.render.KeyValueTable;
import qnext.external.services.chess.render.ProfileStore;
import qnext.external.services.chess.render.SpriteCropper;
import qnext.external.services.chess.board.game.BoardState;
import qnext.external.services.chess.board.game.Move;
import qnext.external.services.chess.board.game.MoveListController;
import qnext.external.services.chess.board.game.Occupant;
import qnext.external.services.chess.board.game.Piece;
import qnext.external.services.chess.board.game.Square;
import qnext.external.services.chess.dialogs.ChessPopupMenu;
import qnext.external.services.chess.dialogs.ChoiceDialog;
import qnext.external.services.chess.dialogs.TransformDialog;
import qnext.external.services.chess.layout2dA.CenterSquareLayout2D;
import qnext.external.services.chess.layout3dA.CenterRectangleLayout3D;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.SkinAPI;

/**
 * Holds all UI and game-flow state for one board instance. Nearly every field is shared between
 * the timer callbacks, the mouse listeners and GameController, which reads and writes many of them
 * directly.
 */
public class ChessGame
{
	/**
	 * Parsed from the settings code given to the constructor. It is replaced when a new settings
	 * code comes from the properties dialog or through loadSettings.
	 */
	public GameSettings settings;
	public BoardView2D boardView2D = null;
	public BoardView boardView = null;
	/**
	 * Set to true each time the board panel is rebuilt, reattached or switched between 2D and 3D.
	 */
	public boolean boardDirty = true;
	BoardMouseListener mouseListener;
	BoardMouseHandler mouseHandler;
	CellColorRenderer cellRenderer = null;
	/**
	 * Collects every applied move command, each followed by an underscore, for example
	 * "6444_1434_". initState resets it and shareCode appends it to the shared state.
	 */
	public String moveLog = "";
	/**
	 * The last move string that sendMoveIfNew broadcast. A second request with the same string is
	 * dropped.
	 */
	public String lastSentMove = "";
	/**
	 * True selects BoardView2D with layout2D, false selects BoardView with layout3D. It starts
	 * from settings.isBoard3D() and toggle3D flips it.
	 */
	public boolean is2D = false;
	/**
	 * While true, board clicks send nothing, animation steps are frozen, popup resign, new game
	 * and draw are ignored, and draw and resign broadcasts are suppressed.
	 */
	public boolean locked = false;
	/**
	 * True while the local player plays black, so the board shows black at the bottom.
	 */
	public boolean blackSide = false;
	/**
	 * shareCode returns the game state only while this is true, and clears it each time it does
	 * so.
	 */
	public boolean needToNotifyGameState = false;
	/**
	 * The move sound in applyMove plays only when this is false. toggle3D also refuses to switch
	 * when this and locked are both true.
	 */
	public boolean skipAllowed = true;
	public boolean highlightsOn = false;
	/**
	 * True once a movable piece has been chosen. The next square command is then read as a
	 * destination rather than a new selection.
	 */
	public boolean selecting = false;
	/**
	 * Every press resets this to (-1, -1). A release re-handles its point only when this point's x
	 * is 0 or more.
	 */
	Point pressPoint;
	/**
	 * Indexed [col][row]. A square is true when it holds a piece of the side to move that has at
	 * least one destination moveList.canMove accepts. markMoves fills it and clearMoveHints clears
	 * it.
	 */
	public boolean moveHintMatrix[][];
	/**
	 * Indexed [col][row]. A square is true when it is a legal destination for the currently
	 * selected piece. markTargets fills it.
	 */
	public boolean attackHintMatrix[][];
	/**
	 * Maps observer keys to display names. refreshObservers parses each key with Integer.valueOf
	 * to fetch that peer's avatar, so keys must be numeric strings.
	 */
	public KeyValueTable observerMap = null;
	public GridTableModel historyModel = null;
	public ChessTableModel observerModel = null;
	public InstanceTable moveHistoryTable = null;
	public InstanceTable observersTable = null;
	public InstanceScrollPane historyScroll = null;
	public InstanceScrollPane observersScroll = null;
	public InstanceLabel whiteNameLabel = null;
	public InstanceLabel blackNameLabel = null;
	public InstanceLabel whiteTimeLabel = null;
	public InstanceLabel blackTimeLabel = null;
	public InstanceLabel statusLabel = null;
	public InstanceLabel observersLabel = null;
	public InstanceLabel historyLabel = null;
	/**
	 * Index 0 is the white-turn indicator and index 1 the black one. Both are hidden at
	 * construction and in initState.
	 */
	public InstanceImage turnImages[];
	SpriteCropper cropper;
	public InstanceImage whiteAvatar = null;
	public InstanceImage blackAvatar = null;
	public InstanceImage defaultAvatarImage = null;
	public InstanceImage playerAvatar = null;
	public InstanceImage avatarBack = null;
	public InstanceImage image = null;
	public InstanceImage dialogIcon = null;
	/**
	 * Rows 0 to 3 are cut from the wtn_, btn_, twtn_ and tbtn_ piece strips, 7 tiles each. The
	 * column is the index that pieceCode returns.
	 */
	public ImageIcon pieceIcons[][];
	public InstanceImage newGameLabel = null;
	public InstanceImage drawnLabel = null;
	public InstanceImage exitLabel = null;
	public InstanceImage soundImage = null;
	public InstanceImage threeDImage = null;
	/**
	 * Rows are 0 for play/new game, 1 for draw and 2 for resign, matching the index passed to
	 * showButtonHover. Column 0 is the normal icon and column 1 the hover icon. Column 2 is set on
	 * the draw button when offerDraw disables it.
	 */
	public ImageIcon buttonIcons[][];
	/**
	 * Row 0 holds the sound toggle and row 1 the 2D/3D toggle. Column 0 is on and normal, 1 on and
	 * hover, 2 off and normal, 3 off and hover.
	 */
	public ImageIcon toggleIcons[][];
	String settingsCode;
	/**
	 * Both stay -1 until selectSquare sets them. refreshSelection does nothing while selectedCol
	 * is negative.
	 */
	public int selectedCol = -1;
	public int selectedRow = -1;
	/**
	 * These hold the squares of the last applied move, which markLastMove highlights. Setting them
	 * to -1 makes markLastMove draw nothing. handleBoardPoint and handleGridPoint also write toCol
	 * and toRow when a click yields a command.
	 */
	int toCol = -1;
	int toRow = -1;
	int fromCol = -1;
	int fromRow = -1;
	public boolean showAnimations = true;
	public GameController controller = null;
	public MoveListController moveList;
	public BoardState boardState;
	private JTable moveEngineTable;
	public JPanel boardHostPanel = null;
	public boolean needsMoveRefresh = false;
	SkinFrame skinFrame = null;
	public SkinAPI skinApi = null;
	public BroadcastNode broadcaster = null;
	int instanceId;
	public boolean propertiesDialogOpen = false;
	public ChessPropertiesDialog propertiesDialog = null;
	/**
	 * The promotion dialog's listener writes this and askOption returns it.
	 */
	int selectedValue;
	Timer clockTimer = null;
	Timer messageTimer = null;
	Timer gameTimer = null;
	public InstancePanel contentPanel = null;
	CenterSquareLayout2D layout2D = null;
	CenterRectangleLayout3D layout3D = null;
	/**
	 * startAnimation sets pendingSteps to 6 and animStep to 0. animateStep counts them toward the
	 * final applyMove.
	 */
	int pendingSteps = 0;
	int animStep = 0;
	/**
	 * Seven points. animateStep reads indices 1 to 6 as it steps through the animation.
	 */
	public Point stepPoints[];
	public boolean pendingMessage = false;
	public boolean pendingDrawOffer = false;
	public String pendingMessageText = "";
	public boolean pendingClockSend = false;
	public boolean pendingRelayout = false;
	/**
	 * Lets the 50 ms message pump take one message. It is false while a dispatch is still running,
	 * and dispatchMessage's return value or the end of animateStep sets it again.
	 */
	public boolean messageReady = true;
	/**
	 * observersInit, movesInit and fontsPending are one-shot flags. Each starts true, and its
	 * one-time setup runs on first use before the flag turns false.
	 */
	public boolean observersInit = true;
	public boolean movesInit = true;
	public boolean fontsPending = true;
	/**
	 * When true, the constructor stops after the status, content, turn, clock and list-label
	 * lookups, and initState skips hint clearing and the status text.
	 */
	boolean lightweight;
	public ProfileStore profiles = null;
	int pendingIndex;
	/**
	 * A one-slot scratch holder for the avatar being copied in refreshObservers.
	 */
	ImageIcon crops[];
	/**
	 * Index 0 is the white avatar and index 1 the black avatar shown on hover. loadAvatar or
	 * clearAvatar fills them.
	 */
	public ImageIcon croppedLabels[];
	/**
	 * The icons the skin gave the white and black avatar images at construction.
	 */
	public ImageIcon defaultAvatars[];
	/**
	 * labelXsize and labelYsize give the size of croppedLabels[0]. The pair with the 0 suffix
	 * gives the size of croppedLabels[1].
	 */
	public int labelYsize;
	public int labelXsize;
	public int labelYsize0;
	public int labelXsize0;
	/**
	 * The 50 ms pump sets this true on a PlayCLR_ message and false on a BlaName_ message. While
	 * it is true, unrelated messages are parked.
	 */
	public boolean playingColor = false;
	public ClientAPI iMplClientBridge;
	/**
	 * Class objects are cached on first lookup through classForName, so each name is resolved once
	 * and shared by all instances.
	 */
	static Class instanceLabelClass;
	static Class instancePanelClass;
	static Class instanceImageClass;
	static Class instanceTableClass;
	static Class objectClass;

	/**
	 * Looks up skin components in a fixed order. A lightweight instance returns early. A full
	 * instance goes on to crop icons, hook up avatar defaults and start the 1000, 50 and 100 ms
	 * timers.
	 */
	public ChessGame(ClientAPI api, SkinAPI skinApi, SkinFrame frame, int id, String settingsCode, boolean lightweight)
	{
		skinFrame = frame;
		instanceId = id;
		this.skinApi = skinApi;
		this.settingsCode = settingsCode;
		this.lightweight = lightweight;
		iMplClientBridge = api;
		showAnimations = true;
		new WeakReference<>(crops = new ImageIcon[1]);
		new WeakReference<>(croppedLabels = new ImageIcon[2]);
		new WeakReference<>(defaultAvatars = new ImageIcon[2]);
		new WeakReference<>(settings = new GameSettings(settingsCode));
		// The 2D/3D choice comes from the settings code, so a fresh instance opens in the view
		// those settings describe.
		is2D = !settings.isBoard3D();
		new WeakReference<>(turnImages = new InstanceImage[2]);
		new WeakReference<>(buttonIcons = new ImageIcon[3][3]);
		new WeakReference<>(pieceIcons = new ImageIcon[4][7]);
		moveLog = "";
		// Each component name is a skin prefix plus the instance id; id 3, for example, finds
		// "PLCHESSCLNT.gameStatus.3". This keeps several game instances in one skin apart. The
		// ternary resolves the class once and caches it.
		statusLabel = (InstanceLabel)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.gameStatus.").append(instanceId).toString(), 
				   instanceLabelClass == null ? (instanceLabelClass = classForName("com.zalrelix.skin.InstanceLabel")) : instanceLabelClass);
		new WeakReference<>(statusLabel);
		contentPanel = (InstancePanel)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.Main.").append(instanceId).toString(), 
				   instancePanelClass == null ? (instancePanelClass = classForName("com.zalrelix.skin.InstancePanel")) : instancePanelClass);
		new WeakReference<>(contentPanel);

		turnImages[0] = (InstanceImage)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.WhiteTurn.").append(instanceId).toString(), 
				   instanceImageClass == null ? (instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")) : instanceImageClass);
		new WeakReference<>(turnImages[0]);
		turnImages[1] = (InstanceImage)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.BlackTurn.").append(instanceId).toString(), 
				   instanceImageClass == null ? (instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")) : instanceImageClass);
		new WeakReference<>(turnImages[1]);
		// Neither turn indicator shows until the game logic reveals one.
		turnImages[0].setVisible(false);
		turnImages[1].setVisible(false);

		whiteTimeLabel = (InstanceLabel)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.playerWhiteTime.").append(instanceId).toString(), 
				   instanceLabelClass == null ? (instanceLabelClass = classForName("com.zalrelix.skin.InstanceLabel")) : instanceLabelClass);
		new WeakReference<>(whiteTimeLabel);
		blackTimeLabel = (InstanceLabel)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.playerBlackTime.").append(instanceId).toString(), 
				   instanceLabelClass == null ? (instanceLabelClass = classForName("com.zalrelix.skin.InstanceLabel")) : instanceLabelClass);
		new WeakReference<>(blackTimeLabel);
		observersLabel = (InstanceLabel)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.ObserversLabel.").append(instanceId).toString(), 
				   instanceLabelClass == null ? (instanceLabelClass = classForName("com.zalrelix.skin.InstanceLabel")) : instanceLabelClass);
		
		historyLabel = (InstanceLabel)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.moveHistoryLabel.").append(instanceId).toString(), 
				   instanceLabelClass == null ? (instanceLabelClass = classForName("com.zalrelix.skin.InstanceLabel")) : instanceLabelClass);

		// A lightweight instance has only the components found so far. Timers, listeners, icons
		// and profiles are never created for it.
		if(this.lightweight)
			return;
		new WeakReference<>(profiles = new ProfileStore(iMplClientBridge.getAccountPath()));
		// These are the animation path points that animateStep moves the drag marker through.
		new WeakReference<>(stepPoints = new Point[7]);
		for(byte i = 0; i < 7; i++)
			new WeakReference<>(stepPoints[i] = new Point());
		
		new WeakReference<>(mouseListener = new BoardMouseListener(this));
		new WeakReference<>(mouseHandler = new BoardMouseHandler(this));
		new WeakReference<>(cropper = new SpriteCropper());
		new WeakReference<>(pressPoint = new Point(-1, -1));
		new WeakReference<>(observerMap = new KeyValueTable());
		new WeakReference<>(moveHintMatrix = new boolean[8][8]);
		new WeakReference<>(attackHintMatrix = new boolean[8][8]);
		new WeakReference<>(toggleIcons = new ImageIcon[3][5]);
		// A scratch array reused for several sprite strips in turn. Its contents change meaning
		// between the piece, button and toggle sections.
		InstanceImage imageSkin[] = new InstanceImage[5];
		new WeakReference<>(imageSkin);
		defaultAvatarImage = (InstanceImage)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.Avatar.").append(instanceId).toString(), 
				   instanceImageClass == null ? (instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")) : instanceImageClass);
		new WeakReference<>(defaultAvatarImage);
		playerAvatar = (InstanceImage)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.Avatar.Panel.").append(instanceId).toString(), 
				   instanceImageClass == null ? (instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")) : instanceImageClass);
		new WeakReference<>(playerAvatar);
		avatarBack = (InstanceImage)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.Avatar.Image.").append(instanceId).toString(), 
				   instanceImageClass == null ? (instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")) : instanceImageClass);
		new WeakReference<>(avatarBack);
		moveHistoryTable = (InstanceTable)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.moveHistory.").append(instanceId).toString(), 
				   instanceTableClass == null ? (instanceTableClass = classForName("com.zalrelix.skin.InstanceTable")) : instanceTableClass);
		new WeakReference<>(moveHistoryTable);
		observersTable = (InstanceTable)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.Observers.List.").append(instanceId).toString(), 
				   instanceTableClass == null ? (instanceTableClass = classForName("com.zalrelix.skin.InstanceTable")) : instanceTableClass);
		new WeakReference<>(observersTable);
		dialogIcon = (InstanceImage)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.serviceDlgIcon.").append(instanceId).toString(), 
				   instanceImageClass == null ? (instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")) : instanceImageClass);
		new WeakReference<>(dialogIcon);

		// Each table sits in a viewport inside a scroll pane, so the scroll pane is two parents
		// up. An exception here is swallowed and leaves that scroll field null.
		try
		{
			historyScroll = (InstanceScrollPane)moveHistoryTable.getParent().getParent();
			new WeakReference<>(historyScroll);
			observersScroll = (InstanceScrollPane)observersTable.getParent().getParent();
			new WeakReference<>(observersScroll);
		}
		catch(Exception ignore) { }
		imageSkin[0] = (InstanceImage)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.wtn_pieces.").append(instanceId).toString(), 
				   instanceImageClass == null ? (instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")) : instanceImageClass);
		imageSkin[1] = (InstanceImage)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.btn_pieces.").append(instanceId).toString(), 
				   instanceImageClass == null ? (instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")) : instanceImageClass);
		imageSkin[2] = (InstanceImage)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.twtn_pieces.").append(instanceId).toString(), 
				   instanceImageClass == null ? (instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")) : instanceImageClass);
		imageSkin[3] = (InstanceImage)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.tbtn_pieces.").append(instanceId).toString(), 
				   instanceImageClass == null ? (instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")) : instanceImageClass);
		// Each strip is cut into 7 equal tiles, one per pieceCode index from 0 to 6.
		for(int i2 = 0; i2 < 7; i2++)
		{
			pieceIcons[0][i2] = cropper.cropTile(this.skinApi, imageSkin[0], i2, 7);
			pieceIcons[1][i2] = cropper.cropTile(this.skinApi, imageSkin[1], i2, 7);
			pieceIcons[2][i2] = cropper.cropTile(this.skinApi, imageSkin[2], i2, 7);
			pieceIcons[3][i2] = cropper.cropTile(this.skinApi, imageSkin[3], i2, 7);
		}

		// 20 is ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED in Swing.
		historyScroll.setVerticalScrollBarPolicy(20);
		observersScroll.setVerticalScrollBarPolicy(20);
		historyScroll.setFocusable(false);
		observersScroll.setFocusable(false);
		whiteNameLabel = (InstanceLabel)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.playerWhite.").append(instanceId).toString(), 
				   instanceLabelClass == null ? (instanceLabelClass = classForName("com.zalrelix.skin.InstanceLabel")) : instanceLabelClass);
		blackNameLabel = (InstanceLabel)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.playerBlack.").append(instanceId).toString(), 
				   instanceLabelClass == null ? (instanceLabelClass = classForName("com.zalrelix.skin.InstanceLabel")) : instanceLabelClass);

		image = (InstanceImage)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.image.TitleBar.").append(instanceId).toString(), 
				   instanceImageClass == null ? (instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")) : instanceImageClass);
		newGameLabel = (InstanceImage)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.NewGameIcon.").append(instanceId).toString(), 
				   instanceImageClass == null ? (instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")) : instanceImageClass);
		drawnLabel = (InstanceImage)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.DrawIcon.").append(instanceId).toString(), 
				   instanceImageClass == null ? (instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")) : instanceImageClass);
		exitLabel = (InstanceImage)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.ResignIcon.").append(instanceId).toString(), 
				   instanceImageClass == null ? (instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")) : instanceImageClass);
		new WeakReference<>(newGameLabel);
		new WeakReference<>(drawnLabel);
		new WeakReference<>(exitLabel);
		// Index 0 now holds the play strip, 1 the draw strip and 2 the resign strip. Each is cut
		// into three states that match the buttonIcons row used by the button's hover handler.
		imageSkin[1] = (InstanceImage)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.DrawStrip.").append(instanceId).toString(), 
				   instanceImageClass == null ? (instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")) : instanceImageClass);
		imageSkin[2] = (InstanceImage)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.ResignStrip.").append(instanceId).toString(), 
				   instanceImageClass == null ? (instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")) : instanceImageClass);
		imageSkin[0] = (InstanceImage)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.PlayStrip.").append(instanceId).toString(), 
				   instanceImageClass == null ? (instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")) : instanceImageClass);
		new WeakReference<>(imageSkin[1]);
		new WeakReference<>(imageSkin[2]);
		new WeakReference<>(imageSkin[0]);
		buttonIcons[1][0] = cropper.cropTile(this.skinApi, imageSkin[1], 0, 3);
		buttonIcons[1][1] = cropper.cropTile(this.skinApi, imageSkin[1], 1, 3);
		buttonIcons[1][2] = cropper.cropTile(this.skinApi, imageSkin[1], 2, 3);
		buttonIcons[0][0] = cropper.cropTile(this.skinApi, imageSkin[0], 0, 3);
		buttonIcons[0][1] = cropper.cropTile(this.skinApi, imageSkin[0], 1, 3);
		buttonIcons[0][2] = cropper.cropTile(this.skinApi, imageSkin[0], 2, 3);
		buttonIcons[2][0] = cropper.cropTile(this.skinApi, imageSkin[2], 0, 3);
		buttonIcons[2][1] = cropper.cropTile(this.skinApi, imageSkin[2], 1, 3);
		buttonIcons[2][2] = cropper.cropTile(this.skinApi, imageSkin[2], 2, 3);

		soundImage = (InstanceImage)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.SoundOnIcon.").append(instanceId).toString(), 
				   instanceImageClass == null ? (instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")) : instanceImageClass);
		threeDImage = (InstanceImage)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.2DBoardIcon.").append(instanceId).toString(), 
				   instanceImageClass == null ? (instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")) : instanceImageClass);
		new WeakReference<>(soundImage);
		new WeakReference<>(threeDImage);
		imageSkin[0] = (InstanceImage)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.SoundStrip.").append(instanceId).toString(), 
				   instanceImageClass == null ? (instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")) : instanceImageClass);
		imageSkin[1] = (InstanceImage)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.2D3DStrip.").append(instanceId).toString(), 
				   instanceImageClass == null ? (instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")) : instanceImageClass);
		new WeakReference<>(imageSkin[0]);
		new WeakReference<>(imageSkin[1]);
		toggleIcons[0][0] = cropper.cropTile(this.skinApi, imageSkin[0], 0, 5);
		toggleIcons[0][1] = cropper.cropTile(this.skinApi, imageSkin[0], 1, 5);
		toggleIcons[0][2] = cropper.cropTile(this.skinApi, imageSkin[0], 2, 5);
		toggleIcons[0][3] = cropper.cropTile(this.skinApi, imageSkin[0], 3, 5);
		toggleIcons[0][4] = cropper.cropTile(this.skinApi, imageSkin[0], 4, 5);
		toggleIcons[1][0] = cropper.cropTile(this.skinApi, imageSkin[1], 0, 5);
		toggleIcons[1][1] = cropper.cropTile(this.skinApi, imageSkin[1], 1, 5);
		toggleIcons[1][2] = cropper.cropTile(this.skinApi, imageSkin[1], 2, 5);
		toggleIcons[1][3] = cropper.cropTile(this.skinApi, imageSkin[1], 3, 5);
		toggleIcons[1][4] = cropper.cropTile(this.skinApi, imageSkin[1], 4, 5);
		// The sound icon starts from the saved setting, using column 0 for on and column 2 for
		// off.
		if(settings.isSoundOn())
			soundImage.setIcon(toggleIcons[0][0]);
		else
			soundImage.setIcon(toggleIcons[0][2]);
		// The view toggle uses column 0 while in 3D and column 2 while in 2D.
		if(!is2D)
			threeDImage.setIcon(toggleIcons[1][0]);
		else
			threeDImage.setIcon(toggleIcons[1][2]);
		whiteAvatar = (InstanceImage)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.playerWhiteImage.").append(instanceId).toString(), 
				   instanceImageClass == null ? (instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")) : instanceImageClass);
		new WeakReference<>(whiteAvatar);
		// The skin's own avatar icons are kept before any listener replaces what the avatar images
		// show.
		defaultAvatars[0] = whiteAvatar.getIcon();
		blackAvatar = (InstanceImage)skinFrame.getSkinContentPane().findComponent(
				   (new StringBuffer()).append("PLCHESSCLNT.playerBlackImage.").append(instanceId).toString(), 
				   instanceImageClass == null ? (instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")) : instanceImageClass);
		new WeakReference<>(whiteAvatar);
		defaultAvatars[1] = blackAvatar.getIcon();
		// The clock ticks once per second. Until attach creates a controller, each tick does
		// nothing.
		int i = 1000;
		ActionListener taskPerformer = new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				if(controller != null)
					controller.tick();
			}
		};
		new WeakReference<>(taskPerformer);
		clockTimer = new Timer(i, taskPerformer);
		clockTimer.start();
		new WeakReference<>(clockTimer);
		i = 50;
		// Pumps queued peer messages one at a time; while the color handshake runs, other messages are deferred
		ActionListener taskPerformer2 = new ActionListener()
		{
			// Before the first dispatch, this copies one template font onto the four name and
			// clock labels. It runs a deferred relayout if attach asked for one. Then it takes at
			// most one message per tick, parked messages first.
			public void actionPerformed(ActionEvent evt)
			{
				if(controller == null)
					return;
				if(fontsPending)
				{
					fontsPending = false;
					InstanceLabel label = skinApi.getUtility().createTemplateLabel();
					new WeakReference<>(label);
					whiteNameLabel.setFont(label.getFont());
					blackNameLabel.setFont(label.getFont());
					whiteTimeLabel.setFont(label.getFont());
					blackTimeLabel.setFont(label.getFont());
				}
				// attach sets this when it was called without refresh, so the first draw happens
				// here on the timer thread's next tick.
				if(pendingRelayout)
				{
					pendingRelayout = false;
					redrawBoard();
					contentPanel.updateUI();
				}
				// While playingColor is false, messages parked in parkedMessages are replayed first,
				// one per tick. The return keeps the same tick from also taking a message from
				// incomingMessages.
				if(!playingColor)
				{
					// A zero or positive index points at a queued message, and a negative one
					// means the queue has nothing to take.
					pendingIndex = controller.parkedMessages.findFirstEmpty();
					if(pendingIndex >= 0 && messageReady)
					{
						messageReady = false;
						String message = controller.parkedMessages.get(pendingIndex);
						controller.parkedMessages.removeAt(pendingIndex);
						// dispatchMessage's return value reopens the pump. A false return holds
						// every later message until something sets messageReady again, such as the
						// end of animateStep.
						messageReady = controller.dispatchMessage(message);
						return;
					}
				}
				pendingIndex = controller.incomingMessages.findFirstEmpty();
				if(pendingIndex >= 0 && messageReady)
				{
					messageReady = false;
					String message = controller.incomingMessages.get(pendingIndex);
					controller.incomingMessages.removeAt(pendingIndex);
					// The handshake flag changes before the parking test, so PlayCLR_ and BlaName_
					// are dispatched themselves. For example, the queue PlayCLR_, PlayMov_6444,
					// BlaName_ dispatches PlayCLR_ on the first tick, parks PlayMov_ on the second
					// and dispatches BlaName_ on the third. The fourth tick replays the parked
					// move.
					if(message.startsWith("PlayCLR_"))
						playingColor = true;
					if(message.startsWith("BlaName_"))
						playingColor = false;
					// During the handshake only PlayCLR_, BlaName_, PlayAdd_ and PlayDon_ are
					// handled. Anything else is parked in parkedMessages in arrival order, and the
					// pump stays ready for the next message.
					if(playingColor && !message.startsWith("PlayCLR_") && !message.startsWith("BlaName_") && !message.startsWith("PlayAdd_") && !message.startsWith("PlayDon_"))
					{
						// The message is parked for later replay. messageReady stays true because
						// nothing was dispatched.
						controller.parkedMessages.add(message);
						messageReady = true;
					} else
					{
						messageReady = controller.dispatchMessage(message);
					}
				}
			}
		};
		new WeakReference<>(taskPerformer2);
		gameTimer = new Timer(i, taskPerformer2);
		gameTimer.start();
		new WeakReference<>(gameTimer);
		i = 100;
		// Every 100 ms this handles, in this order, a pending clock send, a history refresh, a
		// draw offer and a message dialog, then advances one animation step.
		ActionListener taskPerformer3 = new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				if(pendingClockSend)
				{
					pendingClockSend = false;
					// The flag is cleared before sending, so a send that raises the flag again is
					// handled on a later tick.
					sendClockInfo();
				}
				if(needsMoveRefresh)
				{
					needsMoveRefresh = false;
					refreshHistory();
				}
				if(pendingDrawOffer)
				{
					offerDraw();
					pendingDrawOffer = false;
				}
				if(pendingMessage)
				{
					showMessage(pendingMessageText);
					pendingMessage = false;
				}
				animateStep();
			}
		};
		new WeakReference<>(taskPerformer3);
		messageTimer = new Timer(i, taskPerformer3);
		messageTimer.start();
		new WeakReference<>(messageTimer);
	}

	/**
	 * Order matters here. boardView2D must exist before buildBoardPanel, and the controller must
	 * exist before initState, which calls controller.resetGame. The control listeners are added
	 * before the controller exists, but they read controller only when an event fires.
	 */
	public void attach(JPanel panel, SkinFrame frame, int id, BroadcastNode bn, boolean refresh)
	{
		// Gives the host panel keyboard focus before the old board panel, if any, is removed from
		// the content panel.
		panel.setFocusable(true);
		panel.requestFocus();
		if(boardHostPanel != null)
			contentPanel.remove(boardHostPanel);
		new WeakReference<>(layout2D = new CenterSquareLayout2D());
		new WeakReference<>(layout3D = new CenterRectangleLayout3D());
		broadcaster = bn;
		new WeakReference<>(boardView2D = new BoardView2D(this, frame, id, refresh));
		buildBoardPanel();
		// Control listeners are attached only when a broadcaster exists, because their actions
		// broadcast through it.
		if(broadcaster != null)
			attachControlListeners();
		new WeakReference<>(controller = new GameController(this));
		initState();
		controller.initClocks();
		boardDirty = true;
		// With refresh, both clocks reset from the settings and the board is drawn now. Without
		// it, the 50 ms timer redraws later through pendingRelayout.
		if(refresh)
		{
			if(settings.isTimedGame())
			{
				// The configured game time is multiplied by 60, so a setting of 10 gives each side
				// 600.
				controller.whiteRemaining = settings.getGameTime() * 60;
				controller.blackRemaining = settings.getGameTime() * 60;
			} else
			{
				controller.whiteRemaining = 0;
				controller.blackRemaining = 0;
			}
			whiteTimeLabel.setText(controller.formatTime(true));
			blackTimeLabel.setText(controller.formatTime(true));
			redrawBoard();
			contentPanel.updateUI();
		} else
		{
			pendingRelayout = true;
		}
	}

	/**
	 * Replaces the board host panel and picks the layout and view that match is2D. The 2D view is
	 * rebuilt each time, while the 3D BoardView is created once and then only gets its squares
	 * rebuilt.
	 */
	public void buildBoardPanel()
	{
		if(boardHostPanel != null)
			contentPanel.remove(boardHostPanel);
		new WeakReference<>(boardHostPanel = new JPanel());
		boardHostPanel.setFocusable(true);
		boardHostPanel.setOpaque(false);
		contentPanel.add(boardHostPanel, null);
		if(is2D)
			contentPanel.setLayout(layout2D);
		else
			contentPanel.setLayout(layout3D);
		if(is2D)
		{
			boardView2D.buildBoard();
		} else
		{
			// BoardView survives switches back and forth and is created only on the first switch
			// to 3D.
			if(boardView == null)
				boardView = new BoardView(this, skinFrame, instanceId);
			boardView.buildSquares();
			boardDirty = true;
			new WeakReference<>(boardView);
		}
	}

	/**
	 * Shows the board again for the side now at the bottom: rebuilt, drawn in full and laid out.
	 */
	public void refreshState()
	{
		buildBoardPanel();
		boardDirty = true;
		redrawBoard();
		contentPanel.updateUI();
	}

	/**
	 * The flag changes only when the new value differs, so repeating the current value leaves it
	 * as it is.
	 */
	public void setHighlightsOn(boolean highlight)
	{
		if(highlightsOn && highlight)
			return;
		if(!highlightsOn && !highlight)
			return;
		highlightsOn = highlight;
	}

	/**
	 * Gets the side to move from the last move. With no last move, white moves first. Otherwise
	 * white moves unless the last moved piece had color 1, which squareCommand treats as white.
	 */
	boolean whiteToMove()
	{
		Move lastMove = boardState.getGame().getLastMove();
		if(lastMove == null)
			return true;
		return lastMove.getSource().getColor() != 1;
	}

	/**
	 * Board square components are named with two digits, column then row, so "34" means col 3 and
	 * row 4. A name shorter than two characters, or a controller that refuses moves, gives "".
	 */
	public String keyOf(InstanceImage label)
	{
		if(!controller.canSubmitMove())
			return "";
		String name = label.getName();
		if(name.length() < 2)
			return "";
		return squareCommand(Integer.parseInt(name.substring(0, 1), 10), Integer.parseInt(name.substring(1, 2), 10));
	}

	/**
	 * Handles a click as part of a two-click move. With no selection, clicking a movable piece
	 * selects it and returns "". While selecting, clicking another movable piece of the side to
	 * move selects that one instead, and clicking a legal target builds the command. For example,
	 * selecting (6,4) and then clicking (4,4) returns "6444", plus a promotion letter if
	 * promotionCode gives one.
	 */
	public String squareCommand(int col, int row)
	{
		boolean whiteToMove = whiteToMove();
		String cmd = "";
		if(!controller.canSubmitMove())
			return "";
		Square square = Square.squareAt(col, row);
		Piece piece = boardState.getGame().getTurn().typeAt(square);
		char pieceType = piece.symbol();
		if(selecting)
		{
			boolean pieceWhite = piece.getColor() == 1;
			// The color test accepts only pieces of the side to move, so clicking an enemy piece
			// during a selection falls through to the target check and can become a capture.
			if(pieceType != 'e' && (pieceWhite && whiteToMove || !pieceWhite && !whiteToMove) && moveHintMatrix[col][row])
			{
				// Hints are recomputed before the new selection, so moveHintMatrix matches the
				// current position when markTargets runs.
				markMoves();
				selectSquare(col, row);
				return "";
			}
			// A click on a square that is neither a target nor a re-selection keeps the current
			// selection and sends nothing.
			if(!attackHintMatrix[col][row])
				return "";
			String promotionCode = promotionCode(selectedCol, selectedRow, col, row);
			cmd = (new StringBuffer()).append(Integer.toString(selectedCol, 10)).append(Integer.toString(selectedRow, 10)).append(Integer.toString(col, 10)).append(Integer.toString(row, 10)).append(promotionCode).toString();
		} else
		if(pieceType != 'e' && moveHintMatrix[col][row])
		{
			selectSquare(col, row);
		}
		return cmd;
	}

	/**
	 * Applies a command of four digits plus an optional promotion letter. It changes the board
	 * only while the game state is 2. After the move it refreshes highlights, clocks, the log,
	 * dialogs and sound.
	 */
	public void applyMove(String cmd, boolean refreshHints)
	{
		String promotionPiece = "";
		if(cmd.length() < 4)
			return;
		if(controller.getGameState() != 2)
			return;
		if(cmd.length() == 5)
			promotionPiece = cmd.substring(4, 5);
		// Each coordinate is a single decimal digit at a fixed position, for example "6444Q" gives
		// from (6,4), to (4,4) and promotion "Q".
		int fromCol = Integer.parseInt(cmd.substring(0, 1), 10);
		int fromRow = Integer.parseInt(cmd.substring(1, 2), 10);
		int toCol = Integer.parseInt(cmd.substring(2, 3), 10);
		int toRow = Integer.parseInt(cmd.substring(3, 4), 10);
		Square to = Square.squareAt(toCol, toRow);
		Square from = Square.squareAt(fromCol, fromRow);
		Piece fromPiece = boardState.getGame().getTurn().typeAt(Square.squareAt(fromCol, fromRow));
		Piece promotePiece = fromPiece.fromString(promotionPiece);
		Occupant source = new Occupant(from, fromPiece);
		Occupant target = new Occupant(to, promotePiece);
		new WeakReference<>(source);
		new WeakReference<>(target);
		Move newMove = new Move(source, target);
		new WeakReference<>(newMove);
		// The move is stored as the game's last move before makeMove runs, and makeMove works from
		// that stored move.
		boardState.getGame().setLastMove(newMove);
		moveList.makeMove(refreshHints);
		// The old last-move highlight is cleared with the old coordinates before they are
		// replaced. The call at the end of the method then marks the new move.
		markLastMove(false, this.fromCol, this.fromRow, this.toCol, this.toRow);
		this.fromCol = fromCol;
		this.fromRow = fromRow;
		this.toCol = toCol;
		this.toRow = toRow;
		controller.toggleClock();
		if(refreshHints)
			markMoves();
		redrawBoard();
		// Any selection ends once a move is applied, so the next click starts a fresh selection.
		selecting = false;
		if(is2D)
		{
			// Hides the drag indicator and makes sure the destination square is visible again
			// after a drag.
			boardView2D.sideIndicators[0].setVisible(false);
			boardView2D.squares[toCol][toRow].setVisible(true);
		} else
		{
			boardView.markerImages[0].setVisible(false);
		}
		if(mouseHandler.draggedImage != null)
		{
			mouseHandler.draggedImage.setVisible(true);
			mouseHandler.draggedImage = null;
		}
		markLastMove(true, this.fromCol, this.fromRow, this.toCol, this.toRow);
		needsMoveRefresh = true;
		// The command goes into the log exactly as received, so shareCode can hand the full move
		// list to another client.
		moveLog = (new StringBuffer()).append(moveLog).append(cmd).append("_").toString();
		controller.showMoveStatus(moveList, locked);
		// A move cancels any pending take-back or new-game prompt, and the draw and message
		// dialogs are dismissed.
		controller.pendingTakeBack = false;
		controller.awaitingNewGame = false;
		if(controller.drawDialog != null)
			controller.drawDialog.dismiss();
		if(controller.messageDialog != null)
			controller.messageDialog.dismiss();
		if(!skipAllowed)
			controller.soundPlayer.playMove();
		// Asks the 100 ms timer to send clock information when the turn is not consistent, the
		// opponent is the computer and canResign is set.
		if(!controller.isTurnConsistent() && controller.isComputerOpponent && controller.canResign)
			pendingClockSend = true;
		if(controller.getBlankName().compareTo(controller.getPlayerName()) == 0)
			controller.onTimeUp();
	}

	void sendClockInfo()
	{
		sendMoveIfNew(controller.getClockInfo());
	}

	/**
	 * Maps the leading piece letter of a formatted move to a column of pieceIcons: K 5, Q 4, R 3,
	 * B 2, N 1 and "." 6. A string starting with "O" also gives 5, and anything else gives 0. For
	 * example, "Nf3" gives 1, "O-O" gives 5 and "e4" gives 0.
	 */
	int pieceCode(String piece)
	{
		if(piece.startsWith("K"))
			return 5;
		if(piece.startsWith("Q"))
			return 4;
		if(piece.startsWith("R"))
			return 3;
		if(piece.startsWith("B"))
			return 2;
		if(piece.startsWith("N"))
			return 1;
		if(piece.startsWith("."))
			return 6;
		return !piece.startsWith("O") ? 0 : 5;
	}

	/**
	 * Removes a leading K, Q, R, N or B, so "Nf3" becomes "f3". A "." becomes a single space, and
	 * other strings such as "e4" or "O-O" stay unchanged.
	 */
	String stripPiece(String piece)
	{
		String stripped = " ";
		if(piece.startsWith("K") || piece
			.startsWith("Q") || piece
			.startsWith("R") || piece
			.startsWith("N") || piece
			.startsWith("B"))
			stripped = piece.substring(1, piece.length());
		else
		if(piece.startsWith("."))
			stripped = " ";
		else
			stripped = piece;
		return stripped;
	}

	public void refreshBoard()
	{
		if(is2D)
			boardView2D.refreshBoard();
		else
			boardView.refreshSquares();
	}

	void updateSquare(boolean select, boolean marker, boolean shadow, int col, int row)
	{
		if(is2D)
			boardView2D.updateSquare(select, marker, shadow, col, row);
		else
			boardView.updateSquare(select, marker, shadow, col, row);
	}

	/**
	 * Redraws the selected square only while a selection is active and its column is valid.
	 */
	void refreshSelection(boolean select)
	{
		if(selectedCol < 0)
			return;
		if(!selecting)
			return;
		updateSquare(select, true, true, selectedCol, selectedRow);
	}

	/**
	 * The guard tests the fields rather than the arguments. With no stored last move, when the
	 * fields are -1, nothing is drawn whatever coordinates are passed.
	 */
	void markLastMove(boolean select, int fromCol, int fromRow, int toCol, int toRow)
	{
		if(this.fromCol < 0)
			return;
		if(this.toCol < 0)
			return;
		updateSquare(select, true, true, fromCol, fromRow);
		updateSquare(select, true, true, toCol, toRow);
	}

	/**
	 * Rebuilds moveHintMatrix. For each square holding a piece of the side to move, it tries all
	 * 64 destinations through moveList.canMove. The first legal one marks the square, and setting
	 * x2 and y2 to 8 leaves both inner loops at once. At worst a full board costs 64 times 64, or
	 * 4096, checks.
	 */
	public void markMoves()
	{
		boolean whiteToMove = whiteToMove();
		clearMoveHints();
		for(byte col = 0; col < 8; col++)
    		for(byte row = 0; row < 8; row++)
    		{
    			Piece fromPiece = boardState.getGame().getTurn().typeAt(Square.squareAt(col, row));
    			// Color 2 pieces are skipped while white is to move and color 1 pieces while black
    			// is to move, so only the mover's pieces are tested.
    			if(fromPiece.symbol() != 'e' && (fromPiece.getColor() != 2 || !whiteToMove) && (fromPiece.getColor() != 1 || whiteToMove))
    			{
    				Square from = Square.squareAt(col, row);
    				for(byte x2 = 0; x2 < 8; x2++)
    					for(byte y2 = 0; y2 < 8; y2++)
    					{
    						Square to = Square.squareAt(x2, y2);
    						Occupant source = new Occupant(from, fromPiece);
    						Occupant target = new Occupant(to, fromPiece);
    						new WeakReference<>(source);
    						new WeakReference<>(target);
    						Move proposedMove = new Move(source, target);
    						new WeakReference<>(proposedMove);
    						if(moveList.canMove(proposedMove))
    						{
    							// The hand cursor, predefined cursor 12 in AWT, appears only when
    							// the local side may act: the turn is consistent or the opponent
    							// is the computer, and the board is not locked.
    							if((controller.isTurnConsistent() || controller.isComputerOpponent) && !locked)
    								if(is2D)
    									boardView2D.squares[col][row].setCursor(Cursor.getPredefinedCursor(12));
    								else
    									boardView.highlightImages[col][row].setCursor(Cursor.getPredefinedCursor(12));
    							moveHintMatrix[col][row] = true;
    							x2 = y2 = 8;
    						}
    					}
    			}
    		}
	}

	/**
	 * Clears every move hint. In 2D it also resets each square to the default cursor, predefined
	 * cursor 0.
	 */
	void clearMoveHints()
	{
		for(byte col = 0; col < 8; col++)
				for(byte row = 0; row < 8; row++)
				{
					moveHintMatrix[col][row] = false;
					if(is2D)
						boardView2D.squares[col][row].setCursor(Cursor.getPredefinedCursor(0));
				}
	}

	/**
	 * Rebuilds attackHintMatrix for the piece at the selected square by testing all 64
	 * destinations with moveList.canMove. Squares that are neither targets nor movable pieces get
	 * the default cursor back in 2D.
	 */
	public void markTargets()
	{
		clearTargetHints();
		Piece fromPiece = boardState.getGame().getTurn().typeAt(Square.squareAt(selectedCol, selectedRow));
		Square from = Square.squareAt(selectedCol, selectedRow);
		for(byte col = 0; col < 8; col++)
    		for(byte row = 0; row < 8; row++)
    		{
    			attackHintMatrix[col][row] = false;
    			if(is2D && !moveHintMatrix[col][row])
    				boardView2D.squares[col][row].setCursor(Cursor.getPredefinedCursor(0));
    			Square to = Square.squareAt(col, row);
    			Occupant source = new Occupant(from, fromPiece);
    			Occupant target = new Occupant(to, fromPiece);
    			new WeakReference<>(source);
    			new WeakReference<>(target);
    			Move proposedMove = new Move(source, target);
    			new WeakReference<>(proposedMove);
    			if(moveList.canMove(proposedMove))
    			{
    				attackHintMatrix[col][row] = true;
    				if((controller.isTurnConsistent() || controller.isComputerOpponent) && !locked)
    					if(is2D)
    						boardView2D.squares[col][row].setCursor(Cursor.getPredefinedCursor(12));
    					else
    						boardView.highlightImages[col][row].setCursor(Cursor.getPredefinedCursor(12));
    			}
    		}
	}

	void clearTargetHints()
	{
		for(byte col = 0; col < 8; col++)
    		for(byte row = 0; row < 8; row++)
    		{
    			attackHintMatrix[col][row] = false;
    			if(is2D)
    				boardView2D.squares[col][row].setCursor(Cursor.getPredefinedCursor(0));
    		}
	}

	boolean isSelected(int col, int row)
	{
		return col == selectedCol && row == selectedRow;
	}

	/**
	 * Order matters here. The old selection and last-move highlights are erased while their
	 * coordinates are still known. The new selection is stored, and the last-move fields are set
	 * to -1 so markLastMove stops redrawing them. Then the new square is highlighted and its
	 * targets are computed.
	 */
	void selectSquare(int col, int row)
	{
		refreshSelection(false);
		markLastMove(false, fromCol, fromRow, toCol, toRow);
		selecting = true;
		selectedCol = col;
		selectedRow = row;
		fromCol = -1;
		fromRow = -1;
		toCol = -1;
		toRow = -1;
		refreshSelection(true);
		markTargets();
	}

	/**
	 * Returns a promotion letter only for a white pawn moving from rank 6 to rank 7 (uppercase) or
	 * a black pawn from rank 1 to rank 0 (lowercase). Any other move returns "". Dialog results 4,
	 * 3, 1 and 2 map to Q, R, B and K, and any other result gives Q. For example, a white pawn at
	 * (4,6) moving to (4,7) with result 3 gives "R", making the command "4647R".
	 */
	public String promotionCode(int x1, int y1, int x2, int y2)
	{
		Square to = Square.squareAt(x2, y2);
		Square from = Square.squareAt(x1, y1);
		Piece fromPiece = boardState.getGame().getTurn().typeAt(Square.squareAt(x1, y1));
		int sourceY = from.getRank();
		int targetY = to.getRank();
		if(fromPiece == Piece.whitePawn && targetY == 7 && sourceY == 6)
		{
			int prompt = askOption(0);
			if(prompt == 4)
				return "Q";
			if(prompt == 3)
				return "R";
			if(prompt == 1)
				return "B";
			if(prompt == 2)
				return "K";
			else
				return "Q";
		}
		if(fromPiece == Piece.blackPawn && targetY == 0 && sourceY == 1)
		{
			// When canResign is set against a computer opponent, a black promotion becomes a queen
			// without asking.
			if(controller.canResign && controller.isComputerOpponent)
				return "q";
			int prompt = askOption(1);
			if(prompt == 4)
				return "q";
			if(prompt == 3)
				return "r";
			if(prompt == 1)
				return "b";
			if(prompt == 2)
				return "k";
			else
				return "q";
		}
		return "";
	}

	/**
	 * A square is light when column plus row is even: (0,0) is light and (0,1) is not.
	 */
	public boolean isLight(int col, int row)
	{
		return (col + row) % 2 == 0;
	}

	public void redrawBoard()
	{
		if(is2D)
			boardView2D.refreshBoard();
		else
			boardView.refreshSquares();
	}

	// Settings length, settings, both clocks and the move log
	public String shareCode()
	{
		// After one read the flag is cleared, so a second call returns "" until something sets
		// needToNotifyGameState again.
		if(!needToNotifyGameState)
			return "";
		String settingsCode = settings.toString();
		int codeLength = settingsCode.length();
		// The settings code is prefixed by its length and an underscore, for example "3_abc" for
		// the code "abc", so the settings part can be cut out by length. The white and black clock
		// texts and the move log follow it.
		String prefixedCode = (new StringBuffer()).append(Integer.toString(codeLength)).append("_").append(settingsCode).toString();
		String shareCmd = (new StringBuffer()).append(prefixedCode).append(controller.formatTime(true)).append(controller.formatTime(false)).append(moveLog).toString();
		needToNotifyGameState = false;
		return shareCmd;
	}

	/**
	 * Builds a new move engine table, board state and move list, then resets the game through the
	 * controller. The controller must already exist, which attach ensures by creating it first.
	 */
	public void initState()
	{
		moveLog = "";
		new WeakReference<>(moveEngineTable = new JTable());
		new WeakReference<>(boardState = new BoardState());
		new WeakReference<>(moveList = new MoveListController(boardState, moveEngineTable));
		moveList.reload(true);
		controller.resetGame();
		turnImages[0].setVisible(false);
		turnImages[1].setVisible(false);
		if(lightweight)
			return;
		clearMoveHints();
		clearTargetHints();
		statusLabel.setText(skinApi.getSkin().findStringTableEntry("IDS_CHESS_CLICK_PLAY"));
		needsMoveRefresh = true;
	}

	/**
	 * Wires mouse input for the 3D board overlay. Clicks and presses go through handleGridPoint,
	 * and a release ends a drag. A popup opens only for a popup-trigger event from button 3.
	 */
	public void attachBoardListeners()
	{
		boardView.boardOverlay.addMouseMotionListener(mouseListener);
		boardView.boardOverlay.addMouseListener(new MouseAdapter()
		{
			private void handlePopup(MouseEvent evt)
			{
				if(evt.isPopupTrigger() && evt.getButton() == 3)
					showPopupMenu(evt);
			}

			// Pending draw or message dialogs are shown again before the click is handled, so they
			// stay in front while their question is open.
			public void mouseClicked(MouseEvent evt)
			{
				handlePopup(evt);
				refreshDialogs();
				handleGridPoint(evt.getPoint());
			}

			public void mousePressed(MouseEvent evt)
			{
				handlePopup(evt);
				mouseListener.draggedImage = null;
				handleGridPoint(evt.getPoint());
				pressPoint.setLocation(-1, -1);
			}

			// A drop counts only when the press position was recorded and handling the release
			// point sent a move. Otherwise the dragged piece is shown again in place and the drag
			// marker is hidden.
			public void mouseReleased(MouseEvent evt)
			{
				handlePopup(evt);
				if(mouseListener.draggedImage != null)
				{
					if(pressPoint.getX() >= 0)
						if(handleGridPoint(evt.getPoint()))
							return;
					mouseListener.draggedImage.setVisible(true);
					boardView.markerImages[0].setVisible(false);
				}
			}
		});
	}

	/**
	 * Wires mouse input for the 2D host panel. A button 3 click opens the popup instead of being
	 * treated as a board click, and release handling mirrors the 3D version with the 2D drag
	 * indicator.
	 */
	public void attachPanelListeners()
	{
		boardHostPanel.addMouseMotionListener(mouseHandler);
		boardHostPanel.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent evt)
			{
				refreshDialogs();
				if(evt.getButton() == 3)
					showPopupMenu(evt);
				else
					handleBoardPoint(evt.getPoint());
			}

			public void mousePressed(MouseEvent evt)
			{
				mouseHandler.draggedImage = null;
				handleBoardPoint(evt.getPoint());
				pressPoint.setLocation(-1, -1);
			}

			public void mouseReleased(MouseEvent evt)
			{
				if(mouseHandler.draggedImage != null)
				{
					if(pressPoint.getX() >= 0)
						if(handleBoardPoint(evt.getPoint()))
							return;
					if(mouseHandler.draggedImage != null)
						mouseHandler.draggedImage.setVisible(true);
					boardView2D.sideIndicators[0].setVisible(false);
				}
			}
		});
	}

	/**
	 * Adds hover and click handlers to the avatars and the control icons. Each handler reads
	 * controller when the event fires, not when it is added.
	 */
	private void attachControlListeners()
	{
		whiteAvatar.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent evt)
			{
			}

			public void mouseEntered(MouseEvent evt)
			{
				// The white profile avatar is fetched only once, until whiteTipShown is cleared.
				if(!controller.whiteTipShown)
					loadAvatar(true);
				if(croppedLabels[0] != null)
				{
					Dimension sourceSize = playerAvatar.getSize();
					Point position = playerAvatar.getLocation();
					// Centres the avatar inside the popup panel. For example, an 80-pixel-wide
					// panel and a 30-pixel avatar give an offset of (80 - 30) / 2 = 25.
					int outX = (sourceSize.width - labelXsize) / 2;
					int outY = (sourceSize.height - labelYsize) / 2;
					avatarBack.setLocation(position.x + outX, position.y + outY);
					avatarBack.setSize(labelXsize, labelYsize);
					avatarBack.setIcon(croppedLabels[0]);
					playerAvatar.setVisible(true);
					avatarBack.setVisible(true);
				}
			}

			public void mouseExited(MouseEvent evt)
			{
				playerAvatar.setVisible(false);
				avatarBack.setVisible(false);
			}

		});
		blackAvatar.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent evt)
				{
				}

				public void mouseEntered(MouseEvent evt)
				{
					// Hover does nothing on the black avatar against a computer opponent.
					if(controller.isComputerOpponent)
						return;
					if(!controller.blackTipShown)
						loadAvatar(false);
					if(croppedLabels[1] != null)
					{
						Dimension sourceSize = playerAvatar.getSize();
						Point position = playerAvatar.getLocation();
						int outX = (sourceSize.width - labelXsize0) / 2;
						int outY = (sourceSize.height - labelYsize0) / 2;
						avatarBack.setLocation(position.x + outX, position.y + outY);
						avatarBack.setSize(labelXsize0, labelYsize0);
						avatarBack.setIcon(croppedLabels[1]);
						playerAvatar.setVisible(true);
						avatarBack.setVisible(true);
					}
				}

				public void mouseExited(MouseEvent evt)
				{
					if(controller.isComputerOpponent)	return;
					playerAvatar.setVisible(false);
					avatarBack.setVisible(false);
				}

			});
		soundImage.addMouseListener(new MouseAdapter()
		{
				public void mouseClicked(MouseEvent evt)
				{
					toggleSound(true);
				}

				public void mouseEntered(MouseEvent evt)
				{
					showToggleHover(evt, 0, controller.soundPlayer.isEnabled());
				}

				public void mouseExited(MouseEvent evt)
				{
					showToggleNormal(evt, 0, controller.soundPlayer.isEnabled());
				}
		});
		threeDImage.addMouseListener(new MouseAdapter()
		{
				public void mouseClicked(MouseEvent evt)
				{
					// A click passes true, so toggle3D shows the hover version of the new icon
					// while the pointer is still over it.
					boardDirty = true;
					toggle3D(true);
				}

				public void mouseEntered(MouseEvent evt)
				{
					showToggleHover(evt, 1, !is2D);
				}

				public void mouseExited(MouseEvent evt)
				{
					showToggleNormal(evt, 1, !is2D);
				}

		});
		drawnLabel.addMouseListener(new MouseAdapter()
		{
				public void mouseClicked(MouseEvent evt)
				{
					declareDraw();
				}

				public void mouseEntered(MouseEvent evt)
				{
					showButtonHover(evt, 1);
				}

				public void mouseExited(MouseEvent evt)
				{
					showButtonNormal(evt, 1);
				}

		});
		newGameLabel.addMouseListener(new MouseAdapter()
		{
				public void mouseClicked(MouseEvent evt)
				{
					startNewGame();
				}

				public void mouseEntered(MouseEvent evt)
				{
					showButtonHover(evt, 0);
				}

				public void mouseExited(MouseEvent evt)
				{
					showButtonNormal(evt, 0);
				}

		});
		exitLabel.addMouseListener(new MouseAdapter()
		{
				public void mouseClicked(MouseEvent evt)
				{
					resign();
				}

				public void mouseEntered(MouseEvent evt)
				{
					showButtonHover(evt, 2);
				}

				public void mouseExited(MouseEvent evt)
				{
					showButtonNormal(evt, 2);
				}

		});
	}

	/**
	 * Reads the event component's two-digit name and tells whether that square holds a movable
	 * piece. A null name or one shorter than two characters gives false.
	 */
	public boolean isMovableEvent(MouseEvent e)
	{
		String name = e.getComponent().getName();
		if(name == null)
			return false;
		if(name.length() < 2)
			return false;
		else
		{
			int col = Integer.parseInt(name.substring(0, 1), 10);
			int row = Integer.parseInt(name.substring(1, 2), 10);
			return moveHintMatrix[col][row];
		}
	}

	/**
	 * A disabled button keeps whatever icon it has, such as the draw button's disabled icon set in
	 * offerDraw.
	 */
	private void showButtonHover(MouseEvent evt, int i)
	{
		if(!evt.getComponent().isEnabled())
			return;
		((InstanceImage)evt.getComponent()).setIcon(buttonIcons[i][1]);
	}

	private void showButtonNormal(MouseEvent evt, int i)
	{
		if(!evt.getComponent().isEnabled())
			return;
		((InstanceImage)evt.getComponent()).setIcon(buttonIcons[i][0]);
	}

	/**
	 * Shows the hover icon of the toggle in row i: column 1 when the option is on, column 3 when
	 * it is off.
	 */
	private void showToggleHover(MouseEvent evt, int i, boolean flag)
	{
		if(flag)
			((InstanceImage)evt.getComponent()).setIcon(toggleIcons[i][1]);
		else
			((InstanceImage)evt.getComponent()).setIcon(toggleIcons[i][3]);
	}

	/**
	 * Shows the normal icon of the toggle in row i: column 0 when the option is on, column 2 when
	 * it is off.
	 */
	private void showToggleNormal(MouseEvent evt, int i, boolean flag)
	{
		if(flag)
			((InstanceImage)evt.getComponent()).setIcon(toggleIcons[i][0]);
		else
			((InstanceImage)evt.getComponent()).setIcon(toggleIcons[i][2]);
	}

	private boolean isTargetEvent(MouseEvent e)
	{
		String name = e.getComponent().getName();
		if(name.length() < 2)
			return false;
		else
		{
			int col = Integer.parseInt(name.substring(0, 1), 10);
			int row = Integer.parseInt(name.substring(1, 2), 10);
			return attackHintMatrix[col][row];
		}
	}

	/**
	 * Previews a square while the game state is 2. A movable piece is drawn selected with shadow
	 * and no marker, and a target with a marker and no shadow. Targets count only while a
	 * selection is active.
	 */
	private void handleRightClick(MouseEvent evt)
	{
		if(controller.getGameState() != 2)
			return;
		if(!isMovableEvent(evt) && !isTargetEvent(evt))
			return;
		if(!selecting && isTargetEvent(evt))
			return;
		String name = evt.getComponent().getName();
		if(name.length() < 2)
			return;
		int col = Integer.parseInt(name.substring(0, 1), 10);
		int row = Integer.parseInt(name.substring(1, 2), 10);
		if(isMovableEvent(evt))
			updateSquare(true, false, true, col, row);
		else
			updateSquare(true, true, false, col, row);
	}

	/**
	 * Highlights a movable or target square under the pointer, except the square that is already
	 * selected.
	 */
	private void handleLeftClick(MouseEvent evt)
	{
		if(!isMovableEvent(evt) && !isTargetEvent(evt))
			return;
		String name = evt.getComponent().getName();
		if(name.length() < 2)
			return;
		int col = Integer.parseInt(name.substring(0, 1), 10);
		int row = Integer.parseInt(name.substring(1, 2), 10);
		if(!isSelected(col, row))
			updateSquare(false, true, true, col, row);
	}

	/**
	 * Builds the popup menu with a listener that matches the chosen command against the skin's
	 * localized labels. Sound, animation and 3D always apply. Resign, new game and draw are
	 * ignored while locked.
	 */
	private void showPopupMenu(MouseEvent e)
	{
		ActionListener popupListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				String cmd = evt.getActionCommand();
				if(cmd.compareTo(skinApi.getSkin().findStringTableEntry("IDS_CHESS_SOUND")) == 0)
					toggleSound(false);
				else
				if(cmd.compareTo(skinApi.getSkin().findStringTableEntry("IDS_CHESS_ANIMATION")) == 0)
					toggleAnimations();
				else
				if(cmd.compareTo(skinApi.getSkin().findStringTableEntry("IDS_CHESS_3D_BOARD")) == 0)
					toggle3D(false);
				else
				if(cmd.compareTo(skinApi.getSkin().findStringTableEntry("IDS_CHESS_RESIGN")) == 0 && !locked)
					resign();
				else
				if(cmd.compareTo(skinApi.getSkin().findStringTableEntry("IDS_CHESS_START_PLAY")) == 0 && !locked)
					startNewGame();
				else
				if(cmd.compareTo(skinApi.getSkin().findStringTableEntry("IDS_CHESS_DECLARE_DRAW")) == 0 && !locked)
					declareDraw();
			}

		};
		ChessPopupMenu popupMenu = new ChessPopupMenu(popupListener, skinFrame, instanceId, skinApi, e, is2D, controller, this);
		new WeakReference<>(popupListener);
		new WeakReference<>(popupMenu);
	}

	/**
	 * Broadcasts a move or clock string as "PlayMov_" plus the string, for example "PlayMov_6444".
	 * It returns true only when it broadcasts. Strings under 4 characters, such as the "" from a
	 * selection click, a locked board, and a repeat of the last sent string all return false. The
	 * release handlers use the true result to know a drop sent something.
	 */
	public boolean sendMoveIfNew(String move)
	{
		if(move.length() < 4)
			return false;
		if(locked)
			return false;
		if(lastSentMove.compareTo(move) == 0)
		{
			return false;
		} else
		{
			String sendMove = (new StringBuffer()).append("PlayMov_").append(move).toString();
			broadcaster.broadcast(sendMove);
			lastSentMove = move;
			return true;
		}
	}

	/**
	 * Turns a 2D panel point into a square with mouseHandler.squareAt and runs the square logic
	 * through keyOf. Any resulting command is sent. A negative column or row means the point is
	 * off the board.
	 */
	private boolean handleBoardPoint(Point pt)
	{
		if(locked)
			return false;
		Point point = mouseHandler.squareAt(pt);
		int col = (int)point.getX();
		int row = (int)point.getY();
		if(col < 0 || row < 0)
			return false;
		String selectedSquare = keyOf(boardView2D.squares[col][row]);
		String loc = boardView2D.squares[col][row].getName();
		if(loc.length() < 2)
			return false;
		// A non-empty command means this click completed a move, so its square is kept as the
		// destination for the last-move highlight.
		if(selectedSquare.compareTo("") != 0)
		{
			toCol = Integer.parseInt(loc.substring(0, 1), 10);
			toRow = Integer.parseInt(loc.substring(1, 2), 10);
		}
		return sendMoveIfNew(selectedSquare);
	}

	/**
	 * The 3D counterpart of handleBoardPoint. It maps the point with mouseListener and reads names
	 * from boardView.squareImages.
	 */
	private boolean handleGridPoint(Point pt)
	{
		if(locked)
			return false;
		Point point = mouseListener.squareAt(pt);
		int col = (int)point.getX();
		int row = (int)point.getY();
		if(col < 0 || row < 0)
			return false;
		String selectedSquare = keyOf(boardView.squareImages[col][row]);
		String loc = boardView.squareImages[col][row].getName();
		if(loc.length() < 2)
			return false;
		if(selectedSquare.compareTo("") != 0)
		{
			toCol = Integer.parseInt(loc.substring(0, 1), 10);
			toRow = Integer.parseInt(loc.substring(1, 2), 10);
		}
		return sendMoveIfNew(selectedSquare);
	}

	/**
	 * Does nothing while the new game button is disabled. A pending take-back prompt or an already
	 * open properties dialog is shown again. Otherwise it opens the properties dialog on the
	 * current settings code.
	 */
	private void startNewGame()
	{
		if(!newGameLabel.isEnabled())
			return;
		if(controller.pendingTakeBack)
		{
			controller.messageDialog.showDialog();
			return;
		}
		if(propertiesDialogOpen)
		{
			propertiesDialog.showDialog();
			return;
		}
		settingsCode = settings.toString();
		ActionListener propListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent propEvent)
			{
				// An empty action command means the dialog was closed without a choice. Otherwise
				// the new settings replace the local ones, and "PlNewAp_" plus the code and the
				// player name is broadcast if the button is enabled and the board is not locked.
				String settingsCode = propEvent.getActionCommand();
				if(settingsCode.compareTo("") == 0)
					return;
				new WeakReference<>(settings = new GameSettings(settingsCode));
				String initCmd = (new StringBuffer()).append("PlNewAp_").append(settingsCode).append(controller.getPlayerName()).toString();
				if(newGameLabel.isEnabled() && !locked)
					broadcaster.broadcast(initCmd);
			}
		};
		propertiesDialog = new ChessPropertiesDialog(propListener, skinApi, settingsCode, propertiesDialogOpen, skinFrame.getFrame(), controller.isComputerOpponent);
		propertiesDialogOpen = true;
		new WeakReference<>(propListener);
		new WeakReference<>(propertiesDialog);
	}

	private void toggleAnimations()
	{
		showAnimations = !showAnimations;
	}

	/**
	 * A click on the icon shows the hover icon for the new state, since the pointer is still over
	 * it. The popup menu path shows the normal icon.
	 */
	private void toggleSound(boolean pressed)
	{
		controller.soundPlayer.toggleEnabled();
		if(pressed)
		{
			if(controller.soundPlayer.isEnabled())
				soundImage.setIcon(toggleIcons[0][1]);
			else
				soundImage.setIcon(toggleIcons[0][3]);
		} else
		{
			if(controller.soundPlayer.isEnabled())
				soundImage.setIcon(toggleIcons[0][0]);
			else
				soundImage.setIcon(toggleIcons[0][2]);
		}
	}

	/**
	 * Switches between the 2D and 3D boards. It refuses while locked with skipAllowed set, and
	 * while the game state is 2 against a computer opponent when the turn is inconsistent and the
	 * board is unlocked. After rebuilding, it draws the last move and the selection again so they
	 * survive the switch.
	 */
	private void toggle3D(boolean refresh)
	{
		if(locked && skipAllowed)
			return;
		if(!controller.isTurnConsistent() && controller.isComputerOpponent && !locked && controller.gameState == 2)
			return;
		is2D = !is2D;
		if(refresh)
		{
			if(!is2D)
				threeDImage.setIcon(toggleIcons[1][1]);
			else
				threeDImage.setIcon(toggleIcons[1][3]);
		} else
		if(!is2D)
			threeDImage.setIcon(toggleIcons[1][0]);
		else
			threeDImage.setIcon(toggleIcons[1][2]);
		buildBoardPanel();
		contentPanel.updateUI();
		// Highlights are on only during game state 2 on an unlocked board.
		if(controller.getGameState() != 2 || locked)
			setHighlightsOn(false);
		else
			setHighlightsOn(true);
		boardDirty = true;
		redrawBoard();
		markLastMove(true, fromCol, fromRow, toCol, toRow);
		refreshSelection(true);
	}

	/**
	 * Broadcasts "PlDrawC_" plus the player name, but only while the draw button is enabled and
	 * the board is not locked.
	 */
	private void declareDraw()
	{
		String drawCmd = (new StringBuffer()).append("PlDrawC_").append(controller.getPlayerName()).toString();
		if(drawnLabel.isEnabled() && !locked)
			broadcaster.broadcast(drawCmd);
	}

	/**
	 * Broadcasts "PlResig_" plus the player name, under the same enabled and unlocked conditions
	 * as declareDraw.
	 */
	private void resign()
	{
		String resignCmd = (new StringBuffer()).append("PlResig_").append(controller.getPlayerName()).toString();
		if(exitLabel.isEnabled() && !locked)
			broadcaster.broadcast(resignCmd);
	}

	/**
	 * Entry point for peer messages. Messages that arrive before attach creates the controller are
	 * dropped. The rest are queued for the 50 ms pump.
	 */
	public void forwardMessage(String message)
	{
		if(controller == null)
			return;
		controller.incomingMessages.add(message);
	}

	/**
	 * Opens the promotion dialog for mode 0 (white) or 1 (black) and returns selectedValue. The
	 * dialog's listener parses its action command into that field, and promotionCode maps the
	 * numbers to letters.
	 */
	public int askOption(int mode)
	{
		JFrame frame = new JFrame();
		new WeakReference<>(frame);
		ActionListener promoteListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent promoteEvent)
			{
				String type = promoteEvent.getActionCommand();
				if(type != "")
					selectedValue = Integer.parseInt(type);
				else
					selectedValue = 4;
			}
		};
		TransformDialog promoteDialog = new TransformDialog(promoteListener, skinApi, frame, mode);
		new WeakReference<>(promoteDialog);
		return selectedValue;
	}

	public void showTitle()
	{
		statusLabel.setText(skinApi.getSkin().findStringTableEntry("IDS_CHESS_QNEXT_CHESS"));
		observersLabel.setForeground(Color.GRAY);
		historyLabel.setForeground(Color.GRAY);
	}

	/**
	 * Reuses an existing draw dialog if there is one. Otherwise it builds a three-choice dialog.
	 * Choice "0" broadcasts "PlDrawD_". Choice "1" sets awaitingReply, disables the draw button
	 * with its disabled icon and broadcasts "PlDrawE_". awaitingNewGame stays true while the
	 * dialog is up, so refreshDialogs keeps bringing it back.
	 */
	public void offerDraw()
	{
		String message = (new StringBuffer()).append("\n").append(controller.getPlayerLabel()).append(skinApi.getSkin().findStringTableEntry("IDS_CHESS_DRAW_PROPOSE")).toString();
		if(controller.drawDialog != null)
		{
			controller.drawDialog.showDialog();
			controller.awaitingNewGame = true;
			return;
		}
		JFrame frame = new JFrame();
		frame.setIconImage(dialogIcon.getIcon().getImage());
		String optionNames[] = {
			skinApi.getSkin().findStringTableEntry("IDS_CHESS_OK"), skinApi.getSkin().findStringTableEntry("IDS_CHESS_BUTTON_PLAY_TO_END"), skinApi.getSkin().findStringTableEntry("IDS_CHESS_CANCEL")
		};
		String dialogTitle = (new StringBuffer()).append(skinApi.getSkin().findStringTableEntry("IDS_CHESS_DRAW_PROPOSE_TITLE")).append("-").append(skinApi.getSkin().findStringTableEntry("IDS_CHESS_QNEXT_CHESS")).toString();
		ActionListener drawAction = new ActionListener()
		{
			public void actionPerformed(ActionEvent chessOptionEvent)
			{
				String actionName = chessOptionEvent.getActionCommand();
				if(actionName.compareTo("0") == 0)
					broadcaster.broadcast("PlDrawD_");
				else
				if(actionName.compareTo("1") == 0)
				{
					controller.awaitingReply = true;
					drawnLabel.setEnabled(false);
					drawnLabel.setIcon(buttonIcons[1][2]);
					broadcaster.broadcast("PlDrawE_");
				}
				controller.awaitingNewGame = false;
				controller.drawDialog.dismiss();
			}
		};
		controller.drawDialog = new ChoiceDialog(drawAction, skinApi, frame, message, dialogTitle, optionNames, 0, 280, 60);
		controller.drawDialog.showDialog();
		controller.awaitingNewGame = true;
	}

	/**
	 * Reuses or builds a two-choice message dialog. Choice "0" broadcasts "PlNewAg_" and choice
	 * "1" broadcasts "PlNewCa_", each with the player name. pendingTakeBack stays true until a
	 * choice is made, which makes startNewGame show this dialog again instead of opening settings.
	 */
	public void showMessage(String message)
	{
		if(controller.messageDialog != null)
		{
			controller.messageDialog.setMessage(message);
			controller.messageDialog.showDialog();
			controller.pendingTakeBack = true;
			return;
		}
		JFrame frame = new JFrame();
		new WeakReference<>(frame);
		frame.setIconImage(dialogIcon.getIcon().getImage());
		String optionNames[] = {
			skinApi.getSkin().findStringTableEntry("IDS_CHESS_OK"), skinApi.getSkin().findStringTableEntry("IDS_CHESS_CANCEL")
		};
		String dialogTitle = (new StringBuffer()).append(skinApi.getSkin().findStringTableEntry("IDS_CHESS_MESSAGE_TITLE")).append("-").append(skinApi.getSkin().findStringTableEntry("IDS_CHESS_QNEXT_CHESS")).toString();
		ActionListener opAction = new ActionListener()
		{
			public void actionPerformed(ActionEvent chessOptionEvent)
			{
				String actionName = chessOptionEvent.getActionCommand();
				if(actionName.compareTo("0") == 0)
				{
					String initCmd = (new StringBuffer()).append("PlNewAg_").append(controller.getPlayerName()).toString();
					broadcaster.broadcast(initCmd);
				} else
				if(actionName.compareTo("1") == 0)
				{
					String takeCmd = (new StringBuffer()).append("PlNewCa_").append(controller.getPlayerName()).toString();
					broadcaster.broadcast(takeCmd);
				}
				controller.pendingTakeBack = false;
				controller.messageDialog.dismiss();
			}
		};
		controller.messageDialog = new ChoiceDialog(opAction, skinApi, frame, message, dialogTitle, optionNames, 0, 170, 110);
		controller.messageDialog.showDialog();
		controller.pendingTakeBack = true;
	}

	/**
	 * Shows again any draw or message dialog whose question is still open, so a board click cannot
	 * leave it hidden behind the frame.
	 */
	public void refreshDialogs()
	{
		if(controller.drawDialog != null && controller.awaitingNewGame)
			controller.drawDialog.showDialog();
		if(controller.messageDialog != null && controller.pendingTakeBack)
			controller.messageDialog.showDialog();
	}

	/**
	 * Six steps on the 100 ms timer make an animation last about 600 ms before the move is
	 * applied.
	 */
	public void startAnimation()
	{
		pendingSteps = 6;
		animStep = 0;
	}

	/**
	 * On each tick this moves the drag marker to stepPoints[1] through [6]. When the count reaches
	 * 0, it applies controller.lastMove and reopens the message pump. A locked board freezes the
	 * count where it is.
	 */
	public void animateStep()
	{
		if(locked)
			return;
		if(pendingSteps > 0)
		{
			pendingSteps--;
			animStep++;
			if(animStep <= 6)
				if(is2D)
				{
					boardView2D.sideIndicators[0].setLocation(stepPoints[animStep]);
					boardView2D.sideIndicators[0].updateUI();
				} else
				{
					boardView.markerImages[0].setLocation(stepPoints[animStep]);
					boardView.markerImages[0].updateUI();
				}
			if(pendingSteps == 0)
			{
				applyMove(controller.lastMove, true);
				messageReady = true;
			}
		}
	}

	/**
	 * Replaces the settings and resets both clocks. A timed game sets each clock to 60 times the
	 * game time, and an untimed game sets both to 0.
	 */
	public void loadSettings(String p)
	{
		settings = new GameSettings(p);
		settingsCode = p;
		if(settings.isTimedGame())
		{
			controller.whiteRemaining = settings.getGameTime() * 60;
			controller.blackRemaining = settings.getGameTime() * 60;
		} else
		{
			controller.whiteRemaining = 0;
			controller.blackRemaining = 0;
		}
		whiteTimeLabel.setText(controller.formatTime(true));
		blackTimeLabel.setText(controller.formatTime(true));
	}

	/**
	 * Falls back to the skin's default avatar and sets the matching popup size to 30 by 30.
	 */
	public void clearAvatar(boolean isWhite)
	{
		if(isWhite)
		{
			croppedLabels[0] = defaultAvatarImage.getIcon();
			labelYsize = 30;
			labelXsize = 30;
		} else
		{
			croppedLabels[1] = defaultAvatarImage.getIcon();
			labelYsize0 = 30;
			labelXsize0 = 30;
		}
	}

	/**
	 * The white avatar uses getBlankName and the black avatar getSecondaryName, each parsed as a
	 * numeric peer id. A name that does not parse, or a peer without an avatar, falls back to
	 * clearAvatar. The tip-shown flag is set first, so a failed load is not retried on the next
	 * hover.
	 */
	public void loadAvatar(boolean isWhite)
	{
		String profileString;
		int opaque;
		if(isWhite)
		{
			profileString = controller.getBlankName();
			controller.whiteTipShown = true;
		} else
		{
			profileString = controller.getSecondaryName();
			controller.blackTipShown = true;
		}
		try
		{
			opaque = Integer.valueOf(profileString).intValue();
		}
		catch(Exception e)
		{
			clearAvatar(isWhite);
			return;
		}
		if(iMplClientBridge.getPeerAvatar(opaque) != null)
		{
			if(isWhite)
			{
				croppedLabels[0] = iMplClientBridge.getPeerAvatar(opaque);
				labelYsize = croppedLabels[0].getIconHeight();
				labelXsize = croppedLabels[0].getIconWidth();
			} else
			{
				croppedLabels[1] = iMplClientBridge.getPeerAvatar(opaque);
				labelYsize0 = croppedLabels[1].getIconHeight();
				labelXsize0 = croppedLabels[1].getIconWidth();
			}
		} else
		{
			clearAvatar(isWhite);
		}
	}

	/**
	 * Rebuilds the observer table from observerMap. An empty map shows one blank row and hides the
	 * table. Otherwise the first pass finds the largest avatar size, with a floor of 30. Avatars
	 * of 24×24 and 40×32, for example, give a width of 40 and a row height of 32.
	 */
	public void refreshObservers()
	{
		if(observersInit)
		{
			observersInit = false;
			initObserversTable();
		}
		int count = observerMap.size();
		if(count == 0)
		{
			Object obsData[][] = {
				{
					"", ""
				}
			};
			observerModel.setData(obsData);
			observersTable.setVisible(false);
		} else
		{
			Object rowData[][] = new Object[count][2];
			int cellWidth = 30;
			int cellHeight = 30;
			for(int i = 0; i < count; i++)
			{
				// Integer.valueOf throws NumberFormatException for a key that is not numeric.
				int opaque = Integer.valueOf(observerMap.keyAt(i)).intValue();
				if(iMplClientBridge.getPeerAvatar(opaque) != null)
				{
					if(iMplClientBridge.getPeerAvatar(opaque).getIconWidth() > cellWidth)
						cellWidth = iMplClientBridge.getPeerAvatar(opaque).getIconWidth();
					if(iMplClientBridge.getPeerAvatar(opaque).getIconHeight() > cellHeight)
						cellHeight = iMplClientBridge.getPeerAvatar(opaque).getIconHeight();
				}
			}

			observersTable.setRowHeight(cellHeight);
			for(byte row = 0; row < count; row++)
			{
				int opaque = Integer.valueOf(observerMap.keyAt(row)).intValue();
				if(iMplClientBridge.getPeerAvatar(opaque) != null)
				{
					crops[0] = iMplClientBridge.getPeerAvatar(opaque);
					int sourceHeight = crops[0].getIconHeight();
					int sourceWidth = crops[0].getIconWidth();
					// The crop covers the whole image, so the new icon is a separate image with
					// the same pixels as the peer's avatar.
					CropImageFilter filter = new CropImageFilter(0, 0, sourceWidth, sourceHeight);
					new WeakReference<>(filter);
					FilteredImageSource sourceImage = new FilteredImageSource(crops[0].getImage().getSource(), filter);
					new WeakReference<>(sourceImage);
					Image newImage = Toolkit.getDefaultToolkit().createImage(sourceImage);
					new WeakReference<>(newImage);
					skinApi.getUtility();
					ImageIcon newIcon = SkinUtility.createImageIcon(newImage);
					new WeakReference<>(newIcon);
					rowData[row][0] = newIcon;
				} else
				{
					rowData[row][0] = defaultAvatarImage.getIcon();
				}
				rowData[row][1] = observerMap.valueAt(row);
				cellRenderer.setColumnColor(row, Color.WHITE);
				// The avatar column takes the widest avatar
				observersTable.getColumnModel().getColumn(0).setPreferredWidth(cellWidth);
			}

			observerModel.setData(rowData);
			observersTable.setVisible(true);
		}
		observersTable.updateUI();
	}

	/**
	 * A one-row placeholder fixes the five columns: move number, white piece icon, white move,
	 * black piece icon and black move. Column widths, row height, renderer and a resize listener
	 * are then set. On each resize the listener scrolls to the cell at the row count, keeping the
	 * newest moves in view.
	 */
	void initHistoryTable()
	{
		Object placeholder[][] = {
			{
				"1", pieceIcons[0][6], "1", pieceIcons[0][6], "1"
			}
		};
		historyModel = new GridTableModel(placeholder);
		moveHistoryTable.setModel(historyModel);
		moveHistoryTable.getColumnModel().getColumn(0).setPreferredWidth(45);
		moveHistoryTable.getColumnModel().getColumn(1).setPreferredWidth(17);
		moveHistoryTable.getColumnModel().getColumn(3).setPreferredWidth(17);
		moveHistoryTable.setRowHeight(20);
		moveHistoryTable.setRowSelectionAllowed(false);
		moveHistoryTable.getTableHeader().getParent().setVisible(false);
		moveHistoryTable.setShowVerticalLines(false);
		moveHistoryTable.setShowHorizontalLines(false);
		moveHistoryTable.setVisible(false);
		moveHistoryTable.setAutoscrolls(true);
		cellRenderer = new CellColorRenderer();
		moveHistoryTable.setDefaultRenderer(objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass, cellRenderer);
		moveHistoryTable.setIntercellSpacing(new Dimension(0, 0));
		moveHistoryTable.addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent e2)
			{
				if(moveList != null)
				{
					int tableCount = moveList.getModel().getRowCount();
					if(tableCount > 0)
						moveHistoryTable.scrollRectToVisible(moveHistoryTable.getCellRect(tableCount, 0, true));
				}
			}
		});
	}

	/**
	 * A placeholder row fixes two columns, avatar and name, at a 30-pixel row height. The table
	 * stays hidden until refreshObservers has data.
	 */
	void initObserversTable()
	{
		Object array[][] = {
			{
				defaultAvatarImage.getIcon(), "1"
			}
		};
		observerModel = new ChessTableModel(array);
		observersTable.setModel(observerModel);
		observersTable.setVisible(false);
		observersTable.setFocusable(false);
		observersTable.setRowSelectionAllowed(false);
		observersTable.getTableHeader().setSize(0, 0);
		observersTable.setShowVerticalLines(false);
		observersTable.setRowHeight(30);
		observersTable.getColumnModel().getColumn(0).setPreferredWidth(30);
		observersTable.getTableHeader().getParent().setVisible(false);
	}

	/**
	 * Rebuilds the move history from moveList. Each row holds a number such as " 1.", then for
	 * white and black the icon chosen by pieceCode and the move text with its piece letter
	 * removed. For example, a white move "Nf3" in row 0 shows pieceIcons[0][1] and "f3". Odd rows
	 * use the alternate strips in rows 2 and 3 and a light blue background.
	 */
	void refreshHistory()
	{
		if(movesInit)
		{
			movesInit = false;
			initHistoryTable();
		}
		int termNumber = 0;
		int tableCount = moveList.getModel().getRowCount();
		// An empty move list keeps a filler row but hides the table.
		if(tableCount == 0)
		{
			Object rowData[][] = {
				{
					"1", "1", "1", "1", "1"
				}
			};
			historyModel.setData(rowData);
			moveHistoryTable.setVisible(false);
			return;
		} else
		{
			moveHistoryTable.setVisible(true);
			Object tableData[][] = new Object[tableCount][5];
			for(int row = 0; row < moveList.getModel().getRowCount(); row++)
			{
				termNumber = row + 1;
				String termLabel = Integer.toString(termNumber);
				tableData[row][0] = (new StringBuffer()).append(" ").append(termLabel).append(".").toString();
			}

			Color lightBlue = new Color(217, 242, 247);
			new WeakReference<>(lightBlue);
			for(int row = 0; row < moveList.getModel().getRowCount(); row++)
			{
				String symbolCode = moveList.formatWhiteMoves(row, row + 1);
				int symbolIndex = pieceCode(symbolCode);
				symbolCode = stripPiece(symbolCode);
				if(row % 2 != 0)
					tableData[row][1] = pieceIcons[2][symbolIndex];
				else
					tableData[row][1] = pieceIcons[0][symbolIndex];
				tableData[row][2] = symbolCode;
				symbolCode = moveList.formatBlackMoves(row, row + 1);
				symbolIndex = pieceCode(symbolCode);
				symbolCode = stripPiece(symbolCode);
				if(row % 2 != 0)
					tableData[row][3] = pieceIcons[3][symbolIndex];
				else
					tableData[row][3] = pieceIcons[1][symbolIndex];
				tableData[row][4] = symbolCode;
				if(row % 2 != 0)
					cellRenderer.setColumnColor(row, lightBlue);
			}

			historyModel.setData(tableData);
		}
		moveHistoryTable.updateUI();
	}

	/**
	 * Resolves a class by name and turns ClassNotFoundException into NoClassDefFoundError, an
	 * unchecked error. This lets the cached-class expressions use it inline with no try block.
	 */
	static Class classForName(String className)
	{
		Class cls;
		try
		{
			cls = Class.forName(className);
		}
		catch(ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
		return cls;
	}
}
