/*
 * Thread-safe list of ExternalRecord items in which the newest entry goes first. Pending records
 * are unique by name. Once an owner is set, each successful add marks the peer instance data
 * dirty.
 */
package qnext.peernode.message.external;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExternalRecordList {
	/**
	 * This is a Collections.synchronizedList, which uses the list itself as its lock, so
	 * synchronized (items) blocks fit with its own calls.
	 */
	private List items;
	
	private ExternalClient owner;
	
	public ExternalRecordList() {
		items = Collections.synchronizedList(new ArrayList());
	}
	
	/**
	 * Returns a snapshot array; later changes to the list do not affect it.
	 */
	public Object getProxyObject() {
		return items.toArray();
	}
	
	/**
	 * Appends in the given order, with no name check and no dirty marking. A null array is
	 * ignored.
	 */
	public void addAll(Object[] objects) {
		if (objects != null) {
			for (int i = 0; i < objects.length; i++) {
				items.add(objects[i]);
			}
		}
	}
	
	protected void setOwner(ExternalClient owner) {
		this.owner = owner;
	}
	
	protected void clear() {
		items.clear();
	}
	
	/**
	 * Only pending records match, so a sent or failed record with the same name is skipped.
	 */
	protected ExternalRecord findByName(String controlname) {
		synchronized (items) {
			for (int i = 0; i < size(); i++) {
				ExternalRecord item = getItem(i);
				
				if (item.getName().equals(controlname) && item.isPending()) {
					return item;
				}
			}
		}
		
		return null;
	}
	
	protected int indexOf(ExternalRecord item) {
		return items.indexOf(item);
	}
	
	protected boolean add(ExternalRecord item) {
		synchronized (items) {
			// The check and the insert share one lock, so two threads cannot both add the same
			// pending name.
			if (findByName(item.getName()) != null) {
				return false;
			}
			
			items.add(0, item);
		}
		
		// This runs outside the lock and is skipped when no owner has been set.
		if (owner != null) {
			owner.getOwner().getPeerMenuApi().markInstanceDataDirty();
		}
		
		return true;
	}
	
	protected void remove(ExternalRecord item) {
		items.remove(item);
	}
	
	protected void removeAt(int index) {
		items.remove(index);
	}
	
	/**
	 * An index out of range, or an element that is not an ExternalRecord, yields null instead of
	 * throwing.
	 */
	protected ExternalRecord getItem(int n) {
		try {
			return (ExternalRecord) items.get(n);
		} catch (Exception e) {
			return null;
		}
	}
	
	protected int size() {
		return items.size();
	}
	
	protected Object[] toArray() {
		return items.toArray();
	}
}
