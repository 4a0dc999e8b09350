package qnext.external.services.sphoto.common.gui;

import com.zalrelix.skin.InstanceScrollPane;

import java.awt.Point;
import java.util.Iterator;
import java.util.List;

import qnext.external.services.common.app.context.SkinContext;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.sphoto.sharer.data.media.ImageItem;

/**
 * A view of a photo list (the thumbnail grid or the details table) in a scroll pane of its window.
 * Its model, the photo view, keeps the photos; the view shows them in the same order, keeps their
 * selection (the highlighted items) and their checks (the included items), and moves or removes
 * them by index.
 */
public abstract class AbstractPhotoListView implements Disposable
{
	protected SkinContext skin;

	protected InstanceScrollPane scrollPane;

	public AbstractPhotoView thumbnailModel;

	/** True when several items are selected at once and the item under the mouse is marked. */
	protected boolean multiSelect;

	public AbstractPhotoListView(SkinContext skin, InstanceScrollPane scrollPane, boolean multiSelect)
	{
		this.skin = skin;
		this.scrollPane = scrollPane;
		this.multiSelect = multiSelect;
	}

	public void setModel(AbstractPhotoView model)
	{
		thumbnailModel = model;
	}

	public InstanceScrollPane getScrollPane()
	{
		return scrollPane;
	}

	public SkinContext getSkin()
	{
		return skin;
	}

	public SkinContext getSkinContext()
	{
		return skin;
	}

	public boolean isMultiSelect()
	{
		return multiSelect;
	}

	/** Selects (or deselects) each of the photos that the view shows. */
	public void selectItems(List photos, boolean flag)
	{
		if (null == photos)
		{
			return;
		}
		List all = thumbnailModel.getPhotos();
		for (Iterator it = photos.iterator(); it.hasNext();)
		{
			int index = all.indexOf(it.next());
			if (-1 != index)
			{
				selectIndex(index, flag);
			}
		}
	}

	/** Checks exactly the photos of the list and unchecks the others. */
	public void selectExactly(List photos)
	{
		List all = thumbnailModel.getPhotos();
		for (int i = 0; i < all.size(); i++)
		{
			setSelected(i, null != photos && photos.contains(all.get(i)));
		}
	}

	/** Drops a photo that could not be read from the model, and so from the view. */
	protected void handleDrop(ImageItem item)
	{
		thumbnailModel.removePhoto(item);
	}

	/** Gives the view the keyboard focus. */
	public abstract void onScrollChanged();

	public abstract Object getFocusedItem();

	public abstract void setFocusedItem(Object item);

	/** Marks the item as one of those the user picked (the check of a browsed photo). */
	public abstract void bindItem(ImageItem item, boolean flag);

	/** Toggles the check of the selected items. */
	public abstract void clearSelection();

	/** Checks or unchecks every item. */
	public abstract void setSelectionEnabled(boolean enabled);

	/** Checks or unchecks the item at the index. */
	public abstract void setSelected(int index, boolean state);

	public abstract void reset();

	public abstract void removeAt(int index);

	public abstract void removeItems(List indexes);

	/** Removes the selected items. */
	public abstract void refresh();

	/** Selects or deselects the item at the index. */
	public abstract void selectIndex(int index, boolean flag);

	/** The checked photos. */
	public abstract List getAllItems();

	public abstract List getSelectedItems();

	/** The indexes of the selected items. */
	public abstract List getVisibleItems();

	/** Adds the photos at the index; -1 appends. */
	public abstract void moveItems(List photos, int index);

	public abstract void onLayoutChanged();

	/** Moves the items of the indexes to the index. */
	public abstract void insertItems(List indexes, int index);

	public abstract int indexAt(Point location);

	/** Selects or deselects every item. */
	public abstract void setEnabledState(boolean flag);

	public void destroy()
	{
		thumbnailModel = null;
	}
}
