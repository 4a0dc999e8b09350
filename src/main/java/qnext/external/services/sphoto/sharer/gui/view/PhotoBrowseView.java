/*
 * Gives the photo views access to the skin's buttons, icons, borders, background images and
 * thumbnail spacing without depending on a concrete skin class. PhotoBrowseSkin implements it. The
 * default key handler is the only method with a body.
 */
package qnext.external.services.sphoto.sharer.gui.view;

import com.zalrelix.skin.FrameBorder;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTable;

import javax.swing.AbstractButton;

import qnext.external.services.common.gui.skin.AbstractSkin;
import qnext.external.services.common.gui.skin.KeyAccelerator;
import javax.swing.ImageIcon;

/**
 * The interface of the Photo Browse gui.
 *
 */
public interface PhotoBrowseView
{
	/** The key accelerators of the view's window, which the keys of its photo views go to. */
	default KeyAccelerator getKeyHandler()
	{
		// The cast means an implementer must also extend AbstractSkin, or this throws
		// ClassCastException. Each call builds a new KeyAccelerator on the skin manager's content
		// pane.
		return new KeyAccelerator(((AbstractSkin) this).getSkinManager().getContentPane());
	}

	// Buttons
	public AbstractButton getCheckAllButton();
	public AbstractButton getUnCheckAllButton();
	public AbstractButton getRotateButton();
	public AbstractButton getSlideshowButton();

	// Combo Box
	public InstanceComboBox getComboBox();

	// Icons

	public ImageIcon getPhotoIcon();
	public ImageIcon getSharedPhotoIcon();
	public ImageIcon getBmpFileIcon();
	public ImageIcon getGifFileIcon();
	public ImageIcon getJpgFileIcon();
	public ImageIcon getPngFileIcon();
	public ImageIcon getTgaFileIcon();
	public ImageIcon getTifFileIcon();
	public ImageIcon getMovieFileIcon();

	// Labels
	public InstanceLabel getSharedAlbumLabel();

	// Thumbnail ViewParameters
	public AbstractButton getIncreaseThumbsButton();
	public AbstractButton getDecreaseThumbsButton();
	public FrameBorder getSelectedThumbnailBorder();
	public FrameBorder getThumbnailBorder();
	public FrameBorder getMovieThumbnailBorder();
	public FrameBorder getMovieThumbnailSelectedBorder();
	public InstanceScrollPane getThumbnailScrollPane();
	public InstanceTable getDetailsViewTable();

	// Background Image
	public InstanceImage getActiveBackgroundImage();
	public InstanceImage getInactiveBackgroundImage();

	public ImageIcon getSelectedVideoThumbnailStamp();
	public ImageIcon getVideoThumbnailStamp();

	/**
	 * Spacing between thumbnails, horizontal and then vertical; PhotoBrowseSkin returns 0 when the
	 * skin does not define it.
	 */
	public int getThumbnailSpacingX();
	public int getThumbnailSpacingY();

	/**
	 * Activates the full view.
	 */
	public void activateFullView();
	/**
	 * Activates the photo view.
	 */
	public void activatePhotoView();
}
