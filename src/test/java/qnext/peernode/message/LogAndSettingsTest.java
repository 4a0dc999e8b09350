/*
 * Tests three behaviours: History keeps only its newest entries, Settings read back unchanged
 * through SettingsParser once wrapped in the element named by Settings.KEY_NAMES[8], and
 * MessageHelper.deserialize returns a MessageWrapper for a serialized message but null for any
 * other serialized object.
 */
package qnext.peernode.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalrelix.utility.Toolbox;

import org.junit.Test;

import qnext.peernode.message.handler.MessageHelper;

/** The rules of the conversation log and of the settings' XML. */
public class LogAndSettingsTest {
    @Test
    public void theLogKeepsTheNewest300Messages() {
        History history = new History();
        // 301 adds go one past the 300 cap, so "message 0" is dropped, leaving "message 1" at
        // index 0 and "message 300" at index 299.
        for (int i = 0; i < 301; i++) history.add(new MessageWrapper("message " + i, 0L, false, 0));
        assertEquals(300, history.size());
        assertEquals("message 1", history.get(0).message);
        assertEquals("message 300", history.get(299).message);
    }

    @Test
    public void settingsReadBackFromTheirXml() {
        Settings settings = new Settings();
        settings.enter = false;
        settings.logBlock = true;
        settings.sound = false;
        Settings read = new SettingsParser(null).parseXml("<" + Settings.KEY_NAMES[8] + ">" + settings.toXml() + "</" + Settings.KEY_NAMES[8] + ">");
        assertEquals(settings.toXml(), read.toXml());
        assertFalse(read.enter);
        assertTrue(read.logBlock);
        // autoRead is never assigned here, so this checks a value that comes through the round
        // trip without being set.
        assertTrue(read.autoRead);
    }

    // ---- the bytes of a message ----

    @Test
    public void messageBytesReadBackAsAMessageAndNothingElse() {
        MessageWrapper sent = new MessageWrapper("hello", 0L, false, 0);
        // Gives messageTime a value set at send time, so the equality below checks that the field
        // survives the byte round trip.
        sent.setMessageTime();
        assertEquals(sent.messageTime, ((MessageWrapper) MessageHelper.deserialize(Toolbox.objectToBytes(sent))).messageTime);
        // A serialized ArrayList is readable bytes but not a message, so deserialize must yield
        // null rather than the list.
        assertNull(MessageHelper.deserialize(Toolbox.objectToBytes(new java.util.ArrayList())));
    }
}
