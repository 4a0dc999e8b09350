package qnext.external.services.sphoto.viewer.gui;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import qnext.external.services.common.data.PropertySet;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.image.ImagePyramid;
import qnext.external.services.lib.image.ImageTransforms;
import qnext.external.services.sphoto.common.PhotoSettings;

/** This class contains metadata of a photo image, but it contains _no_ pixel data. */
public class ImageMetrics implements Disposable
{
    // constants
    private final static double DEFAULT_SCALE = -1.0d; // by default the image has no size
    public final static int UNSET_SIZE = -1;
    public final static int UNSET_ROTATION = -1;
    
    // member variables
    private double scale = DEFAULT_SCALE;
    private int height = UNSET_SIZE;
    private int width = UNSET_SIZE;
    private int colorDepth = -1;
    private int stride = -1;
    private int maxHorizontalResolution = UNSET_SIZE;
    private int maxVerticalResolution = UNSET_SIZE;
    private int maxDimension = -1;
    private int rotation = UNSET_ROTATION;
    private Rectangle2D.Double bounds = new Rectangle2D.Double();
    
    public ImageMetrics() {}
    
    /**
     * Normalizes the bounds so the larger side is 1. A scale of 2.0 gives 1 x 0.5, and 0.5 gives
     * 0.5 x 1. The default scale of -1 yields -1 x 1 until loadConfig sets a real one.
     */
    private void updateBounds()
    {
        double aspectRatio = getScale();
        bounds.x = 0;
        bounds.y = 0;
        
        // two cases
        if (1.0d < aspectRatio)
        {
            // fit width and leave height a number less than one.
            bounds.width = 1;
            bounds.height = 1 / aspectRatio;
        } // if
        else
        {
            bounds.width = aspectRatio;
            bounds.height = 1;
        } // else
    } // updateBounds
    
    public Rectangle2D.Double getBounds()
    {
        return bounds;
    } // getBounds
    
    public boolean hasSize() {return (0 < width) && (0 < height);}
    public int getWidth() {return width;}
    public int getHeight() {return height;}
    public int getMaxDimension() {return maxDimension;}
    public int getRotation() {return rotation;}
    
    /** Load the metrics from a config file.  The units are in pixels.  If a value is unset,
     * is is left with a value of '-1'. 
     * @param properties
     * @param resize indicate whether to resize the  image metrics based on the rotation degree
     * @return true if successfully loaded. 
     */
    public boolean loadConfig(PropertySet properties, boolean resize)
    {
    	// read in the dimensions
        if (PhotoSettings.hackedPhotoClient)
        {
            // With hackedPhotoClient set, the max-allowed resolution is ignored and the pixel
            // dimensions below are used.
            width = -1;
            height = -1;
        } // if
        else
        {
           	width = properties.getInt("MaxAllowedHorizontalResolution", -1);
        	height = properties.getInt("MaxAllowedVerticalResolution", -1);
        } // else
        
        // -1 means the max-allowed key was absent or forced off, so fall back to the stored pixel
        // size.
        if (-1 == width)
            width = properties.getInt("Width [Pixels]");
        
        if (-1 == height)
            height = properties.getInt("Height [Pixels]");
        
        // A non-positive size returns false. By then width and height already hold the values
        // read, while the other fields keep their previous values.
        if (0 >= height || 0 >= width)
            return false;
        
        rotation = properties.getInt("RotationDegree", -1);
           
        if (true == resize && UNSET_ROTATION != rotation)
        {
            // Uses the bounding box of the rotated image, so a quarter turn swaps width and
            // height. A missing RotationDegree (-1) leaves the size unrotated.
            Rectangle rectBound = ImageTransforms.transformBounds(AffineTransform.getRotateInstance(Math.toRadians(rotation)), width, height);
            width = rectBound.width;
            height = rectBound.height;
        } // if
        
        maxDimension = Math.max(height, width);
            
        // Width and height are positive at this point, so this is false only when RotationDegree
        // is absent.
        boolean hasNewDimensions = (UNSET_SIZE != height) && (UNSET_SIZE != width) && (UNSET_ROTATION != rotation);
        ImagePyramid pyramid = ImagePyramid.forSize(width, height);
        setScale(pyramid.getAspectRatio());
        
        // some dependencies are propagating through here.
        byte level = pyramid.getTopLevel();
        colorDepth = pyramid.getParams().getLevelWidth(level);
        stride = pyramid.getParams().getLevelHeight(level);
        
        // These keep the raw config values regardless of hackedPhotoClient or resize.
        maxHorizontalResolution = properties.getInt("MaxAllowedHorizontalResolution", UNSET_SIZE);
        maxVerticalResolution = properties.getInt("MaxAllowedVerticalResolution", UNSET_SIZE);
        
        return hasNewDimensions;
    } // loadConfig
    
    public double getScale() {return scale;}
    /** The longer side of the image's bounds, the unit of its regions: 1 once the image has a size. */
    public double getScaleUnit() {return Math.max(bounds.width, bounds.height);}
    protected void setScale(double scale) {this.scale = scale;updateBounds();}
    public int getColorDepth() {return this.colorDepth;}
    public int getStride() {return stride;}
    public int getMaxHorizontalResolution() {return maxHorizontalResolution;}
    public int getMaxVerticalResolution() {return maxVerticalResolution;}
    public void destroy() {bounds = null;}
} // ImageMetrics
