package qnext.client.update;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * <B>UpdateFile</B> represents an entry that describes a
 * file for which an update is available.
 * 
 */
public class UpdateFile {

	// file attributes
	private String name;
	private long size;
	private Version source;
	private String url;
	private String forced;	

	// additional/flexible attribute list
	private Hashtable attributes=null;
	
	/**
	 * Construct a new file entry with all relevant information.
	 * @param name filename
	 * @param size file size
	 * @param version version string
	 * @param url URL
	 * @param forced true if download/update is required, optionally followed by
	 *        semicolon-delimited Name=Value attributes
	 */
	public UpdateFile(String name, long size, String version, String url, String forced) {
		this.name    = name;
		this.size    = size;
		this.source  = new Version(version); 
		this.url     = url;		
		this.forced  = forced;
		
		// parse semicolon-delimited entries
		try {
			// Empty tokens are skipped, so the first non-empty token becomes the forced flag even
			// if the string starts with ';'. For example, "true;Ignore-Size=true" gives forced
			// "true" and the attribute Ignore-Size -> "true". A null string leaves forced null.
			StringTokenizer tokenizer = new StringTokenizer(forced,";");				
			if (tokenizer.countTokens()>0) {
				this.forced = tokenizer.nextToken();
				
				// handle name-value parameters in the form [Attribute-Name]=[Value]
				while (tokenizer.hasMoreTokens()) {					
					String entry = tokenizer.nextToken();
					int i=entry.indexOf("=");
					// Entries with no '=' or with an empty name ("=x") are dropped. Names are
					// trimmed, values are kept as given, and a repeated name keeps its last value.
					if (i>0) {
						String p=entry.substring(0,i).trim();
						String v=entry.substring(i+1);
						
						// create attribute list
						if (attributes==null)
							attributes=new Hashtable();
						attributes.put(p,v);	
					}
				}			
				
			}
		} catch (Exception e) {
			// ignore any parse error
		}
	}
	
	/**
	 * Return the updatefile attribute given (by name), if any.
	 * @param attribute the name string of the attribute desired
	 * @return the value of the attribute, if defined; null otherwise
	 */
	public String getAttribute(String attribute) {
		// The table exists only when at least one attribute was parsed.
		if (attributes==null)
			return null;
		return (String) attributes.get(attribute);
	}
	
	/**
	 * Return true only if the size parameter is supposed to be <br>
	 * ignored during comparisons
	 * @return true if size is ignored during version comparison
	 */
	public boolean isIgnoreSize() {
		String a=getAttribute("Ignore-Size");
		if (a!=null)
			return a.equalsIgnoreCase("true");
		else
			return false;
	}
	
	/**
	 * Returns true if this entry is newer than the given one, either <br>
	 * due to a newer version, or due to a size change.
	 * @param current the so-far current UpdateFile entry
	 * @return true if this entry is newer than the current (prior) entry
	 */
	public boolean isNewerThan(UpdateFile current) {		
		if (current==null)
			return true;		
		if (current.source.compareTo(source)>0)
			return true;
		else if (current.source.compareTo(source)<0)
			return false;
		else {
			// Sizes are compared only when the versions are equal. An Ignore-Size flag on either
			// entry turns that check off, so only a version difference can then make this entry
			// newer.
			boolean ignoreSize=(isIgnoreSize() || current.isIgnoreSize());
			if (!ignoreSize && size!=current.size)
				return true;
			else
				return false;
		}
	}
	
	/**
	 * Get the filename of this UpdateFile entry.
	 * @return the filename of this entry
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Get the size of this UpdateFile entry.
	 * @return the size of this entry
	 */
	public long getSize() {
		return size;
	}
	
	/**
	 * Get the URL of this UpdateFile entry.
	 * @return the URL of this entry
	 */
	public String getUrl() {
		return url;
	}	
	
	/**
	 * Return true if this UpdateFile has a URL
	 * @return true if this entry has a URL
	 */
	public boolean hasUrl() {
		return (url!=null);
	}
	
	/**
	 * Get the version of this UpdateFile entry.
	 * @return the version of this entry
	 */
	public Version getSource() {
		return source;
	}
	
	/**
	 * Return true if this update file entry is forced, i.e. <br>
	 * an update is mandatory.
	 * @return true if this entry is forced
	 */
	public boolean isForced() {
		// Any value other than "true" (case-insensitive) counts as not forced.
		if (forced==null)
			return false;
		else
			return forced.equalsIgnoreCase("true");
	}

}
