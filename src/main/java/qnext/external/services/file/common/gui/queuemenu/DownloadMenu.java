/*
 * Extends the explorer context menu with one Download item ahead of the shared items, so Download
 * sits at index 0 and every inherited index moves up by one. It supplies that item's name,
 * separator check, listener and enable bit, and defers to the base menu for the rest.
 */
package qnext.external.services.file.common.gui.queuemenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import qnext.external.services.file.common.gui.browse.BaseFilePane;
import qnext.services.api.SkinAPI;

public class DownloadMenu extends ExplorerMenu {
	
	//Download Menu Item Index
	public final static int DOWNLOAD_INDEX = 0;
	private final int SECOND_INDEX = 1;
	
	private static final String DOWNLOAD_NAME = PREFIX + "Download";
	
	private static final String[] SPECIAL_NAMES = {DOWNLOAD_NAME};
	
	private static final String[] SEPARATORS = {DOWNLOAD_NAME};
	

	public DownloadMenu(SkinAPI api, BaseFilePane pane) {
		super(api, pane);
	}
	
	/**
	 * Gets the state flags of this menu
	 */
	@Override
	protected int getStateFlags(MenuState state) {
		int flags = super.getStateFlags(state);
		
		if(true == state.canSendOrReceive()) {
			// SECOND_INDEX is 1, which as a mask is bit 0, the bit of the Download item at index
			// 0.
			flags |= SECOND_INDEX;
		}
		
		return flags;
	}

	/**
	 * Registers Download event handler.
	 */
	@Override
	protected void addListeners() {
		// Inserted before super.addListeners() so index 0 is filled when the base inserts its
		// first handler at index 1; Vector.insertElementAt throws if the index exceeds the current
		// size.
		listeners.insertElementAt(new ActionListener()	{
			public void actionPerformed(ActionEvent event) {
				filePane.onDataChanged();
			}
		}, DOWNLOAD_INDEX);
		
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
	 * This menu has one more item
	 */
	@Override
	protected String getItemName(int item) {
		if(item < SPECIAL_NAMES.length) {
			return SPECIAL_NAMES[item];
		}
		
		// Converts to the base list's numbering, e.g. item 3 becomes base item 2, the Rename name.
		return super.getItemName(item - SPECIAL_NAMES.length);
	}
	
	@Override
	protected int getSpecialCount() {
		return SPECIAL_NAMES.length;
	}
}
