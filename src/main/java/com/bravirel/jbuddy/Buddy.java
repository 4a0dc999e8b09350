/*
 * Holds one buddy-list entry: identity values, names, presence state and timestamps, a sorted
 * attribute set and a map of sub-entries keyed by description. Most accessors are synchronized on
 * the instance, so calls from several threads see whole updates. getProperty and toProperties
 * expose fields as string key/value pairs, getNote writes the entry as tagged text, and the static
 * parse runs a small state machine over tagged text to rebuild an entry. Equality and hashing use
 * the stored hash when it is set, while compareTo orders by source label and name. Every lookup
 * string comes from a static table built at class load, which must be filled before the other
 * static blocks run.
 */
package com.bravirel.jbuddy;

import com.bravirel.jbuddy.conference.Conference;
import com.bravirel.logging.DateStamper;
import com.bravirel.messaging.MessageService;
import com.bravirel.jbuddy.ProtocolConnection;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

/*------------------------------------------------------------------
 *  A buddy
 * <ul>
 * <li>hashCode returns the buddy hash value when one is set</li>
 * <li>parse (static) builds a buddy from its tagged text form</li>
 * </ul>
 *------------------------------------------------------------------
 */

public class Buddy
	implements Buddy2, Comparable, Serializable
{
	
	
	/**
	 * Identity key for equals and hashCode, read by getPriority and written by setPriority; -1
	 * means unset, and then equality falls back to object identity. Changing it while the buddy
	 * sits in a hash-based collection leaves it filed under the old hash.
	 */
	private int hash = -1;
	/**
	 * Holds the priority argument of the full constructor; read through getFlags, written through
	 * setFlags and shown in toString.
	 */
	private int port = -1;

	/**
	 * Table of strings decoded once at class load; the static blocks and many methods index into
	 * it, so it must stay declared above them, and since indexes up to 108 are read it needs at
	 * least 109 entries.
	 */
	private static String[] encodedStrings = { xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

	/**
	 * Formats the date-valued results of getProperty; built from table entry 107.
	 */
	private static final DateStamper dateFormatter;
	/**
	 * Keys that toProperties asks getProperty for, in this order; a key getProperty does not
	 * recognise yields null and is left out.
	 */
	private static String[] propertyKeys;

	static
	{
		// Works only because Java runs static initializers in source order, after encodedStrings
		// is filled; placed above the array, this would index a null reference.
		dateFormatter = new DateStamper(encodedStrings[107]);
		propertyKeys = new String[]
			               { encodedStrings[97],
			                 xorDecode(toXorChars("")),
			                 xorDecode(toXorChars("")),
			                 xorDecode(toXorChars("")),
			                 encodedStrings[100],
			                 encodedStrings[102],
			                 encodedStrings[104],
			                 encodedStrings[103],
			                 encodedStrings[90],
			                 encodedStrings[96],
			                 encodedStrings[92],
			                 encodedStrings[106],
			                 encodedStrings[101],
			                 encodedStrings[105],
			                 encodedStrings[88],
			                 encodedStrings[89],
			                 encodedStrings[87],
			                 encodedStrings[94],
			                 encodedStrings[91]
		               };
	}

	/**
	 * Kind character like those kindFromCode returns; the shorter constructors and parse leave it
	 * as the zero char until a kind is given.
	 */
	private char kind;
	/**
	 * Order value from the source; -1 until a constructor or setOrder sets it.
	 */
	private int level = -1;
	/**
	 * Last-seen time, set directly by setCreated or as minutes ago by setRank, and read back as a
	 * minute count by getMinutesSinceSeen.
	 */
	private Date lastSeen;
	/**
	 * Group id read by getGroupId; 103 is the default, and getNote omits the group segment while
	 * it still holds 103.
	 */
	private int statusCode = 103;
	private String description;
	/**
	 * Flag returned by isBlocked; written only through setVisible.
	 */
	private boolean blocked = false;
	private String nickname;
	private String protocolName;
	/**
	 * Remark returned by getNote2; setDisplayName copies the alias into it when no remark is
	 * given.
	 */
	private String note;
	/**
	 * Sorted attribute set; null stands for no attributes and is created lazily by the adding
	 * methods, so every reader checks for null first.
	 */
	private Set tags = null;
	/**
	 * Sub-buddies keyed by description, created on first add; being a TreeMap, getSubBuddies
	 * returns them in description order.
	 */
	private Map subBuddies;
	/**
	 * Numeric presence state that stateName and getStateText turn into text.
	 */
	private int state = 0;
	private String alias;
	/**
	 * Counter read by getCount and the count property; written through setState, not setState2.
	 */
	private int count = 0;
	/**
	 * Source type code used for alias normalisation and label lookup; -1 until parsed from the
	 * nickname or set.
	 */
	private int sourceType = -1;
	/**
	 * Free text set through setNote; getStateText shows it instead of the state name for states 13
	 * and 2.
	 */
	private String lastMessage = null;
	private Date signedOn = null;
	private Date lastActive = null;

	private static final String[] knownTypes;
	private static final int knownTypeCount;
	private static DateStamper dateConverter;

	static
	{
		// Separate converter for the tagged text form, shared by getNote and parse so dates
		// written by one are read with the same pattern by the other.
		dateConverter = new DateStamper(encodedStrings[108]);
		// Tag names that parse recognises; the first entry, table entry 48, is the tag whose
		// closing marks a parse as resolved.
		knownTypes = new String[] { encodedStrings[48], encodedStrings[51], encodedStrings[58], encodedStrings[61], encodedStrings[50],
		                            encodedStrings[60], encodedStrings[52], encodedStrings[59], encodedStrings[49], encodedStrings[65], encodedStrings[57], encodedStrings[62], encodedStrings[64],
		                            encodedStrings[53], encodedStrings[47], encodedStrings[63]
		                          };

		// Cached length for the tag-matching loop in parse.
		knownTypeCount = knownTypes.length;
	}

// constructors


	public Buddy(MessageService source, String nn)
	{
		// Passes a null alias down the chain.
		this(source, nn, null);
	}

	public Buddy(MessageService source, String nn, String alias)
	{
		// Defaults kind to 'b', the same character kindFromCode gives for unknown codes.
		this(source, nn, alias, 'b');
	}

	public Buddy(MessageService source, String nn, String alias, char kind)
	{
		// Joins the service name and protocol name as the nickname argument, passes alias in the
		// protocol slot and nn as both alias and remark, plus the service priority and order;
		// source must be non-null.
		this(source.getPriority(), (source.getName() + "" + source.getProtocolName()), alias, nn, nn, kind, source.getOrder());
	}

	public Buddy(Conference conf, String nn)
	{
		// Casts the conference service to MessageService and uses the conference name as the alias
		// argument.
		this((MessageService) conf.getService(), nn, conf.getName(), 'b');
		// Overwrites the alias from the chain with the conference's own alias for nn, assigned
		// directly so NameNormalizer is not applied to it.
		this.alias = conf.aliasFor(nn);
	}

	public Buddy(int priority, String nickname, String protocol, String alias, String remark, char kind, int order)
	{
		// Passes -1 as the hash, so equality stays identity-based until setPriority is called.
		this(-1, priority, nickname, protocol, alias, remark, kind, order);
	}

	public Buddy(int dHash, int priority, String nickname, String protocol, String alias, String remark, char kind, int order)
	{
		hash = dHash;
		port = priority;
		// Must run before setAlias2, because the alias is normalised with sourceType; swapped, the
		// alias would be normalised with the default -1.
		parseSourceType(nickname);
		setAlias2(alias);
		// Runs after setAlias2 so a null remark can fall back to the already normalised alias.
		setDisplayName(remark);
		this.nickname = nickname;
		this.protocolName = protocol;
		this.kind = kind;
		this.level = order;
	}

	public Buddy(String nickname, String protocol, String alias, String remark)
	{
		// No source type is parsed on this path, so the alias is normalised with sourceType -1,
		// and hash, flags, kind and order keep their defaults.
		this.nickname = nickname;
		this.protocolName = protocol;
		setAlias2(alias);
		setDisplayName(remark);
	}

	public Buddy(String nickname, String protocol, String alias)
	{
		// Passes alias as the remark, so the note field holds the alias as given while the alias
		// field holds its normalised form.
		this(nickname, protocol, alias, alias);
	}

	/**
	 * Buddy with field defaults only; parse fills it in segment by segment.
	 */
	public Buddy()
	{
	}

	/**
	 * Collects every property key that has a non-null value.
	 */
	public synchronized Properties toProperties()
	{
		// Properties is a Hashtable, which rejects null values, hence the null check before each
		// put.
		Properties props = new Properties();
		String key;
		String value;

		for (int idx = 0; idx < propertyKeys.length; idx++)
		{
			key = propertyKeys[idx];
			value = getProperty(key);
			if (value != null)
			{
				props.put(key, value);
			}
		}
		return props;
	}

	public synchronized String getProperty(String key)
	{
		// Keys are matched exactly and case-sensitively; a null key throws here.
		if (key.equals(encodedStrings[97]))
		{
			return getIcon();
		}
		else if (key.startsWith(encodedStrings[95]))
		{
			// Drops the first 11 characters and tests the rest against three attribute keys,
			// returning "true" or "false" for membership; if none match, the shortened key falls
			// through to the plain keys below.
			key = key.substring(11);
			if (key.equals(encodedStrings[98]))
			{
				return String.valueOf(addAttribute(Attribute.PRIMARY));
			}
			else if (key.equals(encodedStrings[93]))
			{
				return String.valueOf(addAttribute(Attribute.SECONDARY));
			}
			else if (key.equals(encodedStrings[99]))
			{
				return String.valueOf(addAttribute(Attribute.TERTIARY));
			}
		}
		if (key.equals(encodedStrings[100]))
		{
			return getLastMessage();
		}
		else if (key.equals(encodedStrings[102]))
		{
			return getProtocolName();
		}
		else if (key.equals(encodedStrings[104]))
		{
			return getMinutesSinceSeen() + "";
		}
		else if (key.equals(encodedStrings[103]))
		{
			return isBlocked() + "";
		}
		else if (key.equals(encodedStrings[90]))
		{
			return getAlias();
		}
		else if (key.equals(encodedStrings[96]))
		{
			return getNote2();
		}
		else if (key.equals(encodedStrings[92]))
		{
			return getNickname();
		}
		else if (key.equals(encodedStrings[106]))
		{
			return getSourceType() + "";
		}
		else if (key.equals(encodedStrings[101]))
		{
			return getSourceLabel() + "";
		}
		else if (key.equals(encodedStrings[105]))
		{
			// Dates are formatted with dateFormatter; a missing date yields null, so toProperties
			// leaves the key out.
			Date dt = getLastActive();
			return dt == null ? null : dateFormatter.format(dt);
		}
		else if (key.equals(encodedStrings[88]))
		{
			return getState() + "";
		}
		else if (key.equals(encodedStrings[89]))
		{
			return getStateText();
		}
		else if (key.equals(encodedStrings[87]))
		{
			Date dt = getSignedOn();
			return dt == null ? null : dateFormatter.format(dt);
		}
		else if (key.equals(encodedStrings[94]))
		{
			return getCount() + "";
		}
		else if (key.equals(encodedStrings[91]))
		{
			return getDescription();
		}
		// Unrecognised keys return null.
		return null;
	}

	public synchronized Attribute[] getAttributes()
	{
		// Returns a fresh array in the set's sorted order, so the caller can change it without
		// touching tags.
		if (tags == null)
		{
			return new Attribute[0];
		}
		else
		{
			return (Attribute[]) tags.toArray(new Attribute[0]);
		}
	}

	/**
	 * The attributes joined by a separator, or an empty string if there are none.
	 */
	public synchronized String getIcon()
	{
		// A null set and an empty set both give the empty string.
		if (tags == null || tags.isEmpty())
		{
			return "";
		}
		StringBuffer buff = new StringBuffer();
		for (Iterator it = tags.iterator(); it.hasNext(); )
		{
			Object o = it.next();
			buff.append(o);
			// The separator goes only between elements, so three attributes give a, separator, b,
			// separator, c with none trailing.
			if (it.hasNext())
			{
				buff.append(encodedStrings[86]);
			}
		}
		return buff.toString();
	}

	public synchronized boolean addAttribute(Attribute tag)
	{
		// Only tests membership and leaves the set unchanged; a null set means false.
		return tags != null && tags.contains(tag);
	}

	public synchronized void setAttributes(Attribute[] attributes)
	{
		// Replaces the whole set with the given attributes; the TreeSet drops duplicates and keeps
		// natural order.
		if (tags == null)
		{
			tags = new TreeSet();
			tags.clear();
		}
		else
		{
			tags.clear();
		}
		tags.addAll(Arrays.asList(attributes));
	}

	public synchronized void removeAttribute(Attribute attribute)
	{
		// Creates the set when needed and adds the attribute; parse loads attributes one at a time
		// through this.
		if (tags == null)
		{
			tags = new TreeSet();
		}
		tags.add(attribute);
	}

	public synchronized void replaceAttributes(Attribute[] attributes)
	{
		// Adds to any existing attributes instead of clearing first, unlike setAttributes.
		if (tags == null)
		{
			tags = new TreeSet();
		}
		tags.addAll(Arrays.asList(attributes));
	}

	public synchronized void setAttribute(Attribute tag)
	{
		// Removes the tag and, once the set is empty, drops it back to null to keep the
		// null-means-none rule.
		if (tags == null)
		{
			return;
		}
		tags.remove(tag);
		if (tags.isEmpty())
		{
			tags = null;
		}
	}

	public synchronized void clearAll()
	{
		// Drops the set entirely, unlike reset, which empties it but keeps the instance.
		if (tags != null)
		{
			tags.clear();
			tags = null;
		}
	}

	public synchronized String getDescription()
	{
		// Never returns null; a missing description reads as an empty string, which compareTo and
		// addSubBuddy rely on.
		return description != null ? description : "";
	}

	public synchronized void setDescription(String description)
	{
		this.description = description;
	}

	public synchronized void addSubBuddy(Buddy buddy)
	{
		// getDescription never returns null, so every buddy is stored; two with the same
		// description, including two with none, share a key and the later replaces the earlier.
		String desc = buddy.getDescription();
		if (desc != null)
		{
			if (subBuddies == null)
			{
				subBuddies = new TreeMap();
			}
			subBuddies.put(desc, buddy);
		}
	}

	public synchronized int getSubBuddyCount()
	{
		return subBuddies == null ? 0 : subBuddies.size();
	}

	public synchronized Buddy getSubBuddy(String id)
	{
		return subBuddies == null ? null : (Buddy) subBuddies.get(id);
	}

	public synchronized List getSubBuddies()
	{
		// Copies the values into a new list, so callers can change it without changing the map.
		LinkedList list = new LinkedList();
		if (subBuddies != null)
		{
			list.addAll(subBuddies.values());
		}
		return list;
	}

	public synchronized void removeSubBuddy(String id)
	{
		if (subBuddies != null)
		{
			subBuddies.remove(id);
		}
	}

	public synchronized void reset()
	{
		// Clears presence data only: state, last message, sign-on time, last-seen time, count,
		// blocked flag and attributes; identity, names, kind and sub-buddies are kept.
		setState2(0);
		setNote(null);
		setLastUpdate((Date) null);
		setRank(0);
		setState(0);
		// setTimestamp(0) stores the epoch date, and the following setExpires(null) then clears
		// lastActive, so the net result is null.
		setTimestamp(0);
		setExpires(null);
		setVisible(false);
		if (tags != null)
		{
			tags.clear();
		}
	}

	public boolean equals(Object o)
	{
		// Two distinct buddies are equal only when this hash is set and both hashes match; with
		// hash -1 only the same instance is equal, which matches hashCode.
		return o == this || o instanceof Buddy && hash != -1 && ((Buddy) o).hash == hash;
	}

	public int hashCode()
	{
		// Same rule as equals: the stored hash when set, the identity hash otherwise.
		if (hash != -1)
		{
			return hash;
		}
		return super.hashCode();
	}

	public int getPriority()
	{
		return hash;
	}

	public int getFlags()
	{
		return port;
	}

	public synchronized String getNickname()
	{
		return nickname;
	}

	public synchronized String getProtocolName()
	{
		return protocolName;
	}

	public synchronized boolean isBlocked()
	{
		return blocked;
	}

	public synchronized void setVisible(boolean b)
	{
		this.blocked = b;
	}

	public synchronized String getAlias()
	{
		return alias;
	}

	public synchronized String getNote2()
	{
		return note;
	}

	public int getSourceType()
	{
		return sourceType;
	}

	public String getSourceLabel()
	{
		// The label comes from MessageService for the current source type; compareTo sorts on it
		// first.
		return MessageService.typeLabel(getSourceType());
	}

	/**
	 * Maps a numeric kind code to its kind character.
	 *
	 * @param kind
	 * @return
	 */
	public static char kindFromCode(int kind)
	{
		char cKind;
		switch (kind)
		{
			// Example: code 3 gives 'd'; any code outside 1 to 4, such as 0 or 7, falls to 'b',
			// the same as code 1.
			case 1: cKind = 'b'; break;
			case 2: cKind = 'p'; break;
			case 3: cKind = 'd'; break;
			case 4: cKind = 'r'; break;
			default: cKind = 'b'; break;
		}
		return cKind;
	}

	public char getKind()
	{
		return kind;
	}

	public int getOrder()
	{
		return level;
	}

	public synchronized int getState()
	{
		return state;
	}

	public synchronized int getCount()
	{
		return count;
	}

	public synchronized int getMinutesSinceSeen()
	{
		int iRet = 0;
		long last;
		// A null lastSeen, or one in the future, gives 0. Example: 150000 ms ago gives 150000 /
		// 1000 / 60 = 2, since integer division truncates.
		if (lastSeen != null)
		{
			last = lastSeen.getTime();
			last = System.currentTimeMillis() - last;
			if (last > 0)
			{
				iRet = (int) (last / 1000 / 60);
			}
		}
		return iRet;
	}

	/**
	 * Sets the last-seen time to the given number of minutes ago.
	 *
	 * @param rank
	 */
	public synchronized void setRank(int rank)
	{
		// Zero or negative clears lastSeen. Example: rank 5 puts lastSeen 300000 ms before now, so
		// getMinutesSinceSeen reads 5 until another minute passes; the long cast stops rank * 60 *
		// 1000 overflowing int above 35791 minutes.
		if (rank > 0)
		{
			long dt = System.currentTimeMillis();
			dt -= ((long)rank * 60 * 1000);
			lastSeen = new Date(dt);
		}
		else
		{
			lastSeen = null;
		}
	}

	public synchronized Date getCreated()
	{
		return lastSeen;
	}

	public synchronized void setCreated(Date created)
	{
		this.lastSeen = created;
	}

	public synchronized Date getLastActive()
	{
		return lastActive;
	}

	public synchronized Date getSignedOn()
	{
		return signedOn;
	}

	public synchronized String getLastMessage()
	{
		return lastMessage;
	}

	public int getGroupId()
	{
		return statusCode;
	}

	/**
	 * @param groupId
	 */
	public void setGroupId(int groupId)
	{
		statusCode = groupId;
	}

	/**
	 * @param note
	 */
	public synchronized void setNote(String note)
	{
		// Writes lastMessage, not the note field that getNote2 returns.
		this.lastMessage = note;
	}

	/**
	 * Sets the state and stamps the sign-on time with the current time.
	 *
	 * @param statusCode
	 */
	public synchronized void setStatusCode(int statusCode)
	{
		// Unlike setState2, also stamps signedOn with the current time.
		this.state = statusCode;
		signedOn = new Date();
	}

	public synchronized void setState2(int state)
	{
		this.state = state;
	}

	public synchronized void setLastUpdate(Date created)
	{
		this.signedOn = created;
	}

	/**
	 * Writes count, not state.
	 */
	public synchronized void setState(int count)
	{
		this.count = count;
	}

	public synchronized void setTimestamp(long la)
	{
		// la is milliseconds since the epoch; 0 gives the epoch date itself, not null.
		lastActive = new Date(la);
	}

	public synchronized void setExpires(Date expires)
	{
		this.lastActive = expires;
	}

	public void setPriority(int hc)
	{
		hash = hc;
	}

	public void setFlags(int priority)
	{
		port = priority;
	}

	public synchronized void setNickname(String nick)
	{
		nickname = nick;
	}

	public synchronized void setAlias(String protocol)
	{
		// Writes protocolName; parse uses it for the protocol segment.
		protocolName = protocol;
	}

	public void setSourceType(int sourceType)
	{
		this.sourceType = sourceType;
	}

	private void parseSourceType(String nickname)
	{
		// With no match sourceType keeps its value; otherwise the text after the match is turned
		// into a code by MessageService.typeCode.
		int idx = nickname.lastIndexOf("");
		if (idx < 0)
		{
			return;
		}
		sourceType = MessageService.typeCode(nickname.substring(idx + 1));
	}

	public synchronized void setAlias2(String alias)
	{
		// Normalisation depends on sourceType, so set the source type first; in parse, a
		// source-type segment after the alias segment comes too late to affect the alias.
		this.alias = NameNormalizer.normalize(sourceType, alias);
	}

	public synchronized void setDisplayName(String remark)
	{
		if (remark == null)
		{
			// A null remark falls back to the current alias, which may itself be null.
			note = this.alias;
		}
		else
		{
			note = remark;
		}
	}

	public void setKind(char kind)
	{
		this.kind = kind;
	}

	public void setOrder(int level)
	{
		this.level = level;
	}

	public synchronized String getStateText()
	{
		String retText;

		// State 13 shows lastMessage as is, even null or blank; state 2 shows it only when it has
		// non-blank text, else the state name; other states use stateName. Example: state 2 with
		// lastMessage "  " gives stateName(2).
		if (state == 13)
		{
			retText = lastMessage;
		}
		else if (state == 2)
		{
			retText = getLastMessage();
			if (retText == null || retText.trim().length() == 0)
			{
				retText = stateName(state);
			}
		}
		else
		{
			retText = stateName(state);
		}
		return retText;
	}

	public static String stateName(int state)
	{
		String retText = null;
		// States 0 to 18 each map to a table entry; any other value, including negatives, gets the
		// default entry.
		switch (state)
		{
			case 0:
				retText = encodedStrings[76];
				break;
			case 1:
				retText = encodedStrings[79];
				break;
			case 2:
				retText = encodedStrings[73];
				break;
			case 3:
				retText = encodedStrings[77];
				break;
			case 4:
				retText = encodedStrings[67];
				break;
			case 5:
				retText = encodedStrings[66];
				break;
			case 6:
				retText = encodedStrings[70];
				break;
			case 7:
				retText = encodedStrings[78];
				break;
			case 8:
				retText = encodedStrings[74];
				break;
			case 9:
				retText = encodedStrings[80];
				break;
			case 10:
				retText = encodedStrings[69];
				break;
			case 11:
				retText = encodedStrings[68];
				break;
			case 12:
				retText = encodedStrings[85];
				break;
			case 13:
				retText = encodedStrings[81];
				break;
			case 14:
				retText = encodedStrings[83];
				break;
			case 15:
				retText = encodedStrings[75];
				break;
			case 16:
				retText = encodedStrings[72];
				break;
			case 17:
				retText = encodedStrings[71];
				break;
			case 18:
				retText = encodedStrings[82];
				break;
			default:
				retText = encodedStrings[84];
				break;
		}

		return retText;
	}

	public synchronized String toString()
	{

		// Null fields show as "null" through concatenation; getStateText, getMinutesSinceSeen and
		// getIcon take this buddy's lock again, which Java monitors allow re-entrantly.
		String retText = encodedStrings[41] +
		                 alias +
		                 encodedStrings[35] +
		                 hash +
		                 encodedStrings[39]
		                 +
		                 port +
		                 encodedStrings[43] +
		                 nickname +
		                 encodedStrings[44] +
		                 kind +
		                 encodedStrings[34] +
		                 statusCode +

		                 encodedStrings[42] +
		                 getStateText() +
		                 encodedStrings[36] +
		                 protocolName +
		                 encodedStrings[46] +
		                 note +
		                 encodedStrings[38] +
		                 isBlocked() +
		                 encodedStrings[40] +
		                 count +
		                 encodedStrings[33] +
		                 getMinutesSinceSeen() +
		                 encodedStrings[45] +
		                 lastActive +
		                 encodedStrings[37] +
		                 getIcon() +
		                 "";

		// While the debug flag is nonzero, each call raises the shared ControlFlags.flowFlag
		// counter by one.
		if (ProtocolConnection.debugFlag != 0)
		{
			int i = ControlFlags.flowFlag;
			i++;
			ControlFlags.flowFlag = i;
		}
		return retText;
	}

	public synchronized int compareTo(Object o)
	{
		// Anything that is not a Buddy compares as less (-1).
		int iRet = -1;
		if (o instanceof Buddy)
		{
			Buddy B = (Buddy) o;
			iRet = getSourceLabel().compareTo(B.getSourceLabel());
			if (iRet == 0)
			{
				// A missing note falls back to the alias; if both are null, compareToIgnoreCase
				// throws.
				String thisNote = getNote2();
				if (thisNote == null)
				{
					thisNote = getAlias();
				}
				String thatNote = B.getNote2();
				if (thatNote == null)
				{
					thatNote = B.getAlias();
				}
				iRet = thisNote.compareToIgnoreCase(thatNote);
				// Description breaks ties only for source type 50; other buddies with equal label
				// and name compare as 0 even when equals says they differ, so a sorted set keeps
				// just one.
				if (iRet == 0 && sourceType == 50)
				{
					iRet = getDescription().compareToIgnoreCase(B.getDescription());
				}
			}
		}
		return iRet;
	}

	/**
	 * Builds a buddy from its tagged text form.
	 *
	 * @param sValues The string from which to construct a buddy.
	 * @return The buddy, or null if the string is null, empty or incomplete
	 */
	public static Buddy2 parse(String sValues) throws IllegalArgumentException
	{
		// Null or empty input returns null without throwing.
		if (sValues == null || sValues.length() == 0)
		{
			return null;
		}
		// styles holds tags opened but not yet closed, complete gathers text since the last closed
		// tag, and current keeps the opening delimiter and tag so an unknown tag can go back in as
		// plain text.
		Stack styles = new Stack();
		StringBuffer complete = new StringBuffer();
		StringBuffer current = new StringBuffer();
		// The third argument makes the tokenizer return delimiters as tokens, so the state machine
		// sees them.
		StringTokenizer st = new StringTokenizer(sValues, encodedStrings[56], true);
		String sToken;
		int iState = 0;
		boolean bNext;
		boolean bClose;
		int iEnd;
		boolean resolved = false;
		Buddy buddy = new Buddy();

		while (st.hasMoreTokens() == true)
		{
			sToken = st.nextToken();
			// State 0 collects text, state 1 expects a tag name after an opening delimiter, and
			// state 2 expects the closing delimiter after a tag name.
			switch (iState)
			{
				case 0:
					if (sToken.equals(""))
					{
						iState = 1;
						current = new StringBuffer("");
					}
					else
					{
						complete.append(sToken);
					}
					break;
				case 1:
					bNext = false;
					bClose = false;
					// Compares the token case-insensitively with each known tag name and stops at
					// the first opening match.
					iEnd = knownTypeCount;
					for (int idx = 0; idx < iEnd && bNext == false; idx++)
					{
						if (sToken.equalsIgnoreCase(knownTypes[idx]))
						{
							bNext = true;
						}
						else if (sToken.equalsIgnoreCase(("" + knownTypes[idx])))
						{
							bClose = true;
						}
					}
					if (bNext == true)
					{
						// An opening tag is pushed; the text collected so far stays in complete
						// until the matching close.
						iState = 2;
						styles.push(sToken);
						current.append(sToken);
					}
					else if (bClose)
					{
						// A closing tag pops the innermost open tag and applies the text in
						// complete to the field it names; with an empty stack that step is
						// skipped.
						iState = 2;
						if (!styles.empty())
						{
							String style = (String) styles.pop();
							// Each field is converted inside this try, so a bad number or date is
							// logged with the whole input and parsing goes on with the next tag.
							try
							{
								if (style.equalsIgnoreCase(encodedStrings[48]))
								{
									// Closing this tag marks the text as a full record; without it
									// the result is null.
									resolved = true;
								}
								else if (style.equalsIgnoreCase(encodedStrings[51]))
								{
									String nn = complete.toString();
									if (nn.length() > 0)
									{
										buddy.setNickname(nn);
									}
								}
								else if (style.equalsIgnoreCase(encodedStrings[58]))
								{
									String alias = complete.toString();
									if (alias.length() > 0)
									{
										buddy.setAlias2(alias);
									}
								}
								else if (style.equalsIgnoreCase(encodedStrings[61]))
								{
									String remark = complete.toString();
									if (remark.length() > 0)
									{
										buddy.setDisplayName(remark);
									}
								}
								else if (style.equalsIgnoreCase(encodedStrings[50]))
								{
									String prot = complete.toString();
									if (prot.length() > 0)
									{
										buddy.setAlias(prot);
									}
								}
								else if (style.equalsIgnoreCase(encodedStrings[60]))
								{
									String kind = complete.toString();
									if (kind.length() > 0)
									{
										// Only the first character of the text is kept.
										buddy.setKind(kind.charAt(0));
									}
								}
								else if (style.equalsIgnoreCase(encodedStrings[52]))
								{
									int order = Integer.parseInt(complete.toString());
									// One number sets both order and sourceType.
									buddy.setOrder(order);
									buddy.setSourceType(order);
								}
								else if (style.equalsIgnoreCase(encodedStrings[59]))
								{
									buddy.setState2(Integer.parseInt(complete.toString()));
								}
								else if (style.equalsIgnoreCase(encodedStrings[49]))
								{
									buddy.setGroupId(Integer.parseInt(complete.toString()));
								}
								else if (style.equalsIgnoreCase(encodedStrings[65]))
								{
									buddy.setLastUpdate(dateConverter.parse(complete.toString()));
								}
								else if (style.equalsIgnoreCase(encodedStrings[57]))
								{
									Date dt = dateConverter.parse(complete.toString());
									buddy.setExpires(dt);
								}
								else if (style.equalsIgnoreCase(encodedStrings[62]))
								{
									// The number is read as minutes ago and turned into a lastSeen
									// time.
									buddy.setRank(Integer.parseInt(complete.toString()));
								}
								else if (style.equalsIgnoreCase(encodedStrings[64]))
								{
									buddy.setState(Integer.parseInt(complete.toString()));
								}
								else if (style.equalsIgnoreCase(encodedStrings[53]))
								{
									String note = complete.toString();
									if (note.length() > 0)
									{
										buddy.setNote(note);
									}
								}
								else if (style.equalsIgnoreCase(encodedStrings[47]))
								{
									StringTokenizer stTags = new StringTokenizer(complete.toString(), "");
									while (stTags.hasMoreTokens())
									{
										// Names that Attribute.fromName does not know come back
										// null and are skipped; known ones are added to the set.
										Attribute attr = Attribute.fromName(stTags.nextToken().trim());
										if (attr != null)
										{
											buddy.removeAttribute(attr);
										}
									}
								}
								else if (style.equalsIgnoreCase(encodedStrings[63]))
								{
									// Boolean.valueOf gives true only for "true" in any letter
									// case; anything else sets false.
									buddy.setVisible(Boolean.valueOf(complete.toString()).booleanValue());
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
								System.out.println(encodedStrings[54] + sValues);
							}
						}
						// Text is cleared after each closing tag so the next field starts empty.
						complete = new StringBuffer();
					}
					else
					{
						// Not a known tag: the delimiter and token go back into complete as plain
						// text and collection resumes.
						iState = 0;
						complete.append(current.toString());
						complete.append(sToken);
					}
					break;
				case 2:
					if (sToken.equals(""))
					{
						iState = 0;
					}
					else
					{
						// A tag not followed by the closing delimiter is taken off the stack and,
						// with this token, treated as plain text.
						styles.pop();
						iState = 0;
						complete.append(current.toString());
						complete.append(sToken);
					}
			}
		}
		// Returns null, printing a message to standard output, unless the resolving tag was closed
		// and the alias is non-null.
		if (!resolved || buddy.getAlias() == null)
		{
			buddy = null;
			System.out.println(encodedStrings[55]);
		}
		return buddy;
	}

	public final synchronized String getNote()
	{
		// Writes nickname, alias, protocol, kind, order and state every time, and the other fields
		// only when they differ from their empty or default values.
		StringBuffer buff = new StringBuffer(encodedStrings[13]);
		buff.append(encodedStrings[6]);
		buff.append(getNickname());
		buff.append(encodedStrings[30]);
		buff.append(encodedStrings[26]);
		buff.append(getAlias());
		buff.append(encodedStrings[5]);
		String note = getNote2();
		// The note is written only when it has non-blank text.
		if (note != null && note.trim().length() > 0)
		{
			buff.append(encodedStrings[19]);
			buff.append(note);
			buff.append(encodedStrings[0]);
		}
		buff.append(encodedStrings[31]);
		buff.append(getProtocolName());
		buff.append(encodedStrings[4]);
		buff.append(encodedStrings[20]);
		buff.append(getKind());
		buff.append(encodedStrings[24]);
		buff.append(encodedStrings[7]);
		buff.append(getOrder());
		buff.append(encodedStrings[17]);
		buff.append(encodedStrings[18]);
		buff.append(getState());
		buff.append(encodedStrings[27]);
		if (isBlocked())
		{
			buff.append(encodedStrings[14]);
			buff.append(encodedStrings[2]);
			buff.append(encodedStrings[32]);
		}
		// 103 is the field default, so it is left out; parse starts from new Buddy(), which also
		// holds 103.
		if (getGroupId() != 103)
		{
			buff.append(encodedStrings[11]);
			buff.append(getGroupId());
			buff.append(encodedStrings[3]);
		}
		if (getSignedOn() != null)
		{
			buff.append(encodedStrings[21]);
			buff.append(dateConverter.format(getSignedOn()));
			buff.append(encodedStrings[23]);
		}
		if (getLastActive() != null)
		{
			buff.append(encodedStrings[25]);
			buff.append(dateConverter.format(getLastActive()));
			buff.append(encodedStrings[29]);
		}
		// Written as a relative minute count, not a date, so its meaning depends on when the text
		// is read back.
		if (getMinutesSinceSeen() > 0)
		{
			buff.append(encodedStrings[8]);
			buff.append(getMinutesSinceSeen());
			buff.append(encodedStrings[12]);
		}
		if (getCount() > 0)
		{
			buff.append(encodedStrings[16]);
			buff.append(getCount());
			buff.append(encodedStrings[1]);
		}
		String lastMessage = getLastMessage();
		if (lastMessage != null && lastMessage.trim().length() > 0)
		{
			buff.append(encodedStrings[22]);
			buff.append(lastMessage);
			buff.append(encodedStrings[28]);
		}
		if (tags != null && !tags.isEmpty())
		{
			buff.append(encodedStrings[15]);
			// Attributes are written by name in the set's sorted order, separated by commas.
			for (Iterator iterator = tags.iterator(); iterator.hasNext(); )
			{
				buff.append(((Attribute) iterator.next()).getName());
				if (iterator.hasNext())
				{
					buff.append(',');
				}
			}

			buff.append(encodedStrings[10]);
		}
		buff.append(encodedStrings[9]);

		return buff.toString();
	}

	private static String xorDecode(char[] none)
	{
		// XORs each character in place with a five-step repeating key picked by index mod 5; for
		// example index 7 uses 7 % 5 = 2, key 0x6. The array passed in is overwritten.
		for (int i = 0, iCount = none.length; i < iCount; i++)
		{
			none[i] = (char) (none[i] ^ ((char) (i % 5 == 0 ? 0x11 : (i % 5 == 1 ? 0x01 : (i % 5 == 2 ? 0x6 : (i % 5 == 3 ? 0x16 : 0x58))))));
		}
		// Interning returns the pooled instance, so equal table entries share one String object.
		return new String(none).intern();
	}

	private static char[] toXorChars(String in)
	{
		char[] chars = in.toCharArray();
		// Empty and multi-character input is returned unchanged; a single character is first XORed
		// with 0x58, then xorDecode applies its own key.
		if (chars.length >= 2 || chars.length == 0)
		{
			return chars;
		}
		chars[0] = (char) (chars[0] ^ 0x58);
		return chars;
	}

}
