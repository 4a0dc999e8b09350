/*
 * Collects the names of search matches into a cache file, then rewrites that file in sorted order
 * so the list can be read back later. A search drives it through the SearchVisitor calls: begin
 * truncates the file, each onMatch appends one name, and end reads every entry into a TreeSet
 * ordered by ContentComparator and writes the set back out. readAllInto later streams the stored
 * entries into a caller's buffer, one per line. All phases share the single accessFile field, and
 * the cancelled flag or a free-memory floor from ResourceManager can stop the reads early.
 */
package qnext.external.services.file.common.data.store;

import com.zalrelix.cache.CacheManager;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.TreeSet;

import qnext.external.services.util.log.Logger;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.services.api.CommonAPI;

public class CachedFileStore implements SearchVisitor {

	private PermissionManager permissions ;
	public static final char NEWLINE = '\n';

	private TreeSet sortedItems;

	/**
	 * Set by cancel and never cleared, so after one cancellation every later end or readAllInto
	 * call on this instance stops at its first check.
	 */
	private boolean cancelled = false;

	private RandomAccessFile accessFile;
	private CommonAPI api;
	private String assetName;

	/**
	 * Characters read between free-memory checks; with 50-character names the check runs after 201
	 * entries (201 × 50 = 10050 > 10000).
	 */
	private static final int MEMORY_CHECK_INTERVAL = 10000;

	private long cacheId;

	public CachedFileStore(PermissionManager permissions, CommonAPI api, String assetName, long cacheId) {
		this.api = api;
		this.permissions = permissions;
		this.assetName = assetName;
		this.cacheId = cacheId;
	}

	/**
	 * Returns null if no file is resolved or it cannot be opened. When the resolved file does not
	 * exist and reset is true, the asset is removed and resolved once more, and that second file
	 * is opened without an existence check; mode "rw" creates a missing file, while "r" throws
	 * FileNotFoundException, which is logged here.
	 */
	private RandomAccessFile openCacheFile(String mode, boolean reset) {
		
		final CacheManager cacheMgr = this.api.getCacheManager();
		
		File item = cacheMgr.resolveAsset(this.assetName, reset, this.cacheId);
		
		if (null != item) {

			if (false==item.exists())
			{
				Logger.log("FSS File cache item does not exist: "+item,Logger.LogLevel.WARNING,false);
				item = null;

				if (true == reset) {
					
					cacheMgr.removeAsset(this.assetName);
					item = cacheMgr.resolveAsset(this.assetName, true, this.cacheId);
					
				}
				
				
			}
			
		}
		
		RandomAccessFile rFile = null;
		
		try {

			if (null != item) {
				
				rFile = new RandomAccessFile(item,mode);
				
			}
		}
		catch (FileNotFoundException fnf) {

			Logger.logWarning(fnf.toString());

		}

		return rFile;
	}

	/**
	 * Each name is a writeUTF record (two-byte length plus modified UTF-8), the format end and
	 * readAllInto read back; nothing is written if begin could not open the file.
	 */
	public void onMatch(VirtualPath2 path, KFSResource node) {

		if (null != this.accessFile) {
			try {
				this.accessFile.writeUTF(node.getName());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public boolean shouldDescend(VirtualPath2 path) {
		return true;
	}

	/**
	 * Returns -1 when the BROWSE permission check on the path succeeds and 7 otherwise.
	 */
	public int checkPath(VirtualPath2 path) {

		if (this.permissions.check(OperationType.BROWSE, path, null).isSucceed()) {
			return -1;
		} else {
			return 7;
		}

	}

	/**
	 * Must run before any onMatch: opens with reset and truncates, so each search starts from an
	 * empty list.
	 */
	public void begin() {

		this.accessFile = this.openCacheFile("rw", true);

		if (null != this.accessFile) {

			try {
				this.accessFile.setLength(0);
			} catch (IOException e) {

				Logger.logWarning(e.toString());

			}

		}

	}

	private void closeFile() {

		try {
			if (null != this.accessFile) {
				this.accessFile.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void end() {

		this.closeFile();

		this.accessFile = this.openCacheFile("r", true);

		if (null != this.accessFile) {

			// A TreeSet keeps one entry per value its comparator deems equal, so duplicate names
			// collapse here.
			this.sortedItems = new TreeSet(new ContentComparator(this.api));

			String item = null;
			boolean finished = false;
			
			int toRed = 0;
			
			while (finished == false) {

				if (this.isCancelled()) {

					this.closeFile();
					return;

				}

				try {

					item = this.accessFile.readUTF();
					toRed+=item.length();
					
				} catch (EOFException eof) {

					finished = true;

				} catch (IOException e) {
					e.printStackTrace();
					finished = true;
				}

				// On low memory the method returns before the rewrite, leaving the file as written
				// during the search, unsorted.
				if (toRed > CachedFileStore.MEMORY_CHECK_INTERVAL) {
					
					double free=CollectionUtil.freeMemory();
					if (ResourceManager.minMemory > free) {

						Logger.logWarning("NOT ENOUGH MEMORY: minimum memory: "+ResourceManager.minMemory+" / free memory: "+free);

						this.closeFile();
						return;
					} else
						toRed=0;
					 
				}

				if (finished == false) {
					this.sortedItems.add(item);
				}

			}

			this.closeFile();

			// Reading used mode "r", so the file is reopened with "rw" and truncated before the
			// sorted entries replace the old ones.
			this.accessFile = this.openCacheFile("rw", true); // we must clear and write again the list with RW access!

			if (null != this.accessFile) {

				try {
					this.accessFile.setLength(0);
				} catch (IOException e) {
					e.printStackTrace();
				}

				final Iterator it = this.sortedItems.iterator();

				while (it.hasNext()) {

					try {
						this.accessFile.writeUTF((String) it.next());
					} catch (IOException e) {

						e.printStackTrace();

					}

					if (this.isCancelled()) {
						this.closeFile();
						return;
					}

				}

				this.closeFile();

			}

			this.sortedItems = null;
		}
	}

	public void cancel() {
		this.cancelled = true;
	}

	public boolean isCancelled() {
		return this.cancelled;
	}

	/**
	 * Returns true only when reading reached end of file; a cancel returns false at once, while
	 * low memory or a read error ends the loop with false and keeps what was already appended.
	 * Opens without reset, so it reads the list left by end.
	 */
	public boolean readAllInto(StringBuffer sorted) {

		boolean gotAll = false;

		this.accessFile = openCacheFile("r", false);

		if (null != this.accessFile) {

			String item = null;
			boolean finished = false;

			int toRed = 0;
			
			while (finished == false) {

				if (this.isCancelled()) {
					this.closeFile();
					return false;
				}

				try {

					item = this.accessFile.readUTF();
					toRed+=item.length();
					
				} catch (EOFException eof) {

					finished = true;
					gotAll = true;

				} catch (IOException e) {
					e.printStackTrace();
					finished = true;
				}

				if (toRed > CachedFileStore.MEMORY_CHECK_INTERVAL) {
					
					double free=CollectionUtil.freeMemory();
					if (ResourceManager.minMemory > free) {

						Logger.logWarning("NOT ENOUGH MEMORY: minimum memory: "+ResourceManager.minMemory+" / free memory: "+free);

						finished=true;
					} else
						toRed=0;
					 
				}
				
				if (finished == false) {
					sorted.append(item);
					sorted.append(CachedFileStore.NEWLINE);
				}

			}

			try {
				this.accessFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return gotAll;
	}

}
