package qnext.external.services.checkers.board;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.StringTokenizer;

/**
 * Account file held as up to 100 newline-terminated rows at directory + FILE_NAME, with three
 * PlayerStats views over the same rows.
 */
public class AccountStore
{
	public static final int MAX_ENTRIES = 100;
	/**
	 * The file is read in blocks of this many bytes.
	 */
	public static final int MAX_FILE_SIZE = MAX_ENTRIES * 10;
	public static final String FILE_NAME = "profile_services.dat";
	public static final String NEWLINE = "\n";

	public String[] entries;

	public String directory = null;
	PlayerStats totals = null;
	PlayerStats snapshot = null;
	PlayerStats delta = null;

	/**
	*    * @param           subDirectory the directory holding the account file
	*	* @exception 	none
	******************************************************/
	public AccountStore(String subDirectory)
	{
		// locate the current directory for any config file storage
		directory = subDirectory;

		// make space for the account table, each entry is a string
		entries = new String[MAX_ENTRIES];
		for(int i=0; i<MAX_ENTRIES; i++)
		{
			entries[i] = null;
		}

		// make the places to store session values
		totals = new PlayerStats(this);
		snapshot = new PlayerStats(this);
		delta = new PlayerStats(this);

		// set the values from the file
		readFile();
		// readFile must run first so load finds existing rows. Otherwise load adds them with
		// defaults.
		totals.load();

		// set the snapshot values from the file
		snapshot.load();

		// set the delta values from the file
		delta.load();
	}

	/**
	*    * @param           none
	*    * @return  true if the file was read
	*	* @exception 	none
	******************************************************/
	public boolean readFile()
	{
		FileInputStream fromFile = null;
		try
		{
			byte[] fileData = new byte[MAX_FILE_SIZE];
			ByteArrayOutputStream content = new ByteArrayOutputStream();

			// The path is a plain concatenation, so directory needs its own trailing separator.
			fromFile = new FileInputStream(directory+FILE_NAME);
			int nInputBytes;
			while ((nInputBytes = fromFile.read(fileData)) > 0)
				content.write(fileData, 0, nInputBytes);

			if (content.size() == 0)
				return false;

			// convert the string of bytes to a string
			String accountString = content.toString();

			// read each line
			StringTokenizer st = new StringTokenizer(accountString, NEWLINE);
			String oneLine;
			int i = 0;

			// Blank lines are skipped. Each kept row gets its newline back so save can write it
			// unchanged. More than 100 rows throws, the method returns false, and rows already
			// read are kept.
			while (st.hasMoreTokens())
			{
				oneLine = st.nextToken().toString();

				if (oneLine.length() != 0)
				{
					entries[i] = oneLine + NEWLINE;
					i++;
				}
			}
		}

		catch(Exception ex)
		{
			return false;
		}

		finally
		{
			try
			{
				if (fromFile != null)
					fromFile.close();
			}
			catch(Exception ex)
			{
			}
		}

		return true;
	}

	/**
	*    * @param           none
	*    * @return  void
	*	* @exception 	none
	******************************************************/
	public void merge()
	{
		// Delta gets snapshot minus totals. The file is then reread, so totals start from what is
		// on disk before the delta is added and written back into entries.
		delta.computeDelta(totals, snapshot);

		readFile();
		totals.load();

		totals.add(delta);
		totals.save();
	}

	/**
	*    * @param           none
	*    * @return  true if the file was written
	*	* @exception 	none
	******************************************************/
	public boolean save()
	{
		// Merge runs first, so the file gets merged totals. Writing stops at the first null row.
		merge();

		try
		{
			FileOutputStream toFile = new FileOutputStream(directory+FILE_NAME);

			try
			{
				int i=0;
				while(i<MAX_ENTRIES && entries[i] != null)
				{
					toFile.write(entries[i].getBytes());
					i++;
				}
			}
			finally
			{
				toFile.close();
			}
		}

		catch(Exception ex)
		{
			return false;
		}

		return true;
	}
}
