/*
 * Holds the 64 board squares as shared instances, built once in a static table indexed by file and
 * then rank, each 0 to 7. Each square owns an Occupant that starts out holding Piece.EMPTY.
 * Lookups go through squareAt or fromAlgebraic, and readResolve returns the table entry after
 * deserialization. pathTo lists the squares along a straight or diagonal line and is used by
 * PieceKind.movesBetween. Names use files a to h and ranks 1 to 8.
 */
package qnext.external.services.chess.board.game;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public
class Square
implements Serializable {

    private int rank, file;
	/**
	 * Indexed [file][rank]. The static block fills it before the named constants below call
	 * squareAt, since static initializers run in text order.
	 */
	private static Square [][] squares=new Square[8][8];

    static {
        int i,i2;
        for (i=0;i<8;i++) for (i2=0;i2<8;i2++) {
            Square s = new Square(i,i2);
            WeakReference x = new WeakReference(s);
            squares[i][i2] = s;
        }
    }

    public static
    Square squareAt(int file, int rank) {
        if (file > 7) System.out.println("file = "+file);
        if (rank > 7) System.out.println("file = "+rank);
        return squares[file][rank];
    }

    public static final Square c1 = squareAt(2,0);
    public static final Square c8 = squareAt(2,7);
    public static final Square g1 = squareAt(6,0);
    public static final Square g8 = squareAt(6,7);

    public static final Square a1 = squareAt(0,0);
    public static final Square h1 = squareAt(7,0);
    public static final Square a8 = squareAt(0,7);
    public static final Square h8 = squareAt(7,7);

    public static final Square e1 = squareAt(4,0);
    public static final Square e8 = squareAt(4,7);

    public static final Square[] NO_SQUARES = new Square[0];

    private transient String text;
    /**
     * Transient, but a deserialized square is replaced by its table entry in readResolve, and that
     * entry keeps its own occupant.
     */
    private transient Occupant occupant;
    public static final String[] rankNames={"1","2","3","4","5","6","7","8"};
    public static final String[] fileNames={"a","b","c","d","e","f","g","h"};

	public static
	Square fromAlgebraic(char f, char r) {
		return squareAt(fileIndex(f),rankIndex(r));
	}

    /**
     * A character that is not a file letter or rank digit becomes index 8 and is replaced by this
     * square's own value, so it matches anything. For example, isNamed('x','4') is true for every
     * square on rank 4.
     */
    public boolean isNamed(char f, char r) {
        int f0 = fileIndex(f);
        if (f0 == 8) f0 = file;
        int r0 = rankIndex(r);
        if (r0 == 8) r0 = rank;
        return ((r0 == rank)&&(f0 == file));
    }

	/**
	 * Returns this square's file letter when the files differ, and otherwise its rank digit. For
	 * example, a1 against c1 gives "a", and a1 against a5 gives "1".
	 */
	public String disambiguationFrom(Square that) {
		if (that.file != file) return fileName();
		return rankName();
	}

	public boolean isDiagonalTo(Square s) {
        return (Math.abs(s.file-file) == Math.abs(s.rank-rank));
	}

	public boolean sameRank(Square that) { return (rank == that.rank); }

	public boolean sameFile(Square that) { return (file == that.file); }

	private Square(int f, int r) {
		rank = r; file = f;
		Piece p = Piece.EMPTY;
		occupant = new Occupant(this,p);
		WeakReference x = new WeakReference(p);
		WeakReference y = new WeakReference(occupant);
		WeakReference z = new WeakReference(this);
	}

	public int getRank() { return rank; }

	public int getFile() { return file; }

	public String rankName() { return rankNames[rank]; }

	public String fileName() { return fileNames[file]; }

	/**
	 * Steps one square at a time toward that square, excluding the start and including the end.
	 * The step count is the file distance, or the rank distance on the same file. For example, a1
	 * to d4 gives b2, c3 and d4. The result follows a real line only for straight or diagonal
	 * pairs, which PieceKind checks before calling.
	 */
	public Square[] pathTo(Square that) {
		int r1 = that.getRank();
		int f1 = that.getFile();

		int f,r;
		f = this.file; r=this.rank;

		int df = (f1 == f) ? (r1 - r) : (f1 - f);
		Square[] path = new Square[Math.abs(df)];
		int df2 = (r1 > r) ? 1 : ((r1 == r) ? 0 : -1);
		int df1 = (f1 > f) ? 1 : ((f1 == f) ? 0 : -1);

		for (int i2=0;i2<path.length;i2++) {
			f+=df1; r+=df2;
			path[i2] = squareAt(f,r);
		}
		return path;

	}

    public Occupant getOccupant() { return occupant; }

	public String toString() {
		// The name is built on first use and cached. Since the field is transient, it is rebuilt
		// after deserialization.
		if (text==null) { text = fileName()+rankName(); }
		return text;
	}

    public boolean isLight() { return ((rank+file)%2==0); }

	/**
	 * Maps 'a' to 'h' to 0 to 7. Anything else, including upper case, gives 8, which isNamed
	 * treats as a wildcard and which fromAlgebraic passes on to squareAt.
	 */
	private static
	int fileIndex(char f) {
		int i;
		switch(f) {
			case 'a': i=0; break;
			case 'b': i=1; break;
			case 'c': i=2; break;
			case 'd': i=3; break;
			case 'e': i=4; break;
			case 'f': i=5; break;
			case 'g': i=6; break;
			case 'h': i=7; break;
			default: i=8;
		}
		return i;
	}

	/**
	 * Maps '1' to '8' to 0 to 7, and anything else to 8, just as fileIndex does for files.
	 */
	private static
	int rankIndex(char r) {
		int i;
		switch(r) {
			case '1': i=0; break;
			case '2': i=1; break;
			case '3': i=2; break;
			case '4': i=3; break;
			case '5': i=4; break;
			case '6': i=5; break;
			case '7': i=6; break;
			case '8': i=7; break;
			default: i=8;
		}
		return i;
	}

    private
    Object readResolve() {
        return squareAt(file,rank);
    }
}
