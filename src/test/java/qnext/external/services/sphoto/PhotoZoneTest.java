package qnext.external.services.sphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.JarClassLoader;
import qnext.client.Qnext;
import qnext.client.implement.PeerService;
import qnext.client.server.QNextServer;
import qnext.client.user.Account;
import qnext.client.user.ServiceConnection;
import qnext.client.user.Zone;
import qnext.client.zone.PeerCores;

/**
 * A photo zone from the program's start: the host's core loads the build's sphoto.jar, and the
 * zone's photo server (PLPHTSRV) starts with the albums the zone stores, which the zone's search
 * text, read by the program's zone search, then names; the zone's idle-time preprocessing adds the
 * words of its images.
 */
public class PhotoZoneTest {
    private TemporaryFolder folder = new TemporaryFolder();
    private PeerCores cores = new PeerCores(folder);

    @Rule
    public RuleChain rules = RuleChain.outerRule(folder).around(cores);

    @Test
    public void theHostSharesTheAlbumsOfItsZone() throws Exception {
        File photo = folder.newFile("beach.png");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
        QNextServer host = cores.start("host", "sphoto.jar");
        // the host's window, whose user has been away for ten minutes: the zone's preprocessing runs
        host.qnextClient = host.client;
        Field lastEvent = Qnext.class.getDeclaredField("lastEventTime");
        lastEvent.setAccessible(true);
        lastEvent.setLong(null, System.currentTimeMillis() - 10 * 60 * 1000);
        Account account = host.getAccounts().getActiveAccount();
        Zone zone = new Zone();
        zone.setName("Photos");
        zone.setUid(account.getZoneList().allocateId());
        ServiceConnection service = new ServiceConnection(host, zone);
        service.setName("Photo Sharing");
        service.setClientName("PLPHTCLNT");
        service.setLocalId(1);
        service.setServerData("<Configuration zoneSearchCacheId=\"77\">"
            + "<Album DUID=\"1\" name=\"Shared\" version=\"0\">"
            + "<Album DUID=\"42\" name=\"Trips\" version=\"0\"><Image DUID=\"43\" name=\"beach.png\" url=\""
            + photo.getPath() + "\" version=\"0\"/></Album></Album></Configuration>");
        PeerService photos = host.createPeerService("PLPHTSRV");
        assertTrue(photos.getClass().getClassLoader() instanceof JarClassLoader);
        assertEquals("PLPHTSRV", photos.getIdentification());
        service.setService(photos);
        zone.addService(service);
        account.getZoneList().addZone(zone);
        zone.startServices();
        String search = photos.getContentSearchData();
        assertTrue(search, search.contains("Trips"));
        assertTrue(search, search.contains("beach.png"));
        // the preprocessing walks the shared images and caches their words under the zone's key
        long end = System.currentTimeMillis() + 20000;
        while (false == photos.getContentSearchData().contains("PNG") && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(photos.getContentSearchData(), photos.getContentSearchData().contains("PNG"));
    }
}
