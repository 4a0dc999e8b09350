/*
 * Cuts rectangles out of a skin InstanceImage's icon with a CropImageFilter and wraps each one as
 * a new ImageIcon. Both methods treat a wider-than-tall image as a horizontal strip and any other
 * image as a vertical one, then step along it by iconIndex. cropSquare cuts cells whose side is
 * the shorter dimension, while cropGridCell divides the longer dimension by gridSize.
 */
package qnext.external.services.checkers.board;

import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.SkinUtility;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;

import javax.swing.ImageIcon;

import qnext.services.api.SkinAPI;

public class ImageCropper {
	public ImageCropper() {
		;
	}

	public ImageIcon cropSquare(SkinAPI api, InstanceImage image, int iconIndex) {
		ImageIcon result = null;
		int height = image.getHeight();
		int width = image.getWidth();
		int size = 0;
		int xi = 0, yi = 0;
		try {
			// Example: a 480x60 strip gives 60-pixel squares, and index 2 starts at x = 120. A
			// square image counts as vertical.
			if (width > height) {
				size = height;
				xi = iconIndex * size;
				yi = 0;
			} else {
				size = width;
				xi = 0;
				yi = iconIndex * size;
			}			
			CropImageFilter filter = new CropImageFilter(xi, yi, size, size);
			FilteredImageSource source = new FilteredImageSource(image.getIcon().getImage().getSource(), filter);
			Image croppedImage = Toolkit.getDefaultToolkit().createImage(source);
			api.getUtility();
			result = SkinUtility.createImageIcon(croppedImage);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	public ImageIcon cropGridCell(SkinAPI api, InstanceImage image, int iconIndex, int gridSize) {
		ImageIcon result = null;
		int height = image.getHeight();
		int width = image.getWidth();
		int size_x = 0;
		int size_y = 0;
		int xi = 0, yi = 0;

		// Example: a 600x100 image with gridSize 6 gives 100x100 cells, and index 3 starts at x =
		// 300. Integer division drops leftover pixels. There is no try block, so a gridSize of 0
		// throws ArithmeticException to the caller.
		if (width > height) {
			size_x = width / gridSize;
			size_y = height;
			xi = iconIndex * size_x;
			yi = 0;
		} else {
			size_x = width;
			size_y = height / gridSize;
			xi = 0;
			yi = iconIndex * size_y;
		}

		CropImageFilter filter = new CropImageFilter(xi, yi, size_x, size_y);
		FilteredImageSource source = new FilteredImageSource(image.getIcon().getImage().getSource(), filter);
		Image croppedImage = Toolkit.getDefaultToolkit().createImage(source);
		api.getUtility();
		result = SkinUtility.createImageIcon(croppedImage);
		return result;
	}
}
