/*
 * Slideshow item that draws the current photo through its own PanelUI with a lazily created
 * TileImageView, turning the drawing by the photo's RotationDegree value. setPhoto moves the load
 * listener from the old photo to the new one and drops the renderer when the photo changes.
 * photoListener then builds a renderer once a reader exists. PhotoChangeListeners live in a
 * synchronized set and are called while its lock is held.
 */
package qnext.external.services.sphoto.sharer.gui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.plaf.PanelUI;

import qnext.external.services.common.data.interf.DataChangeListener;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.image.FrameRequest;
import qnext.external.services.lib.image.ImageException;
import qnext.external.services.lib.image.ImageTransforms;
import qnext.external.services.lib.image.TileImageView;
import qnext.external.services.lib.image.decode.ImageSource;
import qnext.external.services.sphoto.common.gui.slideshow.SlideShowDialog;
import qnext.external.services.sphoto.common.gui.slideshow.PhotoEntry;
import qnext.external.services.sphoto.common.gui.slideshow.SlideShowItem;
import qnext.external.services.sphoto.sharer.data.media.ImageItem;

/**
 * Slideshow item that renders an ImageItem. It notifies its PhotoChangeListeners on every data change
 * of the photo and when loading finishes.
 */
public class SlideShowPanel extends SlideShowItem {
  
  private TileImageView renderer;
  private ImageItem photo;
  
  
  private PanelUI panelUi = new PanelUI() {
    @Override
    public void paint(Graphics g, JComponent comp) {
      
      
      // Paints nothing until a renderer exists.
      if(null==renderer) return;
        
      Graphics2D g2 = (Graphics2D)g;
           
      AffineTransform defaultTransform = g2.getTransform();
           
      FrameRequest request = renderer.getTile();
      
      // Rotation in degrees from the photo, defaulting to 0; inner holds the bounds
      // ImageTransforms computes for the component size under that rotation.
      AffineTransform transform = AffineTransform.getRotateInstance(Math.toRadians(photo.getInt("RotationDegree",0)));
     
           
      Rectangle inner = ImageTransforms.transformBounds(transform, comp.getWidth(), comp.getHeight());
            
      
      // The region transform is applied only when the frame request reports a nonzero orientation,
      // and the saved transform is restored afterwards so later painting on the same graphics is
      // unaffected.
      if(0!=request.getOrientation()) {
        AffineTransform rtorTransform = ImageTransforms.createRegionTransform(transform,true, (int)inner.getWidth(), (int)inner.getHeight());
        g2.transform(rtorTransform);
      }
    
        
      renderer.draw(g, 0, 0, (int)inner.getWidth(), (int)inner.getHeight());  
  
      if(0!=request.getOrientation()){
          g2.setTransform(defaultTransform);
      }
     }    
    
  };

  /**
   * Backed by a HashSet, so adding a listener twice keeps one entry and notification order is not
   * defined.
   */
  private Set listeners = Collections.synchronizedSet(new HashSet());
  
  public SlideShowPanel(SlideShowDialog dialog) {
    super(dialog);
    
    
  }
  
  @Override
  public void setPhoto(PhotoEntry item) {
    
    // The listener always leaves the previous photo, but the renderer is disposed only for a
    // different photo, so setting the same photo again keeps its renderer.
    if(this.photo!=null) {
      photo.removeLoadListener(photoListener);
      if(photo!=item) {
        Disposer.dispose(renderer);
        renderer = null;
      }
    }
    
    photo = (ImageItem)item;
    
    
    
    photo.addLoadListener(photoListener);
    
  }
  
  @Override
  public PhotoEntry getPhoto() {
    return photo;
  }
   
  
  private DataChangeListener photoListener = new DataChangeListener() {
    @Override
    public void onDataChanged(Object arg) {
    
      // The renderer is created once, when a reader is first available; listeners are notified on
      // every change either way, and again when the tile load finishes.
      ImageSource source = photo.getReader();    
      
      if(null==renderer && null!=source) {
      
        renderer = new TileImageView(source);
      
        renderer.setListener(new TileImageView.LoadListener() {
          // Load failures are only printed; listeners are not notified.
          public void onLoadFailed(ImageException ex) {
            ex.printStackTrace();
          }
          public void onLoaded() {
            notifyListeners();       
          }        
        });
      
      

      
        renderer.setCache(ImageItem.loadPool);
        
        notifyListeners();
      
      }
      else {
        notifyListeners();
      }
      
      
      
      
      

    
    }
    
  };  
    
  public void addListener(PhotoChangeListener listener) {
    // Locks explicitly, matching notifyListeners, which must hold the lock while iterating.
    synchronized(listeners) {
      listeners.add(listener);
    }
  }
  
  public void removeListener(PhotoChangeListener listener) {
    synchronized(listeners) {
      listeners.remove(listener);
    }
  }
  
  public void notifyListeners() {
    synchronized(listeners) {
      // A synchronized set requires its lock to be held while iterating, so every listener runs
      // inside it.
      for(Iterator i = listeners.iterator();i.hasNext();) {
        PhotoChangeListener listener = (PhotoChangeListener)i.next() ;
        listener.onChange();
      }
    }
    
  }

  
  
  @Override
  public PanelUI getUI() {
    return panelUi;
  }
  
  public void destroy() {
    // getUI returns null after this.
    if(photo!=null) {
      photo.removeLoadListener(photoListener);
    }
    // Disposes the renderer and drops the UI; the photo field stays set.
    Disposer.dispose(renderer);
    renderer = null;
    panelUi = null;
  }
  
  /**
   * Callback that notifyListeners fires for each registered listener.
   */
  public interface PhotoChangeListener {
    public void onChange();
  }

}
