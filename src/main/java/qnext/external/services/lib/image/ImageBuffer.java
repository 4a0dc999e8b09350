/*
 * Wraps one image that may be held as an AWT Image, encoded bytes, another ImageBuffer, an
 * ImageProvider or a PaintableImage, and converts it to the form a caller asks for. toImage
 * replaces the stored object with its decoded or provided form, so later calls reuse that result;
 * the other converters only read the buffer. A form a converter cannot handle prints a stack trace
 * and gives null instead of throwing. destroy passes the held object to Disposer, returns a
 * BufferedImage to the shared BufferPool, and then clears the buffer.
 */
package qnext.external.services.lib.image;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.image.codec.ImageEncoder;

public class ImageBuffer implements Disposable
{
    /**
     * Holds whatever setBuffer stored or toImage produced; null means empty, and then every
     * converter returns null.
     */
    protected Object buffer;
    /**
     * 0 until destroy first runs, then 1; a later destroy call sees 1 and returns before disposing
     * anything again.
     */
    private int destroyState = 0;

    public void setBuffer(Object buffer)
    {
        this.buffer = buffer;
    }

    public Object getBuffer()
    {
        return buffer;
    }

    /**
     * Throws and catches its own exception only to print a stack trace of the calling path; the
     * caller goes on and returns null.
     */
    protected void reportUnsupported()
    {
        try
        {
            throw new Exception("Unsupported image buffer.");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public Image toImage()
    {
        Image img = null;
        if (null == buffer)
            return null;
        if (buffer instanceof Image)
        {
            img = (Image)buffer;
        }
        else if (buffer instanceof byte[])
        {
            // The decoded result replaces the bytes, and the recursive call then handles it
            // through whichever branch matches its type, usually the Image branch.
            buffer = ImageEncoder.decode((byte[])buffer, 0, 0);
            img = toImage();
        }
        else if (buffer instanceof ImageBuffer)
        {
            img = ((ImageBuffer)buffer).toImage();
        }
        else if (buffer instanceof ImageProvider)
        {
            // The provider is replaced by its PaintableImage, so the recursive call converts it
            // through toBufferedImage; a null paintable makes it return null.
            buffer = ((ImageProvider)buffer).getPaintable();
            img = toImage();
        }
        else if (buffer instanceof PaintableImage)
        {
            img = ((PaintableImage)buffer).toBufferedImage();
        }
        else
        {
            reportUnsupported();
        }
        return img;
    }

    /**
     * Returns bytes only when the buffer already holds a byte array; no encoding is done, so an
     * Image buffer gives null plus a printed trace.
     */
    public byte[] toBytes()
    {
        byte[] bytes = null;
        if (null != buffer)
        {
            if (buffer instanceof byte[])
            {
                bytes = (byte[])buffer;
            }
            else
            {
                reportUnsupported();
            }
        }
        return bytes;
    }

    public PaintableImage toPaintable()
    {
        PaintableImage paint = null;
        if (null != buffer)
        {
            if (buffer instanceof PaintableImage)
            {
                paint = (PaintableImage)buffer;
            }
            else if (buffer instanceof ImageProvider)
            {
                paint = ((ImageProvider)buffer).getPaintable();
            }
            else
            {
                reportUnsupported();
            }
        }
        return paint;
    }

    /**
     * A stored BufferedImage is returned as is; otherwise toImage runs (and may replace the
     * buffer), and its result is kept only if it is already a BufferedImage, so any other Image
     * gives null, not a copy.
     */
    public BufferedImage toBufferedImage()
    {
        BufferedImage image = null;
        if (null != buffer)
        {
            if (buffer instanceof BufferedImage)
            {
                image = (BufferedImage)buffer;
            }
            else
            {
                Image img = toImage();
                if (img instanceof BufferedImage)
                {
                    image = (BufferedImage)img;
                }
            }
        }
        return image;
    }

    /**
     * Sizes come from getWidth and getHeight with no observer, so img must already be loaded; the
     * copy is TYPE_INT_RGB, so alpha is dropped.
     */
    public static BufferedImage copyToBufferedImage(Image img)
    {
        Graphics graph = null;

        int w = img.getWidth(null);
        int h = img.getHeight(null);

        BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        try
        {
            graph = dst.getGraphics();
            graph.drawImage(img, 0, 0, w, h, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The Graphics is released even when drawImage throws, and the possibly blank copy is
            // still returned.
            if (null != graph)
                graph.dispose();
        }
        return dst;
    }

    public synchronized void destroy()
    {
        if (destroyState == 0)
        {
            synchronized (this)
            {
                if (destroyState == 0)
                {
                    destroyState = 1;
                }
            }
        }
        else if (destroyState == 1)
            return;
        // The BufferedImage goes back to the pool for reuse, so nobody may use it after destroy.
        Disposer.disposeAll(new Object[]{buffer});
        if (buffer instanceof BufferedImage)
        {
            BufferPool.getInstance().recycleBuffer( (BufferedImage)buffer );
        }
        buffer = null;
    }
}
