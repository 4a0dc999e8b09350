/*
 * Shares a temporary folder holding one file through a real host storage and takes the host's root
 * listing, the way a member would receive it. That listing is then fed into the member's side. Its
 * folder entries are registered under the root in a PermissionManager, and the listing itself is
 * loaded into a ClientFileSystem. Browses are then asked of that cache, each into a fresh
 * StatusMessage with its own id. This shows which answers the cache gives from its own data.
 */
package qnext.external.services.file.client.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Enumeration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import qnext.external.services.file.common.data.config.VirtualFolders;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.message.StatusMessage;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.storage.FileSharingDataStorage;

/**
 * The member's cache of the shared tree, loaded from the host's listing of its shared folders,
 * answers a browse of them; a shared folder whose content it never saw is reported with reason 103,
 * so that the browse goes to the host.
 */
public class ClientFileSystemTest
{
	/**
	 * The rule gives each test a new temporary directory and deletes it afterwards, so the shared
	 * folder starts empty every run.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theListedFoldersAreAnsweredAndAnUnseenOneIsAskedOfTheHost() throws Exception
	{
		File docs = folder.newFolder("docs");
		// The file exists on disk, yet the cache below is still expected to report the folder's
		// content as unseen, because only the root listing reaches it.
		new File(docs, "a.txt").createNewFile();
		VirtualFolders shared = new VirtualFolders();
		shared.addFolder("Docs", docs.getPath(), true, true, false, false);
		FileSharingDataStorage host = new FileSharingDataStorage(null, shared);
		// The storage is initialised before it is asked for any listing.
		host.init();
		StatusMessage hostListing = new StatusMessage(2, new Long(1), OperationType.BROWSE, VirtualPath2.ROOT);
		// The host fills hostListing itself; its resource becomes the root listing, with one entry
		// per shared folder.
		host.listResources(OperationType.BROWSE, VirtualPath2.ROOT, false, hostListing);
		KFSListResource root = (KFSListResource) hostListing.getResource();

		// as the member's client logic loads the host's listing (command 5000)
		PermissionManager permissions = new PermissionManager();
		// The root resource goes in first, and then each folder from the host's listing is added
		// under the root path.
		permissions.addResource(VirtualPath2.ROOT, ResourceFactory.createRootResource());
		for (Enumeration e = root.getEnumResValues(); e.hasMoreElements();)
			permissions.addResource(VirtualPath2.ROOT, (KFSResource) e.nextElement());
		ClientFileSystem cache = new ClientFileSystem(null, permissions);
		// Only the root listing is loaded, so the cache knows that "Docs" exists but not what it
		// holds.
		cache.loadResources(root);

		StatusMessage listing = new StatusMessage(2, new Long(2), OperationType.BROWSE, VirtualPath2.ROOT);
		cache.listResources(OperationType.BROWSE, VirtualPath2.ROOT, false, listing);
		assertTrue(listing.isSucceed());
		KFSListResource listed = (KFSListResource) listing.getResource();
		assertEquals(1, listed.size());
		// The entry carries the virtual name "Docs", not the name "docs" of the folder on disk.
		assertEquals("Docs", listed.get(0).getName());

		VirtualPath2 unseen = new VirtualPath2("Docs");
		StatusMessage content = new StatusMessage(2, new Long(3), OperationType.BROWSE, unseen);
		cache.listResources(OperationType.BROWSE, unseen, false, content);
		// Reason 103 is expected for a known folder whose own listing never reached the cache,
		// even though it holds a.txt on the host.
		assertEquals(103, content.getStatus().getReason());
	}
}
