/*
 * Builds and repaints a skinned 8x8 chess board out of image components. The constructor looks up
 * the board, square and piece sheets in the skin by name plus a variation number, then crops them
 * into icon tables. buildSquares then creates one square image and one highlight image per square,
 * adds them and the overlay to the parent's board panel, and attaches listeners. After that,
 * refreshSquares and updateSquare read the parent's game position to set each square's piece icon,
 * show or hide highlights, and name each highlight with describeSquare's text. The constructor and
 * then buildSquares must run before any refresh, because the refresh methods index arrays that
 * both of them fill.
 */
package qnext.external.services.chess.render;

import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.SkinFrame;

import java.lang.ref.WeakReference;

import javax.swing.ImageIcon;

import qnext.external.services.chess.ChessGame;
import qnext.external.services.chess.board.game.Piece;
import qnext.external.services.chess.board.game.PieceKind;
import qnext.external.services.chess.board.game.Square;
import qnext.external.services.chess.layout3dA.Board8x8Layout3D;

public class BoardView {

	InstanceImage [] boardImage;
	public InstanceImage boardOverlay=null; 
	/**
	 * Piece or empty-square images, one per square, indexed the same way as Square.squareAt(i, j)
	 * in the refresh methods; buildSquares creates them.
	 */
	public InstanceImage [][] squareImages;
	/**
	 * Per-square overlays that are shown only when a square is marked; each one's name holds the
	 * describeSquare text.
	 */
	public InstanceImage [][] highlightImages;
	public InstanceImage [] markerImages;
	/**
	 * Indexed [color][marked][kind]. Color is 0 for pieces whose getColor() is 1 and 1 otherwise,
	 * marked is 1 for the selected look, and kind runs pawn, bishop, knight, rook, queen, king.
	 */
	ImageIcon [][][] pieceIcons;
	/**
	 * King icons cut from the check sheet: [color][0] is used for check or a draw, and [color][1]
	 * for the side the result string shows as losing.
	 */
	ImageIcon [][] resultIcons;
	/**
	 * Square tiles indexed [strip index 0..7][shade]; buildSquares uses shade 1 for light squares
	 * and shade 0 for dark ones.
	 */
	ImageIcon [][] squareIcons;
	double scale;
	/**
	 * Per-square numeric table: slot 7 picks the square tile, and slots 0 to 6 feed
	 * describeSquare.
	 */
	SquareValueTable boardState;
	SpriteCropper iconFactory;

	public Board8x8Layout3D boardLayout = null;
	ChessGame parent;
	WeakReference weakRefHolder;
	
	public BoardView(ChessGame parent,SkinFrame frame,int variation) {
		this.parent=parent;
		WeakReference weakRefHolder;
		weakRefHolder=new WeakReference(boardState=new SquareValueTable());
		weakRefHolder=new WeakReference(iconFactory=new SpriteCropper());
		weakRefHolder=new WeakReference(squareIcons=new ImageIcon[8][2]);
		//
		// Get the images we need from the frame's skin and generate our tile set.
		//
		weakRefHolder=new WeakReference(markerImages=new InstanceImage[2]);
		weakRefHolder=new WeakReference(squareImages=new InstanceImage[8][8]);
		weakRefHolder=new WeakReference(highlightImages=new InstanceImage[8][8]);
		weakRefHolder=new WeakReference(boardImage=new InstanceImage[1]);
		weakRefHolder=new WeakReference(pieceIcons=new ImageIcon[2][3][6]);
		weakRefHolder=new WeakReference(resultIcons=new ImageIcon[2][2]);
		// Skin components are found by name plus the variation number; variation 2, for example,
		// gives PLCHESSCLNT.Board3D.2. The class argument is loaded once and cached in
		// instanceImageClass.
		weakRefHolder=new WeakReference(this.boardImage[0]=(InstanceImage)
			frame.getSkinContentPane().findComponent(
				"PLCHESSCLNT.Board3D"+"."+variation,
				instanceImageClass == null ? 
				( instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")): 
	    		instanceImageClass));
		// Scratch slots reused for three sheets in turn: the square strip in slot 0, then the six
		// piece sheets, then the check sheet in slot 0. Each sheet is cropped before its slot is
		// overwritten.
		InstanceImage imageList[]=new InstanceImage[6]; 
		weakRefHolder=new WeakReference(imageList);
		weakRefHolder=new WeakReference(imageList[0]=(InstanceImage)
			frame.getSkinContentPane().findComponent(
				"PLCHESSCLNT.Squares3D"+"."+variation,
					instanceImageClass == null ? 
					( instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")): 
		    		instanceImageClass));
		// Each strip index j is cropped once per shade column, filling all 8x2 entries of
		// squareIcons.
		for(int i=0;i<2;i++) {
			for(int j=0;j<8;j++) {
				squareIcons[j][i]=iconFactory.cropSquare(this.parent.skinApi,imageList[0],j);
				weakRefHolder=new WeakReference(squareIcons[j][i]);
			}
		}
		weakRefHolder=new WeakReference(imageList[0]);
		imageList[0] = (InstanceImage)
			frame.getSkinContentPane().findComponent(
				"PLCHESSCLNT.Pawn3D"+"."+variation,
					instanceImageClass == null ? 
					( instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")): 
		    		instanceImageClass);
		imageList[1] = (InstanceImage)
			frame.getSkinContentPane().findComponent(
				"PLCHESSCLNT.Bishop3D"+"."+variation,
					instanceImageClass == null ? 
					( instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")): 
		    		instanceImageClass);
		imageList[2] = (InstanceImage)
				frame.getSkinContentPane().findComponent(
					"PLCHESSCLNT.Knight3D"+"."+variation,
						instanceImageClass == null ? 
						( instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")): 
			    		instanceImageClass);
		imageList[3] = (InstanceImage)
				frame.getSkinContentPane().findComponent(
					"PLCHESSCLNT.Rook3D"+"."+variation,
						instanceImageClass == null ? 
						( instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")): 
			    		instanceImageClass);
		imageList[4] = (InstanceImage)
				frame.getSkinContentPane().findComponent(
					"PLCHESSCLNT.Queen3D"+"."+variation,
						instanceImageClass == null ? 
						( instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")): 
			    		instanceImageClass);
		imageList[5] = (InstanceImage)
				frame.getSkinContentPane().findComponent(
					"PLCHESSCLNT.King3D"+"."+variation,
						instanceImageClass == null ? 
						( instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")): 
			    		instanceImageClass);
		// Each piece sheet has four frames: frames 0 and 1 are the unmarked looks of colors 0 and
		// 1, and frames 2 and 3 are their marked looks.
		for(int i=0;i<6;i++) {
			pieceIcons[0][0][i]=iconFactory.cropTile(this.parent.skinApi,imageList[i],0,4);
			pieceIcons[1][0][i]=iconFactory.cropTile(this.parent.skinApi,imageList[i],1,4);
			pieceIcons[0][1][i]=iconFactory.cropTile(this.parent.skinApi,imageList[i],2,4);
			pieceIcons[1][1][i]=iconFactory.cropTile(this.parent.skinApi,imageList[i],3,4);
		}
		imageList[0] = (InstanceImage)
			frame.getSkinContentPane().findComponent(
				"PLCHESSCLNT.King3DCheck"+"."+variation,
					instanceImageClass == null ? 
					( instanceImageClass = classForName("com.zalrelix.skin.InstanceImage")): 
		    		instanceImageClass);
		weakRefHolder=new WeakReference(imageList[0]);
		// Uses the same four-frame layout as the piece sheets: frames 0 and 1 go to [color][0],
		// and frames 2 and 3 go to [color][1].
		resultIcons[0][0]=iconFactory.cropTile(this.parent.skinApi,imageList[0],0,4);
		resultIcons[1][0]=iconFactory.cropTile(this.parent.skinApi,imageList[0],1,4);
		resultIcons[0][1]=iconFactory.cropTile(this.parent.skinApi,imageList[0],2,4);
		resultIcons[1][1]=iconFactory.cropTile(this.parent.skinApi,imageList[0],3,4);
		weakRefHolder=new WeakReference(this.boardLayout=new Board8x8Layout3D());
	}
	
	/**
	 * Builds the comma-separated descriptor of a square, used as a highlight image's name.
	 */
	public String describeSquare(int x,int y,int width,int height,int ext) {
		// Fields come from table slots in the order 1, 0, 3, 2, 6, 4, 5, then width, height and
		// ext, comma-separated and ended by a semicolon. buildSquares passes zeros, so its names
		// end in ,0,0,0;.
		return
		Integer.toString(boardState.values[x][y][1])+","+
		Integer.toString(boardState.values[x][y][0])+","+
		Integer.toString(boardState.values[x][y][3])+","+
		Integer.toString(boardState.values[x][y][2])+","+
		Integer.toString(boardState.values[x][y][6])+","+
		Integer.toString(boardState.values[x][y][4])+","+
		Integer.toString(boardState.values[x][y][5])+","+
		Integer.toString(width)+
		","+
		Integer.toString(height)+
		","+
		Integer.toString(ext)+
		";";
	}
	
	public void buildSquares() {
		WeakReference weakRef = null;
		// The layout is set and the panel hidden before 130 components are added; the panel is
		// shown again only once all of them are in.
		this.parent.boardHostPanel.setLayout(boardLayout);
		this.parent.boardHostPanel.setVisible(false);
		weakRef = new WeakReference(markerImages[0]=this.parent.skinApi.getUtility().createTemplateImage());
		this.markerImages[0].setVisible(false);
		this.parent.boardHostPanel.add(markerImages[0],null);
		// The table must be filled for the current side before slot 7 is read below.
		this.boardState.initTables(this.parent.blackSide);
		for(int i=0;i<8;i++) {
			for (int j=0;j<8;j++) {
				// On the black side both coordinates are mirrored, so squares are added in reverse
				// order: i=0, j=0 adds square [7][7] first. Each array slot still names the same
				// board square.
				int ii=i,jj=j;
				if(this.parent.blackSide) {
					ii=7-i;
					jj=7-j;
				}
				weakRef = new WeakReference(this.squareImages[jj][ii]=this.parent.skinApi.getUtility().createTemplateImage());
				this.squareImages[jj][ii].setFocusable(false);
				int index=boardState.values[jj][ii][7];
				
				if(isLightSquare(jj,ii))
					this.squareImages[jj][ii].setIcon(squareIcons[index][1]);
				else
					this.squareImages[jj][ii].setIcon(squareIcons[index][0]);
				this.squareImages[jj][ii].setVisible(true);
				this.parent.boardHostPanel.add(this.squareImages[jj][ii],null);
			}
		}
		for(int i=0;i<8;i++) {
			for(int j=0;j<8;j++) {
				int ii=i,jj=j;
				if(this.parent.blackSide) {
					ii=7-i;
					jj=7-j;
				}
				weakRef = new WeakReference(this.highlightImages[jj][ii]=this.parent.skinApi.getUtility().createTemplateImage());
				this.highlightImages[jj][ii].setVisible(false);
				this.highlightImages[jj][ii].setFocusable(false);
				int index=boardState.values[jj][ii][7];
				if(isLightSquare(jj,ii))
					this.highlightImages[jj][ii].setIcon(squareIcons[index][1]);
				else
					this.highlightImages[jj][ii].setIcon(squareIcons[index][0]);
				// The name starts with zero size and a zero knight flag; refreshSquares rewrites
				// it with the piece icon's size.
				this.highlightImages[jj][ii].setName(describeSquare(jj,ii,0,0,0));
				this.parent.boardHostPanel.add(this.highlightImages[jj][ii],null);
			}
		}
		// The overlay takes the board image's icon and is added after every square and highlight.
		boardOverlay=this.parent.skinApi.getUtility().createTemplateImage();
		boardOverlay.setIcon(boardImage[0].getIcon());
		this.parent.boardHostPanel.add(boardOverlay,null);
		boardOverlay.setVisible(true);
		this.parent.boardHostPanel.setVisible(true);
		// Listeners are attached only after every component they may reach exists.
		this.parent.attachBoardListeners();
	}
	
	public void hideHighlights() {
		for(int i=0;i<8;i++) {
			for(int j=0;j<8;j++) {
					this.highlightImages[i][j].setVisible(false);
			}
		}
	}
	
	/**
	 * Sets one square's look from the parent's current position; an i or j below zero means no
	 * square, and nothing happens. For an empty square with setVisible true, only the highlight is
	 * shown or hidden. Otherwise the piece icon is swapped to its marked or unmarked frame when
	 * refreshIcon is set, and the highlight is shown only if both setVisible and markedActive are
	 * true.
	 */
	public void updateSquare(boolean markedActive,boolean setVisible,boolean refreshIcon,int i,int j) {
		if(i<0 || j<0)
			return;
		
		int marked = markedActive ? 1 : 0;
		
		Piece p=parent.boardState.getGame().getTurn().typeAt(Square.squareAt(i,j));
		if(p.symbol()=='e' && setVisible) {
			if(marked==1)
				this.highlightImages[i][j].setVisible(true);
			else
				this.highlightImages[i][j].setVisible(false);
		}
		else {
			int pieceIndex=p.kindIndex();
			int color=0;
			if(p.getColor()==2)
				color=1;
			// A negative kind index leaves the icon as it is. An unmarked king goes through
			// pickResultIcon, so check or the game result still shows.
			if(pieceIndex>=0 && refreshIcon) {
				if(p.getKind()==PieceKind.king && marked==0)
					squareImages[i][j].setIcon(
						pickResultIcon(color,
							pieceIcons[color][marked][pieceIndex]));
				else
				squareImages[i][j].setIcon(pieceIcons[color][marked][pieceIndex]);
			}
			if(setVisible && marked==1)
				highlightImages[i][j].setVisible(true);
			else
				highlightImages[i][j].setVisible(false);
		}
	}
	
	/**
	 * Picks the king icon for the given color, reflecting check and the game result.
	 */
	ImageIcon pickResultIcon(int color,ImageIcon iconObject) {
		// Later tests override earlier ones: check picks [color][0], a draw result also picks
		// [color][0], and a win for the other side picks [color][1]. If none of these apply, the
		// given icon is returned. For example, color 1 with result 1-0 (Checkmate) returns
		// resultIcons[1][1] even if its king is also attacked.
		ImageIcon iconResult = iconObject;
		String result = parent.moveList.getModel().getResult();
		if(color==0) {
			// Color 0 here matches pieces whose getColor() is 1, so the king of side 1 is tested;
			// the icon switches only when countAttacks returns 1.
			Square sq = parent.boardState.getGame().getTurn().kingSquare((byte) 1);
			if(parent.boardState.getGame().getTurn().countAttacks(sq,(byte) 1,1)==1)
				iconResult=parent.boardView.resultIcons[0][0];
		}
		else {
			Square sq = parent.boardState.getGame().getTurn().kingSquare((byte) 2);
			if(parent.boardState.getGame().getTurn().countAttacks(sq,(byte) 2,1)==1)
				iconResult=parent.boardView.resultIcons[1][0];
		}
		if(result.compareTo("Draw (50 moves)")==0 ||
				result.compareTo("Draw (By agreement)")==0 ||
				result.compareTo("Draw (Material)")==0 ||
				result.compareTo("Draw (Repetition)")==0 ||
				result.compareTo("Draw (Stalemate)")==0
				)
			iconResult=parent.boardView.resultIcons[color][0];
		if(color==1) {
			if(result.compareTo("1-0 (Checkmate)")==0
					|| result.compareTo("1-0 (White wins on time)")==0
					|| result.compareTo("1-0 (Black Resigned)")==0)
				iconResult=parent.boardView.resultIcons[1][1];
		}
		else {
			if(result.compareTo("0-1 (Checkmate)")==0
					|| result.compareTo("0-1 (Black wins on time)")==0
					|| result.compareTo("0-1 (White Resigned)")==0)
				iconResult=parent.boardView.resultIcons[color][1];
		}
		return iconResult;
	}
	
	/**
	 * Draw squares as images.
	 */
	public void refreshSquares() {
		for(int i=0;i<8;i++) {
			for (int j=0;j<8;j++) {
				Piece p =  parent.boardState.getGame().getTurn().typeAt(Square.squareAt(i, j));
				char refCode=p.symbol();
				// Each square's name is its two coordinates plus the piece symbol; for example,
				// i=3 and j=4 on an empty square give 34e.
				String tagName = Integer.toString(i)+Integer.toString(j);
				tagName = tagName+refCode;
				// A square is redrawn only when the board is dirty, its name changed, or it holds
				// a king, whose icon can change through check or the result without the piece
				// moving.
				if(parent.boardDirty || p.getKind()==PieceKind.king || squareImages[i][j].getName().compareTo(tagName)!=0) {
					squareImages[i][j].setName(tagName);
					if(refCode=='e') {
						squareImages[i][j].setVisible(false);
					}
					else {
						int color = p.getColor()==1 ? 0 : 1;
						color = p.getColor()==1 ? 0 : 1;
						ImageIcon iconObject=null;
						if(p.getKind()==PieceKind.pawn)
							iconObject=pieceIcons[color][0][0];
						else if(p.getKind()==PieceKind.bishop)
							iconObject=pieceIcons[color][0][1];
						else if(p.getKind()==PieceKind.knight)
							iconObject=pieceIcons[color][0][2];
						else if(p.getKind()==PieceKind.rook)
							iconObject=pieceIcons[color][0][3];
						else if(p.getKind()==PieceKind.queen)
							iconObject=pieceIcons[color][0][4];
						else if(p.getKind()==PieceKind.king)
							iconObject=pieceIcons[color][0][5];
						if(p.getKind()==PieceKind.king) {
							iconObject = pickResultIcon(color,iconObject);
						}
						// Knights get 1 as the last describeSquare field and every other piece
						// gets 0; the highlight name also records the chosen icon's width and
						// height.
						int extended = p.getKind()==PieceKind.knight ? 1 : 0;
						String finalDescription=describeSquare(i,j,
								iconObject.getIconWidth(),
								iconObject.getIconHeight(),
								extended);
						highlightImages[i][j].setName(finalDescription);
						squareImages[i][j].setIcon(iconObject);
						squareImages[i][j].setVisible(true);
					}
				}
			}
		}
		// On a dirty board, square (0,0) is set marked and then unmarked, so it ends with its
		// unmarked look and its highlight hidden. boardDirty is then cleared, so the next refresh
		// redraws only changed squares and kings.
		if(parent.boardDirty) {
			
			this.updateSquare(true,true,true, 0,0);
			this.updateSquare(false,true, true,0,0);
		}
		parent.boardDirty=false;
	}
	
	
	/**
	 * Even coordinate sums are light: (0,0) is light and (0,1) is dark.
	 */
	public boolean isLightSquare(int r,int c) {
		if(((r+c)%2)==0)
			return true;
		return false;
	}
	
    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so the constructor's
     * lookups need no try block.
     */
    static Class classForName(String cls) {
        try { return Class.forName(cls); }
        catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
	
    /**
     * Filled on first use by the constructor's lookups and shared by all instances.
     */
    static Class instanceImageClass = null;

}
