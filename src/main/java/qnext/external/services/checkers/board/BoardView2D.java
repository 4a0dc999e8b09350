/*
 * Builds and repaints the 2D checkers board for one board number of a skin frame. The constructor
 * crops square and piece icons out of skin images found by name and keeps the eight border images.
 * buildBoard must run after it: it adds the turn indicator, squares, piece overlays and edge
 * markers to the game's board holder. updateBoard and updateSquare then read pieces from the
 * game's move history and swap icons on the existing components, while refreshSquareIcons and
 * isDarkSquare share the same icon tables and shading rule.
 */
package qnext.external.services.checkers.board;

import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.SkinFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.lang.ref.WeakReference;

import javax.swing.ImageIcon;

import qnext.external.services.checkers.CheckersView;
import qnext.external.services.chess.layout2dA.Board8x8Layout2D;

public class BoardView2D {

  /**
   * Fixed size in pixels given to each square-number label on dark squares.
   */
  public static final int LABEL_WIDTH = 20;
  public static final int LABEL_HEIGHT = 15;

  ImageCropper slicer;
  public InstanceImage[] turnIndicators; // TURN INDICATOR
  public InstanceImage[][] squares; // SQUARES
  public InstanceImage[][] pieces; // PIECES
  InstanceImage[] edgeMarkers; // EDGE MARKERS
  InstanceImage[] borderImages;
  /**
   * Indexed as [side][state][kind], where side 0 is used for negative piece values, kind 0 is cut
   * from the pawn image and kind 1 from the king image, and state is 0, 1 or 2.
   */
  public ImageIcon [][][] pieceIcons; // ICONS
  /**
   * Indexed as [state][shade], where shade 1 is a square for which isDarkSquare is true; only
   * states 0 and 1 are filled.
   */
  ImageIcon[][] squareIcons; // ICONS
  InstanceLabel[][] coordinateLabels;

  public Board8x8Layout2D layout = null;

  CheckersView game;

  /**
   * The named skin components must exist for this board number, because their images are cropped
   * or read straight away.
   */
  public BoardView2D(CheckersView game, SkinFrame frame, int boardNo, boolean isTB)
  {
    this.game = game;
    slicer = new ImageCropper();
    new WeakReference<>(slicer);
    squareIcons = new ImageIcon[3][2];
    new WeakReference<>(squareIcons);
    coordinateLabels = new InstanceLabel[8][8];
    new WeakReference<>(coordinateLabels);
    turnIndicators = new InstanceImage[2];
    new WeakReference<>(turnIndicators);
    squares = new InstanceImage[8][8];
    new WeakReference<>(squares);
    pieces = new InstanceImage[8][8];
    new WeakReference<>(pieces);
    edgeMarkers = new InstanceImage [8];
    new WeakReference<>(edgeMarkers);
    borderImages = new InstanceImage [8];
    new WeakReference<>(borderImages);
    pieceIcons = new ImageIcon[2][3][2];
    new WeakReference<>(pieceIcons);
    // Scratch pair of source images that is reused: slot 0 first holds the square background, then
    // the pawn image.
    InstanceImage[] instanceImages = new InstanceImage[2];
    new WeakReference<>(instanceImages);
    InstanceImage backgroundImage 
      = (InstanceImage)frame.getSkinContentPane().findComponent
      ("PLCHECKCLNT.Squares2D." + boardNo, InstanceImage.class);
    instanceImages[0] = backgroundImage;
    new WeakReference<>(instanceImages[0]);
    // Only the unselected pair depends on isTB, using crop indices 4 and 5 instead of 0 and 1; the
    // selected pair always comes from 2 and 3.
    if (isTB) {
      squareIcons[0][0] 
        = slicer.cropSquare(game.skinApi, backgroundImage, 4);
      squareIcons[0][1] 
        = slicer.cropSquare(game.skinApi, backgroundImage, 5);
    } else {
      squareIcons[0][0] 
        = slicer.cropSquare(game.skinApi, backgroundImage, 0);
      squareIcons[0][1] 
        = slicer.cropSquare(game.skinApi, backgroundImage, 1);
    }
    squareIcons[1][0] 
      = slicer.cropSquare(game.skinApi, backgroundImage, 2);
    squareIcons[1][1] 
      = slicer.cropSquare(game.skinApi, backgroundImage, 3);

    // Stored clockwise from the top-left corner, and buildBoard copies them into edgeMarkers in
    // this same order.
    borderImages[0] 
        = (InstanceImage)frame.getSkinContentPane().findComponent
        ("PLCHECKCLNT.BoardLTCorner." + boardNo, InstanceImage.class); 
    borderImages[1] 
        = (InstanceImage)frame.getSkinContentPane().findComponent
        ("PLCHECKCLNT.BoardTop." + boardNo, InstanceImage.class); 
    borderImages[2] 
        = (InstanceImage)frame.getSkinContentPane().findComponent
        ("PLCHECKCLNT.BoardRTCorner." + boardNo, InstanceImage.class); 
    borderImages[3] 
        = (InstanceImage)frame.getSkinContentPane().findComponent
        ("PLCHECKCLNT.BoardRight." + boardNo, InstanceImage.class); 
    borderImages[4] 
        = (InstanceImage)frame.getSkinContentPane().findComponent
        ("PLCHECKCLNT.BoardRBCorner." + boardNo, InstanceImage.class); 
    borderImages[5] 
        = (InstanceImage)frame.getSkinContentPane().findComponent
        ("PLCHECKCLNT.BoardButtom." + boardNo, InstanceImage.class); 
    borderImages[6] 
        = (InstanceImage)frame.getSkinContentPane().findComponent
        ("PLCHECKCLNT.BoardLBCorner." + boardNo, InstanceImage.class); 
    borderImages[7] 
        = (InstanceImage)frame.getSkinContentPane().findComponent
        ("PLCHECKCLNT.BoardLeft." + boardNo, InstanceImage.class); 


    // pieces..
    InstanceImage pawnImage = (InstanceImage)frame.getSkinContentPane().findComponent
      ("PLCHECKCLNT.Pawn2D." + boardNo, InstanceImage.class); 
    InstanceImage kingImage = (InstanceImage)frame.getSkinContentPane().findComponent
      ("PLCHECKCLNT.King2D." + boardNo, InstanceImage.class); 
    instanceImages[0] = pawnImage;
    instanceImages[1] = kingImage;
    // Each crop index is 2 * state + side, so for the king image (j = 1) pieceIcons[1][2][1] comes
    // from index 5.
    for (int j = 0; j < 2; j++) {
      pieceIcons[0][0][j] 
        = slicer.cropSquare(game.skinApi, instanceImages[j], 0);
      pieceIcons[1][0][j] 
        = slicer.cropSquare(game.skinApi, instanceImages[j], 1);
      pieceIcons[0][1][j] 
        = slicer.cropSquare(game.skinApi, instanceImages[j], 2);
      pieceIcons[1][1][j] 
        = slicer.cropSquare(game.skinApi, instanceImages[j], 3);
      pieceIcons[0][2][j] 
        = slicer.cropSquare(game.skinApi, instanceImages[j], 4);
      pieceIcons[1][2][j] 
        = slicer.cropSquare(game.skinApi, instanceImages[j], 5);
    }
    layout = new Board8x8Layout2D();
    new WeakReference<>(layout);
  }

  public void buildBoard() 
  {
    // Components are added in a fixed order: the turn indicator, 64 squares row by row, 64 piece
    // overlays, then 8 edge markers.
    game.boardHolder.setLayout(layout);
    turnIndicators[0] = game.skinApi.getUtility().createTemplateImage();
    new WeakReference<>(turnIndicators[0]);
    turnIndicators[0].setVisible(false);
    // The indicator is hidden, and its name records "b" when a draw is proposed, otherwise "w".
    if (game.drawProposed) turnIndicators[0].setName("b");
    else turnIndicators[0].setName("w");
    game.boardHolder.add(turnIndicators[0], null);
    for (int y = 0; y < 8; y++) {
      for (int x = 0; x < 8; x++) {
        // Create SQUARE image.
        squares[x][y] = game.skinApi.getUtility().createTemplateImage();
        new WeakReference<>(squares[x][y]);
        squares[x][y].setFocusable(true);
        // Dark squares also get a light-gray label with the number from game.squareNumber, placed
        // at the line-begin side of a BorderLayout.
        if (isDarkSquare(x, y)) {
          squares[x][y].setIcon(squareIcons[0][1]);
          squares[x][y].setLayout(new BorderLayout());
          coordinateLabels[x][y] 
            = game.skinApi.getUtility().createTemplateLabel();
          coordinateLabels[x][y].setForeground(Color.LIGHT_GRAY);
          coordinateLabels[x][y].setFocusable(false);
          coordinateLabels[x][y].setSize(LABEL_WIDTH, LABEL_HEIGHT);
          int sqNumber = game.squareNumber(x, y);
          String labelStr = Integer.toString(sqNumber);
          coordinateLabels[x][y].setText(labelStr);
          squares[x][y].add(coordinateLabels[x][y], BorderLayout.BEFORE_LINE_BEGINS);
        } else
          squares[x][y].setIcon(squareIcons[0][0]);
        game.boardHolder.add(squares[x][y], null);
      }
    }
    // Create PIECES.
    for (int y = 0; y < 8; y++) {
      for (int x = 0; x < 8; x++) {
        // A second 8x8 grid of overlay images starts with the plain square icon for its shade, so
        // that at first it shows only an empty square.
        pieces[x][y] = game.skinApi.getUtility().createTemplateImage();
        new WeakReference<>(pieces[x][y]);
        pieces[x][y].setFocusable(true);
        // define empty squares.
        if (isDarkSquare(x, y))
          pieces[x][y].setIcon(squareIcons[0][1]);
        else 
          pieces[x][y].setIcon(squareIcons[0][0]);
        game.boardHolder.add(pieces[x][y], null);
      }
    }
    for (int j = 0; j < 8; j++) {
      edgeMarkers[j] = game.skinApi.getUtility().createTemplateImage();
      edgeMarkers[j].setIcon(borderImages[j].getIcon());
      game.boardHolder.add(edgeMarkers[j], null);
      edgeMarkers[j].setVisible(true);
    }
    // Listeners are attached last, once every square and piece component exists.
    game.attachPanelListeners();
  }

  /**
   * Resets every piece overlay that carries a name, such as the "S" mark set by updateSquare, back
   * to the plain square icon for its shade.
   */
  public void refreshSquareIcons()
  {
    for (int y = 0; y < 8; y++) {
      for (int x = 0; x < 8; x++) {
        String pieceName = (String)pieces[y][x].getName();
        if (pieceName != null && pieceName != "" ) {
          if (isDarkSquare(y, x))
            pieces[y][x].setIcon(squareIcons[0][1]);
          else pieces[y][x].setIcon(squareIcons[0][0]);
        }
      }
    }
  }


  /**
   * Repaints one square as selected or unselected: tossPiece decides whether the piece icon is
   * redrawn on the square, and isEven decides whether the overlay is reset and its name updated.
   */
  public void updateSquare(boolean isSelected, boolean isEven, 
      boolean tossPiece, byte y, byte x)
  {
    // A negative coordinate means there is no square to paint, so the method returns without
    // changing anything.
    if (y < 0 || x < 0) return;
    int index = 0;
    // The state index chooses the selected icons (1) or the normal ones (0) from both icon tables.
    if (isSelected) index = 1;
    byte pieceValue = game.game.moveHistory.getPiece(y,x);
    if (pieceValue == 0) {
      // no piece  
      if (isEven) {
        if (isDarkSquare(y,x))
          squares[y][x].setIcon(squareIcons[index][1]);
        else 
          squares[y][x].setIcon(squareIcons[index][0]);
      } else {
        int type = game.pieceKind(pieceValue);
        byte white = 0;
        // Side 1 is used unless pieceKind returns 1.
        if (type != 1) white = 1;
        // Create PIECES.
        if (pieceValue != 0 && tossPiece) {
          if (pieceValue != -2 && pieceValue != 2) {
            squares[y][x].setIcon(pieceIcons[white][index][0]);
          } else {
            squares[y][x].setIcon(pieceIcons[white][index][1]);
          }
        }
        if (isEven) {
          if (isDarkSquare(y,x)) 
            pieces[y][x].setIcon(squareIcons[index][1]);
          else 
            pieces[y][x].setIcon(squareIcons[index][0]);
          if (index == 1)
            pieces[y][x].setName("S");
          else 
            pieces[y][x].setName("");
        }
      }
    } else {
      int type = game.pieceKind(pieceValue);
      byte white = 0;
      if (type != 1) white = 1;
      // Create PIECES.
      if (pieceValue != 0 && tossPiece) {
        // Values of plus or minus 2 take the king-image icon, and all other non-zero values take
        // the pawn-image icon.
        if (pieceValue != -2 && pieceValue != 2) {
          squares[y][x].setIcon(pieceIcons[white][index][0]);
        } else {
          squares[y][x].setIcon(pieceIcons[white][index][1]);
        }
      }
      if (isEven) {
        if (isDarkSquare(y,x)) 
          pieces[y][x].setIcon(squareIcons[index][1]);
        else 
          pieces[y][x].setIcon(squareIcons[index][0]);
        // The overlay is named "S" while it is selected, which is the name refreshSquareIcons
        // later looks for when it clears the mark.
        if (index == 1)
          pieces[y][x].setName("S");
        else 
          pieces[y][x].setName("");
      }
    }
  }

  /**
   * Redraws only squares whose content key has changed, unless a repaint is forced.
   */
  public void updateBoard()
  {
    int kingPlus = 0;
    int kingPlusB = 0;
    // Once a result exists, state index 2 is used: a black-win result applies it to positive
    // values, a white-win result to negative values, and a draw to both.
    if (game.game.resultText != "") {
      if (game.game.isBlackWinResult()) kingPlusB = 2;
      else if (game.game.isWhiteWinResult()) kingPlus = 2;
      else if (game.game.isDrawResult()) { kingPlus = 2; kingPlusB = 2; }
    }

    // update board.
    for (byte y = 0; y < 8; y++) {
      for (byte x = 0; x < 8; x++) {
        byte pieceValue = game.game.moveHistory.getPiece(y, x);
        // The key joins row, column and piece value: for example, y = 3, x = 4 and a value of -2
        // give "34-2".
        String newName 
          = Integer.toString(y) + Integer.toString(x) + Integer.toString(pieceValue);
        // any changes affecting a square's contents..?
        if (game.needRepaint || squares[y][x].getName().compareTo(newName) != 0)
        {
          // something has changed.
          squares[y][x].setName(newName);
          // Create PIECES.
          if (pieceValue == -1) {
            // Value -1 uses side 0 with the pawn icon, -2 uses side 0 with the king icon, and 1
            // and 2 use side 1 in the same way; any other value shows the empty square.
            squares[y][x].setIcon(pieceIcons[0][kingPlus][0]);
          } else
          if (pieceValue == -2) {
            squares[y][x].setIcon(pieceIcons[0][kingPlus][1]);
          } else
          if (pieceValue == 1) {
            squares[y][x].setIcon(pieceIcons[1][kingPlusB][0]);
          } else
          if (pieceValue == 2) {
            squares[y][x].setIcon(pieceIcons[1][kingPlusB][1]);
          } else {
            if (isDarkSquare(y,x)) 
              squares[y][x].setIcon(squareIcons[0][1]);
            else 
              squares[y][x].setIcon(squareIcons[0][0]);
          }
          squares[y][x].setVisible(true);
        }
      }
    }
    // While a result is shown, needRepaint stays true, so every later call repaints all 64 squares
    // with the result-state icons.
    if (game.game.resultText != "") {
      game.needRepaint = true;
    } else game.needRepaint = false;
  }

  /**
   * A square is dark when y + x is even: (0,0) is dark and (0,1) is light.
   */
  public boolean isDarkSquare(int y, int x) 
  {
    boolean result = false;
    if ((y + x) % 2 == 0)
      result = true;
    return result;
  }

}
