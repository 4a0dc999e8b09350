package qnext.external.services.sphoto.common.gui;

import java.awt.Graphics;

/**
 * A layer painted over a photo view, such as a selection outline.
 */
public interface PaintableView
{
    void paintLayer(Graphics g);
}
