/*
 * Round-trips a MessageBuffer through encode and decode and checks that section names, their order
 * and their key/value pairs come back intact, including values that hold '&', '=', a newline or
 * nothing at all.
 */
package qnext.client.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.security.GeneralSecurityException;

import org.junit.Test;

/**
 * A web page's query and the application's answer travel as encrypted sections of keys and
 * values.
 */
public class MessageBufferTest {
    @Test
    public void sectionsSurviveTheWireUnderTheSameKey() throws Exception {
        MessageBuffer out = new MessageBuffer();
        out.put("SET_WEBAPP", "NAME", "Chess & Go");
        out.put("WEBAPP_AUTH", "USER", "bob=1\nline");
        out.put("WEBAPP_AUTH", "PASS", "");
        // Asking for 192 gives 24 bytes, that is 192 / 8; the receiver's call with the same two
        // arguments must yield a key that opens the message.
        byte[] key = out.createKey(42, 192);
        assertEquals(24, key.length);

        MessageBuffer in = new MessageBuffer();
        in.decode(out.encode(key), in.createKey(42, 192));
        // Three puts make two sections, because both WEBAPP_AUTH values share one; the section put
        // first comes first.
        assertEquals(2, in.getSections().size());
        assertEquals("SET_WEBAPP", in.getSections().get(0));
        assertEquals("Chess & Go", in.getValue("SET_WEBAPP", "NAME"));
        assertEquals("bob=1\nline", in.getValue("WEBAPP_AUTH", "USER"));
        assertEquals("", in.getValue("WEBAPP_AUTH", "PASS"));
        // A key absent from an existing section reads as null, not as an empty string.
        assertNull(in.getValue("WEBAPP_AUTH", "NAME"));
    }

    @Test(expected = GeneralSecurityException.class)
    public void anotherKeyTypeCannotRead() throws Exception {
        MessageBuffer out = new MessageBuffer();
        out.put("WEBAPP_STARTED", "Chess", "YES");
        // Only the first createKey argument differs, 43 instead of 42, and decoding must throw
        // GeneralSecurityException.
        new MessageBuffer().decode(out.encode(out.createKey(42, 192)), out.createKey(43, 192));
    }
}
