/*
 * When the class loads, it registers one instance with NodeViewer as the view factory for the
 * runtime class of BinaryTileBase. build adds a template image to the panel, scales the tile's
 * data buffer onto a 100 by 100 BGR image, and sets the result as the image's icon. If any step of
 * the drawing fails, the image stays in the panel without an icon.
 */
package qnext.external.services.sphoto.common.preview;

import com.zalrelix.skin.InstanceImage;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import qnext.external.services.common.data.node.NodeContext;
import qnext.external.services.common.data.node.DataNode;
import qnext.external.services.common.data.nodeviewer.NodeViewPlugin;
import qnext.external.services.common.data.nodeviewer.NodeViewer;
import qnext.external.services.common.gui.skinsupport.SkinDefaults;
import qnext.external.services.sphoto.common.tiles.BinaryTileBase;
import qnext.services.api.SkinAPI;

public class ThumbnailRenderer implements NodeViewPlugin {
  //===========================================================
  private static final Class registeredClass;

  static {
    // The key is the runtime class of a tile built with an all-null NodeContext. The tile is used
    // only for its getClass result.
    registeredClass = new BinaryTileBase(new NodeContext(null, null, null, null)).getClass();
    // Registration happens only once this class is initialized, so the renderer is not known to
    // NodeViewer before that.
    NodeViewer.registerViewFactory(registeredClass, new ThumbnailRenderer());
  }

  //========================================================================================
  public ThumbnailRenderer() {
  }

  //===========================================================
  public void build(SkinAPI skinAPI, DataNode nodeToRender, JPanel viewer) {
    InstanceImage image = skinAPI.getUtility().createTemplateImage();
    // The bounds are given as expression strings. The 100 by 100 size matches the image drawn
    // below.
    SkinDefaults.setBounds(image, "0", "Parent.Height - tag{this}.height", "100", "100");
    image.setBorder(BorderFactory.createLineBorder(Color.RED));
    viewer.add(image);

    Graphics g = null;
    try {
      // A node that is not a BinaryTileBase throws ClassCastException here. The empty catch below
      // swallows it, and the image is left without an icon.
      BinaryTileBase imageTile = (BinaryTileBase) nodeToRender;
      Image buffer = imageTile.getDataBuffer().toImage();
      BufferedImage bImage = new BufferedImage(100, 100, BufferedImage.TYPE_3BYTE_BGR);
      final Graphics g1 = bImage.getGraphics();
      g = g1;
      // The whole source image is scaled onto the 100 by 100 area, whatever its aspect ratio.
      g1.drawImage(buffer, 0, 0, 100, 100, 0, 0, buffer.getWidth(null), buffer.getHeight(null), null);
      g1.dispose();
      image.setIcon(new ImageIcon(bImage));
    }
    catch (Exception e) { }
    finally {
      // g is set only once getGraphics has returned, so an exception before that point leaves
      // nothing to dispose.
      if (null != g) {
        g.dispose();
      }

    }
  }

  //========================================================================================
}
