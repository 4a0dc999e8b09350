package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.ComponentBounds;
import com.zalrelix.skin.ComponentTemplate;
import com.zalrelix.skin.FramePanel;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.SkinFrame;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

import javax.swing.RepaintManager;

import qnext.services.api.SkinAPI;

/**
 * The GrayscalePanel applies a grayscale filter to all components of
 * a choosen panel or container in the skin.
 */
public class GrayscalePanel extends InstancePanel {
	/**
	 * Optional; without it computeBounds leaves the crop bounds untouched.
	 */
	private InstanceImage srcimg;
	
	private int origx;
	private int origy;
	private int endx, endy;
	
	/** The grayscale filter */
    private GrayscaleFilter grayFilter =  new GrayscaleFilter();

    /** Constructs a new grayscale panel.
     *   
	 * @param frame the skin frame parent
	 * @param template the component template
	 * @param c the component instance
	 * @param borderMargings the margings
	 */
	public GrayscalePanel(final SkinFrame frame, ComponentTemplate template,
			final FramePanel c,
			final Insets borderMargings) {
		super(frame, template, c, borderMargings);
	}

	
	/** 
	 * Set thhe source image
	 * @param srcimg the source image
	 */
	public void setSourceImage(InstanceImage srcimg){
		this.srcimg = srcimg;
	}	
	
	/**
	 * Creates a new grayscale panel to the host component.
	 * 
	 * @param hostComponent the host component instance
	 * @param api the skin API
	 * @param skinFrame the skin frame
	 * @return the new GrayscalePanel instance
	 */
	public static GrayscalePanel create(final Container hostComponent,
			final SkinAPI api, SkinFrame skinFrame) {
		// Get the static template from the default skin
		ComponentTemplate template = api.getUtility().getSkin().findTemplate(
				"Default.Static");
		FramePanel panel = new FramePanel();

		// Create a new instance grayscale panel
		final GrayscalePanel cntrl = new GrayscalePanel(skinFrame, template,
				panel, new Insets(0, 0, 0, 0));
		final ComponentBounds b = cntrl.getComponentBounds();
		
		// Relate to container size
		b.setX("0");
		b.setY("0");
		// The bounds are skin expressions, so the panel follows the size of its parent.
		b.setWidth("Parent.Width");
		b.setHeight("Parent.Height");

		// Set skin bounded to this component
		cntrl.getFrameComponent().setSkinBounded(true);
		
		// Add the panel
		hostComponent.add(cntrl);
		return cntrl;
	}

	private void computeBounds(Rectangle r) {
		if (null == srcimg) { return;}
		
		int tx,ty;
		
		tx = ty = 0;
	
		/* ---- compute bounds, determine world coordinate of image ---- */
        Container node = srcimg;
        // Sums the offsets from srcimg up to this panel, including srcimg's own position. srcimg
        // must be a descendant of this panel, or the walk runs past the root onto a null parent.
        do {
            tx += node.getX();
            ty += node.getY();
            node = node.getParent();
        } while (node != this);
		
		// Relative to the clip corner; an image at (30,20) with the clip at (10,5) and size 40x30
		// gives origin (20,15) and end (60,45).
		origx = tx - r.x ;
		origy = ty - r.y ;
		endx = origx + srcimg.getWidth() ;
		endy = origy + srcimg.getHeight() ;
	}
	
    @Override
    public void paintChildren(Graphics g) {
    	Rectangle rc;

    	rc = g.getClipBounds();
    	
    	// create a draw buffer - paint to in bounds of image
		Image imgBuffer = createImage(rc.width, rc.height);

		Image osi1      = null;
		Graphics graphicsImage = null;

		try {
			graphicsImage = imgBuffer.getGraphics();
			// After the translation, buffer pixel (0,0) is the clip corner, so the children paint
			// into a buffer only the size of the clip.
			graphicsImage.translate(-rc.x, -rc.y);  // move origin of image to clipping area offset
			graphicsImage.setClip(rc.x, rc.y, rc.width, rc.height); // set clipping area
			
			// now let the host paint itself here ...
			super.paintChildren(graphicsImage);
			
			// crop with bounds of image
			computeBounds(rc);
			
			// convert the image to a grayscale image
			osi1 =
					createImage(
							new FilteredImageSource(
									imgBuffer.getSource(),
									grayFilter));
			
			// and put image onto screen
			g.drawImage(osi1, rc.x , rc.y , this);
			
			
			}
		catch (Exception e) {
			// A failure is only printed; the finally block still releases the graphics and both
			// images.
			e.printStackTrace();
			}
		finally {
			if (null != graphicsImage) { graphicsImage.dispose(); }
			if (null != osi1)          { osi1.flush(); }
			if (null != imgBuffer)     { imgBuffer.flush(); }
			}
		

		
    	// Marks the panel clean after the filtered draw, so regions already queued for it are not
    	// painted again.
    	RepaintManager.currentManager(this).markCompletelyClean(this);
    	}

    class GrayscaleFilter extends RGBImageFilter {
        public GrayscaleFilter() {
        }

        @Override
        public int filterRGB(int x, int y, int rgb) {
            // Alpha is kept; the weights sum to 1.0, so c stays within 0..255. E.g. 0x808040 gives
            // 0.262*128 + 0.707*128 + 0.031*64 = 126.0, so c = 125.
            int r = (rgb >> 16) & 0xff;
            int g = (rgb >> 8) & 0xff;
            int b = (rgb) & 0xff;

            // weighted sum of the channels, truncated once
            int c = (int) (0.262 * r + 0.707 * g + 0.031 * b);
            return (rgb & 0xff000000) | (c << 16) | (c << 8) | (c << 0);
        }
    }
    
  
}
