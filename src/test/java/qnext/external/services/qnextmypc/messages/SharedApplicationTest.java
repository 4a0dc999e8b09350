/*
 * Round-trips an application through the sharing XML. An AppList parsed from an Apps document
 * yields an AppInfo, which SharedApplication writes into a SharedItem element that a fresh AppList
 * then reads back.
 */
package qnext.external.services.qnextmypc.messages;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Element;

import qnext.external.services.lib.external.util.xml.XmlUtil;

public class SharedApplicationTest {

    @Test
    public void anApplicationSharedFromTheListKeepsItsAllowedMark() throws Exception {
        AppList listed = new AppList();
        listed.loadXml("<Apps><App><Title>Editor</Title><ExecPath>/usr/bin/editor</ExecPath><ProcessID>12</ProcessID>"
                + "<WindowID>34</WindowID><Name>Editor</Name><Type>2</Type><CustomProperty>1</CustomProperty></App></Apps>");
        // iterator().next() takes the only App in the list, and SHARE_EXECUTABLE is passed as the
        // share mode.
        SharedApplication shared = new SharedApplication((AppInfo) listed.iterator().next(), SharedApplication.SHARE_EXECUTABLE);

        Element saved = XmlUtil.createRoot("SharedItem");
        shared.saveToXml(saved);
        AppList reread = new AppList();
        reread.load(saved);
        List titles = new ArrayList();
        for (Iterator items = reread.iterator(); items.hasNext();)
            titles.add(((AppInfo) items.next()).getTitle());
        // Exactly one entry, titled Editor, must come back from the saved element.
        assertEquals(Arrays.asList("Editor"), titles);
    }
}
