/*
 * Checks how many scripts a StyleSheet runs on an IE canvas and what it does with their answers,
 * depending on the static StyleSheet.flipFlag and MozillaBrowserCanvas.instanceCount. The canvas
 * is a dynamic proxy that records every script it is asked to run.
 */
package com.melralix.dom.xPlatform;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.melralix.IIEBrowserCanvas;
import com.melralix.linux.MozillaBrowserCanvas;

/**
 * The scripts a style sheet runs on an IE canvas.
 */
public class StyleSheetTest {
    /**
     * Holds the script arguments the proxy records; JUnit builds a new test instance per method,
     * so each test starts with an empty list.
     */
    private final List scripts = new ArrayList();

    /** An IE canvas that answers its first script with "3" and any later one with "0". */
    private IIEBrowserCanvas ieCanvas() {
        return (IIEBrowserCanvas) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { IIEBrowserCanvas.class }, (proxy, method, args) -> {
                    if (!method.getName().equals("executeScriptWithReturn"))
                        return null;
                    scripts.add(args[0]);
                    // The first script gets "3" and every later one gets "0", so a result of 3
                    // shows which call's answer was used.
                    return scripts.size() == 1 ? "3" : "0";
                });
    }

    @After
    public void clearFlags() {
        // Both are static and set by the tests, so they are reset here to keep one test's setting
        // out of the next.
        StyleSheet.flipFlag = false;
        MozillaBrowserCanvas.instanceCount = 0;
    }

    @Test
    public void rulesLengthOnIECanvasIsTheIEResultWhileTheFlipFlagIsSet() {
        StyleSheet.flipFlag = true;
        // With the flag set, the count is expected to be the first script's "3" read as a number.
        assertEquals(3, new StyleSheet(ieCanvas(), 1).rulesLength());
    }

    @Test
    public void getRuleOnIECanvasRunsOneScriptEachCallWhileAMozillaCanvasExists() {
        MozillaBrowserCanvas.instanceCount = 1;
        StyleSheet sheet = new StyleSheet(ieCanvas(), 1);
        sheet.getRule(0);
        sheet.getRule(0);
        // Two getRule calls must reach the canvas as two scripts, so neither call may reuse an
        // earlier answer.
        assertEquals(2, scripts.size());
    }
}
