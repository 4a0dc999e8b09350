package qnext.external.services.lib.image;

import java.awt.geom.Rectangle2D;

/**
 * Sizes and regions of images. A region is in unit coordinates relative to the image's longer
 * side; a resolution is that longer side in pixels (see FrameRequest).
 */
public class ImageGeometry {

    /**
     * The resolution at which an image of imageWidth x imageHeight fits into width x height,
     * aspect kept.
     */
    public static int resolutionFor(int width, int height, int imageWidth, int imageHeight) {
        double scale = Math.min((double) width / imageWidth, (double) height / imageHeight);
        return (int) Math.round(Math.max(imageWidth, imageHeight) * scale);
    }

    /** The whole image as a region, for an image of that width/height aspect. */
    public static Rectangle2D.Double regionForAspect(double aspect) {
        if (aspect >= 1d) {
            return new Rectangle2D.Double(0d, 0d, 1d, 1d / aspect);
        }
        return new Rectangle2D.Double(0d, 0d, aspect, 1d);
    }

    /** A copy of the region. */
    public static Rectangle2D.Double toRect(Rectangle2D.Double region) {
        return new Rectangle2D.Double(region.x, region.y, region.width, region.height);
    }

    /**
     * What of the window's region an image buffer shows: the part of it inside the image (bounds,
     * see regionForAspect), at the window's resolution, is left in mapped.
     */
    public static void mapRegion(FrameRequest window, Rectangle2D.Double bounds, FrameRequest image,
            FrameRequest mapped) {
        Rectangle2D.Double region = new Rectangle2D.Double();
        Rectangle2D.intersect(window.getRegion(), bounds, region);
        mapped.setRegion(region);
        mapped.setResolution(window.getResolution());
    }

    /**
     * True when the buffer's region holds the part of the request's region that lies inside the
     * image (bounds, see regionForAspect). That part, at the request's resolution, is left in
     * clipped.
     */
    public static boolean covers(FrameRequest request, Rectangle2D.Double bounds, FrameRequest buffer,
            FrameRequest clipped) {
        Rectangle2D.Double wanted = new Rectangle2D.Double();
        Rectangle2D.intersect(request.getRegion(), bounds, wanted);
        clipped.setRegion(wanted);
        clipped.setResolution(request.getResolution());
        Rectangle2D.Double held = buffer.getRegion();
        return wanted.getMinX() >= held.getMinX() && wanted.getMinY() >= held.getMinY()
                && wanted.getMaxX() <= held.getMaxX() && wanted.getMaxY() <= held.getMaxY();
    }
}
