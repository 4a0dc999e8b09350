package qnext.common;

/**
 * One term of a directory search (userSearch): a field, how to match it and the value. The wire
 * form, toString, is "field:match:join:value"; join is 1, every term must match. Fields: 1 uid,
 * 2 user name, 3 email, 4 middle name, 5 first name, 6 last name, 9 city, 10 country, 11 state.
 * Match 1 is exact; any other finds the value within the field. Letter case never counts.
 */
public class SearchCriteria
{
	private final String value;
	private final int field;
	private final int match;
	private final int join;

	public SearchCriteria(String value, int field, int match, int join)
	{
		this.value = value;
		this.field = field;
		this.match = match;
		this.join = join;
	}

	public String toString()
	{
		return field + ":" + match + ":" + join + ":" + value;
	}
}
