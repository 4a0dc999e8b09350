/*
 * Holds the three permissions, share, remove and rename, that SharedFoldersPanel recomputes on
 * each update and that ShareButtonPanel reads to build its enable mask. All three start false and
 * can only be changed together through setPermissions.
 */
package qnext.external.services.file.configurator.sharing;

import qnext.external.services.util.log.Logger;
import qnext.external.services.file.common.debug.DebugFlags;

public class ShareState
{
	private boolean permShare = false;
	private boolean permRemove = false;
	private boolean permRename = false;
	
	/**
	 * Overwrites all three flags in one call, so no permission from an earlier recompute can
	 * survive, and logs the result under mirrorEnabled.
	 */
	public void setPermissions(boolean share, boolean remove, boolean rename)
	{
		this.permShare = share;
		this.permRemove = remove;
		this.permRename = rename;
		if (true == DebugFlags.mirrorEnabled)
		{
			Logger.debug(DebugFlags.reportLocation, 
				"   New state: " + this);
		}
		
	}

	public boolean isPermShare()
	{
		return this.permShare;
	}

	public boolean isPermRemove()
	{
		return this.permRemove;
	}

	public boolean isPermRename()
	{
		return this.permRename;
	}

	@Override
	public String toString()
	{
		String value = null;
		// The field dump is built only under mirrorEnabled, which is also when setPermissions logs
		// this object; otherwise the default Object form is returned.
		if (true == DebugFlags.mirrorEnabled)
		{
			value = "isPermShare=" + this.permShare + "; " 
					+ "; isPermRemove=" + this.permRemove + "; " 
					+ "; isPermRename=" + this.permRename 
					;
		}
		else
		{
			value = super.toString();
		}
		return value;
	}
}
