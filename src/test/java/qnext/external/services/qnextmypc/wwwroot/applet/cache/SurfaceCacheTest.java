package qnext.external.services.qnextmypc.wwwroot.applet.cache;

import static org.junit.Assert.assertEquals;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.concurrent.FutureTask;

import org.junit.Assume;
import org.junit.Test;

import qnext.external.services.qnextmypc.wwwroot.applet.data.ResourceIds;
import qnext.external.services.qnextmypc.wwwroot.applet.gui.MessageDialog;

/**
 * The viewer's cache of the remote desktop's surfaces: one whose image could not be had for want
 * of memory is restored later at the same place, with an image to draw on and paint from.
 */
public class SurfaceCacheTest {
    @Test
    public void aSurfaceThatRanOutOfMemoryIsRestoredWithItsImage() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        ResourceIds.loadBundle(null, null);
        // the view runs out of memory for the first image it is asked for only
        final Canvas view = new Canvas() {
            private boolean outOfMemory = true;

            public Image createImage(int width, int height) {
                if (outOfMemory) {
                    outOfMemory = false;
                    throw new OutOfMemoryError();
                }
                return new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            }
        };
        final SurfaceCache cache = new SurfaceCache();
        final CacheTypes.Config config = new CacheTypes.Config();
        config.setBounds(new Rectangle(100, 50, 40, 30));
        config.setKind(CacheTypes.Config.KIND_TWO);
        FutureTask<Integer> add = new FutureTask<Integer>(() -> cache.addSurface(7, config, view));
        new Thread(add).start();
        // the user closes the message that memory ran out
        while (false == add.isDone()) {
            for (final Window w : Window.getWindows())
                if (w instanceof MessageDialog && w.isShowing()) EventQueue.invokeAndWait(() -> w.dispose());
            Thread.sleep(100);
        }
        assertEquals(1, add.get().intValue());

        assertEquals(0, cache.restoreSurface(7, view));
        BufferedImage desktop = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Graphics red = desktop.getGraphics();
        red.setColor(Color.red);
        red.fillRect(0, 0, 200, 100);
        CachedImage surface = cache.getSurface(7);
        assertEquals(0, surface.drawImage(desktop, 100, 50, 40, 30, view));
        BufferedImage screen = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        assertEquals(0, surface.paintTo(screen.getGraphics(), new Rectangle(0, 0, 40, 30), null, view, 200, 100));
        assertEquals(Color.red.getRGB(), screen.getRGB(110, 60));
    }
}
