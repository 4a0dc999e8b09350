/*
 * Holds fixed pixel sizes and per-seat screen positions for an eight-seat table view. The static
 * constants are plain numbers. The constructor allocates the point arrays and fills them with
 * literal x,y pairs, one row per seat index 0 to 7, except cardSlots, whose five rows come from a
 * loop. In the arrays filled around the table, increasing index moves clockwise on screen, from
 * upper right at row 0 to upper left at row 7. Nothing changes the arrays after construction
 * inside this class.
 */
package qnext.external.services.poker.com;

import java.lang.ref.WeakReference;

public class TableLayout {

	/**
	 * Declared double, unlike every other constant, so arithmetic with them is floating point.
	 */
	public static final double tableWidth = 673.0;
	public static final double tableHeight = 492.0;

	public static final int seatBaseX = 193;
	public static final int seatBaseY = 83;
	public static final int centerX = 289;
	public static final int centerY = 24;
	public static final int marginLeft = 0;
	public static final int marginTop = 0;

	public static final int buttonOffsetX = 95;
	public static final int buttonOffsetY = 20;

	public static final int chipOffsetX = 50;
	public static final int chipOffsetY = 50;

	public static final int avatarWidth = 85;
	public static final int avatarHeight = 76;

	public static final int labelHeight = 76;
	public static final int panelWidth = 206;
	public static final int panelHeight = 76;

	public static final int iconSize = 18;
	public static final int iconGap = 6;

	public static final int timerOffsetX = 20;
	public static final int timerOffsetY = 8;

	public static final int betBoxWidth = 80;
	public static final int betBoxHeight = 29;
	public static final int dealerOffsetX = 95;
	public static final int dealerOffsetY = 23;
	public static final int cardWidth = 80;
	public static final int cardHeight = 39;
	public static final int cardGapX = 95;
	public static final int cardGapY = 30;

	public static final int bubbleOffsetX = 5;
	public static final int bubbleOffsetY = 5;
	public static final int pileWidth = 150;
	public static final int pileHeight = 55;
	public static final int infoWidth = 23;
	public static final int infoHeight = 13;
	public static final int chipStackWidth = 60;
	public static final int chipStackHeight = 20;
	public static final int rowSpacing = 13;
	public static final int columnSpacing = 5;
	public static final int hoverInset = 45;
	public static final int hoverRadius = 16;
	public static final int borderWidth = 4;

	public static final int shadowOffset = 10;
	public static final int logoWidth = 41;
	public static final int logoHeight = 24;
	public static final int pulseSteps = 7;
	public static final int pulseDelay = 37;

	public static final int buttonSize = 66;
	public static final int buttonRadius = 15;
	public static final int focusWidth = 7;
	public static final int focusHeight = 56;
	public static final int menuWidth = 66;
	public static final int menuHeight = 15;

	public static final int trayOffset = 7;
	public static final int trayHeight = 37;
	public static final int titleOffsetX = 18;
	public static final int titleOffsetY = 16;
	public static final int frameInset = 7;
	public static final int frameSize = 56;
	public static final int tooltipOffsetX = 18;
	public static final int tooltipOffsetY = 16;
	public static final int sidebarWidth = 43;
	public static final int sidebarGap = 2;
	public static final int bannerWidth = 80;

	/**
	 * Same numbers as the start of the card slots, but the constructor writes 193 and 138 as
	 * literals and reads none of these constants, so changing them moves nothing in the arrays.
	 */
	public static final int seatRadiusX = 193;
	public static final int seatRadiusY = 138;

	/**
	 * handWidth plus handGap is 59, the step between cardSlots columns; the loop uses the literal
	 * 59.
	 */
	public static final int handWidth = 57;
	public static final int handHeight = 77;
	public static final int handGap = 2;
	public static final int deckWidth = 57;
	public static final int deckHeight = 77;
	public static final int scoreWidth = 17;
	public static final int scoreGap = 3;

	public static final int statusOffsetX = 20;
	public static final int statusOffsetY = 26;
	public static final int stripWidth = 5;
	public static final int iconGapSmall = 3;
	public static final int labelWidth = 22;
	public static final int labelGap = 20;
	public static final int labelOffsetX = 22;
	public static final int labelOffsetY = 32;
	public static final int negativeNudge = -5;
	public static final int overlapStep = 21;
	public static final int underlayStep = 18;

	public static final int canvasWidth = 320;
	public static final int canvasHeight = 83;
	public static final int chatWidth = 15;
	public static final int chatHeight = 15;

	public static final int emblemSize = 39;
	public static final int emblemGap = 11;
	/**
	 * Equal to ProfileStore.MAX_PROFILES, but the two are separate literals.
	 */
	public static final int maxEntries = 100;
	public static final int listStep = 35;
	public static final int listHeight = 35;
	public static final int listGap = 15;

	/**
	 * Each point array holds rows of {x, y}, with the row index being a seat number except in
	 * cardSlots.
	 */
	int[][] seatPointsTop;
	int[][] seatPointsBottom;
	int[][] tablePolygon;
	int[][] potPoints;
	/**
	 * Nine slots with only rows 0 to 7 written, so row 8 stays 0.
	 */
	int[] potDirections;
	int[][] rimPoints;
	int[][] rimPointsAlt;
	int[][] chipPoints;
	int[][] ringPoints;
	int[][] dealerPoints;
	int[][] buttonPoints;
	int[][] timerPoints;
	/**
	 * Five rows rather than eight, filled by the loop in the constructor.
	 */
	int[][] cardSlots;
	/**
	 * handPoints and tooltipPoints get sixteen rows each, but the constructor writes rows 0 to 7
	 * only, so rows 8 to 15 read as {0, 0}.
	 */
	int[][] handPoints;
	int[][] bubblePoints;
	int[][] tooltipPoints;
	/**
	 * avatarPoints, labelPoints and logoPoints are the only public arrays, so code outside the
	 * package can read or overwrite their entries in place.
	 */
	public int[][] avatarPoints;
	public int[][] labelPoints;
	public int[][] logoPoints;
	int[][] focusPoints;
	int[][] trayPoints;

	/**
	 * Allocates every array, then writes its entries; any row not assigned keeps the default 0.
	 */
	public TableLayout() {
		WeakReference<int[][]> ref;

		seatPointsTop = new int[8][2];
		ref = new WeakReference<int[][]>(seatPointsTop);

		seatPointsBottom = new int[8][2];
		ref = new WeakReference<int[][]>(seatPointsBottom);

		tablePolygon = new int[8][2];
		ref = new WeakReference<int[][]>(tablePolygon);

		potPoints = new int[8][2];
		ref = new WeakReference<int[][]>(potPoints);

		potDirections = new int[9];
		new WeakReference<int[]>(potDirections);

		rimPoints = new int[8][2];
		ref = new WeakReference<int[][]>(rimPoints);

		rimPointsAlt = new int[8][2];
		ref = new WeakReference<int[][]>(rimPointsAlt);

		dealerPoints = new int[8][2];
		ref = new WeakReference<int[][]>(dealerPoints);

		logoPoints = new int[8][2];
		ref = new WeakReference<int[][]>(logoPoints);

		avatarPoints = new int[8][2];
		ref = new WeakReference<int[][]>(avatarPoints);

		labelPoints = new int[8][2];
		ref = new WeakReference<int[][]>(labelPoints);

		ringPoints = new int[8][2];
		ref = new WeakReference<int[][]>(ringPoints);

		buttonPoints = new int[8][2];
		ref = new WeakReference<int[][]>(buttonPoints);

		timerPoints = new int[8][2];
		ref = new WeakReference<int[][]>(timerPoints);

		focusPoints = new int[8][2];
		ref = new WeakReference<int[][]>(focusPoints);

		trayPoints = new int[8][2];
		ref = new WeakReference<int[][]>(trayPoints);

		cardSlots = new int[5][2];
		ref = new WeakReference<int[][]>(cardSlots);

		handPoints = new int[16][2];
		ref = new WeakReference<int[][]>(handPoints);

		bubblePoints = new int[8][2];
		ref = new WeakReference<int[][]>(bubblePoints);

		tooltipPoints = new int[16][2];
		ref = new WeakReference<int[][]>(tooltipPoints);

		chipPoints = new int[8][2];
		ref = new WeakReference<int[][]>(chipPoints);

		// Seat grid: x is one of 205, 300 or 395 and top y one of 188, 228 or 268, and each bottom
		// point is its top point moved 20 down; rows 6 and 7 form the upper line, rows 1, 0 and 2
		// the middle, rows 3, 4 and 5 the lower.
		seatPointsTop[0][0] = 300;
		seatPointsTop[0][1] = 228;
		seatPointsBottom[0][0] = 300;
		seatPointsBottom[0][1] = 248;
		seatPointsTop[1][0] = 205;
		seatPointsTop[1][1] = 228;
		seatPointsBottom[1][0] = 205;
		seatPointsBottom[1][1] = 248;
		seatPointsTop[2][0] = 395;
		seatPointsTop[2][1] = 228;
		seatPointsBottom[2][0] = 395;
		seatPointsBottom[2][1] = 248;
		seatPointsTop[3][0] = 205;
		seatPointsTop[3][1] = 268;
		seatPointsBottom[3][0] = 205;
		seatPointsBottom[3][1] = 288;
		seatPointsTop[4][0] = 300;
		seatPointsTop[4][1] = 268;
		seatPointsBottom[4][0] = 300;
		seatPointsBottom[4][1] = 288;
		seatPointsTop[5][0] = 395;
		seatPointsTop[5][1] = 268;
		seatPointsBottom[5][0] = 395;
		seatPointsBottom[5][1] = 288;
		seatPointsTop[6][0] = 300;
		seatPointsTop[6][1] = 188;
		seatPointsBottom[6][0] = 300;
		seatPointsBottom[6][1] = 208;
		seatPointsTop[7][0] = 395;
		seatPointsTop[7][1] = 188;
		seatPointsBottom[7][0] = 395;
		seatPointsBottom[7][1] = 208;
		// Eight corners listed clockwise on screen from upper right; rows 0 and 7 share y 71 and
		// rows 3 and 4 share y 301.
		tablePolygon[0][0] = 419;
		tablePolygon[0][1] = 71;
		tablePolygon[1][0] = 510;
		tablePolygon[1][1] = 173;
		tablePolygon[2][0] = 498;
		tablePolygon[2][1] = 253;
		tablePolygon[3][0] = 369;
		tablePolygon[3][1] = 301;
		tablePolygon[4][0] = 226;
		tablePolygon[4][1] = 301;
		tablePolygon[5][0] = 85;
		tablePolygon[5][1] = 253;
		tablePolygon[6][0] = 91;
		tablePolygon[6][1] = 169;
		tablePolygon[7][0] = 175;
		tablePolygon[7][1] = 71;
		// Each pot row is followed by its direction: -1 for rows 0 to 3, whose x values (415 to
		// 559) all lie right of rows 4 to 7 (101 to 248), and 1 for rows 4 to 7.
		potPoints[0][0] = 452;
		potPoints[0][1] = 98;
		potDirections[0] = -1;
		potPoints[1][0] = 559;
		potPoints[1][1] = 181;
		potDirections[1] = -1;
		potPoints[2][0] = 519;
		potPoints[2][1] = 231;
		potDirections[2] = -1;
		potPoints[3][0] = 415;
		potPoints[3][1] = 257;
		potDirections[3] = -1;
		potPoints[4][0] = 248;
		potPoints[4][1] = 259;
		potDirections[4] = 1;
		potPoints[5][0] = 125;
		potPoints[5][1] = 231;
		potDirections[5] = 1;
		potPoints[6][0] = 101;
		potPoints[6][1] = 183;
		potDirections[6] = 1;
		potPoints[7][0] = 203;
		potPoints[7][1] = 98;
		potDirections[7] = 1;
		// Rows 0 and 7 share y 2 and rows 3 and 4 share y 398.
		rimPoints[0][0] = 430;
		rimPoints[0][1] = 2;
		rimPoints[1][0] = 611;
		rimPoints[1][1] = 73;
		rimPoints[2][0] = 609;
		rimPoints[2][1] = 368;
		rimPoints[3][0] = 340;
		rimPoints[3][1] = 398;
		rimPoints[4][0] = 170;
		rimPoints[4][1] = 398;
		rimPoints[5][0] = 14;
		rimPoints[5][1] = 364;
		rimPoints[6][0] = 11;
		rimPoints[6][1] = 66;
		rimPoints[7][0] = 208;
		rimPoints[7][1] = 2;
		// Same clockwise order, but no two rows here share a y value.
		chipPoints[0][0] = 434;
		chipPoints[0][1] = 49;
		chipPoints[1][0] = 567;
		chipPoints[1][1] = 108;
		chipPoints[2][0] = 586;
		chipPoints[2][1] = 240;
		chipPoints[3][0] = 476;
		chipPoints[3][1] = 333;
		chipPoints[4][0] = 333;
		chipPoints[4][1] = 336;
		chipPoints[5][0] = 174;
		chipPoints[5][1] = 334;
		chipPoints[6][0] = 70;
		chipPoints[6][1] = 238;
		chipPoints[7][0] = 96;
		chipPoints[7][1] = 102;
		// Rows 3 and 4 share y 302 and rows 5 and 6 share x 104.
		rimPointsAlt[0][0] = 520;
		rimPointsAlt[0][1] = 99;
		rimPointsAlt[1][0] = 555;
		rimPointsAlt[1][1] = 219;
		rimPointsAlt[2][0] = 492;
		rimPointsAlt[2][1] = 292;
		rimPointsAlt[3][0] = 359;
		rimPointsAlt[3][1] = 302;
		rimPointsAlt[4][0] = 215;
		rimPointsAlt[4][1] = 302;
		rimPointsAlt[5][0] = 104;
		rimPointsAlt[5][1] = 249;
		rimPointsAlt[6][0] = 104;
		rimPointsAlt[6][1] = 129;
		rimPointsAlt[7][0] = 203;
		rimPointsAlt[7][1] = 73;

		// Five slots 59 apart on one line: x runs 193, 252, 311, 370, 429 and y is 138 for each.
		for (int i = 0; i < 5; i++) {
			cardSlots[i][0] = 193 + i * 59;
			cardSlots[i][1] = 138;
		}

		// Rows 3 and 4 share y 304.
		bubblePoints[0][0] = 431;
		bubblePoints[0][1] = 76;
		bubblePoints[1][0] = 535;
		bubblePoints[1][1] = 168;
		bubblePoints[2][0] = 518;
		bubblePoints[2][1] = 270;
		bubblePoints[3][0] = 392;
		bubblePoints[3][1] = 304;
		bubblePoints[4][0] = 248;
		bubblePoints[4][1] = 304;
		bubblePoints[5][0] = 136;
		bubblePoints[5][1] = 280;
		bubblePoints[6][0] = 94;
		bubblePoints[6][1] = 172;
		bubblePoints[7][0] = 171;
		bubblePoints[7][1] = 92;

		// Rows 3 and 4 share y 293.
		tooltipPoints[0][0] = 462;
		tooltipPoints[0][1] = 74;
		tooltipPoints[1][0] = 555;
		tooltipPoints[1][1] = 157;
		tooltipPoints[2][0] = 516;
		tooltipPoints[2][1] = 268;
		tooltipPoints[3][0] = 405;
		tooltipPoints[3][1] = 293;
		tooltipPoints[4][0] = 253;
		tooltipPoints[4][1] = 293;
		tooltipPoints[5][0] = 134;
		tooltipPoints[5][1] = 266;
		tooltipPoints[6][0] = 100;
		tooltipPoints[6][1] = 160;
		tooltipPoints[7][0] = 174;
		tooltipPoints[7][1] = 82;

		// Rows 0 and 7 share y 5.
		handPoints[0][0] = 498;
		handPoints[0][1] = 5;
		handPoints[1][0] = 602;
		handPoints[1][1] = 108;
		handPoints[2][0] = 566;
		handPoints[2][1] = 285;
		handPoints[3][0] = 392;
		handPoints[3][1] = 350;
		handPoints[4][0] = 227;
		handPoints[4][1] = 343;
		handPoints[5][0] = 39;
		handPoints[5][1] = 290;
		handPoints[6][0] = 8;
		handPoints[6][1] = 120;
		handPoints[7][0] = 100;
		handPoints[7][1] = 5;

		// Rows 0 and 7 share y 0, and row 0 equals avatarPoints row 0 at (483, 0).
		logoPoints[0][0] = 483;
		logoPoints[0][1] = 0;
		logoPoints[1][0] = 586;
		logoPoints[1][1] = 125;
		logoPoints[2][0] = 542;
		logoPoints[2][1] = 301;
		logoPoints[3][0] = 378;
		logoPoints[3][1] = 342;
		logoPoints[4][0] = 216;
		logoPoints[4][1] = 341;
		logoPoints[5][0] = 29;
		logoPoints[5][1] = 298;
		logoPoints[6][0] = 1;
		logoPoints[6][1] = 129;
		logoPoints[7][0] = 100;
		logoPoints[7][1] = 0;

		// avatarPoints and labelPoints are written in pairs per seat, and in every row the label
		// point lies right of and below its avatar point.
		avatarPoints[0][0] = 483;
		avatarPoints[0][1] = 0;
		labelPoints[0][0] = 580;
		labelPoints[0][1] = 96;
		avatarPoints[1][0] = 592;
		avatarPoints[1][1] = 101;
		labelPoints[1][0] = 680;
		labelPoints[1][1] = 232;
		avatarPoints[2][0] = 520;
		avatarPoints[2][1] = 271;
		labelPoints[2][0] = 648;
		labelPoints[2][1] = 394;
		avatarPoints[3][0] = 367;
		avatarPoints[3][1] = 325;
		labelPoints[3][0] = 483;
		labelPoints[3][1] = 428;
		avatarPoints[4][0] = 203;
		avatarPoints[4][1] = 326;
		labelPoints[4][0] = 314;
		labelPoints[4][1] = 431;
		avatarPoints[5][0] = 24;
		avatarPoints[5][1] = 277;
		labelPoints[5][0] = 160;
		labelPoints[5][1] = 390;
		avatarPoints[6][0] = 2;
		avatarPoints[6][1] = 103;
		labelPoints[6][0] = 84;
		labelPoints[6][1] = 229;
		avatarPoints[7][0] = 92;
		avatarPoints[7][1] = 1;
		labelPoints[7][0] = 202;
		labelPoints[7][1] = 90;

		// Rows 3 and 4 share y 325.
		timerPoints[0][0] = 451;
		timerPoints[0][1] = 43;
		timerPoints[1][0] = 566;
		timerPoints[1][1] = 107;
		timerPoints[2][0] = 571;
		timerPoints[2][1] = 253;
		timerPoints[3][0] = 436;
		timerPoints[3][1] = 325;
		timerPoints[4][0] = 290;
		timerPoints[4][1] = 325;
		timerPoints[5][0] = 135;
		timerPoints[5][1] = 311;
		timerPoints[6][0] = 57;
		timerPoints[6][1] = 201;
		timerPoints[7][0] = 110;
		timerPoints[7][1] = 78;

		// ringPoints and focusPoints are written in pairs; ringPoints follow the clockwise seat
		// order, while focusPoints stay within x 97 to 130 and y 81 to 127 for every seat.
		ringPoints[0][0] = 460;
		ringPoints[0][1] = 1;
		focusPoints[0][0] = 108;
		focusPoints[0][1] = 107;
		ringPoints[1][0] = 564;
		ringPoints[1][1] = 111;
		focusPoints[1][0] = 114;
		focusPoints[1][1] = 120;
		ringPoints[2][0] = 509;
		ringPoints[2][1] = 259;
		focusPoints[2][0] = 130;
		focusPoints[2][1] = 112;
		ringPoints[3][0] = 360;
		ringPoints[3][1] = 312;
		focusPoints[3][0] = 125;
		focusPoints[3][1] = 107;
		ringPoints[4][0] = 202;
		ringPoints[4][1] = 336;
		focusPoints[4][0] = 117;
		focusPoints[4][1] = 81;
		ringPoints[5][0] = 34;
		ringPoints[5][1] = 247;
		focusPoints[5][0] = 115;
		focusPoints[5][1] = 127;
		ringPoints[6][0] = 0;
		ringPoints[6][1] = 116;
		focusPoints[6][0] = 102;
		focusPoints[6][1] = 114;
		ringPoints[7][0] = 100;
		ringPoints[7][1] = 1;
		focusPoints[7][0] = 97;
		focusPoints[7][1] = 121;

		// buttonPoints and trayPoints are written in pairs; trayPoints stay within x 91 to 114 and
		// y 88 to 118 for every seat, and buttonPoints row 6 is (0, 116), the same as ringPoints
		// row 6.
		buttonPoints[0][0] = 478;
		buttonPoints[0][1] = 0;
		trayPoints[0][0] = 91;
		trayPoints[0][1] = 110;
		buttonPoints[1][0] = 578;
		buttonPoints[1][1] = 112;
		trayPoints[1][0] = 103;
		trayPoints[1][1] = 115;
		buttonPoints[2][0] = 531;
		buttonPoints[2][1] = 267;
		trayPoints[2][0] = 114;
		trayPoints[2][1] = 109;
		buttonPoints[3][0] = 376;
		buttonPoints[3][1] = 326;
		trayPoints[3][0] = 94;
		trayPoints[3][1] = 110;
		buttonPoints[4][0] = 216;
		buttonPoints[4][1] = 326;
		trayPoints[4][0] = 95;
		trayPoints[4][1] = 109;
		buttonPoints[5][0] = 37;
		buttonPoints[5][1] = 266;
		trayPoints[5][0] = 100;
		trayPoints[5][1] = 110;
		buttonPoints[6][0] = 0;
		buttonPoints[6][1] = 116;
		trayPoints[6][0] = 94;
		trayPoints[6][1] = 118;
		buttonPoints[7][0] = 108;
		buttonPoints[7][1] = 0;
		trayPoints[7][0] = 95;
		trayPoints[7][1] = 88;
	}
}
