package qnext.external.services.sphoto.common.gui;

import javax.swing.AbstractButton;

import qnext.external.services.common.app.context.SkinContext;
import qnext.external.services.common.gui.skin.AbstractSkin;
import qnext.external.services.common.gui.skin.SkinCallback;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoActions;
import qnext.external.services.sphoto.sharer.gui.view.PhotoBrowseView;

/**
 * The tool bar of a photo window: it holds the window's photo view (set by the subclass when it
 * binds its buttons), makes itself the owner of the window's photo actions (bindMenu), and keeps
 * the view's buttons (thumbnail size, slide show) enabled as the view's photos allow.
 */
public abstract class ToolbarController implements ViewContainer, Disposable
{
	protected SkinContext skin;

	protected AbstractPhotoView view;

	public ToolbarController(SkinContext skin)
	{
		this.skin = skin;
	}

	/** Binds the tool bar's buttons; the subclass creates its view here. */
	protected void bindButtons() throws Exception
	{
	}

	/** The photo actions of the window act on this tool bar's view from now on. */
	protected void bindMenu()
	{
		SkinCallback actions = skin.getSkin().getController();
		if (actions instanceof PhotoActions)
		{
			((PhotoActions) actions).setOwner(this);
		}
	}

	public AbstractPhotoView getView()
	{
		return view;
	}

	private static void enable(AbstractButton button, boolean enabled)
	{
		if (null != button)
		{
			button.setEnabled(enabled);
		}
	}

	public void updateControls()
	{
		PhotoBrowseView browse = skin.getBrowseView();
		boolean photos = null != view && null != view.getPhotos() && 0 < view.getPhotos().size();
		boolean thumbnails = null != view && view.getCurrentView() instanceof ThumbnailGridView;
		ThumbnailSize size = (null == view) ? null : view.getThumbnailPanel().getThumbnailSize();
		enable(browse.getIncreaseThumbsButton(), thumbnails && null != size && size.canIncreaseThumbnailSize());
		enable(browse.getDecreaseThumbsButton(), thumbnails && null != size && size.canDecreaseThumbnailSize());
		enable(browse.getSlideshowButton(), photos);
	}

	public void disableButtons()
	{
		PhotoBrowseView browse = skin.getBrowseView();
		enable(browse.getIncreaseThumbsButton(), false);
		enable(browse.getDecreaseThumbsButton(), false);
		enable(browse.getSlideshowButton(), false);
	}

	public void destroy()
	{
		view = null;
		skin = null;
	}
}
