package qnext.external.services.jukebox.common.medialibrary;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.develop.diagnostics.DebugLog.ErrorLevel;
import qnext.external.services.lib.audio.config.AudioFileItem;
import qnext.external.services.lib.audio.tag.AudioTagKeys;
import qnext.external.services.lib.data.resource.file.FileResource;
import qnext.external.services.lib.external.util.FileUtils2;
import qnext.external.services.lib.file.filter.FileCounter;

/**
 * This class is used to analyse audio file scan results. It expects items grouped
 * into groups defined by the constructor and summarises their characteristics.
 */
public class ScanResultAnalyser extends FileCounter 
{
	/**
	 * Inside the constructor and initEntries the parameter named keys hides this field, so there
	 * keys means the group collection.
	 */
	private static final AudioTagKeys keys = AudioTagKeys.getInstance();
	private Map propertyValues;
	private Map entries;
	private long updatedCount;
	private long errorCount;

	/**
	 * Creates a analyser object
	 * @param keys the collection of keys to group file items to. 
	 * @param unique the collection of keys which values will be counted as unique
	 */
	public ScanResultAnalyser(final Collection keys, final Collection unique)
	{
		super();
		initEntries(keys);
		initProperties(unique);
	}
	
	/**
	 * Creates a map for the keys to group too. 
	 * @param keys the collection of keys
	 */
	private void initEntries(final Collection keys)
	{
		final int size = keys.size();
		this.entries = new HashMap(size);
		
		for (final Iterator it = keys.iterator(); it.hasNext();)
		{
			Object key = it.next();
			
			// String group keys are stored lower-cased, so later lookups match only a lower-case
			// key, while other key types are stored as given. Keys equal after lower-casing, such
			// as "mp3" and "MP3", share one tally.
			if (key instanceof String) key = ((String)key).toLowerCase();
			this.entries.put(key, new Tally());			
		}
	}
	
	/**
	 * Creates a map which will group file item properties into collections of 
	 * unique properties
	 */
	private void initProperties(final Collection propertyKeys)
	{
		final int size = propertyKeys.size();
		this.propertyValues = new HashMap(size);
		
		for (final Iterator it = propertyKeys.iterator(); it.hasNext();)
		{
			final Object key = it.next();
			// Each unique-value key starts with an empty set, and a duplicate key keeps a single
			// set.
			this.propertyValues.put(key, new HashSet());			
		}
	}

	/**
	 * Stores the file item and adds it to a group.
	 * @param obj a audio file time
	 */
	@Override
	public void store(Object obj, int state)
	{
		// A null item counts as both a file and an error but adds no group count or size, so it
		// appears in getUnmatchedFiles.
		if (obj == null)
		{
			this.errorCount++;
			this.fileCount++;
		}
		else if (obj instanceof AudioFileItem)
		{
			final AudioFileItem item = (AudioFileItem) obj ;
			analyseAudio(item, state);
		}
		else if (obj instanceof FileResource)
		{
			// A FileResource that is not an AudioFileItem is only counted and grouped by
			// extension; no state or property values are recorded.
			analyseRecord((FileResource)obj);
		}
		else if (!(obj instanceof File))
		{
			final String msg = "Analysing item in KJBScanResultAnalyser with wrong type: " + obj;
			DebugLog.log(msg, ErrorLevel.WARN, true);
		}
	}

	/**
	 * Adds na item to a existing group, in this fashion all items can be analyzed by 
	 * characteristics defined in the groups. These groups can be matched against a 
	 * characteristic and counted if necessary.
	 * @param key the group name
	 * @param lenght the item ength
	 */
	private void addToEntry(Object key, long lenght)
	{
		// A null key, or one not among the groups, is dropped here. The caller has already counted
		// the file and its size, so it is reported as unmatched.
		if (key != null)
		{
			// check if the key is one of the groups
			Tally tally = (Tally) this.entries.get(key);

			if (tally != null)
			{
				tally.count++;
				tally.size += lenght;
			}
		}
	}

	/**
	 * Adds a file resource item to the group of its file extension,
	 * directories are counted as folders.
	 * @param rec the file sourece item
	 */
	private void analyseRecord(final FileResource rec)
	{
		// Directories only raise folderCount, and their size never reaches totalSize.
		if (false == rec.isDirectory())
		{
			this.fileCount++;
			final long size = rec.getSize();
			this.totalSize += size;
			final String ext = FileUtils2.getExtension((String)rec.get(keys.nameKey));
	
			this.addToEntry(ext, size);
		}
		else this.folderCount++;
	}
	
	/**
	 * Adds a audio file items to groups and extract mande of their characteristics
	 * and store them in collations and for matching with groups defined in the constructor
	 * doing so allows items to be collated into like items.
	 * @param a item to store in the group
	 * @param state the scan state of the item
	 */
	private void analyseAudio(final AudioFileItem a, int state)
	{
		// A directory goes through analyseRecord and is counted as a folder. A file in state 4
		// counts as a file and an error but gets no size, group or property values, so it lands in
		// getUnmatchedFiles: 10 files, 2 of them in state 4 and 8 grouped, give 2 unmatched.
		if (a.isDirectory())
		{
			// count the directory 
			this.analyseRecord(a);
		}
		else
		{
			// count the file
			this.fileCount++;
			
			// state 4 counts as an error, every state but 1 as an update
			if (state == 4) this.errorCount++;
			else
			{
				if (state != 1) this.updatedCount++;
				
				// check all the instances
				for (final Iterator it = this.propertyValues.keySet().iterator(); it.hasNext();)
				{
					final Object key = it.next();
					
					// add unique values to collection sets
					this.addProperty(a, key);
				}

				// add sizez
				final long size = a.getSize();
				this.totalSize += size;
				this.addToEntry(FileUtils2.getExtension((String) a.get(keys.nameKey)), size);
			}	
		}
	}
	
	/**
	 * Extracts properties defined in the cosntructor and adds them to collations recording
	 * each unique instance of the property ignoring case
	 * @param a the audio file item paramater to gather the property from
	 * @param propertyKey the properties to count
	 */
	private void addProperty(final AudioFileItem a, final Object propertyKey)
	{
		// get the collection for checking for uniqueness
		final Set values = (Set) this.propertyValues.get(propertyKey);

		// check if the collection exists
		if (values != null)
		{
			// A missing property value is added as null and counts as one unique value. String
			// values are lower-cased, so "Rock" and "rock" count once.
			Object v = a.get(propertyKey);
			
			if (v instanceof String) v = ((String)v).toLowerCase();
			values.add(v);
		}
	}

	public long getErrorCount()
	{
		return this.errorCount;
	}

	public long getUpdatedCount()
	{
		return this.updatedCount;
	}
	
	/**
	 * Gets an iterator for the keys defined in the cunstructor
	 * @return a collection containing the keys
	 */
	public Iterator iterateEntries()
	{
		return this.entries.keySet().iterator();
	}
	
	/**
	 * Gets an iteartor containing the collations of unique properties
	 * @return a collection of the unique property collections
	 */
	public Iterator iterateProperties()
	{
		return this.propertyValues.keySet().iterator();
	}
	
	/**
	 * Gets the count of the number of unique properties for a particular destination key
	 * @param propertyKey the property to get the count for. This is defined in the
	 * constructor
	 * @return the number of unqiue objects that had value:key
	 */
	public long countProperty(final Object propertyKey)
	{
		long result = 0;
		final Set unique = (Set) this.propertyValues.get(propertyKey);
		
		// A key not given to the constructor yields 0 instead of failing.
		if (unique != null) result = unique.size();
		
		return result;
	}
	
	/**
	 * Byte counts for name.extension:key
	 * @param key
	 * @return the size of all files whose extension id get
	 */
	public long getEntrySize(Object key) 
	{
		// The key must be a group key as stored, lower-case for strings; any other key has no
		// tally and this dereference throws a NullPointerException.
		Tally tally = (Tally) this.entries.get(key);
		return tally.size;
	}
	
	/**
	 * Returns entries counts for name.extension:key
	 * @param key
	 * @return the number of files with the extension get
	 */
	public long getEntryCount(Object key)
	{
		// Same precondition as getEntrySize: only a stored group key has a tally.
		Tally tally = (Tally) this.entries.get(key);
		return tally.count;
	}
	
	/**
	 * This method indicates the intersection of entries counted matched against 
	 * the KeyField present in the constructor these would be files that had a
	 * extension not specified in any of the groups.
	 * @return a count of file items who's characteristics were not matched to
	 * any of the groups defined in the constructor
	 */
	public long getUnmatchedFiles()
	{
		long left = this.fileCount;
		
		// With no files counted the groups are not consulted and 0 is returned.
		if (left <= 0) 	return 0;
		
		for (final Iterator it = this.entries.values().iterator(); it.hasNext();)
		{
			final Tally tally = (Tally) it.next();
			// A tally count only rises together with fileCount, so the result is not negative: 12
			// files, with 7 mp3 and 3 ogg, leave 2.
			left -= tally.count;
		}
		
		return left;
	}
	
	/**
	 * This method returns the paramaterized size of files items that did 
	 * not match any of the names in the entries map passed to the constructor
	 * @return the intersection of entries counted matched against the KeyField
	 * present in the constructor these would be files that had a extension not
	 * specified in any of the groups.
	 */
	public long getUnmatchedSize()
	{
		long left = this.totalSize;
		
		if (left <= 0) return 0;
		
		// Same subtraction in bytes: a totalSize of 5000 with grouped sizes of 3000 and 1500
		// leaves 500.
		for (final Iterator it = this.entries.values().iterator(); it.hasNext();)
		{
			final Tally tally = (Tally) it.next();
			left -= tally.size;
		}
		
		return left;
	}

	/**
	 * A Match is when the item matched one of the entries passed to the constructor,
	 * this just returnd thr inverse of getUnmatchedFiles()
	 * @return the number of audio files matched to one of the entries. 
	 */
	public long getMatchedFiles()
	{
		return this.getFileCount() - this.getUnmatchedFiles();
	}
	
	/**
	 * This method writes the collations of all well analysed audio files to String
	 */
	@Override
	public String toString()
	{
		final StringBuffer sb = new StringBuffer();
		// The item total adds files and folders, so 12 files and 3 folders print 15.
		sb.append("Snanned: ").append(this.fileCount + this.folderCount).append(" items");
		sb.append("\n\t").append(this.fileCount).append(" files");
		sb.append("\n\t").append(this.folderCount).append(" folders");
		
		sb.append("\nFound: ").append(this.getMatchedFiles()).append(" files");
		
		for (Iterator it = this.entries.keySet().iterator(); it.hasNext();)
		{
			Object key = it.next();	
			// Despite its name, size holds the group's file count.
			long size = this.getEntryCount(key);
			sb.append("\n\t").append(size).append(' ').append(key).append(" files");
		}
		
		sb.append("\nUpdated: ").append(this.updatedCount).append(" songs");
		sb.append("\nErrors: ").append(this.errorCount).append(" files");
		
		sb.append("\nPropertys: ");
		
		for (Iterator it = this.propertyValues.keySet().iterator(); it.hasNext();)
		{
			Object key = it.next();
			long size = this.countProperty(key);
			sb.append("\n\t").append(size).append(' ').append(key);
		}
		
		return sb.toString();
	}
	
	/**
	 * private class for collations
	 */
	private static class Tally
	{
		/**
		 * Per-group totals: count is the number of files and size their summed bytes.
		 */
		long count;
		long size;
		Tally()
		{
			this.count = 0;
			this.size  = 0;
		}
	}
}
