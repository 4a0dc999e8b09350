/*
 * Builds and drives the on-screen poker table for one room. The constructor finds the room's skin
 * images by name, cuts the strip images into icon arrays, installs RoomComponentLayout on
 * game.innerPanel and then calls buildComponents, which creates the seat, card, chip, button and
 * label components and adds them to that panel. Many of these components get a comma-separated
 * name string holding an x,y,width,height box computed from TableLayout points, and in spectator
 * mode several of these names are left unset. After construction, callers read seat, board and pot
 * data from the shared PokerGameState (model.table, boardCards, seat counters, sidePots) and call
 * the update, show and hide methods below. Those methods only change icons, texts, names, sizes
 * and visibility on the components built here, while the naming and layout helpers near the end
 * rewrite or clear the box strings or place components directly at getScale() times the design
 * coordinates.
 */
package qnext.external.services.poker.com;

import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.SkinFrame;

import java.awt.Color;
import java.lang.ref.WeakReference;

import javax.swing.ImageIcon;

import qnext.external.services.poker.PokerPanel;

public class TableView {
  /**
   * Six matches the action bars built in buildComponents and the six-entry actionIndices,
   * actionAmounts, actionCodes and labelAmounts arrays.
   */
  public static final int BUTTON_SLOTS = 6;
  /**
   * Last index of betLevels, which has 14 entries; betIndex starts its downward scan at this same
   * index, written there as a literal.
   */
  public static final int BET_LEVEL_MAX = 13;
  /**
   * Last index of limitLevels, which has 21 entries; limitIndex starts its scan at this index.
   */
  public static final int LIMIT_LEVEL_MAX = 20;
  
  double scaleFactor;
  /**
   * Design-space coordinate tables (per-seat points, board card slots, the polygon points) from
   * which every position string and every layoutSeat placement is computed.
   */
  public TableLayout roomLayout;
  public PokerPanelController roomController;
  /**
   * Cuts one frame out of a strip image; cropPart is given the frame index and the strip's frame
   * count, and each icon array is filled from index 0 up to that count.
   */
  SkinImageSplitter stripSlicer;
  PokerPanel game;
  PokerGameState model;
  
  /**
   * Installed as the layout manager of game.innerPanel in the constructor, before buildComponents
   * adds any component.
   */
  public RoomComponentLayout componentLayout = null;
  
  public InstanceImage[] roomImage;
  public InstanceImage[] leftButtonPanel;
  public InstanceImage[] rightButtonPanel;
  public InstanceImage[] centerButtonPanel;
  public InstanceImage[] redBar;
  public InstanceImage[] blueBar;
  public InstanceImage[] winFrame;
  public InstanceImage[] dealerControl;
  public InstanceImage[] outImage;
  public InstanceImage[] manImages;
  public InstanceImage[] seatWinMaskImages;
  
  
  public InstanceLabel statusLabel;
  public InstanceLabel bankLabel;
  public InstanceLabel[] seatNameLabels;
  public InstanceLabel[] actionLabels;
  public InstanceLabel topLabel;
  public InstanceLabel bottomLabel;
  public InstanceLabel[] amountLabels;
  
  public InstanceLabel[] seatBetLabels;
  public InstanceLabel[] seatStackLabels;
  public InstanceImage statusIcon = null;
  
  public InstanceImage[] seatManIcons;
  public InstanceImage[] seatWomanIcons;
  public InstanceImage[] seatOpenImages;
  public InstanceImage[] moveImages;
  public InstanceImage[] winMaskImages;
  
  
  /**
   * Indexed [seat][card]. The same component shows either a small back beside the seat
   * (showAutoCardBack) or a full-size face or back at the hand position (setSeatButton), and both
   * modes rewrite its name and icon.
   */
  public InstanceImage[][] cardBackImages;
  public InstanceImage[] seatNoteImages;
  /**
   * Indexed [seat][card] at the hand positions; setCardImage gives them a winMaskIcons frame and
   * setHoleCardLit toggles them.
   */
  public InstanceImage[][] cardImages;
  public InstanceImage[] betImages;
  
  NumberFormatter formatter = null;
  
  public InstanceImage[] dealerMarker;
  public InstanceImage[] buttonImage;
  public InstanceImage[] actionBars;
  public InstanceImage[] amountBars;
  /**
   * Indexed [seat][i]: up to four stake images per seat, drawn by updateChipStack.
   */
  public InstanceImage[][] chipImages;
  /**
   * Indexed [seat][denomination column][height]: setChips fills one column per denomination and
   * one image per chip in that column.
   */
  public InstanceImage[][][] chipStackImages;
  
  public InstanceImage autoBlindButton = null;
  public InstanceImage autoMuckButton = null;
  public InstanceImage hiddenImage = null;
  public InstanceImage soundButton = null;
  public InstanceImage lobbyTab = null;
  public InstanceImage tableTab = null;
  
  public ImageIcon[] seatOpenIcons;
  /**
   * The 52 card faces, indexed by the card numbers held in model.boardCards and in each seat's
   * counters.
   */
  public ImageIcon[] deckIcons;
  public ImageIcon[] moveIcons;
  public ImageIcon[] winMaskIcons;
  public ImageIcon[] soundIcons;
  /**
   * Fourteen frames, one per betLevels entry, so chipIcons[betIndex(d)] shows the chip of that
   * denomination.
   */
  public ImageIcon[] chipIcons;
  /**
   * Twenty-one frames, one per limitLevels entry, chosen by limitIndex in updateChipStack.
   */
  public ImageIcon[] stakeIcons;
  public ImageIcon[] seatIcons;
  public ImageIcon[] turnButtonIcons;
  public ImageIcon[] arrowIcons;
  public ImageIcon[] autoBlindIcons;
  public ImageIcon[] modeIcons;
  public ImageIcon[] autoMuckIcons;
  /**
   * Six frames chosen by model.roundIndex, which therefore has to stay within 0..5.
   */
  public ImageIcon[] bigCardBackIcons;
  
  
  /**
   * Chip denominations in ascending order; betIndex depends on that order when it scans down for
   * the largest value that fits.
   */
  public double[] betLevels = {0.01, 0.05, 0.10, 0.25, 0.50, 1.00, 5.0, 25.0, 100.0, 500.0, 1000.0, 5000.0, 25000.0, 100000.0};
  
  /**
   * Stake values in ascending order. limitIndex reports only matches to within 0.01, so a bet
   * limit that is not listed here shows no stake images.
   */
  public double[] limitLevels = {0.02, 0.05, 0.10, 0.20, 0.25, 0.50, 1.00, 2.0, 3.0, 4.0, 5.0, 6.0, 10.0, 15.0,
                                 20.0, 25.0, 30.0, 50.0, 60.0, 100.0, 200.0};
  
  /**
   * Scratch arrays for setChips, overwritten on every call, so their contents hold only until the
   * next setChips.
   */
  public int[] chipCounts;
  public int[] chipIndices;
  /**
   * Per action bar, the label index last written by setBetButton or setBetButtonAmount; -1 means
   * none has been written yet.
   */
  public int[] actionIndices = {-1, -1, -1, -1, -1, -1};
  /**
   * Per action bar, the chip amount written by setBetButtonAmount; setBetButton leaves the
   * previous amount in place.
   */
  public int[] actionAmounts = {0, 0, 0, 0, 0, 0};
  
  public int selectedButton = -1;
  
  /**
   * Written by showCommandAmount and showCommand for the amount bar at the same index.
   */
  public int[] actionCodes = {-1, -1, -1, -1, -1, -1};
  /**
   * Per amount bar, the chip amount written by showCommandAmount; showCommand does not reset it.
   */
  public int[] labelAmounts = {0, 0, 0, 0, 0, 0};
  
  public InstanceImage[] movingLabels;
  public InstanceImage[] extraImages;
  public InstanceImage[] spareImages;
  public InstanceImage tableBackground = null;
  public InstanceImage tableImage = null;
  public InstanceImage caseImage = null;
  public InstanceImage centerImage = null;
  public InstanceImage rightImage = null;
  public InstanceImage bottomBar = null;
  public InstanceImage topBar = null;
  /**
   * When true, buildComponents leaves most position names unset, skips the action and amount bar
   * icons and does not install the controller's listeners.
   */
  boolean spectator = false;
  public boolean handTimerActive = false;
  public boolean needsRefresh = false;
  public int viewMode = 0;
  public String lastMessage = null;
  
  /**
   * The order of steps matters: the skin lookups and strip cuts fill the icon arrays that
   * buildComponents reads, componentLayout has to be on innerPanel before components are added,
   * and game.addListeners runs last, once every component exists.
   */
  public TableView(PokerPanel poker, PokerGameState poker_state, SkinFrame skinframe, int room_id, boolean spec)
  {
    int i = 0;
    
    game = poker;
    model = poker_state;
    spectator = spec;
    // The arrays sized here fix how many slots later loops may touch: 8 seats, 4 cards or chip
    // images per seat, 5 board slots, and as many icons as each strip is cut into below.
    WeakReference weakreference = new WeakReference(formatter = new NumberFormatter());
    weakreference = new WeakReference(roomLayout = new TableLayout());
    weakreference = new WeakReference(roomController = new PokerPanelController(game, this));
    weakreference = new WeakReference(stripSlicer = new SkinImageSplitter());
    weakreference = new WeakReference(roomImage = new InstanceImage[1]);
    weakreference = new WeakReference(leftButtonPanel = new InstanceImage[1]);
    weakreference = new WeakReference(rightButtonPanel = new InstanceImage[1]);
    weakreference = new WeakReference(centerButtonPanel = new InstanceImage[1]);
    weakreference = new WeakReference(dealerControl = new InstanceImage[1]);
    weakreference = new WeakReference(redBar = new InstanceImage[1]);
    weakreference = new WeakReference(blueBar = new InstanceImage[1]);
    weakreference = new WeakReference(winFrame = new InstanceImage[1]);
    weakreference = new WeakReference(outImage = new InstanceImage[1]);
    weakreference = new WeakReference(manImages = new InstanceImage[8]);
    weakreference = new WeakReference(seatWinMaskImages = new InstanceImage[8]);
    weakreference = new WeakReference(movingLabels = new InstanceImage[1]);
    weakreference = new WeakReference(seatNameLabels = new InstanceLabel[8]);
    weakreference = new WeakReference(actionLabels = new InstanceLabel[6]);
    weakreference = new WeakReference(amountLabels = new InstanceLabel[3]);
    weakreference = new WeakReference(seatBetLabels = new InstanceLabel[8]);
    weakreference = new WeakReference(seatStackLabels = new InstanceLabel[8]);
    // Single-slot scratch holder reused for every strip image; only the cut icons are kept, so
    // each new lookup may overwrite it.
    InstanceImage[] insimage = new InstanceImage[1];
    weakreference = new WeakReference(insimage);
    weakreference = new WeakReference(seatOpenIcons = new ImageIcon[4]);
    weakreference = new WeakReference(deckIcons = new ImageIcon[52]);
    weakreference = new WeakReference(moveIcons = new ImageIcon[7]);
    weakreference = new WeakReference(soundIcons = new ImageIcon[5]);
    weakreference = new WeakReference(winMaskIcons = new ImageIcon[11]);
    weakreference = new WeakReference(chipIcons = new ImageIcon[14]);
    weakreference = new WeakReference(stakeIcons = new ImageIcon[21]);
    weakreference = new WeakReference(seatIcons = new ImageIcon[3]);
    weakreference = new WeakReference(turnButtonIcons = new ImageIcon[4]);
    weakreference = new WeakReference(arrowIcons = new ImageIcon[8]);
    weakreference = new WeakReference(autoBlindIcons = new ImageIcon[3]);
    weakreference = new WeakReference(modeIcons = new ImageIcon[6]);
    weakreference = new WeakReference(autoMuckIcons = new ImageIcon[3]);
    weakreference = new WeakReference(bigCardBackIcons = new ImageIcon[6]);
    weakreference = new WeakReference(seatManIcons = new InstanceImage[8]);
    weakreference = new WeakReference(seatWomanIcons = new InstanceImage[8]);
    weakreference = new WeakReference(seatOpenImages = new InstanceImage[2]);
    weakreference = new WeakReference(moveImages = new InstanceImage[5]);
    weakreference = new WeakReference(winMaskImages = new InstanceImage[5]);
    weakreference = new WeakReference(cardBackImages = new InstanceImage[8][4]);
    weakreference = new WeakReference(seatNoteImages = new InstanceImage[8]);
    weakreference = new WeakReference(cardImages = new InstanceImage[8][4]);
    weakreference = new WeakReference(betImages = new InstanceImage[8]);
    weakreference = new WeakReference(dealerMarker = new InstanceImage[1]);
    weakreference = new WeakReference(buttonImage = new InstanceImage[1]);
    weakreference = new WeakReference(actionBars = new InstanceImage[8]);
    weakreference = new WeakReference(amountBars = new InstanceImage[3]);
    weakreference = new WeakReference(chipImages = new InstanceImage[8][4]);
    weakreference = new WeakReference(chipStackImages = new InstanceImage[8][4][4]);
    weakreference = new WeakReference(chipCounts = new int[4]);
    weakreference = new WeakReference(chipIndices = new int[4]);
    
    // Each skin element is looked up by a fixed prefix plus "." plus room_id, so every room reads
    // its own copy; room 3, for example, looks up "PLPOKERCLNT.Room.3".
    String s = "PLPOKERCLNT.Room." + room_id;
    roomImage[0] = (InstanceImage)(skinframe.getSkinContentPane().findComponent(s, InstanceImage.class));
    
    
    s = "PLPOKERCLNT.button_panel_left" + "." + room_id;
    leftButtonPanel[0] = (InstanceImage)(skinframe.getSkinContentPane().findComponent(s, InstanceImage.class));
    
    
    
    s = "PLPOKERCLNT.button_panel_right" + "." + room_id;
    rightButtonPanel[0] = (InstanceImage)(skinframe.getSkinContentPane().findComponent(s, InstanceImage.class));
    
  
    
    s = "PLPOKERCLNT.button_panel_center" + "." + room_id;
    centerButtonPanel[0] = (InstanceImage)(skinframe.getSkinContentPane().findComponent(s, InstanceImage.class));
    
    
    s = "PLPOKERCLNT.red_bar" + "." + room_id;
    redBar[0] = (InstanceImage)(skinframe.getSkinContentPane().findComponent(s, InstanceImage.class));
    
  
    s = "PLPOKERCLNT.blue_bar" + "." + room_id;
    blueBar[0] = (InstanceImage)(skinframe.getSkinContentPane().findComponent(s, InstanceImage.class));
    
  
   
    s = "PLPOKERCLNT.win_frame" + "." + room_id;
    winFrame[0] = (InstanceImage)(skinframe.getSkinContentPane().findComponent(s, InstanceImage.class));
    
  
    s = "PLPOKERCLNT.DealerControl" + "." + room_id;
    dealerControl[0] = (InstanceImage)(skinframe.getSkinContentPane().findComponent(s, InstanceImage.class));
    
    s = "PLPOKERCLNT.out" + "." + room_id;
    outImage[0] = (InstanceImage)(skinframe.getSkinContentPane().findComponent(s, InstanceImage.class));
    
    
    
    s = "PLPOKERCLNT.SoundStrip" + "." + room_id;
    insimage[0] = (InstanceImage)(skinframe.getSkinContentPane().findComponent(s, InstanceImage.class));
    
    
    // In this and every following strip loop, the loop bound, the count passed to cropPart and the
    // length of the target icon array are the same number.
    for(i = 0; i < 5; i++)
      soundIcons[i] = stripSlicer.cropPart(game.skinApi, insimage[0], i, 5);
    
    s = "PLPOKERCLNT.move_strip" + "." + room_id;
    insimage[0] = (InstanceImage)(skinframe.getSkinContentPane().findComponent(s, InstanceImage.class));
    
    
    for(i = 0; i < 7; i++)
      moveIcons[i] = stripSlicer.cropPart(game.skinApi, insimage[0], i, 7);
    
    s = "PLPOKERCLNT.win_mask_strip" + "." + room_id;
    insimage[0] = (InstanceImage)(skinframe.getSkinContentPane().findComponent(s, InstanceImage.class));
    
    
    
    for(i = 0; i < 11; i++)
      winMaskIcons[i] = stripSlicer.cropPart(game.skinApi, insimage[0], i, 11);
    
    s = "PLPOKERCLNT.DeckStrip" + "." + room_id;
    insimage[0] = (InstanceImage)(skinframe.getSkinContentPane().findComponent(s, InstanceImage.class));
    
    
    // Frame i of the deck strip becomes card number i, which is the numbering that revealCards and
    // setSeatButton use when they index deckIcons.
    for(i = 0; i < 52; i++)
      deckIcons[i] = stripSlicer.cropPart(game.skinApi, insimage[0], i, 52);
    
    s = "PLPOKERCLNT.chips_strip" + "." + room_id;
    insimage[0] = (InstanceImage)(skinframe.getSkinContentPane().findComponent(s, InstanceImage.class));
    
    
    for(i = 0; i < 14; i++)
      chipIcons[i] = stripSlicer.cropPart(game.skinApi, insimage[0], i, 14);
    
    s = "PLPOKERCLNT.stakes_strip" + "." + room_id;
    insimage[0] = (InstanceImage)(skinframe.getSkinContentPane().findComponent(s, InstanceImage.class));
    
    
    
    for(i = 0; i < 21; i++)
      stakeIcons[i] = stripSlicer.cropPart(game.skinApi, insimage[0], i, 21);
    
    s = "PLPOKERCLNT.turn_button_strip" + "." + room_id;
    insimage[0] = (InstanceImage)(skinframe.getSkinContentPane().findComponent(s, InstanceImage.class));
    
    
    for(i = 0; i < 4; i++)
      turnButtonIcons[i] = stripSlicer.cropPart(game.skinApi, insimage[0], i, 4);
    
    s = "PLPOKERCLNT.game_button_strip" + "." + room_id;
    insimage[0] = (InstanceImage)(skinframe.getSkinContentPane().findComponent(s, InstanceImage.class));
    
    
    for(i = 0; i < 3; i++)
      seatIcons[i] = stripSlicer.cropPart(game.skinApi, insimage[0], i, 3);
    
    s = "PLPOKERCLNT.tabs_strip" + "." + room_id;
    insimage[0] = (InstanceImage)(skinframe.getSkinContentPane().findComponent(s, InstanceImage.class));
    
    
    for(i = 0; i < 6; i++)
      modeIcons[i] = stripSlicer.cropPart(game.skinApi, insimage[0], i, 6);
    
    s = "PLPOKERCLNT.autoblind_strip" + "." + room_id;
    insimage[0] = (InstanceImage)(skinframe.getSkinContentPane().findComponent(s, InstanceImage.class));
    
    for(i = 0; i < 3; i++)
      autoBlindIcons[i] = stripSlicer.cropPart(game.skinApi, insimage[0], i, 3);
    
    s = "PLPOKERCLNT.automuck_strip" + "." + room_id;
    insimage[0] = (InstanceImage)(skinframe.getSkinContentPane().findComponent(s, InstanceImage.class));
    
    for(i = 0; i < 3; i++)
      autoMuckIcons[i] = stripSlicer.cropPart(game.skinApi, insimage[0], i, 3);
   
    s = "PLPOKERCLNT.arrow_strip" + "." + room_id;
    insimage[0] = (InstanceImage)(skinframe.getSkinContentPane().findComponent(s, InstanceImage.class));
    
    for(i = 0; i < 8; i++)
      arrowIcons[i] = stripSlicer.cropPart(game.skinApi, insimage[0], i, 8);
    
    s = "PLPOKERCLNT.bigcardback_strip" + "." + room_id;
    insimage[0] = (InstanceImage)(skinframe.getSkinContentPane().findComponent(s, InstanceImage.class));
    
    
    for(i = 0; i < 6; i++)
    {
      bigCardBackIcons[i] = stripSlicer.cropPart(game.skinApi, insimage[0], i, 6);
    }
    
    
    // Seat i takes element i of the man*_7 and wom*_7 series; buildComponents copies their icons
    // onto seatManIcons and seatWomanIcons.
    s = "PLPOKERCLNT.man0_7" + "." + room_id;
    manImages[0] = (InstanceImage)skinframe.getSkinContentPane().findComponent(s, InstanceImage.class);
    
    
    s = "PLPOKERCLNT.man1_7" + "." + room_id;
    manImages[1] = (InstanceImage)skinframe.getSkinContentPane().findComponent(s, InstanceImage.class);
    
    
    s = "PLPOKERCLNT.man2_7" + "." + room_id;
    manImages[2] = (InstanceImage)skinframe.getSkinContentPane().findComponent(s, InstanceImage.class);
    
    
    s = "PLPOKERCLNT.man3_7" + "." + room_id;
    manImages[3] = (InstanceImage)skinframe.getSkinContentPane().findComponent(s, InstanceImage.class);
   
    
    s = "PLPOKERCLNT.man4_7" + "." + room_id;
    manImages[4] = (InstanceImage)skinframe.getSkinContentPane().findComponent(s, InstanceImage.class);
    
    
    s = "PLPOKERCLNT.man5_7" + "." + room_id;
    manImages[5] = (InstanceImage)skinframe.getSkinContentPane().findComponent(s, InstanceImage.class);
    
    
    s = "PLPOKERCLNT.man6_7" + "." + room_id;
    manImages[6] = (InstanceImage)skinframe.getSkinContentPane().findComponent(s, InstanceImage.class);
    

    s = "PLPOKERCLNT.man7_7" + "." + room_id;
    manImages[7] = (InstanceImage)skinframe.getSkinContentPane().findComponent(s, InstanceImage.class);
    

    s = "PLPOKERCLNT.wom0_7" + "." + room_id;
    seatWinMaskImages[0] = (InstanceImage)skinframe.getSkinContentPane().findComponent(s, InstanceImage.class);
    
    
    s = "PLPOKERCLNT.wom1_7" + "." + room_id;
    seatWinMaskImages[1] = (InstanceImage)skinframe.getSkinContentPane().findComponent(s, InstanceImage.class);
   
    
    s = "PLPOKERCLNT.wom2_7" + "." + room_id;
    seatWinMaskImages[2] = (InstanceImage)skinframe.getSkinContentPane().findComponent(s, InstanceImage.class);
    
    
    s = "PLPOKERCLNT.wom3_7" + "." + room_id;
    seatWinMaskImages[3] = (InstanceImage)skinframe.getSkinContentPane().findComponent(s, InstanceImage.class);
    
    
    s = "PLPOKERCLNT.wom4_7" + "." + room_id;
    seatWinMaskImages[4] = (InstanceImage)skinframe.getSkinContentPane().findComponent(s, InstanceImage.class);
    
    
    s = "PLPOKERCLNT.wom5_7" + "." + room_id;
    seatWinMaskImages[5] = (InstanceImage)skinframe.getSkinContentPane().findComponent(s, InstanceImage.class);
    
    
    s = "PLPOKERCLNT.wom6_7" + "." + room_id;
    seatWinMaskImages[6] = (InstanceImage)skinframe.getSkinContentPane().findComponent(s, InstanceImage.class);
    
    
    s = "PLPOKERCLNT.wom7_7" + "." + room_id;
    seatWinMaskImages[7] = (InstanceImage)skinframe.getSkinContentPane().findComponent(s, InstanceImage.class);
   
    
    for(i = 0; i < 8; i++)
    {
      weakreference = new WeakReference(manImages[i]);
      weakreference = new WeakReference(seatWinMaskImages[i]);
    }
    
    s = "PLPOKERCLNT.seatopen_strip" + "." + room_id;
    insimage[0] = (InstanceImage)(skinframe.getSkinContentPane().findComponent(s, InstanceImage.class));
    
    
    // Four frames are cut, and buildComponents uses frames 0 and 2 for the two seat-open images.
    seatOpenIcons[0] = stripSlicer.cropPart(game.skinApi, insimage[0], 0, 4);
    seatOpenIcons[1] = stripSlicer.cropPart(game.skinApi, insimage[0], 1, 4);
    seatOpenIcons[2] = stripSlicer.cropPart(game.skinApi, insimage[0], 2, 4);
    seatOpenIcons[3] = stripSlicer.cropPart(game.skinApi, insimage[0], 3, 4);
    
    // The layout manager is created here so that it is in place before buildComponents adds the
    // components.
    weakreference = new WeakReference(componentLayout = new RoomComponentLayout());
    
    game.innerPanel.setLayout(componentLayout);
    buildComponents(spectator);
    // Listeners are added only after buildComponents has created every component they refer to.
    game.addListeners();
  }
  
  /**
   * Creates each component, mostly hidden, adds it to game.innerPanel, sets its starting icon and,
   * when spec is false, its position string. Swing paints a container's earlier-added children
   * above later ones, so the add order here sets the stacking: overlays come first and the table
   * image comes last as the backdrop.
   */
  public void buildComponents(boolean spec)
  { 
    int i = 0;
    String str = "";
    
    new WeakReference(movingLabels[0] = game.skinApi.getUtility().createTemplateImage());
    
    movingLabels[0].setVisible(false);
    game.innerPanel.add(movingLabels[0], null);
    new WeakReference(statusLabel = game.skinApi.getUtility().createTemplateLabel());
    statusLabel.setVisible(true);
    game.innerPanel.add(statusLabel, null);
    statusLabel.setForeground(Color.WHITE);
    statusLabel.setFont(game.skinApi.getUtility().createTemplateLabel().getFont());
    // Status box at x 5, y 5, 150 wide and 55 high, named even for spectators.
    str = Integer.toString(5) + "," + Integer.toString(5) + "," + Integer.toString(150) + "," + Integer.toString(55);
    statusLabel.setName(str);
    
    for(i = 0; i < 8; i++)
    {
      new WeakReference(betImages[i] = game.skinApi.getUtility().createTemplateImage());
      betImages[i].setVisible(false);
      game.innerPanel.add(betImages[i], null);
      betImages[i].setIcon(moveIcons[0]);
      // A 50x50 box at each seat's bubble point, starting with move frame 0.
      str = Integer.toString(roomLayout.bubblePoints[i][0]) + "," + Integer.toString(roomLayout.bubblePoints[i][1]) + "," + 
      Integer.toString(50) + "," + Integer.toString(50);
      if(!spec) betImages[i].setName(str);
    }
    
    // Cards are created from index 3 down, so in the add-order stacking each higher card lies over
    // the one to its left. Face card i sits 17 px right and 3 px down per index: handPoints
    // (100,200) puts card 2 at 134,206 with size 57x77. The small back sits at rimPointsAlt plus 5
    // px right and 3 px down per index, 20x26, with the seat index as a fifth field.
    for(i = 3; i >= 0; i--)
    {
      for(int k = 0; k < 8; k++)
      {
        new WeakReference(cardImages[k][i] = game.skinApi.getUtility().createTemplateImage());
        cardImages[k][i].setVisible(false);
        game.innerPanel.add(cardImages[k][i], null);
        str = Integer.toString(roomLayout.handPoints[k][0] + (i * 17)) + "," + Integer.toString(roomLayout.handPoints[k][1] + (i * 3)) + "," + 
        Integer.toString(57) + "," + Integer.toString(77);
        if(!spec) cardImages[k][i].setName(str);
        new WeakReference(cardBackImages[k][i] = game.skinApi.getUtility().createTemplateImage());
        cardBackImages[k][i].setVisible(false);
        game.innerPanel.add(cardBackImages[k][i], null);
        
        // The starting back depends on model.roundIndex, so the model has to be ready before the
        // view is built.
        cardBackImages[k][i].setIcon(bigCardBackIcons[model.roundIndex]);
        str = Integer.toString(roomLayout.rimPointsAlt[k][0] + (i * 5)) + "," + Integer.toString(roomLayout.rimPointsAlt[k][1] + (i * 3)) + "," + 
        Integer.toString(20) + "," + Integer.toString(26) + "," + Integer.toString(k);
        
        if(!spec) 
          cardBackImages[k][i].setName(str);
      }
    }
    
    new WeakReference(seatOpenImages[0] = game.skinApi.getUtility().createTemplateImage());
    seatOpenImages[0].setVisible(false);
    game.innerPanel.add(seatOpenImages[0], null);
    seatOpenImages[0].setIcon(seatOpenIcons[0]);
    // A 43x80 box at the first logo point; the second seat-open image reuses this same string.
    str = Integer.toString(roomLayout.logoPoints[0][0]) + "," + Integer.toString(roomLayout.logoPoints[0][1]) + "," + 
    Integer.toString(43) + "," + Integer.toString(80);
    if(!spec) seatOpenImages[0].setName(str);
    
    // The second seat-open image shares the first one's position
    new WeakReference(seatOpenImages[1] = game.skinApi.getUtility().createTemplateImage());
    seatOpenImages[1].setVisible(false);
    game.innerPanel.add(seatOpenImages[1], null);
    seatOpenImages[1].setIcon(seatOpenIcons[2]);
    if(!spec) seatOpenImages[1].setName(str);
    
    new WeakReference(buttonImage[0] = game.skinApi.getUtility().createTemplateImage());
    buttonImage[0].setVisible(false);
    game.innerPanel.add(buttonImage[0], null);
    buttonImage[0].setIcon(arrowIcons[0]);
    // A 15x15 box at seat 0's button point; showButtonForSeat later moves it and changes its arrow
    // frame.
    str = Integer.toString(roomLayout.buttonPoints[0][0]) + "," + Integer.toString(roomLayout.buttonPoints[0][1]) + "," + 
    Integer.toString(15) + "," + Integer.toString(15);
    if(!spec) buttonImage[0].setName(str);
    
    for(i = 0; i < 8; i++)
    {
      new WeakReference(seatNameLabels[i] = game.skinApi.getUtility().createTemplateLabel());
      seatNameLabels[i].setVisible(false);
      game.innerPanel.add(seatNameLabels[i], null);
      seatNameLabels[i].setForeground(Color.WHITE);
      seatNameLabels[i].setFont(game.skinApi.getUtility().createTemplateLabel().getFont());
      // Name labels at each seat's timer point, 100x35, are named even in spectator mode so that
      // seat names always get placed.
      str = Integer.toString(roomLayout.timerPoints[i][0]) + "," + Integer.toString(roomLayout.timerPoints[i][1]) + "," + 
      Integer.toString(100) + "," + Integer.toString(35);
      seatNameLabels[i].setName(str);
    }
    
    for(i = 0; i < 8; i++)
    {
      new WeakReference(seatStackLabels[i] = game.skinApi.getUtility().createTemplateLabel());
      seatStackLabels[i].setVisible(false);
      game.innerPanel.add(seatStackLabels[i], null);
      seatStackLabels[i].setForeground(Color.YELLOW);
      seatStackLabels[i].setFont(game.skinApi.getUtility().createTemplateLabel().getFont());
      // The stack label uses the name label's box moved 15 px down.
      str = Integer.toString(roomLayout.timerPoints[i][0]) + "," + Integer.toString(roomLayout.timerPoints[i][1] + 15) + "," + 
      Integer.toString(100) + "," + Integer.toString(35);
      seatStackLabels[i].setName(str);
    }
    
    for(i = 0; i < 8; i++)
    {
      new WeakReference(seatManIcons[i] = game.skinApi.getUtility().createTemplateImage());
      seatManIcons[i].setVisible(false);
      game.innerPanel.add(seatManIcons[i], null);
      // Copies the icon of the matching per-seat skin element; the name carries the avatarPoints
      // pair, the focusPoints pair and the seat index.
      seatManIcons[i].setIcon(manImages[i].getIcon());
      str = Integer.toString(roomLayout.avatarPoints[i][0]) + "," + Integer.toString(roomLayout.avatarPoints[i][1]) + "," + 
      Integer.toString(roomLayout.focusPoints[i][0]) + "," + Integer.toString(roomLayout.focusPoints[i][1]) + "," + Integer.toString(i);
      seatManIcons[i].setName(str);
    }
    
    for(i = 0; i < 8; i++)
    {
      new WeakReference(seatWomanIcons[i] = game.skinApi.getUtility().createTemplateImage());
      seatWomanIcons[i].setVisible(false);
      game.innerPanel.add(seatWomanIcons[i], null);
      // Same pattern as the man icons, built from the ringPoints and trayPoints pairs and the
      // wom*_7 element icons.
      seatWomanIcons[i].setIcon(seatWinMaskImages[i].getIcon());
      str = Integer.toString(roomLayout.ringPoints[i][0]) + "," + Integer.toString(roomLayout.ringPoints[i][1]) + "," + 
      Integer.toString(roomLayout.trayPoints[i][0]) + "," + Integer.toString(roomLayout.trayPoints[i][1]) + "," + Integer.toString(i);
      seatWomanIcons[i].setName(str);
    }
    
    for(i = 0; i < 8; i++)
    {
      for(int k = 0; k < 4; k++)
      {
        new WeakReference(chipImages[i][k] = game.skinApi.getUtility().createTemplateImage());
        chipImages[i][k].setVisible(false);
        game.innerPanel.add(chipImages[i][k], null);
        chipImages[i][k].setIcon(chipIcons[0]);
        // Stake images run along x from potPoints in steps of 22 px times potDirections; with a
        // direction of -1 and x 300, image k=2 sits at x 256.
        str = Integer.toString(roomLayout.potPoints[i][0] + (k * roomLayout.potDirections[i] * 22)) + "," + Integer.toString(roomLayout.potPoints[i][1]) + "," + 
        Integer.toString(22) + "," + Integer.toString(32);
        if(!spec) chipImages[i][k].setName(str);
      }
    }
    
    for(i = 0; i < 8; i++)
    {
      new WeakReference(seatBetLabels[i] = game.skinApi.getUtility().createTemplateLabel());
      seatBetLabels[i].setVisible(false);
      game.innerPanel.add(seatBetLabels[i], null);
      seatBetLabels[i].setForeground(Color.YELLOW);
      seatBetLabels[i].setFont(game.skinApi.getUtility().createTemplateLabel().getFont());
      // Bet label box at the seat's bottom point, 100x35; layoutSeat and nameSeatBets later reuse
      // the same point.
      str = Integer.toString(roomLayout.seatPointsBottom[i][0]) + "," + Integer.toString(roomLayout.seatPointsBottom[i][1]) + "," + 
      Integer.toString(100) + "," + Integer.toString(35);
      if(!spec) seatBetLabels[i].setName(str);
    }
    
    for(i = 0; i < 8; i++)
    {
      for(int k = 0; k < 4; k++)
      {
        // Columns step 22 px right and each chip sits 5 px higher: seatPointsTop (200,100), column
        // 1, chip 2 gives 222,90. Creating m from 3 down puts each upper chip above the ones
        // beneath it in the stacking.
        for(int m = 3; m >= 0; m--)
        {
          new WeakReference(chipStackImages[i][k][m] = game.skinApi.getUtility().createTemplateImage());
          chipStackImages[i][k][m].setVisible(false);
          game.innerPanel.add(chipStackImages[i][k][m], null);
          chipStackImages[i][k][m].setIcon(chipIcons[0]);
          str = Integer.toString(roomLayout.seatPointsTop[i][0] + (k * 22)) + "," + Integer.toString(roomLayout.seatPointsTop[i][1] + (m * -5)) + "," + 
          Integer.toString(22) + "," + Integer.toString(20);
          if(!spec) chipStackImages[i][k][m].setName(str);
        }
      }
    }
    
    new WeakReference(topLabel = game.skinApi.getUtility().createTemplateLabel());
    new WeakReference(bottomLabel = game.skinApi.getUtility().createTemplateLabel());
    new WeakReference(bottomBar = game.skinApi.getUtility().createTemplateImage());
    new WeakReference(topBar = game.skinApi.getUtility().createTemplateImage());
    bottomBar.setVisible(false);
    topBar.setVisible(false);
    game.innerPanel.add(bottomBar, null);
    game.innerPanel.add(topBar, null);
    // Both bars show the win_frame picture. topLabel is placed inside bottomBar and bottomLabel
    // inside topBar, which is why setTopLabel shows bottomBar.
    bottomBar.setIcon(winFrame[0].getIcon());
    topBar.setIcon(winFrame[0].getIcon());
    bottomBar.add(topLabel, null);
    topBar.add(bottomLabel, null);
    // Skin images lay out no children, so each label gets its bar's box itself.
    topLabel.setBounds(4, 0, 580, 24);
    bottomLabel.setBounds(4, 0, 580, 24);
    // The template's black text would not show on the black bar.
    topLabel.setForeground(Color.WHITE);
    bottomLabel.setForeground(Color.WHITE);
    
    new WeakReference(dealerMarker[0] = game.skinApi.getUtility().createTemplateImage());
    dealerMarker[0].setVisible(false);
    game.innerPanel.add(dealerMarker[0], null);
    dealerMarker[0].setIcon(dealerControl[0].getIcon());
    // A 21x18 box at the first table polygon point; showDealerMarker moves it to a seat's point.
    str = Integer.toString(roomLayout.tablePolygon[0][0]) + "," + Integer.toString(roomLayout.tablePolygon[0][1]) + "," + 
    Integer.toString(21) + "," + Integer.toString(18);
    if(!spec) dealerMarker[0].setName(str);
    
    for(i = 0; i < 5; i++)
    {
      new WeakReference(winMaskImages[i] = game.skinApi.getUtility().createTemplateImage());
      winMaskImages[i].setVisible(false);
      game.innerPanel.add(winMaskImages[i], null);
      // These overlays are created before the board cards at the same cardSlots boxes, so they
      // stack above the board card in each slot.
      winMaskImages[i].setIcon(winMaskIcons[0]);
      str = Integer.toString(roomLayout.cardSlots[i][0]) + "," + Integer.toString(roomLayout.cardSlots[i][1]) + "," + 
      Integer.toString(57) + "," + Integer.toString(77);
      if(!spec) winMaskImages[i].setName(str);
    }
    
    for(i = 0; i < 5; i++)
    {
      new WeakReference(moveImages[i] = game.skinApi.getUtility().createTemplateImage());
      moveImages[i].setVisible(false);
      game.innerPanel.add(moveImages[i], null);
      // Deck frames 0..4 are only placeholders. revealCards sets the real card before showing
      // each one.
      moveImages[i].setIcon(deckIcons[i]);
      str = Integer.toString(roomLayout.cardSlots[i][0]) + "," + Integer.toString(roomLayout.cardSlots[i][1]) + "," + 
      Integer.toString(57) + "," + Integer.toString(77);
      if(!spec) moveImages[i].setName(str);
    }
    
    new WeakReference(autoBlindButton = game.skinApi.getUtility().createTemplateImage());
    game.innerPanel.add(autoBlindButton, null);
    autoBlindButton.setIcon(autoBlindIcons[0]);
    new WeakReference(autoMuckButton = game.skinApi.getUtility().createTemplateImage());
    game.innerPanel.add(autoMuckButton, null);
    autoMuckButton.setIcon(autoMuckIcons[0]);
    
    // Six 95x23 bars, each holding its own label placed 4 px in at 91x23. They get an index name
    // later, from setBetButton or setBetButtonAmount, and spectators get no bar icon.
    for(i = 0; i < 6; i++)
    {
      new WeakReference(actionLabels[i] = game.skinApi.getUtility().createTemplateLabel());
      new WeakReference(actionBars[i] = game.skinApi.getUtility().createTemplateImage());
      actionBars[i].setVisible(false);
      game.innerPanel.add(actionBars[i], null);
      if(!spec) actionBars[i].setIcon(seatIcons[0]);
      actionBars[i].add(actionLabels[i], null);
      actionLabels[i].setBounds(4, 0, 91, 23);
      actionBars[i].setSize(95, 23);
      actionLabels[i].setFont(game.skinApi.getUtility().createTemplateLabel().getFont());
    }
    
    // Three amount bars with taller 30 px labels; showCommand and showCommandAmount name and show
    // them.
    for(i = 0; i < 3; i++)
    {
      new WeakReference(amountLabels[i] = game.skinApi.getUtility().createTemplateLabel());
      new WeakReference(amountBars[i] = game.skinApi.getUtility().createTemplateImage());
      amountBars[i].setVisible(false);
      game.innerPanel.add(amountBars[i], null);
      if(!spec) amountBars[i].setIcon(turnButtonIcons[0]);
      amountBars[i].add(amountLabels[i], null);
      amountLabels[i].setBounds(4, 0, 91, 30);
      amountLabels[i].setFont(game.skinApi.getUtility().createTemplateLabel().getFont());
    }
    
    new WeakReference(bankLabel = game.skinApi.getUtility().createTemplateLabel());
    game.innerPanel.add(bankLabel, null);
    bankLabel.setForeground(Color.WHITE);
    bankLabel.setFont(game.skinApi.getUtility().createTemplateLabel().getFont());
    new WeakReference(statusIcon = game.skinApi.getUtility().createTemplateImage());
    statusIcon.setVisible(false);
    game.innerPanel.add(statusIcon, null);
    statusIcon.setIcon(blueBar[0].getIcon());
    game.innerPanel.add(game.tableScroll, null);
    new WeakReference(lobbyTab = game.skinApi.getUtility().createTemplateImage());
    game.innerPanel.add(lobbyTab, null);
    lobbyTab.setIcon(modeIcons[1]);
    new WeakReference(tableTab = game.skinApi.getUtility().createTemplateImage());
    game.innerPanel.add(tableTab, null);
    tableTab.setIcon(modeIcons[2]);
    new WeakReference(soundButton = game.skinApi.getUtility().createTemplateImage());
    game.innerPanel.add(soundButton, null);
    soundButton.setIcon(soundIcons[0]);
    new WeakReference(hiddenImage = game.skinApi.getUtility().createTemplateImage());
    game.innerPanel.add(hiddenImage, null);
    hiddenImage.setVisible(false);
    // These three images show the left, center and right button panel pictures of the skin.
    new WeakReference(caseImage = game.skinApi.getUtility().createTemplateImage());
    game.innerPanel.add(caseImage, null);
    caseImage.setIcon(leftButtonPanel[0].getIcon());
    new WeakReference(centerImage = game.skinApi.getUtility().createTemplateImage());
    game.innerPanel.add(centerImage, null);
    centerImage.setIcon(centerButtonPanel[0].getIcon());
    new WeakReference(rightImage = game.skinApi.getUtility().createTemplateImage());
    game.innerPanel.add(rightImage, null);
    rightImage.setIcon(rightButtonPanel[0].getIcon());
    
    for(i = 0; i < 8; i++)
    {
      new WeakReference(seatNoteImages[i] = game.skinApi.getUtility().createTemplateImage());
      seatNoteImages[i].setVisible(false);
      game.innerPanel.add(seatNoteImages[i], null);
      seatNoteImages[i].setIcon(outImage[0].getIcon());
      // Note images at each seat's tooltip point, 39x11, showing the out picture; updateSeatIcons
      // toggles them.
      str = Integer.toString(roomLayout.tooltipPoints[i][0]) + "," + Integer.toString(roomLayout.tooltipPoints[i][1]) + "," + 
      Integer.toString(39) + "," + Integer.toString(11);
      if(!spec) seatNoteImages[i].setName(str);
    }
    
    // Added last, so the table picture paints beneath every other child of innerPanel.
    new WeakReference(tableImage = game.skinApi.getUtility().createTemplateImage());
    tableImage.setIcon(roomImage[0].getIcon());
    game.innerPanel.add(tableImage, null);
    tableImage.setVisible(true);
    
    // installListeners is called only when not in spectator mode, so the controller's handlers are
    // hooked up only for players.
    if(!spec)
      roomController.installListeners();
  }
  
  /**
   * Returns the index of the largest betLevels value that does not exceed d, where a value within
   * 0.01 of d counts as a match. For d = 7.30, the scan skips 100000 down to 25 because each is
   * more than 0.001 above d, then returns 6 for 5.0.
   */
  public int betIndex(double d)
  {
    int i = 13;
    
    for(i = 13; i >= 0; i--)
    {
      if(Math.abs(betLevels[i] - d) < 0.01D)
        return i;
      
      // Levels more than 0.001 above d are skipped. Since the array ascends, the first level that
      // is not skipped is the largest one that fits.
      if(betLevels[i] - d > 0.001D)
        continue;
      
      return i;
    }
    
    // Any d above zero matches index 0 at the latest, because |0.01 - d| < 0.01. So -1 comes back
    // only for zero or negative d, which is how the breakdown in setChips ends.
    return -1;
  }
  
  /**
   * Exact lookup only: returns the index whose limitLevels value lies within 0.01 of d, or -1. So
   * 0.50 gives 5, while 0.40 gives -1.
   */
  public int limitIndex(double d)
  {
    int i = 20;
    
    for(i = 20; i >= 0; i--)
      if(Math.abs(limitLevels[i] - d) < 0.01D)
        return i;
    
    return -1;
  }
  
  public void updateAllChipStacks()
  {
    // Each seat's chip count in its slot field drives its stake images.
    for(int i = 0; i < 8; i++)
      updateChipStack(i, model.table.seats[i].slot);
  }
  
  public void updateSeat(int i)
  {
    updateChipStack(i, model.table.seats[i].slot);
  }
  
  /**
   * Finds the smallest count i in 1..9 for which d1 minus i times d2 is zero by
   * model.table.isZero, or 0 if there is none: 0.60 over 0.20 gives 3, and 0.70 over 0.20 gives 0.
   */
  public int chipMultiple(double d1, double d2)
  {
    int i = 1;
    
    for(i = 1; i < 10; i++)
      if(model.table.isZero(d1 - (double)i * d2))
        return i;
    
    return 0;
  }
  
  /**
   * Draws seat i's stake images for j chips. The stake is the table's maximum allowed bet, capped
   * at the seat's value, and it is shown as many times as it divides that value, up to four
   * images. Example: a seat value of 1.00 with a max bet of 0.50 gives limitIndex 5 and a multiple
   * of 2, so two stakeIcons[5] images appear.
   */
  public void updateChipStack(int i, int j)
  {
    int k = 0;
    int l = 0;
    double d = model.table.chipsToValue(j);
    double d1;
    
    // Values below the smallest chip, 0.01, hide all four images.
    if(d < betLevels[0])
    {
      for(k = 0; k < 4; k++)
        chipImages[i][k].setVisible(false);
      
      return;
    }
    
    d1 = model.table.chipsToValue(model.table.getMaxBetAllowed());
    
    // Capping keeps the stake from exceeding what the seat holds, so the multiple is at least 1
    // when the two values are equal.
    if(d1 > d)
      d1 = d;
    
    l = limitIndex(d1);
    // A zero stake, which comes from a max bet of 0, shows no images.
    k = model.table.isZero(d1) ? 0 : chipMultiple(d, d1);
    
    // Images past the multiple are hidden, and so are all of them when the stake is not in
    // limitLevels; a multiple above 4 still fills only the four images.
    for(int i1 = 0; i1 < 4; i1++)
      if(i1 < k && l >= 0)
      {
        chipImages[i][i1].setIcon(stakeIcons[l]);
        chipImages[i][i1].setVisible(true);
      }
      else
      {
        chipImages[i][i1].setVisible(false); 
      }
  }
  
  /**
   * Shows seat i's bet of j chips as chip stacks. Up to four denominations, largest first, each
   * get a column in chipStackImages[i] with one image per chip, and then the dollar label is set.
   * Example, with each remainder put through game.roundAmount: 7.30 splits into 1 × 5.0, 2 × 1.00,
   * 1 × 0.25 and 1 × 0.05.
   */
  public void setChips(int i, int j)
  {
    double d = model.table.chipsToValue(j);
    double d1 = -1.0D;
    // Everything is hidden first, so the chips of an earlier bet never remain beside the new one.
    seatBetLabels[i].setVisible(false);
    
    for(int i1 = 0; i1 < 4; i1++)
    {
      for(int j1 = 0; j1 < 4; j1++)
        chipStackImages[i][i1][j1].setVisible(false); 
    }
    
    // A bet below the smallest chip leaves both the stacks and the label hidden.
    if(d < betLevels[0])
      return;
    
    for(int i1 = 0; i1 < 4; i1++)
      chipIndices[i1] = -1;
    
    // Split the amount into up to four chip denominations, largest first
    chipIndices[0] = betIndex(d);
    chipCounts[0] = (int)(d / betLevels[chipIndices[0]]);
    // Each remainder goes through game.roundAmount, so the next betIndex lookup works on the
    // rounded value.
    d1 = d - betLevels[chipIndices[0]] * (double)chipCounts[0];
    d1 = game.roundAmount(d1);
    chipIndices[1] = betIndex(d1);
    
    // Once a lookup gives -1, the remainder stops changing, so every later index is -1 as well;
    // the drawing loop below depends on this and stops at the first -1.
    if(chipIndices[1] != -1)
    {
      chipCounts[1] = (int)(d1 / betLevels[chipIndices[1]]);
      d1 -= betLevels[chipIndices[1]] * (double)chipCounts[1];
      d1 = game.roundAmount(d1);
    }
    
    chipIndices[2] = betIndex(d1);
    
    if(chipIndices[2] != -1)
    {
      chipCounts[2] = (int)(d1 / betLevels[chipIndices[2]]);
      d1 -= betLevels[chipIndices[2]] * (double)chipCounts[2];
      d1 = game.roundAmount(d1);
    }
    
    chipIndices[3] = betIndex(d1);
    
    // Whatever is left after the fourth denomination is not drawn, but the label still shows the
    // full amount.
    if(chipIndices[3] != -1)
      chipCounts[3] = (int)(d1 / betLevels[chipIndices[3]]);
    
    for(int i1 = 0; i1 < 4 && chipIndices[i1] != -1; i1++)
    {
      for(int j1 = 0; j1 < chipCounts[i1]; j1++)
      {
        // Column i1 takes the chip frame of its denomination, and chip j1 of that column is one
        // image higher per chip.
        chipStackImages[i][i1][j1].setIcon(chipIcons[chipIndices[i1]]);
        chipStackImages[i][i1][j1].setVisible(true);
      }
      
    }
    
    d = game.roundAmount(d);
    seatBetLabels[i].setText("$" + formatter.formatDouble(d));
    seatBetLabels[i].setVisible(true);
  }
  
  /**
   * Moves the marker to the first seat, lowest index first, whose allIn flag is set, and shows it.
   * If no seat has the flag, the marker keeps its position and visibility.
   */
  public void showDealerMarker()
  {
    
    for(int i = 0; i < 8; i++)
    {
      if(model.table.seats[i].allIn)
      {
        String s = Integer.toString(roomLayout.tablePolygon[i][0]) + "," + Integer.toString(roomLayout.tablePolygon[i][1]) + "," + 
        Integer.toString(21) + "," + Integer.toString(18);
        dealerMarker[0].setName(s);
        dealerMarker[0].setVisible(true);
        dealerMarker[0].updateUI();
        break;
      }
    }
  }
  
  /**
   * True only for an active seat whose tag equals model.getTableName() exactly; a null on either
   * side gives false.
   */
  public boolean isLocalPlayer(int i)
  {
    if(!model.table.seats[i].isActive())
      return false;
    
    String s = model.getTableName();
    
    if(s == null)
      return false;
    
    String s1 = model.table.seats[i].getTag();
    
    if(s1 == null)
      return false;
    
    if(s.compareTo(s1) == 0)
      return true;
    
    return false;
  }
  
  public void updateAllSeatLabels()
  {
    for(int i = 0; i < 8; i++)
      updateSeatLabel(i);
  }
  
  /**
   * Active seats that are unset are left alone here, because updateSeatState writes their reserved
   * text. An unset seat that is not active gets an empty stack label that is still visible.
   */
  public void updateSeatLabel(int i)
  {
    String s = "";
    
    if(model.table.seats[i].isActive() && model.table.seats[i].isUnset())
      return;
    
    if(!model.table.seats[i].isUnset())
    {
      // The stack amount comes from the seat's status chip count, converted by chipsToValue.
      double d = model.table.chipsToValue(model.table.seats[i].getStatus());
      
      // In the betting phase 3, an idle seat still in the hand is all in and shows that text.
      if(model.table.seats[i].isIdle() && model.table.seats[i].isPhaseOne() && model.phase == 3)
        s = model.gameInfo.allInText;
      else
        s = "$" + formatter.formatDouble(d);
    }
    
    seatStackLabels[i].setText(s);
    seatStackLabels[i].setVisible(true);
  }
  
  /**
   * Unset seats hide their picture and note image. Otherwise seated seats show the man icon and
   * all others show the woman icon, and the note image appears only when isNone holds.
   */
  public void updateSeatIcons(int i)
  {
    if(model.table.seats[i].isUnset())
    {
      seatWomanIcons[i].setVisible(false);
      seatManIcons[i].setVisible(false);
      seatNoteImages[i].setVisible(false);
      
      return;
    }  
    
    
    if(model.table.seats[i].isActive() && model.table.seats[i].isUnset())
    {
      seatWomanIcons[i].setVisible(false);
      seatManIcons[i].setVisible(false);
      seatNoteImages[i].setVisible(false);
      return;
    }
    
    if(model.table.seats[i].isSeated())
    {
      seatWomanIcons[i].setVisible(false);
      seatManIcons[i].setVisible(true);
    }
    else
    {
      seatWomanIcons[i].setVisible(true);
      seatManIcons[i].setVisible(false);
    }
    
    if(model.table.seats[i].isNone())
    {
      seatNoteImages[i].setVisible(true); 
    }else
    {
      seatNoteImages[i].setVisible(false);
    }
  }
  
  /**
   * An asterisk marks a sitting seat. A null text leaves the label's previous text and visibility
   * untouched, so a seat whose name is not yet known keeps showing its old label.
   */
  public void updateSeatText(int i)
  { 
    if(model.table.seats[i].isActive() && model.table.seats[i].isUnset())
      return;
    
    if(model.table.seats[i].isUnset())
    {
      seatNameLabels[i].setVisible(false);
      return;
    }
    
    String s;
    
    if(model.table.seats[i].sitting)
      s =  model.table.seats[i].getText() == null ? null : "*" + model.table.seats[i].getText(); 
    else
    {
      s =  model.table.seats[i].getText();
    }
    if(s != null)
    {
      seatNameLabels[i].setText(s);
      seatNameLabels[i].setVisible(true);
    }
  }
  
  // Current table width relative to the 673-pixel design width
  public double getScale()
  {
    // A table 1010 pixels wide gives about 1.5. Before the table image has been sized, its width
    // is 0, so the scale is 0.
    return tableImage.getWidth() / 673.0;
  }
  
  public void updateAllSeatIcons()
  {
    for(int i = 0; i < 8; i++)
      updateSeatIcons(i);
  }
  
  public void updateAllSeatText()
  {
    for(int i = 0; i < 8; i++)
      updateSeatText(i);
  }
  
  /**
   * Board slot i shows deckIcons[boardCards[i]], and a value of -1 hides the slot.
   */
  public void revealCards(int i)
  {
    int j = model.boardCards[i];
    
    if(j != -1)
    {
      moveImages[i].setIcon(deckIcons[j]);
      moveImages[i].setVisible(true);
    }
    else
    {
      moveImages[i].setVisible(false);
    }
  }
  
  public void updateAllMoveIcons()
  {
    for(int i = 0; i < 5; i++)
      revealCards(i);
  }
  
  /**
   * Moves the button to seat i but leaves it hidden, so setButtonVisible has to follow to show it.
   * Seats outside 0..7 are ignored, and model.pendingSteps is reset to 0 only for a valid seat.
   */
  public void showButtonForSeat(int i)
  {
    if(i < 0 || i > 7)
      return;
    
    model.pendingSteps = 0;
    buttonImage[0].setVisible(false);
    String s = Integer.toString(roomLayout.buttonPoints[i][0]) + "," + Integer.toString(roomLayout.buttonPoints[i][1]) + "," + 
    Integer.toString(15) + "," + Integer.toString(15);
    buttonImage[0].setIcon(arrowIcons[i]);
    buttonImage[0].setName(s);
  }
  
  public void setButtonVisible(int i, boolean flag)
  {
    if(i < 0 || i > 7)
      return;
    
    // i is only range-checked; the single button image is shown or hidden wherever it currently
    // is.
    buttonImage[0].setVisible(flag);
  }
  
  /**
   * Decides each seat's card view. A seat with no cards (folded, not in phase one, or first
   * counter -1) has them hidden. The local seat and revealed seats show faces at full size through
   * setSeatButton and get active cleared. Every other seat shows small backs with a tooltip and
   * gets active set. model.seatCount bounds the card index, so it cannot exceed the 4 card slots.
   */
  public void refreshCardBacks()
  {
    for(int j = 0; j < 8; j++)
    {
      if(model.table.seats[j].folded || !model.table.seats[j].isPhaseOne() || model.table.seats[j].counters[0] == -1)
      {
        hideCardBacks(j);
      }
      else if(j == model.localSeat || model.seatRevealed[j])
      {
        for(int i = 0; i < model.seatCount; i++)
        {
          model.table.seats[j].active = false;
          setSeatButton(j, i, false);
        }
      }else
      {
        for(int i = 0; i < model.seatCount; i++)
          showAutoCardBack(j, i);
      }
    }
  }
  
  /**
   * Shows card j of seat i at full size at its hand position: flag true shows the round's card
   * back, and false shows the face deckIcons[counters[j]]. A negative counter skips the card,
   * after active has already been cleared. The tooltip is removed because the same component also
   * serves as the small back, which carries one.
   */
  public void setSeatButton(int i, int j, boolean flag)
  {
    model.table.seats[i].active = false;
    int k = model.table.seats[i].counters[j];
    
    if(k < 0)
      return;
    
    String s2 = Integer.toString(roomLayout.handPoints[i][0] + (17 * j)) + "," + Integer.toString(roomLayout.handPoints[i][1] + (3 * j)) + "," + 
    Integer.toString(57) + "," + Integer.toString(77) + "," + Integer.toString(i);
   
    cardBackImages[i][j].setName(s2);
    
    if(flag)
      cardBackImages[i][j].setIcon(bigCardBackIcons[model.roundIndex]);
    else
    {
      cardBackImages[i][j].setIcon(deckIcons[k]);
    }
    cardBackImages[i][j].setToolTipText(null);
    cardBackImages[i][j].setVisible(true);
    cardBackImages[i][j].updateUI();
  }
  
  /**
   * Puts card j of seat i back into small-back mode at the rim position, marks the seat active and
   * sets the tooltip text from the skin's string table key.
   */
  public void showAutoCardBack(int i, int j)
  {
    String s = "";
    
    model.table.seats[i].active = true;
    
    int k = model.table.seats[i].counters[j];
    
    cardBackImages[i][j].setIcon(bigCardBackIcons[model.roundIndex]);
    s = Integer.toString(roomLayout.rimPointsAlt[i][0] + (5 * j)) + "," + Integer.toString(roomLayout.rimPointsAlt[i][1] + (3 * j)) + "," + 
               Integer.toString(20) + "," + Integer.toString(26) + "," + Integer.toString(i);
    cardBackImages[i][j].setName(s);
    s = game.skinApi.getSkin().findStringTableEntry("IDS_POKER_AUTO_CARDS_BACK_INFO");
    
    cardBackImages[i][j].setToolTipText(s);
    
    cardBackImages[i][j].setVisible(true);
  }
  
  /**
   * Hides the backs or faces held in cardBackImages for every seat, up to model.seatCount cards
   * each.
   */
  public void hideAllCardBacks()
  {
    for(int j = 0; j < 8; j++)
    {
      for(int i = 0; i < model.seatCount; i++)
        cardBackImages[j][i].setVisible(false);
    }
  }
  
  public void hideCardBacks(int j)
  {
    for(int i = 0; i < model.seatCount; i++)
      cardBackImages[j][i].setVisible(false);
  }
  
  public void showCardBack(int i, int j)
  {
    cardBackImages[i][j].setVisible(true);
  }
  
  /**
   * Clears seat j's bet label and all 16 stack chips; the stake images in chipImages are not
   * touched.
   */
  public void hideSeatBets(int j)
  {
    seatBetLabels[j].setVisible(false);
    
    for(int k = 0; k < 4; k++)
    {
      for(int i = 0; i < 4; i++)
        chipStackImages[j][k][i].setVisible(false);
    }
    
  }
  
  public void hideAllChipIcons()
  {   
    for(int j = 0; j < 8; j++)
    {
      for(int i = 0; i < 4; i++)
        chipImages[j][i].setVisible(false);
     
    }
  }
  
  /**
   * Hides the board overlays and every seat's highlight images, but leaves the board cards
   * visible.
   */
  public void hideAllCards()
  {
    for(int j = 0; j < 5; j++)
      winMaskImages[j].setVisible(false);
    
    for(int i = 0; i < 8; i++)
    {
      for(int k = 0; k < model.seatCount; k++)
        cardImages[i][k].setVisible(false);
    }
  }
  
  /**
   * Also hides the board cards, so the whole board and every highlight are cleared.
   */
  public void hideAllMoveAndCards()
  {
    for(int i = 0; i < 5; i++)
    {
      moveImages[i].setVisible(false);
      winMaskImages[i].setVisible(false);
    }
    
    for(int j = 0; j < 8; j++)
    {
      for(int k = 0; k < model.seatCount; k++)
        cardImages[j][k].setVisible(false);
    }
  }
  
  public void hideBetButtons()
  {
    for(int i = 0; i < 6; i++)
      actionBars[i].setVisible(false);
  }
  
  public void hideAmountBars()
  {
    for(int i = 0; i < 3; i++)
      amountBars[i].setVisible(false);
  }
  
  /**
   * Fills amount bar j with label index l and an amount of k chips, shown as label(amount). When
   * flag is set, label 11 is used for the text, while actionCodes still records l. The bar's name
   * becomes its index j as text.
   */
  public void showCommandAmount(int j, int k, int l, boolean flag)
  {
    actionCodes[j] = l;
    labelAmounts[j] = k;
    String s = "";
    double d = model.table.chipsToValue(k);
 
    if(flag)
      s = model.gameInfo.betActionLabels[11] + "(" + formatter.formatDouble(d) + ")";
    else
      s = model.gameInfo.betActionLabels[l] + "(" + formatter.formatDouble(d) + ")";
    
    amountLabels[j].setText(s);
    amountBars[j].setName(Integer.toString(j));
    amountBars[j].setVisible(true);
    amountBars[j].updateUI();
  }
  
  /**
   * Same as showCommandAmount without an amount; labelAmounts[j] keeps whatever it held before.
   */
  public void showCommand(int j, int k)
  {
    actionCodes[j] = k;
    amountLabels[j].setText(model.gameInfo.betActionLabels[k]);
    amountBars[j].setName(Integer.toString(j));
    amountBars[j].setVisible(true);
    amountBars[j].updateUI();
  }
  
  /**
   * Action-bar counterpart of showCommandAmount, using actionButtonLabels and recording both the
   * label index and the chip amount.
   */
  public void setBetButtonAmount(int j, int k, int l)
  {
    actionIndices[j] = l;
    actionAmounts[j] = k;
    double d = model.table.chipsToValue(k);
    
    String s = model.gameInfo.actionButtonLabels[l] + "(" + formatter.formatDouble(d) + ")";
    actionLabels[j].setText(s);
    
    actionBars[j].setName(Integer.toString(j));
    actionBars[j].setVisible(true);
    actionBars[j].updateUI();
  }
  
  
  /**
   * Sets only the label index and the text, and does not call updateUI; actionAmounts[j] keeps its
   * earlier value.
   */
  public void setBetButton(int j, int k)
  {
    actionIndices[j] = k;
    actionLabels[j].setText(model.gameInfo.actionButtonLabels[k]);
    actionBars[j].setName(Integer.toString(j));
    actionBars[j].setVisible(true);
  }
  
  /**
   * Builds the status text. It has a game line with '*' once the game has started, the variant and
   * both blinds; then the message s; then the hand text and number when j > 0, or an empty line
   * otherwise; and, when an account store exists, the bank line.
   */
  public void updateStatus(String s, int j)
  {
    String str = "";
    double d = 0.0D;
    String s1 = "";
    
    if(model.gameStarted) 
      str = "*"; 
    
    str += model.variantName;
    str += " - $";
    str += formatter.formatDouble(game.settings.getSmallBlind());
    str += "/";
    String s3 = formatter.formatDouble(game.settings.getBigBlind());
    str += s3;
    str += "\n";
    
    str += s;
    s1 = str;
  
    if(j > 0)
    {
      s1 = str;
      s1 += model.gameInfo.handText;
      s1 += Integer.toString(j);
      s1 += "\n";
    }else
    {
      s1 = str;
      s1 += "\n";
    }
    
    if(game.accountStore != null)
    {
      // With a local seat, the bank is that seat's count divided by 100, so 2550 gives 25.5 before
      // formatting. Without one, it is the account's bank cents, added to the starting 0.
      if(model.localSeat >= 0)
        d = model.table.seats[model.localSeat].getCount() / 100D;
      else
        d += game.accountStore.snapshot.getBankCents() / 100D;
      s1 += "Bank $";
      s1 += formatter.formatDouble(d);
    }
    
    statusLabel.setText(s1);
  }
  
  public void setBetIcon(int j, int k, boolean flag)
  {
    // k has to index one of moveIcons' seven frames. j has no upper check, so it has to stay below
    // 8.
    if(k > 6 || k < 0 || j < 0)
      return;
    
    if(flag)
    {
      betImages[j].setIcon(moveIcons[k]);
      betImages[j].setVisible(true);
    }
    else
    {
      betImages[j].setVisible(false);
    }
    
    // The stack label is refreshed whether the icon was shown or hidden.
    updateSeatLabel(j);
  }
  
  /**
   * Board overlay j shows win mask frame k, which must lie in 0..10.
   */
  public void setCardIcon(int j, int k)
  {
    winMaskImages[j].setIcon(winMaskIcons[k]);
    winMaskImages[j].setVisible(true);
  }
  
  /**
   * Seat j's highlight for card k shows win mask frame l.
   */
  public void setCardImage(int j, int k, int l)
  {
    cardImages[j][k].setIcon(winMaskIcons[l]);
    cardImages[j][k].setVisible(true);
  }
  
  /**
   * Clears the position strings of every stake image; nameChipImages writes them back.
   */
  void clearChipNames()
  {
    for(int j = 0; j < 8; j++)
    {
      for(int i = 0; i < 4; i++)
        chipImages[j][i].setName(null);
    }
    
  }
  
  void clearAllNames()
  {
    for(int i = 0; i < 8; i++)
      clearSeatNames(i);
  }
  
  /**
   * Clears seat j's stack chip names and bet label name; nameSeatBets restores them.
   */
  void clearSeatNames(int j)
  {
    for(int k = 0; k < 4; k++)
    {
      for(int i = 0; i < 4; i++)
        chipStackImages[j][k][i].setName(null);
    }
    
    seatBetLabels[j].setName(null);
  }
  
  void clearCardBackNames(int j)
  {
    for(int i = 0; i < model.seatCount; i++)
      cardBackImages[j][i].setName(null);
  }
  
  /**
   * Rewrites the small-back boxes for seat j with the same formula that buildComponents and
   * showAutoCardBack use.
   */
  void nameCardBacks(int j)
  {
    for(int i = 0; i < model.seatCount; i++)
    {
      String str2 = Integer.toString(roomLayout.rimPointsAlt[j][0] + (5 * i)) + "," + Integer.toString(roomLayout.rimPointsAlt[j][1] + (3 * i)) + "," + 
      Integer.toString(20) + "," + Integer.toString(26) + "," + Integer.toString(j);
      cardBackImages[j][i].setName(str2);
    }
  }
  
  /**
   * Restores the stake image boxes with the formula from buildComponents.
   */
  void nameChipImages()
  {
    for(int j = 0; j < 8; j++)
    {
      for(int i = 0; i < 4; i++)
      {
        String str = Integer.toString(roomLayout.potPoints[j][0] + (i * roomLayout.potDirections[j] * 22)) + "," + Integer.toString(roomLayout.potPoints[j][1]) + "," + 
        Integer.toString(22) + "," + Integer.toString(32);
        chipImages[j][i].setName(str);
      }
    }
  }
  
  /**
   * Restores the boxes that buildComponents gave seat j's stack chips and bet label.
   */
  void nameSeatBets(int j)
  {
    for(int l = 0; l < 4; l++)
    {
      for(int i = 3; i >= 0; i--)
      {
        String str = Integer.toString(roomLayout.seatPointsTop[j][0] + (l * 22)) + "," + Integer.toString(roomLayout.seatPointsTop[j][1] + (i * -5)) + "," + 
        Integer.toString(22) + "," + Integer.toString(20);
        chipStackImages[j][l][i].setName(str);
      }
    }
    
    String s = Integer.toString(roomLayout.seatPointsBottom[j][0]) + "," + Integer.toString(roomLayout.seatPointsBottom[j][1]) + "," + 
    Integer.toString(100) + "," + Integer.toString(35);
    seatBetLabels[j].setName(s);
  }
  
  /**
   * Gives seat i's bet label and stack chips the current location and size of seat l's and clears
   * i's names. The [j][k] pairing keeps column and height aligned, so i's stacks appear exactly
   * where l's are.
   */
  void copySeatBetLayout(int l, int i)
  {
    seatBetLabels[i].setLocation(seatBetLabels[l].getLocation());
    seatBetLabels[i].setSize(seatBetLabels[l].getSize());
    seatBetLabels[i].setName(null);
    
    for(int j = 0; j < 4; j++)
    {
      for(int k = 0; k < 4; k++)
      {
        chipStackImages[i][j][k].setLocation(chipStackImages[l][j][k].getLocation());
        chipStackImages[i][j][k].setSize(chipStackImages[l][j][k].getSize());
        chipStackImages[i][j][k].setName(null);
      }
    }
    
  }
  
  /**
   * Places seat k's stacks and bet label directly at the design coordinates times the current
   * scale, and clears their names. With a scale of 1.5, seatPointsTop (200,100), column 1 and chip
   * 2 give 333,135 at size 33x30, and the bet label becomes 150x52.
   */
  void layoutSeat(int k)
  {
    double d = game.tableView.getScale();
   
    
    for(int l = 0; l < 4; l++)
    {
      for(int i = 3; i >= 0; i--)
      {
        int x = (int)((double)(roomLayout.seatPointsTop[k][0] + (l * 22)) * d);
        int y = (int)((double)(roomLayout.seatPointsTop[k][1] + (i * -5)) * d);
        int i1 = (int)(22D * d);
        int j1 = (int)(20D * d);
        chipStackImages[k][l][i].setLocation(x, y);
        chipStackImages[k][l][i].setSize(i1, j1);
        chipStackImages[k][l][i].setName(null);
      }
    }
    
    int x = (int)((double)roomLayout.seatPointsBottom[k][0] * d);
    int y = (int)((double)roomLayout.seatPointsBottom[k][1] * d);
    int k1 = (int)(100D * d);
    int l1 = (int)(35D * d);
    seatBetLabels[k].setLocation(x, y);
    seatBetLabels[k].setSize(k1, l1);
    seatBetLabels[k].setName(null);
  }
  
  void hideChipImages()
  {
    for(int j = 0; j < 8; j++)
    {
      for(int i = 0; i < 4; i++)
        chipImages[j][i].setVisible(false);
      
    }
  }
  
  /**
   * The label's parent is bottomBar, so that bar is the one made visible.
   */
  public void setTopLabel(String s)
  {
    topLabel.setText(s);
    bottomBar.setVisible(true);
    topLabel.updateUI();
  }
  
  public void setBottomLabel(String s)
  {
    bottomLabel.setText(s);
    topBar.setVisible(true);
    bottomLabel.updateUI();
  }
  
  /**
   * Passes flag on to updateSeatState for all eight seats.
   */
  public void repaintTable(boolean flag)
  {
    for(int i = 0; i < 8; i++)
      updateSeatState(i, flag);
  }
  
  /**
   * Hides the name and stack labels of every seat whose seat type in settings is not 1.
   */
  public void hideEmptySeats()
  {
    for(int i = 0; i < 8; i++)
    { 
      if(game.settings.getSeatType(i) != 1)
      {
        seatNameLabels[i].setVisible(false);
        seatStackLabels[i].setVisible(false);
      }
    }
    
  }
  
  /**
   * Only active seats that are unset change. When flag is set, the local player's labels are
   * hidden. Otherwise the name label shows the sitting-out text and the stack label shows the
   * reserved text followed by the seat name from settings.
   */
  public void updateSeatState(int i, boolean flag)
  { 
    if(model.table.seats[i].isActive() && model.table.seats[i].isUnset())
    {
      String s = "";
      if(isLocalPlayer(i) && flag)
      {
        seatNameLabels[i].setVisible(false);
        seatStackLabels[i].setVisible(false);
      }
      else
      {
        s = game.settings.getSeatName(i);
        seatNameLabels[i].setText(model.gameInfo.sittingOutText);
        seatStackLabels[i].setText(model.gameInfo.reservedText + " " + s);
        seatNameLabels[i].setVisible(true);
        seatStackLabels[i].setVisible(true);
      }
    }
  }
  
  /**
   * The blue bar picture is the default status icon, matching what buildComponents sets.
   */
  public void resetStatusIcon()
  {
    statusIcon.setIcon(blueBar[0].getIcon());
  }
  
  /**
   * Swaps in the red bar picture; resetStatusIcon switches back to blue.
   */
  public void setStatusIconAlt()
  {
    statusIcon.setIcon(redBar[0].getIcon());
  }
  
  /**
   * Redraws seat i's icon, name and stack label.
   */
  public void refreshSeat(int i)
  {
    updateSeatIcons(i);
    updateSeatText(i);
    updateSeatLabel(i);
  }
  
  public void refreshTable()
  {
    // Redraws each of the eight seats through refreshSeat.
    for(int i = 0; i < 8; i++)
      refreshSeat(i);
  }
  
  /**
   * Puts every pot back at its named place, after the pot animations moved it, and redraws it.
   */
  public void refreshPots()
  {
    for(int i = 0; i < 8; i++)
    {
      nameSeatBets(i);
      // sidePots[i] is a chip count, which setChips converts through chipsToValue after the names
      // have been restored.
      setChips(i, model.table.sidePots[i]);
    }
  }
  
  /**
   * The mouse handlers ignore disabled buttons, so this switches the table's controls on or off.
   */
  public void setControlsEnabled(boolean flag)
  {
    for(int i = 0; i < 6; i++)
      actionBars[i].setEnabled(flag);
    for(int i = 0; i < 3; i++)
      amountBars[i].setEnabled(flag);
    seatOpenImages[0].setEnabled(flag);
    seatOpenImages[1].setEnabled(flag);
    lobbyTab.setEnabled(flag);
    tableTab.setEnabled(flag);
    soundButton.setEnabled(flag);
    autoBlindButton.setEnabled(flag);
    autoMuckButton.setEnabled(flag);
  }
  
  /**
   * Shows or hides the highlight over card j of seat i.
   */
  public void setHoleCardLit(int i, int j, boolean flag)
  {
    cardImages[i][j].setVisible(flag);
  }
}
