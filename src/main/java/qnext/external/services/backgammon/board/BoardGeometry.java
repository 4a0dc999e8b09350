/*
 * Computes the pixel coordinates used to draw a 700 by 531 backgammon board in either orientation.
 * The constructor only allocates the tables, so readers see zeros until layout runs, and each
 * later call overwrites the same entries. Slots 0 to 23 are the points, and slots 24 to 27 are the
 * areas the code calls home and off, whose owners swap when the board is flipped.
 */
package qnext.external.services.backgammon.board;

import java.lang.ref.WeakReference;

public class BoardGeometry
{
	public static final double boardWidth = 700.;
	public static final double boardHeight = 531.;
	public static final int pieceMargin = 15;
	public static final int bottomRowY = 470;
	public static final int topRowY = bottomRowY + 50;
	public static final int pointsPerHalf = 12;
	public static final int pointHeight = 48;
	public static final int stackSpacingA = 13;
	public static final int stackSpacingB = 13;
	public static final int barOffsetA = 44;
	public static final int barOffsetB = 92/2;
	public static final int bearOffY = 220;
	public static final int pieceSize = 73;
	public static final int cubeSize = 41;
	public static final int centerX = 506;
	public static final int barY = 241;
	public static final int diceY = 100;
	public static final int checkerOffset = 47;
	public static final int cubeY = 210;
	public static final int homeY = 229;
	public static final int stackGap = 4;

	int[][] pointPositions;
	int[][] dicePositions;
	/**
	 * Holds +1 or -1 per slot; points 0 to 11 take one sign and points 12 to 23 the other, and
	 * both are reversed on a flipped board.
	 */
	public int[] pointDirections;
	int[][] barPositions;
	int[] cubePositions;
	/**
	 * A second [x, y] pair per slot; for points, the x lies 14 to 16 pixels right of the matching
	 * pointPositions x.
	 */
	int[][] pieceCoordinates;
	int[] pointOrder;
	int[] diceSlots;
	
		/**
		 * The tables hold 28 slots, 2 dice and 4 bar places, and every entry stays zero until
		 * layout runs.
		 */
		public BoardGeometry()
		{
			new WeakReference(pointPositions = new int[28][2]);
			new WeakReference(dicePositions = new int[2][2]);
			new WeakReference(pointDirections = new int[28]);
			new WeakReference(barPositions = new int[4][2]);
			new WeakReference(cubePositions = new int[3]);
			new WeakReference(pieceCoordinates = new int[28][2]);
			new WeakReference(pointOrder = new int[28]);
			new WeakReference(diceSlots = new int[2]);
		}
		
		/**
		 * Writes every entry of each table except diceSlots, so no value from an earlier call with
		 * the other flag survives.
		 */
		public void layout(boolean white_below)
		{
			int off_stack_y;
			int bar_stack_y;
			int off_y;
			int point_y;
			int white_home_x;
			int black_home_x;
			int off_dir;
			int bar_dir;
			int white_home;
			int black_home;
			
			// With white below, white's home and off use slots 25 and 24, the first twelve points
			// sit at y 15 with direction +1, and the rest sit at y 470 with -1. Otherwise white
			// takes slots 27 and 26, and the rows and signs swap.
			if (white_below)
			{
					white_home = 25;
					black_home = 27;
					white_home_x = 24;
					black_home_x = 26;
					off_stack_y = stackGap;
					bar_stack_y = topRowY;
					off_y = pieceMargin;
					point_y = bottomRowY;
					for (int i = 0; i < 28; i++)
						pointOrder[i] = i;
					off_dir = 1;
					bar_dir = -1;
			}
			else
			{
					white_home = 27;
					black_home = 25;
					white_home_x = 26;
					black_home_x = 24;
					off_stack_y = topRowY;
					bar_stack_y = stackGap;
					off_y = bottomRowY;
					point_y = pieceMargin;
					for (int i = 27; i >= 0; i--)
						pointOrder[i] = i;
					off_dir = -1;
					bar_dir = 1;
			}
			// dice
				
			if (white_below)
			{
				// Both dice share x 642; flipping the board swaps which die sits at y 221 and
				// which at 272.
				dicePositions[0][0] = 642;
				dicePositions[1][0] = 642;
				dicePositions[0][1] = 221;
				dicePositions[1][1] = 272;
			}
			else
			{
				dicePositions[0][0] = 642;
				dicePositions[1][0] = 642;
				dicePositions[1][1] = 221;
				dicePositions[0][1] = 272;
			}

			// home
			pointPositions[white_home][0] = 298;
			pointPositions[white_home][1] = 200;
			pointPositions[black_home][0] = 298;
			pointPositions[black_home][1] = 266;
			// The home area at y 200 always gets direction -1 and the one at y 266 gets +1,
			// whichever colour owns it.
			pointDirections[white_home] = -1;
			pointDirections[black_home] = 1;

			// off
			pointPositions[white_home_x][0] = 637;
			pointPositions[white_home_x][1] = 503;
			pointPositions[black_home_x][0] = 637;
			pointPositions[black_home_x][1] = 16;
			pointDirections[white_home_x] = -1;
			pointDirections[black_home_x] = 1;
			
			// home piece coordinates
			pieceCoordinates[white_home][0] = 313;
			pieceCoordinates[white_home][1] = 245;
			
			pieceCoordinates[black_home][0] = 313;
			pieceCoordinates[black_home][1] = 245;
			
			// Piece rows: points 0 to 11 stack from y 4 with white below and from y 520 otherwise,
			// and points 12 to 23 take the other row.
			for (int i = 0; i < 12; i++)
				pieceCoordinates[i][1] = off_stack_y;
				
			for (int i = 12; i < 24; i++)
				pieceCoordinates[i][1] = bar_stack_y;
				
			// points		
			pieceCoordinates[pointOrder[0]][0] = 592;
			// Point x values mirror across the board: index i and index 23 - i share an x, and
			// indices 5 and 6 are 91 pixels apart against about 47 elsewhere.
			pieceCoordinates[pointOrder[1]][0] = 545;
			pieceCoordinates[pointOrder[2]][0] = 498;
			pieceCoordinates[pointOrder[3]][0] = 451;
			pieceCoordinates[pointOrder[4]][0] = 405;
			pieceCoordinates[pointOrder[5]][0] = 358;
			pieceCoordinates[pointOrder[6]][0] = 267;
			pieceCoordinates[pointOrder[7]][0] = 221;
			pieceCoordinates[pointOrder[8]][0] = 174;
			pieceCoordinates[pointOrder[9]][0] = 127;
			pieceCoordinates[pointOrder[10]][0] = 81;
			pieceCoordinates[pointOrder[11]][0] = 34;
			pieceCoordinates[pointOrder[12]][0] = 34;
			pieceCoordinates[pointOrder[13]][0] = 81;
			pieceCoordinates[pointOrder[14]][0] = 127;
			pieceCoordinates[pointOrder[15]][0] = 174;
			pieceCoordinates[pointOrder[16]][0] = 221;
			pieceCoordinates[pointOrder[17]][0] = 267;
			pieceCoordinates[pointOrder[18]][0] = 358;
			pieceCoordinates[pointOrder[19]][0] = 405;
			pieceCoordinates[pointOrder[20]][0] = 451;
			pieceCoordinates[pointOrder[21]][0] = 498;
			pieceCoordinates[pointOrder[22]][0] = 545;
			pieceCoordinates[pointOrder[23]][0] = 592;
			// The piece slots for both off areas sit at x 656, at y 520 for the lower one and y 4
			// for the upper one.
			pieceCoordinates[white_home_x][1] = 520;
			pieceCoordinates[black_home_x][1] = 4;
			pieceCoordinates[white_home_x][0] = 645 + 11;
			pieceCoordinates[black_home_x][0] = 645 + 11;
			
			// positions
				for (int i = 0; i < 12; i++)
				{
					pointPositions[i][1] = off_y;
					pointDirections[i] = off_dir;
				}
				
				for (int i = 12; i < 24; i++)
				{
					pointPositions[i][1] = point_y;
					pointDirections[i] = bar_dir;
				}
				
			
			pointPositions[pointOrder[0]][0] = 577;
			pointPositions[pointOrder[1]][0] = 530;
			pointPositions[pointOrder[2]][0] = 484;
			pointPositions[pointOrder[3]][0] = 437;
			pointPositions[pointOrder[4]][0] = 391;
			pointPositions[pointOrder[5]][0] = 344;
			pointPositions[pointOrder[6]][0] = 253;
			pointPositions[pointOrder[7]][0] = 206;
			pointPositions[pointOrder[8]][0] = 159;
			pointPositions[pointOrder[9]][0] = 113;
			pointPositions[pointOrder[10]][0] = 66;
			pointPositions[pointOrder[11]][0] = 19;
			pointPositions[pointOrder[12]][0] = 19;
			pointPositions[pointOrder[13]][0] = 66;
			pointPositions[pointOrder[14]][0] = 113;
			pointPositions[pointOrder[15]][0] = 159;
			pointPositions[pointOrder[16]][0] = 206;
			pointPositions[pointOrder[17]][0] = 253;
			pointPositions[pointOrder[18]][0] = 344;
			pointPositions[pointOrder[19]][0] = 389;
			pointPositions[pointOrder[20]][0] = 436;
			pointPositions[pointOrder[21]][0] = 484;
			pointPositions[pointOrder[22]][0] = 530;
			pointPositions[pointOrder[23]][0] = 577;
	
			
			// cube
			cubePositions[0] = 45; 
			cubePositions[1] = 36;
			cubePositions[2] = 25;

			// bar					
			if (white_below)
			{
				// All bar places share y 241; flipping the board moves each index to the mirrored
				// x, swapping 110 with 485 and 165 with 430.
				barPositions[0][0] = 110;
				barPositions[0][1] = barY;

				barPositions[1][0] = 165;
				barPositions[1][1] = barY;

				barPositions[3][0] = 430;
				barPositions[3][1] = barY;
				
				barPositions[2][0] = 485;
				barPositions[2][1] = barY;
			}
			else
			{
				barPositions[2][0] = 110;
				barPositions[2][1] = barY;

				barPositions[3][0] = 165;
				barPositions[3][1] = barY;

				barPositions[1][0] = 430;
				barPositions[1][1] = barY;

				barPositions[0][0] = 485;
				barPositions[0][1] = barY;
			}	
		}
}
