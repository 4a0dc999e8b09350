/*
 * Maps paths between two namespaces using an ordered list of path pairs. Forward translation
 * replaces a matching first-side prefix with the second side, and backward translation does the
 * reverse. addPair refuses any pair that shares either side with a stored pair. translate tries
 * the pairs in insertion order and the first match wins.
 */
package qnext.external.services.file.common.data.path;

import java.util.Vector;

import qnext.external.services.util.log.Logger;
import qnext.external.services.util.log.Logger.LogLevel;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.lib.external.util.path.KPath;

public class PathTranslator
{

	protected class PathPair implements Comparable
	{

		KPath first;
		KPath second;

		public PathPair(KPath path1, KPath path2)
		{
			first = path1;
			second = path2;
		}

		public String toString()
		{
			if (true == DebugFlags.fastPath)
			{
				return "1: " + first + "; 2: " + second;
			} else
			{
				return super.toString();
			}
		}

		/**
		 * Compares both paths with obj itself. The first path's result decides unless it is 0, in
		 * which case the second path's result is returned.
		 */
		public int compareTo(Object obj)
		{
			int c1 = first.compareTo(obj);
			int c2 = second.compareTo(obj);
			if (0 == c1)
			{
				if (0 == c2)
				{
					return 0;
				} else
				{
					return c2;
				}
			} else
			{
				return c1;
			}
		}

		public boolean equals(Object that)
		{
			PathPair castThat = (PathPair) that;
			return equalsPair(castThat);
		}

		/**
		 * Two pairs count as equal when either side matches ignoring separators, so (A,B) and
		 * (A,C) are equal. addPair relies on this through Vector.contains.
		 */
		public boolean equalsPair(PathPair that)
		{
			if (true == super.equals(that))
			{
				return true;
			}
			boolean result1 = first.equalIgnoreSeparator(that.first);
			boolean result2 = second.equalIgnoreSeparator(that.second);
			if (result1 || result2)
			{
				return true;
			} else
			{
				return false;
			}
		}
	}

	private Vector pairs;

	public PathTranslator()
	{
		pairs = new Vector();
	}

	protected boolean addPair(PathPair aPair)
	{
		if (false == pairs.contains(aPair))
		{
			if (true == DebugFlags.fastPath)
			{
				Logger.log(DebugFlags.logLocation, "Add pair: " + aPair);
			}
			pairs.add(aPair);
			return true;
		} else
		{
			if (true == DebugFlags.fastPath)
			{
				Logger.log(DebugFlags.logLocation, "!!! Cannot add pair: " + aPair);
			}
			return false;
		}
	}

	public void clear()
	{
		pairs.removeAllElements();
	}

	/**
	 * Returns null when no pair matches, and that case is also logged as an error under
	 * DebugFlags.buildFlag.
	 */
	protected KPath translate(KPath path, boolean forward)
	{
		KPath out = null;
		if (true == DebugFlags.fastPath)
		{
			Logger.log("In: " + path);
		}
		for (int i = 0; i < pairs.size(); i++)
		{
			PathPair pair = (PathPair) pairs.elementAt(i);
			if (forward)
			{
				out = replacePrefix(path, pair.first, pair.second);
			} else
			{
				out = replacePrefix(path, pair.second, pair.first);
			}
			if (null != out)
			{
				break;
			}
		}
		if (DebugFlags.buildFlag && null == out)
		{
			Logger.log("Cannot translate path: " + path, LogLevel.ERROR, true);
		}

		if (true == DebugFlags.fastPath)
		{
			Logger.log(DebugFlags.logLocation, "Out: " + out);
		}
		return out;
	}

	/**
	 * Works on a clone of replace so that addChild never alters the stored pair. With in "/a/b"
	 * and replace "/x", the full name "/a/b/c" leaves "/c", which is added as a child of the copy
	 * of "/x". The path "/a/b" itself yields a plain copy of "/x", and any other path gives null.
	 */
	private static final KPath replacePrefix(KPath full, KPath in, KPath replace)
	{
		if (true == DebugFlags.fastPath)
		{
			Logger.log("full: " + full + "; in: " + in + "; replace: " + replace);
		}
		if (full.equalIgnoreSeparator(in))
		{
			return (KPath) replace.clone();
		} else if (full.isInPath(in))
		{
			String left = in.getFullName();
			String right = full.getFullName();
			KPath tail = (KPath) replace.clone();
			tail.addChild(right.substring(left.length(), right.length()));
			return tail;
		} else
		{
			return null;
		}
	}

	public String toString()
	{
		if (DebugFlags.fastPath)
		{
			return Logger.format("Translator contains: ", pairs, 1);
		} else
		{
			return super.toString();
		}
	}
}
