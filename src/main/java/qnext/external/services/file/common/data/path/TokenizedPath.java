/*
 * Extends KPath with a lazily built, transient cache of the name split at SEPARATOR, which the
 * token accessors and iterators read. The token accessors call tokenize first. setPath, clone and
 * multi-part addChild drop the cache so it is rebuilt from the new name. Because the cache is
 * transient, it is also rebuilt after deserialization. TokenRangeIterator walks a half-open range
 * of the cached tokens.
 */
package qnext.external.services.file.common.data.path;

import java.util.StringTokenizer;
import java.util.Vector;

import qnext.external.services.util.log.Logger;
import qnext.external.services.lib.external.util.path.KPath;

/**
 * Path that is split into tokens at the path separator,
 * e.g. "/f1/f2/f3" gives the tokens f1, f2 and f3.
 */

public class TokenizedPath extends KPath
{

	protected static final int NO_INDEX = -1;

	private transient Vector tokens;

	public TokenizedPath()
	{}

	public TokenizedPath(String path)
	{
		super(path);
	}

	/**
	 * Appends each remaining token of append followed by SEPARATOR, so base "/a" with tokens b and
	 * c gives "/a/b/c/". The name is then set in a single setPath call.
	 */
	public TokenizedPath(TokenizedPath basePath, PathIterator append)
	{
		StringBuffer path = new StringBuffer(basePath.getFullName());
		path.append(SEPARATOR);
		while (append.hasMore(true))
		{
			String next = append.next();
			path.append(next);
			path.append(SEPARATOR);
		}
		super.setPath(path.toString());
	}

	public TokenizedPath(KPath base, KPath append)
	{
		this(base.getFullName(), append.getFullName());
	}

	public TokenizedPath(String base, String append)
	{
		this(base + SEPARATOR + append);
	}


	public TokenizedPath(KPath src)
	{
		super(src);
	}

	private void tokenize()
	{
		if (null == tokens)
		{
			String path = getFullName();
			// StringTokenizer skips empty pieces, so "/f1//f2/" gives only f1 and f2, and no token
			// is ever empty.
			StringTokenizer tokenizer = new StringTokenizer(path, KPath.SEPARATOR);
			tokens = new Vector(tokenizer.countTokens());
			while (tokenizer.hasMoreTokens())
			{
				tokens.add(tokenizer.nextToken());
			}
		}
	}

	public int getTokenCount()
	{
		tokenize();
		return tokens.size();
	}

	public String getToken(int idx) throws ArrayIndexOutOfBoundsException
	{
		tokenize();
		return (String) tokens.elementAt(idx);
	}

	/**
	 * A path with no tokens throws IllegalArgumentException here, because TokenRangeIterator
	 * rejects an empty range.
	 */
	public PathIterator iterator()
	{
		tokenize();
		return new TokenRangeIterator(this, 0, tokens.size());
	}

	/**
	 * left gives the tokens before start, otherwise the tokens after start. Returns null when
	 * start is 0 on the left side or has no token after it on the right.
	 */
	protected PathIterator subIterator(int start, boolean left)
	{
		tokenize();
		if (left)
		{
			if (start > 0)
			{
				return new TokenRangeIterator(this, 0, start);
			}
		} else
		{
			if (start + 1 < tokens.size())
			{
				return new TokenRangeIterator(this, start + 1, tokens.size());
			}
		}
		return null;
	}

	/**
	 * Iterates the tokens before the last one, so "/f1/f2/f3" gives f1 and f2. A path with one
	 * token or none gives null.
	 */
	public PathIterator lastIterator()
	{
		tokenize();
		return subIterator(tokens.size() - 1, true);
	}

	/**
	 * Returns the index of the first equal token, or the token count when none matches. On
	 * "/f1/f2/f3", "f2" gives 1 and "x" gives 3.
	 */
	protected int indexOfToken(String token)
	{
		tokenize();
		int retval;
		for (retval = 0; retval < tokens.size(); retval++)
		{
			String s = (String) tokens.elementAt(retval);
			if (s.equals(token))
			{
				break;
			}
		}
		return retval;
	}

	/**
	 * Counts tokens from the start whose first character is ch and stops at the first one that
	 * differs, so "../../a" with '.' gives 2. charAt(0) cannot fail because tokens are never
	 * empty.
	 */
	protected int countLeadingChar(char ch)
	{
		tokenize();
		int retval;
		for (retval = 0; retval < tokens.size(); retval++)
		{
			String s = (String) tokens.elementAt(retval);
			char sCh = s.charAt(0);
			if (ch != sCh)
			{
				break;
			}
		}
		return retval;
	}

	public String getItemName()
	{
		String retval;
		if (null != tokens)
		{
			int size = tokens.size();
			retval = (String) tokens.get(size - 1);
		} else
		{
			retval = super.getItemName();
		}
		return retval;
	}

	public void addChild(String name)
	{
		// A single name extends the cache in place. Any other name may add several tokens, so the
		// cache is dropped instead.
		if (KPath.isSingle(name))
		{
			super.addChild(name);
			if (null != tokens)
			{
				tokens.add(name);
			}
		} else
		{
			super.addChild(name);
			if (null != tokens)
			{
				tokens = null;
			}
		}
	}

	public void addChild(KPath aPath)
	{
		addChild(aPath.getFullName());
	}

	/**
	 * start is inclusive and end is exclusive. owner.tokens must already be built, which each
	 * creator ensures by calling tokenize first.
	 */
	private class TokenRangeIterator implements PathIterator
	{

		private TokenizedPath owner;
		private int start;
		private int current;
		private int end;

		public TokenRangeIterator(TokenizedPath aOwner, int aStart, int anEnd)
		{
			owner = aOwner;
			start = aStart;
			current = start;
			end = anEnd;
			// the range must be non-empty and lie within the owner's tokens
			if (start >= end || end > owner.tokens.size() || end <= 0)
			{
				throw new IllegalArgumentException("Max ID is wrong");
			}
		}

		public boolean hasMore(boolean forward)
		{
			if (forward)
			{
				return current < end;
			} else
			{
				return current > start;
			}
		}

		private String tokenAt(int idx)
		{
			return (String) owner.tokens.get(idx);
		}

		public String next()
		{
			return tokenAt(current++);
		}

		public String previous()
		{
			return tokenAt(--current);
		}

		/**
		 * Moves to start or end and returns the position held before the move.
		 */
		public int resetPosition(boolean toStart)
		{
			int retval = current;
			if (toStart)
			{
				current = start;
			} else
			{
				current = end;
			}
			return retval;
		}

		public String toString()
		{
			return "" + owner + "(" + start + ":" + current + ":" + end + ")";
		}
	}

	/**
	 * Builds the token cache if needed, then reads it.
	 */
	public String toDebugString(boolean forTokens)
	{
		if (forTokens)
		{
			tokenize();
			return Logger.format("Path", tokens.iterator(), 0);
		} else
		{
			return super.toString();
		}
	}

	public boolean equalsIgnoreSeparatorPath(TokenizedPath aPath)
	{
		return super.equalIgnoreSeparator(aPath.getFullName());
	}

	/**
	 * The copy, of the same class, starts with an empty cache and tokenizes on its own.
	 */
	public Object clone()
	{
		TokenizedPath copy = (TokenizedPath) super.clone();
		copy.tokens = null;
		return copy;
	}

	public void setPath(String path)
	{
		super.setPath(path);
		// Drops the cache so the next token accessor tokenizes the new name.
		if (null != tokens)
		{
			tokens = null;
		}
	}
}
