/*
 * Builds the slideshow view from a skin: it decorates the image-name label, strips every action
 * and mouse listener from the indicator toggle, and creates a PlaybackCountControl and a
 * SlideshowControls. Subclasses implement the four playback callbacks, which the controls call on
 * this panel. They also implement onIndexSelected, which receives the navigator's index changes.
 * destroy detaches the label and destroys the controls and navigator once.
 */
package qnext.external.services.sphoto.common.gui.slideshow;

import com.zalrelix.skin.InstanceLabel;

import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;

import qnext.external.services.common.gui.skin.SkinUtil;
import qnext.external.services.common.gui.skinsupport.SkinDefaults;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.sphoto.common.gui.IndexChangeListener;
import qnext.external.services.sphoto.common.gui.photoskin.SlideshowSkin;

public abstract class SlideshowPanel implements SlideshowCallback, Disposable 
{
   protected InstanceLabel label;
   private String suffix = ""; // TODO: how should be suffix initialized?
   protected SlideshowControls controls;
   protected AbstractButton toggleButton;
   private PlaybackCountControl navigator;
   private SlideshowSkin controller;

   public SlideshowPanel(SlideshowSkin controller)
   {
      this.controller = controller;
      // Any exception from initialize is dropped, so fields that initialize had not yet set stay
      // null.
      try {
         initialize();
      } catch(Exception e) {}
   }

   private void initialize()
   {
      label = controller.getImageNameLabel();
      label = SkinUtil.decorateLabel(label, SkinDefaults.getLabelFont(), SkinDefaults.getLabelForeground());
      
      toggleButton = controller.getIndicatorToggle();
      // Clicks on the toggle no longer reach the action and mouse listeners the skin had attached.
      ActionListener al[] = toggleButton.getActionListeners(); 
	   
	   for(int i = 0; i< al.length; i++)
	   {
		   ActionListener a = al[i];
		   toggleButton.removeActionListener(a);
	   }
      
	   MouseListener ml[] = toggleButton.getMouseListeners(); 
	   
	   for(int i = 0; i< ml.length; i++)
	   {
		   MouseListener a = ml[i];
		   toggleButton.removeMouseListener(a);
	   }
	   
      
      setToggled(false);
      
      // The navigator is created before the controls, and both are built from the same skin.
      navigator = createNavigator();
      controls = createControls();
   }
   

   private SlideshowControls createControls() {
    return new SlideshowControls(controller, this);
}

// callback
   public abstract void onIndexSelected(int index);

   public void setCaption(String caption)
   {
      // For caption "Beach" and suffix "3 of 10" the label reads "Beach (3 of 10)".
      label.setText(caption + " (" + suffix + ")");
   }

   public void setSuffix(String suffix)
   {
      this.suffix = suffix;
   }

   private PlaybackCountControl createNavigator()
   {
      navigator = new PlaybackCountControl(controller);
      // Index changes from the navigator are forwarded to the subclass through onIndexSelected.
      navigator.setListener(new IndexChangeListener()
      {
         public void onIndexChanged(int index)
         {
            onIndexSelected(index);
         }
      });
      return navigator;
   }

   public void setToggled(boolean toggle)
   {
      toggleButton.setSelected(toggle);
      toggleButton.repaint();
   }

   public SlideshowControls getControls()   {
      return controls;
   }

   public PlaybackCountControl getNavigator()   {
      return navigator;
   }

	/**
	 * 0 until destroy first runs, then 1, so repeat calls return early.
	 */
	private int destroyState = 0;
	
   public void destroy()
   {
	   if(destroyState == 0)
	   {
		   synchronized(this)
		   {
			   if(destroyState == 0)
			   {   	   
				   destroyState = 1;
			   }
			   else
			   {
				   return;
			   }
		   }
	   }
	   else if(destroyState == 1)
	   {
		   return;
	   }
	   
      // The full view's removeNavigationControls has taken the label out already.
      if (null != label.getParent())
         label.getParent().remove(label);
      // SlideshowControls has its own once-only guard, so a second destroy there does nothing.
      controls.destroy();
      navigator.destroy();
   }
}
