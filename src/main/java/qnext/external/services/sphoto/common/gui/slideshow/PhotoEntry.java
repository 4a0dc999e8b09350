package qnext.external.services.sphoto.common.gui.slideshow;

/**
 * A photo that the slideshow can show: a shared ImageItem or a photo of the viewer.
 */
public interface PhotoEntry
{
}
