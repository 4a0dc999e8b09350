/*
 * Keeps the lines of the profile file in profiles, plus three PlayerProfile objects fed from that
 * array. The constructor loads the file before the profiles read from the store. save first
 * merges, re-reading the file and adding the difference between totals and snapshot to the
 * reloaded totals, then rewrites each line up to the first null.
 */
package qnext.external.services.chess.render;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.StringTokenizer;

public class ProfileStore
{
	public static final int MAX_FILE_SIZE = 1000;

	public static final String NEWLINE = "\n";

	public static final String FILE_NAME = "profile_services.dat";

	public static final int MAX_PROFILES = 100;

	/**
	 * One file line per entry, each ending in NEWLINE so save can write it back unchanged; a null
	 * ends the list.
	 */
	public String[] profiles;

	String directory = null;

	PlayerProfile totals = null;

	PlayerProfile snapshot = null;

	PlayerProfile delta = null;

	public ProfileStore(String path)
	{
		directory = path;

		profiles = new String[MAX_PROFILES];
		for ( int n = 0; n < MAX_PROFILES; n++ )
		{
			profiles[n] = null;
		}

		totals = new PlayerProfile(this);
		snapshot = new PlayerProfile(this);
		delta = new PlayerProfile(this);

		// load must come before the three loadFromStore calls, which read from profiles.
		load();

		totals.loadFromStore();
		snapshot.loadFromStore();
		delta.loadFromStore();
	}

	/**
	 * Reads the whole file, MAX_FILE_SIZE bytes at a time, and skips blank lines. Any exception
	 * returns false.
	 */
	public boolean load()
	{
		FileInputStream fis = null;
		try
		{
			byte[] bytes = new byte[MAX_FILE_SIZE];
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			fis = new FileInputStream(directory + FILE_NAME);
			int byteCount;
			while ( ( byteCount = fis.read(bytes) ) > 0 )
			{
				content.write(bytes, 0, byteCount);
			}
			// An empty file counts as a failed load.
			if ( content.size() > 0 )
			{
				String contents = content.toString();
				StringTokenizer st = new StringTokenizer(contents, NEWLINE);
				int idx = 0;
				while ( st.hasMoreTokens() )
				{
					String line = st.nextToken().toString();
					if ( line.length() == 0 )
					{
						continue;
					}
					profiles[idx] = line + NEWLINE;
					idx++;
				}
			}
			else
			{
				return false;
			}
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			if ( fis != null )
			{
				try
				{
					fis.close();
				}
				catch (Exception ignored)
				{
				}
			}
		}
	}

	/**
	 * The difference is taken from the in-memory profiles before load() re-reads the file. The
	 * reloaded totals then gets that difference added back and is saved to the store.
	 */
	public void merge()
	{
		delta.setDifference(totals, snapshot);
		load();
		totals.loadFromStore();
		totals.add(delta);
		totals.saveToStore();
	}

	public boolean save()
	{
		merge();
		
		try
		{
			String fileName = directory + FILE_NAME;
			FileOutputStream fis = new FileOutputStream(fileName);

			try
			{
				// Writing stops at the first null, which is why load packs lines from index 0.
				for ( int n = 0; ( n < MAX_PROFILES && profiles[n] != null ); n++ )
				{
					byte[] bytes = profiles[n].getBytes();
					fis.write(bytes, 0, bytes.length);
				}
			}
			finally
			{
				fis.close();
			}
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
