/*
 * Stores up to 300 names, each with an int value, in parallel arrays filled contiguously from
 * index 0. Every lookup scans from the start and stops at the first null name, so a gap would hide
 * later entries. A name added without a value gets multiplier*20, and load and toString share the
 * comma form "count,name,value,...".
 */
package qnext.external.services.poker.com;

import java.util.StringTokenizer;

public class KeyValueList
{
	public static final int capacity=300;
	int multiplier;
	int count;
	String names[];
	int values[];

	public KeyValueList(
	int multip)
	{
		count=0;
		multiplier=multip;

		names=new String[capacity];
		values=new int[capacity];
	}

	/**
	 * Changes only an existing entry and returns false when the name is absent; it never appends.
	 */
	public boolean update(
	String name,
	int value)
	{
		for(int i=0; i<capacity; i++)
		{
			if(names[i]==null)
				return(false);

			if(names[i].compareTo(name)==0)
			{
				values[i]=value;
				return(true);
			}
		}

		return(false);
	}

	public boolean contains(String name)
	{
		for(int i=0; i<capacity; i++)
		{
			if(names[i]==null)
				return(false);

			if(names[i].compareTo(name)==0)
				return(true);
		}

		return(false);
	}

	/**
	 * Absent names give the default, e.g. multiplier 5 gives 100.
	 */
	public int get(String name)
	{
		for(int i=0; i<capacity; i++)
		{
			if(names[i]==null)
				return(defaultValue());

			if(names[i].compareTo(name)==0)
				return(values[i]);
		}

		return(defaultValue());
	}

	public int defaultValue()
	{
		return(multiplier*20);
	}

	/**
	 * Appends at position count with no check for an existing entry of the same name.
	 */
	public void add(String name)
	{
		names[count]=name;
		values[count]=defaultValue();

		count++;
	}

	/**
	 * E.g. "2,a,10,b,20," sets count 2 and fills two entries. Nulling the slots after count keeps
	 * lookups from reaching entries left by an earlier, longer list.
	 */
	public void load(String str)
	{
		StringTokenizer tokens=new StringTokenizer(str,",");

		count=Integer.valueOf(tokens.nextToken());

		for(int i=0; i<count; i++)
		{
			names[i]=tokens.nextToken().toString();
			values[i]=Integer.valueOf(tokens.nextToken());
		}

		for(int i=count; i<capacity; i++)
			names[i]=null;
	}

	/**
	 * The trailing comma is harmless, because StringTokenizer in load skips empty tokens.
	 */
	public String toString()
	{
		String out=new StringBuffer().append(Integer.toString(count ) ).append(",").toString();

		for(int i=0; i<count; i++)
		{
			out=new StringBuffer().append(out ).append(names[i] ).append(",").append(Integer.toString(values[i] ) ).append(",").toString();
		}

		return(out);
	}
}
