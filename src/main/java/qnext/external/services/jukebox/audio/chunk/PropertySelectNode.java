/*
 * Builds one level of a jukebox media browse tree from the user's selections, and answers requests
 * for the property of a single entry. handleSend asks BackgroundMediaScanner for the matching tag
 * values or audio files and wraps each as a BindingInfo. It may store that array in propertyCache
 * under the subtree root Duid, then sends it as a ListItemsEvent. handleReceive reads an array
 * cached earlier under key and forwards the Property at index, so an earlier handleSend must have
 * cached that Duid. Once both handlers have run, the node drops its shared collections.
 */
package qnext.external.services.jukebox.audio.chunk;

import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import qnext.external.services.common.data.DataVersion;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.ListItemsEvent;
import qnext.external.services.common.data.Property;
import qnext.external.services.common.data.presenter.BindingInfo;
import qnext.external.services.common.data.send.SubTreeSender;
import qnext.external.services.common.data.treemodel.RootNode;
import qnext.external.services.common.data.treemodel.TypeDataPair;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.common.media.Category;
import qnext.external.services.jukebox.common.media.MediaNode;
import qnext.external.services.jukebox.common.medialibrary.BackgroundMediaScanner;
import qnext.external.services.lib.audio.config.AudioFileItem;
import qnext.external.services.lib.audio.tag.AudioTagKeys;
import qnext.external.services.lib.data.resource.PropertyMap;
import qnext.external.services.lib.data.resource.Resource;
import qnext.external.services.lib.data.resource.file.FileResource;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

public class PropertySelectNode extends SubTreeSender {
	
	private static final boolean debugEnabled = true;
	/**
	 * Stays null unless the JBQueriesML debug property names a file, and logQuery writes only when
	 * it is set.
	 */
	private static String logTag = null;
	
	static {
		// Any Throwable while opening the log is recorded at debug level only, so class
		// initialisation is not aborted; logTag keeps whatever value it had reached.
		try {
			String pathName = DebugLog.getProperty("JBQueriesML", null);
			if (null != pathName) {
				logTag = "JBQ";
				DebugLog.addFileStream(logTag, pathName, 0);
				DebugLog.printToNamedStreamDefault(logTag, "============ " + new Date() + "===========");
			}
		} catch (Throwable t) {
			DebugLog.logThrowableAt(t, DebugLog.ErrorLevel.DEBUG);
		}		
	}
	
    private List nodes;
    private Map selections;
    /**
     * Shared map from a subtree root Duid to the BindingInfo array built for it; handleSend writes
     * to it and handleReceive reads from it.
     */
    private Map propertyCache;
    /**
     * Together with index, locates the cached entry whose Property handleReceive forwards.
     */
    private Duid key;
    private int index;
    boolean propertySelected;
    boolean listSelected;
    private Object selectedKey;

	public PropertySelectNode(Duid key, int index, List nodes, 
			Map selections, Map propertyCache) {
		this.key = key;
		this.index = index;
		this.nodes = nodes;
		this.selections = selections;
		this.propertyCache = propertyCache;
	}

	@Override
	protected void handleReceive(FilterMessage message) {
		// Throws if no array was cached under key or if index is past its end.
		BindingInfo[] pairs = (BindingInfo[])propertyCache.get(key);
		BindingInfo binding = pairs[index];
		Property property = binding.getProperty();		
		getDataHandler().onProperty(new FilterMessage(property));
		if (true == propertySelected) {
			DebugLog.logMessage("Select property called more than once: " + this);
		}
		propertySelected = true;
		releaseSelection();
	}

	@Override
	protected void handleSend(FilterMessage message) {
		boolean[] updateCache = new boolean[1];
		BindingInfo[] pairs = buildItems(updateCache);
		if (true == updateCache[0]) {
			propertyCache.put(getSubTreeRootDuid(), pairs);
		}
		getNodeHandler().onListItems(new FilterMessage(new ListItemsEvent(getSubTreeRootDuid(), pairs)));
		if (true == listSelected) {
			DebugLog.logMessage("Select list called more than once: " + this);
		}
		listSelected = true;
		releaseSelection();
	}
	
	/**
	 * Clears the references only when both flags are set, because handleReceive still needs
	 * propertyCache and handleSend needs all three.
	 */
	private void releaseSelection() {
		if (true == propertySelected && true == listSelected) {
			selections = null;
			propertyCache = null;
			nodes = null;
		}		
	}

	private static final void logQuery(PropertyMap map, Object key, Collection results) {
		if (null != logTag) {
			// A query with a single constraint fits on one line; larger maps are written over
			// three lines.
			if (map.size() == 1) {
				DebugLog.printToNamedStreamDefault(logTag, "Query " + (null != key ? "key=" + key + "; " : "") + 
						map + "; Found: " + results.size());
				
			} else {
				DebugLog.printToNamedStreamDefault(logTag, "Query " + (null != key ? "key=" + key + "; " : ""));
				DebugLog.printToNamedStreamDefault(logTag, String.valueOf(map));
				DebugLog.printToNamedStreamDefault(logTag, "\tFound: " + results.size());
			}
		}
	}
	
	/**
	 * Sets updateCache[0] to tell handleSend whether the result may be cached: it is true at the
	 * root and chosen from the selections below it.
	 */
	private BindingInfo[] buildItems(boolean[] updateCache) {
		updateCache[0] = true;
		Object typeData = null;
		BackgroundMediaScanner scanner = BackgroundMediaScanner.getInstance();
		
		BindingInfo[] pairs = null;
		if (true == RootNode.ROOT_DUID.equals(getSubTreeRootDuid())) {
			// With no nodes the root gets an empty list, which is still cached.
			if (0 == nodes.size()) {
				return new BindingInfo[0];

			} else {
				// The enumeration has no size, so it is walked once to count and again to fill;
				// the scanner's items must not change between the two passes or the array length
				// and the indices disagree.
				Enumeration keys = scanner.enumerateItems();
				int count = 0;
				while (true == keys.hasMoreElements()) {
					keys.nextElement();
					count++;
				}
				pairs = new BindingInfo[count];
				keys = scanner.enumerateItems();
				int index = 0;
				while (true == keys.hasMoreElements()) {
					Object key = keys.nextElement();
					Property property = new Property();
					// Tag keys are matched by reference; an item key that is none of the three
					// tags gets an empty Property but still takes a slot.
					if (AudioTagKeys.getInstance().author == key) { //found candidate
						property.update("CategoryName", "ListArtist");
						property.update("Name", "Artist");
					} else if (AudioTagKeys.getInstance().album == key) { //found candidate
						property.update("CategoryName", "ListAlbum");
						property.update("Name", "Album");
					} else if (AudioTagKeys.getInstance().genre == key) { //found candidate
						property.update("CategoryName", "ListGenre");
						property.update("Name", "Genre");
					}
					pairs[index] = new BindingInfo(property, 
							new TypeDataPair(Category.TUID), index, count);
					index++;
				}
			}
			
		} else {
			KeyComparator keyComparator = new KeyComparator();
			// Both sets use KeyComparator, so names that differ only in case, such as "Rock" and
			// "rock", collapse to one entry.
			TreeSet<Object> results = new TreeSet(keyComparator);
			TreeSet items = new TreeSet(keyComparator);
			
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			selectedKey = buildKeyMap(map, selections);
			PropertyMap propertyMap = new PropertyMap(map);
			//1 when more than one selection is made
			int idealCategoryLevel = 1 < selections.size() ? 1 : 0;
			
			//decides whether the built items are kept in the property cache
			boolean cacheChildren = false;
			// ListArtist is checked first, so it decides when several List keys are present; e.g.
			// {ListArtist, Artist} has size 2, below 3, so the level is cached, while {ListAlbum,
			// Album} has size 2, not below 2, so it is not.
			if (selections.containsKey("ListArtist")) {
				cacheChildren = (true == selections.size() < 3);
			} else if (selections.containsKey("ListAlbum")) {
				cacheChildren = (true == selections.size() < 2);
			} else if (selections.containsKey("ListGenre")) {
				cacheChildren = (true == selections.size() < 4);
			}
			updateCache[0] = cacheChildren;

			// With zero or one selection the scanner returns the values of selectedKey directly;
			// with more, it returns the matching files.
			if (0 == idealCategoryLevel) {
				scanner.exportItemsTo(nodes, propertyMap, selectedKey, results);
				if (null != logTag) {
					logQuery(propertyMap, selectedKey, results);
				}
				
			} else { 
				scanner.exportItems(nodes, propertyMap, items);
				if (null != logTag) {
					logQuery(propertyMap, null, items);
				}
				// Tag values are drawn from the files only when the level is cached; otherwise
				// results stays empty and only files are listed.
				if (true == cacheChildren) {
					for (FileResource fr : (TreeSet<FileResource>) items) {
						String nameValue = (String)fr.get(selectedKey);
						results.add(nameValue);
					}
				}
			}
			
			// Category entries come first and file entries after them, each indexed against the
			// combined size; e.g. 3 names and 10 files give indices 0–2 to the names and 3–12 to
			// the files, out of 13.
			int size = items.size() + results.size();
			pairs = new BindingInfo[size];

			int index = 0;
			for (Object nameValue : results) {
				typeData = new TypeDataPair(Category.TUID);
				Property property = buildProperty(nameValue, selectedKey);
				pairs[index] = new BindingInfo(property, (TypeDataPair)typeData, index, size);
				index++;
			}
			for (AudioFileItem resource : (TreeSet<AudioFileItem>) items) {
				Duid key = (Duid)resource.getUid();
				// Files are bound by their Duid with a zero DataVersion and an empty Property.
				typeData = new TypeDataPair(MediaNode.tuid, key, DataVersion.getZero()); 
				Property property = new Property();
				pairs[index] = new BindingInfo(property, (TypeDataPair)typeData, index, size);
				index++;
			}
		}
		return pairs;
	}
	
	/**
	 * Fills map with tag constraints for the scanner and returns the tag whose values the next
	 * level lists, or null when files are listed.
	 */
	private static Object buildKeyMap(Map map, Map selections) {
		String selectedKey = null;
		//a single selection only names the list whose key is selected
		if (1 == selections.size()) {
			String value = (String) selections.get("ListAlbum");
			if (null != value) {
				map.put(AudioTagKeys.getInstance().album, null);
				selectedKey = AudioTagKeys.getInstance().album;
			}
			value = (String) selections.get("ListGenre");
			if (null != value) {
				map.put(AudioTagKeys.getInstance().genre, null);
				selectedKey = AudioTagKeys.getInstance().genre;
			}
			value = (String) selections.get("ListArtist");
			if (null != value) {
				map.put(AudioTagKeys.getInstance().author, null);
				selectedKey = AudioTagKeys.getInstance().author;
			}
			return selectedKey;
		}
		
		// Keys are compared with ==, so they must be the same interned literals. List keys are
		// skipped, Album, Artist and Genre values become constraints on their tags, and any other
		// key is stored under a null map key.
		for (Iterator keys = selections.entrySet().iterator(); true == keys.hasNext();) {
			String pairKey = (String)((Map.Entry)keys.next()).getKey();
			if ("ListAlbum" == pairKey || "ListArtist" == pairKey || "ListGenre" == pairKey) {
				continue;
			}
			String value = (String) selections.get(pairKey);
			String mapKey = null;
			if ("Album" == pairKey) {
				mapKey = AudioTagKeys.getInstance().album;
			} else if ("Artist" == pairKey) {
				mapKey = AudioTagKeys.getInstance().author;
			} else if ("Genre" == pairKey) {
				mapKey = AudioTagKeys.getInstance().genre;
			}
			map.put(mapKey, value);
		}
		
		// Drills down from Genre to Artist to Album to files: e.g. {ListGenre, Genre="Jazz"}
		// constrains genre to Jazz and returns author, so the next level lists the artists of the
		// Jazz files.
		if (null != (String) selections.get("Album")) {
			selectedKey = null;
		} else if (null != (String) selections.get("Artist")) {
			selectedKey = AudioTagKeys.getInstance().album;
		} else if (null != (String) selections.get("Genre")) {
			selectedKey = AudioTagKeys.getInstance().author;
		}

		return selectedKey;
	}

	/**
	 * Labels a tag value with the category of the tag it came from; an unknown or null owner
	 * yields an empty Property.
	 */
	private Property buildProperty(Object key, Object owner) {
		Property property = new Property();
		String name = null;
		if (null != owner) {
			if (AudioTagKeys.getInstance().album == owner) {
				name = (String) key;
				property.update("CategoryName", "Album");
			} else if (AudioTagKeys.getInstance().author == owner) {
				name = (String) key;
				property.update("CategoryName", "Artist");
			} else if (AudioTagKeys.getInstance().genre == owner) {
				name = (String) key;
				property.update("CategoryName", "Genre");
			}
		} 
		if (null != name) {
			property.update("Name", name);
		}
		return property;
	}	
	
	/**
	 * Orders tag-value strings case-insensitively and resources by Duid value; when the two
	 * objects are of different classes, a String sorts after the other object.
	 */
	public static class KeyComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			if (o1 == o2) {
				return 0;
			} else if (o1.getClass() == o2.getClass()) {
				if (o1 instanceof String) {

					return String.CASE_INSENSITIVE_ORDER.compare((String)o1, (String)o2);
					
				} else if (o1 instanceof Resource && o2 instanceof Resource) {
					// The long values of the two Duids are subtracted and the result reduced to
					// -1, 0 or 1; e.g. uids 7 and 3 give diff 4 and so return 1.
					long n1 = ((Duid)((Resource)o1).getUid()).longValue();
					long n2 = ((Duid)((Resource)o2).getUid()).longValue();
					long diff = n1 - n2;
					if (0 == diff) {
						return 0;
					} else if (0 < diff) {
						return 1;
					} else {
						return -1;
					}
				} else {
					// Other objects of the same class must implement Comparable, or the cast
					// throws ClassCastException.
					return ((Comparable)o1).compareTo(o2);
				}
			} else if (o1 instanceof String) {
				return 1;
			} else {
				return -1;
			}
		}
	}
}
