/*
 * Process-wide store of PeerDescription objects keyed by uid, held in a static Hashtable. Once a
 * CacheManager is set, each description is also written to it as serialized bytes under
 * "PeerDescription: " plus the uid. Reads try memory first and, on a miss, deserialize from the
 * cache manager without putting the result back in memory. A description's hash is the CRC32 of
 * its serialized form.
 */
package qnext.gui.contacts;

import com.zalrelix.cache.CacheManager;
import com.zalrelix.utility.Toolbox;

import java.util.Hashtable;
import java.util.zip.CRC32;

import javax.swing.ImageIcon;

public final class PeerDescriptionCache
{	
	private static Hashtable descriptionCache = new Hashtable();
	private static CacheManager cacheManager = null;
	
	/**
	 * Only the first non-null manager takes effect, and later calls are ignored.
	 */
	public static void setCacheManager(CacheManager cacheManager)
	{
		if (PeerDescriptionCache.cacheManager == null)
			PeerDescriptionCache.cacheManager = cacheManager;
	}
	
	private static String cacheKey(int uid)
	{
		return "PeerDescription: " + uid;
	}
	
	public static long getDescriptionHash(int uid)
	{
		return hashDescription(getDescription(uid));		
	}
	
	public static long hashDescription(PeerDescription pd)
	{
		// 0 is returned both for null and when serializing or hashing throws, so a hash of 0 does
		// not tell those cases apart.
		if (pd == null)
			return 0;
		try {
			CRC32 crc = new CRC32();
			crc.update(Toolbox.objectToBytes(pd));
			return crc.getValue();
		}
		catch (Throwable t) {
			return 0;
		}
	}
	
	public static void putDescription(int uid, PeerDescription desc)
	{
		descriptionCache.put(new Integer(uid), desc);
		if (cacheManager != null)
		{
			cacheManager.putAsset(cacheKey(uid), Toolbox.objectToBytes(desc), -1L);
		}
	}
	
	public static PeerDescription getDescription(int uid)
	{
		PeerDescription desc =
			(PeerDescription) descriptionCache.get(new Integer(uid));
		if ((desc == null) && (cacheManager != null))
		{			
			byte[] data = cacheManager.getAsset(cacheKey(uid));
			if (data != null)
				desc = (PeerDescription) Toolbox.bytesToObject(data);
		}
		return desc;
	}
	
	/**
	 * Removes only the in-memory entry and leaves the cache manager untouched, so getDescription
	 * may still load a stored copy.
	 */
	public static void removeDescription(int uid)
	{
		descriptionCache.remove(new Integer(uid));
	}
	
	public static void setAvatar(int uid, ImageIcon avatar)
	{
		// Read, change, write back: the avatar is set on the existing description, or on a new one
		// when none is found, and the result is then stored in both places.
		PeerDescription desc = getDescription(uid);
		if (desc == null)
			desc = new PeerDescription();
		desc.avatar = avatar;
		putDescription(uid, desc);
	}
	
	public static PeerDescription copyDescription(PeerDescription source)
	{
		// The five fields are copied by reference, so the copy shares the source's avatar
		// ImageIcon and string objects.
		PeerDescription copy = new PeerDescription();
		copy.avatar = source.avatar;
		copy.name = source.name;
		copy.email = source.email;
		copy.phone = source.phone;
		copy.ignoreAvatar = source.ignoreAvatar;
		return copy;
	}
}
