/*
 * Keeps name/value pairs as strings in a Hashtable and calls the registered
 * UpdatePropertyListeners after each update. Numeric updates store the number's text, and the
 * getAs readers parse it back or return a default when the name is absent. The byte form is a
 * short count followed by name and value pairs written with writeUTF; fromByteStream merges those
 * pairs without notifying anyone.
 */
package qnext.external.services.common.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UTFDataFormatException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import qnext.external.services.common.data.interf.UpdatePropertyListener;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.serial.io.ByteInput;
import qnext.external.services.lib.serial.io.ByteStreamable;
import qnext.external.services.lib.core.io.LogChannel;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;

/**
 * A set of named string values that notifies its listeners on each update.
 * 
 */
public class Property implements ByteStreamable, Serializable, Destroyable
{
	private Hashtable       values   = new Hashtable();
	private LinkedList      listeners=new LinkedList();
	/**
	 * 0 while live and 1 after destroy; only the first destroy call clears the listeners.
	 */
	private int				state=0;
	private static final LogChannel log=null;


	public void update(String name, String value)
	{
		// Over-long strings are only logged and are still stored; a null name or value throws
		// NullPointerException here.
		if ((name.length() > 256)
				|| (value.length() > 256))
		{
			int nameShort = Math.min(name.length(), 256);
			int valueShort = Math.min(value.length(), 256);
			
			DebugLog.log("Property string too long: name (first 256 chars) = " 
					+ name.substring(0, nameShort)
					+ ", value (first 256 chars) = " 
					+ value.substring(0, valueShort)
					, DebugLog.ErrorLevel.WARN, true);
		}
		
		values.put(name, value);
		fireUpdatePropertyNotification();
	}

	public void update(String name, int value)
	{
		// Stored as decimal text: update("n", 42) stores "42", which getAsInteger("n") reads back
		// as 42.
		Integer val = new Integer(value);
		values.put(name, val.toString());
		fireUpdatePropertyNotification();
	}

	public void update(String name, long value)
	{
		Long val = new Long(value);
		values.put(name, val.toString());
		fireUpdatePropertyNotification();
	}

	public void update(String name, float value)
	{
		Float val = new Float(value);
		values.put(name, val.toString());
		fireUpdatePropertyNotification();
	}

	public void update(String name, double value)
	{
		Double val = new Double(value);
		values.put(name, val.toString());
		fireUpdatePropertyNotification();
	}

	public void update(Property p)
	{
		// Entries from p overwrite entries with equal names here, and listeners hear one
		// notification for the whole batch.
		values.putAll(p.values);
		fireUpdatePropertyNotification();
	}

	    public void addUpdatePropertyListener(UpdatePropertyListener aListener)
	    {
	        synchronized (listeners) {
	            listeners.add(aListener);	            
	        }
	    }

	    public void removeUpdatePropertyListener(UpdatePropertyListener aListener)
	    {
	        if (null != listeners) {
	            synchronized (listeners) {
	                listeners.remove(aListener);
	            }
	        }
	    }

	    public void fireUpdatePropertyNotification()
	    {
	        // Listeners are copied under the lock and called outside it, so a callback may add or
	        // remove listeners without disturbing this loop.
	        LinkedList local = new LinkedList();

	        synchronized (listeners) {
	            local.addAll(listeners);
	        }

	        Iterator iterator = local.iterator();
	        while (iterator.hasNext()) {
	        	Object o = iterator.next();
	            if ((o instanceof UpdatePropertyListener)) {
	                UpdatePropertyListener listener = (UpdatePropertyListener) o;
	                listener.propertyUpdated(this);
	            }
	        }
	    }

	public String get(String name)
	{
		String value = (String) values.get(name);
		return value;
	}

	/**
	 * The default applies only to an absent name. A stored value such as "3.5" makes this throw
	 * NumberFormatException, while getAsDouble reads it as 3.5.
	 */
	public int getAsInteger(String name, int default_value)
	{
		String name_value = get(name);
		int value;
		if (null == name_value)
		{
			value = default_value;
		}
		else
		{
			value = Integer.parseInt(name_value);
		}
		return value;
	}

	public int getAsInteger(String name)
	{
		return getAsInteger(name, 0);
	}

	public long getAsLong(String name, long default_value)
	{
		String name_value = get(name);
		long value;
		if (null == name_value)
		{
			value = default_value;
		}
		else
		{
			value = Long.parseLong(name_value);
		}
		return value;
	}

	public long getAsLong(String name)
	{
		return getAsLong(name, 0);
	}

	public float getAsFloat(String name, float default_value)
	{
		String name_value = get(name);
		float value;
		if (null == name_value)
		{
			value = default_value;
		}
		else
		{
			value = Float.parseFloat(name_value);
		}
		return value;
	}

	public float getAsFloat(String name)
	{
		return getAsFloat(name, 0.0f);
	}

	public double getAsDouble(String name, double default_value)
	{
		String name_value = get(name);
		double value;
		if (null == name_value)
		{
			value = default_value;
		}
		else
		{
			value = Double.parseDouble(name_value);
		}
		return value;
	}

	public double getAsDouble(String name)
	{
		return getAsDouble(name, 0.0);
	}

	/**
	 * Copies only names that have a value; the slice starts with no listeners, so filling it
	 * notifies nobody.
	 */
	public Property createProperty(String[] names)
	{
		if ((null == names) || (0 == names.length))
		{
			IllegalArgumentException e = new IllegalArgumentException(
					"Property names could be neither null, nor have a zero length.");
			throw e;
		}
		Property slice = new Property();
		for (int i = 0; i < names.length; i += 1)
		{
			String name = names[i];
			String value = get(name);
			if (null != value)
			{
				slice.update(name, value);
			}
		}
		return slice;
	}

	/**
	 * True when every entry of obj is present here with an equal value. With this holding {a=1,
	 * b=2}, obj {a=1} gives true, obj {a=3} gives false, and an empty obj gives true.
	 */
	public boolean isSubset(Object obj)
	{
		Property p = (Property) obj;
		Enumeration names = p.values.keys();
		while (true == names.hasMoreElements())
		{
			String name = (String) names.nextElement();
			String my_value = get(name);
			String x_value = p.get(name);
			if (null == x_value)
			{
				return false;
			}
			else if (false == x_value.equals(my_value))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * A live view of the table, whose elements are Map.Entry objects holding name and value
	 * strings.
	 */
	public Iterator iterator()
	{
		return values.entrySet().iterator();
	}    

	/**
	 * state is checked outside the lock and again inside it, so only one caller moves it to 1 and
	 * clears the listeners; values are kept.
	 */
	public void destroy() {
		if (state==0) {
			synchronized(this) {
				if (state==0) {
					state=1;
				} else {
					return;
				}
			} 
		} else if (state==1) {
			return;
		} 
		
	    synchronized (listeners) {
	    	listeners.clear();
	    }

	}    

	public void toByteStream(DataOutputStream ostream) throws IOException
	{
		Hashtable val = values;
		// The count is written as a short and must fit in that range. For example, 40000 entries
		// read back as a negative count, and fromByteStream then loads nothing.
		ostream.writeShort(val.size());
		
		Enumeration entries = this.values.keys();
		while ((true == entries.hasMoreElements())) {
			String name = (String) entries.nextElement();
			String value = (String) val.get(name);
			
			try {
				ostream.writeUTF(name);
				ostream.writeUTF(value);
			} catch (UTFDataFormatException e) {
				// Reached when writeUTF rejects a string whose encoded form exceeds 65535 bytes;
				// the earlier pairs have already been written when this is logged and rethrown.
				int nameShort = Math.min(name.length(), 256);
				int valueShort = Math.min(value.length(), 256);

				DebugLog.logMessage("Property too long: " 
						+ "key (first 256 chars) = " 
						+ name.substring(0, nameShort)
						+ ", value (first 256 chars) = " 
						+ value.substring(0, valueShort)
						);
				throw e;
			}
		}
	}

	public void fromByteStream(ByteInput istream) throws IOException
	{
		// Adds to the existing values without clearing them or notifying listeners; interning lets
		// equal names and values share one String.
		short size = istream.readShort();
		for (int x = 0; (x < size); x += 1)
		{
			String name = istream.readUTF();
			name=name.intern();
			String value = istream.readUTF();
			value=value.intern();
				
			values.put(name, value);
		} 
	}
}
