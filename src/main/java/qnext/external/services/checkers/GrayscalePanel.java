package qnext.external.services.checkers;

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
import java.lang.ref.WeakReference;

import javax.swing.RepaintManager;

import qnext.services.api.SkinAPI;

/**
 * A panel that paints its children in grayscale.
 *
 */
public class GrayscalePanel extends InstancePanel
{
    
    /** The target image maintained by this component. */
    private InstanceImage targetImage;
    
    /** The offset of the target image on the x. */
    private int offsetX;
    
    /** The offset y. */
    private int offsetY;
    
    /** The image width right position */
    private int right;
    
    /** The image height right position */
    private int bottom;
    
    /** The instance of the grayscale filter */
    private GrayscaleFilter grayscaleFilter = new GrayscaleFilter();

    /**
     * Create an InstancePanel for the specified settings.
     *
     * @param frame The containing SkinFrame of the component
     * @param template The component template for the control
     * @param panel The native control for the component
     * @param margin The component margin
     */
    public GrayscalePanel(SkinFrame frame, ComponentTemplate template,
    		FramePanel panel, Insets margin)
    {
        super(frame, template, panel, margin);
    }
    
    /**
     * Set the target image.
     *
     * @param targetImage The new target image
     */
    public void setTargetImage(InstanceImage targetImage)
    {
        this.targetImage = targetImage;
    }
    
    /**
     * Create a grayscale panel for a new image.
     *
     * @param container The parent container.
     * @param skinAPI The skin API for the component.
     * @param skinFrame The parent frame for the component
     * @return The new grayscale panel
     */
    public static GrayscalePanel create(Container container, SkinAPI skinAPI,
    		SkinFrame skinFrame)
    {
        // The bound expressions make the panel fill its parent at the origin.
        ComponentTemplate template = skinAPI.getUtility()
        	.getSkin().findTemplate("Default.Static");
        FramePanel panel = new FramePanel();
        new WeakReference<>(panel);
        GrayscalePanel newPanel = new GrayscalePanel(skinFrame, template, panel,
        		new Insets(0, 0, 0, 0));
        new WeakReference<>(newPanel);
        
        ComponentBounds bounds = newPanel.getComponentBounds();
        bounds.setX("0");
        bounds.setY("0");
        bounds.setWidth("Parent.Width");
        bounds.setHeight("Parent.Height");
        
        newPanel.getFrameComponent().setSkinBounded(true);
        container.add(newPanel);
        
        
        return newPanel;
    }
    
    /**
     * Compute the offset and extent of the target image relative to the
     * clip bounds.
     * 
     * @param bounds The clip bounds.
     */
    private void computeOffset(Rectangle bounds)
    {
        // The image must sit inside this panel, because the walk climbs parents until it reaches
        // this panel.
        if( null == targetImage )
            return;
        
        int offsetX = 0;
        int offsetY = 0;
        
        Component c = targetImage;
        do
        {
            offsetX += c.getX();
            offsetY += c.getY();
            c = c.getParent();
        } while( c != this );

        // Offsets are relative to the clip origin: an image at (30,20) in a child at (10,5), with
        // the clip at (15,10), gives (25,15).
        this.offsetX = offsetX - bounds.x;
        this.offsetY = offsetY - bounds.y;
        
        this.right = this.offsetX + targetImage.getWidth();
        this.bottom = this.offsetY + targetImage.getHeight();
    }

    /**
     * Render the children off screen and draw them through the grayscale
     * filter.
     * 
     * @param g The graphics object for rendering.
     * @see java.awt.Container#paintChildren(java.awt.Graphics)
     */
    public void paintChildren(Graphics g)
    {
        // getClipBounds returns null when no clip is set, and this method needs one.
        Rectangle clip = g.getClipBounds();
        // The buffer covers only the clip area.
        Image img = createImage(clip.width, clip.height);
        new WeakReference<>(img);
        Image img2 = null;
        Graphics g2 = null;
                
        try
        {
            g2 = img.getGraphics();
            // The translation lets children paint at their usual coordinates: with the clip at
            // (40,60), the point (40,60) lands at buffer pixel (0,0).
            g2.translate(-clip.x, -clip.y);
            g2.setClip(clip.x, clip.y,
                 clip.width, clip.height);
            
            super.paintChildren(g2);
            
            computeOffset(clip);
            new WeakReference<>(grayscaleFilter);
            
            FilteredImageSource fis = new FilteredImageSource(
            	img.getSource(),
            	grayscaleFilter);
            new WeakReference<>(fis);
            // The filtered image can be produced asynchronously, hence the panel is passed as the
            // image observer when it is drawn.
            img2 = createImage(fis);
            // Draw in the background with an observer
            g.drawImage(img2, clip.x, clip.y, this );

        }
        catch ( Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Graphics and image buffers are released even when painting throws.
            if ( null != g2 )
                g2.dispose();             
            if ( null != img2 )
                img2.flush();
            if ( null != img )
                img.flush();
        }
        // The region just drawn through the filter is marked clean so the repaint manager does not
        // paint it again.
        RepaintManager.currentManager(this).markCompletelyClean(this);
    }

    /**
     * Converts every pixel to gray, keeping its alpha.
     */
    class GrayscaleFilter extends RGBImageFilter
    {
        /* (non-Javadoc)
         * @see java.awt.image.RGBImageFilter#filterRGB(int, int, int)
         */
        public int filterRGB(int x, int y, int rgb)
        {
            // Weighted sum of the red, green and blue channels
            int gray = (int)(.262D * ((rgb >> 16) & 0xff)
                		+ .707D * ((rgb >> 8) & 0xff)
                		+ .031D * ((rgb >> 0) & 0xff));
            
            // Alpha is kept, and gray is written into all three colour channels.
            return 0x00000000
                | (rgb & 0xff000000)
                | (gray << 16)
                | (gray << 8)
                | (gray << 0);
        }
    }
}
