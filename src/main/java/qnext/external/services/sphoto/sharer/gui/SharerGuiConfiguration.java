/*
 * Holds the layout of the local and virtual photo views (whether each shows thumbnails and at what
 * size) plus the tree selection paths, and copies it to and from the live views and XML.
 * update(true) reads the layout from the views reached through the SharerGuiHost passed to setGui,
 * and update(false) applies it back, so setGui must be called first. In XML, a view's thumbnail
 * size attribute is written only while that view is in thumbnail mode, and on reading its presence
 * is what selects thumbnail mode. Each tree path becomes a Selection child element.
 */
package qnext.external.services.sphoto.sharer.gui;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import qnext.external.services.lib.file.core.xml.XmlHelper;
import qnext.external.services.lib.external.util.xml.XmlSerializable;
import qnext.external.services.sphoto.common.gui.CommonGuiConfiguration;
import qnext.external.services.sphoto.common.gui.ThumbnailGridView;
import qnext.external.services.sphoto.common.gui.ThumbnailSize;

/**
 * Holds a copy of the parts that make up the GUI state.
 */
public class SharerGuiConfiguration extends CommonGuiConfiguration implements
    Cloneable, XmlSerializable {

  /**
   * Created in the constructor and replaced by setters or update; clone calls clone on both, so
   * they must not be null then.
   */
  private ThumbnailSize localThumbnailSize;
  private ThumbnailSize virtualThumbnailSize;
  private boolean isThumbnailViewLocal;
  private boolean isThumbnailViewVirtual;

  /**
   * Null until set; after initFromXml it is always an array, which is empty when there are no
   * Selection elements.
   */
  private String[] treeSelectionPaths;

  /**
   * Transient and not written to XML, so it must be set again with setGui after reading.
   */
  private transient SharerGuiHost guiHost;

  public final static String GUI_CONFIG_TAG = "GuiConfiguration";

  protected final static String VIRT_THUMB_SIZE_ATTR_NAME = "virtual-thumb-size";
  protected final static String LOCAL_THUMB_SIZE_ATTR_NAME = "local-thumb-size";

  protected final static String SELECTION_PATH_TAG = "Selection";
  protected final static String SELECTION_PATH_ATTR = "path";

  /**
   * Defaults: both views in thumbnail mode with new sizes and no tree selection.
   */
  public SharerGuiConfiguration() {
    localThumbnailSize = new ThumbnailSize();
    virtualThumbnailSize = new ThumbnailSize();

    isThumbnailViewLocal = true;
    isThumbnailViewVirtual = true;

    treeSelectionPaths = null;
  }

  public ThumbnailSize getLocalThumbnailSize() {
    return localThumbnailSize;
  }

  public void setLocalThumbnailSize(ThumbnailSize localThumbnailSize) {
    this.localThumbnailSize = localThumbnailSize;
  }

  public ThumbnailSize getVirtualThumbnailSize() {
    return virtualThumbnailSize;
  }

  public void setVirtualThumbnailSize(ThumbnailSize virtualThumbnailSize) {
    this.virtualThumbnailSize = virtualThumbnailSize;
  }

  public boolean getIsThumbnailViewLocal() {
    return isThumbnailViewLocal;
  }

  public void setIsThumbnailViewLocal(boolean isThumbnailViewLocal) {
    this.isThumbnailViewLocal = isThumbnailViewLocal;
  }

  public boolean getIsThumbnailViewVirtual() {
    return isThumbnailViewVirtual;
  }

  public void setIsThumbnailViewVirtual(boolean isThumbnailViewVirtual) {
    this.isThumbnailViewVirtual = isThumbnailViewVirtual;
  }

  public String[] getTreeSelectionPaths() {
    return treeSelectionPaths;
  }

  public void setTreeSelectionPaths(String[] treeSelectionPaths) {
    this.treeSelectionPaths = treeSelectionPaths;
  }

  /**
   * A view the host returns as null is skipped in both directions.
   */
  public void update(boolean readFromGui) {
    SharerBrowseController localPhotoBrowser = guiHost.getLocalView();
    PhotoContextMenu virtualPhotoBrowser = guiHost.getVirtualView();

    if (true == readFromGui) {

      // layout
      if (null != localPhotoBrowser) {
        setIsThumbnailViewLocal(localPhotoBrowser.getCurrentView() instanceof ThumbnailGridView);
        setLocalThumbnailSize(localPhotoBrowser.getThumbnailPanel()
            .getThumbnailSize());
      }

      if (null != virtualPhotoBrowser) {
        setIsThumbnailViewVirtual(virtualPhotoBrowser.getCurrentView() instanceof ThumbnailGridView);
        setVirtualThumbnailSize(virtualPhotoBrowser.getThumbnailPanel()
            .getThumbnailSize());
      }
    } else {

      // apply layout
      if (null != virtualPhotoBrowser) {
        // The virtual view is applied before the local one; switchView on the local
        // SharerBrowseController also re-syncs its checked photos.
        boolean isThumbView = getIsThumbnailViewVirtual();
        virtualPhotoBrowser.switchView(isThumbView);
        virtualPhotoBrowser.getThumbnailPanel().applyThumbnailSize(
            getVirtualThumbnailSize());
      }

      if (null != localPhotoBrowser) {
        localPhotoBrowser.switchView(getIsThumbnailViewLocal());
        localPhotoBrowser.getThumbnailPanel().applyThumbnailSize(
            getLocalThumbnailSize());
      }
    }
  }

  public void setGui(SharerGuiHost guiHost) {
    this.guiHost = guiHost;
  }

  /**
   * Copies the path array element by element and clones both sizes, so the copy and the original
   * share none of these.
   */
  public Object clone() throws CloneNotSupportedException {
    SharerGuiConfiguration theClone = (SharerGuiConfiguration)super.clone();
    if (null != treeSelectionPaths) {
      theClone.treeSelectionPaths = new String[treeSelectionPaths.length];
      for (int i = 0; i < treeSelectionPaths.length; ++i) {
        theClone.treeSelectionPaths[i] = new String(treeSelectionPaths[i]);
      }
    }

    theClone.localThumbnailSize = (ThumbnailSize)localThumbnailSize.clone();
    theClone.virtualThumbnailSize = (ThumbnailSize)virtualThumbnailSize
        .clone();

    return theClone;
  }

  public void initFromXml(Element source) {
    NamedNodeMap allAttrs = source.getAttributes();

    // DOM returns an empty string for a missing attribute, so the length check handles absence.
    String virtualThumbSize = source.getAttribute(VIRT_THUMB_SIZE_ATTR_NAME);
    String localThumbSize = source.getAttribute(LOCAL_THUMB_SIZE_ATTR_NAME);

    // Example: virtual-thumb-size="2" selects thumbnail mode with size index 2; if the attribute
    // is absent, the view goes to details mode and the stored size is kept. A non-numeric value
    // throws NumberFormatException.
    if (virtualThumbSize != null && virtualThumbSize.length() != 0) {
      setIsThumbnailViewVirtual(true);
      virtualThumbnailSize.setThumbnailSizeIndex(Integer
          .parseInt(virtualThumbSize));
    } else {
      setIsThumbnailViewVirtual(false);
    }

    if (localThumbSize != null && localThumbSize.length() != 0) {
      setIsThumbnailViewLocal(true);
      localThumbnailSize.setThumbnailSizeIndex(Integer
          .parseInt(localThumbSize));
    } else {
      setIsThumbnailViewLocal(false);
    }

    // getElementsByTagName searches all descendants, not just direct children, and returns them in
    // document order.
    NodeList selections = source.getElementsByTagName(SELECTION_PATH_TAG);
    treeSelectionPaths = new String[selections.getLength()];
    for (int i = 0; i < selections.getLength(); ++i) {
      Element elem = (Element)selections.item(i);
      treeSelectionPaths[i] = elem.getAttribute(SELECTION_PATH_ATTR);
    }
  }

  /**
   * Inverse of initFromXml: a view in details mode writes no size attribute, which is how details
   * mode is read back.
   */
  public void buildXml(Element target) {
    if (getIsThumbnailViewLocal()) {
      target.setAttribute(LOCAL_THUMB_SIZE_ATTR_NAME,
          Integer.toString(localThumbnailSize.getThumbnailSizeIndex()));
    }

    if (getIsThumbnailViewVirtual()) {
      target.setAttribute(VIRT_THUMB_SIZE_ATTR_NAME,
          Integer.toString(virtualThumbnailSize.getThumbnailSizeIndex()));
    }

    if (null != treeSelectionPaths) {
      for (int i = 0; i < treeSelectionPaths.length; ++i) {
        XmlHelper.appendChild(target, SELECTION_PATH_TAG).setAttribute(
            SELECTION_PATH_ATTR, treeSelectionPaths[i]);
      }
    }
  }

  /**
   * XmlSerializable entry points that delegate to the build and init methods.
   */
  public void writeXml(Element target) {
    buildXml(target);
  }

  public void readXml(Element source) {
    initFromXml(source);
  }
}
