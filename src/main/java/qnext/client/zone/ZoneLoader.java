package qnext.client.zone;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * Class loading for the clients of a zone that are not installed here: their classes and
 * resources come as the bytes of the client's jar.
 */
public class ZoneLoader
{
	private ZoneLoader()
	{
	}

	/**
	 * Defines the classes of one client jar held in memory; what the jar lacks comes from the
	 * parent loader.
	 */
	public static class ExternalClassLoader extends ClassLoader
	{
		private Hashtable entries = new Hashtable();

		public ExternalClassLoader(byte[] jar, ClassLoader parent) throws IOException
		{
			super(parent);
			JarInputStream in = new JarInputStream(new ByteArrayInputStream(jar));
			byte[] buffer = new byte[8192];
			for (JarEntry entry = in.getNextJarEntry(); entry != null; entry = in.getNextJarEntry())
			{
				if (entry.isDirectory())
					continue;
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				for (int n = in.read(buffer); n > 0; n = in.read(buffer))
					data.write(buffer, 0, n);
				entries.put(entry.getName(), data.toByteArray());
			}
			in.close();
		}

		protected Class findClass(String name) throws ClassNotFoundException
		{
			byte[] data = (byte[])entries.get(name.replace('.', '/') + ".class");
			if (data == null)
				throw new ClassNotFoundException(name);
			return defineClass(name, data, 0, data.length);
		}

		/**
		 * The bytes of a resource of the jar; the name is relative to the jar's root.
		 */
		public byte[] loadResource(String name) throws IOException
		{
			byte[] data = (byte[])entries.get(name.startsWith("/") ? name.substring(1) : name);
			if (data == null)
				throw new FileNotFoundException(name);
			return data;
		}

		public InputStream getResourceAsStream(String name)
		{
			try
			{
				return new ByteArrayInputStream(loadResource(name));
			}
			catch (IOException e)
			{
				return super.getResourceAsStream(name);
			}
		}
	}
}
