package qnext.external.services.lib.image;

import java.awt.geom.Rectangle2D;

/**
 * A region of an image asked for at one resolution. The region is in unit coordinates relative
 * to the image's longer side (see PyramidParams.getTileInfo); the resolution is that longer side
 * in pixels, so region times resolution gives pixels. The callers name the region rect, bounds,
 * size, tile or crop rect, and the resolution scale, zoom, level or content size.
 */
public class FrameRequest {
    private Rectangle2D.Double region = new Rectangle2D.Double();
    private int resolution;
    private int orientation;

    public FrameRequest() {
    }

    public FrameRequest(Rectangle2D.Double region, int resolution) {
        this.region = region;
        this.resolution = resolution;
    }

    public Rectangle2D.Double getRegion() {
        return region;
    }

    public void setRegion(Rectangle2D.Double region) {
        this.region = region;
    }

    public Rectangle2D.Double getRect() {
        return region;
    }

    public Rectangle2D.Double bounds() {
        return region;
    }

    public Rectangle2D.Double getSize() {
        return region;
    }

    public void setTileRect(Rectangle2D.Double region) {
        this.region = region;
    }

    public void setCropRect(Rectangle2D.Double region) {
        this.region = region;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public int getScale() {
        return resolution;
    }

    public void setScale(int resolution) {
        this.resolution = resolution;
    }

    public int getZoom() {
        return resolution;
    }

    public void setZoom(int resolution) {
        this.resolution = resolution;
    }

    public int getLevel() {
        return resolution;
    }

    public void setContentSize(int resolution) {
        this.resolution = resolution;
    }

    /** The factor from region (unit) coordinates to pixels. */
    public double getScaleFactor() {
        return resolution;
    }

    /** Rotation of the image in degrees. */
    public int getOrientation() {
        return orientation;
    }

    /** True when other is a request for the same region at the same resolution. */
    public boolean sameAs(Object other) {
        if (!(other instanceof FrameRequest)) {
            return false;
        }
        FrameRequest request = (FrameRequest) other;
        return resolution == request.resolution && orientation == request.orientation
            && region.equals(request.region);
    }

    public String toString() {
        return "FrameRequest[" + region + " @" + resolution + "]";
    }
}
