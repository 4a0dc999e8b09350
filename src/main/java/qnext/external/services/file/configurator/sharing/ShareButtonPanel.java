/*
 * Turns a ShareState into an enable mask for a skin button bar whose captions the caller supplies.
 * The bar holds no link to the state, so updateState must be called again each time the
 * permissions change.
 */
package qnext.external.services.file.configurator.sharing;

import qnext.external.services.util.log.Logger;
import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.skin.SkinButtonBar;
import qnext.external.services.file.common.debug.DebugFlags;

/**
* The panel consisting of "Share | Remove | Rename" buttons
*/
public class ShareButtonPanel extends SkinButtonBar
{
	private static final int BUTTON_NONE = 0x0;
	private static final int BUTTON_SHARE = 0x1;
	private static final int BUTTON_REMOVE = 0x2;
	private static final int SHARE_FLAG = 1;
	private static final int REMOVE_FLAG = 2;
	private static final int RENAME_FLAG = 4;

	public ShareButtonPanel(SkinContext ctx, String[] captions)
	{
		super(ctx, captions);
	}
	
	public void updateState(ShareState state)
	{
		int mask = toButtonMask(state);
		super.setEnabledMask(mask);
	}
	
	/**
	 * Each permission gets its own bit, so the flags combine with OR. For example, share and
	 * rename allowed with remove denied gives 1 | 4 = 5, which the debug line logs as binary 101.
	 */
	private static final int toButtonMask(ShareState state)
	{
		int mask = BUTTON_NONE;
		if (true == state.isPermShare())
		{
			mask |= SHARE_FLAG;
		}
		if (true == state.isPermRemove())
		{
			mask |= REMOVE_FLAG;
		}
		if (true == state.isPermRename())
		{
			mask |= RENAME_FLAG;
		}
		
		// The mask is logged only when DebugFlags.mirrorEnabled is set, the same switch ShareState
		// uses for its logging.
		if (true == DebugFlags.mirrorEnabled)
		{
			Logger.debug(DebugFlags.reportLocation, 
				"\t\tConfig buttons: " + Integer.toBinaryString(mask));
		}
		
		return mask;
	}
}
