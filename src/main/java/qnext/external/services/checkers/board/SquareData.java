/*
 * Builds a fixed 8×8×8 int table, read as values[first][second][slot]. The constructor calls
 * initTable(true). initTable picks either the identity order of indexes or a reversed one, writes
 * slots 2 and 3 per second index in a loop, and writes slots 0, 1, 4, 5, 6 and 7 per cell through
 * setCell. Together the loop and the 64 setCell calls write all eight slots of every cell, so
 * calling initTable again overwrites the whole table.
 */
package qnext.external.services.checkers.board;

public class SquareData {

		public static final int INDEX_0 = 0;
		public static final int INDEX_1 = 1;
		public static final int INDEX_2 = 2;
		public static final int INDEX_3 = 3;
		public static final int INDEX_4 = 4;
		public static final int INDEX_5 = 5;
		public static final int INDEX_6 = 6;
		public static final int INDEX_7 = 7;


   /**
    * Public and mutable; callers read and may change it directly as values[first][second][slot].
    */
   public int[][][] values;

  public SquareData() {
  		values = new int[8][8][8];
  		initTable(true);
  }

	public void initTable(boolean isLeft) {

			int index_0 = 0;
			int index_1 = 1;
			int index_2 = 2;
			int index_3 = 3;
			int index_4 = 4;
			int index_5 = 5;
			int index_6 = 6;
			int index_7 = 7;

			// reverse the order of the indexes
	   if (isLeft) {
			 index_0 = INDEX_7;
			 index_1 = INDEX_6;
			 index_2 = INDEX_5;
			 index_3 = INDEX_4;
			 index_4 = INDEX_3;
			 index_5 = INDEX_2;
			 index_6 = INDEX_1;
			 index_7 = INDEX_0;
	   }

			// every first index gets the same values for each second index
			for (int i = 0; i < 8; i++) {
				values[i][index_7][2] = 25;
				values[i][index_6][2] = 56;
				values[i][index_5][2] = 89;
				values[i][index_4][2] = 124;
				values[i][index_3][2] = 161;
				values[i][index_2][2] = 200;
				values[i][index_1][2] = 241;
				values[i][index_0][2] = 284;

			values[i][index_7][3] = 25;
			values[i][index_6][3] = 55;
			values[i][index_5][3] = 87;
			values[i][index_4][3] = 124;
			values[i][index_3][3] = 160;
			values[i][index_2][3] = 199;
			values[i][index_1][3] = 239;
			values[i][index_0][3] = 282;
			}

		// Each group of eight calls fills one second index across all eight first indexes.
		setCell(index_0,index_7,102,58,106,52,30,1);
		setCell(index_1,index_7,156,57,160,52,32,1);
		setCell(index_2,index_7,210,54,212,53,30,2);
		setCell(index_3,index_7,265,54,268,53,32,3);
		setCell(index_4,index_7,318,54,318,53,30,4);
		setCell(index_5,index_7,371,56,374,53,32,5);
		setCell(index_6,index_7,425,57,426,54,30,6);
		setCell(index_7,index_7,476,59,479,54,31,7);

		setCell(index_0,index_6,96,60,100,54,33,1);
		setCell(index_1,index_6,151,59,156,54,32,1);
		setCell(index_2,index_6,207,57,211,54,33,2);
		setCell(index_3,index_6,263,55,263,54,33,3);
		setCell(index_4,index_6,319,56,321,55,33,4);
		setCell(index_5,index_6,372,57,372,55,32,5);
		setCell(index_6,index_6,427,59,430,56,32,6);
		setCell(index_7,index_6,482,58,482,56,33,7);

		setCell(index_0,index_5,90,60,93,55,34,1);
		setCell(index_1,index_5,147,61,151,55,36,1);
		setCell(index_2,index_5,204,59,206,55,35,2);
		setCell(index_3,index_5,261,59,264,55,36,3);
		setCell(index_4,index_5,318,57,318,56,35,4);
		setCell(index_5,index_5,374,59,376,56,36,5);
		setCell(index_6,index_5,429,60,431,57,35,6);
		setCell(index_7,index_5,485,63,488,57,36,7);

		setCell(index_0,index_4,84,63,88,56,37,1);
		setCell(index_1,index_4,142,63,147,56,35,1);
		setCell(index_2,index_4,201,61,204,56,37,2);
		setCell(index_3,index_4,260,58,261,56,36,3);
		setCell(index_4,index_4,319,59,321,57,37,4);
		setCell(index_5,index_4,375,60,377,57,36,5);
		setCell(index_6,index_4,432,62,436,58,38,6);
		setCell(index_7,index_4,489,63,492,58,37,7);

		setCell(index_0,index_3,77,64,81,57,38,1);
		setCell(index_1,index_3,138,64,141,57,39,1);
		setCell(index_2,index_3,198,61,200,57,38,2);
		setCell(index_3,index_3,258,61,261,58,39,3);
		setCell(index_4,index_3,319,60,321,58,39,4);
		setCell(index_5,index_3,377,63,379,58,39,5);
		setCell(index_6,index_3,436,62,437,59,38,6);
		setCell(index_7,index_3,495,66,497,60,39,7);

		setCell(index_0,index_2,68,68,74,61,41,0);
		setCell(index_1,index_2,132,66,138,61,40,1);
		setCell(index_2,index_2,194,64,198,61,41,2);
		setCell(index_3,index_2,256,62,257,61,41,3);
		setCell(index_4,index_2,318,63,320,62,41,4);
		setCell(index_5,index_2,379,64,379,62,40,5);
		setCell(index_6,index_2,439,67,442,62,41,6);
		setCell(index_7,index_2,500,65,502,62,40,7);

		setCell(index_0,index_1,63,70,66,62,43,0);
		setCell(index_1,index_1,126,68,130,62,43,1);
		setCell(index_2,index_1,191,66,194,62,42,2);
		setCell(index_3,index_1,255,64,258,62,45,3);
		setCell(index_4,index_1,319,63,318,63,44,4);
		setCell(index_5,index_1,381,66,383,64,44,5);
		setCell(index_6,index_1,442,67,445,64,44,6);
		setCell(index_7,index_1,505,69,508,64,45,7);

		setCell(index_0,index_0,55,72,58,64,46,0);
		setCell(index_1,index_0,121,72,124,64,45,1);
		setCell(index_2,index_0,186,69,190,64,46,2);
		setCell(index_3,index_0,253,67,254,64,47,3);
		setCell(index_4,index_0,318,67,321,64,47,4);
		setCell(index_5,index_0,382,68,385,64,47,5);
		setCell(index_6,index_0,446,71,449,65,47,6);
		setCell(index_7,index_0,510,70,513,65,46,7);
    }

		/**
		 * The arguments go into slots out of order: x1 to 0, x2 to 1, y2 to 4, y1 to 5, centerX to
		 * 6 and centerY to 7. Slots 2 and 3 are left to initTable's loop.
		 */
		void setCell(int x, int y, int x1, int y1, int x2, int y2, int centerX, int centerY) {

				values[x][y][0] = x1;
				values[x][y][5] = y1;
				values[x][y][1] = x2;
				values[x][y][4] = y2;
				values[x][y][6] = centerX;
				values[x][y][7] = centerY;
	  }

}
