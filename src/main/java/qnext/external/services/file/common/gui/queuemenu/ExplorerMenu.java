/*
 * Builds a skinned explorer context menu whose items are a subclass's leading special items
 * followed by thirteen shared ones: open containing folder, new folder, rename, delete, six
 * filters, cut, copy and paste. Each item's absolute index doubles as its bit position, so enable
 * states derived from a MenuState and the checked filter reach the base controller as int masks.
 * The constructor fills a vector of action listeners, indexed the same way, before running the
 * base initialization, and each listener forwards to the file pane.
 */
package qnext.external.services.file.common.gui.queuemenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Vector;

import qnext.external.services.common.gui.skin.SkinMenuController;
import qnext.external.services.file.common.gui.browse.BaseFilePane;
import qnext.external.services.file.common.gui.tableview.PersistentFileFilter;
import qnext.services.api.SkinAPI;

public abstract class ExplorerMenu extends SkinMenuController {
	
	protected static final String PREFIX = "FileShare.MenuItem.Explorer.";
	
	private static final String OPEN_CONTAINING_FOLDER_NAME = PREFIX + "OpenContainingFolder";
	private static final String NEW_FOLDER_NAME = PREFIX + "NewFolder";
	private static final String RENAME_NAME = PREFIX + "Rename";
	private static final String DELETE_NAME = PREFIX + "Delete";
	private static final String CUT_NAME = PREFIX + "Cut";
	private static final String COPY_NAME = PREFIX + "Copy";
	private static final String PASTE_NAME = PREFIX + "Paste";
	
	//Allow the derived classes to override and add their own special actions first (Upload & View)
	private final int specialCount = getSpecialCount();
	
	/**
	 * getSpecialCount() runs during field initialization, before the subclass constructor body;
	 * the subclasses here return the length of a static array, which is already set by then. For
	 * UploadMenu the count is 2, so OPEN_CONTAINING_FOLDER is 2 and PASTE is 14.
	 */
	public final int OPEN_CONTAINING_FOLDER = specialCount;
	public final int NEW_FOLDER = OPEN_CONTAINING_FOLDER + 1;
	public final int RENAME = NEW_FOLDER + 1;
	public final int DELETE = RENAME + 1;
	public final int FILTER_ALL_FILES = DELETE + 1;
	public final int FILTER_MUSIC = FILTER_ALL_FILES + 1;
	public final int FILTER_MOVIES = FILTER_MUSIC + 1;
	public final int FILTER_PICTURES = FILTER_MOVIES + 1;
	public final int FILTER_DOCS = FILTER_PICTURES + 1;
	public final int FILTER_SOFT = FILTER_DOCS + 1;
	public final int CUT = FILTER_SOFT + 1;
	public final int COPY = CUT + 1;
	public final int PASTE = COPY + 1;
	
	/**
	 * Order must match the index fields OPEN_CONTAINING_FOLDER through PASTE, because getItemName
	 * reads this array at the item's position after the special items.
	 */
	private static final String[] ITEM_NAMES = {OPEN_CONTAINING_FOLDER_NAME, NEW_FOLDER_NAME, RENAME_NAME, DELETE_NAME,
												 PREFIX + "FilterAllFiles", PREFIX + "FilterMusic", 
												 PREFIX + "FilterMovies", PREFIX + "FilterPictures", 
												 PREFIX + "FilterDocs", PREFIX + "FilterSoft", 
												 CUT_NAME, COPY_NAME, PASTE_NAME};
	
	//Allow the derived classes to override and add their own separator case
	static String[] SEPARATORS = null;
	 static {
		 // Arrays.binarySearch requires a sorted array; one entry satisfies that, but any added
		 // names must keep it sorted. Subclasses declare their own SEPARATORS, which hides this
		 // field in their code.
		 SEPARATORS = new String[]{DELETE_NAME};
	 }
	
	/**
	 * Each flag is 1 shifted by the item's absolute index, e.g. in UploadMenu DELETE is 5, so
	 * DELETE_FLAG is 32; special items plus the thirteen shared ones must stay below 32 to fit an
	 * int.
	 */
	private final int OPEN_FLAG = 1 << OPEN_CONTAINING_FOLDER;
	private final int NEW_FOLDER_FLAG = 1 << NEW_FOLDER;
	private final int RENAME_FLAG = 1 << RENAME;
	private final int DELETE_FLAG = 1 << DELETE;
	private final int FILTER_ALL_FLAG = 1 << FILTER_ALL_FILES;
	private final int FILTER_MUSIC_FLAG = 1 << FILTER_MUSIC;
	private final int FILTER_MOVIES_FLAG = 1 << FILTER_MOVIES;
	private final int FILTER_PICTURES_FLAG = 1 << FILTER_PICTURES;
	private final int FILTER_DOCS_FLAG = 1 << FILTER_DOCS;
	private final int FILTER_SOFT_FLAG = 1 << FILTER_SOFT;
	private final int CUT_FLAG = 1 << CUT;
	private final int COPY_FLAG = 1 << COPY;
	private final int PASTE_FLAG = 1 << PASTE;
	private final int FILTER_FLAGS = FILTER_ALL_FLAG | FILTER_MUSIC_FLAG | FILTER_MOVIES_FLAG | 
									 FILTER_PICTURES_FLAG | FILTER_DOCS_FLAG | FILTER_SOFT_FLAG;
	
	protected BaseFilePane filePane;
	
	/**
	 * Holds ActionListener objects at positions equal to item indices; it is filled only by
	 * addListeners.
	 */
	protected Vector listeners ;
	
	/**
	 * Listeners are in place before super.initialize() runs.
	 */
	public ExplorerMenu(SkinAPI api, BaseFilePane pane) {
		super( api, false);
		
		filePane = pane;
		
		// The capacity is only a hint and the size starts at 0, so the insertElementAt calls must
		// come in increasing index order.
		listeners = new Vector(getItemCount());
		
		addListeners();
		
		// Runs last so that getListener already finds the registered handlers.
		super.initialize();
	}

	/**
	 * Derived classes implement this to tell how many items are at the start of their list
	 */
	protected abstract int getSpecialCount();
	
	/**
	 * Gets a bitmask representing the flags for the given menu state
	 * @param state the menu state
	 * @return an int where each bit corresponds to a single menu item state flag
	 */
	protected int getStateFlags(MenuState state) {
		// Each MenuState query sets one item's bit, and the base never sets the cut, copy or paste
		// bits. Example: not waiting and canAddFolder true gives FILTER_FLAGS | NEW_FOLDER_FLAG.
		int flags = 0;
		
		if(true == state.isNotWaiting()) {
			flags |= FILTER_FLAGS;
		}
		if(true == state.canPaste()) {
			flags |= OPEN_FLAG;
		}
		if(true == state.canAddFolder()) {
			flags |= NEW_FOLDER_FLAG;
		}
		if(true == state.canDownload()) {
			flags |= DELETE_FLAG;
		}
		if(true == state.canViewFile()) {
			flags |= RENAME_FLAG;
		}
		
		return flags;
	}
	
	/**
	 * Update the state of this menu
	 * @param state
	 */
	public void updateState(MenuState state) {
		super.applyState(getStateFlags(state));
	}
	
	/**
	 * Updates the state due to the current FilePane filtering active
	 * @param filter
	 */
	public void updateFilter(PersistentFileFilter filter) {
		int flags = 0;
		
		// Kind numbers match the setSortType arguments used by the filter handlers: 0 music, 1
		// pictures, 2 movies, 3 soft, 4 docs, 5 all. Kind 2 gives FILTER_MOVIES_FLAG, which is 256
		// in UploadMenu; any other kind leaves the mask 0.
		switch(filter.getKind()) {
			case 0:
				flags |= FILTER_MUSIC_FLAG;
				break;
			case 1:
				flags |= FILTER_PICTURES_FLAG;
				break;
			case 2:
				flags |= FILTER_MOVIES_FLAG;
				break;
			case 3:
				flags |= FILTER_SOFT_FLAG;
				break;
			case 4:
				flags |= FILTER_DOCS_FLAG;
				break;
			case 5:
				flags |= FILTER_ALL_FLAG;
				break;
			default:
				break;
		}
		
		// The mask has at most one bit set, marking the active filter's item.
		setItemStates(flags);
	}

	@Override
	protected final int getItemCount() {
		// E.g. 1 + 13 = 14 items for DownloadMenu and 2 + 13 = 15 for UploadMenu.
		return getSpecialCount() + ITEM_NAMES.length;
	}

	@Override
	protected final ActionListener getListener(int item) {
		ActionListener listener = null;
		// Items past the registered handlers, such as cut, copy and paste, get null.
		if(listeners.size() > item) {
			listener = (ActionListener)listeners.get(item);
		}
		return listener;
	}
	
	/**
	 * GUI event handlers for the 'Open Containing Folder', folder, rename, delete and filter items.
	 *
	 */
	protected void addListeners() {
		// Each insert lands at the vector's current end, because the subclass has already filled
		// indices 0 to specialCount - 1; an index past the size would throw
		// ArrayIndexOutOfBoundsException.
		listeners.insertElementAt(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				filePane.onClose();
			}
		}, OPEN_CONTAINING_FOLDER);
		
		listeners.insertElementAt(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				filePane.newFolder();
			}
		}, NEW_FOLDER);
		
		listeners.insertElementAt(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				filePane.rename();
			}
		}, RENAME);
		
		listeners.insertElementAt(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				filePane.deleteSelected();
			}
		}, DELETE);
		
		// The kind numbers passed to setSortType are the ones updateFilter maps back to filter
		// items.
		listeners.insertElementAt(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				filePane.setSortType(5);
			}
		}, FILTER_ALL_FILES);
		
		listeners.insertElementAt(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				filePane.setSortType(0);
			}
		}, FILTER_MUSIC);
		
		listeners.insertElementAt(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				filePane.setSortType(2);
			}
		}, FILTER_MOVIES);
		
		listeners.insertElementAt(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				filePane.setSortType(1);
			}
		}, FILTER_PICTURES);
		
		listeners.insertElementAt(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				filePane.setSortType(4);
			}
		}, FILTER_DOCS);
		
		listeners.insertElementAt(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				filePane.setSortType(3);
			}
		}, FILTER_SOFT);
	}
	
	/**
	 * Returns if the item string turns into a separator
	 */
	@Override
	protected boolean isSeparator(String item) {
		return Arrays.binarySearch(SEPARATORS, item) >= 0;
	}
	
	@Override
	protected String getItemName(int item) {
		// The item is counted from the first shared item; subclasses subtract their special count
		// before calling this.
		return ITEM_NAMES[item];
	}
}
