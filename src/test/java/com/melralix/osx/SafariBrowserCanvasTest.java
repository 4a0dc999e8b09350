package com.melralix.osx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;

import org.junit.Test;

/**
 * The images that a Safari canvas hands out as URLs, each under its own id, and the pages it loads.
 */
public class SafariBrowserCanvasTest {
    @Test
    public void imageAddedAfterARemovalKeepsTheOthersInPlace() {
        SafariBrowserCanvas canvas = new SafariBrowserCanvas(new ControlQueue());
        BufferedImage second = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        String firstId = canvas.makeImageUrl(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB));
        String secondId = canvas.makeImageUrl(second);
        canvas.removeImage(firstId);
        String thirdId = canvas.makeImageUrl(new BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB));
        assertNotEquals(secondId, thirdId);
        assertSame(second, SafariBrowserCanvas.imgmap.get(new Integer(secondId)));
    }

    @Test
    public void pageFromAStreamLoadsWhole() {
        ControlQueue queue = new ControlQueue();
        SafariBrowserCanvas canvas = new SafariBrowserCanvas(queue);
        queue.controls.clear();
        canvas.loadHTML(new SequenceInputStream(new ByteArrayInputStream("<p>one</p>".getBytes()),
                new ByteArrayInputStream("<p>two</p>".getBytes())), "http://localhost/");
        assertEquals("<p>one</p><p>two</p>", ((LoadHtmlTask) queue.controls.get(0)).args[0]);
    }
}
