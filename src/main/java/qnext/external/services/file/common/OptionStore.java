/*
 * Keeps per-service values in a Hashtable keyed by the Integer constants below, with role names
 * such as SKIN or FRAME aliasing the bare numbers. setValue and put store, getValue, get and
 * getOption read, and dispose empties the table.
 */
package qnext.external.services.file.common;

import java.util.Hashtable;

import qnext.external.services.file.common.context.ServiceContext;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.lifecycle.Disposable;

public class OptionStore implements ServiceContext, Disposable
{
	/**
	 * The Hashtable compares keys with equals, so any Integer with the same value reaches the same
	 * entry as these constants.
	 */
	public static final Integer keyNone              =    new Integer(0);
	public static final Integer keyFile              =    new Integer(1);
	public static final Integer keyDir               =    new Integer(2);
	public static final Integer keyLink              =    new Integer(4);
	public static final Integer keyTen               =    new Integer(10);
	public static final Integer keyEleven            =    new Integer(11);
	public static final Integer keyTwelve            =    new Integer(12);
	public static final Integer keyThirteen          =    new Integer(13);
	public static final Integer keyFourteen          =    new Integer(14);
	public static final Integer keyFifteen           =    new Integer(15);
	public static final Integer keySixteen           =    new Integer(16);

	/** The names the service's parts set and read the options by. */
	public static final Integer PANEL                =    keyNone;
	/**
	 * Role names reuse the numeric keys, so CONFIGURATION and keyFile address a single entry.
	 */
	public static final Integer CONFIGURATION        =    keyFile;
	public static final Integer SERVICE              =    keyDir;
	public static final Integer SKIN                 =    keyLink;
	public static final Integer OWNER_CLASS          =    keyTen;
	public static final Integer FRAME                =    keyEleven;
	public static final Integer IN_WIZARD            =    keyFourteen;
	
	/**
	 * Hashtable throws NullPointerException on a null key or value, and putting an existing key
	 * replaces the old value.
	 */
	protected Hashtable values = new Hashtable();
	
	public void setValue(Integer key, Object value)
	{
		values.put(key, value);
	}
	
	/**
	 * Returns null for a key that was never set.
	 */
	public Object getValue(Integer key)
	{
		return values.get(key);
	}

	public void put(Integer key, Object value)
	{
		setValue(key, value);
	}

	public Object get(Integer key)
	{
		return getValue(key);
	}

	public Object getOption(Integer key)
	{
		return getValue(key);
	}
	
	/**
	 * Empties the table through CollectionUtil.
	 */
	public void dispose()
	{
		CollectionUtil.clear(values);
	}
}
