/*
 * Cuts single tiles out of a skin sprite strip by running the strip image's source through a
 * CropImageFilter and wrapping the result as an ImageIcon. A strip is read as horizontal when it
 * is wider than tall and as vertical otherwise. cropSquare assumes square tiles whose side equals
 * the strip's shorter dimension, while cropTile splits the longer dimension into a given number of
 * equal tiles.
 */
package qnext.external.services.chess.render;

import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.SkinUtility;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.lang.ref.WeakReference;

import javax.swing.ImageIcon;

import qnext.services.api.SkinAPI;

/**
 * Holds no fields, so one instance can serve any number of crop calls.
 */
public class SpriteCropper
{
	// Crops the square tile with the given index out of a horizontal or vertical sprite strip
	public ImageIcon cropSquare(SkinAPI skinApi, InstanceImage spriteImg, int which) {
		ImageIcon cropped = null;
		int dim = 0, dim2;
		CropImageFilter filter;
		FilteredImageSource source;
		Image image_;

		dim = spriteImg.getHeight();
		dim2 = spriteImg.getWidth();

		try {
			int cropX = 0, cropY = 0, size = 0;
			// A strip whose width equals its height takes the vertical branch and yields one
			// square tile at index 0. For example, a strip 240 wide and 40 tall with which=2 crops
			// the 40x40 area at (80,0).
			if(dim2 > dim){
				cropX = dim * which;
				size = dim;
			} else {
				cropY = dim2 * which;
				size = dim2;
			}
			filter = new CropImageFilter(cropX, cropY, size, size);
			WeakReference wr = new WeakReference(filter);
			
			source = new FilteredImageSource(spriteImg.getIcon().getImage().getSource(), filter);
			wr = new WeakReference(source);
			
			image_ = Toolkit.getDefaultToolkit().createImage(source);
			wr = new WeakReference(image_);
			
			skinApi.getUtility();
			cropped = SkinUtility.createImageIcon(image_);
			wr = new WeakReference(cropped);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cropped;
	}
	
	// Crops one of the given number of equal tiles out of a sprite strip
	public ImageIcon cropTile(SkinAPI skinApi, InstanceImage spriteImg, int which, int tiles) {
		ImageIcon cropped = null;
		int dim = 0, dim2;
		CropImageFilter filter;
		FilteredImageSource source;
		Image image_;

		dim = spriteImg.getHeight();
		dim2 = spriteImg.getWidth();

		int cropX = 0, cropY = 0, sizeX = 0, sizeY = 0;
		if(dim2 > dim){
			// Integer division happens before the multiplication. For example, width 200, height
			// 50, tiles 4 and which 3 give cropX 150 and a 50x50 tile; any remainder pixels at the
			// end of the strip are never used.
			cropX = dim2 / tiles * which;
			sizeX = dim2 / tiles;
			sizeY = dim;
		} else {
			cropY = dim / tiles * which;
			sizeX = dim2;
			sizeY = dim / tiles;
		}
		// Unlike cropSquare, this method has no try block, so exceptions reach the caller.
		filter = new CropImageFilter(cropX, cropY, sizeX, sizeY);
		WeakReference wr = new WeakReference(filter);
		
		source = new FilteredImageSource(spriteImg.getIcon().getImage().getSource(), filter);
		wr = new WeakReference(source);
		
		image_ = Toolkit.getDefaultToolkit().createImage(source);
		wr = new WeakReference(image_);
		
		skinApi.getUtility();
		cropped = SkinUtility.createImageIcon(image_);
		wr = new WeakReference(cropped);
		return cropped;
	}
}
