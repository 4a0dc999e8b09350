/*
 * Thumbnail cell for one local image file in the sharer's grid; it draws the image through a
 * TileImageView and shows a checkbox in PhotoBrowseSkin skins. The renderer is created lazily: the
 * first paint registers load listeners on the ImageItem and returns. Once the item reports data
 * with a reader, imageListener builds the renderer, syncs rotation and repaints. Load or draw
 * failures remove the cell from its presenter on the event thread, and destroy detaches the
 * listeners once.
 */
package qnext.external.services.sphoto.sharer.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import qnext.external.services.common.data.interf.DataChangeListener;
import qnext.external.services.develop.measure.Measurement;
import qnext.external.services.lib.image.ImageException;
import qnext.external.services.lib.image.ImageSlot;
import qnext.external.services.lib.image.TileImageView;
import qnext.external.services.lib.image.decode.ImageSource;
import qnext.external.services.sphoto.common.gui.AbstractThumbnailView;
import qnext.external.services.sphoto.common.gui.ThumbnailGridView;
import qnext.external.services.sphoto.sharer.data.media.ImageItem;
import qnext.external.services.sphoto.sharer.gui.photobrowse.PhotoBrowseSkin;
import qnext.external.services.sphoto.sharer.gui.view.PhotoBrowseView;

public class PhotoView extends AbstractThumbnailView {
     
  private TileImageView renderer;
  
  /**
   * Set on the first paint; tells destroy whether the listeners need removing.
   */
  private boolean listenersAttached = false;
  public File file;
  private static final Measurement measureHandle = null;
  /**
   * 0 until destroy first runs, then 1.
   */
  private int destroyState = 0;

 
  private DataChangeListener imageListener = new DataChangeListener() {

    @Override
    public void onDataChanged(Object arg) {
     
      ImageItem item = (ImageItem) photo;
      
      // Rotation stored on the photo under RotationDegree, defaulting to 0.
      int rotation = photo.getInt("RotationDegree", 0);

      
      
      ImageSource source = item.getReader();


      // The renderer is built once, on the first change that supplies a reader; changes before
      // that only repaint.
      if(null==renderer && null != source) {
        renderer = new TileImageView(source);
        renderer.setListener(new TileImageView.LoadListener() {
          public void onLoadFailed(ImageException ex) {
            removeSelf();
          }
          public void onLoaded() {
             
            // The view state may be unset when loading finishes; the config load and repaint are
            // then skipped.
            if(null==viewState) {
                return;
            };
            
            
            viewState.loadConfig(photo, false);      
            
            getComponent().repaint(); 

            
          }      
        });

        renderer.setCache( ImageItem.loadPool);

        // Starting both rotations at the stored angle means no rotate call is made for it; a later
        // change, such as 0 stored then 90, reaches rotate(90).
        currentRotation = targetRotation = rotation;
      }

      if(rotation!=targetRotation) {
        rotate(rotation);
      }

      getComponent().repaint(); 
   
    }
  };  
  
  
  public PhotoView(PhotoBrowseView skin, ThumbnailGridView thumbnailPanel,  File localFile, ImageItem photo) {
    super(skin, thumbnailPanel, photo);
    this.file = localFile;
    
    if(skin instanceof PhotoBrowseSkin) {
      this.setCheckBoxVisible(true);
    }
    
    
  }
  
  @Override
  public String getPhotoName() {
    // The label uses the local file's name, not a name from the photo item.
    return file.getName();
  }
  
   
  @Override
  public void paintContent(Graphics g) {
    
    Object bytes = null;
    Graphics2D g2 = (Graphics2D)g;   
    
  
    
    this.paintCachedFrame(g);

    
    this.paintLabel(g,file.getName());

    
    // the listeners are attached on the first paint only
    if(false==this.listenersAttached) {
      listenersAttached = true;
      ImageItem photoItem = (ImageItem) photo;
    
      photoItem.addLoadListener(photoPresenter.getDataListener());
      photoItem.addLoadListener(imageListener);
      // Returning here leaves the first paint with only the frame and label; the image appears on
      // a later repaint triggered by the listeners.
      return;
    }
     
   
    
    Rectangle bounds = this.getContentBounds();
    
    this.paintRotated(g2, bounds.x, bounds.y, bounds.width, bounds.height);
 
     if (true == this.isMovie()) {
         
     
       this.paintIcon(g);    
  
     }  
   
    
    
     
    
  }
  
 @Override
 public void paintContent(Graphics2D g2, int x, int y, int width, int height) {
  
   try{  
          
   // Nothing is drawn until the renderer exists; any drawing exception removes this cell.
   if(this.renderer!=null) renderer.draw(g2, 0, 0, width,height);
  
   }
   catch(Exception ex) {
     ex.printStackTrace();
     removeSelf();
    
   }   
  }
  
  // Removes this view's component from the presenter; re-runs itself on the event thread if needed.
  private void removeSelf()  {
  

    // Off the event thread, the call is queued to run again on it, since it changes Swing
    // component state.
    if(false==SwingUtilities.isEventDispatchThread()) {
     try {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          try {
            removeSelf();
          }catch(Exception ex) { ex.printStackTrace();
           
          }
        }
      });  
     }
     catch(Exception exception) {exception.printStackTrace(); 
     }
     
     return;
    }
     
    
    JComponent component = this.getComponent();
    // The presenter removes by position, so this cell's index among its parent's children is used;
    // if the component is not found, nothing is removed.
    Component[] comps = component.getParent().getComponents();
        
    for(int i=0;i<comps.length;i++) {
      if(component==comps[i]) {
         photoPresenter.removePhotoAt(i);
         return;
      }     
    }
     
   }
      
  
 public void setFocused(boolean state) {
    
   // Repaints only when the focus state actually changes.
   boolean changed = state!=focused?true:false;
   focused = state;
   if(true==changed) this.getComponent().repaint();
  }
  
  
  
   
 
 @Override
 public void destroy() {
   
   // only the first call goes on to release resources
   if(destroyState==0) {
     synchronized(this) {
       if(destroyState==0) {
         destroyState = 1;
       } else {
         return;
       }
       
     }
   }
   else if(destroyState==1) {
     return;
   }
   
   // Listeners are removed only if the first paint added them.
   if(listenersAttached) {
     ImageItem photoItem = (ImageItem)photo;
     photoItem.removeLoadListener(photoPresenter.getDataListener());
     photoItem.removeLoadListener(imageListener);
   }
   
   super.destroy();
 }



 @Override
 public void onImageLoaded(ImageSlot slot) {
 
 }
 
 @Override
 public void onReady() {
 
 }
  
  
 
}
