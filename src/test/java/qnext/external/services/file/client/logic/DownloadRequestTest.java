/*
 * Drives the client's TransferManager, its TransferQueue and a DownloadTask against a Transmitter
 * built as a dynamic proxy, so nothing goes over a network. Where a test needs it, the proxy
 * records each message given to sendTransferWithCallback together with its callback. The test then
 * plays the server by passing a StatusMessage to that recorded callback's handleTransferData. The
 * view that receives client commands ignores them all, and each manager is disposed in a finally
 * block.
 */
package qnext.external.services.file.client.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import qnext.external.services.file.client.logic.transferqueue.TransferQueue;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.message.StatusMessage;
import qnext.external.services.file.common.data.message.TwoPathMessage;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.file.common.data.resource.ListResult;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.file.common.net.ClientConnection;
import qnext.external.services.file.common.net.Transmitter;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * A download of a remote file through the client's transfer manager: the queue asks the server
 * for the file with its remote path and a token for the local folder, and a refusal ends the
 * download.
 */
public class DownloadRequestTest
{
	@Test
	public void downloadIsRequestedAndEndsOnRefusal() throws Exception
	{
		// sent and callbacks grow together, so index i of one belongs to index i of the other.
		final List sent = new ArrayList();
		final List callbacks = new ArrayList();
		// Every call on the proxy returns null; only sendTransferWithCallback is recorded, with
		// the message as its first argument and the callback as its second.
		Transmitter sender = (Transmitter)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Transmitter.class },
				new InvocationHandler()
				{
					public Object invoke(Object proxy, Method method, Object[] args)
					{
						if (method.getName().equals("sendTransferWithCallback"))
						{
							sent.add(args[0]);
							callbacks.add(args[1]);
						}
						return null;
					}
				});
		ClientCommand view = new ClientCommand()
		{
			public Object execute(int id, Object data)
			{
				return null;
			}
		};
		// A real directory is used because the request carries a token for this local folder as
		// its target.
		File localFolder = Files.createTempDirectory("download").toFile();
		TransferManager manager = new TransferManager(7, null, sender, view, null, new PermissionManager());
		try
		{
			VirtualPath2 remoteFile = new VirtualPath2("Share/a.txt");
			Vector entries = new Vector();
			entries.add(new PersistentFile(remoteFile, true, false, 10, 0));
			// The parent "Share" and a list of one entry are given, so exactly one file request is
			// expected.
			manager.download(new VirtualPath2("Share"), new ListResult(entries, false), new SystemPath(localFolder.getPath()));

			// The request must already be sent when download returns, since the assertions follow
			// without any wait.
			assertEquals(1, sent.size());
			TwoPathMessage request = (TwoPathMessage)sent.get(0);
			assertEquals(4, request.getCommand());
			assertEquals(remoteFile.getFullName(), request.getSourcePath().getFullName());
			// The target carries only the item name a.txt; the remote folder part "Share/" is not
			// repeated in it.
			assertEquals("a.txt", request.getTargetPath().getItemName());
			// The manager counts as busy while the request waits for the server's reply.
			assertFalse(manager.isIdle());

			// The reply reuses the request's packet UID, which is how the queue ties it to this
			// download.
			StatusMessage refusal = new StatusMessage(303, request.getPacketUID(), OperationType.DOWNLOAD, remoteFile);
			refusal.setError(7);
			// handleTransferData returns true here, meaning the reply was taken as belonging to
			// this transfer.
			assertTrue(((ClientConnection)callbacks.get(0)).handleTransferData(refusal));

			assertTrue(((TransferQueue)manager.getTransferQueue()).isFailed(request.getPacketUID()));
			// Once the refusal marks the transfer failed, nothing is left pending and the manager
			// is idle again.
			assertTrue(manager.isIdle());
		}
		finally
		{
			manager.dispose();
			localFolder.delete();
		}
	}

	@Test
	public void anAcceptedUploadWhoseFolderTokenIsUnknownEndsAsFailed() throws Exception
	{
		final List callbacks = new ArrayList();
		Transmitter sender = (Transmitter)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Transmitter.class },
				(proxy, method, args) -> {
					if (method.getName().equals("sendTransferWithCallback"))
						callbacks.add(args[1]);
					return null;
				});
		ClientCommand view = new ClientCommand()
		{
			public Object execute(int id, Object data)
			{
				return null;
			}
		};
		TransferManager manager = new TransferManager(7, null, sender, view, null, new PermissionManager());
		try
		{
			TransferQueue queue = (TransferQueue)manager.getTransferQueue();
			Long id = new Long(1);
			// The listener answers every call with null, since this test only checks the queue's
			// state.
			TransferListener task = (TransferListener)Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class[] { TransferListener.class }, (proxy, method, args) -> null);
			// The source's folder part "%%1%%" is a token the manager was never given, which is
			// what makes this upload fail.
			queue.startUpload(id, new KPath("%%1%%", "a.txt"), new KPath("%%/Share"), task);

			// The server's acceptance uses the same id 1 that started the upload, so the queue
			// matches it to this transfer.
			StatusMessage accepted = new StatusMessage(303, id, OperationType.UPLOAD, new KPath("%%/Share/a.txt"));
			assertTrue(((ClientConnection)callbacks.get(0)).handleTransferData(accepted));

			// The upload ends as failed even though the server accepted it, because its folder
			// token cannot be resolved.
			assertTrue(queue.isFailed(id));
		}
		finally
		{
			manager.dispose();
		}
	}

	@Test
	public void aDownloadCancelledBeforeItsFileStartsEnds() throws Exception
	{
		Transmitter sender = (Transmitter)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Transmitter.class },
				(proxy, method, args) -> null);
		ClientCommand view = new ClientCommand()
		{
			public Object execute(int id, Object data)
			{
				return null;
			}
		};
		TransferManager manager = new TransferManager(7, null, sender, view, null, new PermissionManager());
		try
		{
			TransferQueue queue = (TransferQueue)manager.getTransferQueue();
			// The queue is paused so the file never starts, leaving the task in its
			// not-yet-started state when cancel is called.
			queue.setPaused(true);
			Vector entries = new Vector();
			entries.add(new PersistentFile(new VirtualPath2("Share/a.txt"), true, false, 10, 0));
			final List ended = new ArrayList();
			// ended::add collects each end notice, so its size counts how many times the task
			// reported its end.
			DownloadTask task = new DownloadTask(ended::add, sender, queue, queue, view, new VirtualPath2("Share"), entries,
					new SystemPath(System.getProperty("java.io.tmpdir")));

			task.cancel();
			// Cancelling before the file starts still reports the end, and it does so once and at
			// once.
			assertEquals(1, ended.size());
		}
		finally
		{
			manager.dispose();
		}
	}
}
