/*
 * Builds ImageButton instances from named image resources and resource-string labels, giving each
 * button two image layers: layer 1 is a foreground icon and layer 2 is a background that
 * ImageButton can stretch. Each public creator picks image names, labels and a style, and then
 * buildButton calls loadStateImages once per layer. loadStateImages resolves each name through
 * loadImage and makes grayscale disabled images from that layer's up image. Images whose names
 * start with "Background" or "AppButton" go into a static cache shared by every factory instance,
 * so repeated buttons reuse one Image object.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.gui;

import java.awt.Image;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import qnext.external.services.qnextmypc.wwwroot.applet.KMyPCApplet;
import qnext.external.services.qnextmypc.wwwroot.applet.Log;
import qnext.external.services.qnextmypc.wwwroot.applet.data.ResourceIds;
import qnext.external.services.qnextmypc.wwwroot.applet.data.AppStyle;

public final class ButtonFactory {
    /**
     * Same value as ImageButton.FLAG_RIGHT; it is OR-ed into every background button's style.
     */
    private static final int BASE_FLAGS = 0x4;

    /** Style of sized buttons: a centered label that can be toggled. */
    private static final int DEFAULT_STYLE =
        ImageButton.FLAG_TOGGLE | ImageButton.FLAG_CENTER;
    /**
     * ImageButton's paint tests only the BELOW, RIGHT and CENTER flags, so with this flag alone
     * the image is drawn at the button's origin.
     */
    private static final int DEFAULT_FLAG = ImageButton.FLAG_LEFT;

    private static final String PUSHED_SUFFIX = "Pushed";
    private static final String OVER_SUFFIX = "Over";
    private static final int DEFAULT_HEIGHT = 20;//pixels

    private final KMyPCApplet applet;
    /**
     * Keyed by bare file name, and holds only names that pass loadImage's prefix test.
     */
    private static final Hashtable imageCache = new Hashtable(6);

    /**
     * Sentinel for createBackgroundButton's labelPressedIndex, meaning the pressed label repeats
     * the normal one.
     */
    public static final int NONE = -1;

    public ButtonFactory(KMyPCApplet applet) {
        this.applet = applet;
    }

    /* Special buttons: */
    public ImageButton createButton(String upName) {
        // Only layer 2 gets images here, so the named image becomes the background, with
        // upName+"Pushed" for pressed states and upName itself for hover; layer 1 and both labels
        // stay null, so nothing else is drawn.
        return buildButton(null, null, null,
                upName, upName + PUSHED_SUFFIX, null,
                null, null, DEFAULT_FLAG);
    }


    public ImageButton createSizedButton(String image, String label,
            int width, int height) {
        ImageButton button = buildButton(null, null, null,
                image, image + PUSHED_SUFFIX, image + OVER_SUFFIX,
                label,
                label,
                DEFAULT_STYLE);
        button.setSize(width, height);
        // Padding makes paint nine-slice the background, so its 2-pixel edges keep their size
        // while the middle stretches to width x height.
        button.setPadding(2, 2, 2, 2);
        return button;
    }

    /** Create a button based on an image for the background and a label. */
    public ImageButton createBackgroundButton(String imageUp,
            String imageUpPressed,
            int labelIndex,
            int labelPressedIndex,
            int style) {
        // Forcing FLAG_RIGHT puts the foreground icon at the left with the label after it, unless
        // the caller's style also has FLAG_BELOW, which paint tests first.
        style |= BASE_FLAGS;
        String label = ResourceIds.getString(labelIndex);
        String pressed = labelPressedIndex != NONE?
            ResourceIds.getString(labelPressedIndex) :
            label;

        // The caller's images form the foreground layer without a hover image, and the shared
        // Background images form the stretched layer beneath them.
        ImageButton button =
            buildButton(
                    imageUp, imageUpPressed, null,
                    "Background", "BackgroundPushed", "BackgroundOver",
                    label,
                    pressed,
                    style);
        button.setPadding(2, 2, 2, 2);
        button.setSize(0, DEFAULT_HEIGHT);
        return button;
    }

    private ImageButton buildButton(String imageUp,
                                    String imageUpPressed,
                                    String imageUpHover,
                                    String imageDown,
                                    String imageDownPressed,
                                    String imageDownHover,
                                    String label,
                                    String labelPressed,
                                    int style) {
        ImageButton button = new ImageButton(label, labelPressed, style);

        // Layer 1 holds the foreground images, layer 2 the stretched background.
        loadStateImages(button, 1,
                        imageUp, imageUpPressed, imageUpHover);
        loadStateImages(button, 2,
                        imageDown, imageDownPressed, imageDownHover);

        button.setForeground(AppStyle.BACKGROUND_COLOR);

        return button;
    }

    /**
     * Fills one layer: the pressed image falls back to the up image when its name is null, hover
     * does the same, and hover-down reuses the pressed image. index is passed as
     * ImageButton.setImage's middle argument, which sends layer 2 to the background array and any
     * other value to the foreground array.
     */
    private void loadStateImages(ImageButton button, int index,
            String stateUp, String stateDown, String stateHover) {
        Image imgUp = loadImage(stateUp);
        Image imgDown = null != stateDown? loadImage(stateDown) : imgUp;
        Image imgHover = null != stateHover? loadImage(stateHover) : imgUp;

        button.setImage(ImageButton.STATE_UP, index, imgUp);
        button.setImage(ImageButton.STATE_HOVER, index, imgHover);
        button.setImage(ImageButton.STATE_DOWN, index, imgDown);
        button.setImage(ImageButton.STATE_HOVER_DOWN, index, imgDown);
        addGrayImages(button, imgUp, index);
    }

    private void addGrayImages(ImageButton button, Image base, int index) {
        if (null != base) {
            // The gray copy is built by the button itself, so each button gets its own disabled
            // image even when the source came from the cache.
            Image gray = button.createImage(new FilteredImageSource(
                        base.getSource(),
                        new GrayscaleFilter()));
            button.setImage(ImageButton.STATE_DISABLED_UP, index, gray);
            button.setImage(ImageButton.STATE_DISABLED_DOWN, index, gray);
        }
    }
    
    /** Load an image by file name relative to the applet's document base. */
    public Image loadImage(String filename) {
        if(null == filename) {
            return null;
        }
        Image img = null;

        /* First check if a certain type of image is cached. */
        boolean shouldCache = filename.startsWith("Background") ||
                filename.startsWith("AppButton");
        // Other images are fetched again on every call.
        if (shouldCache) {
            img = (Image)imageCache.get(filename);
        }
        if (null == img) {
            try {
                String resourceName = ResourceIds.getImagePath(filename);
                // A malformed URL is logged and the method returns null, which leaves the slot
                // empty.
                URL url = new URL(applet.getDocumentBase(), resourceName);
                img = applet.getImage(url);
                if (shouldCache) {
                    imageCache.put(filename, img);
                }
            } catch (MalformedURLException e) {
                Log.printError(e);
            }
        }
        return img;
    }

    private static class GrayscaleFilter extends RGBImageFilter {
        public GrayscaleFilter() {
            // Forces filterRGB to run on every pixel instead of once per colour-table entry.
            canFilterIndexColorModel = false;
        }

        /**
         * The weights sum to 1.0, so avg stays within one channel's range; for example, opaque
         * pure red 0xFFFF0000 gives 255*0.262 = 66.81, truncated to 66, and the pixel returned is
         * 0xFF424242.
         */
        public int filterRGB(int x, int y, int rgb) {
            // Weighted luminance of the red, green and blue channels.
            int avg = (int) (
                    ((rgb >> 16) & 0xff) * 0.262 +
                    ((rgb >> 8)  & 0xff) * 0.707 +
                    ((rgb)       & 0xff) * 0.031);

            // Keeps the source alpha byte and copies avg into red, green and blue.
            return (rgb & 0xff000000) | (avg << 16) | (avg << 8) | avg;
        }
    }
}
