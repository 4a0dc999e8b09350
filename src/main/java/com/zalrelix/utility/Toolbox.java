package com.zalrelix.utility;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.Box;

/**
 * Static helpers shared by every part: strings, the event thread, layout place holders, sizes,
 * the platform, reflection, encryption of data and files, compression, serialization, e-mail
 * checks, screen fitting and CRC blocks.
 */
public final class Toolbox
{
	public static final int OS_WINDOWS = 1;
	public static final int OS_UNIX = 2;
	public static final int OS_MAC = 4;

	/** Triple DES with a 24-byte key, as the callers build it (3 * 8 bytes). */
	private static final String CIPHER = "DESede";
	private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

	private static final Pattern EMAIL = Pattern.compile(
		"^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*"
		+ "@[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)+$");

	private Toolbox()
	{
	}

	/**
	 * Replaces every occurrence of the literal text find by replace. A null or empty find leaves
	 * the text unchanged; a null replace counts as empty.
	 */
	public static String replaceAll(String text, String find, String replace)
	{
		if (text == null || find == null || find.length() == 0)
			return text;
		return text.replace(find, replace == null ? "" : replace);
	}

	/**
	 * Runs the task on the event thread and waits for it. On the event thread itself it runs at
	 * once. Exceptions thrown by the task are printed, not passed on.
	 */
	public static void invokeAndWait(Runnable task)
	{
		if (EventQueue.isDispatchThread())
		{
			task.run();
			return;
		}
		try
		{
			EventQueue.invokeAndWait(task);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		catch (InvocationTargetException e)
		{
			e.getCause().printStackTrace();
		}
	}

	/** Queues the task on the event thread and returns at once. */
	public static void invokeLater(Runnable task)
	{
		EventQueue.invokeLater(task);
	}

	/** An empty component of fixed size, for spacing in layouts. */
	public static Component createPlaceHolder(int width, int height)
	{
		return Box.createRigidArea(new Dimension(width, height));
	}

	/**
	 * Formats a byte count with the given unit texts: whole bytes below 1 KB, one decimal in KB
	 * below 1 MB, two decimals in MB above.
	 */
	public static String bytesToDisplay(long bytes, String b, String kb, String mb)
	{
		if (bytes < 1024L)
			return bytes + b;
		if (bytes < 1024L * 1024L)
			return new DecimalFormat("0.0").format(bytes / 1024.0) + kb;
		return new DecimalFormat("0.00").format(bytes / (1024.0 * 1024.0)) + mb;
	}

	/** 1 for Windows, 4 for Mac OS X, 2 for every other (Unix) system. */
	public static int getOS()
	{
		String name = System.getProperty("os.name", "").toLowerCase();
		if (name.startsWith("windows"))
			return OS_WINDOWS;
		if (name.startsWith("mac"))
			return OS_MAC;
		return OS_UNIX;
	}

	/** Reports an unexpected condition with the stack of the caller, and goes on. */
	public static void reportException(String message)
	{
		new Exception(message).printStackTrace();
	}

	/**
	 * Calls the named method of cls (or a super class) on target with the given arguments, static
	 * methods included. Returns its result, or null when no such method takes these arguments or
	 * the call fails.
	 */
	public static Object objectReflection(Object target, Class cls, String methodName, Object[] args)
	{
		if (args == null)
			args = new Object[0];
		for (Class c = cls; c != null; c = c.getSuperclass())
		{
			Method[] methods = c.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++)
			{
				Method m = methods[i];
				if (!m.getName().equals(methodName) || !accepts(m.getParameterTypes(), args))
					continue;
				try
				{
					m.setAccessible(true);
					return m.invoke(target, args);
				}
				catch (InvocationTargetException e)
				{
					e.getCause().printStackTrace();
					return null;
				}
				catch (Exception e)
				{
					return null;
				}
			}
		}
		return null;
	}

	private static boolean accepts(Class[] types, Object[] args)
	{
		if (types.length != args.length)
			return false;
		for (int i = 0; i < types.length; i++)
		{
			if (args[i] == null)
			{
				if (types[i].isPrimitive())
					return false;
			}
			else if (!wrap(types[i]).isInstance(args[i]))
				return false;
		}
		return true;
	}

	private static Class wrap(Class type)
	{
		if (!type.isPrimitive())
			return type;
		if (type == Integer.TYPE) return Integer.class;
		if (type == Long.TYPE) return Long.class;
		if (type == Boolean.TYPE) return Boolean.class;
		if (type == Double.TYPE) return Double.class;
		if (type == Float.TYPE) return Float.class;
		if (type == Short.TYPE) return Short.class;
		if (type == Byte.TYPE) return Byte.class;
		return Character.class;
	}

	/** True when both names denote the same file, in the platform's way of comparing names. */
	public static boolean filenameEquals(String a, String b)
	{
		if (a == null || b == null)
			return a == b;
		return new File(a).getAbsoluteFile().equals(new File(b).getAbsoluteFile());
	}

	/** Encrypts data with a 24-byte Triple DES key. */
	public static byte[] encryptData(byte[] data, byte[] key) throws GeneralSecurityException
	{
		return crypt(Cipher.ENCRYPT_MODE, data, key);
	}

	/** Decrypts what encryptData made with the same key. */
	public static byte[] decryptData(byte[] data, byte[] key) throws GeneralSecurityException
	{
		return crypt(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] crypt(int mode, byte[] data, byte[] key) throws GeneralSecurityException
	{
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(key, 0, 24, CIPHER));
		return cipher.doFinal(data);
	}

	/** The key of the files of one mask: both sides of a file must pass the same mask. */
	private static byte[] fileKey(int mask) throws GeneralSecurityException
	{
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		byte[] hash = digest.digest(("com.zalrelix.utility.Toolbox file " + mask).getBytes());
		byte[] key = new byte[24];
		System.arraycopy(hash, 0, key, 0, key.length);
		return key;
	}

	/**
	 * Encrypts the file source into destination with the key of mask. Returns false, leaving
	 * destination untouched, when source can't be read or destination can't be written.
	 */
	public static boolean encryptFile(String source, String destination, int mask)
	{
		try
		{
			byte[] data = FileTools.readFile(source);
			if (data == null)
				return false;
			return FileTools.writeFile(destination, encryptData(data, fileKey(mask)));
		}
		catch (GeneralSecurityException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/** The plain content of a file made by encryptFile with the same mask, or null. */
	public static byte[] decryptFile(String file, int mask)
	{
		try
		{
			byte[] data = FileTools.readFile(file);
			return data == null ? null : decryptData(data, fileKey(mask));
		}
		catch (GeneralSecurityException e)
		{
			return null;
		}
	}

	/** Deflates data (zlib format). */
	public static byte[] compressData(byte[] data)
	{
		Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 64);
		byte[] buffer = new byte[4096];
		while (!deflater.finished())
			out.write(buffer, 0, deflater.deflate(buffer));
		deflater.end();
		return out.toByteArray();
	}

	/** Inflates what compressData made, or returns null when data is not such a stream. */
	public static byte[] decompressData(byte[] data)
	{
		Inflater inflater = new Inflater();
		try
		{
			inflater.setInput(data);
			ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2 + 64);
			byte[] buffer = new byte[4096];
			while (!inflater.finished())
			{
				int n = inflater.inflate(buffer);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					return null;
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			inflater.end();
		}
	}

	/** The serialized form of an object, or null when it can't be serialized. */
	public static byte[] objectToBytes(Object object)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			return bytes.toByteArray();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/** The object that objectToBytes serialized, or null when the bytes can't be read back. */
	public static Object bytesToObject(byte[] data)
	{
		try
		{
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			try
			{
				return in.readObject();
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** True for an address of the form local-part@domain.tld. */
	public static boolean isValidEmail(String address)
	{
		return address != null && EMAIL.matcher(address.trim()).matches();
	}

	/**
	 * The rectangle moved, and shrunk where needed, to lie inside the usable screen area. Without
	 * a screen it comes back unchanged.
	 */
	public static Rectangle fitRectangleToScreen(Rectangle r)
	{
		Rectangle fit = new Rectangle(r);
		if (GraphicsEnvironment.isHeadless())
			return fit;
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		fit.width = Math.min(fit.width, screen.width);
		fit.height = Math.min(fit.height, screen.height);
		fit.x = Math.max(screen.x, Math.min(fit.x, screen.x + screen.width - fit.width));
		fit.y = Math.max(screen.y, Math.min(fit.y, screen.y + screen.height - fit.height));
		return fit;
	}

	/**
	 * The CRC block of a package: one line "name:crc" (CRC-32 in hex) for each entry of a jar or
	 * zip, in name order, or a single line for any other file.
	 */
	public static String generateCRCPackage(String path) throws IOException
	{
		File file = new File(path);
		List lines = new ArrayList();
		try
		{
			ZipFile zip = new ZipFile(file);
			try
			{
				for (Enumeration e = zip.entries(); e.hasMoreElements();)
				{
					ZipEntry entry = (ZipEntry) e.nextElement();
					if (!entry.isDirectory())
						lines.add(entry.getName() + ":" + Long.toHexString(entry.getCrc()));
				}
			}
			finally
			{
				zip.close();
			}
		}
		catch (ZipException notZip)
		{
			CRC32 crc = new CRC32();
			InputStream in = new FileInputStream(file);
			try
			{
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;)
					crc.update(buffer, 0, n);
			}
			finally
			{
				in.close();
			}
			lines.add(file.getName() + ":" + Long.toHexString(crc.getValue()));
		}
		Collections.sort(lines);
		StringBuffer block = new StringBuffer();
		for (int i = 0; i < lines.size(); i++)
			block.append(lines.get(i)).append('\n');
		return block.toString();
	}
}
