/*
 * Base for one slide in SlideShowDialog's ring, holding the owning dialog; it takes a PhotoEntry
 * to show, returns it for the caption, and supplies the PanelUI installed on the slide panel.
 */
package qnext.external.services.sphoto.common.gui.slideshow;

import javax.swing.plaf.PanelUI;

import qnext.external.services.lib.external.util.lifecycle.Disposable;

public abstract class SlideShowItem implements Disposable
{
    protected SlideShowDialog dialog = null;

    public SlideShowItem( SlideShowDialog dialog )
    {
        this.dialog = dialog;
    }

    public abstract void setPhoto( PhotoEntry photo );

    public abstract PhotoEntry getPhoto();

    public abstract PanelUI getUI();
}
