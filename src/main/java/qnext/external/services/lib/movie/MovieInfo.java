package qnext.external.services.lib.movie;

import java.awt.Dimension;

import javax.media.Player;

/**
 * What a movie session read of a movie: its format, frame rate, frame size and the JMF player.
 */
public class MovieInfo {
    private final String formatName;
    private final float frameRate;
    private final Dimension dimension;
    private final Player player;

    public MovieInfo(String formatName, float frameRate, Dimension dimension, Player player) {
        this.formatName = formatName;
        this.frameRate = frameRate;
        this.dimension = dimension;
        this.player = player;
    }

    public String getFormatName() {
        return formatName;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public Dimension getDimension() {
        return dimension;
    }

    public Player getPlayer() {
        return player;
    }
}
