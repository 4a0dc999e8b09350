package qnext.external.services.lib.data.tree;

import java.io.File;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

import org.w3c.dom.Element;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.core.Binder;
import qnext.external.services.lib.core.CancelToken;
import qnext.external.services.lib.core.IndexedSetter;
import qnext.external.services.lib.core.SortableValue;
import qnext.external.services.lib.core.ValueStore;
import qnext.external.services.lib.data.resource.ResourceException;
import qnext.external.services.lib.data.resource.ResourceLoader;
import qnext.external.services.lib.data.resource.ReadOnlyProperties;
import qnext.external.services.lib.data.resource.Resource;
import qnext.external.services.lib.data.resource.file.FileResource;
import qnext.external.services.lib.data.resource.file.FileRoot;
import qnext.external.services.lib.data.simple.ReferenceCounter;
import qnext.external.services.lib.external.util.DesktopSupport;
import qnext.external.services.lib.external.util.FileUtils2;
import qnext.external.services.lib.external.util.path.TypedTreePath;
import qnext.external.services.lib.external.util.text.PatternComparator;
import qnext.external.services.lib.file.filter.FileCounter;
import qnext.external.services.lib.file.filter.FileTask;
import qnext.external.services.lib.file.filter.FileWalker;
import qnext.external.services.lib.file.filter.GlobFileFilter;

/**
 * 
 * A mapper between user's file system and resources. Every item that we add to
 * this registry keeps pointer to some position in user's file tree and some
 * UID, which can be used to retrieve resource from storage.
 */
public class FileRegistry extends ResourceTree {
	/** The verbose. */
	protected final static boolean VERBOSE = false;
	/** The trace. */
	protected final static boolean TRACE = false;
	/** The filter. */
	private final GlobFileFilter scanner;
	/** The persistence. */
	private final ResourceLoader store;
	/** The translator. */
	private FileRoot translator;
	/** The registered items. */
	private final ReferenceCounter referenceCounts;

	/**
	 * Instantiates a new file registry.
	 * 
	 * @param store
	 *            the store
	 * @param rootKey
	 *            the root key
	 * @param translator
	 *            the translator
	 * @param filter
	 *            the filter
	 */
	public FileRegistry(final ResourceLoader store, final Object rootKey,
			final FileRoot translator, final GlobFileFilter filter) {
		// The root node is bound to a resource that the store creates from a null argument. No
		// items are registered at this point.
		super(rootKey, store.createUnchecked(null));
		this.translator = translator;
		this.store = store;
		scanner = filter;
		referenceCounts = new ReferenceCounter();
	}

	/**
	 * Updates the resource bound to the item, registering missing parent paths
	 * first.
	 * 
	 * @param item
	 *            the item
	 * @throws TreeException
	 *             Wraps any detected error.
	 */
	protected void registerPath(final File item, final TypedTreePath treePath,
			final Binder listener) throws TreeException {
		// Missing ancestors are registered first. The walk goes up until the parent is the root
		// path or already has a resource, so a child is never updated under an absent parent.
		if (false == hasResource(treePath)) {
			final TypedTreePath parentTreePath = (TypedTreePath) treePath
					.getParentPath();
			if (false == parentTreePath.equals(getRootPath())) {
				final File parentItem = item.getParentFile();
				/*
				 * Encounter the actual parent resource node and if not found,
				 * then it will create the parent resource node
				 */
				registerPath(parentItem, parentTreePath, listener);
			}
		}
		// This runs on every call, so an existing resource is refreshed too. In the recursion, the
		// first ancestor that already exists is also updated.
		updateChild(store, treePath, item, listener);
	}

	/**
	 * Counts the files below the given items.
	 * 
	 * @param items
	 *            the items
	 * @param progress
	 *            the progress setter
	 * @param canceller
	 *            the cancel token
	 * @param ignoreExt
	 *            only <i>true</i> is supported
	 */
	private ValueStore scanFiles(final java.util.List items,
			final IndexedSetter progress, final CancelToken canceller,
			final boolean ignoreExt) {
		FileCounter summary = new FileCounter();
		if (true == ignoreExt) {
			// This local shadows the filter field, which is why the walk below reaches the filter
			// through this.scanner.
			FileTask scanner = new FileTask(summary, progress, canceller);
			for (Iterator iter = items.iterator(); iter.hasNext();) {
				File anItem = asFile(iter.next());

				if (null != anItem) {
					FileWalker.walkReduce(anItem, scanner, this.scanner,
							Integer.MAX_VALUE);
				}
			}
		} else {
			// A false ignoreExt always ends here and nothing is counted.
			throw new IllegalArgumentException("Not implemented");
		}
		return summary;
	}

	protected ValueStore newResultCollector() {
		return new FileCounter();
	}

	/**
	 * Walks the given items and registers every visited file.
	 * 
	 * @param items
	 *            the items
	 * @param progress
	 *            the progress setter
	 * @param listener
	 *            the listener
	 * @param canceller
	 *            the cancel token
	 */
	private ValueStore scanAndCollect(final java.util.List items,
			final IndexedSetter progress, final Binder listener,
			final CancelToken canceller) {
		// This is an overridable hook. A subclass returning another ValueStore changes what
		// runBatch reports with the final state.
		final ValueStore actionResults = newResultCollector();

		/*
		 * walk: File -> Resource, the visitor registers each file
		 */
		RegistryVisitor action = new RegistryVisitor(translator, store, this,
				actionResults, progress, listener, canceller);
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			// Failures are contained per item. An IllegalStateException, such as
			// RegistryVisitor.insertAt throws for an untranslatable file, is logged and the next
			// item is walked.
			try {
				final File anItem = asFile(iter.next());
				if (null != anItem) {
					FileWalker.walkReduce(anItem, action, this.scanner,
							Integer.MAX_VALUE);
				}
			} catch (IllegalStateException e) {
				DebugLog.logThrowableAt(e, DebugLog.ErrorLevel.INFO);
			}
		}
		return actionResults;
	}

	/**
	 * Scans the given items and registers them, reporting the state codes to
	 * the progress setter.
	 * 
	 * @param items
	 *            {@link File} or path items to scan
	 * @param progress
	 *            the progress setter, may be <i>null</i>
	 * @param listener
	 *            the listener
	 * @param canceller
	 *            the cancel token
	 */
	public final void runBatch(final java.util.List items,
			final IndexedSetter progress, final Binder listener,
			final CancelToken canceller) {
		// State codes sent to progress are 0 started, 1 counting, 2 counted (with the file total),
		// 4 finished (with the results) and 5 cancelled. The canceller must not be null; progress
		// may be.
		if (null != progress) {
			progress.setValue(0, null);
		}
		if (true == canceller.isCancelled()) {
			if (null != progress) {
				progress.setValue(5, null);
			}
			return;
		}

		// The counting pass runs only when progress is given, since its only use is the total
		// reported with state 2.
		if (null != progress) {
			progress.setValue(1, null);

			if (true == canceller.isCancelled()) {
				progress.setValue(5, null);
				return;
			}
			// Counting passes no setter, so only the registering pass reports per-file progress.
			final ValueStore totalItems = scanFiles(items, null, canceller,
					true);

			if (true == canceller.isCancelled()) {
				progress.setValue(5, null);
				return;
			}
			progress.setValue(2, totalItems);
		}

		ValueStore actionResult = scanAndCollect(items, progress, listener,
				canceller);
		// Cancellation during registration still delivers the partial results, with state 5
		// instead of 4.
		if (null != progress) {
			progress
					.setValue(canceller.isCancelled() ? 5
							: 4, actionResult);
		}
	}

	/**
	 * Updates the resource bound to the given item.
	 * 
	 * @param item
	 */
	public void updateItem(final Object item, final Binder listener)
			throws ClassCastException {
		// Neither existence nor isSpecialFile is required here, so a file that is gone from disk
		// can still have its resource updated.
		final File newFile = resolveFile(item, false, false);
		if (null == newFile) {
			DebugLog.log("Item is not a file: " + item,
					DebugLog.ErrorLevel.INFO, false);
			return;
		}
		final TypedTreePath itemPath = translator.toPath(newFile);
		// Files the translator cannot map are only logged.
		if (null == itemPath) {
			DebugLog.log("Try to update not shared item: " + newFile,
					DebugLog.ErrorLevel.INFO, false);
			return;
		}
		try {
			updateChild(store, itemPath, newFile, listener);
		} catch (TreeException ex) {
			DebugLog.logThrowableAt(ex, DebugLog.ErrorLevel.INFO);
		}
	}

	/**
	 * The file must exist and satisfy FilePath.isSpecialFile. Otherwise the result is null, which
	 * every caller skips.
	 */
	private final static File asFile(final Object file)
			throws ClassCastException {
		return resolveFile(file, true, true);
	}

	/**
	 * Only File or String is accepted; anything else, null included, throws ClassCastException. A
	 * failed check is logged as a warning and gives null.
	 */
	private final static File resolveFile(final Object file,
			final boolean checkExists, final boolean checkTraversable)
			throws ClassCastException {
		File theFile = null;
		if (file instanceof File) {
			theFile = (File) file;
		} else if (file instanceof String) {
			theFile = new File((String) file);
		} else {
			throw new ClassCastException("Item can be only File or String: "
					+ file);
		}
		if (null != theFile && true == checkExists
				&& false == theFile.exists()) {
			DebugLog.log(
					"System item should be exisiting:" + theFile.getPath(),
					DebugLog.ErrorLevel.WARN, true);
			theFile = null;
		}
		if (null != theFile && true == checkTraversable
				&& false == qnext.external.services.lib.external.util.path.FilePath
						.isSpecialFile(theFile)) {
			DebugLog.log("System item should be traversable: "
					+ theFile.getPath(), DebugLog.ErrorLevel.WARN, true);
			theFile = null;
		}
		return theFile;
	}

	/**
	 * Recreates path translation for the resources that are not used.
	 * 
	 * @return count of reparented unused items
	 */
	public int reparentResources() {
		/*
		 * Collect all resources and unused paths for each resource
		 */
		int sum = 0;
		final ResourceList activeResourceList;
		try {
			activeResourceList = super.listChildren(rootPath);
		} catch (TreeException e1) {
			DebugLog.logThrowableAt(e1, DebugLog.ErrorLevel.WARN);
			return sum;
		}
		final Enumeration enu = activeResourceList.elements();
		// The same lock is held by register and unregister, so the registered items and their
		// counts stay fixed while translations are rebuilt.
		synchronized (referenceCounts) {
			final java.util.List references = referenceCounts.getRegisteredItems();
			while (enu.hasMoreElements()) {
				try {
					// A root child that is not a FileResource raises ClassCastException. It is
					// caught below as a RuntimeException, so the remaining resources are still
					// processed.
					final FileResource resource = (FileResource) enu
							.nextElement();
					final TypedTreePath oldAbstractPath = super.getPathOf(
							rootPath, resource.getUid());
					if (null == oldAbstractPath) {
						DebugLog.log("Cannot get path for resource: "
								+ resource, DebugLog.ErrorLevel.INFO, false);
					} else {
						/*
						 * Get the file on which resource should be shared
						 */
						// The file is looked up while the translator still holds the path; a path
						// it does not hold gives no file and a refCount of 0.
						File newFile = translator.getFile(oldAbstractPath);
						final int refCount = null != newFile ? referenceCounts
								.getCount(newFile) : 0;
						// Only resources whose file has no positive count are reparented. A count
						// of 1 or more leaves the resource and its path in place.
						if (0 >= refCount) {
							/*
							 * Scan the whole list of items and find all
							 * possible mappings for the given resource path
							 */
							final java.util.Map oldPathFileMap = new java.util.HashMap();
							// Old paths of registered items under the resource are captured before
							// removePath and removeRelations change the translator, and new paths are
							// computed afterwards. This order must stay.
							for (int i = 0; i < references.size(); i++) {
								File anItem = (File) references.get(i);
								TypedTreePath itemPath = translator
										.toPath(anItem);
								if (null == itemPath) {
									DebugLog.log("Cannot translate path: "
											+ anItem, DebugLog.ErrorLevel.INFO,
											true);
								} else if (true == oldAbstractPath
										.isDescendant(itemPath)) {
									oldPathFileMap.put(itemPath, anItem);
								}
							}
							translator.removePath(oldAbstractPath);
							if (null != newFile) {
								/*
								 * Remove all relations of the file and
								 * re-register all remaining registered items
								 * below it
								 */
								removeRelations(newFile);
							}
							final java.util.Iterator it = oldPathFileMap
									.entrySet().iterator();
							while (it.hasNext()) {
								try {
									final java.util.Map.Entry entry = (java.util.Map.Entry) it
											.next();
									final TypedTreePath oldItemPath = (TypedTreePath) entry
											.getKey();
									final TypedTreePath newItemPath = translator
											.toPath((File) entry.getValue());
									if (null == newItemPath) {
										DebugLog
												.log(
														"Cannot translate new pair: "
																+ oldItemPath
																+ '/'
																+ newItemPath,
														DebugLog.ErrorLevel.INFO,
														true);
									} else {
										// Each item's node moves under the parent of its new path.
										// A failed move is logged and the other items still move.
										super
												.moveNode(
														oldItemPath,
														(TypedTreePath) newItemPath
																.getParentPath());
									}
								} catch (TreeException e1) {
									DebugLog.logThrowableAt(e1,
											DebugLog.ErrorLevel.INFO);
								}
							}
							try {
								// The old node is dropped after its descendants have moved out.
								super.removeNode(oldAbstractPath, false);
							} catch (TreeException e) {
								DebugLog.logThrowableAt(e,
										DebugLog.ErrorLevel.INFO);
							}
							// sum counts reparented resources, not moved nodes, and it counts even
							// when the removal above failed.
							++sum;
						}
					}
				} catch (TreeException e1) {
					DebugLog.logThrowableAt(e1, DebugLog.ErrorLevel.INFO);
				} catch (RuntimeException e) {
					DebugLog.logThrowableAt(e, DebugLog.ErrorLevel.WARN);
				} // try-catch
			} // while
		}
		return sum;
	}

	/**
	 * Only existing items that pass isSpecialFile are searched. Matches are appended to list,
	 * which is not cleared first.
	 */
	public void collectResources(final java.util.List items,
			final ReadOnlyProperties matcher, final Collection list) {
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			final File anItem = asFile(iter.next());
			if (null == anItem) {
				continue;
			}
			final TypedTreePath pathItem = translator.toPath(anItem);
			if (null != pathItem) {
				try {
					super.collectMatching(pathItem, matcher, list);
				} catch (TreeException e) {
					DebugLog.logThrowableAt(e, DebugLog.ErrorLevel.INFO);
				}
			} else {
				DebugLog.log("Cannot get resources for path "
						+ " '" + anItem.getPath() + DesktopSupport.lineSeparator
						+ translator, DebugLog.ErrorLevel.INFO, false);
			}
		}
	}

	public void collectValues(final java.util.List items,
			final ReadOnlyProperties filter, final Object key, final Collection indCon) {
		final Collection resourceCon = new LinkedList();
		collectResources(items, filter, resourceCon);
		for (Iterator iter = resourceCon.iterator(); iter.hasNext();) {
			final Resource res = (Resource) iter.next();
			// With a key, the value of that property is collected and resources without it are
			// skipped. With a null key, UIDs are collected and null ones are skipped.
			if (null != key) {
				final Object value = res.get(key);
				if (null == value) {
					continue;
				}
				indCon.add(value);
			} else {
				final SortableValue uid = res.getUid();
				if (null == uid) {
					DebugLog.log("UID is null for resource: " + res,
							DebugLog.ErrorLevel.WARN, true);
					continue;
				}
				indCon.add(uid);
			}
		}
	}

	/**
	 * Collects the UIDs of the resources below the given items, optionally
	 * filtered by the name.
	 * 
	 * @param items
	 *            {@link File} or path items to search
	 * @param conditions
	 *            conditions for the resource properties
	 * @param namePattern
	 *            pattern or <i>null</i> to include everything
	 * @param indCon
	 *            what collection to add the resulting UIDs to
	 */
	public void collectByPattern(final java.util.List items,
			final Enumeration conditions, final String namePattern,
			final Collection indCon) {
		PatternComparator comparator = null;
		String actualPattern = null;
		// The wildcard pattern becomes a regex for SortedResources. Without a pattern, both
		// comparator and pattern stay null and only the conditions filter.
		if (null != namePattern) {
			actualPattern = qnext.external.services.lib.external.util.text.StringUtils
					.wildcardRegex(namePattern);
			comparator = new PatternComparator(true);
		}
		final ReadOnlyProperties nameFilter = new SortedResources(conditions,
				comparator, actualPattern);
		collectValues(items, nameFilter, null, indCon);
	}

	public Resource findResource(final SortableValue uid) {
		Resource res = null;
		try {
			res = super.getResourceByKey(rootPath, uid);
		} catch (TreeException e1) {
			DebugLog.logThrowableAt(e1, DebugLog.ErrorLevel.WARN);
		}
		return res;
	}

	public File getFileForUid(final SortableValue uid) {
		TypedTreePath fPath = null;
		try {
			fPath = super.getPathOf(rootPath, uid);
		} catch (TreeException e1) {
			DebugLog.logThrowableAt(e1, DebugLog.ErrorLevel.WARN);
		}
		File file = null;
		if (fPath != null) {
			file = translator.getFile(fPath);
		}
		return file;
	}

	/**
	 * The search ends at the first item whose lookup does not throw TreeException, even if that
	 * lookup yields null. A null items list means all registered items.
	 */
	private final Object findFirstUid(java.util.List items, SortableValue uid,
			final boolean getResource) {
		Object result = null;
		if (null == items) {
			items = referenceCounts.getRegisteredItems();
		}
		for (java.util.Iterator iter = items.iterator(); iter.hasNext();) {
			File nextItem = asFile(iter.next());
			if (null == nextItem) {
				continue;
			}
			final TypedTreePath path = translator.toPath(nextItem);
			if (null == path) {
				DebugLog.log("Cannot obtain path: " + nextItem.getPath()
						+ DesktopSupport.lineSeparator + translator,
						DebugLog.ErrorLevel.INFO, false);
				continue;
			}
			try {
				if (true == getResource) {
					result = super.getResourceByKey(path, uid);
				} else {
					final TypedTreePath pathItem = super.getPathOf(path, uid);
					result = translator.getFile(pathItem);
				}
			} catch (TreeException e) {
				continue;
			}
			break;
		}

		if (null == result) {
			DebugLog.log(DebugLog.collectionToString("Cannot find UID: " + uid,
					items, 1), DebugLog.ErrorLevel.INFO, false);
		}
		return result;
	}

	public final Resource findResourceByUid(java.util.List items, SortableValue uid) {
		return (Resource) findFirstUid(items, uid, true);
	}

	public final File findFileByUid(java.util.List items, SortableValue uid) {
		return (File) findFirstUid(items, uid, false);
	}

	protected void collectAll(java.util.List items, Enumeration conditions,
			Collection indCon) {
		final SortedResources filter = new SortedResources(conditions, null, null);
		final Collection resourceCon = new LinkedList();
		collectResources(items, filter, resourceCon);
		for (Iterator iter = resourceCon.iterator(); iter.hasNext();) {
			// Every collected resource must be a ReadOnlyProperties, and all of its values are added.
			final ReadOnlyProperties list = (ReadOnlyProperties) iter.next();
			for (final java.util.Enumeration keys = list.keys(); keys
					.hasMoreElements();) {
				indCon.add(list.get(keys.nextElement()));
			}
		}
	}

	/**
	 * Appends the property values of the resources below the given items to the
	 * buffer, each followed by the delimiter.
	 * 
	 * @param items
	 *            {@link File} or path items to search
	 * @param conditions
	 *            conditions for the resource properties
	 * @param delim
	 *            what to append after each value
	 * @param sink
	 *            what buffer to append resulting resource properties
	 */
	public void appendAll(final java.util.List items,
			final Enumeration conditions, final String delim,
			final StringBuffer sink) {

		// A value contained in the compared string counts as equal, so the TreeSet drops it: with
		// "abc" present, "b" is not added. Other values sort in reverse string order, so "b" comes
		// before "a".
		final Comparator comparator = new Comparator() {
			public int compare(final Object alsArg, final Object arsArg) {
				final String als = alsArg.toString();
				final String ars = arsArg.toString();
				if (-1 != ars.indexOf(als)) {
					return 0;
				} else {
					return ars.compareTo(als);
				}
			}
		};
		final TreeSet collector = new TreeSet(comparator);
		collectAll(items, conditions, collector);
		for (Iterator iterator = collector.iterator(); iterator.hasNext();) {
			final Object next = iterator.next();
			// The delimiter follows the last value too, so "b" and "a" with ";" give "b;a;".
			sink.append(next.toString());
			sink.append(delim);
		}
	}

	public boolean isRegistered(final Object item) throws ClassCastException {
		boolean result = false;
		final TypedTreePath path = toPath(item);
		if (null != path) {
			result = hasResource(path);
		}
		return result;
	}

	/**
	 * Returns -1 when the item resolves to no path or countChildren throws; otherwise returns the
	 * count from countChildren.
	 */
	public int getDepth(final Object itemPath) {
		int result = -1;
		final TypedTreePath path = toPath(itemPath);
		if (null != path) {
			try {
				result = super.countChildren(path);
			} catch (final TreeException e) {
			}
		}
		return result;
	}

	private TypedTreePath toPath(final Object item) {
		final File theFile = asFile(item);
		TypedTreePath result = null;
		if (null != theFile) {
			result = translator.toPath(theFile);
		}
		return result;
	}

	/**
	 * Registers the item in the file registry. The resources bound to the item
	 * are registered only when the item has no registrations yet.
	 * 
	 * @param item
	 *            the object to register
	 */
	public int register(final Object item) {
		final File theFile = asFile(item);
		if (null == theFile) {
			return 0;
		}
		final int result;
		synchronized (referenceCounts) {
			// Resources are registered only on the first registration of a file. Later calls just
			// raise its count.
			if (0 >= referenceCounts.getCount(theFile)) {
				/*
				 * Register the resources bound to the item and its parents
				 */
				if (false == translator.addFile(theFile)) {
				}
				final TypedTreePath treePath = translator.toPath(theFile);
				if (treePath != null) {
					try {
						registerPath(theFile, treePath, null);
					} catch (TreeException e) {
						DebugLog.logThrowableAt(e, DebugLog.ErrorLevel.WARN);
					}
				} else {// if
					DebugLog.log("Cannot create a root path: " + theFile + '/'
							+ treePath, DebugLog.ErrorLevel.WARN, true);
				}
			}
			// The returned value is the counter's result for this registration.
			result = referenceCounts.register(theFile);
		}
		return result;
	}

	public int unregister(final Object item) {
		final File actualItem = asFile(item);
		if (null == actualItem) {
			return 0;
		}
		synchronized (referenceCounts) {
			// Unknown items, or items with no positive count, are only logged and give 0.
			if (0 >= referenceCounts.getCount(actualItem)) {
				DebugLog.log("Cannot find item for unregister: " + actualItem,
						DebugLog.ErrorLevel.INFO, true);
				return 0;
			} else {
				// Only the count changes; the item's resources and translation are left in place.
				return referenceCounts.unregister(actualItem);
			}
		}
	}

	/**
	 * Removes the translation of the file and adds the translations of the
	 * registered items below it again.
	 * 
	 * @param actualItem
	 *            the file whose translation is removed
	 */
	private void removeRelations(final File actualItem) {
		// After the file's translation is removed, registered items below it with a positive count
		// are added to the translator again, so they stay mapped.
		if (false == translator.removeFile(actualItem)) {
			DebugLog.log("Cannot remove relation for: " + actualItem
					+ DesktopSupport.lineSeparator + "Current state: "
					+ translator, DebugLog.ErrorLevel.INFO, false);
		}
		final java.util.List regItems = referenceCounts.getRegisteredItems();
		for (int i = 0; i < regItems.size(); i++) {
			final File item = (File) regItems.get(i);
			if (referenceCounts.getCount(item) > 0) {
				if (true == FileUtils2.isAncestorOf(actualItem, item)) {
					translator.addFile(item);
				}
			}
		}
	}

	@Override
	public void readXml(final Element node) {
		try {
			super.initFromRoot(node, store);
		} catch (ResourceException e) {
			DebugLog.logThrowableAt(e, DebugLog.ErrorLevel.INFO);
			// Only the message is carried into the IllegalArgumentException.
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	public boolean matchesPath(final File f, final String defaultXPath) {
		return super.loadFromFile(f, defaultXPath, store);
	}

	@Override
	public String toString() {
		return new StringBuffer().append('\n').append('\t').append('\t')
				.append(super.toString()).append('\n').append('\t').append('\t')
				.append("Translator: ").append(translator).append('\n')
				.append('\t').append('\t').append("Register: ")
				.append(referenceCounts).toString();
	}
}
