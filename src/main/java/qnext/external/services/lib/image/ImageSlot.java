/*
 * Pairs an ImageBuffer with the FrameRequest it belongs to; each can be set on its own. destroy
 * only drops both references and does not destroy the buffer.
 */
package qnext.external.services.lib.image;

import qnext.external.services.lib.external.util.lifecycle.Disposable;

public class ImageSlot implements Disposable
{
    private ImageBuffer buffer;
    private FrameRequest tile;

    public FrameRequest getTile()
    {
        return tile;
    }

    /**
     * Returns its argument so that a call can set the tile and pass it on in one expression.
     */
    public FrameRequest setTile(FrameRequest tile) {
        this.tile = tile;
        return tile;
    }

    public ImageBuffer getBuffer()
    {
        return buffer;
    }

    public void setBuffer(ImageBuffer buffer)
    {
        this.buffer = buffer;
    }

    @Override
    public void destroy()
    {
        tile = null;
        buffer = null;
    }
}
