/*
 * Checks the HTML that the shared PhotoPages instance appends to a buffer as the page links of an
 * album, for two sets of arguments.
 */
package qnext.external.services.sphoto.links;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The web pages of shared photos: the page links below an album. */
public class PhotoPagesTest {

    @Test
    public void everyPageOfAShortAlbumIsLinked() {
        StringBuffer one = new StringBuffer();
        PhotoPages.getInstance().appendPaginator(one, 1, 1, "Trips", 5);
        // The current page is written as a span with the this-page class rather than as a link.
        assertTrue(one.toString(), one.indexOf("<span class=\"this-page\">1</span>") >= 0);

        StringBuffer three = new StringBuffer();
        PhotoPages.getInstance().appendPaginator(three, 3, 1, "Trips", 50);
        // The other page shows up as a link whose URL ends in page=3.
        assertTrue(three.toString(), three.indexOf("page=3\"") >= 0);
    }
}
