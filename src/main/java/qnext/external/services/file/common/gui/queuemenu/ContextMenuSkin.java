package qnext.external.services.file.common.gui.queuemenu;

import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.skin.SkinMenuBase;

public class ContextMenuSkin extends SkinMenuBase
{
	/**
	 * Each constant is named after its numeric value, not its bit position.
	 */
	private static final int BIT_1 = 1;
	private static final int BIT_2 = 1 << 1;
	private static final int BIT_4 = 1 << 2;
	private static final int BIT_8 = 1 << 3;
	private static final int BIT_16 = 1 << 4;
	private static final int BIT_32 = 1 << 5;
	private static final int BIT_64 = 1 << 6;
	private static final int BIT_128 = 1 << 7;
	private static final int BIT_256 = 1 << 8;

	public static final int FIRST_ACTION = 1;
	public static final int SECOND_ACTION = 2;

	/**
	 * Constructs the context menu skin manager.
	 * 
	 * @param oContext
	 *            The skin context.
	 * @param sItemAltText
	 *            The item texts.
	 */
	public ContextMenuSkin( SkinContext oContext,
			String[] sItemAltText )
	{
		super(oContext, sItemAltText);
	}
	
	/**
	 * config turns everything off. Otherwise bit 8 is always set. Example: rows present, active,
	 * enableAction, selectFlags 1, clipFlags 0 gives 256 + 128 + 4 + 1 + 32 = 421.
	 */
	public void applyState( boolean config, boolean hasRows, boolean inactive, int selectFlags, int clipFlags,
			boolean enableAction, boolean enableRemove )
	{
		if( true == config )
		{
			applyState( 0 );
		}
		else
		{
			int applyFlags = 0;
			
			//Always set
			applyFlags |= BIT_256;

			if( true == hasRows )
			{
				applyFlags |= BIT_128;

				if ( false ==  inactive )
					applyFlags |= BIT_4;
				
				//Set the (up to two) action bits
				if ( true == enableAction )
					applyFlags |= BIT_1;

				if ( true == enableRemove )
					applyFlags |= BIT_2;

				//Set the (up to two) selection bits
				if( (selectFlags & BIT_1) != 0 )
					applyFlags |= BIT_32;

				if( (selectFlags & BIT_2) != 0 )
					applyFlags |= BIT_8;
			}
			else
			{
				// With no rows, bit 2 is set whatever inactive says.
				applyFlags |= BIT_4;
			}
			
			//Set the clipboard bits
			if( (clipFlags & BIT_1) != 0 )
				applyFlags |= BIT_64;
			
			if( (clipFlags & BIT_2) != 0 )
				applyFlags |= BIT_16;
			
			applyState(applyFlags);
		}
	}
}
