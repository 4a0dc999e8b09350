/*
 * Places Upload and View File items ahead of the explorer menu's shared items, at indices 0 and 1,
 * so the inherited items start at index 2. It supplies their names, an extra separator, two
 * listeners and two enable bits, and delegates everything else to the base menu.
 */
package qnext.external.services.file.common.gui.queuemenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import qnext.external.services.file.common.gui.browse.BaseFilePane;
import qnext.services.api.SkinAPI;

public class UploadMenu extends ExplorerMenu {
	
	//Upload & File View Menu Item Indices
	public final int UPLOAD_INDEX = 0;
	private final int VIEW_FILE_INDEX = 1;
	
	//Upload & File View State Bits
	private final int RESUME_INDEX = 1;
	/**
	 * These are mask values, not indices: 1 is bit 0, the Upload item, and 2 is bit 1, the View
	 * File item.
	 */
	private final int EXTRA_INDEX = 2;
	
	private static final String UPLOAD_NAME = PREFIX + "Upload";
	private static final String VIEW_FILE_NAME = "FileShare.MenuItem.ViewFile";
	
	private static final String[] SPECIAL_NAMES = {UPLOAD_NAME, VIEW_FILE_NAME};
	
	/**
	 * Searched only for this menu's extra separator; the base separators are checked through
	 * super. One entry keeps the binarySearch sorted-order rule.
	 */
	private static final String[] SEPARATORS = {VIEW_FILE_NAME};
	

	public UploadMenu(SkinAPI api, BaseFilePane pane) {
		super(api, pane);
	}
	
	/**
	 * Gets the state flags of this menu
	 */
	@Override
	protected int getStateFlags(MenuState state) {
		int flags = super.getStateFlags(state);
		
		if(true == state.canSendOrReceive()) {
			// canSendOrReceive enables the item at index 0 and canUpload the item at index 1.
			flags |= RESUME_INDEX;
		}
		if(true == state.canUpload()) {
			flags |= EXTRA_INDEX;
		}
		
		return flags;
	}
	
	/**
	 * Registers Upload and File View event handler.
	 */
	@Override
	protected void addListeners() {
		listeners.insertElementAt(new ActionListener()	{
			public void actionPerformed(ActionEvent event) {
				filePane.onDataChanged();
			}
		}, UPLOAD_INDEX);
		
		// The handler at index 1, the View File slot, calls onResume. Both entries are added
		// before super.addListeners(), so the base's first insert at index 2 lands at the end of
		// the vector.
		listeners.insertElementAt(new ActionListener()	{
			public void actionPerformed(ActionEvent event) {
				filePane.onResume();
			}
		}, RESUME_INDEX);
		
		super.addListeners();
	}
	
	/**
	 * This menu has an additional separator
	 */
	@Override
	protected boolean isSeparator(String item) {
		if(true == super.isSeparator(item)) {
			return true;
		}
		
		return Arrays.binarySearch(SEPARATORS, item) >= 0;
	}

	/**
	 * This menu has two more items
	 */
	@Override
	protected String getItemName(int item) {
		if(item < SPECIAL_NAMES.length) {
			return SPECIAL_NAMES[item];
		}
		
		// E.g. item 5 becomes base item 3, the Delete name.
		return super.getItemName(item - SPECIAL_NAMES.length);
	}
	
	@Override
	protected int getSpecialCount() {
		return SPECIAL_NAMES.length;
	}
}
