package qnext.external.services.poker.com;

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

	PlayerStats sectionA = null;
	PlayerStats sectionB = null;
	PlayerStats sectionC = null;
	String directory = null;

	public ProfileStore(String directory) {
		this.directory = directory;
		profiles = new String[MAX_PROFILES];
		for (int i = 0; i < MAX_PROFILES; i++)
			profiles[i] = null;

		sectionA = new PlayerStats(this);
		sectionB = new PlayerStats(this);
		sectionC = new PlayerStats(this);

		loadProfiles();

		sectionA.load();
		sectionB.load();
		sectionC.load();
	}

	public boolean loadProfiles() {

		try
		{

			// Read up to BUFFER_SIZE bytes of the profile file.

			byte[] byteArray = new byte[BUFFER_SIZE];
			// The path is directory plus file name with no separator added, so directory must end
			// with one.
			int nbytes = new FileInputStream(directory + PROFILE_FILE).read(byteArray);

			if (nbytes < 0) return false;    // return if EOF
			// This drops the final byte read: for "a\nb\n" (4 bytes) data becomes "a\nb".
			String data = new String(byteArray).substring(0, nbytes-1);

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

		// Reload the store, then merge sectionC (computed from sectionA and sectionB) into sectionA.

		sectionC.computeDelta(sectionA, sectionB);

		loadProfiles();                // reload the profile store
		sectionA.load();
		sectionA.accumulate(sectionC);
		sectionA.save();
	}

	public boolean saveProfiles() {

		// syncSections reloads the file into profiles before the loop below writes it back.
		syncSections();           // sync the internal sections

		try
		{
			FileOutputStream output = new FileOutputStream(directory + PROFILE_FILE);

			for (int i = 0; i < MAX_PROFILES; i++)
			{
				// Writing stops at the first null, so any entries after a gap are not saved.
				if (profiles[i] == null) break;     // stop at the first empty slot
				output.write(profiles[i].getBytes(), 0, profiles[i].length());
			}

			output.close();
			return true;

		}
		catch (Exception e)
		{
			return false;
		}
	}
}
