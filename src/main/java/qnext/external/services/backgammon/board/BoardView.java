/*
 * Builds and updates the on-screen backgammon board from skin images. The constructor looks up
 * named skin images and slices each strip into per-player stone, dice, cube and roll-button icons.
 * createTemplates then adds every board component to the game's overlay panel, so the lookups must
 * run before it and the roll-button listener can only be attached after it. Each component's
 * position is written into its name as comma-separated numbers: refreshBoard writes checker names
 * from the board state, and updateCheckerIcon, getCheckerLocation and findCheckerIndex read them
 * back. The update methods read the controller's board, dice and move-logic state, and change only
 * icons, names and visibility.
 */
package qnext.external.services.backgammon.board;

import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.SkinFrame;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

import qnext.external.services.backgammon.BackgammonPanel;

/**
 * Component arrays have fixed sizes: 30 checkers, 28 point markers (points 0-23 plus slots 24-27),
 * 4 dice slots and 2 cube spots. The methods below loop with these literal counts.
 */
public class BoardView{

  int selectedPoint = 0;
  /**
   * The first reset sets this, so the point-marker icons are assigned only once. Because it is
   * public, clearing it makes the next reset assign them again.
   */
  public boolean initialized = false;
  double boardScale;
  /**
   * The location methods scale this object's coordinates by canvas width / 700.
   */
  BoardGeometry layoutData;
  ImageCropper imageSlicer;
  
  // the main idea of board display is use Instance Image for each wall
  
  // backgrounds
  public InstanceImage hintImage = null;
  public InstanceImage boardCanvas = null;
  public InstanceImage[] boardImage;
  public InstanceImage[] messageFrame;
  
  // stones
  public InstanceImage[] checkerImages;
  public InstanceImage[] moveHighlights;
  public InstanceImage[] pointStones;
  /**
   * Slots 0-1 show black dice and slots 2-3 white dice. Each slot's name is rebuilt by setSlotName
   * whenever its die is shown.
   */
  public InstanceImage[] bearOffSlots;	// me and opp roll dice slot

  // point lamp images
  public InstanceImage[] pointLamps;
  
  public InstanceImage[] spareImages;
  public InstanceImage[] barImages;	// doubling cube icon
  public InstanceImage[] pointFaceImages;
  public InstanceImage[] pointBackImages;
  public InstanceImage[] barBackImages;
  
  /**
   * A one-element array that stays empty until createTemplates fills it. The constructor attaches
   * the mouse listener only after that.
   */
  public InstanceImage[] rollButton;
  /** The mouse handler's names for pointStones, checkerImages and pointLamps. */
  public InstanceImage[] slots, checkers, markers;
  public InstanceLabel hintLabel=null;
  
  /**
   * Indexed [player][variant], where player 0 is white and 1 is black. refreshBoard uses variant 2
   * for marked stones, and updateCheckerIcon uses variant 1 when its flag is true.
   */
  public ImageIcon[][] stone2DIcons;
  public ImageIcon[][] stoneSideIcons;
  /**
   * Indexed [colour][face - 1], with colour 0 white and 1 black, so a rolled 4 uses index 3.
   */
  public ImageIcon[][] diceIcons;
  /**
   * Indexed directly by gameController.cubeOwner in updateCube.
   */
  ImageIcon[] cubeIcons;
  public ImageIcon[][] diceAnimIcons;
  /**
   * Index 0 is the normal roll-button icon and index 1 the hover icon.
   */
  ImageIcon[] dropDiceIcons;
  public BoardPiecesLayout piecesLayout=null;
  BackgammonPanel game;
  
  public BoardView(BackgammonPanel main, SkinFrame frame, int skinIndex) {
    byte index1;
    InstanceImage[] images = new InstanceImage[6];
    
    game = main;
    // layout of board
    layoutData = new BoardGeometry();
    
    layoutData.layout(true);

    imageSlicer = new ImageCropper();

    moveHighlights = new InstanceImage[2];

    bearOffSlots = new InstanceImage[4];

    // 15 whites and 15 blacks
    checkerImages = new InstanceImage[30];

    pointFaceImages = new InstanceImage[13];
    pointBackImages = new InstanceImage[13];

    barBackImages = new InstanceImage[2];
    spareImages = new InstanceImage[2];

    //24 point, 2 bar, 2 spots
    pointStones = new InstanceImage[28];

    barImages = new InstanceImage[2];

    boardImage = new InstanceImage[1];
    messageFrame = new InstanceImage[1];

    rollButton = new InstanceImage[1];
    pointLamps = new InstanceImage[4];
    // These names are aliases of the same array objects, not copies, so a write through either
    // name is seen through both. Assigning a new array to one field would break the link.
    slots = pointStones;
    checkers = checkerImages;
    markers = pointLamps;

    stone2DIcons = new ImageIcon[2][3];
    stoneSideIcons = new ImageIcon[2][3];

    diceIcons = new ImageIcon[2][6];
    cubeIcons = new ImageIcon[6];
    diceAnimIcons = new ImageIcon[2][7];
    dropDiceIcons = new ImageIcon[2];
    
    // Skin components are found by the name "PLBACKGAMMONCLNT.<part>.<skinIndex>". createTemplates
    // copies the icons of the board and message-frame images, so these two lookups must come
    // first.
    boardImage[0] = (InstanceImage) frame.getSkinContentPane()
    .findComponent("PLBACKGAMMONCLNT.Board." + skinIndex, InstanceImage.class);
    
    // messageFrame
    messageFrame[0] = (InstanceImage) frame
    .getSkinContentPane()
    .findComponent("PLBACKGAMMONCLNT.MessageFrame." + skinIndex, InstanceImage.class);
    
    // stone 2D
    images[0] = (InstanceImage) frame
    .getSkinContentPane()
    .findComponent("PLBACKGAMMONCLNT.Stone2D." + skinIndex, InstanceImage.class);

    // Both colours are interleaved on one six-tile strip: tile = variant * 2 + player. For
    // example, tile 3 is player 1, variant 1.
    stone2DIcons[0][0] = imageSlicer.cropTile(game.skinApi, images[0], 0, 6);
    stone2DIcons[1][0] = imageSlicer.cropTile(game.skinApi, images[0], 1, 6);
    stone2DIcons[0][1] = imageSlicer.cropTile(game.skinApi, images[0], 2, 6);
    stone2DIcons[1][1] = imageSlicer.cropTile(game.skinApi, images[0], 3, 6);
    stone2DIcons[0][2] = imageSlicer.cropTile(game.skinApi, images[0], 4, 6);
    stone2DIcons[1][2] = imageSlicer.cropTile(game.skinApi, images[0], 5, 6);

    // stone side icon
    images[0] = (InstanceImage) frame
    .getSkinContentPane()
    .findComponent("PLBACKGAMMONCLNT.StoneSideStrip." + skinIndex, InstanceImage.class);
    stoneSideIcons[0][0] = imageSlicer.cropTile(game.skinApi, images[0], 0, 6);
    stoneSideIcons[1][0] = imageSlicer.cropTile(game.skinApi, images[0], 1, 6);
    stoneSideIcons[0][1] = imageSlicer.cropTile(game.skinApi, images[0], 2, 6);
    stoneSideIcons[1][1] = imageSlicer.cropTile(game.skinApi, images[0], 3, 6);
    stoneSideIcons[0][2] = imageSlicer.cropTile(game.skinApi, images[0], 4, 6);
    stoneSideIcons[1][2] = imageSlicer.cropTile(game.skinApi, images[0], 5, 6);

    // dice 0=white, 1=black, 0-5 = 1-6
    images[0] = (InstanceImage) frame
    .getSkinContentPane()
    .findComponent("PLBACKGAMMONCLNT.DiceStripWhite." + skinIndex, InstanceImage.class);
    for (index1 = 0; index1 < 6; ++index1) {
      diceIcons[0][index1] = imageSlicer.cropTile(game.skinApi, images[0], index1, 6);
    }

    // dice animate
    images[0] = (InstanceImage) frame
    .getSkinContentPane()
    .findComponent("PLBACKGAMMONCLNT.DiceAnimateBlack." + skinIndex, InstanceImage.class);
    // The black animation strip goes into row 1 and the white one into row 0, matching the colour
    // order of diceIcons.
    for (index1 = 0; index1 < 7; ++index1) {
      diceAnimIcons[1][index1] = imageSlicer.cropTile(game.skinApi, images[0], index1, 7);
    }
    
    images[0] = (InstanceImage) frame
    .getSkinContentPane()
    .findComponent("PLBACKGAMMONCLNT.DiceAnimateWhite." + skinIndex, InstanceImage.class);
    for (index1 = 0; index1 < 7; ++index1) {
      diceAnimIcons[0][index1] = imageSlicer.cropTile(game.skinApi, images[0], index1, 7);
    }

    // cube icons
    images[0] = (InstanceImage) frame
    .getSkinContentPane()
    .findComponent("PLBACKGAMMONCLNT.CubeStrip." + skinIndex, InstanceImage.class);
    for (index1 = 0; index1 < 6; ++index1) {
      cubeIcons[index1] = imageSlicer.cropTile(game.skinApi, images[0], index1, 6);
    }

    // black dice
    images[0] = (InstanceImage) frame
    .getSkinContentPane()
    .findComponent("PLBACKGAMMONCLNT.DiceStripBlack." + skinIndex, InstanceImage.class);
    for (index1 = 0; index1 < 6; ++index1) {
      diceIcons[1][index1] = imageSlicer.cropTile(game.skinApi, images[0], index1, 6);
    }

    // roll button icons: normal and hover
    images[0] = (InstanceImage) frame
    .getSkinContentPane()
    .findComponent("PLBACKGAMMONCLNT.DropDiceStrip." + skinIndex, InstanceImage.class);
    dropDiceIcons[0] = imageSlicer.cropTile(game.skinApi, images[0], 0, 2);
    dropDiceIcons[1] = imageSlicer.cropTile(game.skinApi, images[0], 1, 2);


    // get Skin Components
    // point lamps
    pointLamps[0] = (InstanceImage) frame
    .getSkinContentPane()
    .findComponent("PLBACKGAMMONCLNT.PointLampTo." + skinIndex, InstanceImage.class);

    // Lamp slots are not filled in lookup order: 0 is To, 1 is Dest, 2 is From and 3 is Back.
    // updatePointStones shows slot 2 on marked points and slot 0 on other reachable ones.
    pointLamps[2] = (InstanceImage) frame
    .getSkinContentPane()
    .findComponent("PLBACKGAMMONCLNT.PointLampFrom." + skinIndex, InstanceImage.class);

    pointLamps[1] = (InstanceImage) frame
    .getSkinContentPane()
    .findComponent("PLBACKGAMMONCLNT.PointLampDest." + skinIndex, InstanceImage.class);
    
    // backgammon pointLampBack
    pointLamps[3] = (InstanceImage) frame
    .getSkinContentPane()
    .findComponent("PLBACKGAMMONCLNT.PointLampBack." + skinIndex, InstanceImage.class);
    
    // layout panel
    piecesLayout = new BoardPiecesLayout();
    game.overlayPanel.setLayout(piecesLayout);

    // This must run before the listener below, because it creates rollButton[0]. Without it,
    // addMouseListener would be called on null.
    createTemplates();
    game.installBoardListeners();
    rollButton[0].addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        onRollClick();
      }
      
      public void mouseEntered(MouseEvent e) {
        showHoverIcon(e);
      }
      
      public void mouseExited(MouseEvent e) {
        restoreIcon(e);
      }
    });
  }
  
  /**
   * Picks which pair of countdowns to start. On the local player's turn it uses 2 and 3, otherwise
   * 0 and 1. It also hides and disables the button, so a second click cannot start them again.
   */
  public void onRollClick() {
    int district;
    int unit;

    if (game.gameController.isMyTurn()) {
      district = 2;
      unit = 3;
    } else {
      district = 0;
      unit = 1;
    }
    
    rollButton[0].setEnabled(false);
    rollButton[0].setVisible(false);
    // While a roll is pending, only the first countdown of the pair is set. A computer opponent in
    // a game that is not read-only also gets countdown 0 with mode 2. Otherwise both countdowns of
    // the pair are set, with modes 1 and 0.
    if (game.gameController.rollPending){
      game.setCountdown((byte) district, 15, (byte) 1);
      if (!game.readOnly && game.gameController.isPcOpponent){
        game.setCountdown((byte) 0, 15, (byte) 2);
      }
    }
    else{
      game.setCountdown((byte) district, 15, (byte) 1);
      game.setCountdown((byte) unit, 15, (byte) 0);
    }

  }
  
  /**
   * A disabled button is skipped, so after onRollClick disables it, mouse movement cannot swap its
   * icon. The cast holds because this listener is attached only to rollButton[0].
   */
  public void showHoverIcon(MouseEvent e) {
    if (!e.getComponent().isEnabled()) {
      return;
    }
    
    ((InstanceImage) e.getComponent()).setIcon(dropDiceIcons[1]);
  }
  
  public void restoreIcon(MouseEvent e) {
    if (!e.getComponent().isEnabled()) {
      return;
    }
    ((InstanceImage) e.getComponent()).setIcon(dropDiceIcons[0]);
  }
    
  /**
   * Writes "x,y,size" into a dice slot's name. The position comes from barPositions[slotIndex],
   * and the size comes from cubePositions indexed by activeDice, a move status from
   * updateDiceDisplay. activeDice must therefore be a valid cubePositions index.
   */
  public void setSlotName(int slotIndex, byte activeDice) {
    String name;

    name = Integer.toString(layoutData.barPositions[slotIndex][0]) + ","+ Integer.toString(layoutData.barPositions[slotIndex][1]) + "," + Integer.toString(layoutData.cubePositions[activeDice]);
    bearOffSlots[slotIndex].setName(name);
  }

  /**
   * Creates every overlay component and gives most of them position names. Checkers get no name
   * here; refreshBoard assigns them. resetSlotNames rewrites the same names this method sets, so
   * the two must be kept in step.
   */
  public void createTemplates() {
    byte index;

    moveHighlights[0] = game.skinApi
    .getUtility().createTemplateImage();
    moveHighlights[1] = game.skinApi
    .getUtility().createTemplateImage();
    moveHighlights[0].setVisible(false);
    moveHighlights[1].setVisible(false);

    game.overlayPanel.add(moveHighlights[0], null);
    game.overlayPanel.add(moveHighlights[1], null);

    // make hint from generic frame
    hintLabel = game.skinApi.getUtility().createTemplateLabel();
    hintImage = game.skinApi.getUtility().createTemplateImage();
    // The hint panel reuses the message-frame icon found in the constructor and holds the hint
    // label as a child.
    hintImage.setIcon(messageFrame[0].getIcon());
    hintImage.add(hintLabel);
    // component names carry their bounds as x,y,width,height
    hintImage.setName(Integer.toString(210)
    + "," + Integer.toString(229)
    + "," + Integer.toString(220)
    + "," + Integer.toString(73));
    game.overlayPanel.add(hintImage, null);
    hintImage.setVisible(false);

    rollButton[0] = game.skinApi
    .getUtility().createTemplateImage();
    game.overlayPanel.add(rollButton[0], null);
    rollButton[0].setName(Integer.toString(506) + ","
    + Integer.toString(241) + ","
    + Integer.toString(100) + ","
    + Integer.toString(47));

    // All four dice slots start with the size taken from cubePositions[0]; setSlotName later swaps
    // it by move status.
    for (index = 0; index < 4; ++index) {
      bearOffSlots[index] = game.skinApi
      .getUtility().createTemplateImage();
      game.overlayPanel.add(bearOffSlots[index], null);
      bearOffSlots[index]
                   .setName(Integer
                                       .toString(layoutData.barPositions[index][0])
                                       + ","
                                       + Integer
                                                           .toString(layoutData.barPositions[index][1])
                                                           + "," + Integer.toString(layoutData.cubePositions[0]));
    }

    // Checkers stay unnamed and therefore inert until refreshBoard runs: updateCheckerIcon returns
    // early on a null name, and findCheckerIndex skips it.
    for (index = 0; index < 30; ++index) {
      checkerImages[index] = game.skinApi
      .getUtility().createTemplateImage();
      game.overlayPanel.add(checkerImages[index], null);
    }

    for (index = 0; index < 28; ++index) {
      pointStones[index] = game.skinApi
      .getUtility().createTemplateImage();
      game.overlayPanel.add(pointStones[index], null);
      pointStones[index]
                   .setName(Integer
                                       .toString(layoutData.pieceCoordinates[index][0])
                                       + ","
                                       + Integer
                                                           .toString(layoutData.pieceCoordinates[index][1])
                                                           + "," + Integer.toString(12));
    }

    for (index = 0; index < 2; ++index) {
      spareImages[index] = game.skinApi
      .getUtility().createTemplateImage();
      game.overlayPanel.add(spareImages[index], null);
    }

    // doubling cube spots
    for (index = 0; index < 2; ++index) {
      barImages[index] = game.skinApi
      .getUtility().createTemplateImage();
      game.overlayPanel.add(barImages[index], null);
      barImages[index]
                .setName(Integer
                                    .toString(layoutData.dicePositions[index][0])
                                    + ","
                                    + Integer
                                                        .toString(layoutData.dicePositions[index][1])
                                                        + "," + Integer.toString(41));
    }

    // In Swing, a component added earlier to a container is painted above ones added later. Adding
    // the board canvas last keeps it behind every piece, lamp and die.
    boardCanvas = game.skinApi.getUtility()
    .createTemplateImage();
    boardCanvas.setIcon(boardImage[0].getIcon());
    game.overlayPanel.add(boardCanvas, null);
    boardCanvas.setVisible(true);
  }

  // iterate over points and hide them
  public void hidePointStones() {
    int point;

    for (point = 0; point < 28; ++point) {
      pointStones[point].setVisible(false);
    }
  }

  //iterate over points and show
  public void updatePointStones() {
    byte point;

    for (point = 0; point < 28; ++point) {
      // Reads moveLogic.reachable and moveLogic.marked for all 28 slots. These flags must be
      // current before this runs; updateCheckerIcon calls countPossible first for that reason.
      if (game.gameController.moveLogic.reachable[point]) {
        if (game.gameController.moveLogic.marked[point]) {
          game.boardView.pointStones[point]
                          .setIcon(game.boardView.pointLamps[2].getIcon());
        } else {
          game.boardView.pointStones[point]
                          .setIcon(game.boardView.pointLamps[0].getIcon());
        }
        pointStones[point].setVisible(true);
      }
      // hide unoccupied points
      else {
        pointStones[point].setVisible(false);
      }
    }
  }

  // display move on board
  public void updateCheckerIcon(boolean image, byte index2) {
    int scan_type;
    byte slotIndex;
    byte player;
    String name = null;

    // Indexes outside 0-29 are ignored rather than thrown. A null name means the checker was never
    // placed by refreshBoard, or was cleared by resetSlotNames.
    if ((index2 < 0) || (index2 >= 30)) {
      return;
    }

    name = checkerImages[index2].getName();
    if (name == null) {
      return;
    }

    // icon variant; 2 marks a move destination (name ends with ",m")
    if (image) {
      scan_type = 1;
    } else {
      scan_type = 0;

      if (name.length() > 18) {
        scan_type = 2;
      }
    }

    player = game.parseSlotOwner(name);
    // Continues only when the checker belongs to the side to move: white's turn with owner 0, or
    // black's turn with any other owner. The opponent's stones keep their icons.
    boolean doOpp = (game.gameController.isWhiteTurn() && (player == 0))
    || (!game.gameController.isWhiteTurn() && (player != 0));

    if (doOpp == false) {
      return;
    }

    slotIndex = game.parseSlotType(name);

    // slots 24 and 26 use side-view stones
    if ((slotIndex == 24)
      || (slotIndex == 26)) {
      // Slots 24 and 26 draw side-view stones, the same choice refreshBoard makes, so both methods
      // pick the same strip for a given slot.
      checkerImages[index2].setIcon(stoneSideIcons[player][scan_type]);
    } else {
      checkerImages[index2].setIcon(stone2DIcons[player][scan_type]);
    }

    // Recomputes move options from this checker's slot. This runs before updatePointStones, which
    // reads the reachable and marked flags to show the lamps. When the flag is false, all lamps
    // are hidden instead.
    game.gameController.moveLogic.countPossible(game.gameController.isWhiteTurn(), slotIndex);

    if (image) {
      updatePointStones();
    } else {
      hidePointStones();
    }
  }

  /**
   * On the first call, gives every point marker the To-lamp icon and hides it. Every call clears
   * the board's dice and hides all four dice slots.
   */
  public void reset() {
    byte index;

    // set icons and init for 2D
    if (!initialized) {
      for (index = 0; index < 28; ++index) {
        pointStones[index].setIcon(pointLamps[0].getIcon());
        pointStones[index].setVisible(false);
      }
      initialized = true;
    }
    game.gameController.board.clearDice();

    for (index = 0; index < 4; ++index) {
      bearOffSlots[index].setVisible(false);
    }
  }

  /**
   * A negative cubeOwner hides both cube spots. Otherwise exactly one spot is shown: spot 0 when
   * blackOwnsCube, spot 1 when not. cubeOwner doubles as the icon index, so it must be 0-5 here.
   */
  public void updateCube() {
    if (game.gameController.cubeOwner < 0) {
      barImages[0].setVisible(false);
      barImages[1].setVisible(false);
      return;
    }

    if (game.gameController.blackOwnsCube) {
      barImages[0].setVisible(true);
      barImages[1].setVisible(false);
      barImages[0].setIcon(cubeIcons[game.gameController.cubeOwner]);
    } else {
      barImages[0].setVisible(false);
      barImages[1].setVisible(true);
      barImages[1].setIcon(cubeIcons[game.gameController.cubeOwner]);
    }
  }

  // shows the rolled dice in their slots
  public void updateDiceDisplay() {
    byte index1;
    byte index2;
    byte diceDarkState;
    byte diceLightState;

    // When dice are entered, each side shows one die: black's face from pipCounts[1][0] in slot 0,
    // and white's from pipCounts[0][0] in slot 2. A face of 0 leaves that slot unchanged.
    if (game.gameController.board.diceEntered) {
      index1 = game.gameController.board.pipCounts[1][0]; // black
      if (index1 > 0) {
        setSlotName(0, (byte) 0);
        bearOffSlots[0]
                                .setIcon(diceIcons[1][index1 - 1]);
        bearOffSlots[0].setVisible(true);
      }

      index2 = game.gameController.board.pipCounts[0][0]; // white
      if (index2 > 0) {
        setSlotName(2, (byte) 0);
        bearOffSlots[2]
                               .setIcon(diceIcons[0][index2 - 1]);
        bearOffSlots[2].setVisible(true);
      }
    } else {
      // Otherwise both dice belong to moveList.player. Their faces are points[0] and points[1],
      // and each die's move status selects its slot name's size. Player 1 uses slots 0-1 with
      // black icons; any other value uses slots 2-3 with white icons. The other pair is always
      // hidden.
      index1 = game.gameController.board.moveList.points[0];
      index2 = game.gameController.board.moveList.points[1];
      diceDarkState = game.gameController.board.moveList.getMoveStatus((byte) 0);
      diceLightState = game.gameController.board.moveList.getMoveStatus((byte) 1);

      // update slot dice images
      if (game.gameController.board.moveList.player == 1) {
        bearOffSlots[2].setVisible(false);
        bearOffSlots[3].setVisible(false);

        // Both faces must be above zero to show either die. For example, if player 1 rolls 3 and
        // 5, slot 0 gets diceIcons[1][2] and slot 1 gets diceIcons[1][4]; a 0 on either die hides
        // both.
        if ((index1 > 0) && (index2 > 0)) // if dice rolled
        {
          bearOffSlots[0].setVisible(false);
          bearOffSlots[1].setVisible(false);
          // update slot names
          setSlotName(0, diceDarkState);
          setSlotName(1, diceLightState);
          bearOffSlots[0].setIcon(diceIcons[1][index1 - 1]);
          bearOffSlots[1].setIcon(diceIcons[1][index2 - 1]);
          bearOffSlots[0].setVisible(true);
          bearOffSlots[1].setVisible(true);
        } else {
          bearOffSlots[0].setVisible(false);
          bearOffSlots[1].setVisible(false);
        }
      } else {
        bearOffSlots[0].setVisible(false);
        bearOffSlots[1].setVisible(false);

        if ((index1 > 0) && (index2 > 0)) // if dice rolled
        {
          bearOffSlots[2].setVisible(false);
          bearOffSlots[3].setVisible(false);
          // update slot names
          setSlotName(2, diceDarkState);
          setSlotName(3, diceLightState);
          bearOffSlots[2].setIcon(diceIcons[0][index1 - 1]);
          bearOffSlots[3].setIcon(diceIcons[0][index2 - 1]);
          bearOffSlots[2].setVisible(true);
          bearOffSlots[3].setVisible(true);
        } else {
          bearOffSlots[2].setVisible(false);
          bearOffSlots[3].setVisible(false);
        }
      }
    }
  }

  void hideDiceSlots() {
    bearOffSlots[0].setVisible(false);
    bearOffSlots[1].setVisible(false);
    bearOffSlots[2].setVisible(false);
    bearOffSlots[3].setVisible(false);
  }

  // show/ hide wall stones base on layout data 
  public void refreshBoard(boolean normalMode,
      boolean usePointInit,
      boolean black,
      boolean realtime) {
    int yoffset;
    byte layer;
    byte offset;
    byte checkerCount; // case's count
    byte player;
    int piece = 0; // stone index
    String name;
    int fig; // current point
    int wallIndex = 0;
    int initialRight = 0;
    int initialLeft = 0;
    // Clears the game's selected point before rebuilding, so the selection does not carry over to
    // the new layout.
    game.selectedPoint = -1;

    // At game end the winning side's stones use variant 2: black sets the base layer for owner 1,
    // otherwise for owner 0. The sound depends on normalMode and on whether black is true on the
    // local player's turn.
    if (usePointInit || normalMode) {
      if (black) {
        initialLeft = 2;
      } else {
        initialRight = 2;
      }

      // The local player hears the win sound when `black` names the local side; otherwise a
      // finished game plays the lose sound and a finished match the game-over sound.
      if (normalMode) {
        if (black && game.gameController.isMyTurn()) {
          game.gameController.soundPlayer.playWin();
        } else {
          game.gameController.soundPlayer.playLose();
        }
      } else {
        if (black && game.gameController.isMyTurn()) {
          game.gameController.soundPlayer.playWin();
        } else {
          game.gameController.soundPlayer.playGameOver();
        }
      }
    }

    // iterate over points and set stones 
    for (fig = 0; fig < 28; ++fig) {
      checkerCount = game.gameController.board.points[fig].count;
      if (checkerCount > 0) {
        if (game.gameController.board.points[fig].owner == 1) // black
        {
          player = 1;
        } else {
          player = 0;
        }

        // stack spacing shrinks when more than five stones
        if (checkerCount <= 5) {
          // Up to five stones are spaced 44 pixels apart. Larger stacks share 220 pixels, so 8
          // stones are spaced 27 apart and 15 stones 14 apart.
          offset = 44;
        } else {
          offset = (byte) ((44 * 5) / checkerCount);
        }

        for (piece = 0; piece < checkerCount; ++piece) {
          if ((fig == 24) || (fig == 26)) // side-view stack
          {
            // Side-view slots 24 and 26 stack thin 48x13 stones every 13 pixels. The other points
            // use 46x46 stones. The offset is multiplied by pointDirections[fig].
            yoffset = 13 * layoutData.pointDirections[fig] * piece;
            name = Integer.toString(layoutData.pointPositions[fig][0]) + ","
            + Integer.toString(yoffset + layoutData.pointPositions[fig][1]) + ","
            + Integer.toString(48)+ "," + Integer.toString(13) + "," + Integer.toString(fig) + "," + Integer.toString(player);

            // mark stones above the base count
            if ((game.gameController.board.points[fig].moveMarks + piece) >= checkerCount) {
              name = name + ",m";
            }
            checkerImages[wallIndex].setName(name);
          } else {
            yoffset = offset * layoutData.pointDirections[fig] * piece;
            name = Integer.toString(layoutData.pointPositions[fig][0]) + ","
            + Integer.toString(yoffset + layoutData.pointPositions[fig][1]) + ","
            + Integer.toString(46)+ "," + Integer.toString(46)
            + "," + Integer.toString(fig) + ","	+ Integer.toString(player);

            // mark stones above the base count
            if ((game.gameController.board.points[fig].moveMarks + piece) >= checkerCount) {
              name = name + ",m";
            }
            checkerImages[wallIndex].setName(name);
          }
          // The last moveMarks stones of a stack are marked: they get ",m" in the name and variant
          // 2. For example, with 4 stones and 1 mark, only piece 3 qualifies, since 1 + 3 >= 4.
          if ((game.gameController.board.points[fig].moveMarks + piece) >= checkerCount) {
            layer = 2;
          } else if (player == 1) {
            layer = (byte) initialLeft;
          }
          else {
            layer = (byte) initialRight;
          }

          if ((fig == 24) || (fig == 26))
          {
            // wallIndex runs across all points, so checker components are handed out in point
            // order. The total number of stones on the board must not exceed 30. Checkers beyond
            // the last one used are not hidden here.
            checkerImages[wallIndex++]
                                  .setIcon(stoneSideIcons[player][layer]);
          } else{
            checkerImages[wallIndex++].setIcon(stone2DIcons[player][layer]);
          }
          
          checkerImages[wallIndex-1].setVisible(true);

          if (realtime) {
            checkerImages[wallIndex-1].updateUI();
          }
        }
      }
    }

    // Putting the literal first means a null statusText counts as non-empty and sets needsRedraw
    // instead of throwing.
    if (!"".equals(game.gameController.statusText)) {
      game.needsRedraw = true;
    } else {
      game.needsRedraw = false;
    }
  }

  /**
   * Visibility and the enabled state always change together. The icon is reset to the normal
   * image, so a hover icon left from a previous show does not remain.
   */
  public void setRollEnabled(boolean enabled) {
    rollButton[0].setVisible(enabled);
    rollButton[0].setEnabled(enabled);
    rollButton[0].setIcon(dropDiceIcons[0]);	
  }
  
  /**
   * Both coordinates use the width ratio, which keeps the board's aspect. For example, a 350-pixel
   * canvas gives 0.5, so a layout position of (400,100) maps to (200,50).
   */
  public Point getPointLocation(byte pointIndex) {
      Point centerPoint = new Point();
      double widthScale = (double) boardCanvas.getSize().width / 700;
      centerPoint.x = (int)(layoutData.pointPositions[pointIndex][0] * widthScale);
      centerPoint.y = (int)(layoutData.pointPositions[pointIndex][1] * widthScale);
      return centerPoint;
}
  
  /**
   * The gap is one thirtieth of the canvas height, negative for points above 11, and negated again
   * when it is not the local turn and the view is not read-only. For example, a 600-pixel-high
   * canvas gives 20 for point 5 and -20 for point 15, with the signs flipped in that case.
   */
  public int getStackOffset(byte pointIndex) {
      Point wallPosition = new Point();
      Dimension boardSize = boardCanvas.getSize();
      double widthScale = (double) boardSize.width / 700;
      int stoneGap = boardSize.height / 30;
      int stackGap = pointIndex > 11? -stoneGap: stoneGap;
      boolean isInverted = !game.gameController.isMyTurn() && !game.readOnly;
      if (isInverted) {
              stackGap = -stackGap;
      }
      return stackGap;
}
  
  /**
   * The position comes from the checker's name via parsePoint, so the checker must have been
   * placed by refreshBoard. It is then scaled by width / 700, as in getPointLocation.
   */
  public Point getCheckerLocation(byte checkerIndex) {
      String rectData = checkerImages[checkerIndex].getName();
      Point centerPoint = game.parsePoint(rectData);
      Dimension boardSize = boardCanvas.getSize();
      double widthScale = (double) boardSize.width / 700;
      centerPoint.x = (int) (centerPoint.x * widthScale);
      centerPoint.y = (int) (centerPoint.y * widthScale);
      return centerPoint;
}
  
  /**
   * Scans all 30 checkers and keeps the last match, so it returns the highest index on that point,
   * or -1 when none is there. Unnamed checkers are skipped.
   */
  public byte findCheckerIndex(byte pointIndex) {
      byte foundIndex = -1;
      for (byte i = 0; i < 30; i++) {
              String rectData = checkerImages[i].getName();
              if (rectData != null && game.parseSlotType(rectData) == pointIndex) {
                      foundIndex = i;
              }
      }
      return foundIndex;
}
  
  public void resetSlotNames() {
    String name;

    // Match type 3 keeps only checkers 0-5. The rest are hidden and their names cleared, which
    // makes updateCheckerIcon and findCheckerIndex ignore them.
    if (game.gameController.matchType == 3) {
      for (byte index = 6; index < 30; ++index) {
        checkerImages[index].setVisible(false);
        checkerImages[index].setName(null);
      }
    }

    // Restores the dice-slot, cube-spot and point-marker names to the values createTemplates first
    // set, undoing the size changes made by setSlotName.
    for (int index = 0; index < 4; ++index) {
      name = Integer.toString(layoutData.barPositions[index][0]) + ","+ Integer.toString(layoutData.barPositions[index][1]) + "," + Integer.toString(layoutData.cubePositions[0]);
      bearOffSlots[index].setName(name);
    }

    for (int i = 0; i < 2; i++) {
      name = Integer.toString(layoutData.dicePositions[i][0]) + ","+ Integer.toString(layoutData.dicePositions[i][1]) + "," + Integer.toString(41);
      barImages[i].setName(name);
    }

    for (int index = 0; index < 28; ++index) {
      name = Integer.toString(layoutData.pieceCoordinates[index][0]) + ","+ Integer.toString(layoutData.pieceCoordinates[index][1]) + "," + Integer.toString(12);
      pointStones[index].setName(name);
    }
  }
  
}
