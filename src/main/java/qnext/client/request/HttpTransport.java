package qnext.client.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import qnext.common.StringCodec;

/**
 * The HTTP side of the central-server calls: send posts one message and returns the reply's
 * bytes, download fetches a file in chunks. The headers set are sent with every request.
 */
public class HttpTransport
{
	/** Takes each downloaded chunk; answering false stops the download. */
	public interface TransferCallback
	{
		public boolean processChunk(byte[] data, long totalBytes);
	}

	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	/** Sends the client's key with every request, in the header of the given name. */
	public void configure(byte[] key, String name)
	{
		setHeader(name, StringCodec.encodeBytes(key));
	}

	public synchronized void setHeader(String name, String value)
	{
		headers.put(name, value);
	}

	private synchronized HttpURLConnection open(String url) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
		connection.setUseCaches(false);
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(60000);
		for (Map.Entry<String, String> header : headers.entrySet())
			connection.setRequestProperty(header.getKey(), header.getValue());
		return connection;
	}

	/** Posts the message as application/octet-stream; any answer but 200 throws. */
	public byte[] send(String url, byte[] message) throws IOException
	{
		HttpURLConnection connection = open(url);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/octet-stream");
		OutputStream out = connection.getOutputStream();
		out.write(message);
		out.close();
		return read(connection, null);
	}

	/** Gets the file, handing each chunk and its length to the callback as it arrives. */
	public byte[] download(String url, TransferCallback callback) throws IOException
	{
		return read(open(url), callback);
	}

	private byte[] read(HttpURLConnection connection, TransferCallback callback) throws IOException
	{
		try
		{
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException(connection.getURL() + ": HTTP " + connection.getResponseCode());
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) >= 0)
			{
				all.write(buffer, 0, count);
				if (callback != null && count > 0)
				{
					byte[] chunk = new byte[count];
					System.arraycopy(buffer, 0, chunk, 0, count);
					if (!callback.processChunk(chunk, count))
						throw new IOException("transfer stopped");
				}
			}
			in.close();
			return all.toByteArray();
		}
		finally
		{
			connection.disconnect();
		}
	}
}
