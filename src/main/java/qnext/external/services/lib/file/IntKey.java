package qnext.external.services.lib.file;

/**
 * Key class wrapping an int value.
 * 
 */
public class IntKey
{
	/** The wrapped value. */
	private int value;
	
	/**
	 * @return value
	 */
	public int getValue()
	{
		return value;
	}

	/**
	 * @param value the value to wrap
	 */
	protected IntKey(final int value)
	{
		this.value = value;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object o)
	{
        // Equality and hashCode both rest only on value, so keys with the same int match in
        // hash-based collections.
        if ( this == o ) return true;
        if ( false == (o instanceof IntKey)) return false;


        final IntKey intKey = (IntKey)o;

        if ( this.value != intKey.value ) return false;

        return true;
	}
	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		return this.value;
	}
}
