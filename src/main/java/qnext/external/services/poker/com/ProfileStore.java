package qnext.external.services.poker.com;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.StringTokenizer;

/**
 * Keeps the non-empty lines of profile_services.dat (in the given directory) as an
 * array of Strings, each ending with a line separator.
 */
public class ProfileStore {

	public static final int BUFFER_SIZE = 1000;

	public static final String LINE_SEPARATOR = "\n";

	public static final String PROFILE_FILE = "profile_services.dat";

	public static final int MAX_PROFILES = 100;
	public String[] profiles;

	PlayerStats totals = null;
	PlayerStats snapshot = null;
	PlayerStats delta = null;
	String directory = null;

	public ProfileStore(String directory) {
		this.directory = directory;
		profiles = new String[MAX_PROFILES];
		for (int i = 0; i < MAX_PROFILES; i++)
			profiles[i] = null;

		totals = new PlayerStats(this);
		snapshot = new PlayerStats(this);
		delta = new PlayerStats(this);

		loadProfiles();

		totals.load();
		snapshot.load();
		delta.load();
	}

	public boolean loadProfiles() {

		try
		{

			// Read the whole profile file, BUFFER_SIZE bytes at a time.

			byte[] byteArray = new byte[BUFFER_SIZE];
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			// The path is directory plus file name with no separator added, so directory must end
			// with one.
			FileInputStream input = new FileInputStream(directory + PROFILE_FILE);
			try
			{
				int n;
				while ((n = input.read(byteArray)) > 0) content.write(byteArray, 0, n);
			}
			finally
			{
				input.close();
			}
			int nbytes = content.size();

			if (nbytes <= 0) return false;    // return if EOF
			String data = content.toString();

			int i = 0;
			StringTokenizer tokens = new StringTokenizer(data, LINE_SEPARATOR);
			while (tokens.hasMoreTokens())
			{
				String token = tokens.nextToken().toString();

				if (token.length() == 0) continue;      // skip blank lines
				profiles[i++] = token + LINE_SEPARATOR;      // append a line separator
			}

			return true;

		}
		catch (Exception e)
		{
			return false;
		}
	}

	public void syncSections() {

		// Reload the store, then merge delta (computed from totals and snapshot) into totals.

		delta.computeDelta(totals, snapshot);

		loadProfiles();                // reload the profile store
		totals.load();
		totals.accumulate(delta);
		totals.save();
	}

	public boolean saveProfiles() {

		// syncSections reloads the file into profiles before the loop below writes it back.
		syncSections();           // sync the internal sections

		try
		{
			FileOutputStream output = new FileOutputStream(directory + PROFILE_FILE);
			try
			{
				for (int i = 0; i < MAX_PROFILES; i++)
				{
					// Writing stops at the first null, so any entries after a gap are not saved.
					if (profiles[i] == null) break;     // stop at the first empty slot
					output.write(profiles[i].getBytes());
				}
			}
			finally
			{
				output.close();
			}
			return true;

		}
		catch (Exception e)
		{
			return false;
		}
	}
}
