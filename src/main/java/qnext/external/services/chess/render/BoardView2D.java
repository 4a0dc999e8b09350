/*
 * Builds and repaints a two-dimensional chessboard inside the game's board host panel from skin
 * sprites. The constructor looks up sprite strips in the skin frame and has SpriteCropper cut them
 * into square-shade, piece and king-status icons. buildBoard must then be called once to create
 * the 64 square images, 64 highlight images, border strips and coordinate labels and add them to
 * game.boardHostPanel. After that, refreshBoard redraws pieces from the position held by
 * game.boardState, updateSquare repaints one square with normal or selected icons, and
 * clearHighlights resets the highlights that updateSquare marked. All board arrays are indexed
 * [x][y], and (x + y) even means a light square.
 */
package qnext.external.services.chess.render;

import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.SkinFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.lang.ref.WeakReference;

import javax.swing.ImageIcon;

import qnext.external.services.chess.ChessGame;
import qnext.external.services.chess.layout2dA.Board8x8Layout2D;
import qnext.external.services.chess.board.game.Piece;
import qnext.external.services.chess.board.game.PieceKind;
import qnext.external.services.chess.board.game.Square;

// 2D chessboard view

public class BoardView2D
{
	// Label stuff
	public static final int LABEL_WIDTH = 10;
	/**
	 * Each rank and file label is given this fixed width and height in pixels by buildBoard.
	 */
	public static final int LABEL_HEIGHT = 15;

	/**
	 * Has no state of its own; the constructor uses it for every icon it crops.
	 */
	SpriteCropper spriteCropper;

	// Side to move indicator
	public InstanceImage sideIndicators[];

	// Squares and highlights
	public InstanceImage squares[][];
	/**
	 * Second 8x8 layer of images, one per square; a name of "S" marks a highlight that
	 * clearHighlights must reset.
	 */
	public InstanceImage highlights[][];
	/**
	 * Panel images created in buildBoard, each showing the icon of the borderImages entry with the
	 * same index.
	 */
	InstanceImage borderStrips[];
	/**
	 * Border sprites looked up in the skin, in clockwise order starting at the top-left corner, so
	 * index 0 is a corner and odd indices are edges.
	 */
	InstanceImage borderImages[];

	// [piece color][normal/selected][piece index]
	public ImageIcon pieceIcons[][][];

	// [piece color][status]
	public ImageIcon checkIcons[][];

	// [normal/selected][square shade]
	ImageIcon squareIcons[][];

	// Labels
	InstanceLabel rankLabels[];
	/**
	 * Label texts are "1".."8" for ranks and "A".."H" for files, set in buildBoard.
	 */
	InstanceLabel fileLabels[];

	// Layouts
	public Board8x8Layout2D boardLayout = null;

	/**
	 * Supplies the skin API, host panel, position, move list and the boardDirty flag that this
	 * view reads and clears.
	 */
	ChessGame game;

	/**
	 * Every skin component name gets "." plus syncColor appended; for example, syncColor 2 looks
	 * up "PLCHESSCLNT.Pawn2D.2". colorA picks tiles 4 and 5 of the square strip for the normal
	 * dark and light shades instead of tiles 0 and 1.
	 */
	public BoardView2D(ChessGame game, SkinFrame skinFrame, int syncColor, boolean
			colorA){
		this.game = game;

		// Sprite cropper
		spriteCropper = new SpriteCropper();
		WeakReference wr = new WeakReference(spriteCropper);

		// Image icons
		squareIcons = new ImageIcon[3][2];
		wr = new WeakReference(squareIcons);

		// Labels
		rankLabels = new InstanceLabel[8];
		wr = new WeakReference(rankLabels);
		fileLabels = new InstanceLabel[8];
		wr = new WeakReference(fileLabels);

		// Images
		sideIndicators = new InstanceImage[2];
		wr = new WeakReference(sideIndicators);
		squares = new InstanceImage[8][8];
		wr = new WeakReference(squares);
		highlights = new InstanceImage[8][8];
		wr = new WeakReference(highlights);
		borderStrips = new InstanceImage[8];
		wr = new WeakReference(borderStrips);
		borderImages = new InstanceImage[8];
		wr = new WeakReference(borderImages);
		pieceIcons = new ImageIcon[2][2][6];
		wr = new WeakReference(pieceIcons);
		checkIcons = new ImageIcon[2][2];
		wr = new WeakReference(checkIcons);
		InstanceImage boardImages[] = new InstanceImage[7];
		wr = new WeakReference(boardImages);

		// Static board squares
		boardImages[0] = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHESSCLNT.Squares2D"+"."+syncColor,InstanceImage.class);
		wr = new WeakReference(boardImages[0]);
		
		// Row 0 of squareIcons is the normal shade pair and row 1 the selected pair; column 0 is
		// dark and column 1 is light.
		if (colorA) {
			squareIcons[0][0] =
					spriteCropper.cropSquare(game.skinApi,
							boardImages[0], 4);

			squareIcons[0][1] =
					spriteCropper.cropSquare(game.skinApi,
							boardImages[0], 5);
		} else {
			squareIcons[0][0] =
					spriteCropper.cropSquare(game.skinApi,
							boardImages[0], 0);

			squareIcons[0][1] =
					spriteCropper.cropSquare(game.skinApi,
							boardImages[0], 1);
		}
		// Highlighted square icons
		squareIcons[1][0] =
				spriteCropper.cropSquare(game.skinApi,
						boardImages[0], 2);

		squareIcons[1][1] =
				spriteCropper.cropSquare(game.skinApi,
						boardImages[0], 3);

		// Static board border images
		borderImages[0] = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHESSCLNT.BoardLTCorner"+"."+syncColor,InstanceImage.class);
		borderImages[1] = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHESSCLNT.BoardTop"+"."+syncColor,InstanceImage.class);
		borderImages[2] = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHESSCLNT.BoardRTCorner"+"."+syncColor,InstanceImage.class);
		borderImages[3] = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHESSCLNT.BoardRight"+"."+syncColor,InstanceImage.class);
		borderImages[4] = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHESSCLNT.BoardRBCorner"+"."+syncColor,InstanceImage.class);
		borderImages[5] = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHESSCLNT.BoardButtom"+"."+syncColor,InstanceImage.class);
		borderImages[6] = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHESSCLNT.BoardLBCorner"+"."+syncColor,InstanceImage.class);
		borderImages[7] = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHESSCLNT.BoardLeft"+"."+syncColor,InstanceImage.class);

		// Get piece sprites
		boardImages[0] = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHESSCLNT.Pawn2D"+"."+syncColor,
		InstanceImage.class);
		boardImages[1] = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHESSCLNT.Bishop2D"+"."+syncColor,
				InstanceImage.class);
		boardImages[2] = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHESSCLNT.Knight2D"+"."+syncColor,
		InstanceImage.class);
		boardImages[3] = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHESSCLNT.Rook2D"+"."+syncColor,
		InstanceImage.class);
		boardImages[4] = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHESSCLNT.Queen2D"+"."+syncColor,
		InstanceImage.class);
		boardImages[5] = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHESSCLNT.King2D"+"."+syncColor,
		InstanceImage.class);

		// Each piece strip has four tiles: 0 and 1 are the normal icons of colors 0 and 1, and 2
		// and 3 are their selected icons.
		for(int ict = 0; ict < 6; ict++) {
			pieceIcons[0][0][ict] =
					spriteCropper.cropSquare(game.skinApi,
							boardImages[ict], 0);

			pieceIcons[1][0][ict] =
					spriteCropper.cropSquare(game.skinApi,
							boardImages[ict], 1);

			pieceIcons[0][1][ict] =
					spriteCropper.cropSquare(game.skinApi,
							boardImages[ict], 2);

			pieceIcons[1][1][ict] =
					spriteCropper.cropSquare(game.skinApi,
							boardImages[ict], 3);
		}

		// King status icons
		boardImages[6] = (InstanceImage)skinFrame.getSkinContentPane().findComponent("PLCHESSCLNT.King2DCheck"+"."+syncColor,
		InstanceImage.class);
		wr = new WeakReference(boardImages[6]);

		// The king-status strip is split into exactly four equal tiles: tiles 0 and 1 give status
		// 0 for colors 0 and 1, and tiles 2 and 3 give status 1.
		checkIcons[0][0] =
				spriteCropper.cropTile(game.skinApi,
						boardImages[6], 0, 4);

		checkIcons[1][0] =
				spriteCropper.cropTile(game.skinApi,
						boardImages[6], 1, 4);

		checkIcons[0][1] =
				spriteCropper.cropTile(game.skinApi,
						boardImages[6], 2, 4);

		checkIcons[1][1] =
				spriteCropper.cropTile(game.skinApi,
						boardImages[6], 3, 4);
		
		boardLayout = new Board8x8Layout2D();
		wr = new WeakReference(boardLayout);
	}

	/**
	 * Must run after the constructor, because it uses the cropped icons and the layout created
	 * there. The listeners are attached only after every component has been added.
	 */
	public void buildBoard()
	{
		int ict;
		int ict2;

		// Set up the layout
		game.boardHostPanel.setLayout(boardLayout);

		// Create the player white/black turn indicator
		sideIndicators[0] = game.skinApi.getUtility().createTemplateImage();
		WeakReference wr = new WeakReference(sideIndicators[0]);
		sideIndicators[0].setVisible(false);
		// The turn indicator starts hidden; its name records which side the game.blackSide flag
		// selects.
		if(game.blackSide) {
			sideIndicators[0].setName("b");
		} else {
			sideIndicators[0].setName("w");
		}
		game.boardHostPanel.add(sideIndicators[0], null);

		// Create the squares
		for(ict = 0; ict < 8; ict++){
			for(ict2 = 0; ict2 < 8; ict2++){
				squares[ict2][ict] = game.skinApi.getUtility().createTemplateImage();
				wr = new WeakReference(squares[ict2][ict]);
				squares[ict2][ict].setFocusable(true);
				if(isLightSquare(ict2, ict)){
					// Light square
					squares[ict2][ict].setIcon(squareIcons[0][1]);
					squares[ict2][ict].setLayout(new BorderLayout());
				} else {
					// Dark square
					squares[ict2][ict].setIcon(squareIcons[0][0]);
				}
				game.boardHostPanel.add(squares[ict2][ict], null);
			}
		}

		// Create the highlights
		for(ict = 0; ict < 8; ict++){
			for(ict2 = 0; ict2 < 8; ict2++){
				highlights[ict2][ict] = game.skinApi.getUtility().createTemplateImage();
				wr = new WeakReference(highlights[ict2][ict]);
				highlights[ict2][ict].setFocusable(true);
				if(isLightSquare(ict2, ict)){
					// Light square
					highlights[ict2][ict].setIcon(squareIcons[0][1]);
				} else {
					// Dark square
					highlights[ict2][ict].setIcon(squareIcons[0][0]);
				}
				game.boardHostPanel.add(highlights[ict2][ict], null);
			}
		}

		// Add border strips
		for(ict = 0; ict < 8; ict ++){
			borderStrips[ict] = game.skinApi.getUtility().createTemplateImage();
			// Reuses the skin component's icon instead of adding the skin component itself to the
			// panel.
			borderStrips[ict].setIcon(borderImages[ict].getIcon());
			game.boardHostPanel.add(borderStrips[ict], null);
			borderStrips[ict].setVisible(true);
		}

		// Add labels
		for(ict = 0; ict < 8; ict++) {
			rankLabels[ict] = game.skinApi.getUtility().createTemplateLabel();
			fileLabels[ict] = game.skinApi.getUtility().createTemplateLabel();
			fileLabels[ict].setForeground(Color.GRAY);
			rankLabels[ict].setForeground(Color.GRAY);
			rankLabels[ict].setFocusable(false);
			fileLabels[ict].setFocusable(false);
			fileLabels[ict].setSize(LABEL_WIDTH, LABEL_HEIGHT);
			rankLabels[ict].setSize(LABEL_WIDTH, LABEL_HEIGHT);
			rankLabels[ict].setText(Integer.toString(ict + 1, 10));
			game.boardHostPanel.add(rankLabels[ict], null);
		}
		fileLabels[0].setText("A");
		fileLabels[1].setText("B");
		fileLabels[2].setText("C");
		fileLabels[3].setText("D");
		fileLabels[4].setText("E");
		fileLabels[5].setText("F");
		fileLabels[6].setText("G");
		fileLabels[7].setText("H");
		for(ict = 0; ict < 8; ict++) {
			game.boardHostPanel.add(fileLabels[ict], null);
		}

		game.attachPanelListeners();
	}

	/**
	 * Only highlights with a non-null name other than "" are restored to their plain shade, and
	 * their name is then reset to "" so the next call skips them.
	 */
	public void clearHighlights(){
		int	ict;
		int	ict2;
		String currentName;

		for(ict = 0; ict < 8; ict++){
				for(ict2 = 0; ict2 < 8; ict2++){
					currentName = highlights[ict][ict2].getName();
					if(currentName != null){
						if(currentName != ""){
							if(isLightSquare(ict, ict2)){
								// Light square
								highlights[ict][ict2].setIcon(squareIcons[0][1]);
							} else {
								// Dark square
								highlights[ict][ict2].setIcon(squareIcons[0][0]);
							}
							highlights[ict][ict2].setName("");
						}
					}
				}
		}
	}

	/*****************************************************************
 * Updates the piece and/or highlight icon of a particular square
 * via .setIcon().
 * @param method_is_captured -- use the selected variants of the icons.
 * @param method_is_highlight_sq -- update the highlight square, and clear an empty square.
 * @param method_clear_piece -- draw the piece icon.
 * @param method_x_px -- x index of the square.
 * @param method_y_px -- y index of the square.
 *****************************************************************/
	public void updateSquare(boolean method_is_captured,
	                         boolean method_is_highlight_sq, boolean method_clear_piece,
	                         int method_x_px, int method_y_px){
		// type_of selects row 0 (normal) or row 1 (selected) of squareIcons and the middle index
		// of pieceIcons.
		int type_of = 0;
		int team_color = 0;
		Piece piece;
		boolean	is_light_square = false;

		// Only negative coordinates are rejected here; values above 7 are not checked and would
		// fail on the array lookup.
		if((method_x_px < 0) || (method_y_px < 0)){
			return;
		}

		is_light_square = isLightSquare(method_x_px, method_y_px);

		type_of = 0;

		if(method_is_captured){
			type_of = 1;
		}

		piece = game.boardState.getGame().getTurn().typeAt(Square.squareAt(method_x_px, method_y_px));

		// Can we clear the piece?
		if((piece.symbol() == 'e') && method_is_highlight_sq){
			if(is_light_square){
				// Light square
				squares[method_x_px][method_y_px].setIcon(squareIcons[type_of][1]);
			} else {
				// Dark square
				squares[method_x_px][method_y_px].setIcon(squareIcons[type_of][0]);
			}
		} else {
			int piece_index = piece.kindIndex();
			team_color = 0;
			// Piece color 2 maps to team index 1 and every other value maps to 0.
			if(piece.getColor() == 2){
				team_color = 1;
			}

			// Only draw pieces sometimes
			if(piece_index >= 0 && method_clear_piece){
				// An unselected king shows its check, draw or loss icon instead of the plain piece
				// icon; a selected king uses its selected piece icon.
				if(piece.getKind() == PieceKind.king && type_of == 0){
					// King shows its status icon
					squares[method_x_px][method_y_px].setIcon(getStatusIcon(team_color));
				} else {
					squares[method_x_px][method_y_px].setIcon(pieceIcons[team_color][type_of][piece_index]);
				}
			}

			// Update the highlight square
			if(method_is_highlight_sq){
				if(is_light_square){
					// Light square
					highlights[method_x_px][method_y_px].setIcon(squareIcons[type_of][1]);
				} else {
					// Dark square
					highlights[method_x_px][method_y_px].setIcon(squareIcons[type_of][0]);
				}

				// The name "S" is what lets clearHighlights find and reset this highlight later.
				if(type_of == 1){
					// Highlight
					highlights[method_x_px][method_y_px].setName("S");
				} else {
					// Normal square
					highlights[method_x_px][method_y_px].setName("");
				}
			}
		}
		return;
	}

	/**
	 * Redraws every square from the position that game.boardState returns, then clears
	 * game.boardDirty so later calls skip unchanged squares.
	 */
	public void refreshBoard(){
		int	ict;
		int	ict2;
		int	team_color;
		Piece piece;

		for(ict = 0; ict < 8; ict++){
			for(ict2 = 0; ict2 < 8; ict2++){
				
				piece = game.boardState.getGame().getTurn().typeAt(Square.squareAt(ict, ict2));
				// The name encodes the coordinates and piece symbol; for example, an empty square
				// at x=4, y=6 gets "46e". A different string means the square's content changed
				// since the last redraw.
				String newImg = ""+ Integer.toString(ict) + Integer.toString(ict2) + piece.symbol();
				
				// Only set icons if the square changed, a redraw is forced or it holds a king
				if(game.boardDirty || piece.getKind() == PieceKind.king ||
					squares[ict][ict2].getName().compareTo(newImg) != 0){
					squares[ict][ict2].setName(newImg);
					// Piece colors
					if(piece.getColor() == 1){
						team_color = 0;
					}else{
						team_color = 1;
					}
					if(piece.getKind() == PieceKind.pawn){
						squares[ict][ict2].setIcon(pieceIcons[team_color][0][0]);
					} else if(piece.getKind() == PieceKind.bishop){
						squares[ict][ict2].setIcon(pieceIcons[team_color][0][1]);
					} else if(piece.getKind() == PieceKind.knight){
						// Knight
						squares[ict][ict2].setIcon(pieceIcons[team_color][0][2]);
					} else if(piece.getKind() == PieceKind.rook){
						// Rook
						squares[ict][ict2].setIcon(pieceIcons[team_color][0][3]);
					} else if(piece.getKind() ==PieceKind.queen){
						// Queen
						squares[ict][ict2].setIcon(pieceIcons[team_color][0][4]);
					} else if(piece.getKind() == PieceKind.king){
						// King
						squares[ict][ict2].setIcon(pieceIcons[team_color][0][5]);
					} else {
						// Any piece kind not matched above, which includes an empty square, shows
						// the plain normal shade.
						if(isLightSquare(ict, ict2)){
							// Light square
							squares[ict][ict2].setIcon(squareIcons[0][1]);
						} else {
							// Dark square
							squares[ict][ict2].setIcon(squareIcons[0][0]);
						}
					}

					// King status icon takes precedence over the piece icon
					if(piece.getKind() == PieceKind.king){
						squares[ict][ict2].setIcon(getStatusIcon(team_color));
					}
					squares[ict][ict2].setVisible(true);
				}
			}
		}
		game.boardDirty = false;
	}

	/**
	 *	Helper function to get the King's status icon.
	 *	@param teamColor -- the color team white or black, to serve the icon
	 *	@return the appropriate imageicon for the check, draw or win state.
	 */
	ImageIcon getStatusIcon(int teamColor){
		// The checks run in a fixed order: check status first, then a draw result, then a loss for
		// this side. Each later match overrides the earlier icon, so a checkmated king shows
		// status 1, not the check icon.
		ImageIcon bufferedIcon = null;
		String method_msg = null;
		Square tempSquare;

		bufferedIcon = pieceIcons[teamColor][0][5];  // default icon for king

		method_msg = game.moveList.getModel().getResult();

		// Team 0 is checked through color byte 1 and team 1 through color byte 2, the same mapping
		// that refreshBoard uses.
		if(teamColor == 0){
			// White check status
			tempSquare = game.boardState.getGame().getTurn().kingSquare((byte)1);
			// The check icon is chosen only when countAttacks returns exactly 1 for the king's
			// square.
			if((game.boardState.getGame().getTurn().countAttacks(tempSquare, (byte)1, 1)) == 1){
				bufferedIcon = checkIcons[0][0];
			}
		}else{
			// Black check status
			tempSquare = game.boardState.getGame().getTurn().kingSquare((byte)2);
			if((game.boardState.getGame().getTurn().countAttacks(tempSquare, (byte)2, 1)) == 1){
				bufferedIcon = checkIcons[1][0];
			}
		}
			// Any of the listed draw results shows status 0 for both kings, the same icon used for
			// check.
			if(method_msg.compareTo("Draw (50 moves)")==0 || method_msg.compareTo("Draw (By agreement)")==0 ||
				method_msg.compareTo("Draw (Material)")==0 || method_msg.compareTo("Draw (Repetition)")==0 ||
				method_msg.compareTo("Draw (Stalemate)")==0){
				bufferedIcon = checkIcons[teamColor][0];
			}
			// Status 1 goes only to the losing king: black on a "1-0" result and white on a "0-1"
			// result. For example, team 1 with "1-0 (Checkmate)" gets checkIcons[1][1].
			if(teamColor == 1){
				if((method_msg.compareTo("1-0 (Checkmate)")==0) || method_msg.compareTo("1-0 (White wins on time)")==0 ||
					method_msg.compareTo("1-0 (Black Resigned)")==0){
					bufferedIcon = checkIcons[teamColor][1];
				}
			}else{
				if(method_msg.compareTo("0-1 (Checkmate)")==0 || method_msg.compareTo("0-1 (Black wins on time)")==0 ||
					method_msg.compareTo("0-1 (White Resigned)")==0){
					bufferedIcon = checkIcons[teamColor][1];
				}
			}
		
		return bufferedIcon;
	}

	public boolean isLightSquare(int x, int y){
		boolean lightSquare = false;
		// Even coordinate sums are light squares, so the light and dark shades alternate along
		// every row and column.
		if(((x + y) % 2) == 0){
			lightSquare = true;
		}
		return lightSquare;
	}
}
