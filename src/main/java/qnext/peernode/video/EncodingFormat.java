/*
 * Holds one capture setting: frame size, audio and video codec names and frame rate; copyFrom
 * copies references, so both objects then share one Dimension instance.
 */
package qnext.peernode.video;

import java.awt.Dimension;

public class EncodingFormat
{
	protected Dimension size;
	protected String audioCodec, videoCodec;
	protected int frameRate;

	public EncodingFormat(Dimension size, String audioCodec, String videoCodec, int frameRate)
	{
		this.size = size;
		this.audioCodec = audioCodec;
		this.videoCodec = videoCodec;
		this.frameRate = frameRate;
	}

	public void copyFrom(EncodingFormat f)
	{
		this.size = f.size;
		this.audioCodec = f.audioCodec;
		this.videoCodec = f.videoCodec;
		this.frameRate = f.frameRate;
	}
}
