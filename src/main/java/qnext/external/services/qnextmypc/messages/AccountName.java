package qnext.external.services.qnextmypc.messages;

/**
 * This class is used to uniquely identify MyPC accounts.
 * This is just a wrapper to case insensitive string so that it can be used in collections.
 */
public class AccountName
{
	/** The case insensitive user name */
	private final String name;

	/**
	 * Initializing constructor
	 * @param name The string label of this account.
	 */
	public AccountName(final String name)
	{
		this.name = name;
	}

	public int hashCode()
	{
		// Folding each character the way equalsIgnoreCase does keeps the hash consistent with it,
		// whatever the default locale, so "Bob" and "BOB" fall
		// into the same bucket. A null name throws here.
		int hash = 0;
		for (int i = 0; i < this.name.length(); i++)
		{
			hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(this.name.charAt(i)));
		}
		return hash;
	}

	/**
	 * Compares ignoring the case
	 */
	public boolean equals(final Object account)
	{
		if (account instanceof AccountName)
		{
			return this.name.equalsIgnoreCase(((AccountName)account).name);
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns the internal string
	 */
	public String toString()
	{
		return this.name;
	}

	/**
	 * @return the account name
	 */
	public String getName()
	{
		return this.name;
	}
}
