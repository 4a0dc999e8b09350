/*
 * Represents an album that holds photos and nested albums, along with a flag for whether it is the
 * current album and the Duid of its cover item. mergeWith refreshes the album from a freshly
 * loaded copy: sub-albums and images are matched by Duid, new ones go into the added group,
 * matched ones into the merged group, and each level records its own dirty state. writeExtraXml
 * and readExtraXml serialize the flag, the cover and every child element, and clone builds a deep
 * copy by writing to a scratch element and reading it back.
 */
package qnext.external.services.sphoto.sharer.data.media;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.Tuid;
import qnext.external.services.lib.file.core.xml.XmlHelper;
import qnext.external.services.lib.file.core.xml.XmlReadWriter;
import qnext.external.services.sphoto.common.album.AlbumItem;
import qnext.external.services.sphoto.common.album.ItemGroups;

/**
 * A photo collection holding images and nested albums.
 */
public class Album extends qnext.external.services.sphoto.common.album.Album implements XmlReadWriter {

  /**
   * Element name used both when nested albums are written as children and when readExtraXml
   * recognises them.
   */
  public static final String ALBUM_TAG = "Album";
  public static final String ALBUM_OPEN_TAG = "<Album";
  public static final String ALBUM_CLOSE_TAG = "</Album>\n";

  /**
   * Written to XML only when true; read back as false when the attribute is absent.
   */
  private boolean current;
  /**
   * Null means no cover, in which case no cover attribute is written.
   */
  private Duid cover;

  /* XML attrs */
  protected static final String CURRENT_ATTR = "current";
  protected static final String COVER_ATTR = "cover";

  /**
   * Used by clone and readExtraXml, which start from an empty album and then fill it from XML.
   */
  public Album() {
    this("NOT AVAILABLE");
  }

  public Album(String albumName) {
    super(albumName, new Tuid(qnext.external.services.sphoto.common.tiles.Album.albumType));
  }

  /**
   * Always clears the photos, then adds the new ones only if the collection has at least one
   * element.
   */
  public void replaceChildren(Collection newChildren) {
    clearPhotos();
    int count = 0;
    if (count < newChildren.size()) {
      addPhotos(newChildren);
    }
  }

  public boolean isCurrent() {
    return current;
  }
  
  public void setCurrent(boolean value) {
    current = value;
  }
  
  public Duid getCover() {
    return cover;
  }
  
  public void setCover(Duid value) {
    cover = value;
  }

  /**
   * Overwrites the inherited identity Tuid that the constructor set from the album tile type.
   */
  public void setFilter(Tuid value) {
    identity = value;
  }
  
  protected void mergeAlbums(Album sourceAlbum, ItemGroups added,
                             ItemGroups merged) {
    // Starts dirty when the counts differ, e.g. 3 current sub-albums against 2 incoming, even if
    // both incoming ones match. Matched sub-albums are merged recursively, so a change deep in the
    // tree marks every ancestor dirty.
    Map currSubAlbums = getSubAlbumMap();
    Collection newSubAlbums = sourceAlbum.getSubAlbums();
    
    boolean dirty = currSubAlbums.size() != newSubAlbums.size();
    for (Iterator iter = newSubAlbums.iterator(); true == iter.hasNext();) {
      Album sAlbum = (Album)iter.next();
      Album currAlbum = (Album)currSubAlbums.get(sAlbum.getDuid());
      if (null == currAlbum) {
        added.addItem(sAlbum);
        dirty = true;
      } else {
        merged.addItem(currAlbum);        
        if (true == currAlbum.mergeWith(sAlbum, added, merged))
          dirty = true;
      }
    }
    
    // detect a cover change
    if (null == getCover() ? null != sourceAlbum.getCover()
                           : false == getCover().equals(sourceAlbum.getCover()))
      dirty = true;
    
    markDirty(dirty);
  }
  
  /**
   * Same matching as mergeAlbums, applied to photos; a rotated image is also put into the added
   * group by ImageItem.updateFrom.
   */
  protected void mergeImages(Album sourceAlbum, ItemGroups added,
                             ItemGroups merged) {
    Map currImages = getPhotoMap();
    Collection newImages = sourceAlbum.getPhotos();
    
    boolean dirty = currImages.size() != newImages.size();
    for (Iterator imgIter = newImages.iterator(); true == imgIter.hasNext();) {
      ImageItem newImage = (ImageItem)imgIter.next();
      ImageItem currImage = (ImageItem)currImages.get(newImage.getDuid());
      if (null == currImage) {
        added.addItem(newImage);
        dirty = true;
      } else {
        merged.addItem(currImage);
        if (true == currImage.updateFrom(newImage, added, merged))
          dirty = true;
      }
    }
    
    markDirty(dirty);
  }
  
  /**
   * Order is sub-albums, then images, then the inherited fields; only the last result is returned,
   * while the first two report their changes through markDirty.
   */
  public boolean mergeWith(Album newDataSource, ItemGroups added, 
                           ItemGroups merged) {
    mergeAlbums(newDataSource, added, merged);
    mergeImages(newDataSource, added, merged);
    return super.updateFrom(newDataSource, added, merged);
  }
  
  /**
   * Deep copy.
   */
  public Object clone() throws CloneNotSupportedException {
    // Deep copy by XML round trip, so anything not written by writeExtraXml or the inherited XML
    // code is not carried over.
    Album result = new Album();
    Element dummy = XmlHelper.createElement(Album.ALBUM_TAG); 
    this.buildXml(dummy);
    result.initFromXml(dummy);
    return result;
  }

  public String getSimpleClassName() {
    return Album.ALBUM_TAG;
  }
  
  protected void writeExtraXml(Element target) {
    if (true == current) {
      target.setAttribute(CURRENT_ATTR, Boolean.toString(current));
    }
    if (null != cover) {
      target.setAttribute(COVER_ATTR, cover.toString());
    }
    
    // Each child is written under its getSimpleClassName tag ("Album" or "Image"), which are the
    // two tags readExtraXml accepts.
    for (Iterator iter = getAllItems().iterator(); true == iter.hasNext();) {
      AlbumItem aItem = (AlbumItem)iter.next();
      aItem.buildXml(XmlHelper.appendChild(target, aItem.getSimpleClassName()));
    }
  }
  
  protected void readExtraXml(Element source) {
    current = XmlHelper.getBooleanAttribute(source.getAttributes(), CURRENT_ATTR, false);
    
    // A missing cover attribute leaves the existing cover unchanged rather than clearing it.
    String str = XmlHelper.getStringAttribute(source.getAttributes(), COVER_ATTR, null);
    if (null != str) {
      cover = Duid.fromString(str);
    }
    NodeList subItems = source.getChildNodes();
    // Whitespace text and other non-element nodes are skipped, and elements with any other tag are
    // ignored.
    for (int i = 0; i < subItems.getLength(); ++i) {
      Node node = subItems.item(i);
      String tagName = node.getNodeName();
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        Element elem = (Element)node;        
        if (Album.ALBUM_TAG.equals(tagName)) {
          // load a child album
          Album subAlbum = new Album();
          subAlbum.initFromXml(elem);
          addItem(subAlbum);
          
        } else if (ImageItem.IMAGE_TAG.equals(tagName)) {
          // load a photo
          ImageItem img = new ImageItem();
          img.initFromXml(elem);
          addItem(img);
        }
      }
    }
  }
}
