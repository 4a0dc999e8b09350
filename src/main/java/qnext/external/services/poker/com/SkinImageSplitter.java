/*
 * Cuts one horizontal strip out of a skin image and wraps it as an ImageIcon through SkinUtility.
 * cropRow treats the image as a column of square cells, each as tall as the image is wide.
 * cropPart instead splits the height into a given number of equal bands. Both methods build the
 * same chain: a CropImageFilter over the icon's image source, then a Toolkit-created image.
 */
package qnext.external.services.poker.com;

import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.SkinUtility;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.lang.ref.WeakReference;

import javax.swing.ImageIcon;

import qnext.services.api.SkinAPI;

public class SkinImageSplitter {
    /**
     * Crops the square cell at y = width * row; e.g. width 40, row 3 gives the rectangle (0, 120,
     * 40, 40). Any exception is printed and the method returns null.
     */
    public ImageIcon cropRow(SkinAPI _skinAPI, InstanceImage _image1, int _rowNumber) {
        ImageIcon imageicon = null;

        _image1.getHeight();
        int j = _image1.getWidth();

        try {
            CropImageFilter filter = new CropImageFilter(0, j * _rowNumber, j, j);
            new WeakReference(filter);
            FilteredImageSource source = new FilteredImageSource((_image1.getIcon().getImage().getSource()), filter);
            new WeakReference(source);
            Image image = Toolkit.getDefaultToolkit().createImage(source);
            new WeakReference(image);
            _skinAPI.getUtility();
            imageicon = SkinUtility.createImageIcon(image);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imageicon;
    }

    /**
     * Band height is height / parts in integer division; e.g. height 200, 4 parts, part 2 gives y
     * 100 and height 50. Leftover rows at the bottom are never covered, and exceptions reach the
     * caller.
     */
    public ImageIcon cropPart(SkinAPI _skinAPI, InstanceImage _image1, int _partNumber, int _parts) {
        ImageIcon imageicon = null;

        int i = _image1.getHeight();
        int j = _image1.getWidth();

        CropImageFilter filter = new CropImageFilter(0, (i / _parts) * _partNumber, j, i / _parts);
        new WeakReference(filter);
        FilteredImageSource source = new FilteredImageSource((_image1.getIcon().getImage().getSource()), filter);
        new WeakReference(source);
        Image image = Toolkit.getDefaultToolkit().createImage(source);
        new WeakReference(image);
        _skinAPI.getUtility();
        imageicon = SkinUtility.createImageIcon(image);
        new WeakReference(imageicon);

        return imageicon;
    }
};
