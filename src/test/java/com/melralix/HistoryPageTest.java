/*
 * Loads three pages into a stub browser, the first and third at one address and the second
 * elsewhere. It then reads the recorded history and checks sameDomain against the first page.
 */
package com.melralix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.browser.PlainBrowserCanvas;

/**
 * The pages that a web tab's browser records in its history, compared with each other.
 */
public class HistoryPageTest {
    @Test
    public void pagesCompareByTheirAddresses() {
        PlainBrowserCanvas browser = new PlainBrowserCanvas();
        browser.loadHTML("<a href=\"b.html\">b</a>", "http://localhost/a.html");
        browser.loadHTML("", "http://example.org/");
        browser.loadHTML("<a href=\"b.html\">b</a>", "http://localhost/a.html");
        HistoryPage[] pages = browser.getHistory().getPages();
        // The page array is taken before the browser is destroyed, so the assertions only use
        // objects already in hand.
        browser.destroy();
        assertTrue(pages[2].sameDomain(pages[0]));
        assertFalse(pages[1].sameDomain(pages[0]));
    }
}
