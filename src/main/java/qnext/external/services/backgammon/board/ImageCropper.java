/*
 * Cuts one tile out of a skin image strip and returns it as a Swing icon. cropSquare treats the
 * strip as square tiles laid along its longer side, while cropTile splits the longer side into
 * count equal tiles. Both build a CropImageFilter over the source icon's image. The default
 * Toolkit then produces the cropped image, and SkinUtility.createImageIcon wraps it.
 */
package qnext.external.services.backgammon.board;

import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.SkinUtility;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.lang.ref.WeakReference;

import javax.swing.ImageIcon;

import qnext.services.api.SkinAPI;

public class ImageCropper {
public ImageIcon cropSquare(SkinAPI api, InstanceImage src, int tile) {
CropImageFilter filter = null;
FilteredImageSource filteredSource = null;
Image image = null;
ImageIcon result = null;
int left = 0;
int top = 0;
int srcWidth = src.getWidth();
int srcHeight = src.getHeight();
int tileHeight = 0;
int tileWidth = 0;
try {
// When the strip is wider than tall, tiles are height-sized squares in a row: a 300x50 strip with
// tile 2 gives the 50x50 square at left 100. Otherwise tiles stack downward with side equal to the
// width.
if (srcWidth > srcHeight) {
tileHeight = srcHeight;
tileWidth = tileHeight;
left = srcHeight * tile;
top = 0;
}
else { 
tileWidth = srcWidth;
tileHeight = tileWidth;
left = 0;
top = srcWidth * tile;
}
filter = new CropImageFilter(left, top, tileWidth, tileHeight);
WeakReference ref = null;
ref = new WeakReference(filter);
filteredSource = new FilteredImageSource(src.getIcon().getImage().getSource(), filter);
		ref = new WeakReference(filteredSource);
		image = Toolkit.getDefaultToolkit().createImage(filteredSource);
		ref = new WeakReference(image);
		api.getUtility();
		result = SkinUtility.createImageIcon(image);
	
} catch (Exception e) {
// Any failure while cropping is printed and yields null instead of reaching the caller.
e.printStackTrace();
result = null;
}
	
	return result;
}
	
public ImageIcon cropTile(SkinAPI api, InstanceImage src, int tile, int count) {
CropImageFilter filter = null;
FilteredImageSource filteredSource = null;
Image image = null;
ImageIcon result = null;
int left = 0;
int top = 0;
int srcWidth = src.getWidth();
int srcHeight = src.getHeight();
int tileHeight = 0;
int tileWidth = 0;
// count must be above zero, and integer division drops any remainder: 320x40 with count 4 gives
// 80x40 tiles, and tile 1 starts at left 80. Unlike cropSquare, exceptions propagate here.
if (srcWidth > srcHeight) {
top = 0;
tileWidth = srcWidth / count;
tileHeight = srcHeight;
left = tileWidth * tile;
}
else { 
left = 0;
tileWidth = srcWidth;
tileHeight = srcHeight / count;
top = tileHeight * tile;
}

	filter = new CropImageFilter(left, top, tileWidth, tileHeight);
	WeakReference ref = null;
	ref = new WeakReference(filter);
	filteredSource = new FilteredImageSource(src.getIcon().getImage().getSource(), filter);
	ref = new WeakReference(filteredSource);
	image = Toolkit.getDefaultToolkit().createImage(filteredSource);
	ref = new WeakReference(image);
	api.getUtility();
	result = SkinUtility.createImageIcon(image);
	ref = new WeakReference(result);
		
	return result;
}
}
