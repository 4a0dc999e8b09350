package qnext.external.services.lib.audio.file;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import qnext.external.services.lib.serial.io.ByteInput;
import qnext.external.services.lib.serial.io.ByteStreamable;

/**
 * The properties of an audio file (see AudioProperty), as the server read them and sends them to
 * its clients with the song.
 */
public class KAudioInfo implements ByteStreamable
{
	private final Map properties = new TreeMap();

	public KAudioInfo()
	{
	}

	/**
	 * @param properties names of AudioProperty mapped to Numbers
	 */
	public KAudioInfo(Map properties)
	{
		for (Iterator iter = properties.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry entry = (Map.Entry) iter.next();
			if (entry.getValue() instanceof Number)
			{
				this.properties.put(entry.getKey(), Long.valueOf(((Number) entry.getValue()).longValue()));
			}
		}
	}

	/**
	 * @return the value, or 0 when the file did not give it
	 */
	public long getProperty(String name)
	{
		Long value = (Long) properties.get(name);
		return null == value ? 0 : value.longValue();
	}

	public int getSize()
	{
		return properties.size();
	}

	public void toByteStream(DataOutputStream output) throws IOException
	{
		output.writeInt(properties.size());
		for (Iterator iter = properties.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry entry = (Map.Entry) iter.next();
			output.writeUTF((String) entry.getKey());
			output.writeLong(((Long) entry.getValue()).longValue());
		}
	}

	public void fromByteStream(ByteInput input) throws IOException
	{
		properties.clear();
		int count = input.readInt();
		for (int i = 0; i < count; i++)
		{
			String name = input.readUTF();
			properties.put(name, Long.valueOf(input.readLong()));
		}
	}
}
