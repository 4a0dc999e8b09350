package qnext.external.services.lib.image;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Rotations of images in whole degrees.
 */
public class ImageTransforms {

    private static final ImageTransforms INSTANCE = new ImageTransforms();

    public static ImageTransforms getInstance() {
        return INSTANCE;
    }

    /** The angle in degrees brought into 0..359, for example -90 to 270 and 360 to 0. */
    public static int normalizeDegrees(int degrees) {
        int result = degrees % 360;
        return (0 > result) ? result + 360 : result;
    }

    public static int normalizeAngle(int degrees) {
        return normalizeDegrees(degrees);
    }

    /** The bounding box of the rectangle 0,0,width,height once transformed, for example a quarter turn swaps width and height. */
    public static Rectangle transformBounds(AffineTransform transform, int width, int height) {
        Rectangle2D bounds = transform.createTransformedShape(new Rectangle2D.Double(0d, 0d, width, height)).getBounds2D();
        return new Rectangle((int) Math.round(bounds.getX()), (int) Math.round(bounds.getY()),
                (int) Math.round(bounds.getWidth()), (int) Math.round(bounds.getHeight()));
    }

    /**
     * The transform that draws content laid out in the box 0,0,width,height into the box at x,y
     * turned by the degrees around the box's centre. After a quarter turn the image (imageWidth x
     * imageHeight, fitted into the box) is shrunk so that it still fits the box.
     */
    public AffineTransform createRotationTransform(int degrees, int x, int y, int width, int height,
            int imageWidth, int imageHeight) {
        int angle = normalizeDegrees(degrees);
        AffineTransform transform = AffineTransform.getTranslateInstance(x + width / 2d, y + height / 2d);
        transform.rotate(Math.toRadians(angle));
        if ((90 == angle || 270 == angle) && 0 < imageWidth && 0 < imageHeight && 0 < width && 0 < height) {
            double fit = Math.min((double) width / imageWidth, (double) height / imageHeight);
            double drawnWidth = imageWidth * fit;
            double drawnHeight = imageHeight * fit;
            double scale = Math.min(1d, Math.min(width / drawnHeight, height / drawnWidth));
            transform.scale(scale, scale);
        }
        transform.translate(-width / 2d, -height / 2d);
        return transform;
    }

    /**
     * A copy of the transform, applied about the centre of the width x height region when
     * centred is true, the turned region then starting at 0,0 again (a quarter turn fills height x
     * width), else about its origin.
     */
    public static AffineTransform createRegionTransform(AffineTransform transform, boolean centred,
            int width, int height) {
        AffineTransform result = new AffineTransform();
        if (centred) {
            Rectangle turned = transformBounds((null == transform) ? new AffineTransform() : transform, width, height);
            result.translate(turned.width / 2d, turned.height / 2d);
        }
        if (null != transform) {
            result.concatenate(transform);
        }
        if (centred) {
            result.translate(-width / 2d, -height / 2d);
        }
        return result;
    }

    /**
     * The turn by the degrees of the box 0,0,width,height, moved back so that the turned box again
     * starts at 0,0: a quarter turn maps x,y to height - y, x. With aspect the box is the
     * normalized one (boxWidth x boxHeight, the longer side 1), else the pixel one.
     */
    public static AffineTransform createRotation(int degrees, boolean aspect, double boxWidth, double boxHeight,
            int width, int height) {
        double w = aspect ? boxWidth : width;
        double h = aspect ? boxHeight : height;
        AffineTransform rotation = AffineTransform.getRotateInstance(Math.toRadians(normalizeDegrees(degrees)));
        Rectangle2D turned = rotation.createTransformedShape(new Rectangle2D.Double(0d, 0d, w, h)).getBounds2D();
        AffineTransform result = AffineTransform.getTranslateInstance(-turned.getX(), -turned.getY());
        result.concatenate(rotation);
        return result;
    }

    /** The bounding box of the region once transformed. */
    public static Rectangle2D.Double transformRegion(AffineTransform transform, Rectangle2D.Double region) {
        Rectangle2D bounds = transform.createTransformedShape(region).getBounds2D();
        return new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
    }
}
