/*
 * Writes a config.xml through one QNextServer and reads it back with ConfigLoader into a fresh
 * server built on the same install folder, checking the port and skin, the accounts, a contact
 * tree with a group, a banned entry and a zone with one service. Two more tests feed the loader a
 * config with another version number and no config at all: load returns false both times, and only
 * the first sets isVersionChanged. Before the tests, the base language table is placed in Qnext's
 * static string table by reflection, and every server is built on a temporary install folder.
 */
package qnext.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.security.PublicKey;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import qnext.client.server.QNextServer;
import qnext.client.user.Account;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.PeerTreeModel;
import qnext.client.user.ServiceConnection;
import qnext.client.user.Zone;

/** config.xml as one core writes it and another reads it back. */
public class ConfigLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The application's start loads the base string table first; so does each test. */
    @BeforeClass
    public static void loadBaseStrings() throws Exception {
        // The field is private and static, so it is reached through reflection.
        java.lang.reflect.Field strings = Qnext.class.getDeclaredField("stringTable");
        strings.setAccessible(true);
        // Set only while null, so a table already loaded in this JVM is kept.
        if (strings.get(null) == null) strings.set(null, new com.zalrelix.skin.SkinLanguage().loadLanguage("base"));
    }

    private QNextServer core(File install) {
        // The install path is given with a trailing slash, and the jar path is the qnext.jar
        // inside that folder.
        return new QNextServer(null, new PublicKey[0], install.getPath() + "/", install.getPath() + "/qnext.jar");
    }

    @Test
    public void writtenConfigLoadsBackTheAccountsAndContacts() throws Exception {
        File install = folder.newFolder("install");
        // the chess plug-in that the zone's service names, as the build packs it
        new File(install, "services").mkdir();
        File build = new File(ConfigLoaderTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
        // The zone's service is looked up among the install folder's services when the config is
        // read; the check of getService().getIdentification() needs this jar there.
        java.nio.file.Files.copy(new File(build, "install/services/chess.jar").toPath(), new File(install, "services/chess.jar").toPath());
        QNextServer writer = core(install);
        writer.getConfigStore().setPort(15300);
        writer.getConfigStore().setSkin("dusk");

        Account alice = new Account(writer.getAccounts());
        // The ampersand and angle brackets check that the name is escaped on writing and restored
        // on reading.
        alice.setName("Alice & <Co>");
        alice.setUid(1001);
        alice.setStatus(2);
        alice.setIdleTime(15);
        alice.setStatusMessage(1, "out for lunch");
        alice.setBounds(new Rectangle(10, 20, 300, 400), 0);
        alice.putHttpConfig("PHOTO", "albums=2");
        PeerTreeModel tree = alice.getPeerTree();
        ClientTreeNode work = new ClientTreeNode(tree, "Work", -103, 6);
        tree.addChild(tree.getRootNode(), work);
        PeerNodeClient bob = new PeerNodeClient(tree, "Bob", 2002, 22);
        bob.setConnected(true);
        tree.addChild(work, bob);
        tree.addChild(tree.getRootNode(), new PeerNodeClient(tree, "Carol", 3003, 22));
        alice.getBannedList().addPeer("Mallory", 4004);
        Zone games = new Zone();
        games.setName("Games");
        games.setUid(100);
        games.getDescription().setDescription("chess at night");
        ServiceConnection chess = new ServiceConnection(writer, games);
        chess.setName("PLCHESSSRV");
        chess.setClientName("PLCHESSCLNT");
        chess.setClientVersion("1.00.00");
        chess.setAnchor(new Rectangle(1, 2, 3, 4));
        games.addService(chess);
        alice.getZoneList().addZone(games);
        // Links the contact to the zone's ID 100; containsId checks it after loading.
        bob.details.addId(100, false);
        writer.getAccounts().addAccount(alice);
        Account second = new Account(writer.getAccounts());
        second.setName("second");
        second.setUid(1002);
        writer.getAccounts().addAccount(second);
        // Written and read back as is.
        writer.getAccounts().setLastAccountIndex(2);
        // Writes config.xml into the install folder, where the loader reads it.
        writer.writeConfig();

        QNextServer reader = core(install);
        ConfigLoader loader = new ConfigLoader();
        assertTrue(loader.load(install.getPath() + "/config.xml", reader));
        assertEquals(15300, reader.getConfigStore().getPort());
        assertEquals("dusk", reader.getDefaultSkin());
        // A new server already holds one account at index 0, as the count of 1 in
        // configOfAnotherVersionIsNotLoaded shows; the two accounts added here are at indexes 1
        // and 2.
        assertEquals(3, reader.getAccounts().getCount());
        assertEquals(2, reader.getAccounts().getLastAccountIndex());

        Account loaded = reader.getAccounts().getAccount(1);
        assertEquals("Alice & <Co>", loaded.getName());
        assertEquals(1001, loaded.getUid());
        assertEquals(2, loaded.getStatus());
        assertEquals(15, loaded.getIdleTime());
        assertEquals("out for lunch", loaded.getStatusText(1));
        assertEquals(new Rectangle(10, 20, 300, 400), loaded.getBounds(0));
        assertEquals("albums=2", loaded.getHttpConfig("PHOTO"));

        PeerTreeModel loadedTree = loaded.getPeerTree();
        ClientTreeNode loadedWork = loadedTree.getRootNode().findGroupByName("Work");
        assertNotNull(loadedWork);
        ClientTreeNode loadedBob = loadedWork.findChildByType(2002);
        assertEquals("Bob", loadedBob.getName());
        assertTrue(loadedBob.isConnected());
        // The expanded flag was never set on the contact, so it reads back as false.
        assertFalse(loadedBob.isExpanded());
        assertTrue(loadedBob.details.containsId(100));
        assertEquals("Carol", loadedTree.getRootNode().findChildByType(3003).getName());
        assertEquals("Mallory", loaded.getBannedList().findPeerByUid(4004).getName());

        Zone loadedGames = loaded.getZoneList().getZoneById(100);
        assertEquals("Games", loadedGames.getName());
        assertEquals("chess at night", loadedGames.getDescription().getDescription());
        assertEquals("PLCHESSSRV", loadedGames.getServiceAt(0).getName());
        // The service name resolves to the plug-in copied into services.
        assertEquals("PLCHESSSRV", loadedGames.getServiceAt(0).getService().getIdentification());
        assertEquals("PLCHESSCLNT", loadedGames.getServiceAt(0).getClientName());
        assertEquals("1.00.00", loadedGames.getServiceAt(0).getClientVersion());
        assertEquals(new Rectangle(1, 2, 3, 4), loadedGames.getServiceAt(0).getAnchor());

        assertEquals("second", reader.getAccounts().getAccount(2).getName());
    }

    @Test
    public void configOfAnotherVersionIsNotLoaded() throws Exception {
        File install = folder.newFolder("install");
        FileOutputStream out = new FileOutputStream(new File(install, "config.xml"));
        // The version is 99, and the file also holds one account, which must not be loaded.
        out.write("<qnext><version>99</version><accounts><account><name>old</name></account></accounts></qnext>".getBytes("UTF-8"));
        out.close();
        QNextServer reader = core(install);
        ConfigLoader loader = new ConfigLoader();
        assertFalse(loader.load(install.getPath() + "/config.xml", reader));
        assertTrue(loader.isVersionChanged());
        // Only the account a new server starts with is present.
        assertEquals(1, reader.getAccounts().getCount());
    }

    @Test
    public void missingConfigIsNotLoaded() throws Exception {
        File install = folder.newFolder("install");
        ConfigLoader loader = new ConfigLoader();
        assertFalse(loader.load(install.getPath() + "/config.xml", core(install)));
        // A missing file makes load return false without flagging a version change.
        assertFalse(loader.isVersionChanged());
    }
}
