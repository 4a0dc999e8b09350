/*
 * Holds LocalDisplayName records in a synchronized list and converts them to and from byte arrays.
 * getProxyObject serializes a snapshot array, and add(Object) deserializes such bytes and appends
 * each LocalDisplayName it finds. Records are matched on protocol, account name and user name
 * together.
 */
package qnext.peernode.message.external;

import com.zalrelix.utility.Toolbox;
import qnext.peernode.message.handler.MessageHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalDisplayList {
	private List entries = Collections.synchronizedList(new ArrayList());

	public Object getProxyObject() {
		return Toolbox.objectToBytes(entries.toArray());
	}

	/**
	 * Input that is not a byte array is ignored, and elements that are not LocalDisplayName are
	 * skipped. Entries are appended without any check for duplicates.
	 */
	public void add(Object value) {
		Object[] in = null;
		if( value instanceof byte[] )
			in = (Object[]) MessageHelper.deserialize((byte[]) value);
		if( in != null ) {
			for(int i=0;i<in.length;i++) {
				if( in[i] instanceof LocalDisplayName ) {
					entries.add(in[i]);
				}
			}
		}
	}

	protected void clear() {
		entries.clear();
	}

	protected LocalDisplayName find(int protocol, String accountName, String userName) {
		// Locking the synchronized wrapper itself takes the same lock its own methods use, so the
		// scan sees a stable list.
		synchronized( entries ) {
			for(int i=0;i<this.size();i++) {
				LocalDisplayName ldn = get(i);
				if( ldn.protocol == protocol && ldn.acctName.equals(accountName) && ldn.userName.equals(userName) ) return ldn;
			}
			return null;
		}
	}

	protected LocalDisplayName add(int protocol, String accountName, String userName) {
		// find and the insert run under one lock, so concurrent callers cannot both add the same
		// triple.
		synchronized( entries ) {
			LocalDisplayName ldn = find(protocol, accountName, userName);
			if( ldn == null ) {
				ldn = new LocalDisplayName(protocol, accountName, userName, "", "");
				entries.add(ldn);
			}
			return ldn;
		}
	}

	protected void remove(LocalDisplayName ldn) {
		entries.remove(ldn);
	}

	protected void remove(int index) {
		entries.remove(index);
	}

	/**
	 * An out-of-range index prints a stack trace and returns null instead of throwing.
	 */
	protected LocalDisplayName get(int index) {
		try {
			return (LocalDisplayName) entries.get(index);
		} catch( Exception e ) {
			e.printStackTrace();
			return null;
		}
	}

	protected int size() {
		return entries.size();
	}

	protected Object[] toArray() {
		return entries.toArray();
	}
}
