/*
 * Routes skin action messages to a photo actions callback. dispatchAction reads only the first
 * message of the collection, compares it with fixed command strings, calls the matching method and
 * returns. Album commands cast the callback to AlbumActions. View, selection and thumbnail
 * commands call PhotoActions directly. Subclasses supply the skin name.
 */
package qnext.external.services.sphoto.common.gui.photoskin;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.common.gui.skin.SkinActionDispatcher;
import qnext.external.services.sphoto.sharer.gui.album.AlbumActions;

public abstract class PhotoActionDispatcher
	extends SkinActionDispatcher
{
	private static final boolean debugLogging = false;

	@Override
	protected void dispatchAction(InstanceQuery query, Collection messages) {
		// Messages are ignored while no callback is set.
		if (callback == null) {
			return;
		}

		// The callback must be a PhotoActions; any other type throws ClassCastException here, and
		// nothing catches it.
		PhotoActions actions = (PhotoActions)callback;

		Object nextMessage = "";
		Iterator iter = messages.iterator();
		try {
			// Only the first message is consulted. On an empty collection next() throws
			// NoSuchElementException, which the catch below swallows, so nothing runs. A null
			// first message throws NullPointerException on equals.
			nextMessage = iter.next();

			// Album commands need a callback that is also an AlbumActions, or the cast throws
			// ClassCastException. Command strings map to differently named methods; for example
			// CreateAlbum calls addPhotos and SetCover calls openPhoto.
			if (nextMessage.equals("CreateAlbum")) {
				((AlbumActions)actions).addPhotos();
				return;
			}
			if (nextMessage.equals("DeleteAlbum")) {
				((AlbumActions)actions).deleteAlbum();
				return;
			}
			if (nextMessage.equals("RemoveFromAlbum")) {
				((AlbumActions)actions).clearPhotos();
				return;
			}
			if (nextMessage.equals("RenameAlbum")) {
				((AlbumActions)actions).renameAlbum();
				return;
			}
			if (nextMessage.equals("SetCover")) {
				((AlbumActions)actions).openPhoto();
				return;
			}
			if (nextMessage.equals("BrowseForPhotos")) {
				((AlbumActions)actions).showAlbum();
				return;
			}

			// EDIT
			if (nextMessage.equals("Rotate.Clockwise")) {
				actions.rotateClockwise();
				return;
			}
			if (nextMessage.equals("Rotate.CounterClockwise")) {
				actions.rotateCounterClockwise();
				return;
			}
			
			if (nextMessage.equals("RemoveFromAlbum")) {
				((AlbumActions)actions).clearPhotos();
				return;
			}
				
			if (nextMessage.equals("IncreaseThumbnailSize")) {
				actions.increaseThumbnailSize();
				return;
			}
				
			if (nextMessage.equals("DecreaseThumbnailSize")) {
				actions.decreaseThumbnailSize();
				return;
			}
				
			if (nextMessage.equals("DetailsView")) {
				actions.detailsView();
				return;
			}
			if (nextMessage.equals("ThumbnailView")) {
				actions.thumbnailView();
				return;
			}
			if (nextMessage.equals("SelectAll")) {
				actions.selectAll();
				return;
			}
			if (nextMessage.equals("SelectNone")) {
				actions.selectNone();
				return;
			}
			if (nextMessage.equals("Slideshow")) {
				actions.slideshow();
				return;
			}
			if (nextMessage.equals("FullView")) {
				actions.fullView();
				return;
			}
			if (nextMessage.equals("CheckAll")) {
				actions.checkAll();
				return;
			}
			if (nextMessage.equals("UncheckAll")) {
				actions.uncheckAll();
				return;
			}
		} catch (NoSuchElementException e) {}
		
	}

	/**
	 * Redeclared abstract so that each concrete dispatcher must name its skin.
	 */
	@Override
	protected abstract String getSkinName();
}
