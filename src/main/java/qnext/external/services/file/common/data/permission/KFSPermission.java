package qnext.external.services.file.common.data.permission;

import java.io.Serializable;

/**
 * The rights on a shared folder: list its contents, download from it, upload into it, and
 * overwrite (replace, rename, move or delete) what it holds.
 */
public class KFSPermission implements Serializable
{
	private final boolean list;
	private final boolean download;
	private final boolean upload;
	private final boolean overwrite;

	public KFSPermission(boolean list, boolean download, boolean upload, boolean overwrite)
	{
		this.list = list;
		this.download = download;
		this.upload = upload;
		this.overwrite = overwrite;
	}

	public KFSPermission(KFSPermission source)
	{
		this(source.list, source.download, source.upload, source.overwrite);
	}

	/** Listing and downloading, the rights of a newly shared folder. */
	public static KFSPermission createDownload()
	{
		return new KFSPermission(true, true, false, false);
	}

	/** Listing only. */
	public static KFSPermission createList()
	{
		return new KFSPermission(true, false, false, false);
	}

	/** Downloading needs listing, and overwriting needs uploading. */
	public static boolean canBeValid(boolean list, boolean download, boolean upload, boolean overwrite)
	{
		return (list || !download) && (upload || !overwrite);
	}

	public boolean canList()
	{
		return list;
	}

	public boolean canDownload()
	{
		return download;
	}

	public boolean canUpload()
	{
		return upload;
	}

	public boolean canOverwrite()
	{
		return overwrite;
	}

	public String toString()
	{
		return (list ? "L" : "-") + (download ? "D" : "-") + (upload ? "U" : "-") + (overwrite ? "O" : "-");
	}
}
