/*
 * Loads one photo at a chosen size into a BasePhotoPanel and writes the cached image to outputPath
 * as a JPEG. The owner sets the progress listener and output path before initialize. The first
 * resize reports status 7 and picks the load size. Each loaded block reports status 5 with its
 * progress, and full completion reports 11. saveImage is called after completion to write the
 * file, and destroy clears the path.
 */
package qnext.external.services.sphoto.viewer.saver;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;

import qnext.external.services.lib.image.ImageSlot;
import qnext.external.services.lib.image.JpgWriter;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.sphoto.common.gui.BasePhotoPanel;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoViewSkin;
import qnext.external.services.sphoto.common.imaging.TileRange;
import qnext.external.services.sphoto.common.album.PhotoItem;
import qnext.external.services.sphoto.sharer.gui.album.drm.DrmSettings;
import qnext.external.services.sphoto.viewer.model.ViewModel;

public class ImageSaveView extends BasePhotoPanel implements Disposable {

  /**
   * Load size used when the sharer settings do not have DRM enabled.
   */
  private static final Dimension DEFAULT_SIZE = new Dimension(800, 600);

  //Class used as the lookup key for the sharer settings
  private Class sharerClass = new DrmSettings(null).getClass();
  private String outputPath;
  private boolean started;
  private ProgressListener progressListener;
  private int destroyState = 0;
  
  public interface ProgressListener {

    void onProgress(long fileId, int aStatus, TileRange settings);
  }

  public ImageSaveView(PhotoViewSkin skin, PhotoItem photo) {
    super(skin, photo);
  }

  public void setOutputPath(String path) {
    outputPath = path;
  }

  public String getOutputPath() {
    return outputPath;
  }

  public void setProgressListener(ProgressListener listener) {
    progressListener = listener;
  }

  @Override
  public void onResize(Dimension newSize) {

    //Only first time
    if (started) {
      return;
    }
    started = true;

    // Status 7 lets SaveProgressListener start timing the load.
    progressListener.onProgress(getPhotoData().getIdentity().getTuid().longValue(), 7, null); 
    Dimension imageSize = null;
    // With DRM enabled, the current view state's width and height are used instead of the default.
    if (((DrmSettings)getBuildGraph().getLocalEnvironment().findByClass(sharerClass)).isDrmEnabled()) {
      imageSize = new Dimension(viewState.getWidth(), viewState.getHeight());
    }
    if (imageSize == null) {
      imageSize = DEFAULT_SIZE;
    }

    //Limit to the screen size
    Dimension maxSize = Toolkit.getDefaultToolkit().getScreenSize();
    // A size too large in either direction is replaced by the whole screen size, not scaled. For
    // example 2000x900 on a 1920x1080 screen becomes 1920x1080.
    if (imageSize.width > maxSize.width || imageSize.height > maxSize.height) {
      imageSize = maxSize;
    }
    updateImageSize(imageSize);
  }

  @Override
  public void onImageLoaded(ImageSlot block) {

    //Report progress until the whole image is loaded
    ViewModel imgViewModel = (ViewModel)block;
    // Status 5 is sent while the settings' current position is below its end; reaching the end
    // sends 11 instead.
    if (imgViewModel.getSettings().getCurrent() < imgViewModel.getSettings().getEnd()) {
      progressListener.onProgress(getPhotoData().getIdentity().getTuid().longValue(), 5, imgViewModel.getSettings());
      return;
    }
    progressListener.onProgress(getPhotoData().getIdentity().getTuid().longValue(), 11, null);
  }

  public boolean saveImage() {
    
    try {
      Object stream = null;
      // Writes with rewrite set to true, because overwriting was already settled when the path was
      // chosen. Any exception is printed and reported as false.
      JpgWriter.write(getCachedImage().getBuffer().toBufferedImage(), new File(outputPath), true);
      return true;
    } catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }
  }

  @Override
  public void destroy() {
    // The first call moves destroyState from 0 to 1 under the lock and clears; every later call
    // returns early.
    if (destroyState == 0) {
      synchronized (this) {
        if (destroyState == 0) {
          destroyState = 1;
        } else {
          return;
        }
      }
    }
    else {
      //already destroyed
      if (destroyState == 1) {
        return;
      }
    }

    super.destroy();
    //clear data here
    outputPath = null;
  }

}
