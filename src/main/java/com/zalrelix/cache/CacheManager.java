package com.zalrelix.cache;

import com.zalrelix.utility.FileTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Properties;

/**
 * The client's disk cache: assets (byte blocks or files) stored by key in a folder, or in a root
 * path given per call (relative to that folder unless absolute), each with an optional expiry
 * time. Expired assets are dropped when next touched. The expiry times are kept in the file
 * "cache.index" of the folder.
 */
public class CacheManager
{
	private static final String INDEX = "cache.index";

	private final File directory;
	private final File indexFile;
	private final Properties expiries = new Properties();

	public CacheManager(File directory)
	{
		this.directory = directory;
		directory.mkdirs();
		indexFile = new File(directory, INDEX);
		byte[] data = FileTools.readFile(indexFile.getPath());
		if (data != null)
		{
			try
			{
				expiries.load(new ByteArrayInputStream(data));
			}
			catch (IOException e)
			{
			}
		}
	}

	private File fileFor(String key, String rootPath)
	{
		File folder = directory;
		if (rootPath != null)
			folder = new File(rootPath).isAbsolute() ? new File(rootPath) : new File(directory, rootPath);
		try
		{
			return new File(folder, URLEncoder.encode(key, "UTF-8").replace("*", "%2A"));
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e.toString());
		}
	}

	/** The file of a live asset, or null after dropping an expired or unknown one. */
	private synchronized File live(String key, String rootPath)
	{
		File file = fileFor(key, rootPath);
		String expiry = expiries.getProperty(file.getPath());
		if (expiry == null)
			return null;
		long time = Long.parseLong(expiry);
		if (time > 0 && System.currentTimeMillis() > time)
		{
			remove(file);
			return null;
		}
		return file;
	}

	private synchronized void remove(File file)
	{
		file.delete();
		if (expiries.remove(file.getPath()) != null)
			saveIndex();
	}

	/** Expiry is a lifetime in milliseconds from now; zero or less never expires. */
	private synchronized void register(File file, long expiry)
	{
		expiries.setProperty(file.getPath(),
			Long.toString(expiry > 0 ? System.currentTimeMillis() + expiry : 0));
		saveIndex();
	}

	private synchronized void saveIndex()
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			expiries.store(out, null);
			FileTools.writeFile(indexFile.getPath(), out.toByteArray());
		}
		catch (IOException e)
		{
		}
	}

	public byte[] getAsset(String key)
	{
		return getAsset(key, null);
	}

	/** The bytes of a live asset, or null. */
	public byte[] getAsset(String key, String rootPath)
	{
		File file = live(key, rootPath);
		return file == null ? null : FileTools.readFile(file.getPath());
	}

	public boolean putAsset(String key, byte[] data, long expiry)
	{
		return putAsset(key, data, expiry, null);
	}

	/** Stores data under key, to live expiry milliseconds (zero or less: for ever). */
	public synchronized boolean putAsset(String key, byte[] data, long expiry, String rootPath)
	{
		File file = fileFor(key, rootPath);
		if (!FileTools.createFile(file.getPath(), data))
			return false;
		register(file, expiry);
		return true;
	}

	public boolean assetExists(String key)
	{
		File file = live(key, null);
		return file != null && file.exists();
	}

	public void removeAsset(String key)
	{
		remove(fileFor(key, null));
	}

	/** Sets the time (milliseconds since 1970) at which the asset expires. */
	public synchronized void setAssetExpiry(String key, long timestamp)
	{
		File file = fileFor(key, null);
		if (expiries.containsKey(file.getPath()))
		{
			expiries.setProperty(file.getPath(), Long.toString(timestamp));
			saveIndex();
		}
	}

	/**
	 * The file of the asset id, for reading and writing in place. An unknown asset gives null, or
	 * with create a new empty file that lives expiry milliseconds (zero or less: for ever).
	 */
	public synchronized File resolveAsset(String id, boolean create, long expiry)
	{
		File file = live(id, null);
		if (file != null || !create)
			return file;
		file = fileFor(id, null);
		if (!file.exists() && !FileTools.createFile(file.getPath(), new byte[0]))
			return null;
		register(file, expiry);
		return file;
	}

	/** Removes every asset. */
	public synchronized void purge()
	{
		for (Iterator i = expiries.keySet().iterator(); i.hasNext();)
			new File((String) i.next()).delete();
		expiries.clear();
		saveIndex();
	}

	public void close()
	{
		saveIndex();
	}
}
