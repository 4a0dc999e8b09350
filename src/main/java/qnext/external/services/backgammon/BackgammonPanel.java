/*
 * Runs one seat's backgammon board inside a skinned frame. The constructor finds its labels and
 * images by seat-suffixed names and cuts icon strips into hover and toggle states; unless in
 * replay mode, it also starts three Swing timers. Network text goes through applyMove into the
 * controller's incomingMessages, and the 50 ms timer dispatches at most one message per tick, and
 * only while awaitingInput is true. The 80 ms timer opens dialogs that other code has flagged,
 * then steps the dice animations and the two checker flights laid out in movePath. Local clicks
 * and drags become move strings made of two two-digit indices, and broadcastMove sends them as
 * PlayMov_ messages. The timers do nothing until initBoard creates gameController.
 */
package qnext.external.services.backgammon;

import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinUtility;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.lang.ref.WeakReference;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

import qnext.external.services.backgammon.dialogs.ContextMenu;
import qnext.external.services.backgammon.dialogs.NarrowChoiceDialog;
import qnext.external.services.backgammon.dialogs.TripleChoiceDialog;
import qnext.external.services.backgammon.dialogs.WideChoiceDialog;
import qnext.external.services.backgammon.board.BoardPiecesLayout;
import qnext.external.services.backgammon.board.CenterRectangleLayout;
import qnext.external.services.backgammon.board.BoardView;
import qnext.external.services.backgammon.board.BoundedStringMap;
import qnext.external.services.backgammon.board.ImageCropper;
import qnext.external.services.backgammon.board.MatchController;
import qnext.external.services.backgammon.board.ProfileManager;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.SkinAPI;

public class BackgammonPanel
{

    /**
     * Parsed from a match code. It is replaced whenever a new game is proposed or updateMatchInfo
     * runs, and the three info labels show its match points, computer skill and game type.
     */
    public MatchSettings matchInfo;
    /**
     * Created in initBoard before gameController, so every timer path that reaches it has already
     * passed a non-null gameController check.
     */
    public BoardView boardView = null;
    /**
     * Set to true before each board refresh in initBoard and in the 50 ms timer.
     */
    public boolean needsRedraw = true;
    /**
     * Mouse-motion listener on overlayPanel. Its draggedImage is the checker image being dragged,
     * and findPointIndex and nearestPoint turn a pixel position into board indices for
     * completeMove.
     */
    CheckerMouseHandler dragHandler;
    public BoardPiecesLayout piecesLayout = null;
    public InstanceImage boardImage = null;
    public ResultTableModel observerModel = null;
    public String statusText = "";
    public boolean readOnly = false;
    /**
     * mouseReleased retries a move only when this point's x is not negative. mousePressed resets
     * it to (-1, -1) after handling the click.
     */
    Point dragOrigin;
    public BoundedStringMap observers = null;
    public InstanceTable observersTable = null;
    public InstanceScrollPane observersScroll = null;
    public InstanceLabel matchPointsLabel = null;
    public InstanceLabel matchPointsNumLabel = null;
    public InstanceLabel computerSkillLabel = null;
    public InstanceLabel computerSkillNameLabel = null;
    public InstanceLabel gameTypeLabel = null;
    public InstanceLabel whitePlayerLabel = null;
    public InstanceLabel blackPlayerLabel = null;
    public InstanceLabel whitePipsLabel = null;
    public InstanceLabel blackPipsLabel = null;
    public InstanceLabel whiteScoreLabel = null;
    public InstanceLabel blackScoreLabel = null;
    public InstanceLabel gameStatusLabel = null;
    public InstanceLabel observersLabel = null;
    public InstanceLabel pipsLabel = null;
    /**
     * Index 0 is white's turn marker and index 1 is black's. Both are hidden in the constructor.
     */
    public InstanceImage[] turnIcons;
    ImageCropper spriteSlicer;
    public InstanceImage avatarImage = null;
    public InstanceImage avatarPanelImage = null;
    public InstanceImage avatarZoomImage = null;
    public InstanceImage whitePlayerImage = null;
    public InstanceImage blackPlayerImage = null;
    public InstanceImage titleBarImage = null;
    public InstanceImage serviceDialogIcon = null;
    public InstanceImage newGameIcon = null;
    public InstanceImage resignIcon = null;
    public InstanceImage doubleCubeIcon = null;
    public InstanceImage soundIcon = null;
    public InstanceImage autoRollIcon = null;
    /**
     * Rows follow the strips: 0 is the play strip (new game icon), 1 the resign strip, 2 the
     * double strip. Column 0 is the resting icon and column 1 the hover icon.
     */
    public ImageIcon hoverIcons[][];
    /**
     * Row 0 is sound and row 1 is auto roll. When the setting is on, column 0 is the resting icon
     * and column 1 the hover icon; when it is off, columns 2 and 3 play those roles.
     */
    public ImageIcon toggleIcons[][];
    String matchCode;
    String resignPointsText;
    /**
     * Index into boardView.checkerImages of the highlighted checker, or -1 when nothing is
     * highlighted. It is a byte, so valid indices stop at 127.
     */
    public byte selectedPoint = -1;
    /**
     * Slot type read from the selected checker's name. completeMove uses it, not the checker
     * index, as the "from" half of the move string.
     */
    public byte selectedSlotType = -1;
    public boolean pieceSelected = false;
    /**
     * fromIndex and toIndex hold the two halves of the move being animated. fromSlot is the
     * checkerImages index of the checker that flies.
     */
    byte fromIndex = -1;
    byte toIndex = -1;
    byte fromSlot;
    /**
     * Follow-up move that startMoveAnimation builds when the target point belongs to the other
     * colour. Empty means there is none, and finishPendingMove clears it once it has played.
     */
    public String autoMove = "";
    /**
     * Filled by handleBoardClick with the non-empty entries of moveLogic.labels. Only the first
     * entries that were counted are sent, so stale slots past them are harmless.
     */
    public String pendingMoves[];
    public MatchController gameController = null;
    public JPanel overlayPanel = null;
    public ProfileManager accountStore = null;
    SkinFrame skinFrame = null;
    public SkinAPI skinApi = null;
    /**
     * Every outgoing message goes through broadcast on this node. initBoard sets it, and when it
     * is null no avatar or button listeners are installed.
     */
    public BroadcastNode d_node = null;
    /** The controller's name for d_node. */
    public BroadcastNode broadcaster = null;
    /**
     * Appended to every skin component name, so each seat looks up its own components in the
     * shared content pane.
     */
    int seat;
    /**
     * Once true, the matching dialog object is reused and re-shown instead of being built again.
     */
    public boolean newGameOpen = false;
    public boolean resignOpen = false;
    public GamePropertiesDialog newGameDialog = null;
    public ResignDialog resignDialog = null;    
    /**
     * The game loop runs every 80 ms, message dispatch every 50 ms, and the graph refresh every
     * second.
     */
    Timer gameLoopTimer = null;
    Timer moveTimer = null;
    Timer rollTimer = null;
    /**
     * Counted down in 80 ms ticks by tickRepaint. initBoard sets it to 20, so the overlay is
     * repainted about 1.6 seconds later.
     */
    public int repaintCountdown = 0;
    /**
     * Four parallel animation slots. Each has a tick countdown, the command handed to the
     * controller when the countdown ends, a dice frame index from 0 to 6, and a step of +1 or -1.
     */
    int[] animCountdowns;
    int[] animTargets;
    int[] animFrameIndex;
    int[] animStep;
    /**
     * Eleven waypoints for a checker flight. Index 0 is the start, and indices 1 to 10 are where
     * the image sits on each of the ten frames.
     */
    Point[] movePath;
    /**
     * moveFrames counts the frames left for moveHighlights[0] and returnFrames those for
     * moveHighlights[1]. Both flights advance the one shared stepIndex.
     */
    int moveFrames = 0;
    int returnFrames = 0;
    int stepIndex = 0;
    public boolean animationsOn;
    public InstancePanel boardPanel = null;
    CenterRectangleLayout layout = null;
    /**
     * The pending flags are set elsewhere and read by the 80 ms timer, which acts on them and
     * clears them, so dialogs and rolls run on the Swing thread.
     */
    public boolean pendingDialog = false;
    public String pendingMessage = "";
    public String pendingResignName;
    public int pendingResignPoints;    
    public boolean resignPending = false;    
    public boolean doublePending = false;
    public boolean pendingRoll = false;
    public boolean redrawPending = false;
    /**
     * Cleared before a message is dispatched and then set from dispatchMessage's return value. A
     * false return stops both queues from being read until this is set back to true.
     */
    public boolean awaitingInput = true;    
    /**
     * Both flags make a setup step run once. The observer table is built on the first
     * refreshObservers call, and fonts are copied on the first dispatch tick after gameController
     * exists.
     */
    public boolean needsObserverSetup = true;
    public boolean needsFontSetup = true;
    /**
     * When true, the constructor stops after filling the info labels, so no timers, listeners or
     * animation arrays are created.
     */
    public boolean replayMode;
    /**
     * Position returned by firstIndex on the queue being read; a negative value means that queue
     * is empty.
     */
    int pendingCommand;
    ImageIcon tempAvatar[];        
    /**
     * Index 0 holds white's zoom avatar and index 1 black's. Their pixel sizes are kept in the
     * fields declared just below.
     */
    public ImageIcon peerAvatarIcons[];
    public ImageIcon playerIcons[];       
    public int whiteAvatarHeight, whiteAvatarWidth, blackAvatarHeight, blackAvatarWidth;
    /**
     * True between a PlayCLR_ message and the next BlaName_ message. While it is true the parked
     * queue is not read.
     */
    public boolean waitingOpponent = false;
    int pendingTicks = 0;
    ClientAPI m_api;
    
    /**
     * i becomes the seat suffix used for component lookups, and matchcode is parsed into matchInfo
     * straight away.
     */
    public BackgammonPanel(ClientAPI clientapi, SkinAPI skinapi, SkinFrame skinframe, int i, String matchcode, boolean replaymode)
    {
        skinFrame = skinframe;
        seat = i;
        skinApi = skinapi;
        matchCode = matchcode;
        replayMode = replaymode;
        m_api = clientapi;
        animationsOn = true;
        // The WeakReference objects are not kept anywhere; the fields themselves hold the new
        // arrays.
        new WeakReference<>(peerAvatarIcons = new ImageIcon[2]);
        new WeakReference<>(playerIcons = new ImageIcon[2]);
        new WeakReference<>(tempAvatar = new ImageIcon[1]);
        new WeakReference<>(pendingMoves = new String[4]);
        new WeakReference<>(matchInfo = new MatchSettings(matchcode));
        new WeakReference<>(turnIcons = new InstanceImage[2]);
        // Each lookup builds a name from a fixed prefix plus the seat number, for example
        // "PLBACKGAMMONCLNT.Main." followed by the seat, and casts the result to the expected
        // component type.
        titleBarImage = (InstanceImage)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.image.TitleBar.").append(seat).toString(), InstanceImage.class);
        new WeakReference<>(titleBarImage);
        boardPanel = (InstancePanel)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.Main.").append(seat).toString(), InstancePanel.class);
        new WeakReference<>(boardPanel);
        gameTypeLabel = (InstanceLabel)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.GameTypeLabel.").append(seat).toString(), InstanceLabel.class);
        new WeakReference<>(gameTypeLabel);
        matchPointsLabel = (InstanceLabel)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.MatchPointsLabel.").append(seat).toString(), InstanceLabel.class);
        new WeakReference<>(matchPointsLabel);
        matchPointsNumLabel = (InstanceLabel)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.MatchPointsNumLabel.").append(seat).toString(), InstanceLabel.class);
        new WeakReference<>(matchPointsNumLabel);
        computerSkillLabel = (InstanceLabel)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.ComputerSkillLabel.").append(seat).toString(), InstanceLabel.class);
        new WeakReference<>(computerSkillLabel);
        computerSkillNameLabel = (InstanceLabel)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.ComputerSkillNameLabel.").append(seat).toString(), InstanceLabel.class);
        new WeakReference<>(computerSkillNameLabel);
        gameStatusLabel = (InstanceLabel)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.gameStatus.").append(seat).toString(), InstanceLabel.class);
        new WeakReference<>(gameStatusLabel);
        observersLabel = (InstanceLabel)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.ObserversLabel.").append(seat).toString(), InstanceLabel.class);
        pipsLabel = (InstanceLabel)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.PipsLabel.").append(seat).toString(), InstanceLabel.class);
        new WeakReference<>(observersLabel);
        new WeakReference<>(pipsLabel);
        turnIcons[0] = (InstanceImage)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.WhiteTurn.").append(seat).toString(), InstanceImage.class);
        turnIcons[1] = (InstanceImage)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.BlackTurn.").append(seat).toString(), InstanceImage.class);
        new WeakReference<>(turnIcons[0]);
        new WeakReference<>(turnIcons[1]);
        turnIcons[0].setVisible(false);
        turnIcons[1].setVisible(false);
        // The labels are filled before the replay check, so a replay board still shows match
        // points, skill and game type.
        matchPointsNumLabel.setText(Integer.toString(matchInfo.getMatchPoints()));
        computerSkillNameLabel.setText(skillName(matchInfo.getComputerSkill()));
        gameTypeLabel.setText(gameTypeName(matchInfo.getGameType()));
        if(replayMode)
            return;
        // Everything below needs live play: the account store, the animation state, the listeners
        // and the timers.
        new WeakReference<>(accountStore = new ProfileManager(m_api.getAccountPath()));
        new WeakReference<>(animCountdowns = new int[4]);
        new WeakReference<>(animFrameIndex = new int[4]);
        new WeakReference<>(animStep = new int[4]);
        new WeakReference<>(animTargets = new int[4]);
        new WeakReference<>(movePath = new Point[11]);
        // Fills all eleven waypoints with Point objects, so the flight code can change their x and
        // y in place.
        int j = 0;
        do
        {
            if(j >= 11)
                break;
            new WeakReference<>(movePath[j] = new Point());
            j++;
        } while(true);
        // Must run after the four animation arrays above are allocated, because it writes into all
        // of them.
        initAnimations();
        new WeakReference<>(dragHandler = new CheckerMouseHandler(this));
        new WeakReference<>(spriteSlicer = new ImageCropper());
        new WeakReference<>(dragOrigin = new Point(-1, -1));
        new WeakReference<>(observers = new BoundedStringMap());
        new WeakReference<>(hoverIcons = new ImageIcon[3][3]);
        new WeakReference<>(toggleIcons = new ImageIcon[3][6]);
        // Scratch holder for strip images. Slots 0 to 2 first hold the play, resign and double
        // strips, then slots 0 and 1 are reused for the sound and auto roll strips.
        InstanceImage ainstanceimage[] = new InstanceImage[4];
        new WeakReference<>(ainstanceimage);
        observersTable = (InstanceTable)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.Observers.List.").append(seat).toString(), InstanceTable.class);
        new WeakReference<>(observersTable);
        avatarImage = (InstanceImage)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.Avatar.").append(seat).toString(), InstanceImage.class);
        new WeakReference<>(avatarImage);
        avatarPanelImage = (InstanceImage)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.Avatar.Panel.").append(seat).toString(), InstanceImage.class);
        new WeakReference<>(avatarPanelImage);
        avatarZoomImage = (InstanceImage)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.Avatar.Image.").append(seat).toString(), InstanceImage.class);
        new WeakReference<>(avatarZoomImage);
        try
        {
            // The scroll pane is the table's grandparent, since the table sits in its viewport.
            // Any exception here is ignored.
            observersScroll = (InstanceScrollPane)observersTable.getParent().getParent();
            new WeakReference<>(observersScroll);
        }
        catch(Exception exception1) { }
        serviceDialogIcon = (InstanceImage)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.serviceDlgIcon.").append(seat).toString(), InstanceImage.class);
        new WeakReference<>(serviceDialogIcon);
        // 20 is ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED.
        observersScroll.setVerticalScrollBarPolicy(20);
        observersScroll.setFocusable(false);
        whitePlayerLabel = (InstanceLabel)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.playerWhite.").append(seat).toString(), InstanceLabel.class);
        new WeakReference<>(whitePlayerLabel);
        blackPlayerLabel = (InstanceLabel)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.playerBlack.").append(seat).toString(), InstanceLabel.class);
        new WeakReference<>(blackPlayerLabel);
        whitePipsLabel = (InstanceLabel)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.playerWhitePips.").append(seat).toString(), InstanceLabel.class);
        new WeakReference<>(whitePipsLabel);
        blackPipsLabel = (InstanceLabel)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.playerBlackPips.").append(seat).toString(), InstanceLabel.class);
        new WeakReference<>(blackPipsLabel);
        whiteScoreLabel = (InstanceLabel)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.playerWhiteScore.").append(seat).toString(), InstanceLabel.class);
        new WeakReference<>(whiteScoreLabel);
        blackScoreLabel = (InstanceLabel)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.playerBlackScore.").append(seat).toString(), InstanceLabel.class);
        new WeakReference<>(blackScoreLabel);
        newGameIcon = (InstanceImage)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.NewGameIcon.").append(seat).toString(), InstanceImage.class);
        resignIcon = (InstanceImage)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.ResignIcon.").append(seat).toString(), InstanceImage.class);
        doubleCubeIcon = (InstanceImage)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.DoubleCubeIcon.").append(seat).toString(), InstanceImage.class);
        new WeakReference<>(newGameIcon);
        new WeakReference<>(resignIcon);
        new WeakReference<>(doubleCubeIcon);
        // The slot order 0 play, 1 resign, 2 double matches the row indices that the new game,
        // resign and double listeners pass to the hover methods.
        ainstanceimage[1] = (InstanceImage)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.ResignStrip.").append(seat).toString(), InstanceImage.class);
        ainstanceimage[0] = (InstanceImage)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.PlayStrip.").append(seat).toString(), InstanceImage.class);
        ainstanceimage[2] = (InstanceImage)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.DoubleStrip.").append(seat).toString(), InstanceImage.class);
        new WeakReference<>(ainstanceimage[1]);
        new WeakReference<>(ainstanceimage[0]);
        new WeakReference<>(ainstanceimage[2]);
        new WeakReference<>(ainstanceimage[3]);
        // Each action strip is cut into three tiles.
        hoverIcons[0][0] = spriteSlicer.cropTile(skinApi, ainstanceimage[0], 0, 3);
        hoverIcons[0][1] = spriteSlicer.cropTile(skinApi, ainstanceimage[0], 1, 3);
        hoverIcons[0][2] = spriteSlicer.cropTile(skinApi, ainstanceimage[0], 2, 3);
        hoverIcons[1][0] = spriteSlicer.cropTile(skinApi, ainstanceimage[1], 0, 3);
        hoverIcons[1][1] = spriteSlicer.cropTile(skinApi, ainstanceimage[1], 1, 3);
        hoverIcons[1][2] = spriteSlicer.cropTile(skinApi, ainstanceimage[1], 2, 3);
        hoverIcons[2][0] = spriteSlicer.cropTile(skinApi, ainstanceimage[2], 0, 3);
        hoverIcons[2][1] = spriteSlicer.cropTile(skinApi, ainstanceimage[2], 1, 3);
        hoverIcons[2][2] = spriteSlicer.cropTile(skinApi, ainstanceimage[2], 2, 3);
        soundIcon = (InstanceImage)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.SoundOnIcon.").append(seat).toString(), InstanceImage.class);
        autoRollIcon = (InstanceImage)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.AutoRollIcon.").append(seat).toString(), InstanceImage.class);
        new WeakReference<>(soundIcon);
        new WeakReference<>(autoRollIcon);
        // Reuses slots 0 and 1 for the toggle strips. The action icons have already been cut, so
        // overwriting these slots loses nothing.
        ainstanceimage[0] = (InstanceImage)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.SoundStrip.").append(seat).toString(), InstanceImage.class);
        ainstanceimage[1] = (InstanceImage)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.AutoRollStrip.").append(seat).toString(), InstanceImage.class);
        new WeakReference<>(ainstanceimage[0]);
        new WeakReference<>(ainstanceimage[1]);
        // Each toggle strip is cut into five tiles.
        toggleIcons[0][0] = spriteSlicer.cropTile(skinApi, ainstanceimage[0], 0, 5);
        toggleIcons[0][1] = spriteSlicer.cropTile(skinApi, ainstanceimage[0], 1, 5);
        toggleIcons[0][2] = spriteSlicer.cropTile(skinApi, ainstanceimage[0], 2, 5);
        toggleIcons[0][3] = spriteSlicer.cropTile(skinApi, ainstanceimage[0], 3, 5);
        toggleIcons[0][4] = spriteSlicer.cropTile(skinApi, ainstanceimage[0], 4, 5);
        toggleIcons[1][0] = spriteSlicer.cropTile(skinApi, ainstanceimage[1], 0, 5);
        toggleIcons[1][1] = spriteSlicer.cropTile(skinApi, ainstanceimage[1], 1, 5);
        toggleIcons[1][2] = spriteSlicer.cropTile(skinApi, ainstanceimage[1], 2, 5);
        toggleIcons[1][3] = spriteSlicer.cropTile(skinApi, ainstanceimage[1], 3, 5);
        toggleIcons[1][4] = spriteSlicer.cropTile(skinApi, ainstanceimage[1], 4, 5);
        // Both toggles start on column 0, the icon restoreToggleIcon uses when the setting is on.
        soundIcon.setIcon(toggleIcons[0][0]);
        autoRollIcon.setIcon(toggleIcons[1][0]);
        whitePlayerImage = (InstanceImage)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.playerWhiteImage.").append(seat).toString(), InstanceImage.class);
        new WeakReference<>(whitePlayerImage);
        // Keeps the skin's default player images before anything else replaces them.
        playerIcons[0] = whitePlayerImage.getIcon();
        blackPlayerImage = (InstanceImage)skinFrame.getSkinContentPane().findComponent((new StringBuffer()).append("PLBACKGAMMONCLNT.playerBlackImage.").append(seat).toString(), InstanceImage.class);
        new WeakReference<>(whitePlayerImage);
        playerIcons[1] = blackPlayerImage.getIcon();
        // Once a second, asks the controller to refresh its graphs, as soon as initBoard has
        // created it.
        ActionListener rollListener = new ActionListener() {

            public void actionPerformed(ActionEvent actionevent)
            {
                if(gameController != null)
                    gameController.refreshGraphs();
            }
        };
        new WeakReference<>(rollListener);
        rollTimer = new Timer(1000, rollListener);
        rollTimer.start();
        new WeakReference<>(rollTimer);
        // Dispatches at most one queued network message per 50 ms tick, and also runs the one-time
        // font copy and any deferred full board refresh.
        ActionListener moveListener = new ActionListener() {

            public void actionPerformed(ActionEvent actionevent)
            {
                if(gameController == null)
                    return;
                // Gives the four player and pip labels the font of a template label made by the
                // skin utility.
                if(needsFontSetup)
                {
                    needsFontSetup = false;
                    InstanceLabel instancelabel = skinApi.getUtility().createTemplateLabel();
                    new WeakReference<>(instancelabel);
                    whitePlayerLabel.setFont(instancelabel.getFont());
                    blackPlayerLabel.setFont(instancelabel.getFont());
                    whitePipsLabel.setFont(instancelabel.getFont());
                    blackPipsLabel.setFont(instancelabel.getFont());
                }
                // Runs the deferred full refresh that initBoard requests when its flag is false.
                if(redrawPending)
                {
                    redrawPending = false;
                    needsRedraw = true;
                    boardView.refreshBoard(false, false, false, true);
                    boardPanel.updateUI();
                }
                // parkedMessages is drained ahead of incomingMessages, but only while no PlayCLR_/BlaName_
                // exchange is open. While waitingOpponent is true, only incomingMessages is read.
                if(!waitingOpponent)
                {
                    // Parked messages go first, so a message held back during a colour and name
                    // exchange is dispatched before any newer one.
                    pendingCommand = gameController.parkedMessages.firstIndex();
                    if(pendingCommand >= 0 && awaitingInput)
                    {
                        awaitingInput = false;
                        String s = gameController.parkedMessages.get(pendingCommand);
                        gameController.parkedMessages.removeAt(pendingCommand);
                        awaitingInput = gameController.dispatchMessage(s);
                        return;
                    }
                }
                // Reached when the parked queue is empty, when waitingOpponent is true, or when
                // awaitingInput is false. In the last case the awaitingInput check below stops
                // this branch too.
                pendingCommand = gameController.incomingMessages.firstIndex();
                if(pendingCommand >= 0 && awaitingInput)
                {
                    awaitingInput = false;
                    String s1 = gameController.incomingMessages.get(pendingCommand);
                    gameController.incomingMessages.removeAt(pendingCommand);
                    // PlayCLR_ opens the exchange and BlaName_ closes it. PlayAdd_ and PlayDon_
                    // are dispatched even while the exchange is open.
                    if(s1.startsWith("PlayCLR_"))
                        waitingOpponent = true;
                    if(s1.startsWith("BlaName_"))
                        waitingOpponent = false;
                    // Between the colour and name messages, other messages are held back in the second queue
                    if(waitingOpponent && (!s1.startsWith("PlayCLR_") && !s1.startsWith("BlaName_") && !s1.startsWith("PlayAdd_") && !s1.startsWith("PlayDon_")))
                    {
                        // The held message goes back into parkedMessages without being dispatched.
                        // awaitingInput is restored so the next tick can go on reading incomingMessages.
                        gameController.parkedMessages.add(s1);
                        awaitingInput = true;
                        return;
                    } else
                    {
                        // The return value decides whether the next tick may read another message.
                        awaitingInput = gameController.dispatchMessage(s1);
                        return;
                    }
                }
            }
        };
        new WeakReference<>(moveListener);
        moveTimer = new Timer(50, moveListener);
        moveTimer.start();
        new WeakReference<>(moveTimer);
        // The order within one 80 ms tick is: the flagged roll, then the double, resign and
        // message dialogs, then the controller countdown, the delayed repaint, the dice
        // animations, and finally both flights.
        ActionListener gameLoopListener = new ActionListener() {

            public void actionPerformed(ActionEvent actionevent)
            {
                if(gameController != null)
                {
                    if(pendingRoll)
                    {
                        pendingRoll = false;
                        // Sends the controller's current move string as one unsplit PlayMov_
                        // message.
                        replayPending();
                    }
                    if(doublePending)
                    {
                        // The flag is cleared after the dialog opens, so the dialog opens once per
                        // time the flag is set.
                        openDoubleOfferDialog();
                        doublePending = false;
                    }
                    if(resignPending)
                    {
                        openResignOfferDialog(pendingResignName, pendingResignPoints);
                        resignPending = false;
                    }
                    if(pendingDialog)
                    {
                        showMessageDialog(pendingMessage);
                        pendingDialog = false;
                    }
                    gameController.tickCountdown();
                    tickRepaint();
                    stepAnimations();
                    stepFlight();
                    stepReturnFlight();
                }
            }
        };
        new WeakReference<>(gameLoopListener);
        gameLoopTimer = new Timer(80, gameLoopListener);
        gameLoopTimer.start();
        new WeakReference<>(gameLoopTimer);
    }

    /**
     * jPanel only gets focus here. The board itself is drawn on boardPanel under a transparent
     * overlayPanel that receives the mouse events.
     */
    public void initBoard(JPanel jPanel, SkinFrame SkinFrameParam, int boardSeat, BroadcastNode broadcastnode, boolean flag)
    {
        jPanel.setFocusable(true);
        jPanel.requestFocus();
        new WeakReference<>(layout = new CenterRectangleLayout());
        boardPanel.setLayout(layout);
        d_node = broadcastnode;
        broadcaster = d_node;
        new WeakReference<>(overlayPanel = new JPanel());
        overlayPanel.setFocusable(true);
        overlayPanel.setOpaque(false);
        // overlayPanel is added to boardPanel with a null constraint under a
        // CenterRectangleLayout.
        boardPanel.add(overlayPanel, null);
        new WeakReference<>(boardView = new BoardView(this, SkinFrameParam, boardSeat));
        // The listeners read gameController only when an event fires, and gameController is
        // assigned two lines below.
        if(d_node != null)
            installMouseListeners();
        new WeakReference<>(gameController = new MatchController(this));
        // The match is reset before its stage is set from the controller's match type.
        gameController.resetMatch();
        gameController.board.setStage(gameController.matchType);
        needsRedraw = true;
        repaintCountdown = 20;
        // When flag is false, the board is drawn now and then drawn again in full on the next 50
        // ms tick. When flag is true, only a UI update is requested.
        if(!flag)
        {
            boardView.refreshBoard(false, false, false, false);
            redrawPending = true;
        } else
        {
            needsRedraw = true;
            boardPanel.updateUI();
        }
    }

    /**
     * Compares an int against the byte field, so the -1 sentinel matches an argument of -1.
     */
    boolean isSelectedPoint(int i)
    {
        return i == selectedPoint;
    }

    /**
     * Checker image names are lists split on commas, spaces, tabs or semicolons, and the fifth
     * token is the slot type. For the name "a,b,c,d,12,0" it returns 12. A name with too few
     * tokens throws NoSuchElementException, and a token that is not a number throws
     * NumberFormatException.
     */
    public byte parseSlotType(String s)
    {
        StringTokenizer stringtokenizer = new StringTokenizer(s, ", \t;");
        stringtokenizer.nextToken();
        stringtokenizer.nextToken();
        stringtokenizer.nextToken();
        stringtokenizer.nextToken();
        int i = Integer.valueOf(stringtokenizer.nextToken()).intValue();
        return (byte)i;
    }

    /**
     * Reads the sixth token of the same name format as the owner. For "a,b,c,d,12,0" it returns 0,
     * which selectPoint treats as white.
     */
    public byte parseSlotOwner(String s)
    {
        StringTokenizer stringtokenizer = new StringTokenizer(s, ", \t;");
        stringtokenizer.nextToken();
        stringtokenizer.nextToken();
        stringtokenizer.nextToken();
        stringtokenizer.nextToken();
        stringtokenizer.nextToken();
        int i = Integer.valueOf(stringtokenizer.nextToken()).intValue();
        return (byte)i;
    }

    /**
     * Reads the first two tokens as x and y. For example, "120, 45" gives (120, 45).
     */
    public Point parsePoint(String s)
    {
        Point point = new Point();
        StringTokenizer stringtokenizer = new StringTokenizer(s, ", \t;");
        point.x = Integer.valueOf(stringtokenizer.nextToken());
        point.y = Integer.valueOf(stringtokenizer.nextToken());
        return point;
    }

    /**
     * Wires hover behaviour on the two player images and the toggle buttons, and hover and click
     * behaviour on the three action buttons.
     */
    private void installMouseListeners() {
        whitePlayerImage.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent mouseevent)
            {
            }

            public void mouseEntered(MouseEvent mouseevent)
            {
                // loadAvatar sets tooltipWhiteDirty to true, so the avatar is looked up on the
                // first hover and kept after that until the flag is cleared.
                if(!gameController.tooltipWhiteDirty)
                    loadAvatar(true);
                if(peerAvatarIcons[0] != null)
                {
                    Dimension dimension = avatarPanelImage.getSize();
                    Point point = avatarPanelImage.getLocation();
                    // Centres the zoom image inside the avatar panel. For a 60x60 panel and a
                    // 30x30 avatar the offset is (15, 15).
                    int i = (dimension.width - whiteAvatarWidth) / 2;
                    int j = (dimension.height - whiteAvatarHeight) / 2;
                    avatarZoomImage.setLocation(point.x + i, point.y + j);
                    avatarZoomImage.setSize(whiteAvatarWidth, whiteAvatarHeight);
                    avatarZoomImage.setIcon(peerAvatarIcons[0]);
                    avatarPanelImage.setVisible(true);
                    avatarZoomImage.setVisible(true);
                }
            }

            public void mouseExited(MouseEvent mouseevent)
            {
                avatarPanelImage.setVisible(false);
                avatarZoomImage.setVisible(false);
            }
        }
);
        blackPlayerImage.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent mouseevent)
            {
            }

            public void mouseEntered(MouseEvent mouseevent)
            {
                // Against the computer, black's image shows no avatar, and its exit handler leaves
                // the panel as it is.
                if(gameController.isPcOpponent)
                    return;
                if(!gameController.tooltipBlackDirty)
                    loadAvatar(false);
                if(peerAvatarIcons[1] != null)
                {
                    Dimension dimension = avatarPanelImage.getSize();
                    Point point = avatarPanelImage.getLocation();
                    int i = (dimension.width - blackAvatarWidth) / 2;
                    int j = (dimension.height - blackAvatarHeight) / 2;
                    avatarZoomImage.setLocation(point.x + i, point.y + j);
                    avatarZoomImage.setSize(blackAvatarWidth, blackAvatarHeight);
                    avatarZoomImage.setIcon(peerAvatarIcons[1]);
                    avatarPanelImage.setVisible(true);
                    avatarZoomImage.setVisible(true);
                }
            }

            public void mouseExited(MouseEvent mouseevent)
            {
                if(gameController.isPcOpponent)
                {
                    return;
                } else
                {
                    avatarPanelImage.setVisible(false);
                    avatarZoomImage.setVisible(false);
                    return;
                }
            }
        }
);
        autoRollIcon.addMouseListener(new MouseAdapter() {

            // Clicks and hovers on auto roll are ignored in read-only mode. A click passes true so
            // the icon stays in its hover state under the pointer.
            public void mouseClicked(MouseEvent mouseevent)
            {
                if(readOnly)
                {
                    return;
                } else
                {
                    toggleAutoRoll(true);
                    return;
                }
            }

            public void mouseEntered(MouseEvent mouseevent)
            {
                if(readOnly)
                    return;
                else
                    showToggleIcon(mouseevent, 1, gameController.opponentRolls);
                return;
            }

            public void mouseExited(MouseEvent mouseevent)
            {
                if(readOnly)
                {
                    return;
                } else
                {
                    restoreToggleIcon(mouseevent, 1, gameController.opponentRolls);
                    return;
                }
            }
        }
);
        soundIcon.addMouseListener(new MouseAdapter() {

            // Unlike auto roll, the sound toggle also works in read-only mode.
            public void mouseClicked(MouseEvent mouseevent)
            {
                toggleSound(true);
            }

            public void mouseEntered(MouseEvent mouseevent)
            {
                showToggleIcon(mouseevent, 0, gameController.soundPlayer.isEnabled());
            }

            public void mouseExited(MouseEvent mouseevent)
            {
                restoreToggleIcon(mouseevent, 0, gameController.soundPlayer.isEnabled());
            }
        }
);
        // The index passed to the hover methods is the hoverIcons row for this button.
        newGameIcon.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent mouseevent)
            {
                openNewGameDialog();
            }

            public void mouseEntered(MouseEvent mouseevent)
            {
                showHoverIcon(mouseevent, 0);
            }

            public void mouseExited(MouseEvent mouseevent)
            {
                restoreHoverIcon(mouseevent, 0);
            }
        }
);
        resignIcon.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent mouseevent)
            {
                openResignDialog();
            }

            public void mouseEntered(MouseEvent mouseevent)
            {
                showHoverIcon(mouseevent, 1);
            }

            public void mouseExited(MouseEvent mouseevent)
            {
                restoreHoverIcon(mouseevent, 1);
            }
        }
);
        doubleCubeIcon.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent mouseevent)
            {
                offerDouble();
            }

            public void mouseEntered(MouseEvent mouseevent)
            {
                showHoverIcon(mouseevent, 2);
            }

            public void mouseExited(MouseEvent mouseevent)
            {
                restoreHoverIcon(mouseevent, 2);
            }
        }
);
    }

    /**
     * A disabled button keeps whatever icon it already has; otherwise column 0 is restored.
     */
    private void restoreHoverIcon(MouseEvent mouseevent, int i)
    {
        if(!mouseevent.getComponent().isEnabled())
        {
            return;
        } else
        {
            ((InstanceImage)mouseevent.getComponent()).setIcon(hoverIcons[i][0]);
            return;
        }
    }

    /**
     * Shows column 1 only on enabled buttons.
     */
    private void showHoverIcon(MouseEvent mouseevent, int i)
    {
        if(!mouseevent.getComponent().isEnabled())
        {
            return;
        } else
        {
            ((InstanceImage)mouseevent.getComponent()).setIcon(hoverIcons[i][1]);
            return;
        }
    }

    /**
     * Hover icon for a toggle: column 1 when the setting is on, column 3 when it is off.
     */
    private void showToggleIcon(MouseEvent mouseevent, int i, boolean flag)
    {
        if(flag)
            ((InstanceImage)mouseevent.getComponent()).setIcon(toggleIcons[i][1]);
        else
            ((InstanceImage)mouseevent.getComponent()).setIcon(toggleIcons[i][3]);
    }

    /**
     * Resting icon for a toggle: column 0 when the setting is on, column 2 when it is off.
     */
    private void restoreToggleIcon(MouseEvent mouseevent, int i, boolean flag)
    {
        if(flag)
            ((InstanceImage)mouseevent.getComponent()).setIcon(toggleIcons[i][0]);
        else
            ((InstanceImage)mouseevent.getComponent()).setIcon(toggleIcons[i][2]);
    }

    /**
     * Has three outcomes. If the message dialog is open, it is shown again and no new game dialog
     * appears. If the new game dialog already exists, only its controls are updated. Otherwise the
     * dialog is built from the current match code.
     */
    private void openNewGameDialog()
    {
        if(!newGameIcon.isEnabled())
            return;
        if(gameController.messageDialogOpen)
            gameController.messageDialog.showDialog();
        else
        if(newGameOpen)
        {
            newGameDialog.setControlsVisible(gameController.isPcOpponent);
        } else
        {
            // The dialog starts from the current settings, turned into a code string.
            matchCode = matchInfo.toString();
            ActionListener actionlistener = null;
            actionlistener = new ActionListener() {

                public void actionPerformed(ActionEvent actionevent)
                {
                    // An empty command means nothing was chosen. Any other command is taken as the
                    // new match code.
                    String s = actionevent.getActionCommand();
                    if(s.compareTo("") == 0)
                        return;
                    // matchInfo is replaced even when the broadcast below is skipped in read-only
                    // mode or while the icon is disabled.
                    new WeakReference<>(matchInfo = new MatchSettings(s));
                    // The message is "PlNewAp_", then the match code, then the current player.
                    String s1 = (new StringBuffer()).append("PlNewAp_").append(s).append(gameController.getCurrentPlayer()).toString();
                    if(newGameIcon.isEnabled() && !readOnly)
                        d_node.broadcast(s1);
                }
            }
;
            // newGameOpen is always false when this branch runs, so the dialog is built with
            // false.
            newGameDialog = new GamePropertiesDialog(actionlistener, skinApi, matchCode, newGameOpen, skinFrame.getFrame(), gameController.isPcOpponent);
            newGameOpen = true;
            new WeakReference<>(actionlistener);
            new WeakReference<>(newGameDialog);
        }
    }

    /**
     * With animations off, stepAnimations stops cycling dice frames and hands each slot's target
     * command over on every tick, without waiting for its countdown.
     */
    private void toggleAnimations()
    {
        animationsOn = !animationsOn;
    }

    /**
     * flag is true for a click on the icon, which shows the hover icon because the pointer is
     * still over it. The menu passes false, which shows the resting icon.
     */
    private void toggleAutoRoll(boolean flag)
    {
        gameController.opponentRolls = !gameController.opponentRolls;
        if(flag)
        {
            if(gameController.opponentRolls)
                autoRollIcon.setIcon(toggleIcons[1][1]);
            else
                autoRollIcon.setIcon(toggleIcons[1][3]);
        } else
        if(gameController.opponentRolls)
            autoRollIcon.setIcon(toggleIcons[1][0]);
        else
            autoRollIcon.setIcon(toggleIcons[1][2]);
    }

    /**
     * Same icon rule as toggleAutoRoll, driven by the sound player's enabled state after the
     * toggle.
     */
    private void toggleSound(boolean flag)
    {
        gameController.soundPlayer.toggle();
        if(flag)
        {
            if(gameController.soundPlayer.isEnabled())
                soundIcon.setIcon(toggleIcons[0][1]);
            else
                soundIcon.setIcon(toggleIcons[0][3]);
        } else
        if(gameController.soundPlayer.isEnabled())
            soundIcon.setIcon(toggleIcons[0][0]);
        else
            soundIcon.setIcon(toggleIcons[0][2]);
    }

    /**
     * Sends "DoublCl_" followed by the current player, but only while the double icon is enabled
     * and the board is not read-only.
     */
    private void offerDouble()
    {
        String s = (new StringBuffer()).append("DoublCl_").append(gameController.getCurrentPlayer()).toString();
        if(doubleCubeIcon.isEnabled() && !readOnly)
            d_node.broadcast(s);
    }

    /**
     * Incoming moves join incomingMessages for the 50 ms timer to dispatch. They are dropped if
     * initBoard has not yet created the controller.
     */
    public void applyMove(String s)
    {
        if(gameController != null)
            gameController.incomingMessages.add(s);
    }

    /**
     * Later calls reuse the dialog and change only its text. The first call builds a three-choice
     * dialog where command "0" sends PlNewAg_ and "1" sends PlNewCa_; any command then closes it.
     */
    public void showMessageDialog(String s)
    {
        if(gameController.messageDialog != null)
        {
            gameController.messageDialog.setMessage(s);
            gameController.messageDialog.showDialog();
            gameController.messageDialogOpen = true;
            return;
        }
        JFrame jframe = new JFrame();
        jframe.setIconImage(serviceDialogIcon.getIcon().getImage());
        String as[] = new String[2];
        as[0] = skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_OK");
        as[1] = skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_CANCEL");
        // 170 and 110 are passed as the dialog's size arguments, and k as its initial choice
        // argument.
        int i = 170;
        int j = 110;
        String s1 = "";
        int k = 0;
        s1 = (new StringBuffer()).append(skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_MESSAGE_TITLE")).append("-").append(skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_QNEXT")).toString();
        ActionListener actionlistener = null;
        actionlistener = new ActionListener() {

            public void actionPerformed(ActionEvent actionevent)
            {
                String s2 = actionevent.getActionCommand();
                if(s2.compareTo("0") == 0)
                {
                    String s3 = (new StringBuffer()).append("PlNewAg_").append(gameController.getCurrentPlayer()).toString();
                    d_node.broadcast(s3);
                } else
                if(s2.compareTo("1") == 0)
                {
                    String s4 = (new StringBuffer()).append("PlNewCa_").append(gameController.getCurrentPlayer()).toString();
                    d_node.broadcast(s4);
                }
                gameController.messageDialogOpen = false;
                gameController.messageDialog.hideDialog();
            }
        }
;
        gameController.messageDialog = new TripleChoiceDialog(actionlistener, skinApi, jframe, s, s1, as, k, i, j);
        gameController.messageDialog.showDialog();
        gameController.messageDialogOpen = true;
    }

    /**
     * Called on each overlay click, so any dialog whose open flag is still set is shown again.
     */
    public void refreshDialogs()
    {
        if(gameController.messageDialog != null && gameController.messageDialogOpen)
            gameController.messageDialog.showDialog();
        if(gameController.doubleDialog != null && gameController.doubleDialogOpen)
            gameController.doubleDialog.showDialog();
        if(gameController.resignOfferDialog != null && gameController.resignOfferOpen)
            gameController.resignOfferDialog.showDialog();
    }

    /**
     * Menu commands are matched against localized skin strings. Sound and animation toggles work
     * in read-only mode; the other four commands do not.
     */
    private void openOptionsMenu(MouseEvent mouseevent)
    {
        ActionListener actionlistener = null;
        actionlistener = new ActionListener() {

            public void actionPerformed(ActionEvent actionevent)
            {
                String s = actionevent.getActionCommand();
                if(s.compareTo(skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_SOUND")) == 0)
                    toggleSound(false);
                else
                if(s.compareTo(skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_ANIMATION")) == 0)
                    toggleAnimations();
                else
                if(s.compareTo(skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_RESIGN")) == 0 && !readOnly)
                    openResignDialog();
                else
                if(s.compareTo(skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_START_PLAY")) == 0 && !readOnly)
                    openNewGameDialog();
                else
                if(s.compareTo(skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_DOUBLE")) == 0 && !readOnly)
                    offerDouble();
                else
                if(s.compareTo(skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_AUTO_ROLL")) == 0 && !readOnly)
                    toggleAutoRoll(false);
            }
        }
;
        ContextMenu contextmenu = new ContextMenu(actionlistener, skinFrame, seat, skinApi, mouseevent, gameController, this);
        new WeakReference<>(actionlistener);
        new WeakReference<>(contextmenu);
    }

    /**
     * flag true shows the highlighted icon (column 1) and false the plain one (column 0), in the
     * colour of the side to move. Slot types 24 and 26 use the side icons, and every other type
     * uses the flat 2D icons.
     */
    void updateSelectedPoint(boolean flag)
    {
        if(selectedPoint < 0)
            return;
        String s = null;
        s = boardView.checkerImages[selectedPoint].getName();
        if(s == null)
            return;
        byte byte0 = -1;
        byte0 = parseSlotType(s);
        selectedSlotType = byte0;
        int i = 0;
        if(gameController.isWhiteTurn())
            i = 0;
        else
            i = 1;
        if(selectedSlotType == 26 || selectedSlotType == 24)
        {
            if(flag)
                boardView.checkerImages[selectedPoint].setIcon(boardView.stoneSideIcons[i][1]);
            else
                boardView.checkerImages[selectedPoint].setIcon(boardView.stoneSideIcons[i][0]);
        } else
        if(flag)
            boardView.checkerImages[selectedPoint].setIcon(boardView.stone2DIcons[i][1]);
        else
            boardView.checkerImages[selectedPoint].setIcon(boardView.stone2DIcons[i][0]);
    }

    /**
     * Rejects a negative index, an unnamed checker, a checker of the colour not on turn (owner 0
     * is white's) and a slot type that moveLogic marks as not movable. selectedSlotType is
     * overwritten even when the checker is rejected.
     */
    public boolean selectPoint(byte byte0)
    {
        if(byte0 < 0)
            return false;
        String s = "";
        s = boardView.checkerImages[byte0].getName();
        if(s == null)
            return false;
        selectedSlotType = -1;
        selectedSlotType = parseSlotType(s);
        byte byte1 = -1;
        byte1 = parseSlotOwner(s);
        if(gameController.isWhiteTurn() && byte1 != 0)
            return false;
        if(!gameController.isWhiteTurn() && byte1 == 0)
            return false;
        if(!gameController.moveLogic.movable[selectedSlotType])
            return false;
        // Clears the old highlight before moving the selection, then highlights the new checker.
        updateSelectedPoint(false);
        pieceSelected = true;
        selectedPoint = -1;
        selectedPoint = byte0;
        updateSelectedPoint(true);
        // Works out the targets this slot type can reach; completeMove then checks them through
        // moveLogic.reachable.
        gameController.moveLogic.countPossible(gameController.isWhiteTurn(), selectedSlotType);
        return true;
    }

    /**
     * Pads each index to two digits and joins them. For example, (5, 17) gives "0517" and (12, 3)
     * gives "1203".
     */
    public String formatMove(int i, int j)
    {
        String s = "";
        String s1 = "";
        s = Integer.toString(i, 10);
        if(i < 10)
            s = (new StringBuffer()).append("0").append(s).toString();
        s1 = Integer.toString(j, 10);
        if(j < 10)
            s1 = (new StringBuffer()).append("0").append(s1).toString();
        return (new StringBuffer()).append(s).append(s1).toString();
    }

    /**
     * Reads the first two characters, so "0517" gives 5; parseToIndex reads characters 2 and 3 and
     * gives 17. Strings shorter than four characters throw.
     */
    public byte parseFromIndex(String s)
    {
        return (byte) Integer.parseInt(s.substring(0, 2));
    }

    public byte parseToIndex(String s)
    {
        return (byte) Integer.parseInt(s.substring(2, 4));
    }

    /** The move engines' names for formatMove, parseFromIndex and parseToIndex. */
    public String pointLabel(int i, int j)
    {
        return formatMove(i, j);
    }

    public String labelFor(int i, int j)
    {
        return formatMove(i, j);
    }

    public byte parseFrom(String s)
    {
        return parseFromIndex(s);
    }

    public byte parseTo(String s)
    {
        return parseToIndex(s);
    }

    /**
     * byte0 is the checker under the pointer and byte1 the nearest target point. With no selection
     * it only tries to select byte0 and returns "". An unreachable target drops the current
     * selection, tries byte0 instead and returns "".
     */
    public String completeMove(byte byte0, byte byte1)
    {
        gameController.isWhiteTurn();
        String s = "";
        if(pieceSelected)
        {
            if(!gameController.moveLogic.reachable[byte1])
            {
                pieceSelected = false;
                boardView.updateCheckerIcon(false, selectedPoint);
                selectedPoint = -1;
                if(selectPoint(byte0))
                    boardView.updateCheckerIcon(true, byte0);
                return "";
            }
            // The move runs from the selected slot type to the target point. For slot type 5 and
            // target 17 it is "0517".
            s = formatMove(selectedSlotType, byte1);
        } else
        {
            selectPoint(byte0);
        }
        return s;
    }

    /**
     * Returns true when something was broadcast, or when the move was split into labels, even if
     * no label was non-empty. It returns false for read-only boards, when it is not the local
     * turn, when the game is not endable, or when there is no move yet.
     */
    private boolean handleBoardClick(Point point)
    {
        if(readOnly || !gameController.isLocalTurn())
            return false;
        if(!gameController.isGameEndable())
        {
            return false;
        } else
        {
            String s = "";
            s = completeMove(dragHandler.findPointIndex(point), dragHandler.nearestPoint(point));
            if(s.compareTo("") == 0)
                return false;
            pieceSelected = false;
            byte byte1 = parseFromIndex(s);
            byte byte2 = parseToIndex(s);
            // A single legal step is sent first. Otherwise a valid whole move is sent as one
            // message, and only then is the move split into the labels moveLogic produced.
            if(gameController.moveLogic.isLegalStep(byte1, byte2, gameController.isWhiteTurn()))
            {
                broadcastMove(false, s);
                return true;
            }
            if(gameController.moveLogic.isValidMove(s, gameController.isWhiteTurn()))
            {
                broadcastMove(false, s);
                return true;
            }
            byte byte0 = 0;
            byte byte3 = 0;
            // Collects up to four non-empty labels in order. For example, three labels give byte0
            // = 3.
            for(byte3 = 0; byte3 < 4;)
            {
                if(gameController.moveLogic.labels[byte3].compareTo("") != 0)
                {
                    pendingMoves[byte0] = gameController.moveLogic.labels[byte3];
                    byte0++;
                }
                byte3++;
            }

            // All but the last partial move are sent with the ",s" marker
            for(byte3 = 0; byte3 < byte0;)
            {
                if(byte3 < byte0 - 1)
                    broadcastMove(true, pendingMoves[byte3]);
                else
                    broadcastMove(false, pendingMoves[byte3]);
                byte3++;
            }

            return true;
        }
    }

    /**
     * Read-only boards and strings shorter than four characters send nothing and return false.
     * "0517" with flag false becomes "PlayMov_0517,n"; with flag true the suffix is ",s".
     */
    public boolean broadcastMove(boolean flag, String s)
    {
        if(readOnly)
            return false;
        if(s.length() >= 4)
        {
            String s1 = "";
            if(flag)
                s1 = (new StringBuffer()).append("PlayMov_").append(s).append(",s").toString();
            else
                s1 = (new StringBuffer()).append("PlayMov_").append(s).append(",n").toString();
            d_node.broadcast(s1);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Returns false only when a flight has started. It returns true when nothing is animated: the
     * game state is not 2, the string is short, or there is no checker image at the start point.
     */
    public boolean startMoveAnimation(String s)
    {
        if(gameController.getGameState() != 2)
            return true;
        if(s.length() < 4)
            return true;
        fromIndex = (byte) Integer.parseInt(s.substring(0, 2), 10);
        toIndex = (byte) Integer.parseInt(s.substring(2, 4), 10);
        autoMove = "";
        // When the target point belongs to the other colour, the follow-up autoMove sends that
        // point's checker to 27 on white's turn or to 25 on black's.
        if(toIndex > -1)
        {
            if(gameController.isWhiteTurn() && gameController.board.points[toIndex].owner == 1)
                autoMove = formatMove(toIndex, 27);
            if(!gameController.isWhiteTurn() && gameController.board.points[toIndex].owner == 0)
                autoMove = formatMove(toIndex, 25);
        }
        fromSlot = boardView.findCheckerIndex(fromIndex);
        byte byte1 = boardView.findCheckerIndex(toIndex);
        if(fromSlot < 0)
            return true;
        Point point = boardView.getCheckerLocation(fromSlot);
        Point point1 = null;
        // An empty target point has no checker image, so the flight aims at the point's own
        // location.
        if(byte1 < 0)
            point1 = boardView.getPointLocation(toIndex);
        else
            point1 = boardView.getCheckerLocation(byte1);
        int i = point.x - point1.x;
        int j = point.y - point1.y;
        int k = 0;
        // The stack offset k is used only when start and end share a row.
        if(j == 0)
            k = boardView.getStackOffset(toIndex);
        // Integer division splits the distance into ten equal steps, so the last waypoint can fall
        // short of the target by up to 9 pixels. From (300, 100) to (100, 100), each step moves x
        // by 20.
        int l = (int) (i / 10);
        int i1 = (int) (j / 10);
        movePath[0] = point;
        // Horizontal moves arc up for the first half and down for the second
        for(byte byte0 = 1; byte0 <= 10; byte0++)
        {
            movePath[byte0].x = movePath[byte0 - 1].x - l;
            if(byte0 < 6)
                movePath[byte0].y = (movePath[byte0 - 1].y - i1) + k;
            else
                movePath[byte0].y = (movePath[byte0 - 1].y - i1) - k;
        }

        // The real checker is hidden while moveHighlights[0] takes its size and icon and flies in
        // its place.
        boardView.checkerImages[fromSlot].setVisible(false);
        boardView.moveHighlights[0].setLocation(point);
        boardView.moveHighlights[0].setSize(boardView.checkerImages[fromSlot].getSize());
        boardView.moveHighlights[0].setIcon(boardView.checkerImages[fromSlot].getIcon());
        boardView.moveHighlights[1].setSize(boardView.checkerImages[fromSlot].getSize());
        boardView.moveHighlights[0].setIcon(boardView.checkerImages[fromSlot].getIcon());
        boardView.moveHighlights[0].setVisible(true);
        // stepFlight moves it once per 80 ms tick, so the flight lasts about 0.8 seconds before
        // handleCommand(9) runs.
        startFlight();
        return false;
    }

    /**
     * Plays the follow-up move recorded in autoMove along a straight path, filling movePath[1..10].
     * It shows the opponent's colour, so on white's turn it uses stone2DIcons[1]. autoMove is
     * cleared before the flight starts, so the move plays only once.
     */
    public void finishPendingMove()
    {
        String s = autoMove;
        if(s.length() < 4)
            return;
        if(gameController.getGameState() != 2)
            return;
        fromIndex = (byte) Integer.parseInt(s.substring(0, 2), 10);
        toIndex = (byte) Integer.parseInt(s.substring(2, 4), 10);
        byte byte0 = boardView.findCheckerIndex(fromIndex);
        byte byte1 = boardView.findCheckerIndex(toIndex);
        Point point = null;
        // The start point may have no checker image, in which case the flight starts from the
        // point's location.
        if(byte0 < 0)
            point = boardView.getPointLocation(fromIndex);
        else
            point = boardView.getCheckerLocation(byte0);
        Point point1 = null;
        if(byte1 < 0)
            point1 = boardView.getPointLocation(toIndex);
        else
            point1 = boardView.getCheckerLocation(byte1);
        int i = point.x - point1.x;
        int j = point.y - point1.y;
        int k = (int) (i / 10);
        int l = (int) (j / 10);
        movePath[0] = point;
        for(byte byte2 = 1; byte2 <= 10; byte2++)
        {
            movePath[byte2].x = movePath[byte2 - 1].x - k;
            movePath[byte2].y = movePath[byte2 - 1].y - l;
        }

        if(byte0 > -1)
            boardView.checkerImages[byte0].setVisible(false);
        boardView.moveHighlights[1].setLocation(point);
        if(gameController.isWhiteTurn())
            boardView.moveHighlights[1].setIcon(boardView.stone2DIcons[1][0]);
        else
            boardView.moveHighlights[1].setIcon(boardView.stone2DIcons[0][0]);
        boardView.moveHighlights[1].setVisible(true);
        autoMove = "";
        startReturnFlight();
    }

    /**
     * Called by the game loop when pendingRoll is set.
     */
    void replayPending()
    {
        broadcastMove(false, gameController.getMoveString());
    }

    /**
     * Applies a move through moveLogic.tryMove and switches the turn only when tryMove returns
     * true. flag true also forces a full refresh and plays a sound. The flight images are always
     * hidden, a dragged checker is shown again, and the message dialog is closed.
     */
    public void applyRemoteMove(String s, boolean flag)
    {
        gameController.isLocalTurn();
        int i = 0;
        if(s.length() < 4)
            return;
        if(gameController.getGameState() != 2)
            return;
        fromIndex = (byte) Integer.parseInt(s.substring(0, 2), 10);
        toIndex = (byte) Integer.parseInt(s.substring(2, 4), 10);
        boolean flag2 = false;
        flag2 = gameController.moveLogic.tryMove(fromIndex, toIndex, gameController.isWhiteTurn());
        if(flag2)
            gameController.switchTurn();
        // Recounts the movable slots for whichever side is now on turn.
        if(!readOnly)
            gameController.moveLogic.countMovable(gameController.isWhiteTurn());
        String s1 = "";
        pieceSelected = false;
        if(flag)
            boardView.refreshBoard(false, false, false, true);
        boardView.hidePointStones();
        pieceSelected = false;
        boardView.moveHighlights[0].setVisible(false);
        boardView.moveHighlights[1].setVisible(false);
        boardView.updateDiceDisplay();
        boardView.updateCube();
        if(dragHandler.draggedImage != null)
        {
            dragHandler.draggedImage.setVisible(true);
            dragHandler.draggedImage = null;
        }
        gameController.refreshDisplay(false);
        gameController.messageDialogOpen = false;
        if(gameController.messageDialog != null)
            gameController.messageDialog.hideDialog();
        // Targets below 24 play the normal move sound; higher targets play the bear-out sound.
        if(flag)
            if(toIndex < 24)
                gameController.soundPlayer.playMove();
            else
                gameController.soundPlayer.playOutMove();
        // The computer-opponent branch. It runs only on the non-local turn and not on read-only
        // boards.
        if(gameController.isLocalTurn() == false && gameController.isPcOpponent && !readOnly)
        {
            // Offers a double as black when doubling is allowed and moveLogic reports that bearing
            // off is possible next.
            if(gameController.canDouble(false) && gameController.moveLogic.canBearOffNext())
                if(gameController.canDouble(false))
                {
                    s1 = (new StringBuffer()).append("DoublCl_").append(gameController.getBlackPlayerName()).toString();
                    d_node.broadcast(s1);
                }
            if(flag2)
            {
                // Starts 15-tick countdowns (1.2 seconds at 80 ms) on slots 0 and 1. When they
                // end, stepAnimations hands commands 0 and 2 to the controller.
                setCountdown((byte)0, 15, (byte)0);
                setCountdown((byte)1, 15, (byte)2);
            } else
            if(gameController.canRoll)
                pendingRoll = true;
        }
        // Observers get the new position, then a sound cue message that follows the same below-24
        // rule as the local sound.
        if(gameController.isMyTurn() && observers.size() > 0)
        {
            gameController.broadcastObserverUpdate();
            if(toIndex < 24)
                d_node.broadcast("ObsSMov_");
            else
                d_node.broadcast("ObsSOut_");
        }
    }

    /**
     * Must run after initBoard, because it uses overlayPanel.
     */
    public void installBoardListeners()
    {
        overlayPanel.addMouseMotionListener(dragHandler);
        overlayPanel.addMouseListener(new MouseAdapter() {

            // Checked on press, release and click, since Swing platforms differ on which mouse
            // event is the popup trigger. Only button 3 opens the menu.
            private void handlePopup(MouseEvent mouseevent)
            {
                if(mouseevent.isPopupTrigger() && mouseevent.getButton() == 3)
                    openOptionsMenu(mouseevent);
            }

            public void mouseClicked(MouseEvent mouseevent)
            {
                refreshDialogs();
                handlePopup(mouseevent);
            }

            // A press tries the click as a move at once, then resets dragOrigin.
            public void mousePressed(MouseEvent mouseevent)
            {
                dragHandler.draggedImage = null;
                handleBoardClick(mouseevent.getPoint());
                dragOrigin.setLocation(-1, -1);
                handlePopup(mouseevent);
            }

            public void mouseReleased(MouseEvent mouseevent)
            {
                handlePopup(mouseevent);
                if(dragHandler.draggedImage != null)
                {
                    // A release retries the move only when a drag is in progress and dragOrigin
                    // has a non-negative x. If the move fails, the dragged checker is shown again
                    // and the flight image is hidden.
                    if(dragOrigin.getX() >= 0.0D && handleBoardClick(mouseevent.getPoint()))
                        return;
                    if(dragHandler.draggedImage != null)
                        dragHandler.draggedImage.setVisible(true);
                    boardView.moveHighlights[0].setVisible(false);
                }
            }
        }
);
    }

    /**
     * Renames slot byte0 on the board, then arms it to count i ticks of 80 ms before handing
     * command byte1 to the controller.
     */
    public void setCountdown(byte byte0, int i, byte byte1)
    {
        boardView.setSlotName(byte0, (byte)0);
        animCountdowns[byte0] = i;
        animTargets[byte0] = byte1;
    }

    /**
     * Shares stepIndex with startFlight, and each start resets it to 0.
     */
    public void startReturnFlight()
    {
        returnFrames = 10;
        stepIndex = 0;
    }

    public void stepReturnFlight()
    {
        if(readOnly)
            return;
        if(returnFrames > 0)
        {
            returnFrames--;
            stepIndex++;
            // The check keeps the index within movePath's eleven entries.
            if(stepIndex <= 10)
            {
                boardView.moveHighlights[1].setLocation(movePath[stepIndex]);
                boardView.moveHighlights[1].updateUI();
            }
            // On the tenth frame the controller receives command 9, as it does when the outbound
            // flight ends.
            if(returnFrames == 0)
                gameController.handleCommand(9);
        }
    }

    public void startFlight()
    {
        moveFrames = 10;
        stepIndex = 0;
    }

    public void stepFlight()
    {
        if(readOnly)
            return;
        if(moveFrames > 0)
        {
            moveFrames--;
            stepIndex++;
            if(stepIndex <= 10)
            {
                boardView.moveHighlights[0].setLocation(movePath[stepIndex]);
                boardView.moveHighlights[0].updateUI();
            }
            if(moveFrames == 0)
                gameController.handleCommand(9);
        }
    }

    // Cycles the dice frames while each countdown runs, then hands the queued command to the controller
    public void stepAnimations()
    {
        if(readOnly)
            return;
        // A slot whose countdown has reached 0 passes its target to handleCommand on every tick.
        // Because the target is then reset to 0 on boards that are not read-only, a nonzero
        // command is handed over once and later ticks pass 0.
        for(byte byte0 = 0; byte0 < 4;)
        {
            if(animCountdowns[byte0] > 0)
                animCountdowns[byte0]--;
            if(animCountdowns[byte0] > 0 && animationsOn)
            {
                animFrameIndex[byte0] += animStep[byte0];
                // The frame index wraps across seven frames: 6 plus 1 becomes 0, and 0 minus 1
                // becomes 6.
                if(animFrameIndex[byte0] > 6)
                    animFrameIndex[byte0] = 0;
                else
                if(animFrameIndex[byte0] < 0)
                    animFrameIndex[byte0] = 6;
                // Slots 2 and 3 draw from diceAnimIcons[0], and slots 0 and 1 from
                // diceAnimIcons[1].
                if(byte0 > 1)
                    boardView.bearOffSlots[byte0].setIcon(boardView.diceAnimIcons[0][animFrameIndex[byte0]]);
                else
                    boardView.bearOffSlots[byte0].setIcon(boardView.diceAnimIcons[1][animFrameIndex[byte0]]);
                boardView.bearOffSlots[byte0].setVisible(true);
            } else
            {
                gameController.handleCommand(animTargets[byte0]);
                if(!readOnly)
                    animTargets[byte0] = 0;
            }
            byte0++;
        }

    }

    /**
     * A countdown of 1 means the first tick brings every slot to 0 and hands over target 0. The
     * different start frames and opposite steps keep the four dice from showing the same face.
     */
    public void initAnimations()
    {
        for(byte byte0 = 0; byte0 < 4; byte0++)
        {
            animCountdowns[byte0] = 1;
            animTargets[byte0] = 0;
        }

        animFrameIndex[0] = 0;
        animFrameIndex[1] = 3;
        animFrameIndex[2] = 2;
        animFrameIndex[3] = 5;
        animStep[0] = 1;
        animStep[1] = -1;
        animStep[2] = -1;
        animStep[3] = 1;
    }

    /**
     * Pads to three digits: 7 gives "007", 42 gives "042", and 128 gives "128".
     */
    public String zeroPad(int i)
    {
        String s = "";
        if(i < 10)
            s = (new StringBuffer()).append("00").append(Integer.toString(i)).toString();
        else
        if(i < 100)
            s = (new StringBuffer()).append("0").append(Integer.toString(i)).toString();
        else
            s = Integer.toString(i);
        return s;
    }

    /**
     * Does nothing while the resign icon is disabled. A dialog that already exists gets the
     * current stake multiplier before it is shown again.
     */
    public void openResignDialog()
    {
        if(!resignIcon.isEnabled())
            return;
        if(resignOpen)
        {
            resignDialog.setCubeValues(gameController.stakeMultiplier);
            resignDialog.showDialog();
        } else
        {
            ActionListener actionlistener = null;
            actionlistener = new ActionListener() {

                public void actionPerformed(ActionEvent actionevent)
                {
                    String s = actionevent.getActionCommand();
                    // Commands "1" to "3" offer one, two or three times the stake. With a
                    // multiplier of 2, command "3" sends "PlResAs_006" followed by the current
                    // player. Command "4" sends PlMResg_.
                    if(s.compareTo("1") == 0)
                    {
                        String s1 = (new StringBuffer()).append("PlResAs_").append(zeroPad(gameController.stakeMultiplier)).append(gameController.getCurrentPlayer()).toString();
                        d_node.broadcast(s1);
                    } else
                    if(s.compareTo("2") == 0)
                    {
                        String s2 = (new StringBuffer()).append("PlResAs_").append(zeroPad(gameController.stakeMultiplier * 2)).append(gameController.getCurrentPlayer()).toString();
                        d_node.broadcast(s2);
                    } else
                    if(s.compareTo("3") == 0)
                    {
                        String s3 = (new StringBuffer()).append("PlResAs_").append(zeroPad(gameController.stakeMultiplier * 3)).append(gameController.getCurrentPlayer()).toString();
                        d_node.broadcast(s3);
                    } else
                    if(s.compareTo("4") == 0)
                    {
                        String s4 = (new StringBuffer()).append("PlMResg_").append(gameController.getCurrentPlayer()).toString();
                        d_node.broadcast(s4);
                    }
                    resignOpen = false;
                    resignDialog.hideDialog();
                }
            }
;
            resignDialog = new ResignDialog(actionlistener, skinApi, newGameOpen, skinFrame.getFrame(), gameController.stakeMultiplier);
            resignOpen = true;
        }
    }

    /**
     * resignPointsText always takes the new points. A re-shown dialog takes the new message text
     * s1 too, so its wording matches the points that accepting sends.
     */
    public void openResignOfferDialog(String s, int i)
    {
        // The message is built from the resigning player's name s and the points i, for example
        // "\nname <ask text> ( 4 <points text> )".
        String s1 = (new StringBuffer()).append("\n").append(s).append(" ").append(skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_RESIGN_ASK")).append(" ( ").append(Integer.toString(i)).append(" ").append(skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_POINTS")).append(" )").toString();
        resignPointsText = zeroPad(i);
        if(gameController.resignOfferDialog != null)
        {
            gameController.resignOfferDialog.setMessage(s1);
            gameController.resignOfferDialog.showDialog();
            gameController.resignOfferOpen = true;
        } else
        {
            String as[] = null;
            JFrame jframe = new JFrame();
            jframe.setIconImage(serviceDialogIcon.getIcon().getImage());
            as = new String[2];
            as[0] = skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_EXCEPT");
            as[1] = skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_REJECT");
            int j = 280;
            int k = 60;
            // s is reused for the dialog title only after it has gone into s1, so the message
            // keeps the player's name.
            s = skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_DIALOG_OK_RESIGN");
            int l = 0;
            ActionListener actionlistener = null;
            actionlistener = new ActionListener() {

                public void actionPerformed(ActionEvent actionevent)
                {
                    String s2 = actionevent.getActionCommand();
                    // Accepting sends PlResOk_ and rejecting sends PlResNo_, each with the
                    // resignPointsText held when the button is pressed, followed by the current
                    // player.
                    if(s2.compareTo("0") == 0)
                    {
                        String s3 = (new StringBuffer()).append("PlResOk_").append(resignPointsText).append(gameController.getCurrentPlayer()).toString();
                        d_node.broadcast(s3);
                    } else
                    if(s2.compareTo("1") == 0)
                    {
                        String s4 = (new StringBuffer()).append("PlResNo_").append(resignPointsText).append(gameController.getCurrentPlayer()).toString();
                        d_node.broadcast(s4);
                    }
                    gameController.resignOfferOpen = false;
                    gameController.resignOfferDialog.hideDialog();
                }
            }
;
            gameController.resignOfferDialog = new NarrowChoiceDialog(actionlistener, skinApi, jframe, s1, s, as, l, j, k);
            gameController.resignOfferDialog.showDialog();
            gameController.resignOfferOpen = true;
        }
    }

    /**
     * An existing dialog is shown again and marked open. The first call builds a two-button dialog
     * where "0" accepts the double with DoublOK_ and "1" answers with PlResCu_.
     */
    public void openDoubleOfferDialog()
    {
        String as[] = null;
        String s = "";
        int i = 0;
        int j = 0;
        s = (new StringBuffer()).append("\n").append(gameController.getCurrentPlayerLabel()).append(skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_PROPOSED_DOUBLE")).toString();
        if(gameController.doubleDialog != null)
        {
            gameController.doubleDialog.showDialog();
            gameController.doubleDialogOpen = true;
            return;
        }
        JFrame jframe = new JFrame();
        jframe.setIconImage(serviceDialogIcon.getIcon().getImage());
        // 280 and 60 are passed to the dialog as its size arguments.
        j = 280;
        i = 60;
        as = new String[2];
        as[0] = skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_OK");
        as[1] = skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_RESIGN");
        String s1 = "";
        int k = 0;
        s1 = (new StringBuffer()).append(skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_PROPOSED_DOUBLE_TITLE")).append("-").append(skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_BACKGAMMON")).toString();
        ActionListener actionlistener = null;
        actionlistener = new ActionListener() {

            public void actionPerformed(ActionEvent actionevent)
            {
                String s2 = actionevent.getActionCommand();
                if(s2.compareTo("0") == 0)
                {
                    String s3 = (new StringBuffer()).append("DoublOK_").append(gameController.getCurrentPlayer()).toString();
                    d_node.broadcast(s3);
                } else
                if(s2.compareTo("1") == 0)
                {
                    String s4 = (new StringBuffer()).append("PlResCu_").append(gameController.getCurrentPlayer()).toString();
                    d_node.broadcast(s4);
                }
                gameController.doubleDialogOpen = false;
                gameController.doubleDialog.hideDialog();
            }
        }
;
        gameController.doubleDialog = new WideChoiceDialog(actionlistener, skinApi, jframe, s, s1, as, k, j, i);
        gameController.doubleDialog.showDialog();
        gameController.doubleDialogOpen = true;
    }

    /**
     * Counts down once per 80 ms tick and repaints the overlay once, on the tick the count reaches
     * 0.
     */
    public void tickRepaint()
    {
        if(repaintCountdown > 0)
        {
            repaintCountdown--;
            if(repaintCountdown == 0)
                overlayPanel.updateUI();
        }
    }

    /**
     * Greys out the info labels and disables the status label, which then shows a fixed skin
     * string.
     */
    public void dimPlayerLabels()
    {
        observersLabel.setForeground(Color.GRAY);
        matchPointsNumLabel.setForeground(Color.GRAY);
        matchPointsLabel.setForeground(Color.GRAY);
        gameTypeLabel.setForeground(Color.GRAY);
        computerSkillNameLabel.setForeground(Color.GRAY);
        computerSkillLabel.setForeground(Color.GRAY);
        gameStatusLabel.setEnabled(false);
        gameStatusLabel.setText(skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_QNEXT"));
    }

    /**
     * Replaces both the parsed settings and the stored code, then refreshes the three labels from
     * them.
     */
    public void updateMatchInfo(String s)
    {
        matchInfo = new MatchSettings(s);
        new WeakReference<>(matchInfo);
        matchCode = s;
        matchPointsNumLabel.setText(Integer.toString(matchInfo.getMatchPoints()));
        computerSkillNameLabel.setText(skillName(matchInfo.getComputerSkill()));
        gameTypeLabel.setText(gameTypeName(matchInfo.getGameType()));
    }

    /**
     * 3 is easy, 2 medium and 1 hard; any other value gives "".
     */
    public String skillName(int i)
    {
        String s = "";
        if(i == 3)
            s = skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_EASY");
        if(i == 2)
            s = skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_MEDIUM");
        if(i == 1)
            s = skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_HARD");
        return s;
    }

    /**
     * 1, 2, 3 and 5 each map to a game name; any other value, 4 included, gives "".
     */
    public String gameTypeName(int i)
    {
        String s = "";
        if(i == 1)
            s = skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_GAME_BACKGAMMON");
        if(i == 2)
            s = skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_GAME_NACKGAMMON");
        if(i == 3)
            s = skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_GAME_HYPERGAMMON");
        if(i == 5)
            s = skinApi.getSkin().findStringTableEntry("IDS_BACKGAMMON_GAME_HOME");
        return s;
    }

    /**
     * Uses the skin's default avatar at a fixed 30x30 size for the given colour.
     */
    public void useDefaultAvatar(boolean flag)
    {
        if(flag)
        {
            peerAvatarIcons[0] = avatarImage.getIcon();
            whiteAvatarHeight = 30;
            whiteAvatarWidth = 30;
        } else
        {
            peerAvatarIcons[1] = avatarImage.getIcon();
            blackAvatarHeight = 30;
            blackAvatarWidth = 30;
        }
    }

    /**
     * The player name is read as a numeric peer id. A name that is not a number, or an id with no
     * avatar, falls back to the default. The dirty flag is set first in every case, so the hover
     * handlers do not repeat the lookup.
     */
    public void loadAvatar(boolean flag)
    {
        String s = "";
        if(flag)
        {
            s = gameController.getWhitePlayerName();
            gameController.tooltipWhiteDirty = true;
        } else
        {
            s = gameController.getBlackPlayerName();
            gameController.tooltipBlackDirty = true;
        }
        int i = 0;
        try
        {
            i = Integer.valueOf(s);
        }
        catch(Exception exception)
        {
            useDefaultAvatar(flag);
            return;
        }
        if(m_api.getPeerAvatar(i) != null)
        {
            if(flag)
            {
                peerAvatarIcons[0] = m_api.getPeerAvatar(i);
                whiteAvatarHeight = peerAvatarIcons[0].getIconHeight();
                whiteAvatarWidth = peerAvatarIcons[0].getIconWidth();
            } else
            {
                peerAvatarIcons[1] = m_api.getPeerAvatar(i);
                blackAvatarHeight = peerAvatarIcons[1].getIconHeight();
                blackAvatarWidth = peerAvatarIcons[1].getIconWidth();
            }
        } else
        {
            useDefaultAvatar(flag);
        }
    }

    /**
     * The first call builds the table. With observers present, each row holds an avatar copy and
     * the observer's value. With none, a single blank row is set and the table is hidden.
     */
    public void refreshObservers()
    {
        if(needsObserverSetup)
        {
            needsObserverSetup = false;
            setupObserverTable();
        }
        int i = 0;
        int j = 0;
        i = observers.size();
        if(i != 0)
        {
            Object aobj[][] = new Object[i][2];
            // The row height becomes the tallest avatar and the first column's width the widest,
            // each at least 30. With avatars of 40x25 and 20x50 the result is width 40 and height
            // 50.
            int k = 30;
            int i1 = 30;
            int j1 = 0;
            for(j1 = 0; j1 < i; j1++)
            {
                // Observer keys must be numeric peer ids; a key that is not a number throws
                // NumberFormatException.
                j = Integer.valueOf(observers.getKey(j1));
                if(m_api.getPeerAvatar(j) != null)
                {
                    if(m_api.getPeerAvatar(j).getIconWidth() > k)
                        k = m_api.getPeerAvatar(j).getIconWidth();
                    if(m_api.getPeerAvatar(j).getIconHeight() > i1)
                        i1 = m_api.getPeerAvatar(j).getIconHeight();
                }
            }

            observersTable.setRowHeight(i1);
            for(byte byte0 = 0; byte0 < i;)
            {
                j = Integer.valueOf(observers.getKey(byte0));
                if(m_api.getPeerAvatar(j) != null)
                {
                    tempAvatar[0] = m_api.getPeerAvatar(j);
                    int iconHeight = tempAvatar[0].getIconHeight();
                    int iconWidth = tempAvatar[0].getIconWidth();
                    // The crop covers the whole icon, so the table gets a new image of the same
                    // size built from the avatar's pixels.
                    CropImageFilter cropimagefilter = new CropImageFilter(0, 0, iconWidth, iconHeight);
                    new WeakReference<>(cropimagefilter);
                    FilteredImageSource filteredimagesource = new FilteredImageSource(tempAvatar[0].getImage().getSource(), cropimagefilter);
                    new WeakReference<>(filteredimagesource);
                    Image image = Toolkit.getDefaultToolkit().createImage(filteredimagesource);
                    new WeakReference<>(image);
                    skinApi.getUtility();
                    ImageIcon imageicon = SkinUtility.createImageIcon(image);
                    new WeakReference<>(imageicon);
                    aobj[byte0][0] = imageicon;
                } else
                {
                    // Observers without an avatar get the skin's default avatar.
                    aobj[byte0][0] = avatarImage.getIcon();
                }
                aobj[byte0][1] = observers.getValue(byte0);
                observersTable.getColumnModel().getColumn(0).setPreferredWidth(k);
                byte0++;
            }

            observerModel.setRows(aobj);
            observersTable.setVisible(true);
        } else
        {
            Object aobj1[][] = {
                {
                    "", ""
                }
            };
            observerModel.setRows(aobj1);
            observersTable.setVisible(false);
        }
        observersTable.updateUI();
    }

    /**
     * Starts with a placeholder row holding the default avatar and "1", hides the table and its
     * header area, and sets 30-pixel rows and a 30-pixel first column.
     */
    void setupObserverTable()
    {
        Object aobj[][] = {
            {
                avatarImage.getIcon(), "1"
            }
        };
        observerModel = new ResultTableModel(aobj);
        observersTable.setModel(observerModel);
        observersTable.setVisible(false);
        observersTable.getTableHeader().setSize(0, 0);
        observersTable.setShowVerticalLines(false);
        observersTable.setRowHeight(30);
        observersTable.setRowSelectionAllowed(false);
        observersTable.getColumnModel().getColumn(0).setPreferredWidth(30);
        observersTable.getTableHeader().getParent().setVisible(false);
    }
}
