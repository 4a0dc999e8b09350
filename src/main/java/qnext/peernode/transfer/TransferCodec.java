package qnext.peernode.transfer;

import com.zalrelix.utility.Toolbox;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import qnext.services.api.BroadcastNode;

/**
 * Sends and reads TransferWrappers: serialized, compressed and encrypted by the link, carried in
 * a TransferTransport.
 */
public final class TransferCodec
{
	private TransferCodec()
	{
	}

	/** The wrapper that the transport carries, or null when it can't be read. */
	public static TransferWrapper decodeTransport(TransferTransport transport, BroadcastNode node)
	{
		if (node == null || transport == null || transport.data == null)
			return null;
		try
		{
			byte[] data = Toolbox.decompressData(node.decryptToBytes(transport.data));
			if (data == null)
				return null;
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))
			{
				// the plug-in's classes come from its own class loader
				protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
				{
					try
					{
						return Class.forName(desc.getName(), false, TransferCodec.class.getClassLoader());
					}
					catch (ClassNotFoundException e)
					{
						return super.resolveClass(desc);
					}
				}
			};
			try
			{
				Object result = in.readObject();
				return (result instanceof TransferWrapper) ? (TransferWrapper)result : null;
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	/** Sends the wrapper to the peer of the link. */
	public static void sendWrapper(TransferWrapper wrapper, BroadcastNode node)
	{
		if (node == null)
			return;
		try
		{
			node.broadcast(new TransferTransport(node.encryptToBytes(Toolbox.compressData(Toolbox.objectToBytes(wrapper)))));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
