package com.zalrelix.common.dialog.overwrite;

import com.zalrelix.common.dialog.resource.CommonResourceLoader;

import java.io.File;

import qnext.services.api.SkinAPI;

/**
 * Accepts a new name for a file in a folder when it is not empty, holds no character that file
 * names refuse and names no file of the folder yet.
 */
public class FileNameVerifier implements INameVerifier
{
	private static final String INVALID_CHARACTERS = "\\/:*?\"<>|";

	private final SkinAPI skinAPI;

	private final File folder;

	public FileNameVerifier(SkinAPI skinAPI, File folder)
	{
		this.skinAPI = skinAPI;
		this.folder = folder;
	}

	public String canRename(StringBuffer newName, String oldName)
	{
		String name = newName.toString().trim();
		if (name.length() == 0)
			return CommonResourceLoader.getString(skinAPI, "IDS_OWD_NAME_EMPTY");
		for (int i = 0; i < name.length(); i++)
		{
			if (INVALID_CHARACTERS.indexOf(name.charAt(i)) >= 0)
				return CommonResourceLoader.getString(skinAPI, "IDS_OWD_NAME_INVALID");
		}
		if (new File(folder, name).exists())
			return CommonResourceLoader.getString(skinAPI, "IDS_OWD_NAME_EXISTS");
		newName.setLength(0);
		newName.append(name);
		return null;
	}
}
