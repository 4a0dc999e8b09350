package qnext.external.services.backgammon;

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

/**
 * Implementation of a Skin Framework panel that applies a grayscale filter
 * to other Skin Framework components that have been dropped onto the panel.
 *
 * Once added, the grayscalePanel is sized to span its parent.
 */
public class GrayscalePanel extends InstancePanel {

	private InstanceImage target;
	private int clipX;
	private int clipY;
	private int clipRight;
	private int clipBottom;
	private GrayscaleFilter grayFilter = new GrayscaleFilter();

	/**
	 * Construct a <CODE>GrayscalePanel</CODE>.
	 *
	 * @param frame
	 *            the <CODE>SkinFrame</CODE> this panel is a part of
	 * @param template
	 *            the panel's <CODE>ComponentTemplate</CODE>
	 * @param frameComp
	 *            the <CODE>FramePanel</CODE> that this panel wraps
	 * @param insets
	 *            the internal padding for this panel
	 */
	public GrayscalePanel(SkinFrame frame, ComponentTemplate template, FramePanel frameComp, Insets insets) {
		super(frame, template, frameComp, insets);
	}

	public void setTarget(InstanceImage target) {
		this.target = target;
	}

	/**
	 * Creates a grayscalePanel and adds it to the given parent. <br>
	 * Size the grayscalePanel so that it spans its parent.
	 */
	public static GrayscalePanel create(Container parent, SkinAPI skinAPI, SkinFrame frame) {

		ComponentTemplate template = skinAPI.getUtility().getSkin().findTemplate("Default.Static");
		FramePanel framePanel = new FramePanel();

		new WeakReference<FramePanel>(framePanel);
		GrayscalePanel grayscalePanel = new GrayscalePanel(frame, template, framePanel,
				new Insets(0, 0, 0, 0));
		new WeakReference<GrayscalePanel>(grayscalePanel);
		ComponentBounds bounds = grayscalePanel.getComponentBounds();
		bounds.setX("0");
		bounds.setY("0");
		bounds.setWidth("Parent.Width");
		bounds.setHeight("Parent.Height");
		grayscalePanel.getFrameComponent().setSkinBounded(true);

		parent.add(grayscalePanel);

		return grayscalePanel;
	}

	/**
	 * Computes the clipping region that will be clipped by the grayscaling. The
	 * clip bounds is described by clipX, clipY, clipRight, and clipBottom fields.
	 * The clip bounds indicate the pixels that need to be translated to grayscale.
	 */
	private void computeClipBounds(Rectangle clip) {
		if (null == target) {
			return;
		}

		// Compute the target's offset
		int ox = 0;
		int oy = 0;

		// Walks up the parent chain, adding offsets until it reaches this panel. The target must
		// be a descendant of this panel; otherwise the loop reaches a null parent and throws
		// NullPointerException.
		Container c = target;
		do {
			ox += c.getX();
			oy += c.getY();
			c = c.getParent();
		} while (c != this);

		// Compute the translated clip region
		clipX = ox - clip.x;
		clipY = oy - clip.y;
		clipRight = clipX + target.getWidth();
		clipBottom = clipY + target.getHeight();
	}

	/**
	 * Extend the default paintChildren method to paint the contents of the
	 * grayscalePanel into an offscreen buffer, then draw the image through a
	 * grayscale filter.
	 */
	@Override
	public void paintChildren(Graphics g) {
		// getClipBounds returns null when the Graphics has no clip, and clip.width would then
		// throw; painting relies on a clip being set.
		Rectangle clip = g.getClipBounds();

		// Create the offscreen buffer
		Image offscreenBuffer = createImage(clip.width, clip.height);

		new WeakReference<Image>(offscreenBuffer);

		// Declare the intermediate images
		Image arr = null;
		Graphics offGfx = null;

		// In this try/catch block, try to render the image, save the error, and
		// make sure the graphics and images are cleaned up once we're done
		try {
			// Get the offscreen buffer's graphics context, translate it so that
			// its origin is at the clip bounds, and clip its region
			offGfx = offscreenBuffer.getGraphics();
			// Translating by the clip origin maps it to buffer pixel (0,0), so children paint at
			// their usual coordinates and only the clipped area needs buffer space.
			offGfx.translate(-clip.x, -clip.y);
			offGfx.setClip(clip.x, clip.y, clip.width, clip.height);

			// Paint the offscreen buffer
			super.paintChildren(offGfx);

			// Calculate the clip bounds for the grayscaling
			computeClipBounds(clip);

			// Render the grayscaled image
			new WeakReference<GrayscaleFilter>(grayFilter);
			FilteredImageSource source = new FilteredImageSource(offscreenBuffer.getSource(), grayFilter);
			new WeakReference<FilteredImageSource>(source);
			arr = createImage(source);

			// Drawing at the clip origin undoes the buffer translation.
			g.drawImage(arr, clip.x, clip.y, this);
		} catch (Exception e) {
			// Just print the error and move on
			e.printStackTrace();
		}
		// No matter what happens, clean up the offscreen buffer and associated
		// images
		finally {
			// A new buffer is created on every paint, so each one is released here whether or not
			// rendering succeeded.
			if (null != offGfx) {
				offGfx.dispose();
			}
			if (null != arr) {
				arr.flush();
			}
			if (null != offscreenBuffer) {
				offscreenBuffer.flush();
			}
		}

		// Removes this panel from the repaint manager's dirty regions after the filtered image has
		// been drawn.
		RepaintManager.currentManager(this).markCompletelyClean(this);
	}

	/**
	 * Filter that grayscales an RGB image.
	 */
	class GrayscaleFilter extends RGBImageFilter {

		@Override
		public int filterRGB(int x, int y, int rgb) {
			if (null != target && (x < clipX || x >= clipRight || y < clipY || y >= clipBottom)) {
				return rgb;
			}
			// The weights sum to 1.0, so gray stays within 0..255, and the cast truncates.
			// Example: 0xFF804020 gives 0.262*128 + 0.707*64 + 0.031*32 = 79.776, so 79 (0x4F) and
			// the result 0xFF4F4F4F.
			int gray = (int) (0.262 * ((rgb >> 16) & 0xFF)
					+ 0.707 * ((rgb >> 8) & 0xFF) + 0.031 * (rgb & 0xFF));

			// Alpha is kept unchanged; only the colour channels are replaced by the single gray
			// value.
			return (rgb & 0xFF000000) | (gray << 16) | (gray << 8) | (gray << 0);
		}
	}
}
