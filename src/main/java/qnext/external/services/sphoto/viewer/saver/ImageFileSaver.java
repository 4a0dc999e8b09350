/*
 * Lets a user pick a target file and writes the rendered contents of a PhotoViewPanel there as a
 * JPEG, asking before it overwrites anything. chooseAndSave stores the panel, shows a file chooser
 * and passes the first chosen path to saveCallback. saveCallback renders the panel and loops over
 * write attempts, driven by the overwrite and retry dialogs. Those dialogs use parentFrame, so
 * setParentFrame must be called first. destroy clears the skin and frame references.
 */
package qnext.external.services.sphoto.viewer.saver;

import com.zalrelix.common.dialog.choosers.file.FileChooserDialog;
import com.zalrelix.common.dialog.common.CommonDialog;
import com.zalrelix.common.dialog.overwrite.OverwriteDlg;
import com.zalrelix.common.dialog.overwrite.OverwriteItemFile;
import com.zalrelix.common.dialog.overwrite.OverwriteItemFileUnknown;
import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.common.dialog.util.DefaultExtensionFileFilter;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import javax.swing.JFrame;

import qnext.external.services.common.gui.skin.SkinStrings;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.image.JpgWriter;
import qnext.external.services.lib.file.FileUtils;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoLocaleSkin;
import qnext.external.services.sphoto.viewer.gui.canvas.PhotoViewPanel;
import qnext.services.api.SkinAPI;

public class ImageFileSaver implements Disposable {
	
	private SkinAPI skinApi;
	private Frame parentFrame;
	private PhotoViewPanel imageView;
	/**
	 * 0 until destroy first runs, then 1, so that a later destroy call returns without clearing
	 * anything.
	 */
	private int destroyState = 0;
	
	public interface FileSaveCallback {
		/**
		 * Tries to save current image to the specified file.
		 * @param fileName A full file path (directories + filename) where the image is to be stored.
		 */
		void saveToFile(String fileName);
	}

	/**
	 * Carries out the whole write, and the rendered image is taken at call time. A null file name,
	 * or a panel that renders to null, ends the call after at most an error dialog.
	 */
	protected FileSaveCallback saveCallback = new FileSaveCallback(){

		public void saveToFile(String fileName) {
			if (fileName==null) {
				return;
			}
			BufferedImage resultImage = imageView.renderToImage();
			if (null != resultImage) {
			  resultImage.getGraphics().dispose();
			} else {
			  CommonDialog.showErrorDialog(skinApi, parentFrame, 
			      getLocalizedString(PhotoLocaleSkin.saveViewTitleId),
			      getLocalizedString(PhotoLocaleSkin.errSaveViewId), 1);
			  return;
			}
			// The loop repeats only while this is -6, the value the overwrite branch sets and the
			// retry dialog can return.
			int retryResult = -6;
			boolean rewrite = false;
			do {
  			try {
  				// Reset before each attempt, so a successful write, a declined overwrite or a
  				// non-retry answer ends the loop.
  				retryResult = -4;
  	      JpgWriter.write(resultImage, new File(fileName), rewrite);
        } catch (JpgWriter.FileExistsException e) {
          // The exception message is taken as the existing file's path and feeds both sides of the
          // overwrite dialog.
          String path = e.getMessage();
          OverwriteItemFileUnknown oItem = new OverwriteItemFileUnknown(skinApi, path);
          OverwriteItemFile iItem = new OverwriteItemFile(skinApi, new File(path));
          // parentFrame is cast to JFrame here, so the frame given to setParentFrame must be a
          // JFrame before an existing file is hit.
          OverwriteDlg oState = new OverwriteDlg(skinApi, (JFrame)parentFrame, iItem, oItem);
          // An answer of 0 accepts the overwrite: the next pass calls write with rewrite set to
          // true.
          if (0 == oState.show()) {
            rewrite = true;
            retryResult = -6;
          }
        } catch (IOException e) {
      	  DebugLog.logException(e, DebugLog.LogLevel.ERROR);
          String text = SkinStrings.getStringFromApi(skinApi, SkinStrings.DLG_TITLE_DISK_WRITE_ERROR_ID);
          String option = SkinStrings.getStringFromApi(skinApi, PhotoLocaleSkin.errSaveViewId);
          retryResult = CommonDialog.showRetrySkipCancelDialog(skinApi, 
              parentFrame, text, option, 1);
      	}
			} while (-6 == retryResult);
		}
		
	};
	
	public ImageFileSaver(SkinAPI skin) {
		skinApi = skin;
	}
	
	private String getLocalizedString(Integer key) {
		return PhotoLocaleSkin.getStringFromApi(skinApi, key);
	}
	
	/**
	 * Shows dialog for the user to choose snapshot file and saves the view to this file.
	 * @param panelToSave Should be not null.
	 * @param defaultFileName Default snapshot file name offered in the dialog.
	 */
	public void chooseAndSave(PhotoViewPanel panelToSave, String defaultFileName) {
		imageView = panelToSave;
		// The suggested name gets the jpg extension before the chooser shows it, and the chooser
		// filters on "JPG".
		String fName = FileUtils.ensureExtension(defaultFileName, ImageSaveManager.EXTENSION);
		File[] files = FileChooserDialog.showCustomDialog(skinApi, 
		    skinApi.getFrame(1), getLocalizedString(PhotoLocaleSkin.saveViewTitleId), 
		    CommonResourceLoader.getString(skinApi, "IDS_FILE_CHOOSER_DIALOG_SAVE_BUTTON"), null, false, 
      		new FileFilter[]{new DefaultExtensionFileFilter(ImageSaveManager.EXTENSION.toUpperCase())}, 
      		null, fName, 1);
		// A null result means the chooser was dismissed. Only the first selected file is saved.
		if (files != null) {
			saveCallback.saveToFile(files[0].getPath());
		}
	}

	public void setParentFrame(Frame frame) {
		parentFrame = frame;
	}

	public void destroy() {
		// Double-checked under the instance lock, so two concurrent callers cannot both pass the 0
		// to 1 transition.
		if (destroyState == 0) {
			synchronized(this) {
				if (destroyState == 0) {
					destroyState = 1;
				} else {
					return;
				}
			}
		} else {
			//already destroyed
			if (destroyState == 1) {
				return;
			}
		}
		//reset values
		parentFrame = null;
		skinApi = null;
	}
}
