/*
 * Supplies a PaintableImage on request; ImageBuffer calls getPaintable to resolve provider-held
 * images.
 */
package qnext.external.services.lib.image;

public interface ImageProvider
{
    PaintableImage getPaintable();
}
