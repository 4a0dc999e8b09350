/*
 * Wraps one photo node as a filter. On start it sends the node key and the INFO_KEYS property
 * names through outSelectProperty, and each property update that PropertyListener merges into
 * photoInfo notifies the photo's listeners. getView builds the panel on its first call, picking
 * its class from the type given to the constructor and taking the skin from the ViewerGui found in
 * the component registry. PhotoGroupView binds and activates the image, then binds and activates
 * its panel.
 */
package qnext.external.services.sphoto.viewer.gui;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.PropertySet;
import qnext.external.services.common.data.interf.InUpdateProperty;
import qnext.external.services.common.data.interf.OutSelectProperty;
import qnext.external.services.common.data.node.Tuid;
import qnext.external.services.lib.framework.filter.AbstractFilter;
import qnext.external.services.lib.framework.filter.Filter;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.FilterWrapper;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.sphoto.common.gui.BasePhotoPanel;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoViewSkin;
import qnext.external.services.sphoto.common.gui.slideshow.PhotoEntry;
import qnext.external.services.sphoto.common.album.PhotoItem;
import qnext.external.services.sphoto.viewer.gui.canvas.PhotoViewPanel;
import qnext.external.services.sphoto.viewer.print.PrintablePanel;
import qnext.external.services.sphoto.viewer.saver.ImageSaveView;

public class ViewerPhotoImage extends AbstractFilter implements PhotoEntry
{
  public static final int TYPE_IMAGE = 0;
  public static final int TYPE_THUMB = 1;
  public static final int TYPE_DETAIL = 2;
  public static final int TYPE_EDITOR = 3;
  public static final int TYPE_SAVER = 4;

  /**
   * Property names requested for the photo on each start.
   */
  private static final String[] INFO_KEYS =
  {
    "Name", "Width [Pixels]",
    "Height [Pixels]", "Size [Bytes]",
    "DateModified", "BitDepth",
    "RotationDegree", "Type",
    "Encoding", "FrameRate"
  };

  private BasePhotoPanel imageView;
  private PhotoItem photoInfo;
  private OutSelectProperty outSelectProperty;
  private int imageType;

  private Tuid dataPair;
  private PropertyListener inUpdateProperty;
  /**
   * Registry key used to find the ViewerGui, taken from an instance made when this class loads.
   */
  private static Class listenerClass = new ViewerGui().getClass();
  private int destroyState = 0;

  public ViewerPhotoImage(int type, Tuid dataPair)
  {
    imageType = type;
    this.dataPair = new Tuid(dataPair);
    // Placeholder until property updates fill in the photo's details.
    photoInfo = new PhotoItem("NOT AVAILABLE", dataPair);

    inUpdateProperty = new PropertyListener();
  }

  private void initializeImage()
  {
    // Any failure, including an unsupported type, is rethrown as IllegalStateException carrying
    // the type and the node.
    try
    {
      ViewerGui listener = (ViewerGui) getComponentRegistry().lookup(listenerClass);
      PhotoViewSkin skin = (PhotoViewSkin) listener.getSkin();
      switch (imageType)
      {
        // Only the full-image type takes the thumbnail panel from the ViewerGui content model.
        case TYPE_IMAGE:
          imageView = new ViewerPhotoPainter(
            skin, photoInfo, listener.contentModel.getThumbnailPanel());
          break;
        case TYPE_THUMB:
          imageView = new PhotoViewPanel(skin, photoInfo);
          break;
        case TYPE_DETAIL:
          imageView = new ViewerImagePanel(skin, photoInfo);
          break;
        case TYPE_EDITOR:
          imageView = new PrintablePanel(skin, photoInfo);
          break;
        case TYPE_SAVER:
          imageView = new ImageSaveView(skin, photoInfo);
          break;
        default:
          throw new IllegalArgumentException(
            "This ViewerPhotoImage type is not supported.");
      }
      imageView.setBuildGraph(getBuildGraph());
    } catch (Exception exception)
    {
      throw new IllegalStateException("ViewerPhotoImage could not be constructed. "
        + "type: " + imageType + " " + exception.toString()
        + " typeDataPair: " + dataPair);
    }
  }

  /**
   * Passes the index to photoInfo.rotate and sends the whole photo item out; outSelectProperty
   * must have been set by the binding first.
   */
  public void setPhotoIndex(int index)
  {
    photoInfo.rotate(index);
    outSelectProperty.setValues(new ValueHolder(photoInfo));
  }

  public void setOutSelectProperty(OutSelectProperty property)
  {
    outSelectProperty = property;
  }

  public InUpdateProperty getInUpdateProperty()
  {
    return inUpdateProperty;
  }

  @Override
  protected FilterWrapper createFilterHandler()
  {
    return new ImageFilterWrapper(this);
  }
  
  /**
   * Built lazily, so the component registry and build graph must be in place by the first call.
   */
  public BasePhotoPanel getView()
  {
    if (null == imageView)
    {
      initializeImage();
    }
    return imageView;
  }

  public PhotoItem getPhotoInfo()
  {
    return photoInfo;
  }

  public Tuid getDataPair()
  {
    return dataPair;
  }

  @Override
  public void destroy()
  {
    // Same once-only teardown as in PhotoGroupView: the recheck under the lock lets a single
    // caller move the state from 0 to 1.
    if (destroyState == 0)
    synchronized(this)
    {
      // check status again after gaining lock
      if (destroyState == 0)
      {
        destroyState = 1;
      }
      else
      {
        return;
      }
    }
    else if (destroyState == 1)
    {
      return;
    }

    super.destroy();

    Disposer.disposeAll(new Object[] { photoInfo, inUpdateProperty });

    photoInfo = null;
    inUpdateProperty = null;
    imageView = null;
    outSelectProperty = null;
  }

  private class PropertyListener implements InUpdateProperty
  {
    /**
     * Each update puts its values into the photo properties, sets its flag and notifies listeners so panels
     * refresh.
     */
    public void onUpdate(ValueHolder holder)
    {
      PropertySet values = (PropertySet) holder.getValue();
      photoInfo.putAll(values);
      photoInfo.setFlag(true);
      photoInfo.notifyListeners();
    }
  }

  private class ImageFilterWrapper extends FilterWrapper
  {
    public ImageFilterWrapper(Filter filter)
    {
      super(filter);
    }

    @Override
    public FilterState start()
    {
      // The key is set before the requested property names are sent.
      Duid key = dataPair.getTuid();
      outSelectProperty.setKey(key);
      outSelectProperty.setValues(new ValueHolder(INFO_KEYS));
      return super.start();
    }

    @Override
    public FilterState stop()
    {
      return super.stop();
    }
  }
}
