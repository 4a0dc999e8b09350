package com.zalrelix.common.dialog.overwrite;

import com.zalrelix.common.dialog.resource.CommonResourceLoader;

import java.io.File;
import java.util.Date;

import javax.swing.Icon;

import qnext.services.api.SkinAPI;

/**
 * An item in the overwrite dialog that is not on this machine (the file that comes in): its path
 * and what the caller knows of its icon, size and date.
 */
public class OverwriteItemFileUnknown implements IOverwriteItem
{
	private final SkinAPI skinAPI;

	private final String path;

	private final String iconId;

	private final Long size;

	private final Date modified;

	public OverwriteItemFileUnknown(SkinAPI skinAPI, String path)
	{
		this(skinAPI, path, null, null, null);
	}

	/**
	 * @param iconId the skin image of the item, or null for none
	 * @param size its size in bytes, or null when unknown
	 * @param modified its date, or null when unknown
	 */
	public OverwriteItemFileUnknown(SkinAPI skinAPI, String path, String iconId, Long size, Date modified)
	{
		this.skinAPI = skinAPI;
		this.path = path;
		this.iconId = iconId;
		this.size = size;
		this.modified = modified;
	}

	public String getName()
	{
		return new File(path).getName();
	}

	public String getAttributes()
	{
		return OverwriteItemFile.describe(skinAPI, size, modified);
	}

	public Icon getIcon()
	{
		return (iconId == null) ? null : CommonResourceLoader.getImageIcon(iconId);
	}
}
