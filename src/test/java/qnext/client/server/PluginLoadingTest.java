/*
 * Copies the build's chat.jar into the services folder of a temporary install and builds a core
 * there, then checks how registered plug-ins relate to newly created ones. A looked-up service
 * comes from a JarClassLoader, and each create call returns a new object of the registered class
 * rather than the registered instance, while an unknown id yields null.
 */
package qnext.client.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.PublicKey;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import qnext.client.JarClassLoader;
import qnext.client.implement.LiveZonePanel;
import qnext.client.implement.PeerService;

/** The plug-ins that the build packs into the install folder's services folder. */
public class PluginLoadingTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pluginsOfAServiceJarAreCreatedThroughItsOwnLoader() throws Exception {
        // The parent of the folder holding the test classes is taken as the build folder, where
        // install/services/chat.jar is expected.
        File build = new File(PluginLoadingTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
        File install = folder.newFolder("install");
        File services = new File(install, "services");
        services.mkdirs();
        Files.copy(new File(build, "install/services/chat.jar").toPath(), new File(services, "chat.jar").toPath());

        QNextServer core = new QNextServer(null, new PublicKey[0], install.getPath() + "/", install.getPath() + "/qnext.jar");

        PeerService service = (PeerService) core.getHostServices().lookup("PLCHTSRV");
        assertNotNull(service);
        assertTrue(service.getClass().getClassLoader() instanceof JarClassLoader);
        PeerService created = core.createPeerService("PLCHTSRV");
        assertNotSame(service, created);
        assertEquals(service.getClass(), created.getClass());
        assertNull(core.createPeerService("PLUNKNOWN"));

        LiveZonePanel extension = core.createLiveZonePanel("PLSAMPLELIVEEXT");
        assertNotNull(extension);
        // The live extension is likewise a new object distinct from the registered one, and
        // QNLIVE.HTTP_WRAPPER is registered alongside it.
        assertNotSame(core.getLiveExtensions().lookup("PLSAMPLELIVEEXT"), extension);
        assertNotNull(core.getLiveExtensions().lookup("QNLIVE.HTTP_WRAPPER"));
    }
}
