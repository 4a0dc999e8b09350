/*
 * Part of the STAND-IN of the central account and directory server (see CentralServer): the
 * accounts it registered, kept in <data>/accounts.properties, and the profile fields that
 * accountUpdate sets and userSearch finds.
 */
package stubs.central;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import qnext.client.internal.QNextServerLayer;
import qnext.common.StringCodec;

class Directory
{
	/** Search field numbers of qnext.common.SearchCriteria, and the profile fields they look in. */
	private static final int[][] SEARCH_FIELDS = {
		{ 2, QNextServerLayer.UPDATE_USERNAME }, { 3, QNextServerLayer.UPDATE_EMAIL },
		{ 4, QNextServerLayer.UPDATE_MIDDLENAME }, { 5, QNextServerLayer.UPDATE_FIRSTNAME },
		{ 6, QNextServerLayer.UPDATE_LASTNAME }, { 9, QNextServerLayer.UPDATE_CITY },
		{ 10, QNextServerLayer.UPDATE_COUNTRY }, { 11, QNextServerLayer.UPDATE_STATE } };

	/**
	 * The profile field of each place of a search row (the order of qnext.common.AccountInfo's
	 * constructor); -1 is the uid.
	 */
	private static final int[] ROW_FIELDS = {
		QNextServerLayer.UPDATE_FIRSTNAME, QNextServerLayer.UPDATE_LASTNAME,
		QNextServerLayer.UPDATE_EMAIL, QNextServerLayer.UPDATE_HOME, QNextServerLayer.UPDATE_ADDRESS,
		QNextServerLayer.UPDATE_BUSINESS, QNextServerLayer.UPDATE_FAX, QNextServerLayer.UPDATE_CITY,
		QNextServerLayer.UPDATE_STATE, QNextServerLayer.UPDATE_CODE, QNextServerLayer.UPDATE_CELL,
		QNextServerLayer.UPDATE_MIDDLENAME, QNextServerLayer.UPDATE_COUNTRY,
		QNextServerLayer.UPDATE_GENDER, QNextServerLayer.UPDATE_BIRTHDATE,
		QNextServerLayer.UPDATE_USERNAME, QNextServerLayer.UPDATE_SHAREEMAIL, -1 };

	/** The places of a search row that the client reads as they are, not StringCodec-encoded. */
	private static final int[] PLAIN_PLACES = { 0, 7, 17 };

	private final File file;
	private final Properties accounts = new Properties();
	private final SecureRandom random = new SecureRandom();

	Directory(File dataFolder) throws IOException
	{
		file = new File(dataFolder, "accounts.properties");
		if (file.exists())
		{
			InputStream in = new FileInputStream(file);
			try { accounts.load(in); } finally { in.close(); }
		}
	}

	private void save() throws IOException
	{
		OutputStream out = new FileOutputStream(file);
		try { accounts.store(out, "accounts of the central server stand-in"); } finally { out.close(); }
	}

	boolean exists(int uid)
	{
		return accounts.getProperty(uid + "." + QNextServerLayer.UPDATE_USERNAME) != null;
	}

	String getName(int uid)
	{
		return accounts.getProperty(uid + "." + QNextServerLayer.UPDATE_USERNAME);
	}

	/** The new account's uid, or 0 where the name is empty or taken or the password empty. */
	synchronized int register(String name, String password) throws IOException
	{
		if (name.trim().length() == 0 || password.length() == 0 || findByName(name) != 0)
			return 0;
		int uid = Integer.parseInt(accounts.getProperty("next.uid", "1000"));
		accounts.setProperty("next.uid", String.valueOf(uid + 1));
		accounts.setProperty(uid + "." + QNextServerLayer.UPDATE_USERNAME, name);
		setPassword(uid, password);
		save();
		return uid;
	}

	int findByName(String name)
	{
		for (String key : accounts.stringPropertyNames())
		{
			if (key.endsWith("." + QNextServerLayer.UPDATE_USERNAME) && accounts.getProperty(key).equalsIgnoreCase(name))
				return Integer.parseInt(key.substring(0, key.indexOf('.')));
		}
		return 0;
	}

	/** Stored as "salt:SHA-256(salt, password)", both hex. */
	private void setPassword(int uid, String password)
	{
		byte[] salt = new byte[16];
		random.nextBytes(salt);
		accounts.setProperty(uid + "." + QNextServerLayer.UPDATE_PASSWORD,
				StringCodec.encodeBytes(salt) + ":" + hash(salt, password));
	}

	boolean checkPassword(int uid, String password)
	{
		String stored = accounts.getProperty(uid + "." + QNextServerLayer.UPDATE_PASSWORD);
		if (stored == null)
			return false;
		String salt = stored.substring(0, stored.indexOf(':'));
		byte[] saltBytes = new byte[salt.length() / 2];
		for (int i = 0; i < saltBytes.length; i++)
			saltBytes[i] = (byte)Integer.parseInt(salt.substring(2 * i, 2 * i + 2), 16);
		return MessageDigest.isEqual(stored.substring(salt.length() + 1).getBytes(StandardCharsets.US_ASCII),
				hash(saltBytes, password).getBytes(StandardCharsets.US_ASCII));
	}

	private static String hash(byte[] salt, String password)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(salt);
			return StringCodec.encodeBytes(digest.digest(password.getBytes(StandardCharsets.UTF_8)));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Sets the profile fields, indexed as QNextServerLayer.UPDATE_*; an empty user name or
	 * password keeps the present one. False where the new name belongs to another account.
	 */
	synchronized boolean update(int uid, String[] fields) throws IOException
	{
		String name = fields[QNextServerLayer.UPDATE_USERNAME];
		int owner = findByName(name);
		if (owner != 0 && owner != uid)
			return false;
		for (int i = 0; i < QNextServerLayer.UPDATE_COUNT; i++)
		{
			if (i == QNextServerLayer.UPDATE_PASSWORD)
			{
				if (fields[i].length() > 0)
					setPassword(uid, fields[i]);
			}
			else if (i != QNextServerLayer.UPDATE_USERNAME || name.trim().length() > 0)
				accounts.setProperty(uid + "." + i, fields[i]);
		}
		save();
		return true;
	}

	private String field(int uid, int index)
	{
		return (index < 0) ? String.valueOf(uid) : accounts.getProperty(uid + "." + index, "");
	}

	/**
	 * The search rows of the accounts that match every term "field:match:join:value" (the wire
	 * form of qnext.common.SearchCriteria), at most max, in uid order: 18 fields joined by '|',
	 * "NULL" for an empty one.
	 */
	synchronized List<String> search(List<String> terms, int max)
	{
		List<Integer> uids = new ArrayList<Integer>();
		for (String key : accounts.stringPropertyNames())
		{
			if (key.endsWith("." + QNextServerLayer.UPDATE_USERNAME))
				uids.add(Integer.valueOf(key.substring(0, key.indexOf('.'))));
		}
		java.util.Collections.sort(uids);
		List<String> rows = new ArrayList<String>();
		for (int uid : uids)
		{
			if (rows.size() < max && matches(uid, terms))
				rows.add(row(uid));
		}
		return rows;
	}

	private boolean matches(int uid, List<String> terms)
	{
		for (String term : terms)
		{
			String[] parts = term.split(":", 4);
			int searchField = Integer.parseInt(parts[0]);
			String value = parts[3].toLowerCase(Locale.ROOT);
			int index = -2;
			if (searchField == 1)
				index = -1;
			for (int[] pair : SEARCH_FIELDS)
			{
				if (pair[0] == searchField)
					index = pair[1];
			}
			if (index == -2)
				return false;
			String text = field(uid, index).toLowerCase(Locale.ROOT);
			if (parts[1].equals("1") ? !text.equals(value) : !text.contains(value))
				return false;
		}
		return true;
	}

	private String row(int uid)
	{
		StringBuilder row = new StringBuilder();
		for (int place = 0; place < ROW_FIELDS.length; place++)
		{
			String value = field(uid, ROW_FIELDS[place]);
			boolean plain = false;
			for (int p : PLAIN_PLACES)
				plain |= (p == place);
			if (place > 0)
				row.append('|');
			row.append(value.length() == 0 ? "NULL" : plain ? value : StringCodec.encode(value));
		}
		return row.toString();
	}
}
