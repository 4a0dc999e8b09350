/*
 * One core, bob, hosts a chat zone for the whole class, and two friend cores each hold a
 * ChatHost.Member among their host clients. Each test joins the friends through join, which waits
 * for the new member to appear in the shared members list, then makes members speak and waits for
 * the lines the service sends back. Lines begin with a style character, so the assertions match
 * whole lines, prefix included. Each test closes its own joins, and join counts from the list's
 * current size because members from earlier tests stay in it.
 */
package qnext.external.services.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import qnext.client.server.QNextServer;
import qnext.client.user.Zone;
import qnext.client.zone.PeerCores;
import qnext.client.zone.ZoneContext;

/**
 * The room of a chat zone: Bob hosts it with the chat service of the build's chat.jar, Alice
 * and Carol join it with members that keep what they hear and say what they are told to.
 */
public class ChatRoomTest {
    private static TemporaryFolder folder = new TemporaryFolder();
    private static PeerCores cores = new PeerCores(folder);

    /**
     * The chain sets up the folder before the cores rule runs and removes it only after that rule
     * has finished.
     */
    @ClassRule
    public static RuleChain rules = RuleChain.outerRule(folder).around(cores);

    private static QNextServer bob, alice, carol;
    private static Zone zone;

    @BeforeClass
    public static void hostTheRoom() throws Exception {
        bob = cores.start("bob", "chat.jar");
        alice = cores.start("alice");
        carol = cores.start("carol");
        cores.befriend(alice, bob);
        cores.befriend(carol, bob);

        zone = ChatHost.hostChatZone(bob, "Chat");
        // Each friend's node on bob's side is given the zone's uid, which lets that friend join
        // it.
        PeerCores.nodeOf(bob, alice).details.addId(zone.getUid(), false);
        PeerCores.nodeOf(bob, carol).details.addId(zone.getUid(), false);
        alice.getHostClients().add(new ChatHost.Member());
        carol.getHostClients().add(new ChatHost.Member());
    }

    /** Joins the zone as the given core and returns its member once the client runs. */
    private static ChatHost.Member join(QNextServer core, List<ZoneContext> joined) throws InterruptedException {
        // The member this join should produce is one past the current size. Waiting on that count
        // assumes joins happen one at a time, so the last entry belongs to this core.
        int count = ChatHost.members.size() + 1;
        // The context names the host by bob's active uid and the zone by its uid.
        ZoneContext context = new ZoneContext(core, bob.getActiveUid(), zone.getUid(), "Chat", null);
        context.initialize(true, null);
        joined.add(context);
        for (int i = 0; i < 600 && ChatHost.members.size() < count; i++) Thread.sleep(100);
        assertEquals(count, ChatHost.members.size());
        return ChatHost.members.get(count - 1);
    }

    @Test
    public void membersAreWelcomedToldOfEachOtherAndHearEveryLine() throws Exception {
        List<ZoneContext> joined = new ArrayList<ZoneContext>();
        ChatHost.Member a = join(alice, joined);
        a.await("** Welcome to the \"Chat\"");
        a.await(")* There are currently 1 user(s) in the zone.");
        a.await(" ///ADDalice");

        ChatHost.Member c = join(carol, joined);
        c.await(")* There are currently 2 user(s) in the zone.");
        c.await(" ///ADDalice");
        c.await(" ///ADDcarol");
        a.await(" ///ADDcarol");
        a.await("!*** User carol has joined the chat");
        // Carol's own arrival line goes only to those already in the room.
        assertFalse(c.heard.contains("!*** User carol has joined the chat"));

        // The service trims the spaces around the text and prefixes the sender's name, so "  hi
        // all " arrives as "+<alice> hi all".
        a.say("  hi all ");
        a.await("+<alice> hi all");
        c.await("+<alice> hi all");

        // Closing carol's join tells the remaining member twice: once as a REMOVE line for the
        // user list and once as a chat line.
        joined.get(1).close();
        a.await(" ///REMOVEcarol");
        a.await("!*** User carol has left the chat");
        joined.get(0).close();
    }

    @Test
    public void commandsAreAnsweredToWhomTheyConcern() throws Exception {
        List<ZoneContext> joined = new ArrayList<ZoneContext>();
        ChatHost.Member a = join(alice, joined);
        ChatHost.Member c = join(carol, joined);
        a.say("/help");
        a.await("$/msg XXX sends a private message to user XXX");
        c.say("/me waves");
        a.await("&* carol waves");
        c.await("&* carol waves");
        a.say("/msg carol psst");
        a.await("#You whisper to carol, \"psst\"");
        c.await("#alice whispers, \"psst\"");
        // A /msg with a name and no text still reaches the named user, as a line of its own.
        c.say("/msg alice");
        a.await("#carol whispers sweet nothings to you");
        // An unknown name, a bare /msg and an unknown command are each answered with an error line
        // that goes to the sender alone.
        a.say("/msg dave hello");
        a.await("** dave not found in chat.");
        a.say("/msg");
        a.await("** Type /help for the correct format for user commands");
        a.say("/dance");
        a.await("** Unknown user command, please type /help for listing");
        c.say("/msg alice last");
        a.await("#carol whispers, \"last\"");
        // what was for Alice alone did not reach Carol
        assertFalse(c.heard.contains("$/msg XXX sends a private message to user XXX"));
        assertFalse(c.heard.contains("** dave not found in chat."));
        assertFalse(c.heard.contains("** Unknown user command, please type /help for listing"));
        joined.get(1).close();
        joined.get(0).close();
    }
}
