/*
 * Converts a MenuState into a mask of eight toolbar button states, where bit n is button n, and
 * passes it to the skin base's applyState.
 */
package qnext.external.services.file.common.gui.queuemenu;

import qnext.external.services.util.log.Logger;
import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.skin.SkinMenuBase;
import qnext.external.services.file.common.debug.DebugFlags;

/**
 * Toolbar buttons skin.
 *
 */
public class ToolbarSkin extends SkinMenuBase {
	
	/**
	 * Button positions 0 to 7; each flag below is 1 shifted left by one of them.
	 */
	private static final int BUTTON_0 = 0;
	private static final int BUTTON_1 = 1;
	private static final int BUTTON_2 = 2;
	private static final int BUTTON_3 = 3;
	private static final int BUTTON_4 = 4;
	private static final int BUTTON_5 = 5;
	private static final int BUTTON_6 = 6;
	private static final int BUTTON_7 = 7;
	
	//Button State flags
	private static final int HAS_ITEMS_FLAG = 1 << BUTTON_0;
	private static final int NOT_WAITING_FLAG = 1 << BUTTON_1;
	private static final int CAN_DELETE_FLAG = 1 << BUTTON_2;
	private static final int CAN_CREATE_FLAG = 1 << BUTTON_3;
	private static final int CAN_ADD_FOLDER_FLAG = 1 << BUTTON_4;
	private static final int CAN_DOWNLOAD_FLAG = 1 << BUTTON_5;
	private static final int CAN_VIEW_FILE_FLAG = 1 << BUTTON_6;
	private static final int CAN_UPLOAD_FLAG = 1 << BUTTON_7;

	
	public ToolbarSkin( SkinContext context,
			String[] sItemAltText )
	{
		super(context, sItemAltText);
	}


	public void applyState(MenuState state) {
		super.applyState(getButtonFlags(state));
	}
	
	/**
	 * Gets the state of each button.
	 * 
	 * @return A bit mask flag of all buttons.
	 * 			Each Bit presents the state of the relevant button.
	 * 			<li>1 - On</li>
	 * 			<li>0 - Off</li>
	 */
	private static final int getButtonFlags(MenuState state) {
		// Example: not waiting, 3 items, 1 selected item, file set, and no create, delete or
		// rename permission gives bits 0, 1, 2, 3 and 7, so 143. While waiting, every MenuState
		// query used here returns false, giving 0.
		int flags = 0;
		
		if(true == state.hasItems()) {
			flags |= HAS_ITEMS_FLAG;
		}
		if(true == state.isNotWaiting()) {
			flags |= NOT_WAITING_FLAG;
		}
		if(true == state.canDelete()) {
			flags |= CAN_DELETE_FLAG;
		}
		if(true == state.canCreate()) {
			flags |= CAN_CREATE_FLAG;
		}
		if(true == state.canAddFolder()) {
			flags |= CAN_ADD_FOLDER_FLAG;
		}
		if(true == state.canDownload()) {
			flags |= CAN_DOWNLOAD_FLAG;
		}
		if(true == state.canViewFile()) {
			flags |= CAN_VIEW_FILE_FLAG;
		}
		if(true == state.canUpload()) {
			flags |= CAN_UPLOAD_FLAG;
		}
		
		// Integer.toBinaryString drops leading zeros, so 143 prints as 10001111 with bit 0 as the
		// rightmost digit.
		if(DebugFlags.mirrorEnabled)
			Logger.log(DebugFlags.reportLocation, "\t\tToolbar buttons: " + Integer.toBinaryString(flags));
		
		return flags;
	}
}
