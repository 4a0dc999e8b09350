/*
 * Grants rights on virtual paths with PermissionManager.add and asks check about each operation
 * and path. The first test passes a null reply and reads only the returned status. The second test
 * passes a real StatusMessage, so the refusal must also be written onto that reply.
 */
package qnext.external.services.file.common.data.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.message.StatusMessage;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.path.VirtualPath2;

/**
 * The rights on the shared tree: the innermost shared folder decides, the root may only be listed,
 * and a refusal carries reason 7, also on the reply being built.
 */
public class PermissionManagerTest
{
	@Test
	public void innermostSharedFolderDecides()
	{
		PermissionManager permissions = new PermissionManager();
		permissions.add(new VirtualPath2("Share"), KFSPermission.createDownload(), VirtualPath.ROOT);
		// A nested shared folder with its own permission, which allows upload and delete but not
		// download.
		permissions.add(new VirtualPath2("Share/Drop"), new KFSPermission(true, false, true, true), VirtualPath.ROOT);

		VirtualPath2 file = new VirtualPath2("Share/a.txt");
		VirtualPath2 dropped = new VirtualPath2("Share/Drop/b.txt");
		assertTrue(permissions.check(OperationType.DOWNLOAD, file, null).isSucceed());
		assertFalse(permissions.check(OperationType.UPLOAD, file, null).isSucceed());
		assertTrue(permissions.check(OperationType.UPLOAD, dropped, null).isSucceed());
		assertTrue(permissions.check(KOperationBase.DELETE, dropped, null).isSucceed());
		// Download is refused inside Drop although its parent Share allows it, so rights are not
		// inherited from outer shared folders.
		assertFalse(permissions.check(OperationType.DOWNLOAD, dropped, null).isSucceed());

		assertTrue(permissions.check(OperationType.BROWSE, VirtualPath2.ROOT, null).isSucceed());
		// Any change at the root is refused, while listing it is allowed.
		assertFalse(permissions.check(KOperationBase.CREATE, VirtualPath2.ROOT, null).isSucceed());
		// A path outside every shared folder is refused even for a browse.
		assertFalse(permissions.check(OperationType.BROWSE, new VirtualPath2("Other/c.txt"), null).isSucceed());
	}

	@Test
	public void refusalCarriesReasonSevenOnTheReply()
	{
		PermissionManager permissions = new PermissionManager();
		// Share may only be listed, so the delete below must be refused.
		permissions.add(new VirtualPath2("Share"), KFSPermission.createList(), VirtualPath.ROOT);
		VirtualPath2 file = new VirtualPath2("Share/a.txt");
		// The reply starts with a null path; the path expected on it afterwards is the one given
		// to check.
		StatusMessage reply = new StatusMessage(301, new Long(1), KOperationBase.DELETE, null);

		assertEquals(7, permissions.check(KOperationBase.DELETE, file, reply).getReason());
		assertFalse(reply.isSucceed());
		assertEquals(7, reply.getStatus().getReason());
		// The refused path is copied onto the reply's status, so whoever reads the reply sees
		// which item was denied.
		assertEquals(file, reply.getStatus().getPath());
	}
}
