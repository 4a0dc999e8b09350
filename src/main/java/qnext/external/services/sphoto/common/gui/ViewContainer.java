package qnext.external.services.sphoto.common.gui;

/**
 * Holds the photo view that a window's photo actions act on, and the controls that follow it.
 */
public interface ViewContainer
{
	AbstractPhotoView getView();

	/** Brings the controls up to the view's photos and selection. */
	void updateControls();
}
