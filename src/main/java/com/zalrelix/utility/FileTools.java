package com.zalrelix.utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Whole-file helpers: read, write, create, copy, extract from an archive, and file extensions.
 * None of them throws: failures give null or false.
 */
public final class FileTools
{
	private FileTools()
	{
	}

	/** The content of the file, or null when it is missing or can't be read. */
	public static byte[] readFile(String name)
	{
		File file = new File(name);
		if (!file.isFile())
			return null;
		try
		{
			InputStream in = new FileInputStream(file);
			try
			{
				return readAll(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			return null;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/** Writes data as the whole content of the file, replacing it. */
	public static boolean writeFile(String name, byte[] data)
	{
		try
		{
			FileOutputStream out = new FileOutputStream(name);
			try
			{
				out.write(data);
			}
			finally
			{
				out.close();
			}
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/** Like writeFile, creating the missing parent folders first. */
	public static boolean createFile(String name, byte[] data)
	{
		File parent = new File(name).getAbsoluteFile().getParentFile();
		if (parent != null)
			parent.mkdirs();
		return writeFile(name, data);
	}

	/** Copies the file source over destination. */
	public static boolean copyFile(String source, String destination)
	{
		byte[] data = readFile(source);
		return data != null && writeFile(destination, data);
	}

	/** The bytes of one entry of an archive, or null for a folder or a missing entry. */
	public static byte[] extractFile(ZipFile archive, String entryName)
	{
		try
		{
			ZipEntry entry = archive.getEntry(entryName);
			if (entry == null || entry.isDirectory())
				return null;
			InputStream in = archive.getInputStream(entry);
			try
			{
				return readAll(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/** The text after the last dot of a name ("*.wav" gives "wav"), or null without a dot. */
	public static String getExtension(String name)
	{
		int dot = name.lastIndexOf('.');
		return dot < 0 ? null : name.substring(dot + 1);
	}

	public static String getExtension(File file)
	{
		return getExtension(file.getName());
	}
}
