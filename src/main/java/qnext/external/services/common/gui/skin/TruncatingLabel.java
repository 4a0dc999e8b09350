package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.ComponentBounds;
import com.zalrelix.skin.ComponentTemplate;
import com.zalrelix.skin.FrameLabel;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.SkinFrame;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import qnext.services.api.SkinAPI;

/**
 * 
 * This is a Label whose text gets truncated if it gets too big for own space.
 * 
 * <ul>
 * <li>
 * The Truncating of the text can be set with setTruncationMode() to another
 * static int in TruncatingLabel (TRUNCATE_CENTER is default)
 * </li>
 * 
 * <li>
 * The alignment is used only when no truncation is needed.
 * </li>
 * 
 * <li>
 * An InstanceLabel of the skin is replaced with this one by calling
 * <code>replaceLabel</code>, which keeps the skin settings too.
 * There is no back replacement.
 * </li>
 * 
 * </ul>
 */
public class TruncatingLabel extends InstanceLabel {
	
	
	/** The Ellipsis signals Text-is truncated, no set. */
	private final static String ELLIPSIS = "...";
	
	/** Static truncate modes */
	public static final int TRUNCATE_LEFT = 0; 
	public static final int TRUNCATE_CENTER = 1;
	public static final int TRUNCATE_RIGHT = 2;
	
	/** Currently used Truncate-Mode */
	private int truncationMode = TRUNCATE_CENTER;
	
	/** alignment when no truncation is needed */
	public static final int ALIGN_LEFT = 0; 
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;
	
	private int alignment = ALIGN_LEFT;
	
	private Insets margins;
	
	/**
	 * Constructor copied by InstanceLabel
	 * 
	 * @param root the root container of the skin
	 * @param templ the component template
	 * @param c the component instance from the skin
	 * @param border the margin borders
	 */
	public TruncatingLabel(final SkinFrame root,
			final ComponentTemplate templ,
			final FrameLabel c,
			final Insets border) {
		
		super(root,templ,c,border);
		// The border insets are kept as margins for painting and for the preferred size.
		margins = border;
	}
	
	/** 
	 * Preferred size including the margins, at most the width of the parent.
	 * 
	 * @param g Graphics from current window
	 * @return the Dimension with height&width, but width will be set to width of parent's component */
	@Override
	public Dimension getPreferredSize(Graphics g) {
		Dimension rBase = super.getPreferredSize(g);
		if (null == rBase) { return null; }
		
		// Without a parent no margins are added and the width is not clamped.
		if (null == getParent()) { return rBase; }
		
		// E.g. text 80 wide with margins 4 and 4 gives 88; in a parent 60 wide the result is 60.
		rBase.width = rBase.width + margins.left + margins.right;
				
		if (getParent().getWidth() < rBase.width) {
			rBase.width = getParent().getWidth();
		}
		
		return rBase;
	}
	
	/** 
	 * Set Foreground's color and paint on background with foreground color, 
	 * consider borders 
	 * (Insets/Margins)
	 * We paint Label by this method
	 */
	public void paintComponent(Graphics g1) {

		Graphics g = g1;
		
		// paint only interior rectangle - consider insets ! (special behaviour)
		// JComponent doesn't manage that.
		g.setColor(getBackground());
		// Only the area inside the margins is filled, and only when opaque.
		if (isOpaque()) {
			g.fillRect(margins.left, margins.top,
					getWidth()-(margins.left+margins.right),
					getHeight()-(margins.top+margins.bottom));
		}
		
		g.setColor(getForeground()); 
		
		FontMetrics fm = getFontMetrics(getFont());
		Rectangle2D dim_ellipsis = fm.getStringBounds(ELLIPSIS, g); // dimension of ellipsis
		Rectangle2D oldbounds = fm.getStringBounds(getText(), g);
		
		
		// The string is drawn at its baseline, one ascent below the top margin.
		int pos_y = margins.top + fm.getAscent();  // paint string at base line
		int pos_x = margins.left;  // if no truncation, the  position is only dependent on alignment
		
		// Text must be truncated
		if (getWidth() < 
				(oldbounds.getWidth() + margins.left + margins.right)) {

			
			Shape oldclip = g.getClip();
			
			switch (truncationMode) {
				// The text is drawn so that it ends at the right margin. E.g. width 100, right
				// margin 4 and text 150 start it at x = -54; the clip hides everything up to 1
				// pixel past the ellipsis.
				case TRUNCATE_LEFT: 
					// ..."Text"
					// Paint ellipsis at beginning - text paint starting behind fully drawn ellipsis
					g.setClip(pos_x + ((int) dim_ellipsis.getWidth() + 1), 0 , getWidth(), getHeight());
					
					// We paint behind getWidth() and the Text is cut by the drawn ellipsis paint first
					g.drawString(getText(), getWidth() - ((int) oldbounds.getWidth() + margins.right), pos_y); 
					
					// The clip afterwards rubs redundant text --> ellipsis not over text
					g.setClip(oldclip);
				
					// now paint ellipsis at the beginning
					g.drawString(ELLIPSIS, pos_x, pos_y);
					break;
					
				// The text is drawn twice, left aligned and right aligned, each clipped to its
				// side of the ellipsis. E.g. width 100 and ellipsis 12 give center_x 44, a left
				// clip 43 wide, and a right clip starting at 57.
				case TRUNCATE_CENTER: 
					// "Tex..xt" 
					// Paint ellipsis at center of label
					
					// set x clip position, we paint into
					int center_x = ( getWidth() - ((int) dim_ellipsis.getWidth()) ) / 2; // center
					
					g.setClip(0, 0, center_x - 1, getHeight());
					
					// We paint behind getWidth() and the Text is cut by the drawn ellipsis paint first
					g.drawString(getText(), pos_x, pos_y);
					
					// now we paint a second text by "(0..x) ellipsis ( text)"
					g.setClip(center_x + ((int) dim_ellipsis.getWidth()) + 1, 0 , getWidth(), getHeight());
									
					// We paint behind getWidth() and the Text is cut by the first drawn ellipsis paint
					g.drawString(getText(), getWidth() - ((int) oldbounds.getWidth() + margins.right), pos_y);			
					
					// The clip afterwards rubs redundant text
					g.setClip(oldclip);
					// draw the ellipsis at center of label
					g.drawString(ELLIPSIS, center_x,  pos_y);
					break;
				
				// The clip ends 1 pixel before the ellipsis, which sits flush with the right edge
				// and ignores the right margin.
				case TRUNCATE_RIGHT:
					// "Text..."
					// Paint ellipsis at end
					
					//set x clip position, we paint into
					g.setClip(0, 0, getWidth() - ((int) dim_ellipsis.getWidth() + 1) , getHeight());
					
					g.drawString(getText(), pos_x, pos_y);
					
					// now paint ellipsis right behind fully text
					g.setClip(oldclip);
					
					g.drawString(ELLIPSIS, getWidth() - ((int) dim_ellipsis.getWidth()), pos_y);
					break;
					
				// An unknown mode draws nothing when the text is too wide.
				default: break;
			}
			
		} else {
			// Truncation is not necessary
			switch (alignment) {
				case ALIGN_LEFT:
					// Align left at pos_x, no additional operation
					break;
					
				// E.g. width 100, text 50 and margins 4 and 4 give ceil(42 / 2) + 4 = 25.
				case ALIGN_CENTER:
					// center position 
					pos_x = (int) Math.ceil( (getWidth() - oldbounds.getWidth() - margins.left - margins.right ) /2.0 )  + margins.left;
					break;
					
				// E.g. width 100, text 50 and right margin 4 give 46.
				case ALIGN_RIGHT:
					// right border of label - right margin - text width
					pos_x = (int) Math.ceil( getWidth() - oldbounds.getWidth() - margins.right );
					break;
					
				default:
					// unknown alignment, nothing is drawn
					return;
			}
			
			g.drawString(getText(), pos_x, pos_y);
		}
	}
	
	
	

	/**
	 * @return the current set truncate mode
	 */
	public int getTruncationMode() {
		return truncationMode;
	}

	/**
	 * Set the requested mode
	 * @param truncationMode the mode to set
	 */
	public void setTruncationMode(int truncationMode) {
		this.truncationMode = truncationMode;
		
		// Unlike setAlignment, this repaints at once; a new alignment shows only at the next
		// repaint.
		repaint();
	}
	
	/** @return currently set alignment */
	public int getAlignment(){
		return this.alignment;
	}
	
	/** 
	 * The alignment style has to be one of ALIGN_LEFT, _CENTER, _RIGHT
	 * @param alignment
	 */
	public void setAlignment( int alignment){
		this.alignment = alignment;
		
	}
	
	/** 
	 * Creates a TruncatingLabel at index 0 of the panel.
	 * @param hostcntrl the parent component instance (Panel)
	 * @param api the skin API
	 * @param skinFrame the skin root frame
	 * @return the Label created with format
	 */
	public static TruncatingLabel create(final InstancePanel hostcntrl,
			final SkinAPI api, SkinFrame skinFrame) {
		// This is the index where the new label must be appended.
		return createAt(hostcntrl, api, skinFrame, 0);
	}
	
	/**
	 * Creates a TruncatingLabel and adds it at the index
	 * @param hostcntrl the parent component instance (Panel)
	 * @param api the skin API
	 * @param skinFrame the skin root frame
	 * @param index where to add new label
	 * @return the Label created with format
	 */
	public static TruncatingLabel createAt(final InstancePanel hostcntrl,
			final SkinAPI api, SkinFrame skinFrame, final int index) {
		// Get the static template from the default skin
		ComponentTemplate template = api.getUtility().getSkin().findTemplate(
				"Default.Static");
		FrameLabel label = new FrameLabel();

		// Create a new instance label
		final TruncatingLabel cntrl = new TruncatingLabel(skinFrame, template,
				label, new Insets(0, 4, 0, 4));

		// Set skin bounded to this component
		cntrl.getFrameComponent().setSkinBounded(true);
		
		// Add the panel
		hostcntrl.add(cntrl, index);
		return cntrl;
	}

	/**
	 * Replaces a new truncation label to the host component at oldLabelref position
	 * Attention: always replace a InstanceLabel wich is not TruncatingLabel!
	 * 
	 * @param oldLabelref the component to be replaced
	 * @param api the skin access
	 * @param skinFrame the skin root frame
	 * @return the neuer label
	 */
	public static TruncatingLabel replaceLabel(final InstanceLabel oldLabelref,
			final SkinAPI api, SkinFrame skinFrame) {
		// The old label's parent must be an InstancePanel.
		InstancePanel parent = ((InstancePanel) oldLabelref.getParent());
		TruncatingLabel newLabel = null;
		int index = 0;
		// Remove the other label 
		Component comps[] = parent.getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (oldLabelref == comps[i]) {
				// Removing the old label and inserting the new one at the same index keeps the
				// order of the children.
				parent.remove(oldLabelref);
				index = i;
				newLabel = createAt(parent, api, skinFrame, index);
			}
		}
		
		// A label that is not a child of its parent panel leaves everything unchanged.
		if (null == newLabel) {
			return null;
		}

		// Adjust the componentBounds to keep it on the same position than the other label
		ComponentBounds oldBoundRef = oldLabelref.getComponentBounds();
		ComponentBounds newBoundRef = newLabel.getComponentBounds();
		
		// The bounds are copied as skin expressions, so the new label resolves to the same place.
		newBoundRef.setX(oldBoundRef.getX());
		newBoundRef.setY(oldBoundRef.getY());
		newBoundRef.setWidth(oldBoundRef.getWidth());
		newBoundRef.setHeight(oldBoundRef.getHeight());
		newLabel.getFrameComponent().setSkinBounded(true);
		
		/* set color also */
		newLabel.setForeground(oldLabelref.getForeground());
		newLabel.setBackground(oldLabelref.getBackground());
		
		return newLabel;
	}
	
}
