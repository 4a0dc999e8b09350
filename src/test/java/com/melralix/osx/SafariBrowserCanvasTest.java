/*
 * Drives Safari and Mozilla canvases on a ControlQueue and reads back the controls they queue.
 * Each test clears the queue after the constructor, so the first or last entry is the control
 * under test. The image test instead reads the static imgmap, which maps each id returned by
 * makeImageUrl to its image.
 */
package com.melralix.osx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;

import org.junit.Test;

import com.melralix.dom.osx.Element;

/**
 * The images that a Safari canvas hands out as URLs, each under its own id, and the pages it loads.
 * Also what the osx canvases queue for an element's attribute and for a saved page.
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
        // imgmap is keyed by Integer, so the ids makeImageUrl returns are decimal integer strings.
        // The second image must still sit under its own id after the first is removed and a third
        // is added.
        assertSame(second, SafariBrowserCanvas.imgmap.get(new Integer(secondId)));
    }

    @Test
    public void pageFromAStreamLoadsWhole() {
        ControlQueue queue = new ControlQueue();
        SafariBrowserCanvas canvas = new SafariBrowserCanvas(queue);
        // Drops whatever the constructor queued, so index 0 is the control that loadHTML queues.
        queue.controls.clear();
        // A SequenceInputStream returns its parts one after another, so a single read can stop
        // after "<p>one</p>". The expected text needs both parts.
        canvas.loadHTML(new SequenceInputStream(new ByteArrayInputStream("<p>one</p>".getBytes()),
                new ByteArrayInputStream("<p>two</p>".getBytes())), "http://localhost/");
        assertEquals("<p>one</p><p>two</p>", ((LoadHtmlTask) queue.controls.get(0)).args[0]);
    }

    @Test
    public void numberAttributeOfAnElementIsSetAsItsText() {
        ControlQueue queue = new ControlQueue();
        SafariBrowserCanvas canvas = new SafariBrowserCanvas(queue);
        queue.controls.clear();
        new Element(1, canvas, queue).setAttribute("width", new Integer(5), 0L);
        // The Integer 5 is expected to arrive as the string "5" in the third slot of the message.
        assertEquals("5", ((GetDomDoc) queue.controls.get(0)).message[2]);
    }

    @Test
    public void mozillaPageIsSavedUnderTheTargetFileName() {
        ControlQueue queue = new ControlQueue();
        MozillaBrowserCanvasOSX canvas = new MozillaBrowserCanvasOSX(queue);
        queue.controls.clear();
        canvas.saveToFile("target.html", "document", false);
        // The save is read from the last queued control, because the save may queue other controls
        // before it.
        assertEquals("target.html", ((SaveFileTask) queue.controls.get(queue.controls.size() - 1)).path);
    }
}
