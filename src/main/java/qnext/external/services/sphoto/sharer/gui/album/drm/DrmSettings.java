/*
 * Holds the DRM options for shared photos (on or off, a maximum-resolution index, whether
 * originals may be downloaded, and an optional watermark) and moves them between XML attributes,
 * the settings panel and callers. The getters that report a restriction return the unrestricted
 * answer while DRM is off, so callers need not check the flag. setController must be called before
 * update, which reads from or writes to the controller's DrmPanel. The inner WatermarkPainter lays
 * out the shared watermark image, with the text below it, inside a target region that may be
 * rotated, and draws them.
 */
package qnext.external.services.sphoto.sharer.gui.album.drm;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;

import qnext.external.services.common.config.XmlConfiguration;
import qnext.external.services.lib.image.ImageOverlay;
import qnext.external.services.lib.image.RegionRenderer;
import qnext.external.services.sphoto.PhotoConfiguration;
import qnext.services.api.BaseAPI;
import qnext.services.api.ResourceAPI;

public class DrmSettings extends XmlConfiguration
{
	private final static Dimension[] resolutions;
	private final static int noLimitIndex;
	private final static int maxCopyrightLength = 40;
	private static Font watermarkFont;
	/**
	 * A soft reference lets the image be reclaimed under memory pressure; loadWatermarkImage
	 * reloads it when it has been cleared.
	 */
	private static SoftReference<Image> watermarkImageRef;
	private final static String[] attributeNames;
	public final static String configurationElementName = "DRMConfiguration";

	static
	{
		// Each index matches a slider position; the last entry uses Integer.MAX_VALUE on both
		// sides, so no image exceeds it.
		resolutions = new Dimension[6];

		resolutions['\0'] = new Dimension(640, 480);
		resolutions['\001'] = new Dimension(800, 600);
		resolutions['\002'] = new Dimension(1024, 768);
		resolutions['\003'] = new Dimension(1280, 1024);
		resolutions['\004'] = new Dimension(1600, 1200);
		resolutions['\005'] = new Dimension(2147483647, 2147483647);

		noLimitIndex = resolutions.length - 1;

		// The last entry names the watermark text attribute
		attributeNames = new String[] { "DRMEnabled", DrmSkin.getInstance().qualitySliderKey, "OriginalDownloadForbidden", "WatermarkEnabled", DrmSkin.getInstance().watermarkFieldKey };
	}

	private transient DrmController controller;
	private boolean drmEnabled;
	/**
	 * Defaults to index 1, an 800 x 600 cap once DRM is turned on.
	 */
	private int qualityIndex = 1;
	private boolean originalDownloadForbidden;
	private boolean watermarkEnabled;
	private String watermarkText;

	public DrmSettings()
	{
	}

	public DrmSettings(BaseAPI api)
	{
		if (api != null)
		{
			// The default text is built in full and then cut to maxCopyrightLength (40)
			// characters.
			StringBuffer buffer = new StringBuffer(maxCopyrightLength + 1);
			buffer.append("Copyright\u00a9 ");
			buffer.append(api.getClientName());
			buffer.append(", ");
			buffer.append(new SimpleDateFormat("yyyy").format(new Date()));
			this.watermarkText = buffer.toString();

			if (this.watermarkText.length() > maxCopyrightLength)
			{
				this.watermarkText = this.watermarkText.substring(0, maxCopyrightLength);
			}
		}
	}

	public boolean isDrmEnabled()
	{
		return this.drmEnabled;
	}

	public Dimension getMaxResolution()
	{
		// With DRM off, the no-limit entry is returned whatever qualityIndex holds; a new
		// Dimension is returned so callers can't change the shared array.
		return new Dimension(resolutions[this.drmEnabled ? this.qualityIndex : noLimitIndex]);
	}

	public boolean isResolutionLimited()
	{
		// For example, DRM on with index 5 gives false, because index 5 is the no-limit entry.
		return this.drmEnabled && this.qualityIndex < noLimitIndex;
	}

	public boolean isOriginalDownloadForbidden()
	{
		return this.drmEnabled && this.originalDownloadForbidden;
	}

	public String getWatermarkText()
	{
		// Returns "" when the watermark is on but has no text, and null when the watermark or DRM
		// is off.
		if (this.drmEnabled && this.watermarkEnabled)
		{
			if (this.watermarkText == null)
			{
				return "";
			}
			return this.watermarkText;
		}
		return null;
	}

	public Image getWatermarkImage()
	{
		if (this.drmEnabled && this.watermarkEnabled)
		{
			return loadWatermarkImage();
		}
		return null;
	}

	/**
	 * Static and synchronized, so all instances and threads share one cached image, which is
	 * loaded again only after it has been cleared.
	 */
	private static synchronized Image loadWatermarkImage()
	{
		Image image = watermarkImageRef == null ? null : watermarkImageRef.get();

		if (image == null)
		{
			image = ResourceAPI.getImageIcon(PhotoConfiguration.class, "Watermark.png").getImage();
			watermarkImageRef = new SoftReference<Image>(image);
		}

		return image;
	}

	public WatermarkPainter createWatermarkPainter()
	{
		if (this.drmEnabled && this.watermarkEnabled)
		{
			return new WatermarkPainter();
		}
		return null;
	}

	private static synchronized Font getWatermarkFont()
	{
		if (watermarkFont == null)
		{
			watermarkFont = new Font("Dialog", Font.BOLD, 12);
		}
		return watermarkFont;
	}

	/**
	 * With fromPanel true the panel's values are copied into the fields; otherwise the fields are
	 * pushed to the panel, and the panel is refreshed only if a flag changed, while the slider and
	 * text field are set directly. A NullPointerException follows if setController has not been
	 * called.
	 */
	public void update(boolean fromPanel)
	{
		DrmPanel panel = (DrmPanel)this.controller.getPanel();

		if (fromPanel)
		{
			this.drmEnabled = panel.getFlag("DRMEnabled");
			this.qualityIndex = panel.getQualitySlider().getValue();
			this.originalDownloadForbidden = panel.getFlag("OriginalDownloadForbidden");
			this.watermarkEnabled = panel.getFlag("WatermarkEnabled");
			this.watermarkText = panel.getWatermarkField().getText();
		}
		else
		{
			boolean changed = panel.setFlag("DRMEnabled", this.drmEnabled);
			panel.getQualitySlider().setValue(this.qualityIndex);
			// setFlag comes before || so that each flag is still written after changed is already
			// true.
			changed = panel.setFlag("OriginalDownloadForbidden", this.originalDownloadForbidden) || changed;
			changed = panel.setFlag("WatermarkEnabled", this.watermarkEnabled) || changed;
			panel.getWatermarkField().setText(this.watermarkText);

			if (changed)
			{
				panel.refresh();
			}
		}
	}

	public void initFromXml(Element element)
	{
		if (element == null)
		{
			return;
		}

		// One slot per numeric attribute; -1 marks an absent or non-numeric value and leaves that
		// field as it is.
		int[] values = new int[4];
		int i;

		for (i = 0; i < values.length; i++)
		{
			values[i] = -1;
			String attribute = element.getAttribute(attributeNames[i]);

			if (attribute != null)
			{
				try
				{
					values[i] = Integer.parseInt(attribute);
				}
				catch (NumberFormatException e)
				{
					// unparsable values keep -1
				}
			}
		}

		// When the loop ends, i is 4, which indexes the watermark text attribute name.
		String attribute = element.getAttribute(attributeNames[i]);

		// hasAttribute keeps the current text when the attribute is absent, while a present but
		// empty attribute sets empty text.
		if (element.hasAttribute(attributeNames[i]))
		{
			this.watermarkText = attribute;
		}

		if (values[0] != -1)
		{
			// Any nonzero number counts as true.
			this.drmEnabled = values[0] != 0;
		}

		// Indexes outside 0 to 5 are ignored, so qualityIndex always stays within the resolutions
		// array.
		if (values[1] >= 0 && values[1] < resolutions.length)
		{
			this.qualityIndex = values[1];
		}

		if (values[2] != -1)
		{
			this.originalDownloadForbidden = values[2] != 0;
		}

		if (values[3] != -1)
		{
			this.watermarkEnabled = values[3] != 0;
		}
	}

	public void buildXml(Element element)
	{
		// Booleans are written as 1 or 0: DRM on with index 2 writes "1" and "2" for the first two
		// attributes.
		int[] values = { this.drmEnabled ? 1 : 0, this.qualityIndex, this.originalDownloadForbidden ? 1 : 0, this.watermarkEnabled ? 1 : 0 };
		int i;

		for (i = 0; i < values.length; i++)
		{
			element.setAttribute(attributeNames[i], String.valueOf(values[i]));
		}

		element.setAttribute(attributeNames[i], this.watermarkText);
	}

	public void setController(DrmController controller)
	{
		this.controller = controller;
		// Links both ways: the controller is also given this object as its configuration.
		controller.setConfiguration(this);
	}

	/**
	 * Compares the effective values through the getters, so fields hidden while DRM is off don't
	 * count, and the watermark flag matters only through the text it exposes.
	 */
	public boolean isDifferent(DrmSettings other)
	{
		if (isDrmEnabled() != other.isDrmEnabled())
		{
			return true;
		}

		String text = getWatermarkText();
		String otherText = other.getWatermarkText();

		if (text == null ? otherText != null : !text.equals(otherText))
		{
			return true;
		}

		if (false == getMaxResolution().equals(other.getMaxResolution()))
		{
			return true;
		}

		if (isOriginalDownloadForbidden() != other.isOriginalDownloadForbidden())
		{
			return true;
		}

		return false;
	}

	public class WatermarkPainter
		implements RegionRenderer
	{
		/**
		 * Rotation in radians, 0 by default.
		 */
		private double rotation;

		/**
		 * Draws the image in the first layout rectangle, and the text in the second when there is
		 * one.
		 */
		public void render(Rectangle2D irect, BufferedImage target)
		{
			Image image = DrmSettings.loadWatermarkImage();

			Rectangle2D[] rects = computeLayout(irect);

			ImageOverlay overlay = new ImageOverlay(target, irect, image, rects[0]);

			if (rects.length > 1)
			{
				overlay.setText(DrmSettings.this.watermarkText, DrmSettings.getWatermarkFont(), rects[1]);
			}

			overlay.setRotation(this.rotation);

			overlay.paint((ImageObserver) null);
		}

		/**
		 * Maps the top-left and bottom-right corners and builds a rectangle between them, swapping
		 * coordinates so that width and height are never negative.
		 */
		private Rectangle2D transformRect(Rectangle2D rect, AffineTransform at)
		{
			double[] pts = { rect.getX(), rect.getY(), rect.getX() + rect.getWidth(), rect.getY() + rect.getHeight() };

			at.transform(pts, 0, pts, 0, 2);

			if (pts[2] < pts[0])
			{
				double tmp = pts[0];
				pts[0] = pts[2];
				pts[2] = tmp;
			}

			if (pts[3] < pts[1])
			{
				double tmp = pts[1];
				pts[1] = pts[3];
				pts[3] = tmp;
			}

			return new Rectangle2D.Double(pts[0], pts[1], pts[2] - pts[0], pts[3] - pts[1]);
		}

		public Rectangle2D[] split(Rectangle2D irect)
		{
			Rectangle2D[] rects = computeLayout(irect);

			// The layout is computed in the rotated frame, so each rectangle is rotated back by
			// -rotation about the region's centre.
			if (this.rotation != 0.0D)
			{
				AffineTransform at = AffineTransform.getRotateInstance(-this.rotation, irect.getX() + irect.getWidth() / 2.0D, irect.getY() + irect.getHeight() / 2.0D);

				for (int i = 0; i < rects.length; i++)
				{
					rects[i] = transformRect(rects[i], at);
				}

			}

			return rects;
		}

		// The image fits in half the width and a sixth of the height; the text goes below it.
		private Rectangle2D[] computeLayout(Rectangle2D irect)
		{
			if (this.rotation != 0.0D)
			{
				// Rotates the region about its own centre before the layout, so at 90° a 400 x 300
				// region is laid out as 300 x 400.
				irect = transformRect(irect, AffineTransform.getRotateInstance(this.rotation, irect.getX() + irect.getWidth() / 2.0D, irect.getY() + irect.getHeight() / 2.0D));
			}

			Image image = DrmSettings.loadWatermarkImage();

			double freeW = irect.getWidth() / 2.0D;
			double freeH = irect.getHeight() / 6.0D;

			// The image scales to fit half the width and a sixth of the height: for a 600 x 600
			// region the space is 300 x 100, and a 200 x 50 image gets min(1.5, 2) = 1.5, becoming
			// 300 x 75.
			double ratio = Math.min(freeW / image.getWidth(null), freeH / image.getHeight(null));

			double iw = ratio * image.getWidth(null);
			double ih = ratio * image.getHeight(null);

			double ix = irect.getX() + (irect.getWidth() - iw) / 2.0D;
			// Centres the image on five sixths of the height: y + 5H/6 - ih/2, so H 600 and ih 75
			// give y + 462.5.
			double iy = irect.getY() + (5.0D * irect.getHeight() - 3.0D * ih) / 6.0D;

			Rectangle2D.Double irect2 = new Rectangle2D.Double(ix, iy, iw, ih);

			if (DrmSettings.this.watermarkText == null || DrmSettings.this.watermarkText.length() == 0)
			{
				return new Rectangle2D[] { irect2 };
			}

			TextLayout tl = new TextLayout(DrmSettings.this.watermarkText, DrmSettings.getWatermarkFont(), new FontRenderContext(null, true, true));

			Rectangle2D tlBounds = tl.getBounds();
			// Scales the text so its height is a third of the image height: an image 75 high gives
			// text 25 high.
			double tratio = irect2.getHeight() / (3.0D * tlBounds.getHeight());

			double tw = tlBounds.getWidth() * tratio;
			double th = tlBounds.getHeight() * tratio;

			double tx = irect2.getX() + (irect2.getWidth() - tw) / 2.0D;
			// The text sits directly under the image, centred on it horizontally.
			double ty = irect2.getY() + irect2.getHeight();

			Rectangle2D.Double trect = new Rectangle2D.Double(tx, ty, tw, th);

			return new Rectangle2D[] { irect2, trect };
		}

		public void setRotation(int degrees)
		{
			// The angle is reduced modulo 360, so 450 becomes 90, and negative values keep their
			// sign.
			this.rotation = Math.toRadians(degrees % 360);
		}
	}
}
