/*
 * Registers files in a FileRegistry while FileRegistry.scanAndCollect walks them with
 * FileWalker.walkReduce. insertAt turns each file into its tree path through the translator. getAt
 * registers a visited file's path, parents first, through registry.registerPath. replaceAt syncs a
 * node's children with the walked child list through registry.syncChildren. The translator, store,
 * registry and binder are shared by all calls of one walk.
 */
package qnext.external.services.lib.data.tree;

import java.io.File;
import java.util.Vector;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.core.Binder;
import qnext.external.services.lib.core.CancelToken;
import qnext.external.services.lib.core.IndexedSetter;
import qnext.external.services.lib.core.ValueStore;
import qnext.external.services.lib.data.resource.ResourceLoader;
import qnext.external.services.lib.data.resource.file.FileRoot;
import qnext.external.services.lib.external.util.path.FilePath;
import qnext.external.services.lib.external.util.path.TypedTreePath;
import qnext.external.services.lib.file.filter.FileTask;

/**
 * This {@link FileTask} registers each visited file in the
 * {@link FileRegistry}.
 * 
 * @see FileTask
 */
public class RegistryVisitor extends FileTask {
	/** The translator. */
	private final FileRoot translator;
	/** The persistence. */
	private final ResourceLoader store;
	/** The registry. */
	private final FileRegistry registry;
	/**
	 * Passed as the listener to both registerPath and syncChildren.
	 */
	private final Binder binder;

	/**
	 * Instantiates a new registry visitor.
	 * 
	 * @param translator
	 *            the translator
	 * @param store
	 *            the persistence
	 * @param registry
	 *            the registry
	 * @param actionResults
	 *            the action results
	 * @param progressListener
	 *            the progress setter
	 * @param binder
	 *            the listener
	 * @param canceller
	 *            the cancel token
	 */
	public RegistryVisitor(final FileRoot translator,
			final ResourceLoader store, final FileRegistry registry,
			final ValueStore actionResults, final IndexedSetter progressListener,
			final Binder binder, final CancelToken canceller) {
		super(actionResults, progressListener, canceller);
		this.translator = translator;
		this.store = store;
		this.registry = registry;
		this.binder = binder;
	}

	@Override
	public Object getAt(final Object item, final int iterationNo) {
		super.getAt(item, iterationNo);
		TypedTreePath result = null;
		try {
			result = translator.toPath((File) item);
			// A file the translator cannot map gets no path, so it is raised as a TreeException
			// and handled by the catch below.
			if (result == null) {
				throw new TreeException(-5,
						(File) item);
			}
			// registerPath creates missing parent nodes up to the root path first, so a file
			// reached deep in the walk still gets a complete chain of nodes.
			registry.registerPath((File) item, result, binder);
		} catch (TreeException e) {
			DebugLog.logThrowableAt(e, DebugLog.ErrorLevel.INFO);
			// Any TreeException stops the whole walk instead of skipping the file, and the path
			// returned may then be null.
			cancel();
		}
		return result;
	}

	@Override
	public Object putAt(final Object item, final int iterationNo,
			final Object existingValue) {
		return super.putAt(item, iterationNo, existingValue);
	}

	@Override
	public Object replaceAt(final Object theFile, final Vector childNodes,
			final int iterationNo, final Object aNode) {
		// Checked before super.replaceAt, so a null list never reaches the base task.
		if (null == childNodes) {
			throw new NullPointerException("Null child list of: "
					+ theFile);
		}
		super.replaceAt(theFile, childNodes, iterationNo, aNode);
		final File file = (File) theFile;

		// A non-traversable item is only logged, and its children are still synced below.
		if (false == FilePath.isSpecialFile(file)) {
			DebugLog.log("Not traversable item: " + file,
					DebugLog.ErrorLevel.INFO, true);
		}
		/*
		 * Sync the children of the node
		 */
		final TypedTreePath nodePath = (TypedTreePath) aNode;
		try {
			// aNode is cast as a TypedTreePath, the kind of value insertAt returns.
			registry.syncChildren(store, nodePath, childNodes, listener,
					binder, stats);
		} catch (TreeException e) {
			DebugLog.logThrowableAt(e, DebugLog.ErrorLevel.WARN);
		}
		return aNode;
	}

	@Override
	public Object insertAt(final Object theFile, final int parentId,
			final Object parentID) {
		final File file = (File) theFile;
		final TypedTreePath nodePath = translator.toPath(file);
		if (null == nodePath) {
			// FileRegistry.scanAndCollect catches this exception per top-level item, logs it and
			// goes on to the next item.
			throw new IllegalStateException(
					"Cannot obtain abstract path for: " + theFile);
		}
		return nodePath;
	}
}
