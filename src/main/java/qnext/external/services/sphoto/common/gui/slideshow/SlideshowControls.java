/*
 * Binds the skin's play, pause, next and previous buttons to one shared listener and turns their
 * clicks into SlideshowCallback calls. The listener tells the buttons apart by event source. It
 * keeps the playing flag in step with the buttons: while playing, play is disabled and stop
 * enabled, and the reverse when stopped. resetButtons returns to the stopped state without calling
 * the callback, and destroy detaches the listener from the four buttons once.
 */
package qnext.external.services.sphoto.common.gui.slideshow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.sphoto.common.gui.photoskin.SlideshowSkin;

public class SlideshowControls implements Disposable
{
   protected AbstractButton playButton;
   protected AbstractButton stopButton;
   protected AbstractButton nextButton;
   protected AbstractButton closeButton;
   /**
    * True from a play click that called onStart until the next stop click or resetButtons.
    */
   protected boolean playing = false;
   protected SlideshowCallback callback;

   private SlideshowSkin controller;
   // handle buttons callback
   private ActionListener buttonListener;

   public SlideshowControls(SlideshowSkin controller, SlideshowCallback callback)
   {
      this.controller = controller;
      this.callback = callback;
      // Any exception while binding is passed on, so no partly bound controls are returned.
      try {
         initListeners();
      } catch(RuntimeException e) {
         throw new IllegalStateException("Slideshow skin buttons could not be bound", e);
      }
   }

   private void initListeners()
   {
      // Buttons are matched by identity against the event source, so if the skin gave the same
      // object for two buttons, only the earlier branch would run.
      buttonListener = new ActionListener()
      {
         public void actionPerformed(ActionEvent event)
         {
            if (playButton == event.getSource())
            {
               if (!playing)
               {
                  callback.onStart();
                  playing = true;
                  playButton.setEnabled(false);
               }
               else
               {
                  // Already playing, so the click is not passed on, and play is selected again so
                  // it stays shown as pressed.
                  playButton.setSelected(true);
               }
               if (stopButton != null)
               {
                  stopButton.setEnabled(true);
               }
            }
            else if (stopButton == event.getSource())
            {
               if (playButton != null)
               {
                  playButton.setSelected(false);
               }
               // Play is re-enabled and the flag cleared before onStop runs, so the callback
               // already sees the stopped state.
               playing = false;
               playButton.setEnabled(true);
               callback.onStop();
               if (stopButton != null)
               {
                  stopButton.setEnabled(false);
               }
            }
            else if (nextButton == event.getSource())
            {
               callback.onNext();
            }
            else if (closeButton == event.getSource())
            {
               // closeButton holds the skin's previous button, so this branch moves backward.
               callback.onPrevious();
            }
         }
      };

      // Binding runs next, play, stop, close; a getter that throws stops the rest, and buttons
      // bound before it already hold the listener.
      bindNextButton();
      bindPlayButton();
      bindStopButton();
      bindCloseButton();
   }

   private void bindPlayButton()
   {
      playButton = controller.getPlayButton();
      playButton.addActionListener(buttonListener);
   }

   private void bindStopButton()
   {
      stopButton = controller.getPauseButton();
      // Stop starts disabled to match the initial not-playing state.
      stopButton.setEnabled(false);
      stopButton.addActionListener(buttonListener);
   }

   private void bindNextButton()
   {
      nextButton = controller.getNextButton();
      nextButton.addActionListener(buttonListener);
   }

   private void bindCloseButton()
   {
      closeButton = controller.getPreviousButton();
      closeButton.addActionListener(buttonListener);
   }

   public void resetButtons()
   {
      playButton.setEnabled(true);
      stopButton.setEnabled(false);
      playing = false;
   }

   /**
    * Stop is left unchanged, so its state still follows play and stop clicks.
    */
   public void setControlsEnabled(boolean enable)
   {
      nextButton.setEnabled(enable);
      playButton.setEnabled(enable);
      closeButton.setEnabled(enable);
   }
   
   /**
    * 0 until destroy first runs, then 1; later calls see 1 and return before removing listeners
    * again.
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
	   
      playButton.removeActionListener(buttonListener);
      stopButton.removeActionListener(buttonListener);
      nextButton.removeActionListener(buttonListener);
      closeButton.removeActionListener(buttonListener);
   }

}
