package qnext.external.services.sphoto.sharer.data.media;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;

import qnext.external.services.common.data.interf.DataItemListener;
import qnext.external.services.common.data.node.Tuid;
import qnext.external.services.lib.file.core.task.TaskPool;
import qnext.external.services.lib.file.core.task.TaskPoolException;
import qnext.external.services.lib.file.core.xml.XmlReadWriter;
import qnext.external.services.lib.image.ImageException;
import qnext.external.services.lib.image.decode.ImageCodecRegistry;
import qnext.external.services.lib.image.decode.ImageSource;
import qnext.external.services.lib.image.decode.MovieImage;
import qnext.external.services.sphoto.common.gui.slideshow.PhotoEntry;
import qnext.external.services.sphoto.common.metadata.MetadataLoader;
import qnext.external.services.sphoto.common.album.AlbumItem;
import qnext.external.services.sphoto.common.album.ItemGroups;
import qnext.external.services.sphoto.common.album.PhotoItem;
import qnext.external.services.sphoto.common.tiles.ImageRectUniTile;

/**
 * Encapsulates a photo on disk and contains photo metadata. The photo file is
 * loaded asynchronously to extract its metadata.
 */
public class ImageItem extends PhotoItem implements PhotoEntry,
  XmlReadWriter {

  public static final String IMAGE_TAG = "Image";
  public static final String IMAGE_OPEN_TAG = "<Image";
  /**
   * Static, so every ImageItem queues its load task on this one pool.
   */
  public static TaskPool loadPool 
      = new TaskPool(1, "Load Image Task Pool");

  // cached data
  private ImageSource image;
  private String path;

  /*
   * Possible states in which the encapsulated photo could be.
   */
  public final static int STATE_EMPTY = 0;
  public final static int STATE_PATH_ONLY = 1;
  public final static int STATE_LOADED = 2; // "loaded"/"viewable"
  public final static int STATE_FAILED = 3;

  /** Current load state, one of the STATE_ variables */
  private int state = STATE_EMPTY;

  /*
   * Listeners notified when the load state of this photo changes.
   */
  private List loadListeners = new LinkedList();

  /* Xml attrs */
  protected static final String URL_ATTR = "url";
  protected static final String SIZE_ATTR = "size";
  protected static final String MODIFIED_ATTR = "modified";
  protected static final String ROTATION_ATTR = "rotation-degree";

  public ImageItem() {
    super();
  }
  
  /**
   * The file's timestamp and length are read once here. For a missing file, java.io.File reports 0
   * for both.
   */
  public ImageItem(String albumName, String path, Tuid tuid) {
    super(albumName, new Tuid(tuid));
    
    this.path = path;
    File photoFile = new File(path);
    long dateMod = photoFile.lastModified();
    long size = photoFile.length();
    // fill data
    setLong("DateModified", dateMod);
    setLong("Size [Bytes]", size);
    setInt("RotationDegree", 0);
  }

  /**
   * @param path Path to the photo file on disk
   */
  public ImageItem(String albumName, String path) {
    this(albumName, path, new Tuid(ImageRectUniTile.imageRectType));
  }

  public String getPath() {
    return path;
  }

  public ImageSource getReader() {
    return image;
  }

  public void rotate(int degrees) {
    super.rotate(degrees);

    // trigger a manual notify to reload thumbnail
    notifyLoadListeners();
  }

  public int getState() {
    return state;
  }

  /**
   * Asynchronously loads the image.
   */
  protected void load() {
    // Only the first call from STATE_EMPTY submits a task. The state moves to STATE_PATH_ONLY
    // before submitting, so later calls never queue a second load. If submission fails, the state
    // stays at STATE_PATH_ONLY and no retry happens.
    if (STATE_EMPTY == state) {
      state = STATE_PATH_ONLY;
      try {
        LoadTask loadTask = new LoadTask();
        loadPool.submit(loadTask);
      } catch (TaskPoolException fe) {
        // stop trying to load
        fe.printStackTrace();
      }
    }

    /* if the state has changed to one of the final states, we need
       to notify right away.
     */
    if (STATE_PATH_ONLY < state) {
      // A listener added after the task has finished would otherwise never hear about the result.
      // Every registered listener is notified, not only the newest.
      notifyLoadListeners();
    }
  }

  /**
   * Notifies all the listeners about an update in the state of this tile.
   */
  protected void notifyLoadListeners() {
    // Adding and removing listeners use the same lock, so the list cannot change during this loop
    // from another thread.
    synchronized (loadListeners) {
      for (Iterator iter = loadListeners.iterator(); true == iter.hasNext();) {
        DataItemListener listener = (DataItemListener)iter.next();
        listener.itemChanged(this);
      }
    }
  }

  /**
   * Adds a listener to this item and starts loading the image.
   * 
   * @param listener The new listener to add
   */
  public void addLoadListener(DataItemListener listener) {
    synchronized (loadListeners) {
      loadListeners.add(listener);
      // Loading starts with the first listener. A later listener triggers a notification only once
      // the state is final.
      load();
    }
  }

  public String getDisplayText(String noInfoTxt) {
    String result = null;

    synchronized (loadListeners) {
      // STATE_LOADED yields width and height joined by 'x', e.g. "640x480". STATE_FAILED yields
      // null.
      switch (state) {
        case STATE_EMPTY:
          result = "";
          break;
        case STATE_PATH_ONLY:
          result = noInfoTxt; // Retrieving size ...
          break;
        case STATE_LOADED:
          String w = getString("Width [Pixels]");
          String h = getString("Height [Pixels]");
          result = w + 'x' + h;
          break;
        case STATE_FAILED:
          result = null;
          break;
      }
    }
    return result;
  }
  
  /**
   * Identity is the file path, and hashCode uses the same path, so items for the same file are
   * equal.
   */
  public boolean equals(Object obj) {
    if (false == obj instanceof ImageItem)
      return false;
    
    return ((ImageItem)obj).getPath().equals(getPath());
  }
  
  public int hashCode() {
    return getPath().hashCode();
  }

  /**
   * Update our data with another compatible source.
   */
  public boolean updateFrom(AlbumItem newDataSource, ItemGroups added,
                            ItemGroups merged) {
    // A rotation change puts this item into the added group as a reload signal, even though the
    // item is not new.
    if (newDataSource.getInt("RotationDegree", 0) != getInt("RotationDegree", 0))
      // tell whoever is interested that we need to reload this item(rotation)
      added.addItem(this);
    
    return super.updateFrom(newDataSource, added, merged);
  }
  
  /**
   * Removes a listener from the list of registered listeners.
   * 
   * @param listener The listener to remove
   */
  public void removeLoadListener(DataItemListener listener) {
    synchronized (loadListeners) {
      loadListeners.remove(listener);
    }
  }

  public String getSimpleClassName() {
    return ImageItem.IMAGE_TAG;
  }
  
  protected void writeExtraXml(Element target) {
    String size = getString("Size [Bytes]");
    String dateModified = getString("DateModified");
    String rotationDegrees = getString("RotationDegree");
    
    target.setAttribute(URL_ATTR, path);
    target.setAttribute(SIZE_ATTR, size);
    target.setAttribute(MODIFIED_ATTR, dateModified);
    // The rotation attribute is written only when non-zero. readExtraXml restores a missing one as
    // "0".
    if (0 != Integer.parseInt(rotationDegrees))
      target.setAttribute(ROTATION_ATTR, rotationDegrees);
  }
  
  protected void readExtraXml(Element source) {
    String photoUrl = source.getAttribute(URL_ATTR);
    String photoSize = source.getAttribute(SIZE_ATTR);
    String photoModified = source.getAttribute(MODIFIED_ATTR);

    String defaultRotation = Integer.toString(0);
    String rotationDegrees = source.getAttribute(ROTATION_ATTR);
    // DOM getAttribute returns an empty string for a missing attribute, so the length check covers
    // absence.
    if (null == rotationDegrees || 0 == rotationDegrees.length())
      rotationDegrees = defaultRotation;
    
    this.path = photoUrl;

    setString("Size [Bytes]", photoSize);
    setString("DateModified", photoModified);
    setString("RotationDegree", rotationDegrees);
  }

  /**
   * Invoked in a thread pool to load an image.
   */
  protected class LoadTask implements Runnable {

    public void run() {
      try {
        String path = getPath();
        // Runs on a pool thread. The image and data fields set below are filled outside any lock.
        image = ImageCodecRegistry.getInstance().getCodec(path);
        // fill standard image information
        int width = image.getWidth();
        int height = image.getHeight();
        int bitDepth = image.getBitsPerPixel();
        String encoding = image.getFormatName();
        String type = image.getKind();
        // fill data
        setInt("Width [Pixels]", width);
        setInt("Height [Pixels]", height);
        setInt("BitDepth", bitDepth);
        if (null != encoding) setString("Encoding", encoding);
        if (null != type) setString("Type", type);
        
        /* fill additional data from specific unit types */
        if (image instanceof MovieImage) {
          // Frame rate applies only to movies. Metadata loading is done only for still images.
          float frameRate = ((MovieImage)image).getFrameRate();
          setFloat("FrameRate", frameRate);
        } else {
          /* 
           * try and load any metadata this image may have. This is
           * only done on images
           */
          MetadataLoader.loadMetadata(image, ImageItem.this);
        }
        setFlag(true);
        
        // notify view that the thumbnail is ready
        synchronized (loadListeners) {
          state = STATE_LOADED;
        }
        // notify all listeners
        notifyListeners();
      } catch (ImageException e) {
        // something went wrong
        state = STATE_FAILED;
        e.printStackTrace();
      }
      // Reached after both success and ImageException, so listeners always see the final state.
      notifyLoadListeners();
    }
  }
}
