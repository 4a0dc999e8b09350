package qnext.external.services.lib.image;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Interface for objects rendering rectangular regions of images.
 */
public interface RegionRenderer
{
	/**
	 * Renders the specified region of the image and puts the result into the
	 * specified image buffer.
	 *
	 * @param region The region to retrieve (e.g. a zoom region).
	 * @param buff   The buffer to render to.
	 */
	public void render(Rectangle2D region, BufferedImage buff);

	/**
	 * Returns rectangles derived from the given region.
	 */
	public Rectangle2D[] split(Rectangle2D region);
}
