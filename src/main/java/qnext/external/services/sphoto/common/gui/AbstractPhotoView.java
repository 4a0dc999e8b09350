/*
 * Keeps an ordered list of photos for a folder or album and shows it through one of two
 * interchangeable views, a thumbnail grid or a details table, which subclasses build through
 * factory methods called from the constructor. switchView hands the items, selection and focused
 * item from the outgoing view to the incoming one. Methods that edit the list change `photos`
 * while holding the instance lock, then call setReady, which runs onStateChanged and so the
 * subclass's updateUi. Installed mouse listeners open a popup offering the thumbnail sizes and the
 * details view, and slideshow and full-view dialogs are created on demand and closed by
 * closeSlideShow or destroy.
 */
package qnext.external.services.sphoto.common.gui;

import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.SkinMenu;
import com.zalrelix.skin.SkinPopupMenu;
import com.zalrelix.skin.SkinUtility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

import qnext.external.services.common.app.context.SkinContext;
import qnext.external.services.develop.log.DevLog;
import qnext.external.services.lib.filesystem.listing.FileLister;
import qnext.external.services.lib.framework.filter.BuildGraph;
import qnext.external.services.lib.framework.filter.BuildGraphFilter;
import qnext.external.services.lib.image.decode.ImageCodecRegistry;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.filesystem.ShellFile;
import qnext.external.services.sphoto.common.gui.photoskin.SlideshowSkin;
import qnext.external.services.sphoto.common.gui.slideshow.SlideShowDialog;
import qnext.external.services.sphoto.common.album.Album;
import qnext.external.services.sphoto.common.album.PhotoItem;
import qnext.external.services.sphoto.sharer.data.media.ImageItem;
import qnext.external.services.sphoto.sharer.gui.ComponentEventBinder;
import qnext.external.services.sphoto.sharer.gui.SharerBrowseController;
import qnext.external.services.sphoto.sharer.gui.view.PhotoBrowseView;
import qnext.external.services.sphoto.sharer.gui.photobrowse.KPSPhotoBrowseDialog;
import qnext.external.services.sphoto.sharer.gui.album.AlbumSharerPanel;

public abstract class AbstractPhotoView implements Disposable {
	private SlideShowDialog slideShowDialog = null;
	private Disposable extraDisposable;
	private boolean hasFocus;
	/**
	 * The model list in display order, handed to both views through setModel(this); every editing
	 * method below changes it while synchronized on this instance.
	 */
	protected LinkedList photos = new LinkedList();
	protected ThumbnailGridView thumbnailPanel;
	protected PhotoTableView detailsPanel;
	private InstanceMenuItem smallThumbnailsItem;
	private InstanceMenuItem mediumThumbnailsItem;
	private InstanceMenuItem largeThumbnailsItem;
	private InstanceMenuItem hugeThumbnailsItem;
	private InstanceMenuItem detailsViewItem;
	protected AbstractPhotoListView currentView;
	protected ComponentEventBinder focusHandler;
	protected SkinContext skin;
	/**
	 * Set to true after each edit of the list and to false right after loadBatch or fillFrom, so
	 * it tracks whether the list has changed since it was last loaded from or written to an album.
	 */
	protected boolean ready = false;
	public abstract ThumbnailGridView createThumbnailPanel();
	public abstract PhotoTableView createDetailsPanel();
	public abstract ComponentEventBinder createFocusHandler();
	
	protected File folder;

	public void refreshGallery() {
		PhotoBrowseView view = skin.getOwnerView();
		view.activatePhotoView();
	}

	/**
	 * Added to both the table and the thumbnail component on the first switchView call and removed
	 * from them again in destroy.
	 */
	private final FocusListener focusListener = new FocusListener() {
		public void focusGained(FocusEvent e) {
			setFocused(true);
			onFocusGained();
		}

		public void focusLost(FocusEvent e) {
                        // When focus moves to a combo box, the focused state is left as it is,
                        // unless this instance is also a SharerBrowseController.
                        if (e.getOppositeComponent() instanceof JComboBox)
                        {
                            if (false == (AbstractPhotoView.this instanceof SharerBrowseController))
                                return;
                        }
                        
			setFocused(false);
		}
	};

	private final ThumbnailMenuListener menuListener = new ThumbnailMenuListener();
	private MouseListener mouseListener = new MouseAdapter() {
		// The popup trigger is checked on both press and release because Swing platforms differ in
		// which of the two events reports it.
		public void mousePressed(MouseEvent e) {
			if (e.isPopupTrigger())
				showPopupMenu(e.getX(), e.getY());
		}

		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger())
				showPopupMenu(e.getX(), e.getY());
		}
	};

	/**
	 * Order matters: the factories run before switchView(true), which needs both panels to exist
	 * and currentView to still be null so it registers the focus listeners. Because the factories
	 * are called from this constructor, they run before the subclass's own field initializers.
	 */
	public AbstractPhotoView(SkinContext skin) {
		super();
		this.skin = skin;
		
		focusHandler = createFocusHandler();

		thumbnailPanel = createThumbnailPanel();
		thumbnailPanel.setModel(this);
	
		detailsPanel = createDetailsPanel();
		detailsPanel.setModel(this);

		// Initialize internals for initial view
		switchView(true);
	}

	public SkinContext getSkin() {
		return skin;
	}

	public void switchView(boolean thumbnailView) {
		List imgCacheUrls = null;
		List selection = null;
		Object lastFocused = null;
		
		// currentView is null only on the call made from the constructor; then there is no earlier
		// view state to carry over.
		boolean firstTimeActivation = false;
		if (null == currentView)
			firstTimeActivation = true;

		if (false == firstTimeActivation) {
			AbstractPhotoListView viewOrig = getCurrentView();
			imgCacheUrls = viewOrig.getAllItems();
			selection = viewOrig.getSelectedItems();
			lastFocused = currentView.getFocusedItem();
		}
		// Both scroll panes stay in the layout and only their visibility is toggled.
		thumbnailPanel.getScrollPane().setVisible(thumbnailView);
		detailsPanel.getScrollPane().setVisible(!thumbnailView);

		if (thumbnailView) {
			currentView = thumbnailPanel;
			thumbnailPanel.onScrollChanged();
		} else {
			currentView = detailsPanel;
			detailsPanel.onScrollChanged();
		}

		// The new view is cleared and refilled from photos (-1 appends) before the previous items,
		// selection and focused item are applied to it again.
		if (false == firstTimeActivation) {
			currentView.reset();
			currentView.moveItems(photos, -1);
			currentView.setEnabledState(false);
			currentView.selectExactly(imgCacheUrls);
			currentView.selectItems(selection, true);
			currentView.onLayoutChanged();
			onViewSwitched(thumbnailView);
			if (null != lastFocused)
				currentView.setFocusedItem((lastFocused));
			skin.refreshLayout();
		} else {
			detailsPanel.table.addFocusListener(focusListener);
			thumbnailPanel.thumbnailView.addFocusListener(focusListener);
		}
	}

	public AbstractPhotoListView getCurrentView() {
		return currentView;
	}

	/**
	 * Returns null when no skin context is set.
	 */
	public String getLabel(Integer id) {
		if (null != skin)
			return skin.getString(id);
		else
			return null;
	}

	/**
	 * The first call builds the menu items and wires them to menuListener; later calls add the
	 * cached items to the new popup. supportExtendedSizes is always true here, so the medium,
	 * large and details items are always built.
	 */
	public void addSizeMenuItems(JPopupMenu popup) {
		boolean supportExtendedSizes = true;

		if (null == smallThumbnailsItem) {
			SkinMenu menu = skin.getSkinApi().getUtility().getSkinMenu();
			menuListener.owner = this;
			smallThumbnailsItem = menu.constructMenuItem(
					"Photo.MenuItem.SmallThumbnails", null, menuListener,
					popup, 0);

			if (supportExtendedSizes) {
				mediumThumbnailsItem = menu.constructMenuItem(
						"Photo.MenuItem.MediumThumbnails", null, menuListener,
						popup, 0);
				largeThumbnailsItem = menu.constructMenuItem(
						"Photo.MenuItem.LargeThumbnails", null, menuListener,
						popup, 0);
			}
			hugeThumbnailsItem = menu.constructMenuItem(
					"Photo.MenuItem.HugeThumbnails", null, menuListener, popup,
					0);
			if (supportExtendedSizes) {
				detailsViewItem = menu.constructMenuItem(
						"Photo.MenuItem.DetailsView", null, menuListener,
						popup, 0);
			}
		} else {
			popup.add(smallThumbnailsItem);
			if (supportExtendedSizes) {
				popup.add(mediumThumbnailsItem);
				popup.add(largeThumbnailsItem);
			}
			popup.add(hugeThumbnailsItem);
			if (supportExtendedSizes)
				popup.add(detailsViewItem);

			SkinUtility.resetPopup(popup);
		}
	}

	/**
	 * Size index 0 to 3 maps to small, medium, large and huge. For example, with the grid showing
	 * and index 2, only the large item is checked; while the table shows, only the details item is
	 * checked. Does nothing before the menu items exist.
	 */
	public void updateSizeMenuStates() {
		if (null == smallThumbnailsItem)
			return;

		boolean thumbsVisible = (getCurrentView() instanceof ThumbnailGridView);

		int idx = getThumbnailPanel().getThumbnailSize().getThumbnailSizeIndex();
		smallThumbnailsItem.setState(thumbsVisible && 0 == idx);

		if (null != mediumThumbnailsItem) {
			mediumThumbnailsItem.setState(thumbsVisible && 1 == idx);
			largeThumbnailsItem.setState(thumbsVisible && 2 == idx);
		}
		hugeThumbnailsItem.setState(thumbsVisible && 3 == idx);
		if (null != detailsViewItem) {
			detailsViewItem.setState(!thumbsVisible);
		}
	}

	public void prepareMenu() {

	}

	public void populatePopup(JPopupMenu popup) {

	}

	/**
	 * Event coordinates are relative to the scrolled content, but the popup is shown relative to
	 * the scroll pane. For example, a click at y=500 with the bar scrolled to 300 opens at 200,
	 * and in the table with a 20-pixel header it opens at 220.
	 */
	private void showPopupMenu(int x, int y) {
		SkinPopupMenu popup = new SkinPopupMenu();
		skin.getSkinApi().getUtility().getSkinMenu().initializePopup(popup);

		populatePopup(popup);

		updateSizeMenuStates();
		prepareMenu();
		int yOff = getCurrentView().getScrollPane().getVerticalScrollBar()
				.getValue();
		y -= yOff;
		if (getCurrentView() instanceof PhotoTableView) {
			int hHeaderHeight = detailsPanel.table.getTableHeader().getHeight();
			y += hHeaderHeight;
		}
		popup.show(getCurrentView().getScrollPane(), x, y);
	}

	public void installPopupListener(JComponent comp) {
		comp.addMouseListener(mouseListener);
	}

	public void removePopupListener(JComponent comp) {
		comp.removeMouseListener(mouseListener);
	}

	public void onPathChanged(String fullPath) {
		refreshView();
	}

	/**
	 * Returns null if the lister gives null; otherwise keeps only regular files whose path the
	 * codec registry accepts.
	 */
	public static List listImageFiles(File dir) {
		File files[] = FileLister.listFiles(dir, 2);
		if (files == null) {
			return null;
		}
		List photos = new LinkedList();
		for (int i = 0; i < files.length; i++) {
			if (true == ImageCodecRegistry.isSupported(files[i].toString())) {
				if (true == files[i].isFile())
					photos.add(files[i]);
			}
		}
		files = null;
		return photos;
	}

	/**
	 * An empty input gives null rather than an empty list. A first element that is not a File only
	 * prints a warning, and the loop still casts every element to File. Each entry becomes an
	 * ImageItem built from the file's name and path.
	 */
	public static List toPhotoEntries(List inputList, BuildGraph buildGraph) {
		if (true == inputList.isEmpty()) {
			return null;
		}
		if (false == inputList.get(0) instanceof File) {
			System.out.println("List must contain File objects!");
		}

		LinkedList photos = new LinkedList();
		Iterator iter = inputList.iterator();
		while (iter.hasNext()) {
			File next = (File) iter.next();

			String imgPath = next.getPath();
			String imgName = next.getName();

			ImageItem item = new ImageItem(imgName, imgPath);
			photos.add(item);
		}

		return photos;
	}

	/**
	 * clearPhotos marks the list ready, and then any supported images are appended. The skin must
	 * also be a BuildGraphFilter for the cast. Drive roots are reported by their shell display
	 * name rather than their path.
	 */
	public void openFolder(File dir) {
		this.folder = dir;
		clearPhotos();
		List files = listImageFiles(folder);
		if (null != files && files.size() > 0) {
		    List actualPhotos = toPhotoEntries(files, ((BuildGraphFilter) skin).getBuildGraph());
		    files = null;
		    if (null != actualPhotos && actualPhotos.size() > 0) {
			addPhotos(actualPhotos, -1);
		    }
		}
		files = null;

		String path;
		if (ShellFile.isDriveFile(dir))
			path = ShellFile.getDisplayName(dir);
		else
			path = dir.toString();
			
		onPathChanged(path);
	}

	public String getFolderPath() {
		if (null != folder)
			return folder.getPath();
		else
			return null;
	}

	public void refreshView() {
		currentView.onLayoutChanged();
	}

	public void refreshThumbnails() {
		if (currentView != thumbnailPanel)
			return;
		thumbnailPanel.applyThumbnailSizeToAll();
	}

	/**
	 * Requires currentView to be set, which the constructor guarantees.
	 */
	public void clearPhotos() {
		synchronized (this) {
			photos.clear();
			currentView.reset();
			setReady(true);
		}
	}

	/**
	 * newIndex counts positions after the removal. For example, [A,B,C,D] with 0 to 2 gives
	 * [B,C,A,D]. The views are not updated here.
	 */
	public void movePhoto(int oldIndex, int newIndex) {
		synchronized (this) {
			Object photo = photos.get(oldIndex);
			photos.remove(oldIndex);
			photos.add(newIndex, photo);
			setReady(true);
		}
	}

	/**
	 * Indices are removed from last to first so earlier removals do not shift later ones, which
	 * assumes they are in ascending order; purged.add(0, ...) keeps the moved photos in their
	 * original order, and out-of-range indices are skipped. `removed` counts moved photos that sat
	 * before the target, and if all of them did, the block goes after the target. For example,
	 * [A,B,C,D,E] with indices [0,1] and target 3 becomes [C,D,A,B,E], while indices [4] with
	 * target 1 gives [A,E,B,C,D].
	 */
	public void movePhotos(List indices, int targetIndex) {
		synchronized (this) {
			Vector purged = new Vector();
			int removed = 0;
			boolean addToEnd = true;
			for (int i = indices.size() - 1; i > -1; i--) {
				int index = ((Integer) indices.get(i)).intValue();
				if (index > -1 && index < photos.size()) {
					Object photo = photos.remove(index);
					if (index < targetIndex)
						removed++;
					else
						addToEnd = false;
					purged.add(0, photo);
				}
			}

			targetIndex -= removed;
			if (true == addToEnd)
				targetIndex++;

			for (int i = 0; i < (purged.size()); i++) {
				Object toMove = purged.elementAt(i);
				photos.add(targetIndex, toMove);
				targetIndex++;
			}
			setReady(true);
		}
	}

	/**
	 * Only a photo already in the list is moved, and the index counts positions after its removal.
	 */
	public void reinsertPhoto(PhotoItem photo, int index) {
		synchronized (this) {
			boolean removed = photos.remove(photo);
			if (true == removed) {
				photos.add(index, photo);
				setReady(true);
			}
		}
	}

	/**
	 * The list must be a LinkedList for the clone. Photos already present, compared with equals,
	 * are dropped before the list and the view receive the rest, and the caller's list is then
	 * given back its original contents. An index of -1 appends.
	 */
	public void addPhotos(List preparedList, int index) {
		if (null == preparedList) {

			Exception e = new Exception("Invalid input image list!!!");
			e.printStackTrace();
			return;
		}

		synchronized (this) {
			List orig = (List) ((LinkedList) preparedList).clone();
			preparedList.removeAll(photos);

			if (-1 == index)
				photos.addAll(preparedList);
			else
				photos.addAll(index, preparedList);
			currentView.moveItems(preparedList, index);
			preparedList.clear();
			preparedList.addAll(orig);
			setReady(true);
		}
	}

	/**
	 * The selection is read before the view refreshes, then removed from the model.
	 */
	public void removeSelected() {
		synchronized (this) {
			List selection = currentView.getSelectedItems();
			currentView.refresh();
			photos.removeAll(selection);
			setReady(true);
		}
	}

	public List getSelectedPhotos() {
		return currentView.getSelectedItems();
	}

	/**
	 * The same index must address both the view and the list, since both remove at it.
	 */
	public void removePhotoAt(int index) {
		synchronized (this) {
			currentView.removeAt(index);
			photos.remove(index);
			setReady(true);
		}
	}

	/**
	 * The lock is reentrant, so the nested call to removePhotoAt is allowed.
	 */
	public void removePhoto(Object obj) {
		synchronized (this) {
			int index = photos.indexOf(obj);
			if (-1 < index)
				removePhotoAt(index);
		}
	}

	/**
	 * Positions are collected before removeAll, so the view receives the photos' original indices;
	 * removeAll also drops every equal duplicate.
	 */
	public void removePhotos(List targets) {
		synchronized (this) {
			List idx = new LinkedList();
			for (Iterator iter = targets.iterator(); iter.hasNext();) {
				Object objNext = iter.next();
				int index = photos.indexOf(objNext);
				if (-1 != index)
					idx.add(new Integer(index));
			}
			photos.removeAll(targets);
			getCurrentView().removeItems(idx);
		}
	}

	/**
	 * Sorts the caller's list in place; each earlier removal shifts later positions down by one.
	 * For example, [1,3] on [A,B,C,D] removes B, then index 2 (D), leaving [A,C].
	 */
	public void removePhotoIndices(List indices) {
		Collections.sort(indices);
		int offset = 0;
		for (Iterator iter = indices.iterator(); iter.hasNext();) {
			Integer orig = (Integer) iter.next();
			photos.remove(orig.intValue() - offset);
			offset++;
		}
		getCurrentView().removeItems(indices);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List getPhotos() {
		return photos;
	}

	/**
	 * The edits in between set ready to true, so it is reset to false at the end to mark the list
	 * as matching the album.
	 */
	public void loadBatch(Album seq) {
		clearPhotos();
		addPhotos(seq.getPhotos(), -1);
		setReady(false);
	}

	/**
	 * Writes the current order into the album's children, then marks the list as unchanged.
	 */
	public void fillFrom(qnext.external.services.sphoto.sharer.data.media.Album seq) {
		synchronized (this) {
			seq.replaceChildren(photos);
			setReady(false);
		}
	}

	/**
	 * The local `skin` is the new slideshow skin; `this.skin` is the owning context. The API and
	 * frame are added to its context before createInstance. A failure in jbInit is only printed,
	 * and the instance is still returned.
	 */
	private SlideShowDialog createSlideShow() {
		SlideshowSkin skin = new SlideshowSkin();
		if (true == this.skin instanceof AlbumSharerPanel || true == this.skin instanceof KPSPhotoBrowseDialog) {
			skin.setActive(true);
		}

		skin.getContext().add(this.skin.getSkinApi());
		skin.getContext().add(this.skin.getFrame());
		SlideShowDialog instance = (SlideShowDialog) skin.createInstance(SlideShowDialog.class);
		instance.setPhotoViewPanel(this);
		instance.setBuildGraph( ((BuildGraphFilter)this.skin).getBuildGraph() );
		try {
			instance.jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return instance;
	}

	private Disposable createDefaultDisposable() {
		return null;
	}

	/**
	 * With two or more photos selected, the show uses the selection and starts at its first item.
	 * With exactly one selected, it uses a copy of all photos and starts at that one. With none
	 * selected, it uses all photos from the first. An empty album only logs a warning.
	 */
	public void startSlideShow() {
		closeSlideShow();
		try
		{
			Object firstPhoto = null;
			List photoList = getSelectedPhotos();
			if (null == photoList || photoList.size() < 2) {
				if (1 == photoList.size())
					firstPhoto = photoList.get(0);
				photoList = (List) ((LinkedList) getPhotos()).clone();
			}
			if (null == photoList || 0 == photoList.size()) {
				DevLog.log("Cannot start SlideShow: No photos in the album",	DevLog.LogLevel.WARNING, false);
				return;
			}
			
			if (null == firstPhoto)
				firstPhoto = photoList.get(0);
			
			slideShowDialog = createSlideShow();
			slideShowDialog.setPhotoImages(photoList);
			slideShowDialog.setCurrentPhoto(firstPhoto);
			
			slideShowDialog.setVisible(true);
			
		}
		catch (Throwable th)
		{
			th.printStackTrace();
		}
	}

	/**
	 * Works on the focused item, not the selection. A PhotoItem whose Type is "Movie" only closes
	 * an open slideshow; other items open a one-photo dialog without navigation controls.
	 */
	public void showFullView() {
		Object photoEntry = getCurrentView().getFocusedItem();
		if (null == photoEntry) {
			DevLog.log("Cannot start full view: no active photo",
					DevLog.LogLevel.WARNING, false);
			return;
		}

		String curType = "";
		if (photoEntry instanceof PhotoItem)
			curType = ((PhotoItem) photoEntry).getString("Type");
		boolean curSelIsMovie = "Movie".equals(curType);

		closeSlideShow();
		
		if (true != curSelIsMovie) {
			slideShowDialog = createSlideShow();
			slideShowDialog.removeNavigationControls();
			List photoList = new LinkedList();
			photoList.add(photoEntry);
			slideShowDialog.setPhotoImages(photoList);
			slideShowDialog.setCurrentPhoto(photoEntry);
			
			slideShowDialog.setVisible(true);
		}
	}

	/**
	 * Every call refreshes the UI through onStateChanged, even when the value does not change.
	 */
	public void setReady(boolean val) {
		this.ready = val;
		onStateChanged();
	}

	public boolean isReady() {
		return ready;
	}

	public ThumbnailGridView getThumbnailPanel() {
		return thumbnailPanel;
	}

	public PhotoTableView getDetailsPanel() {
		return detailsPanel;
	}

	public SkinContext getSkinRef() {
		return skin;
	}

	public abstract void updateUi();

	/**
	 * These hooks all default to updateUi, and subclasses may override them one by one.
	 */
	public void onFocusGained() {
		updateUi();
	}

	public void onViewSwitched(boolean thumbnailView) {
		updateUi();
	}

	public void onStateChanged() {
		updateUi();
	}

	public void onDataChanged() {
		updateUi();
	}

	/**
	 * Forwards to the focus handler only when the state actually changes.
	 */
	public void setFocused(boolean focused) {
		if (this.hasFocus != focused) {
			if (focusHandler != null)
				focusHandler.setSelected(focused);
			this.hasFocus = focused;
		}
	}

	public void closeSlideShow() {
		if (null != slideShowDialog) {
			slideShowDialog.destroy();
			slideShowDialog = null;
		}
		
		if (null != extraDisposable) {
			extraDisposable.destroy();
			extraDisposable = null;
		}
	}

	public void closeOverlays() {
		closeSlideShow();
	}

	/**
	 * The menu listener's back-reference is cleared first. After this, photos is null, so the list
	 * methods fail if the object is used again.
	 */
	public void destroy() {
		menuListener.owner = null;
		closeOverlays();
		detailsPanel.table.removeFocusListener(focusListener);
		thumbnailPanel.thumbnailView.removeFocusListener(focusListener);

		detailsPanel.destroy();
		thumbnailPanel.destroy();
		
		photos.clear();
		photos = null;

		if (null != focusHandler) {
			focusHandler.destroy();
		}
	}

	/**
	 * Static and shared through `owner`, which addSizeMenuItems sets. The event source is matched
	 * by identity against the owner's menu items.
	 */
	private static class ThumbnailMenuListener implements ActionListener {
		public AbstractPhotoView owner;
		public void actionPerformed(ActionEvent e) {
			Object src = e.getSource();
			int index = 0;
			if (src == owner.smallThumbnailsItem)
				index = 0;
			else if (src == owner.mediumThumbnailsItem)
				index = 1;
			else if (src == owner.largeThumbnailsItem)
				index = 2;
			else if (src == owner.hugeThumbnailsItem)
				index = 3;
			else if (src == owner.detailsViewItem) {
				if (false == owner.getCurrentView() instanceof PhotoTableView)
					owner.switchView(false);
				return;
			}

			// The switch back to the grid must come before refreshThumbnails, which does nothing
			// unless the grid is the current view.
			if (owner.getCurrentView() instanceof PhotoTableView)
				owner.switchView(true);
			owner.getThumbnailPanel().getThumbnailSize().setThumbnailSizeIndex(index);
			owner.refreshThumbnails();
			owner.updateUi();
		}
	}

}
