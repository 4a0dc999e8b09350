package qnext.external.services.qnextmypc.wwwroot.applet.secure.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Test;

/**
 * The secure channel between the remote PC (MODE_CLIENT) and its viewer (MODE_SERVER): the
 * negotiation, then data both ways; a packet changed on the way is refused.
 */
public class SecureChannelTest {
    private final ExecutorService pc = Executors.newSingleThreadExecutor();
    private Socket viewerSide;
    private Socket pcSide;

    @After
    public void close() throws Exception {
        pc.shutdownNow();
        if (viewerSide != null) viewerSide.close();
        if (pcSide != null) pcSide.close();
    }

    /** Connects the two sides through a relay that passes the bytes, or changes one of them. */
    private SecureSocket[] connect(final int changedByte) throws Exception {
        final ServerSocket relay = new ServerSocket(0);
        final ServerSocket server = new ServerSocket(0);
        final Future<Socket> accepted = pc.submit(new Callable<Socket>() {
            public Socket call() throws Exception {
                return server.accept();
            }
        });
        final Socket out = new Socket("localhost", server.getLocalPort());
        viewerSide = new Socket("localhost", relay.getLocalPort());
        final Socket in = relay.accept();
        pcSide = accepted.get();
        relay.close();
        server.close();
        pass(in.getInputStream(), out.getOutputStream(), changedByte);
        pass(out.getInputStream(), in.getOutputStream(), -1);
        final Future<SecureSocket> host = pc.submit(new Callable<SecureSocket>() {
            public SecureSocket call() throws Exception {
                SecureSocket s = new SecureSocket(pcSide);
                s.setMode(SecureSocket.MODE_CLIENT);
                return s;
            }
        });
        SecureSocket viewer = new SecureSocket(viewerSide);
        viewer.setMode(SecureSocket.MODE_SERVER);
        return new SecureSocket[] { host.get(), viewer };
    }

    /** Copies the stream; the byte at that count after the negotiation is flipped. */
    private void pass(final InputStream from, final OutputStream to, final int changedByte) {
        Thread t = new Thread() {
            public void run() {
                try {
                    long count = 0;
                    for (int b; (b = from.read()) >= 0; count++) {
                        to.write((count == changedByte) ? b ^ 1 : b);
                        to.flush();
                    }
                } catch (IOException e) {
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    @Test
    public void bothSidesNegotiateAndExchangeDataInPackets() throws Exception {
        SecureSocket[] sides = connect(-1);
        byte[] big = new byte[40000];
        for (int i = 0; i < big.length; i++) big[i] = (byte) (i * 7);
        sides[0].getOutputStream().write(big);
        byte[] read = new byte[big.length];
        new DataInputStream(sides[1].getInputStream()).readFully(read);
        assertArrayEquals(big, read);
        sides[1].getOutputStream().write("MyPC 001.000".getBytes("US-ASCII"));
        byte[] version = new byte[12];
        new DataInputStream(sides[0].getInputStream()).readFully(version);
        assertEquals("MyPC 001.000", new String(version, "US-ASCII"));
    }

    @Test
    public void aWriteTooLongForOnePacketArrivesWhole() throws Exception {
        // as the viewer sends a long clipboard text in one write
        SecureSocket[] sides = connect(-1);
        byte[] text = new byte[70000];
        for (int i = 0; i < text.length; i++) text[i] = (byte) ('a' + i % 26);
        sides[1].getOutputStream().write(text);
        sides[1].getOutputStream().write("end".getBytes("US-ASCII"));
        byte[] read = new byte[text.length + 3];
        new DataInputStream(sides[0].getInputStream()).readFully(read);
        assertArrayEquals(text, Arrays.copyOf(read, text.length));
        assertEquals("end", new String(read, text.length, 3, "US-ASCII"));
    }

    @Test
    public void aPacketChangedOnTheWayIsRefused() throws Exception {
        // the viewer's part of the negotiation is the length and its encrypted challenge, 4 + 256
        // bytes; the change falls in the cipher text of its first packet after it
        SecureSocket[] sides = connect(4 + 256 + 2 + 5);
        sides[1].getOutputStream().write("hello, remote pc".getBytes("US-ASCII"));
        try {
            new DataInputStream(sides[0].getInputStream()).readFully(new byte[16]);
            fail("a changed packet was read");
        } catch (IOException expected) {
        }
    }
}
