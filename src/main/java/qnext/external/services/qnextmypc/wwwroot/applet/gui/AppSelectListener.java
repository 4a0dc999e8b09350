package qnext.external.services.qnextmypc.wwwroot.applet.gui;

/**
 * Interface for taskbar users that is called whenever a user clicks
 * an application's button in the taskbar.
 */
public interface AppSelectListener
{
   /**
    * Handle a click on taskbar application button.  The button is specified by
    * the application ID provided to TaskBar.addButton().
    *
    * @param appId - application ID of the button's application
    */
   public void onAppSelected(long appId);
}
