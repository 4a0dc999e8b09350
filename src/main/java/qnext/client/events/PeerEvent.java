package qnext.client.events;

/***************************************************************************
 * A generic event carrying container for various events originating from
 * or relating to friends, bans and zones.
 **************************************************************************/

public class PeerEvent
{
}
