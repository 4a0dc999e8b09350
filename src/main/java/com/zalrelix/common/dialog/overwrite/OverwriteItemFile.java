/*
 * Describes a local file for the overwrite dialog, reading its name, size, date and system icon
 * from the file system on each call. The static describe builds the attribute text from an
 * optional size and date, and OverwriteItemFileUnknown uses it as well.
 */
package com.zalrelix.common.dialog.overwrite;

import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.utility.Toolbox;

import java.io.File;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

import qnext.services.api.SkinAPI;

/**
 * A local file in the overwrite dialog: name, size and date from the file system, its system
 * icon.
 */
public class OverwriteItemFile implements IOverwriteItem
{
	private final SkinAPI skinAPI;

	private final File file;

	public OverwriteItemFile(SkinAPI skinAPI, File file)
	{
		this.skinAPI = skinAPI;
		this.file = file;
	}

	public String getName()
	{
		return file.getName();
	}

	public String getAttributes()
	{
		// A missing file passes null for both parts, so describe returns an empty text.
		return describe(skinAPI, file.exists() ? new Long(file.length()) : null,
				file.exists() ? new Date(file.lastModified()) : null);
	}

	public Icon getIcon()
	{
		return file.exists() ? FileSystemView.getFileSystemView().getSystemIcon(file) : null;
	}

	/**
	 * The attribute line of an item: its size and its date, each left out when unknown.
	 */
	static String describe(SkinAPI skinAPI, Long size, Date modified)
	{
		StringBuffer text = new StringBuffer();
		if (size != null)
		{
			// The byte suffix comes from the skin's resources, while the KB and MB suffixes are
			// fixed.
			String display = Toolbox.bytesToDisplay(size.longValue(), " " + CommonResourceLoader.getString(skinAPI, "IDS_OWD_BYTES"),
					" KB", " MB");
			text.append(MessageFormat.format(CommonResourceLoader.getString(skinAPI, "IDS_OWD_SIZE"), new Object[] {display}));
		}
		if (modified != null)
		{
			// The newline only separates the two parts, so a date shown alone has no blank line
			// before it.
			if (text.length() > 0)
				text.append('\n');
			String display = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(modified);
			text.append(MessageFormat.format(CommonResourceLoader.getString(skinAPI, "IDS_OWD_MODIFIED"), new Object[] {display}));
		}
		return text.toString();
	}
}
