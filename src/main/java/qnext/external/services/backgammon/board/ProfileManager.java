/*
 * Keeps the profile file as an array of up to 100 text lines, read from and written back to
 * profile_services.dat in the given directory, alongside three PlayerStats built over this
 * manager. The constructor reads the file before loading those stats, and save first merges the
 * statistics against a freshly re-read file before writing the lines back.
 */
package qnext.external.services.backgammon.board;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.StringTokenizer;

public class ProfileManager 
{

	public String lines[];
	String directory;
	public static final int BUFFER_SIZE = 1000;
	public static final String LINE_SEPARATOR = "\n";
	public static final String PROFILE_FILE = "profile_services.dat";
	public static final int MAX_PROFILE_LINES = 100;
	PlayerStats totals = null;
	PlayerStats snapshot = null;
	PlayerStats delta = null;
	
	public ProfileManager(String dir)
	{
		// The directory is joined to the file name with no separator added, so it must end with
		// one.
		directory = dir;
		lines = new String[MAX_PROFILE_LINES];
		for (int i = 0; i < MAX_PROFILE_LINES; i++)
			lines[i] = null;
		totals = new PlayerStats(this);
		snapshot = new PlayerStats(this);
		delta = new PlayerStats(this);
		load();
		totals.load();
		snapshot.load();
		delta.load();
	}
	
	/**
	 * Reads the whole file, BUFFER_SIZE bytes at a time. Empty lines are skipped, and each kept
	 * line gets "\n" back so save can write it unchanged. Slots past the lines read keep earlier
	 * contents.
	 */
	public boolean load()
	{
		FileInputStream fis = null;
		try 
		{
			byte buffer[] = new byte[BUFFER_SIZE];
			fis = new FileInputStream(new StringBuffer().append(directory).append(PROFILE_FILE).toString());
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			int i;
			while ((i = fis.read(buffer)) > 0)
				content.write(buffer, 0, i);
			// An empty file reports failure. More than 100 non-empty lines throw inside the try,
			// which leaves the first 100 stored and returns false.
			if (content.size() == 0)
				return false;
			String st = content.toString();
			StringTokenizer stt;
			String temp; 
			int count = 0;
			stt = new StringTokenizer(st, LINE_SEPARATOR);
			while (stt.hasMoreTokens()) 
			{
				temp = stt.nextToken().toString();
				if (temp.length() == 0)
					continue;
				lines[count++] = new StringBuffer().append(temp).append(LINE_SEPARATOR).toString();
			}
		} 
		catch (Exception exc) 
		{
			return false;
		}
		finally
		{
			try
			{
				if (fis != null)
					fis.close();
			}
			catch (Exception e)
			{
			}
		}
		return true;	
	}
	
	public void merge()
	{
		delta.setDifference(totals, snapshot);
		load();
		totals.load();
		totals.add(delta);
		totals.save();
	}
	
	public boolean save()
	{
		merge();
		
    try 
    {
			FileOutputStream fos = new FileOutputStream(new StringBuffer().append(directory).append(PROFILE_FILE).toString());
			try
			{
				String st;
				int i;
				// Lines are written up to the first null slot, so any entries after a gap are not
				// saved.
				for (i = 0; i < MAX_PROFILE_LINES; i++)
				{
					st = lines[i];
					if (st == null)
						break;
					fos.write(st.getBytes());
				}
			}
			finally
			{
				fos.close();
			}
    }
    catch (Exception exc) 
    {
			return false;
    }
    
		return true;
	}
}
