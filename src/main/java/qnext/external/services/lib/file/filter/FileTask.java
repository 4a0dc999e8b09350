/*
 * Adapts a tree walk's reducer callbacks to a ValueStore and an IndexedSetter: both replaceAt and
 * insertAt store the item with state 2, then report it to the listener under index 3. getAt clears
 * the local cancel flag when a walk starts. Cancellation comes from that flag or the optional
 * CancelToken.
 */
package qnext.external.services.lib.file.filter;

import java.util.Vector;

import qnext.external.services.lib.core.CancelToken;
import qnext.external.services.lib.core.IndexedContainer;
import qnext.external.services.lib.core.IndexedSetter;
import qnext.external.services.lib.core.ValueStore;

/** Base class for file operations.
 */
public class FileTask implements IndexedContainer {
protected static final boolean DEBUG=false;
protected static final String DIRECTORY_TAG="D";

protected final ValueStore stats;
protected final IndexedSetter listener;
private final CancelToken canceller;
/**
 * Volatile so that a cancel set on another thread is seen by the walking thread's isCancelled
 * checks.
 */
private volatile boolean cancelled=false;

public FileTask(ValueStore stats,IndexedSetter listener) {
	this(stats,listener,null);
	}

public FileTask(ValueStore stats,IndexedSetter listener,CancelToken canceller) {
	this.stats=stats;
	this.listener=listener;
	this.canceller=canceller;
	}

public Object getAt(Object dir,int state) {
	cancelled=false;
	return null;
	}

public Object putAt(Object dir,int state,Object parent) {
	return null;
	}

public Object insertAt(Object item,int state,Object parent) {
	onFile(item);
	notifyDirectory(item);
	return null;
	}

public Object replaceAt(Object dir,Vector childList,int state,Object parent) {
	onFile(dir);
	notifyDirectory(dir);
	return null;
	}

public void cancel() {
	cancelled=true;
	if(canceller!=null) canceller.cancel();
	}

public boolean isCancelled() {
	// Either the local flag or the shared token stops the walk; the token may be null.
	return cancelled||null!=canceller&&canceller.isCancelled();
	}

public ValueStore getStats() { return stats; }

protected void onFile(Object item) {
	if(null!=stats) stats.store(item,2);
	}

protected void notifyDirectory(Object dir) {
	if(null!=listener) listener.setValue(3,dir);
	}

}
