package qnext.peernode.video;

import qnext.client.implement.PeerNodeAPI;

/**
 * The API that the video conference node hands to other services
 * (PeerNodeAPI.accessPeerNodeAPI with "Video Conference").
 */
public class VideoAPI extends PeerNodeAPI
{
	public VideoAPI(VideoNode node)
	{
		super(node);
	}
}
