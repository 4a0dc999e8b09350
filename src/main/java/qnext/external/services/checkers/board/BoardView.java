/*
 * Creates and refreshes the skin components that draw a checkers board. The constructor looks up
 * skin images by cap size and uses ImageCropper to cut square icons and a six-cell strip of piece
 * overlays. build must run before updateBoard, updateSquare or hideSquares, because it fills the
 * 8x8 square and piece component arrays they use. It also adds the drag image and board overlay to
 * the controller's board holder, laid out by Board8x8Layout3D. Later calls swap icons and
 * visibility from the game's move history, and updateBoard resets the controller's needRepaint
 * flag.
 */
package qnext.external.services.checkers.board;

import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.SkinFrame;

import javax.swing.ImageIcon;

import qnext.external.services.checkers.CheckersView;
import qnext.external.services.chess.layout3dA.Board8x8Layout3D;

public class BoardView {
	public Board8x8Layout3D boardLayout = null;

	SquareData squareData;
	ImageCropper imageCropper;

	/**
	 * In build, the second index picks the light (0) or dark (1) square variant. The constructor
	 * fills both with the same crop.
	 */
	ImageIcon[][] pieceIcons;
	public InstanceImage[] boardImages;
	public InstanceImage[][] squareImages;
	public InstanceImage[][] pieceImages;
	public InstanceImage[] dragImages;

	ImageIcon[][][] overlayIcons;
	double scale;
	
    public InstanceImage boardOverlay = null;
	
	CheckersView controller;
	/**
	 * Holds the InstanceImage class for the findComponent lookups and is loaded the first time one
	 * of them needs it.
	 */
	static Class instanceImageClass;

public BoardView(CheckersView controller, SkinFrame frame, int capSize) {
	this.controller = controller;
	squareData = new SquareData();
	imageCropper = new ImageCropper();
	pieceIcons = new ImageIcon[8][2];	// [icons,color]
	dragImages = new InstanceImage[2];
	squareImages = new InstanceImage[8][8];
	pieceImages = new InstanceImage[8][8];
	boardImages = new InstanceImage[1];
	overlayIcons = new ImageIcon[2][3][2];	// [color][highlight][pawn/king]
	InstanceImage[] images=new InstanceImage[6];
	InstanceImage hlp0;
    // Each lookup passes the cached class. If the class cannot be loaded, classForName throws
    // NoClassDefFoundError.
    hlp0 = (InstanceImage) frame.getSkinContentPane().findComponent("PLCHECKCLNT.Board3D."+ capSize,
                instanceImageClass == null ? (instanceImageClass = classForName("com.zalrelix.skin.InstanceImage"))
                    : instanceImageClass);
    boardImages[0] = hlp0;
    hlp0 = (InstanceImage) frame.getSkinContentPane().findComponent("PLCHECKCLNT.Squares3D."+ capSize,
                instanceImageClass == null ? (instanceImageClass = classForName("com.zalrelix.skin.InstanceImage"))
                    : instanceImageClass);
    images[0] = hlp0;

	ImageIcon hlpi;
	// Both colour columns get the same eight square-sized cells cut from the squares strip.
	for(int i=0; i<2; i++) {
		for(int j=0; j<8; j++) {
			hlpi = imageCropper.cropSquare(controller.skinApi, images[0], j);
			pieceIcons[j][i] = hlpi;
		}
	}

    hlp0 = (InstanceImage) frame.getSkinContentPane().findComponent("PLCHECKCLNT.Pawn3D."+ capSize,
                instanceImageClass == null ? (instanceImageClass = classForName("com.zalrelix.skin.InstanceImage"))
                    : instanceImageClass);
    images[0] = hlp0;
    hlp0 = (InstanceImage) frame.getSkinContentPane().findComponent("PLCHECKCLNT.King3D."+ capSize,
                instanceImageClass == null ? (instanceImageClass = classForName("com.zalrelix.skin.InstanceImage"))
                    : instanceImageClass);
    images[1] = hlp0;

	// The pawn image (i = 0) and the king image (i = 1) are each cut into six cells. Cells 0 to 5
	// alternate colour index 0 and 1 across highlight levels 0, 1 and 2, matching the
	// [color][highlight][pawn/king] layout.
	for(int i=0; i<2; i++) {
		overlayIcons[0][0][i] = imageCropper.cropGridCell(controller.skinApi, images[i], 0, 6);
		overlayIcons[1][0][i] = imageCropper.cropGridCell(controller.skinApi, images[i], 1, 6);
		overlayIcons[0][1][i] = imageCropper.cropGridCell(controller.skinApi, images[i], 2, 6);
		overlayIcons[1][1][i] = imageCropper.cropGridCell(controller.skinApi, images[i], 3, 6);
		overlayIcons[0][2][i] = imageCropper.cropGridCell(controller.skinApi, images[i], 4, 6);
		overlayIcons[1][2][i] = imageCropper.cropGridCell(controller.skinApi, images[i], 5, 6);
	}

	boardLayout = new Board8x8Layout3D();
}

/**
 * Joins seven SquareData values in the order 1,0,3,2,6,4,5, separated by commas, then the zero
 * width, heading and inversion modifiers that Board8x8Layout3D also reads, ending in ";".
 */
public String getSquareName(int x, int y) {
	String name = 
	Integer.toString(squareData.values[x][y][1]) + "," +
	Integer.toString(squareData.values[x][y][0]) + "," +
	Integer.toString(squareData.values[x][y][3]) + "," +
	Integer.toString(squareData.values[x][y][2]) + "," +
	Integer.toString(squareData.values[x][y][6]) + "," +
	Integer.toString(squareData.values[x][y][4]) + "," +
	Integer.toString(squareData.values[x][y][5]) + ",0,0,0;";
	return name;
}

public void build() {
	controller.boardHolder.setLayout(boardLayout);

	dragImages[0] = controller.skinApi.getUtility().createTemplateImage();
	dragImages[0].setVisible(false);
	controller.boardHolder.add(dragImages[0], null);

	// The values read in both loops below come from the table built here.
	squareData.initTable(controller.drawProposed);
	for (int j = 0; j < 8; j++) {
		for (int i = 0; i < 8; i++) {
			squareImages[i][j] = controller.skinApi.getUtility().createTemplateImage();
			squareImages[i][j].setFocusable(true);
			squareImages[i][j].setVisible(false);
			
			// Element 7 of a square's data selects which of the eight cropped square icons it
			// shows.
			int code = squareData.values[i][j][7];
			if (!isDarkSquare(i, j)) {
				squareImages[i][j].setIcon(pieceIcons[code][0]);
			} else {
				squareImages[i][j].setIcon(pieceIcons[code][1]);
			}
			squareImages[i][j].setVisible(true);
			controller.boardHolder.add(squareImages[i][j], null);
		}
	}
	
	for(int j=0; j<8; j++) {
		for(int i=0; i<8; i++) {
			pieceImages[i][j] = controller.skinApi.getUtility().createTemplateImage();
			int code = squareData.values[i][j][7];
			if (!isDarkSquare(i, j)) {
				pieceImages[i][j].setIcon(pieceIcons[code][0]);
			} else {
				pieceImages[i][j].setIcon(pieceIcons[code][1]);
			}
			String name = getSquareName(i, j);
			pieceImages[i][j].setName(name);
			controller.boardHolder.add(pieceImages[i][j], null);
			// Piece images start hidden; updateSquare shows one when its square is selected.
			pieceImages[i][j].setVisible(false);
		}
	}

	// Added after all square and piece images, reusing the icon of the looked-up board image.
	boardOverlay = controller.skinApi.getUtility().createTemplateImage();
	boardOverlay.setIcon(boardImages[0].getIcon());
	controller.boardHolder.add(boardOverlay, null);
	boardOverlay.setVisible(true);

	controller.attachGridListeners();
}

public void hideSquares() {
	for(int i=0; i<8; i++) {
		for(int j=0; j<8; j++) {
			pieceImages[i][j].setVisible(false);
		}
	}
}

public void updateSquare(boolean isSelected, boolean isChanging, boolean isDragging, byte x, byte y) {
	int nLight=0;
	// Negative coordinates mean no square, so nothing changes.
	if(x<0 || y<0) {
		return;
	}
	if(isSelected) {
		nLight=1;
	} else {
		nLight=0;
	}
	int nDark=1;
	
	byte piece = controller.game.moveHistory.getPiece(x, y);
	
	// A square is handled here if it is occupied or not changing. Otherwise the else branch shows
	// the piece image only for a selection. Example: an empty square with isChanging and
	// isSelected both true ends up with a visible piece image.
	if (piece != BoardState.EMPTY || !isChanging) {
		if (controller.pieceKind(piece) == BoardState.WHITE) {
			nDark = 0;
		} else {
			nDark = 1;
		}
		if (piece != BoardState.EMPTY) {
			// The square's overlay icon changes only while dragging, using the king or pawn cell
			// for the piece's colour and highlight.
			if(isDragging) {
				if (piece == BoardState.BLACK_KING || piece == BoardState.WHITE_KING) {
					squareImages[x][y].setIcon(overlayIcons[nDark][nLight][1]);
				} else {
					squareImages[x][y].setIcon(overlayIcons[nDark][nLight][0]);
				}
			}
		}
		
		// Example: an occupied square that is both changing and selected shows its piece image; in
		// every other case here it is hidden.
		if (isChanging && nLight == 1) {
			pieceImages[x][y].setVisible(true);
		} else {
			pieceImages[x][y].setVisible(false);
		}
	} else {
		if(isSelected) {
			pieceImages[x][y].setVisible(true);
		} else {
			pieceImages[x][y].setVisible(false);
		}
	}
	
	return;
}

public void updateBoard() {
	int nLightBlack=0;
	int nLightWhite=0;
	// Once there is a result, the losing side's pieces, or both sides' on a draw, use highlight
	// level 2 of the overlay strip.
	if (controller.game.resultText != "") {
		if (controller.game.isBlackWinResult()) {
			nLightWhite=2;
		} else if (controller.game.isWhiteWinResult()) {
			nLightBlack=2;
		} else if (controller.game.isDrawResult()) {
			nLightBlack=2;
			nLightWhite=2;
		}
	}

	String name;
	for (byte j = 0; j < 8; j++) {
		for (byte i = 0; i < 8; i++) {
			byte piece = controller.game.moveHistory.getPiece(i, j);
            // Example: column 3, row 5 holding a black king gives "35-2". The square is redrawn
            // only when this differs from the stored name or needRepaint is set.
            String xy = Integer.toString(i) + Integer.toString(j);
			name = xy + Integer.toString(piece);

			if (controller.needRepaint || (squareImages[i][j].getName().compareTo(name) != 0)) {
				squareImages[i][j].setName(name);

				if (piece == BoardState.EMPTY) {
					squareImages[i][j].setVisible(false);
				} else {
					squareImages[i][j].setVisible(true);

					int nDark = 0;
					if (controller.pieceKind(piece) == BoardState.WHITE) {
						nDark = 0;
					} else {
						nDark = 1;
					}
					if (controller.pieceKind(piece) == BoardState.WHITE) {
						nDark = 0;
					} else {
						nDark = 1;
					}

					ImageIcon icon = null;
					// In this method overlay colour index 0 draws black pieces and index 1 draws
					// white ones.
					if (piece == BoardState.BLACK) {
						icon = overlayIcons[0][nLightBlack][0];
					} else if (piece == BoardState.BLACK_KING) {
						icon = overlayIcons[0][nLightBlack][1];
					} else if (piece == BoardState.WHITE) {
						icon = overlayIcons[1][nLightWhite][0];
					} else if (piece == BoardState.WHITE_KING) {
						icon = overlayIcons[1][nLightWhite][1];
					}
                    squareImages[i][j].setIcon(icon);
				}
			}
		}
	}
	
	// While a result is shown, needRepaint stays true, so every later call redraws all 64 squares.
	if (controller.game.resultText != "") {
		controller.needRepaint = true;
	} else {
		controller.needRepaint = false;
	}
}

/**
 * Uses the same parity test as BoardState, so (0,0) counts as dark.
 */
public boolean isDarkSquare(int x, int y) {
	if ((x + y) % 2 == 0) {
		return true;
	}
	return false;
}

    /**
     * Return a class associated with the specified class name.
     * 
     * @param className
     *            the name of a class to return
     * @return the class associated with the class name
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException e1) {
            // The message of the ClassNotFoundException is kept in the error thrown.
            throw new NoClassDefFoundError(e1.getMessage());
        }
    }

}
