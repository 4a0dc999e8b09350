package qnext.external.services.chess.layout3dA;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Defines a layout for a regular chess board of size 8x8.
 */
public class Board8x8Layout3D implements LayoutManager2, Serializable {

	private static final long DELAY_MS = 200L;

	int columns;
	int rows;
	Hashtable componentTable;

	/**
     * Default constructor.
     *
     */
    public Board8x8Layout3D() {
        super();
    }

    /**
     * Accepts the number of rows and columns, which are ignored.
     *
     * @param  rows  Than number of rows.
     * @param  columns  The number of columns.
     */
    public Board8x8Layout3D( int rows, int columns ) {
        super();
    }

    /**
     * Accessor for rows.
     */
    public int getRows(){
    	return 0;
    }

    /**
     * Mutator for columns.
     */
    public void setColumns( int c ){
    }

    /**
     * Accessor for columns.
     */
    public int getColumns(){
		return 0;
    }

    /**
     * Mutator for rows.
     */
    public void setRows( int r ){
    }

    public String toString() {
	return null;
    }


    public void addLayoutComponent( String name, Component comp ){

    }

    /**
     * Does nothing.
     */
    public void removeLayoutComponent( Component comp ) {
    }

    /**
     * Not computed; returns null.
     *
     */
    public Dimension preferredLayoutSize( Container target ) {
		return null;
    }

    /**
     * Not computed; returns null.
     *
     */
    public Dimension minimumLayoutSize( Container target ) {
		return null;
    }

    /**
     * Does nothing; positioning is done in invalidateLayout.
     *
     */
    public void layoutContainer( Container target ) {

    }

    /**
     * Does nothing.
     *
     */
    public void addLayoutComponent( Component comp, Object constraints ) {
    }

    public Dimension maximumLayoutSize( Container target ) {
	return null;
    }

    public float getLayoutAlignmentX( Container target ) {
	return 0.0f;
    }
    
    public float getLayoutAlignmentY( Container target ) {
	return 0.0f;
    }

    /**
     * Not computed; returns null.
     */
    Rectangle boundsOf( Component comp, boolean checkvisible ) {

	return null;
    }

    /**
     * Not computed; returns null.
     */
    Dimension sizeOf( Container c, boolean useValidDimension ) {

	return null;
    }

    
    /**
     * All positioning happens here and layoutContainer does nothing, so sizes refresh only when
     * the container invalidates its layout.
     */
    public void invalidateLayout(Container target) {

    	int x, y, button, top, left;
	    Component component, mirror;
	    String modelVector = null;
	    StringTokenizer st = null;

    	x = 0;
    	y = 0;
    	button = 0;
    	int rows = 8;
    	Insets insets = target.getInsets();
	
    	int squareCount = target.getComponentCount();
    	Dimension dim = target.getSize();
    	dim.width = dim.width - (insets.left + insets.right);
    	dim.height = dim.height - (insets.top + insets.bottom);
    	
    	// Verify that the correct number of components are present
    	// in the container. 
	
    	if (squareCount != 130) {
    		return;
    	}
	    
    	// First, manually position and resize the chessboard.
	    
    	component = target.getComponent( 129 );
    	component.setLocation( insets.left, insets.top );
    	component.setSize( dim.width, dim.height );
	    
    	// Now, find the ratio between the image cut and the current
    	// board dimension.

    	double factor = ((double) dim.width) / 635.0;
	    
    		// Multiply all of the translations by the scale factor and append
    		// the translations to the list.

	    for (int index=0; index<64; index++) {
		    component = target.getComponent(index + 1);
		    mirror = target.getComponent(index + 65);
		    
		    // Each mirror component's name holds ten numbers describing
		    // the positions, sizes and scaling of the square and its piece.

		    modelVector = mirror.getName();
	    
		    // A square whose mirror has no name is left unpositioned.
		    if (modelVector != null){
		    	// Tokens may be separated by commas, spaces, tabs or semicolons. Fewer than ten
		    	// throw NoSuchElementException, and a non-integer throws NumberFormatException.
		    	st = new StringTokenizer(modelVector, ", \t;");

			    int file, rank, xMod, yMod, height, heightMod, 
			    width, widthMod, headingMod, inverted;
			    file = Integer.valueOf(st.nextToken()).intValue();
			    rank = Integer.valueOf(st.nextToken()).intValue();
			    xMod = Integer.valueOf(st.nextToken()).intValue();
			    yMod = Integer.valueOf(st.nextToken()).intValue();
			    height = Integer.valueOf(st.nextToken()).intValue();
			    heightMod = Integer.valueOf(st.nextToken()).intValue();
			    width = Integer.valueOf(st.nextToken()).intValue();
			    widthMod = Integer.valueOf(st.nextToken()).intValue();
			    headingMod = Integer.valueOf(st.nextToken()).intValue();
			    inverted = Integer.valueOf(st.nextToken()).intValue();
			    
			    if (inverted == 1) {
			    	// Integer division, so a heightMod of 19 or less leaves file unchanged.
			    	file -= (heightMod / 20);
			    }
			    
				double whole = widthMod;
			    double fraction = headingMod;
			    double headingModFactor = (fraction / whole);
			    
			    int widthFactor = (int)(width * factor);
			    int mod_width = (int)(widthFactor);
			    int mod_height = (int)(height * factor);
	
			    // Scale by the constraints set by the factor.
	
			    x = (int)(rank * factor);
			    y = (int)(yMod * factor);
			    
			    // The mirror is placed at rank and yMod, while the piece below uses file and xMod.
			    mirror.setLocation(x, y);
			    mirror.setSize(mod_width, mod_height);
			    
			    // Scale the piece proportional to the heading modulation.
	
			    int scaledHeight = mod_height;
			    
			    left = (int)(file * factor);
			    top = (int)(xMod * factor);
			    
			    if (widthMod > 0) {
			    	// With factor 2.0, width 30, widthMod 2 and headingMod 3, the piece is 60 wide
			    	// and 90 tall. Without a positive widthMod it is square.
			    	mod_height = (int)(mod_width * headingModFactor);
			    }
			    else {
			    	mod_height = mod_width;
			    }
			    
			    // Lines the piece's bottom up with top plus the scaled square height. With a
			    // height of 40 at factor 2.0 and a piece height of 90, the piece sits 10 pixels
			    // above top.
			    component.setLocation(left, top - mod_height + scaledHeight);
			    component.setSize(mod_width, mod_height);
		    }
	    }
    }

}
