package qnext.external.services.file;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Function;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import qnext.client.server.QNextServer;
import qnext.client.user.ServiceConnection;
import qnext.client.user.Zone;
import qnext.client.zone.PeerCores;
import qnext.client.zone.ZoneContext;

/**
 * File sharing zones between cores on this machine. Each core loads the build's file.jar (whose
 * FileShareService hosts the zone) and transfer.jar, and filezone.jar with the member's half
 * (FileZoneMember), each jar through its own loader as the program loads its plug-ins.
 */
public class FileZone {
    private static File buildFolder() throws Exception {
        return new File(FileZone.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
    }

    /**
     * A core with the file sharing plug-ins. filezone.jar stands in the build's install folder only
     * while the core copies it, so that the program's install folder stays as the build made it.
     */
    static QNextServer start(PeerCores cores, String name) throws Exception {
        File jar = new File(buildFolder(), "install/services/filezone.jar");
        File classes = new File(FileZone.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        try {
            try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
                for (File f : new File(classes, "qnext/external/services/file").listFiles()) {
                    if (!f.getName().startsWith("FileZoneMember")) continue;
                    out.putNextEntry(new JarEntry("qnext/external/services/file/" + f.getName()));
                    out.write(Files.readAllBytes(f.toPath()));
                    out.closeEntry();
                }
            }
            return cores.start(name, "file.jar", "transfer.jar", "filezone.jar");
        } finally {
            jar.delete();
        }
    }

    /** The folder on the member's side that the host's file transfer plug-in sends the file into; null when it sends none. */
    static String sending(QNextServer host, QNextServer member, File file) throws Exception {
        Object transfer = host.findNodeMenuByName("File Transfer").getPeerNodeAPI();
        Object event = null;
        for (int i = 0; i < 100 && event == null; i++, Thread.sleep(100))
            event = transfer.getClass().getMethod("findAbsoluteEvent", int.class, String.class, boolean.class)
                    .invoke(transfer, member.getActiveUid(), file.getPath(), false);
        return event == null ? null : (String) event.getClass().getMethod("getDestinationPath").invoke(event);
    }

    /** A zone of the host sharing these folders (the XML of VirtualFolders), open to the member, who joins it. */
    @SuppressWarnings("unchecked")
    static Function<String[], String> join(PeerCores cores, QNextServer host, QNextServer member, String shared) throws Exception {
        List<Function<String[], String>> joined = (List<Function<String[], String>>) member.getHostClients().lookup("PLFTCLNT").getClass().getField("joined").get(null);
        joined.clear();
        qnext.client.user.Account account = host.getAccounts().getActiveAccount();
        Zone zone = new Zone();
        zone.setName3("Files");
        zone.setUid(account.getZoneList().allocateId());
        ServiceConnection service = new ServiceConnection(host, zone);
        service.setName2("File");
        service.setClientName("PLFTCLNT");
        service.setLocalId(1);
        service.setData("");
        service.setServerData(shared);
        service.setService(host.createPeerService("PLFTSRV"));
        zone.addService(service);
        account.getZoneList().addZone(zone);
        host.sessionRegistry.findSession(host.getConfigStore().getPort()).refreshPeers();
        zone.startServices();
        cores.befriend(host, member);
        PeerCores.nodeOf(host, member).details.addId(zone.getUid(), false);
        new ZoneContext(member, host.getActiveUid(), zone.getUid(), zone.getName3(), null).initialize(true, null);
        for (int i = 0; i < 200 && joined.isEmpty(); i++) Thread.sleep(100);
        assertFalse("the member did not join", joined.isEmpty());
        return joined.get(0);
    }
}
