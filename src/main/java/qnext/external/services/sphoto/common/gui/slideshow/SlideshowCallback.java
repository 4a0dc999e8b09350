/*
 * Callback receiving the four slideshow button events that SlideshowControls fires.
 */
package qnext.external.services.sphoto.common.gui.slideshow;

public interface SlideshowCallback
{
   void onStart();

   void onStop();

   void onNext();

   void onPrevious();
}
