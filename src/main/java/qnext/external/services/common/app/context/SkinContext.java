package qnext.external.services.common.app.context;

import javax.swing.JFrame;

import qnext.external.services.common.gui.skin.AbstractSkin;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.sphoto.sharer.gui.view.PhotoBrowseView;
import qnext.services.api.SkinAPI;

/**
 * The context of a photo window (the album sharer's panel, the photo browse dialog, the viewer's
 * window) as its photo views reach it: the window's skin layout, which is also its browse view,
 * its skin API, frame, texts and GUI configuration.
 */
public interface SkinContext
{
	/** The window's skin layout. */
	AbstractSkin getSkin();

	SkinAPI getSkinApi();

	JFrame getFrame();

	String getString(Integer id);

	GuiConfiguration getGuiConfiguration();

	void refreshLayout();

	default AbstractSkin getViewSkin()
	{
		return getSkin();
	}

	default SkinAPI getSkinService()
	{
		return getSkinApi();
	}

	/** The window's browse view: its skin layout. */
	default PhotoBrowseView getBrowseView()
	{
		return (PhotoBrowseView) getSkin();
	}

	default PhotoBrowseView getView()
	{
		return getBrowseView();
	}

	default PhotoBrowseView getOwnerView()
	{
		return getBrowseView();
	}

	default PhotoBrowseView getPhotoBrowseView()
	{
		return getBrowseView();
	}
}
