/*
 * Drives the Redirect client end to end against an in-process CentralServer whose data lives in a
 * new temporary folder for each test. Each test registers accounts, logs them on, then reads each
 * ServerResponse as a status, where 1 marks success, a message, and a data object cast to the type
 * that call yields. Address lookups depend on call order: after logon a user's address is reported
 * with userValidate, or proxies are set with proxySet, before userRedirect asks for them.
 */
package qnext.client.redirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import qnext.client.internal.QNextServerLayer;
import qnext.client.internal.QNextServerLayer.ServerResponse;
import qnext.client.internal.QNextServerLayer.ZoneInfo;
import qnext.client.internal.QNextServerLayer.ZoneOptionGroup;
import qnext.common.AccountInfo;
import qnext.common.ErrorMessages;
import qnext.common.SearchCriteria;
import stubs.central.CentralServer;

/** Drives the client's server layer, Redirect, against the central server stand-in. */
public class RedirectTest
{
	private CentralServer server;
	private Redirect redirect;
	private File data;

	@Before
	public void startServer() throws Exception
	{
		// Each test gets a new data folder and server, so accounts and uids from one test do not
		// carry into another.
		data = Files.createTempDirectory("central").toFile();
		// Built with port 0; the tests build URLs from getPort, not from a fixed number.
		server = new CentralServer(0, data);
		server.start();
		redirect = client();
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	/**
	 * Each call makes a separate Redirect pointed at this test's server, so two clients can act as
	 * two users.
	 */
	private Redirect client() throws Exception
	{
		Redirect client = new Redirect();
		client.setServer("http://localhost:" + server.getPort() + "/usermanager/usermanager");
		return client;
	}

	/**
	 * Asserts success and returns the new uid that the server puts in the response data.
	 */
	private int register(Redirect client, String name, String password)
	{
		ServerResponse response = client.accountRegister(name, password);
		assertEquals(1, response.getStatus());
		return (Integer)response.getData();
	}

	private ZoneInfo logon(Redirect client, int uid, String password)
	{
		// Asks for the Account.Friends and Account.Bans lists at logon; the session comes back as
		// a ZoneInfo, and a failing status puts the server's message into the assertion.
		ServerResponse response = client.accountLogin(uid, password, false, new ArrayList(Arrays.asList("Account.Friends", "Account.Bans")), 0);
		assertEquals(response.getMessage(), 1, response.getStatus());
		return (ZoneInfo)response.getData();
	}

	@Test
	public void registerLogOnAndUserName()
	{
		int uid = register(redirect, "alice", "secret");
		assertTrue(uid > 0);

		// A wrong password is refused with WRONG_PASSWORD, and the message is the one
		// ErrorMessages maps to that code.
		ServerResponse refused = redirect.accountLogin(uid, "wrong", false, new ArrayList(), 0);
		assertEquals(ErrorMessages.WRONG_PASSWORD, refused.getStatus());
		assertEquals(ErrorMessages.getMessage(ErrorMessages.WRONG_PASSWORD), refused.getMessage());

		ZoneInfo session = logon(redirect, uid, "secret");
		assertTrue(session.zoneId > 0 && session.type > 0);
		assertEquals(2, session.members.size());

		ServerResponse name = redirect.userName(uid);
		assertEquals(1, name.getStatus());
		assertEquals("alice", name.getData());
		// The next uid was never registered here, so the lookup reports UNKNOWN_USER.
		assertEquals(ErrorMessages.UNKNOWN_USER, redirect.userName(uid + 1).getStatus());
	}

	@Test
	public void twoAccountsFindEachOthersAddress() throws Exception
	{
		// A second client, so alice and bob each log on through their own Redirect.
		Redirect other = client();
		int alice = register(redirect, "alice", "a");
		int bob = register(other, "bob", "b");
		logon(redirect, alice, "a");
		logon(other, bob, "b");

		assertEquals("an address that is no IP is refused before it is sent", -108,
				redirect.userValidate(alice, "example", 5235).getStatus());
		// Each user reports its own private address and port.
		assertEquals(1, redirect.userValidate(alice, "192.168.1.20", 5235).getStatus());
		assertEquals(1, other.userValidate(bob, "192.168.1.21", 5335).getStatus());

		ZoneOptionGroup found = (ZoneOptionGroup)redirect.userRedirect(new ArrayList(Arrays.asList(bob))).getData();
		assertEquals(":192.168.1.21-5335:127.0.0.1-5335", found.options[0].optionLabel);
		assertEquals(bob, found.options[0].optionId);
		// Options follow the order of the requested uids: alice first, then 99999, which is
		// unknown and comes back as the all-zero address pair.
		found = (ZoneOptionGroup)other.userRedirect(new ArrayList(Arrays.asList(alice, 99999))).getData();
		assertEquals(":192.168.1.20-5235:127.0.0.1-5235", found.options[0].optionLabel);
		assertEquals("0.0.0.0-0:0.0.0.0-0", found.options[1].optionLabel);
	}

	@Test
	public void logoutEndsTheSessionAndTheAddress()
	{
		int uid = register(redirect, "carol", "c");
		ZoneInfo session = logon(redirect, uid, "c");
		// An address is reported first, so the check after logout shows that it was dropped, not
		// that it was never set.
		redirect.userValidate(uid, "10.0.0.7", 5235);
		assertEquals(1, redirect.accountLogout(uid, session.zoneId, session.type).getStatus());

		ZoneOptionGroup found = (ZoneOptionGroup)redirect.userRedirect(new ArrayList(Arrays.asList(uid))).getData();
		assertEquals("0.0.0.0-0:0.0.0.0-0", found.options[0].optionLabel);
		// A second logout with the same session is refused with NOT_LOGGED_ON.
		assertEquals(ErrorMessages.NOT_LOGGED_ON, redirect.accountLogout(uid, session.zoneId, session.type).getStatus());
	}

	@Test
	public void proxiedUserIsFoundThroughItsProxies()
	{
		int bob = register(redirect, "bob", "b");
		ZoneInfo session = logon(redirect, bob, "b");
		// A proxy on port 52 is refused with status -108, while the next call with two proxies on
		// port 5235 is accepted.
		assertEquals(-108, redirect.proxySet(bob, session.zoneId, session.type, Arrays.asList("10.0.0.9-52")).getStatus());
		assertEquals(1, redirect.proxySet(bob, session.zoneId, session.type, Arrays.asList("10.0.0.9-5235", "10.0.0.10-5235")).getStatus());

		ZoneOptionGroup found = (ZoneOptionGroup)redirect.userRedirect(new ArrayList(Arrays.asList(bob))).getData();
		// No address was reported with userValidate, so the label starts with zero address pairs
		// and then lists both proxies in the order they were set.
		assertEquals(":0.0.0.0-0:0.0.0.0-0:10.0.0.9-5235:10.0.0.10-5235", found.options[0].optionLabel);
	}

	@Test
	public void urlAndVersionLists() throws Exception
	{
		ServerResponse urls = redirect.urlList();
		assertEquals(1, urls.getStatus());
		ArrayList entries = (ArrayList)urls.getData();
		// Entries are KEY=URL strings built on the server's own base address, and URLUP, the
		// update folder, is the last one.
		String base = "http://localhost:" + server.getPort() + "/";
		assertTrue(entries.contains("URLSA=" + base + "urlsa.html"));
		assertEquals("URLUP=" + base + "update/", entries.get(entries.size() - 1));

		// With no update folder yet, the version list is empty.
		ServerResponse versions = redirect.versionList();
		assertEquals(1, versions.getStatus());
		assertEquals(0, ((ArrayList)versions.getData()).size());

		// the jars of the update folder that have a Jar-Version are offered, by their path there
		File services = new File(data, "www/update/services");
		services.mkdirs();
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		new JarOutputStream(new FileOutputStream(new File(services, "plain.jar")), manifest).close();
		// The same Manifest is reused: plain.jar was written before Jar-Version was added, so only
		// chat.jar carries it, together with Update-Only.
		manifest.getMainAttributes().putValue("Jar-Version", "1.0.0.2");
		manifest.getMainAttributes().putValue("Update-Only", "true");
		new JarOutputStream(new FileOutputStream(new File(services, "chat.jar")), manifest).close();
		versions = redirect.versionList();
		// The only entry is a flat list of strings: the path below the update folder, the file
		// length, the Jar-Version, then "1"; plain.jar is left out because it has no Jar-Version.
		assertEquals(Arrays.asList("services/chat.jar", String.valueOf(new File(services, "chat.jar").length()), "1.0.0.2", "1"),
				versions.getData());
	}

	@Test
	public void profileIsFoundBySearch()
	{
		int uid = register(redirect, "dave", "d");
		ZoneInfo session = logon(redirect, uid, "d");
		String[] fields = new String[QNextServerLayer.UPDATE_COUNT];
		// Every field starts as an empty string, so only the ones set below carry data.
		Arrays.fill(fields, "");
		fields[QNextServerLayer.UPDATE_USERNAME] = "dave";
		fields[QNextServerLayer.UPDATE_FIRSTNAME] = "David";
		fields[QNextServerLayer.UPDATE_LASTNAME] = "van der Berg";
		fields[QNextServerLayer.UPDATE_EMAIL] = "dave@example.org";
		fields[QNextServerLayer.UPDATE_FAX] = "555-1";
		fields[QNextServerLayer.UPDATE_CELL] = "555-2";
		fields[QNextServerLayer.UPDATE_SHAREEMAIL] = "1";
		// Passes the zone id and type of the logon session along with the uid; the data comes back
		// as Boolean.TRUE.
		ServerResponse updated = redirect.accountUpdate(uid, session.zoneId, session.type, fields);
		assertEquals(1, updated.getStatus());
		assertEquals(Boolean.TRUE, updated.getData());

		// The only set field that contains "avi" is the first name David, and the search returns
		// dave's account with the fields written above.
		ServerResponse response = redirect.userSearch(new SearchCriteria[] { new SearchCriteria("avi", 5, 2, 1) });
		assertEquals(1, response.getStatus());
		AccountInfo[] found = (AccountInfo[])response.getData();
		assertEquals(1, found.length);
		assertEquals(String.valueOf(uid), found[0].getUid());
		assertEquals("dave", found[0].getUsername());
		assertEquals("van der Berg", found[0].getLastName());
		assertEquals("dave@example.org", found[0].getEmail());
		assertEquals("555-1", found[0].getFax());
		assertEquals("555-2", found[0].getCellPhone());
		// The middle name was left as an empty string and comes back as one.
		assertEquals("", found[0].getMiddleName());

		// With 1 instead of 2 as the third criteria argument, the same text finds nothing.
		assertEquals(0, ((AccountInfo[])redirect.userSearch(new SearchCriteria[] { new SearchCriteria("avi", 5, 1, 1) }).getData()).length);
	}

	@Test
	public void redirectStateAgreesWithTheServer()
	{
		int alice = register(redirect, "alice", "a");
		int bob = register(redirect, "bob", "b");
		logon(redirect, bob, "b");
		redirect.userValidate(bob, "192.168.1.21", 5335);
		// Both accounts log on through one Redirect, and alice logs on last.
		logon(redirect, alice, "a");

		// Asks for bob's state with an empty second list; afterwards userState must not report
		// that a sync is required.
		ServerResponse response = redirect.userRedirectState(new ArrayList(Arrays.asList(bob)), new ArrayList());
		assertEquals(1, response.getStatus());
		assertFalse("client and server hold the same users", redirect.userState.isSyncRequired());
		ZoneOptionGroup state = (ZoneOptionGroup)response.getData();
		assertEquals(1, state.options.length);
		assertEquals(":192.168.1.21-5335:127.0.0.1-5335", state.options[0].optionLabel);

		// Two empty lists still give success, no options and no sync required.
		response = redirect.userRedirectState(new ArrayList(), new ArrayList());
		assertEquals(1, response.getStatus());
		assertFalse(redirect.userState.isSyncRequired());
		assertEquals(0, ((ZoneOptionGroup)response.getData()).options.length);
	}
}
