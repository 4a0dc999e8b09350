/*
 * Panel that draws its child components in grayscale. paintChildren paints the children into an
 * offscreen image covering the clip, runs that image through GrayscaleFilter and draws the result
 * in place of the normal output. create builds one sized to fill its parent container. setTarget
 * names a descendant image, and during each paint computeBounds stores that image's bounds,
 * relative to the clip, in left, top, right and bottom.
 */
package qnext.external.services.chess;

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
import java.lang.ref.WeakReference;

import javax.swing.RepaintManager;

import qnext.services.api.SkinAPI;

public class GrayscalePanel extends InstancePanel {

	private InstanceImage target;
	
	private int left;
	private int top;
	private int right;
	private int bottom;
	
	private GrayscaleFilter grayscaleFilter = new GrayscaleFilter();
	
	public GrayscalePanel(SkinFrame skinFrame, ComponentTemplate componentTemplate, FramePanel frameComponent, Insets insets) {
		super(skinFrame, componentTemplate, frameComponent, insets);
	}
	
	public void setTarget(InstanceImage target) {
		this.target = target;
	}
	
	/**
	 * Builds the panel on the skin's Default.Static template with skin bounds 0,0 and the parent's
	 * width and height, then adds it to container.
	 */
	public static GrayscalePanel create(Container container, SkinAPI api, SkinFrame skinFrame) {
		ComponentTemplate componentTemplate = api.getUtility().getSkin().findTemplate("Default.Static");
		FramePanel frameComponent = new FramePanel();
		WeakReference weakComp = new WeakReference(frameComponent);
		GrayscalePanel comp = new GrayscalePanel(skinFrame, componentTemplate, frameComponent, new Insets(0, 0, 0, 0));
		WeakReference tempComp = new WeakReference(comp);
		ComponentBounds cb = comp.getComponentBounds();
		cb.setX("0");
		cb.setY("0");
		cb.setWidth("Parent.Width");
		cb.setHeight("Parent.Height");
		comp.getFrameComponent().setSkinBounded(true);
		container.add(comp);
		return comp;
	}

	/**
	 * Sums the offsets of target and of each ancestor below this panel, then shifts the total by
	 * the clip origin. target must sit inside this panel, since the loop stops only on reaching
	 * it. Example: target at (10,20) inside a child at (5,5), with the clip at (0,10), gives left
	 * 15 and top 15.
	 */
	private void computeBounds(Rectangle clip) {
		if (null == target) return;
		Container cont = target;
		int x = 0;
		int y = 0;
		do {
			x += cont.getX();
			y += cont.getY();
			cont = cont.getParent();
		} while (cont != this);
		x-= clip.x;
		y-= clip.y;
		left = x;
		top = y;
		right = left + target.getWidth();
		bottom = top + target.getHeight();
	}
	
	public void paintChildren(Graphics g) {
		Rectangle clip = g.getClipBounds();
		Image original = this.createImage(clip.width, clip.height);
		WeakReference tempOriginal = new WeakReference(original);
		Image filtered = null;
		Graphics gImg = null;
		try {
			gImg = original.getGraphics();
			// Translating by the clip origin lets the children paint in panel coordinates while
			// landing at (0,0) in an image the size of the clip.
			gImg.translate(-clip.x, -clip.y);
			gImg.setClip(clip.x, clip.y, clip.width, clip.height);
			super.paintChildren(gImg);
			computeBounds(clip);
			WeakReference tempFilter = new WeakReference(grayscaleFilter);
			FilteredImageSource fis = new FilteredImageSource(original.getSource(), grayscaleFilter);
			WeakReference tempFis = new WeakReference(fis);
			filtered = createImage(fis);
			g.drawImage(filtered, clip.x, clip.y, this);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The Graphics and both images are released even when painting throws; the exception
			// is printed and that pass may draw nothing.
			if (null != gImg) gImg.dispose();
			if (null != filtered) filtered.flush();
			if (null != original) original.flush();
		}
		// The children have already been painted here, so the panel is marked clean and the
		// RepaintManager treats it as fully painted.
		RepaintManager.currentManager(this).markCompletelyClean(this);
	}

	class GrayscaleFilter extends RGBImageFilter {
		GrayscaleFilter() { 
		}
		/**
		 * The weights sum to 1.0, so the gray value stays within 0–255; alpha is kept and the
		 * fraction is truncated. Example: pure red (255,0,0) gives 0.262*255 = 66.81, which
		 * becomes (66,66,66).
		 */
		public int filterRGB(int x, int y, int rgb) {
			int a = ((rgb >> 24) & 0xFF) ;
			int r = (rgb >> 16) & 0xFF;
			int g = (rgb >> 8) & 0xFF;
			int b = (rgb >> 0) & 0xFF;
			
			double ratio[] = {.262, .707, .031};
			double grayscale = ratio[0] * r + ratio[1] * g + ratio[2] * b;
			r = g = b = (int) grayscale;
			rgb = a << 24 | r << 16 | g << 8 | b << 0;
			return rgb;
		}
	}

}
