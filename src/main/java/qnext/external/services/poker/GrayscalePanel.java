package qnext.external.services.poker;

import com.zalrelix.skin.ComponentBounds;
import com.zalrelix.skin.ComponentTemplate;
import com.zalrelix.skin.FramePanel;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.SkinFrame;

import java.awt.Component;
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
 * 	GrayscalePanel does a grayscale transformation of its children.<br>
 */
public class GrayscalePanel extends InstancePanel
{
	/**
	 * computeOffset measures this image's position. While it is null, the offsets keep their
	 * previous values.
	 */
	private InstanceImage	target;
	private int				offsetX;
	private int				offsetY;
	private int				maxX;
	private int				maxY;


    private GrayscaleFilter grayFilter = new GrayscaleFilter();

    /**
     * Create the grayscale panel
     *
     * @param   skinFrame       frame this will be in
     * @param   template        template that this is based on
     * @param   framePanel      parent frame panel
     * @param   layoutMargins   margins needed by the layout manager
     */
    public GrayscalePanel(
        SkinFrame       skinFrame,
        ComponentTemplate       template,
        FramePanel      framePanel,
        Insets          layoutMargins)
    {
        super(skinFrame, template, framePanel, layoutMargins);
    }

    public void setTarget(InstanceImage t)
    {
    	target = t;
    }


    /**
     * Create a grayscale panel that fills the given container.
     *
     * @param   container	  The container the pane is in.
     * @param   api  The skin api
     * @param   skinFrame   The skin frame the pane is in.
     */
    public static GrayscalePanel create( Container container,
            SkinAPI api, SkinFrame skinFrame)
    {
        // Load a template
        ComponentTemplate t = api.getUtility().getSkin().findTemplate("Default.Static");

        // Create the pane
        FramePanel          fp      = new FramePanel();
        // The bounds expressions make the panel start at 0,0 and fill its parent.
        GrayscalePanel      p       = new GrayscalePanel(skinFrame, t, fp, new Insets(0, 0, 0, 0));
        ComponentBounds     b = p.getComponentBounds();

        b.setX("0");
        b.setY("0");
        b.setWidth("Parent.Width");
        b.setHeight("Parent.Height");
        p.getFrameComponent().setSkinBounded(true);

		// add it
        container.add(p);

        return p;
    }


    /**
     * Compute the offset from the source image to the destination.<br>
     *
     * @param   clip    Clipping rectangle
     */
    private void computeOffset(Rectangle clip)
    {
        if (null == target)
            return;

        int     x = 0;
        int     y = 0;
        Component   c = target;

        // Adds each ancestor's position until it reaches this panel, so target must be a
        // descendant of it.
        do
        {
            x += ((Container) c).getX();
            y += ((Container) c).getY();
            c = c.getParent();
        }
        while (c != this);

        // Offsets are measured from the clip origin. maxX and maxY mark the target's far edge.
        offsetX = x - clip.x;
        offsetY = y - clip.y;

        maxX = offsetX + target.getWidth();
        maxY = offsetY + target.getHeight();
    }


    /**
     * Effect the paint of our children grayscale
     *
     * @param   g   Graphics to paint to
     */
    public void paintChildren(Graphics g)
    {
        Rectangle	clip	= g.getClipBounds();
        // Off-screen image only as large as the clip, to limit the work per paint.
        Image		tempImg	= createImage(clip.width, clip.height);
        Image		grayImg	= null;
        Graphics	tempGfx	= null;

		try
		{
	        tempGfx = tempImg.getGraphics();
			// Shifts drawing so the clip's corner lands at 0,0 of the off-screen image.
			tempGfx.translate(-clip.x, -clip.y);
			tempGfx.setClip(clip.x, clip.y, clip.width, clip.height);

	        super.paintChildren(tempGfx);

	        // Compute offset from source to destination
	        computeOffset(clip);

	        // Create a filtered source
	        grayImg = createImage(new FilteredImageSource(tempImg.getSource(), grayFilter));

	        // Now draw it
	        g.drawImage(grayImg, clip.x, clip.y, this);

		}
		catch (Exception e)
		{
			// Paint errors are printed and not rethrown, and the cleanup below still runs.
			e.printStackTrace();
		}
		finally
		{
			// Graphics and both images are released on every paint, whether it succeeded or not.
			if (null != tempGfx)
			{
				tempGfx.dispose();
			}
			if (null != grayImg)
			{
				grayImg.flush();
			}
			if (null != tempImg)
			{
				tempImg.flush();
			}
		}

        // Clean up the last repaint region
        RepaintManager.currentManager(this).markCompletelyClean(this);
    }

    /**
     * GrayscaleFilter is used to effect the grayscale transformation
     *
     */
    class GrayscaleFilter extends RGBImageFilter
    {
        // Grayscale conversion factors
        private final double    REDF    = .262;
        /**
         * The weights sum to 1.0, so the level stays within 0–255. Alpha is kept.
         */
        private final double    GREENF  = .707;
        private final double    BLUEF   = .031;


        /* (non-Javadoc)
         * @see java.awt.image.RGBImageFilter#filterRGB(int, int, int)
         */
        public int filterRGB(int x, int y, int rgb)
        {
			// Get red, green, and blue
			int r = (rgb>>16) & 255;
			int g = (rgb>>8) & 255;
			// Example: 0xFF8040 gives 0.262*255 + 0.707*128 + 0.031*64 = 159.29, stored as gray
			// 159.
			int b = (rgb>>0) & 255;

			// Compute gray level
			int level = (int)(REDF * r + GREENF * g + BLUEF * b);

			// Write back
			return ( (rgb&0xff000000) | (level<<16) | (level<<8) | (level<<0) );
        }
    }
}
