/*
 * Opens a movie file through JMF in the constructor and keeps what it read: a MovieInfo and, when
 * a frame could be grabbed, the first frame as a BufferedImage. The player stays open, and is
 * shared with the MovieInfo, until close.
 */
package qnext.external.services.lib.movie;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.media.Buffer;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.control.FrameGrabbingControl;
import javax.media.format.VideoFormat;
import javax.media.util.BufferToImage;

import qnext.external.services.lib.image.ImageBuffer;

/**
 * A movie file opened through JMF: its info and its first frame.
 */
public class MovieSession {
    private final Player player;
    private MovieInfo info;
    private BufferedImage firstFrame;

    /**
     * A player that cannot be created or realized ends the constructor with an exception, so a
     * session always holds a player.
     */
    public MovieSession(String path) throws Exception {
        player = Manager.createRealizedPlayer(new MediaLocator(new File(path).toURI().toURL()));
        player.prefetch();
        FrameGrabbingControl grabber = (FrameGrabbingControl) player.getControl("javax.media.control.FrameGrabbingControl");
        // Stays 0 when the player has no grabbing control or the grabbed buffer is not video.
        float frameRate = 0f;
        if (null != grabber) {
            Buffer frame = grabber.grabFrame();
            if (null != frame && frame.getFormat() instanceof VideoFormat) {
                VideoFormat format = (VideoFormat) frame.getFormat();
                frameRate = format.getFrameRate();
                firstFrame = ImageBuffer.copyToBufferedImage(new BufferToImage(format).createImage(frame));
            }
        }
        Component visual = player.getVisualComponent();
        Dimension size = (null != visual) ? visual.getPreferredSize() : new Dimension(0, 0);
        String name = new File(path).getName();
        // The format name is the upper-cased extension: "clip.mov" gives "MOV", and with no dot
        // lastIndexOf gives -1, so "clip" gives "CLIP".
        info = new MovieInfo(name.substring(name.lastIndexOf('.') + 1).toUpperCase(), frameRate, size, player);
    }

    public MovieInfo getInfo() {
        return info;
    }

    /** The first frame of the movie; null when JMF could not grab one. */
    public BufferedImage getFirstFrame() {
        return firstFrame;
    }

    /**
     * Closes the same player that getInfo().getPlayer() returns.
     */
    public void close() {
        player.close();
    }
}
